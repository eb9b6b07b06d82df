package com.elnerio.android.lib.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.request.PaymentInfo;
import com.elnerio.android.lib.style.StyledButton;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.GeneralTask;
import com.elnerio.android.lib.util.ResourceUtils;

/**
 * Screen 13: the Qiwi wallet page of an opened payment; on close the status
 * of the payment is asked from the server.
 */
public final class AccountDialog extends BaseDialog {

	private PaymentInfo paymentInfo;

	private WebView webView;

	public AccountDialog(PaymentInfo paymentInfo) {
		super(CheckoutNavigator.getInstance().getCheckoutActivity());
		this.paymentInfo = paymentInfo;
		webView.loadUrl(paymentInfo.getMessage());
	}

	public final PaymentInfo getPaymentInfo() {
		return paymentInfo;
	}

	@Override
	protected final View createContentView() {
		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(0xFFEEEEEE);
		int padding = DensityUtils.dpToPx(10);
		container.setPadding(padding, padding, padding, padding);
		container.addView(new HeaderView(getContext()));
		webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		container.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		StyledButton closeButton = new StyledButton(getContext());
		closeButton.setText(ResourceUtils.getString(R.string.close));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		container.addView(closeButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return container;
	}

	@Override
	public final void onBackPressed() {
		new GeneralTask(getContext(), CheckoutSession.getInstance().getString("TRX_GUID"), this).execute();
	}
}
