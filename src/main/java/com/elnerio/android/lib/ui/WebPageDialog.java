/*
 * Dialog that shows a URL in a JavaScript-enabled WebView above a close button, with loading
 * feedback from PageLoadClient and WebPageProgressClient. createContentView builds the views and
 * the shared progressDialog, the constructor then loads the URL, and the two clients show, update
 * and drop that progressDialog as the page loads. The close button, the back key and a load error
 * each dismiss the dialog.
 */
package com.elnerio.android.lib.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.style.StyledButton;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.ResourceUtils;

public final class WebPageDialog extends BaseDialog {
    private WebView webView;
    ProgressDialog  progressDialog;

    public WebPageDialog(String url) {
        super(CheckoutNavigator.getInstance().getCheckoutActivity());
        // webView is assigned only in createContentView, which must have run before this line or
        // the call throws NullPointerException.
        this.webView.loadUrl(url);
    }

    @Override
    protected final View createContentView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(-1118482);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.webView = new WebView(getContext());
        // Window.requestFeature must be called before content is added to the window, so this
        // method has to run before the dialog's content view is set.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        this.webView.getSettings().setJavaScriptEnabled(true);
        CheckoutActivity activity = CheckoutNavigator.getInstance().getCheckoutActivity();
        // Created but not shown here; PageLoadClient builds its own dialog only when this field is
        // null.
        this.progressDialog = new ProgressDialog(getContext());
        this.progressDialog.setMessage(ResourceUtils.getString(R.string.processing));
        this.webView.setWebChromeClient(new WebPageProgressClient(this));
        this.webView.setWebViewClient(new PageLoadClient(this, activity));
        // With weight 1 in a vertical layout, the WebView starts at 360dp tall and also takes any
        // leftover height.
        linearLayout.addView(this.webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(360), 1.0f));
        StyledButton styledButton = new StyledButton(getContext());
        styledButton.setText(ResourceUtils.getString(R.string.close));
        styledButton.setOnClickListener(new CloseClickListener(this));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int dp = DensityUtils.dpToPx(5);
        layoutParams.setMargins(dp, dp, dp, dp);
        linearLayout.addView(styledButton, layoutParams);
        return linearLayout;
    }

    @Override
    public final void onBackPressed() {
        dismiss();
    }
}
