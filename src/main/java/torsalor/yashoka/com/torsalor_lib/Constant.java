/*
 * Holds the order-create endpoint and one shared ProgressDialog that the show and hide methods
 * share across calls.
 */
package torsalor.yashoka.com.torsalor_lib;

import android.app.Activity;
import android.app.ProgressDialog;

public class Constant {

    public static final String urlJsonObj = "https://checkout.paykun.com/test/order/create";

    private static ProgressDialog pDialog;

    public static void showProgressDialog(Activity activity) {
        // Each show replaces the shared reference, so hide only reaches the dialog from the latest
        // show.
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    public static void hideProgressDialog() {
        // The null check lets hide run before any show without failing.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }
}
