/*
 * Holds the one Application instance and lazily builds a single Volley queue on the first enqueue,
 * sending every request through a HurlStack whose URL rewriter can redirect the checkout. The
 * checkout.host property is read again for each request, so changing it takes effect without
 * rebuilding the queue. getInstance returns null until Android has run onCreate.
 */
package torsalor.yashoka.com.torsalor_lib;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app-wide Volley queue, created by Android through the manifest.
 * The system property "checkout.host" (e.g. http://127.0.0.1:8089), when set, sends the checkout's
 * requests to that base instead.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static final String CHECKOUT = "https://checkout.paykun.com";

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // The queue is built on the first add rather than in onCreate, and every later add reuses
        // it.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    String host = System.getProperty("checkout.host");
                    // Only URLs that start with the checkout base are changed: the base is cut off
                    // and the property value is put in front, so the create-order URL keeps its
                    // /test/order/create path on the new host.
                    return host != null && url.startsWith(CHECKOUT) ? host + url.substring(CHECKOUT.length()) : url;
                }
            }));
        }
        mRequestQueue.add(req);
    }
}
