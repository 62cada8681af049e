// TEMP skeleton: replaced by the real class
package ads;
public class AdsState {
    public static boolean adShown;
}
