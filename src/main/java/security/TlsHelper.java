// TEMP skeleton: replaced by the real class
package security;
import android.content.Context;
import javax.net.ssl.SSLSocketFactory;
public class TlsHelper {
    public TlsHelper(Context context) { }
    public SSLSocketFactory getSSLSocketFactory() { return (SSLSocketFactory) SSLSocketFactory.getDefault(); }
    public void sslConnection() { }
}
