/*
 * Shows a summary of the fund source chosen for checkout, with a button to pay or, in authorize
 * mode, to authorize. createContentView builds the widgets, and refresh then reads the currency,
 * the amount, the transaction GUID and the selected fund source from CheckoutSession to fill the
 * icon, the label and the button text. refresh writes to views that createContentView creates, so
 * it needs those views to exist, and a click needs refresh to have set fundSource. onClick hands
 * the work to a payment, subscription or authorize task, passing this view in so those tasks can
 * reach back into it.
 */
package com.elnerio.android.lib.ui;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.style.DividerView;
import com.elnerio.android.lib.style.StyledButton;
import com.elnerio.android.lib.model.ApprovalStatus;
import com.elnerio.android.lib.model.BankAccountFundSource;
import com.elnerio.android.lib.model.CarrierBillingFundSource;
import com.elnerio.android.lib.model.CreditCardFundSource;
import com.elnerio.android.lib.model.DwollaFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.KlarnaFundSource;
import com.elnerio.android.lib.model.PayPalPaymentMethod;
import com.elnerio.android.lib.model.QiwiPaymentMethod;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.DeviceSignature;
import com.elnerio.android.lib.util.KlarnaUtils;
import com.elnerio.android.lib.util.PaymentTask;
import com.elnerio.android.lib.util.FundSourcePaymentTask;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.StringUtils;
import com.elnerio.android.lib.util.SubscriptionPaymentTask;

import java.util.UUID;

public class PaymentSummaryView extends BaseDialog implements View.OnClickListener {
	/**
	 * Log tag; AuthorizeTask also logs under it.
	 */
	static final String TAG = PaymentSummaryView.class.getSimpleName();

	/**
	 * Package-visible so AuthorizeTask can disable it while a request runs and enable it again
	 * afterwards.
	 */
	StyledButton payButton;

	FundSource fundSource;

	private TextView fundSourceLabel;

	private ImageView fundSourceIcon;

	private TextView headerText;

	private RelativeLayout.LayoutParams buttonParams;

	/**
	 * Local copy of the session's TRX_GUID, passed to the payment tasks; refresh sets it only
	 * outside authorize mode, and onBackPressed resets it.
	 */
	private String transactionGuid;

	/**
	 * Read from PAY_AMOUNT only outside authorize mode; otherwise it keeps whatever value it had
	 * before.
	 */
	private double amount;

	String currencyCode;

	public PaymentSummaryView() {
		super(CheckoutNavigator.getInstance().getCheckoutActivity());
	}

	/**
	 * With a PIN required, screen 5 is shown next; otherwise screen 4.
	 */
	void openNextScreen() {
		if (CheckoutSession.getInstance().getBoolean("IS_PIN_REQUIRED")) {
			showNextScreen(5);
		} else {
			showNextScreen(4);
		}
	}

	public final void refresh() {
		// Each refresh starts a new transaction GUID in the session.
		CheckoutSession.getInstance().putValue("TRX_GUID",
				UUID.randomUUID().toString());
		this.currencyCode = CheckoutSession.getInstance().getString(
				"CURRENCY_CODE");
		if (!CheckoutSession.getInstance().getBoolean("IS_AUTHORIZE")) {
			this.amount = CheckoutSession.getInstance().getDouble(
					"PAY_AMOUNT");
			if (StringUtils.isEmpty(CheckoutSession
					.getInstance()
					.getString("TRX_GUID"))) {
				CheckoutSession.getInstance().putValue("TRX_GUID",
						UUID.randomUUID().toString());
			}
			this.transactionGuid = CheckoutSession.getInstance().getString(
					"TRX_GUID");
		}
		Object fs = CheckoutSession.getInstance().getValue(
				"SELECTED_FUND_SOURCE");
		// instanceof is false for null, so a missing value or one of another type leaves
		// fundSource and the views as they were.
		if (fs != null && fs instanceof FundSource) {
			this.fundSource = (FundSource) fs;
			// An approved source with a PIN required gets a "next" label, because the click leads
			// to another screen rather than to payment; otherwise the donate flag may swap the
			// button and header text, and if it does not, the labels set in createContentView
			// stay.
			if ((this.fundSource.getStatus() == ApprovalStatus.APPROVED)
					&& (CheckoutSession.getInstance().getBoolean(
							"IS_PIN_REQUIRED"))) {
				this.payButton.setText(ResourceUtils.getString(R.string.next_button));
			} else {
				if (CheckoutSession.getInstance().getBoolean(
						"DONATE_TEXT")) {
					this.payButton.setText(ResourceUtils.getString(R.string.donate));
					this.headerText.setText(ResourceUtils
							.getString(R.string.donate_with));
				}
			}
			if (this.fundSource instanceof PayPalPaymentMethod) {
				this.fundSourceIcon.setImageBitmap(ResourceUtils
						.getBitmap(this.fundSource.getIconLarge()));
				this.fundSourceLabel.setText(this.fundSource.getName());
			} else if (this.fundSource instanceof QiwiPaymentMethod) {
				this.fundSourceIcon.setImageBitmap(ResourceUtils
						.getBitmap(this.fundSource.getIconLarge()));
				this.fundSourceLabel
						.setText(((QiwiPaymentMethod) this.fundSource)
								.getCellphoneNumber());
			} else if (this.fundSource instanceof CreditCardFundSource) {
				this.fundSourceIcon.setImageBitmap(ResourceUtils
						.getBitmap(this.fundSource.getIconLarge()));
				String lastFour = ((CreditCardFundSource) this.fundSource)
						.getLastFourDigits();
				// The card shows as a mask plus its last four digits, for example "**** 4242 ",
				// trailing space included.
				this.fundSourceLabel.setText("**** " + lastFour + " ");
			} else if (this.fundSource instanceof KlarnaFundSource) {
				FundSource klarnaFS = this.fundSource;
				KlarnaUtils.showKlarnaInvoiceBadge(getContext(),
						this.fundSourceIcon);
				this.fundSourceLabel.setText(this.fundSource.getName());
			} else if (this.fundSource instanceof CarrierBillingFundSource) {
				CarrierBillingFundSource carrierBillingFS = (CarrierBillingFundSource) this.fundSource;

				this.fundSourceIcon.setImageBitmap(carrierBillingFS
						.getIcon());
				// The label is a resource prefix, the session's MOBILE_OPERATOR_NAME, and a
				// resource suffix, joined with nothing in between.
				this.fundSourceLabel.setText(ResourceUtils
						.getString(R.string.carrier_billing_pay_prefix)
						+ CheckoutSession.getInstance().getString(
								"MOBILE_OPERATOR_NAME")
						+ ResourceUtils
								.getString(R.string.carrier_billing_pay_suffix));
			} else if (this.fundSource instanceof DwollaFundSource) {
				final DwollaFundSource dwollaFS = (DwollaFundSource) this.fundSource;
				this.fundSourceIcon.setImageBitmap(ResourceUtils
						.getBitmap(dwollaFS.getIconLarge()));
				this.fundSourceLabel.setText("Dwolla");

			} else if (this.fundSource instanceof BankAccountFundSource) {
				String account = ((BankAccountFundSource) this.fundSource).getAccountNumber();
				// Only the last four digits of the account are shown.
				if(account.length() > 4)
					this.fundSourceLabel.setText("**** " + account.substring(account.length() - 4, account.length()));
				else
					this.fundSourceLabel.setText(account);
				this.fundSourceIcon.setImageBitmap(ResourceUtils
						.getBitmap(((BankAccountFundSource) this.fundSource).getIconLarge()));
			}
		}
		// The listener is set here rather than in createContentView, so a click can only come
		// after a refresh has run.
		this.payButton.setOnClickListener(this);
	}

	@Override
	protected final View createContentView() {
		// These three session flags choose the text sizes, the image sizes and the padding below;
		// forced portrait gets the same sizes as portrait.
		boolean isPortrait = CheckoutSession.getInstance().getBoolean(
				"IS_PORTRAIT");
		boolean forcePortrait = CheckoutSession.getInstance().getBoolean(
				"IS_FORCE_PORTRAIT");
		boolean isTablet = CheckoutSession.getInstance().getBoolean(
				"IS_TABLET");

		RelativeLayout mainLayout = new RelativeLayout(getContext());
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		listParams.gravity = Gravity.CENTER_HORIZONTAL;
		mainLayout.setLayoutParams(listParams);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout.setBackgroundColor(-1118482);

		HeaderView headerBar = new HeaderView(getContext());
		// The fixed ids give the RelativeLayout rules below something to refer to: the line sits
		// below the header, the scroller below the line, and the button above the footer.
		headerBar.setId(60);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.addView(headerBar, headerParams);

		int padding = DensityUtils.dpToPx(10);

		DividerView headerLine = new DividerView(getContext(), true);
		headerLine.setId(61);
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		lineParams.setMargins(padding, 0, padding, 0);
		lineParams.addRule(RelativeLayout.BELOW, headerBar.getId());
		mainLayout.addView(headerLine, lineParams);
		// The button is created here, before the scroller, because the scroller's ABOVE rule needs
		// its id; it is added to the layout only after the content is built.
		this.payButton = new StyledButton(getContext());
		this.payButton.setId(11);

		ScrollView scroller = new ScrollView(getContext());
		scroller.setVerticalScrollBarEnabled(true);
		scroller.setScrollBarStyle(0);

		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		scrollParams.addRule(RelativeLayout.BELOW, headerLine.getId());
		scrollParams.addRule(RelativeLayout.ABOVE, this.payButton.getId());
		// The scroller fills the space between the header line and the pay button.
		scrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLayout.addView(scroller, scrollParams);

		LinearLayout mainContainer = new LinearLayout(getContext());
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		mainContainer.setGravity(Gravity.CENTER);

		FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		linearParams.gravity = Gravity.CENTER;

		mainContainer.setPadding(0, DensityUtils.dpToPx(5), 0,
				0);
		scroller.addView(mainContainer, linearParams);

		this.headerText = new TextView(getContext());
		// Only tablets in portrait or forced portrait get the larger 23sp header with 20dp bottom
		// padding; every other case uses 14sp.
		if (isTablet) {
			if ((isPortrait) || (forcePortrait)) {
				this.headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23.0F);

				this.headerText.setPadding(0, 0, 0,
						DensityUtils.dpToPx(20));
			} else {
				this.headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
			}
		} else {
			this.headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
		}
		boolean isAuthorize = CheckoutSession.getInstance().getBoolean(
				"IS_AUTHORIZE");
		if (!isAuthorize) {
			this.headerText.setText(ResourceUtils.getString(R.string.pay_with));
		} else {
			headerText.setText(ResourceUtils.getString(R.string.payment_type_added));
		}
		this.headerText.setTypeface(Typeface.DEFAULT);
		this.headerText.setTextColor(-14541025);
		this.headerText.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams headerContentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		mainContainer.addView(this.headerText, headerContentParams);

		this.fundSourceIcon = new ImageView(getContext());

		int paddingValue = DensityUtils.dpToPx(1);
		this.fundSourceIcon.setPadding(paddingValue, paddingValue,
				paddingValue, paddingValue);
		LinearLayout.LayoutParams imageParams;
		// The icon box is 350x220dp on a portrait tablet, 197x123dp on a landscape tablet and
		// 180x110dp on other devices.
		if (isTablet) {
			if ((isPortrait) || (forcePortrait)) {
				imageParams = new LinearLayout.LayoutParams(
						DensityUtils.dpToPx(350),
						DensityUtils.dpToPx(220));
				imageParams.bottomMargin = DensityUtils.dpToPx(20);
			} else {
				imageParams = new LinearLayout.LayoutParams(
						DensityUtils.dpToPx(197),
						DensityUtils.dpToPx(123));
			}
		} else {
			imageParams = new LinearLayout.LayoutParams(
					DensityUtils.dpToPx(180),
					DensityUtils.dpToPx(110));
		}

		imageParams.gravity = Gravity.CENTER_HORIZONTAL;

		mainContainer.addView(fundSourceIcon, imageParams);

		fundSourceLabel = new TextView(getContext());
		if (isTablet) {
			if ((isPortrait) || (forcePortrait)) {
				this.fundSourceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23.0F);
			} else {
				this.fundSourceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
			}
		} else {
			this.fundSourceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
		}
		this.fundSourceLabel.setTypeface(Typeface.DEFAULT);
		this.fundSourceLabel.setTextColor(-14541025);
		this.fundSourceLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		// Portrait, forced portrait and tablet layouts get 5dp vertical padding around the label;
		// a landscape phone gets only 1dp.
		if ((isPortrait) || (forcePortrait) || (isTablet)) {
			this.fundSourceLabel.setPadding(padding, DensityUtils.dpToPx(5),
					padding,

					DensityUtils.dpToPx(5));
		} else {
			this.fundSourceLabel.setPadding(padding, paddingValue, padding,
					paddingValue);
		}

		mainContainer.addView(this.fundSourceLabel, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		CheckoutFooter footer = new CheckoutFooter(getContext());
		footer.setId(63);

		// Kept as a field; tablets get wider 30dp side margins than the 10dp used on other
		// devices.
		this.buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (isTablet) {
			if ((isPortrait) || (forcePortrait)) {
				this.payButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
			}
			this.buttonParams.setMargins(
					DensityUtils.dpToPx(30),
					DensityUtils.dpToPx(10),
					DensityUtils.dpToPx(30),
					DensityUtils.dpToPx(10));
		} else {
			this.buttonParams.setMargins(
					DensityUtils.dpToPx(10),
					DensityUtils.dpToPx(5),
					DensityUtils.dpToPx(10),
					DensityUtils.dpToPx(5));
		}
		if (!isAuthorize) {
			this.payButton.setText(ResourceUtils.getString(R.string.pay_now));
		} else {
			this.payButton.setText(ResourceUtils.getString(R.string.authorize));
		}
		// The button sits directly above the footer, which is pinned to the bottom of the layout.
		this.buttonParams.addRule(RelativeLayout.ABOVE, footer.getId());
		mainLayout.addView(this.payButton, this.buttonParams);

		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainLayout.addView(footer, footerParams);
		return mainLayout;
	}

	@Override
	public void onBackPressed() {

		// Going back discards the current transaction GUID, so the next attempt uses a new one.
		CheckoutSession.getInstance().putValue("TRX_GUID",
				UUID.randomUUID().toString());
		this.transactionGuid = CheckoutSession.getInstance().getString(
				"TRX_GUID");

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();

		// A fund source id of 0 sets this flag, which rules out the PIN screen route further down.
		boolean isPaymentOption = this.fundSource.getFundSourceId() == 0;
		// Qiwi and Dwolla sources go straight to PaymentTask without reading the device key.
		if (((this.fundSource instanceof QiwiPaymentMethod)) || ((this.fundSource instanceof DwollaFundSource))) {
			new PaymentTask(getContext(), this.fundSource,
					this.transactionGuid, this.amount, this.currencyCode, null,
					this).execute(new Void[0]);
		} else {

			// The stored key decides which request AuthorizeTask sends, and its presence is passed
			// as a boolean to the payment tasks.
			final String symmetricKey = DeviceSignature
					.readProperty(
							getContext(),
							DeviceSignature.symmetricKeyFileName,
							"SYMMETRIC_KEY");
			if (CheckoutSession.getInstance().getBoolean(
					"IS_AUTHORIZE")) {
				new AuthorizeTask(this, getContext(), symmetricKey).execute(new Void[0]);
			} else {
				// An approved source with a PIN required and a non-zero id moves to screen 7
				// instead of paying now.
				if ((this.fundSource.getStatus() == ApprovalStatus.APPROVED)
						&& (CheckoutSession.getInstance().getBoolean(
								"IS_PIN_REQUIRED"))
						&& (!isPaymentOption)) {
					showNextScreen(7);
				} else {
					// A session subscription routes the payment to SubscriptionPaymentTask;
					// otherwise FundSourcePaymentTask handles a one-off payment.
					if (CheckoutSession.getInstance().getSubscription() != null) {
						new SubscriptionPaymentTask(getContext(), this.fundSource,
								this.transactionGuid, this.amount,
								this.currencyCode, !StringUtils.isEmpty(symmetricKey),
								this).execute(new Void[0]);
					} else {
						new FundSourcePaymentTask(getContext(), this.fundSource,
								this.transactionGuid, this.amount,
								this.currencyCode, !StringUtils.isEmpty(symmetricKey),
								this, null).execute(new Void[0]);
					}
				}
			}
		}
	}
}
