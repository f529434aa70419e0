/*
 * Sends a test order-creation request to a hosted checkout endpoint. callApi logs the caller's
 * name and phone, shows a toast, builds a modal progress dialog and then calls
 * makeJsonObjectRequest. That method posts a fixed JSON order body through the app-wide Volley
 * queue. Each listener hides the dialog when the request ends.
 */
package torsalor.yashoka.com.torsalor_lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PaykunApiCall {

    // url
    private String urlJsonObj = "https://checkout.paykun.com/test/order/create";

    /**
     * This is null until callApi builds it. showpDialog and hidepDialog use it directly, so
     * makeJsonObjectRequest must run only after callApi has set it.
     */
    private ProgressDialog pDialog;

    public void callApi(final Activity activity, String name, String phone) {
        Log.e("", " value from project : " + name + " : " + phone);

        Toast.makeText(activity, ": api call ", Toast.LENGTH_SHORT).show();

        WebView webView = new WebView(activity);
        webView.loadUrl("wwww.google.com");


        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait...");
        // The dialog cannot be cancelled, so the back key will not close it. Only the response or
        // error listener dismisses it.
        pDialog.setCancelable(false);

        makeJsonObjectRequest(activity);

    }

    /**
     * Making json object request
     */
    private void makeJsonObjectRequest(final Activity activity) {

        showpDialog();

        JSONObject jsonObject = new JSONObject();
        // With string values, JSONObject.put throws only for a null key. If it did throw, the
        // request would still be sent with the fields added before the failure.
        try {
            jsonObject.put("merchant_id", "YOUR_MERCHANT_ID");
            jsonObject.put("access_token", "YOUR_ACCESS_TOKEN");

            jsonObject.put("customer_name", "Test Customer");
            jsonObject.put("customer_email", "customer@example.com");
            jsonObject.put("customer_phone", "5550100000");

            jsonObject.put("product_name", "Sample Product");
            jsonObject.put("order_no", "789581254");
            jsonObject.put("amount", "20");

            jsonObject.put("device_id", "device_id");
            jsonObject.put("imei_no", "1235644897645");
            jsonObject.put("package_name", "com.tesdc.test");
            jsonObject.put("device_token", "YOUR_DEVICE_TOKEN");
            jsonObject.put("client_ip", "127.0.0.1");
            jsonObject.put("os_name", "android");
            jsonObject.put("os_version", "8");
            jsonObject.put("timestamp", "1552545854");

            jsonObject.put("signature", "YOUR_SIGNATURE");

        } catch (JSONException e) {
            e.printStackTrace();
        }



        // Volley delivers both listeners on the main thread, so creating toasts and WebViews
        // inside them is done on the UI thread.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, urlJsonObj,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e(" response : " , response.toString());

                WebView webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl("http://www.google.com");

                hidepDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(AppController.TAG, "Error: " + error.getMessage());
                Toast.makeText(activity,error.getMessage(), Toast.LENGTH_SHORT).show();
                // hide the progress dialog
                hidepDialog();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }


    private void showpDialog() {
        // The isShowing check stops a second call from showing the dialog again.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        // This dismisses the dialog only when it is showing, so calling it twice does nothing.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
