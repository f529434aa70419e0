package torsalor.yashoka.com.torsalor_lib;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The host app's part, as the README runs it: opens the payment screen, calls callApi, prints what came back.
 * Start the checkout stand-in first and pass its address as -Dcheckout.host.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        PaykunPaymentActivity activity = Robolectric.setupActivity(PaykunPaymentActivity.class);
        new PaykunApiCall().callApi(activity, "Alex Sample", "5550100000");
        WebView webView = activity.findViewById(R.id.webview);
        for (int i = 0; i < 200 && (shadowOf(webView).getLastLoadedUrl() == null || ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        String orderUrl = shadowOf(webView).getLastLoadedUrl();
        System.out.println("payment screen loaded: " + orderUrl);
        System.out.println("its cookie: " + CookieManager.getInstance().getCookie(orderUrl));
    }
}
