/*
 * Shows the Dwolla checkout page in an embedded WebView inside a dialog, between a header, a close
 * button and the shared footer. The constructor loads the checkout address, built from the
 * payment's checkout id, after createContentView has built the WebView. ProgressChromeClient and
 * DwollaWebViewClient report page progress and loading, and they share progressDialog with this
 * page. Closing the page, pressing back, a load error or the return address each end by running a
 * GeneralTask with this page and its transaction guid.
 */
package com.elnerio.android.lib.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.request.CheckoutPayment;
import com.elnerio.android.lib.style.DividerView;
import com.elnerio.android.lib.style.GradientButtonDrawable;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.GeneralTask;
import com.elnerio.android.lib.util.ResourceUtils;

public final class DwollaCheckoutPage extends BaseDialog {
    /**
     * Handed to GeneralTask whenever the checkout ends.
     */
    String trxGuid;
    private WebView webView;
    /**
     * Shared with the web clients, which show, dismiss and clear it and may replace it with a new
     * dialog, so it can be null at times.
     */
    ProgressDialog progressDialog;
    private CheckoutPayment request;

    public DwollaCheckoutPage(CheckoutPayment payment,String trxGuid) {
        super(CheckoutNavigator.getInstance().getCheckoutActivity());
        this.request = payment;
        this.trxGuid = trxGuid;
        // The checkout id from the payment is appended straight to the path; createContentView
        // must have created webView before this line runs.
        String uri = "https://www.dwolla.com/payment/checkout/"+this.request.getCheckoutId();
        webView.loadUrl(uri);
    }

    public final String getTrxGuid() {
        return trxGuid;
    }

    @Override
    protected final View createContentView() {
        boolean isTablet = CheckoutSession.getInstance().getBoolean("IS_TABLET");
        RelativeLayout container = new RelativeLayout(this.getContext());
        LinearLayout.LayoutParams contParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        contParams.gravity = Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(contParams);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setBackgroundColor(-1118482);
        HeaderView header = new HeaderView(this.getContext());
        header.setId(60);
        LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        container.addView(header, headParams);
        final int swab = DensityUtils.dpToPx(10);
        DividerView div = new DividerView(this.getContext(),true);
        div.setId(61);
        RelativeLayout.LayoutParams divParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,1);
        divParams.setMargins(swab, 0, swab, 0);
        divParams.addRule(RelativeLayout.BELOW, header.getId());
        container.addView(div,divParams);
        this.webView = new WebView(this.getContext());
        webView.setId(62);
        // Created and given its id before the WebView's layout rules so the ABOVE rule can point
        // at it; it is added to the container later.
        Button returnToMerchant = new Button(this.getContext());
        returnToMerchant.setId(64);

        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT,1f);
        RelativeLayout.LayoutParams pager = new RelativeLayout.LayoutParams(webParams);
        pager.addRule(RelativeLayout.BELOW, div.getId());
        pager.addRule(RelativeLayout.ABOVE,returnToMerchant.getId());
        // Window features have to be requested before the window's content is set, so this must
        // run while the content view is still being built.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // enable Zoom in web view
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setScrollbarFadingEnabled(false);

        CheckoutActivity checkoutActivity = CheckoutNavigator.getInstance().getCheckoutActivity();
        // Created but not shown here; while it is non-null, DwollaWebViewClient does not create
        // another one when a page starts.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(ResourceUtils.getString(R.string.processing));
        this.webView.setWebChromeClient(new ProgressChromeClient(this));

        // Handles page start, finish, errors and the return address; it needs the activity to
        // build dialogs and toasts.
        this.webView.setWebViewClient(new DwollaWebViewClient(this, checkoutActivity ));
        container.addView(webView, pager);
        CheckoutFooter footer = new CheckoutFooter(this.getContext());
        footer.setId(63);

        returnToMerchant.setText(ResourceUtils.getString(R.string.close));
        returnToMerchant.setBackgroundDrawable(new GradientButtonDrawable());
        returnToMerchant.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        returnToMerchant.setTextColor(Color.WHITE);
        returnToMerchant.setTypeface(Typeface.DEFAULT_BOLD);
        returnToMerchant.setGravity(Gravity.CENTER);
        returnToMerchant.setOnClickListener(new DwollaReturnListener(this));
        RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsButton.addRule(RelativeLayout.ABOVE, footer.getId());
        int sides = DensityUtils.dpToPx(10);
        // Button margins are 10dp top and 5dp bottom in both cases, with 30dp sides on tablets and
        // 10dp on phones.
        if(isTablet) {
            int sidesex = DensityUtils.dpToPx(30);
            paramsButton.setMargins(sidesex,sides,sidesex,DensityUtils.dpToPx(5));
        }else {
            paramsButton.setMargins(sides,sides,sides,DensityUtils.dpToPx(5));
        }
        container.addView(returnToMerchant,paramsButton);

        RelativeLayout.LayoutParams footParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        footParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(footer, footParams);
        return container;
    }

    public final CheckoutPayment getRequest() {
        return request;
    }

    /**
     * Back does not simply close the dialog; it runs the same follow-up task as the close button,
     * with the transaction guid.
     */
    @Override public final void onBackPressed() {
        GeneralTask async = new GeneralTask(getContext(), trxGuid, this);
        async.execute();
    }
}
