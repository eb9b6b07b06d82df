package com.elnerio.android.lib.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient2 extends WebChromeClient {
    final WebPageDialog dialog;

    ProgressChromeClient2(WebPageDialog dialog2) {
        this.dialog = dialog2;
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        // The progress dialog is cleared once a page finishes loading
        if (this.dialog.progressDialog != null) {
            this.dialog.progressDialog.setProgress(newProgress);
        }
    }
}
