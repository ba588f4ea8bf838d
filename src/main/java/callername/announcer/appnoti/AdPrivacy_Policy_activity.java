/*
 * Loads the privacy policy address held in Utils into a WebView that fills the whole activity.
 */
package callername.announcer.appnoti;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import callername.announcer.appnoti.calltalking.sp.Utils;

/** Shows the app's privacy policy page, opened from the drawer. */
public class AdPrivacy_Policy_activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With a plain WebViewClient, pages reached from the policy load inside this WebView and
        // not in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Utils.PRIVACY_URL);
        setContentView(webView);
    }
}
