/*
 * Forwards the WebView's load progress, reported in the 0 to 100 range, to the Dwolla page's
 * progress dialog. It reads the field on each call, so it follows any replacement
 * DwollaWebViewClient makes.
 */
package com.elnerio.android.lib.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
    final DwollaCheckoutPage page;

    ProgressChromeClient(DwollaCheckoutPage page) {
        this.page = page;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress){
        page.progressDialog.setProgress(progress);
    }
}
