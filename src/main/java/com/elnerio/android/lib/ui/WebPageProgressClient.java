/*
 * WebChromeClient that passes WebView load progress, which runs from 0 to 100, to the
 * WebPageDialog's progressDialog whenever that dialog is held.
 */
package com.elnerio.android.lib.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebPageProgressClient extends WebChromeClient {
    final WebPageDialog dialog;

    WebPageProgressClient(WebPageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        // The progress dialog is cleared once a page finishes loading
        if (this.dialog.progressDialog != null) {
            this.dialog.progressDialog.setProgress(newProgress);
        }
    }
}
