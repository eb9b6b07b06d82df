/*
 * WebViewClient for WebPageDialog that shows a processing ProgressDialog while a page loads and
 * removes it when the page finishes or fails. It shares the dialog's progressDialog field with
 * WebPageDialog and WebPageProgressClient, where null means no dialog is held.
 */
package com.elnerio.android.lib.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.util.ResourceUtils;

final class PageLoadClient extends WebViewClient {
    final WebPageDialog dialog;
    final Activity      activity;

    PageLoadClient(WebPageDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // Setting the field to null after dismissing lets the next onPageStarted create and show a
        // fresh dialog.
        if (this.dialog.progressDialog != null && this.dialog.progressDialog.isShowing()) {
            this.dialog.progressDialog.dismiss();
            this.dialog.progressDialog = null;
        }
        super.onPageFinished(webView, url);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // A dialog is created only when none is held, so repeated page starts before a finish
        // reuse the held dialog.
        if (this.dialog.progressDialog == null) {
            this.dialog.progressDialog = new ProgressDialog(this.activity);
            this.dialog.progressDialog.setMessage(ResourceUtils.getString(R.string.processing));
            this.dialog.progressDialog.show();
        }
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (this.dialog.progressDialog != null && this.dialog.progressDialog.isShowing()) {
            this.dialog.progressDialog.dismiss();
            this.dialog.progressDialog = null;
        }
        // On a load error, a short toast appends the WebView's error description and then the
        // whole WebPageDialog closes.
        Toast.makeText(this.activity, "Page failed to load. " + description, Toast.LENGTH_SHORT).show();
        this.dialog.dismiss();
    }
}
