// TEMP skeleton: replaced by the real class
package com.github.lzyzsd.circleprogress;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
public class ArcProgress extends View {
    public ArcProgress(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setFinishedStrokeColor(int color) { }
    public void setUnfinishedStrokeColor(int color) { }
    public void setBottomText(String text) { }
    public void setBottomTextSize(float size) { }
    public void setMax(int max) { }
    public void setProgress(int progress) { }
}
