// TEMP skeleton: replaced by the real class
package com.obriria.wifipasswordwpa3;
import androidx.appcompat.app.AppCompatActivity;
public class PolicySettingsActivity extends AppCompatActivity {
}
