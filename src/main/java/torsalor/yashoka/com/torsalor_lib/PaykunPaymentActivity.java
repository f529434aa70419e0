/*
 * Requests a payment order from a server endpoint and opens it in an embedded web view. onCreate
 * binds the WebView and then sends a Volley POST whose JSON body describes the customer, order and
 * device. On success, the reply's token is set as a cookie for the returned order URL, and that
 * URL is loaded. A parse or network failure shows a toast instead. A progress dialog is shown
 * before the request and hidden on each of these outcomes.
 */
package torsalor.yashoka.com.torsalor_lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PaykunPaymentActivity extends AppCompatActivity {
    private ProgressDialog pDialog;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paykun_payment);
        webView = findViewById(R.id.webview);
        // The view lookup must come first, because the response listener uses webView when it runs
        // later on the main thread.
        makeJsonObjectRequest(this);
    }

    /**
     * The activity is passed in so that the anonymous listeners can show toasts with it.
     */
    private void makeJsonObjectRequest(final Activity activity) {
        Constant.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        // If any put throws, the exception is only printed, and the request still goes out
        // carrying the fields added before it.
        try {
            jsonObject.put("merchant_id","YOUR_MERCHANT_ID");
            jsonObject.put("access_token","YOUR_ACCESS_TOKEN");
            jsonObject.put("customer_name","Alex Sample");
            jsonObject.put("customer_email","alex.sample@mail.example");
            jsonObject.put("customer_phone","5550100000");
            jsonObject.put("product_name","Sample Product");
            jsonObject.put("order_no","789581254");
            jsonObject.put("amount","20");
            jsonObject.put("device_id","device_id");
            jsonObject.put("imei_no","1235644897645");
            jsonObject.put("package_name","com.tesdc.test");
            jsonObject.put("device_token","YOUR_DEVICE_TOKEN");
            jsonObject.put("client_ip","127.0.0.1");
            jsonObject.put("os_name","android");
            jsonObject.put("os_version","8");
            jsonObject.put("timestamp","1552545854");
            jsonObject.put("signature","YOUR_SIGNATURE");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley sends the object as the JSON body and parses the reply as a JSONObject before
        // calling one of the two listeners below.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constant.urlJsonObj, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e(" response : ", "order_url=" + response.optString("order_url"));
                String token ="",orderUrl ="";
                // getString throws when a key is missing, so a reply without _token or order_url
                // ends here with a toast and the dialog hidden, and nothing is loaded.
                try {
                    token = response.getString("_token");
                    orderUrl = response.getString("order_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    Constant.hideProgressDialog();
                    return;
                }
                // JavaScript and DOM storage are switched on before loading, so the order page's
                // scripts and storage work.
                webView.getSettings().setJavaScriptEnabled(true);

                // Enabled Local Storage
                webView.getSettings().setDomStorageEnabled(true);

                String postData = "_token="+token;
                // The cookie is set before loadUrl so that the first request for the order page
                // already carries it; a token of abc gives the cookie _token=abc on orderUrl.
                CookieManager.getInstance().setCookie(orderUrl,postData);
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false lets the WebView follow links and redirects itself, so the
                        // payment can go on past the page from loadUrl.
                        return false;
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // Any certificate error cancels the load instead of proceeding, so the
                        // page is not shown.
                        handler.cancel();
                    }
                });
                webView.loadUrl(orderUrl);
                // The dialog is hidden as soon as loading starts, not when the page finishes,
                // since onPageFinished does nothing.
                Constant.hideProgressDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the web view untouched; it is only logged, shown in a
                // toast, and the dialog is hidden.
                VolleyLog.d(AppController.TAG, "Error: " + error.getMessage());
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                Constant.hideProgressDialog();
            }
        });

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
