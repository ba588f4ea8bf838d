package callername.announcer.appnoti;

/** App-wide switches. */
public class Const {

    /** Gates the Facebook interstitial and the exit dialog's native ad. */
    public static boolean isShow = true;
}
