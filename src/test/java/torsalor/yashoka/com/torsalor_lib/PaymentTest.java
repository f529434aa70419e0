/*
 * Drives the payment activity and the API call under Robolectric against a local checkout server
 * that starts once for the class. Each test points the checkout.host property at a server before
 * starting the flow, then idles the main looper until the progress dialog hides. It then checks
 * the WebView's URL and cookie, the latest toast, or the logged response. Failure cases use a port
 * with no listener, or a server that answers an empty JSON object.
 */
package torsalor.yashoka.com.torsalor_lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import stubs.CheckoutServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private static HttpServer checkout;

    @BeforeClass
    public static void startCheckout() throws Exception {
        // Port 0 lets the system choose a free port, and useCheckout reads it back from the
        // server's address.
        checkout = CheckoutServer.start(0);
    }

    @AfterClass
    public static void stopCheckout() {
        checkout.stop(0);
    }

    /**
     * When listening is false, it binds a free port and closes it at once, so the base points
     * where nothing listens and connections are refused, which gives the ConnectException the
     * error tests expect.
     */
    private static String useCheckout(boolean listening) throws Exception {
        int port = checkout.getAddress().getPort();
        if (!listening) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
        }
        String host = "http://127.0.0.1:" + port;
        System.setProperty("checkout.host", host);
        return host;
    }

    /** Idles the main looper until the latest dialog is hidden, as both answers hide it last. */
    private static void awaitDialogHidden() throws InterruptedException {
        // Allows up to 200 rounds of 25 ms, about 5 seconds, because Volley answers on a worker
        // thread and posts the result to the main looper, which runs only when idled here.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void paymentScreenLoadsOrderPageWithTokenCookie() throws Exception {
        String host = useCheckout(true);
        PaykunPaymentActivity activity = Robolectric.setupActivity(PaykunPaymentActivity.class);
        awaitDialogHidden();

        WebView webView = activity.findViewById(R.id.webview);
        // The server builds order_url from the posted order_no on its own port, so the expected
        // URL is the host plus that order number.
        String orderUrl = host + "/test/order/pay/789581254";
        assertEquals(orderUrl, shadowOf(webView).getLastLoadedUrl());
        // The _token from the answer must be set as a cookie for the order URL, and the pattern
        // requires a non-empty value.
        assertTrue(CookieManager.getInstance().getCookie(orderUrl).matches("_token=.+"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // A false result means other URLs stay inside the WebView instead of being handed off.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, host + "/elsewhere"));
    }

    @Test
    public void paymentScreenToastsErrorWhenCheckoutIsDown() throws Exception {
        useCheckout(false);
        PaykunPaymentActivity activity = Robolectric.setupActivity(PaykunPaymentActivity.class);
        awaitDialogHidden();

        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void paymentScreenToastsErrorWhenOrderLacksToken() throws Exception {
        // Answers every path with status 200 and the two-byte body {}, so the order answer has no
        // _token.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        bare.start();
        System.setProperty("checkout.host", "http://127.0.0.1:" + bare.getAddress().getPort());
        PaykunPaymentActivity activity = Robolectric.setupActivity(PaykunPaymentActivity.class);
        awaitDialogHidden();
        // Stopped only after the dialog hides, by which point its one answer has been read.
        bare.stop(0);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("_token"));
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void apiCallLogsAnswerAndDismissesDialog() throws Exception {
        useCheckout(true);
        // A plain Activity shows that callApi needs no payment screen to run.
        Activity host = Robolectric.setupActivity(Activity.class);
        new PaykunApiCall().callApi(host, "Alex Sample", "5550100000");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(": api call ", ShadowToast.getTextOfLatestToast());
        awaitDialogHidden();

        // Exactly one response log is expected, and it must be the server's answer that carries
        // the token.
        assertEquals(1, ShadowLog.getLogsForTag(" response : ").size());
        assertTrue(ShadowLog.getLogsForTag(" response : ").get(0).msg.contains("\"_token\""));
    }

    @Test
    public void apiCallToastsErrorWhenCheckoutIsDown() throws Exception {
        useCheckout(false);
        new PaykunApiCall().callApi(Robolectric.setupActivity(Activity.class), "Alex Sample", "5550100000");
        awaitDialogHidden();

        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        assertTrue(ShadowLog.getLogsForTag(" response : ").isEmpty());
    }
}
