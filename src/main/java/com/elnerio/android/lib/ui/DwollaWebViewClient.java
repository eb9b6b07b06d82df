/*
 * Drives the progress dialog of the Dwolla checkout page as pages load, and turns load errors and
 * the return address into the end of the checkout. It reads and writes the page's progressDialog
 * field, creating one on page start when none exists and dismissing and clearing it on finish or
 * error.
 */
package com.elnerio.android.lib.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.util.GeneralTask;
import com.elnerio.android.lib.util.ResourceUtils;

final class DwollaWebViewClient extends WebViewClient {
    final DwollaCheckoutPage page;
    final Activity activity;

    DwollaWebViewClient(DwollaCheckoutPage page, Activity activity) {
        this.page = page;
        this.activity = activity;
    }

    @Override
    public final void  onPageFinished(WebView view, String url) {
        // Dismisses only a dialog that is showing, then clears the field so the next page start
        // builds a fresh one.
        if(page.progressDialog!=null&&page.progressDialog.isShowing()){
            page.progressDialog.dismiss();
            page.progressDialog = null;
        }
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A new dialog is made only when the field is null, so an existing dialog, shown or not,
        // is kept as is.
        if(page.progressDialog==null) {
            page.progressDialog = new ProgressDialog(activity);
            page.progressDialog.setMessage(ResourceUtils.getString(R.string.processing));
            page.progressDialog.show();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if(page.progressDialog!=null&&page.progressDialog.isShowing()){
            page.progressDialog.dismiss();
            page.progressDialog = null;
        }
        // After telling the user, the page's back handling runs, which starts the same follow-up
        // task as closing.
        Toast.makeText(activity, "Page failed to load. "+description, Toast.LENGTH_SHORT).show();
        page.onBackPressed();
    }

    // The return address ends the web checkout and runs the follow-up task instead of loading it
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://pay//pay.example/dwolla")){
            GeneralTask async = new GeneralTask(page.getContext(), page.getTrxGuid(),page );
            async.execute();
            return true;
        }else {
            // Any other address is left for the WebView to load normally.
            return false;
        }
    }
}
