package com.elnerio.android.lib.ui;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.model.CreditCardPaymentMethod;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.style.StyledButton;
import com.elnerio.android.lib.util.AmexCardMatcher;
import com.elnerio.android.lib.util.CardTypeMatcher;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.DinersCardMatcher;
import com.elnerio.android.lib.util.DiscoverCardMatcher;
import com.elnerio.android.lib.util.JcbCardMatcher;
import com.elnerio.android.lib.util.MasterCardMatcher;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.StringUtils;
import com.elnerio.android.lib.util.VisaCardMatcher;
import com.ixrerex.netswipe.sdk.core.INetswipeScannerCallback;
import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.core.NetswipeScanSDK;
import com.ixrerex.netswipe.sdk.device.CardNumberFormatter;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.NetswipeCancelType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen 2: the form for a new credit card (number, expiry, CVV, holder).
 */
public final class CardEntryView extends BaseDialog implements View.OnClickListener, INetswipeScannerCallback {

	private static final CardTypeMatcher[] MATCHERS = { new VisaCardMatcher(), new MasterCardMatcher(),
			new AmexCardMatcher(), new DinersCardMatcher(), new DiscoverCardMatcher(), new JcbCardMatcher() };

	/** The card types the scanner reads, each beside the checkout's name for it. */
	private static final CardType[] SCANNED_TYPES = { CardType.VISA, CardType.MasterCard, CardType.AmericanExpress,
			CardType.Diners, CardType.Discover, CardType.JCB };
	private static final CreditCardType[] SCANNER_TYPES = { CreditCardType.VISA, CreditCardType.MASTER_CARD,
			CreditCardType.AMERICAN_EXPRESS, CreditCardType.DINERS_CLUB, CreditCardType.DISCOVER, CreditCardType.JCB };

	private static Map savedFields;

	private static String errorMessage;

	StyledButton nextButton;

	EditText numberField;
	EditText expiryField;
	EditText cvvField;
	EditText holderField;
	private ImageView cvvHelpButton;
	private ImageView cameraButton;
	private NetswipeScanSDK scanner;

	private MessageDialog errorDialog;
	private MessageDialog cvvHelpDialog;

	private boolean refreshFlow;

	public CardEntryView(Boolean refreshFlow) {
		super(CheckoutNavigator.getInstance().getCheckoutActivity());
		this.refreshFlow = refreshFlow;
	}

	private EditText addField(LinearLayout form, int hint, int inputType, int imeAction) {
		EditText field = new EditText(getContext());
		field.setHint(ResourceUtils.getString(hint));
		field.setInputType(inputType);
		field.setImeOptions(imeAction);
		field.setSingleLine();
		form.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return field;
	}

	@Override
	protected final View createContentView() {
		RelativeLayout container = new RelativeLayout(getContext());
		container.setBackgroundColor(0xFFEEEEEE);
		HeaderView header = new HeaderView(getContext());
		header.setId(60);
		container.addView(header, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout form = new LinearLayout(getContext());
		form.setOrientation(LinearLayout.VERTICAL);
		int padding = DensityUtils.dpToPx(10);
		form.setPadding(padding, 0, padding, 0);
		LinearLayout numberLine = new LinearLayout(getContext());
		numberField = addField(numberLine, R.string.card_number, InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_ACTION_NEXT);
		numberField.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		ArrayList<CreditCardType> scannedTypes = new ArrayList<CreditCardType>();
		for (int i = 0; i < SCANNED_TYPES.length; i++) {
			if (CheckoutSession.getInstance().isSupported(SCANNED_TYPES[i])) {
				scannedTypes.add(SCANNER_TYPES[i]);
			}
		}
		scanner = NetswipeScanSDK.createNetswipeScanner(CheckoutNavigator.getInstance().getCheckoutActivity(),
				CheckoutSession.getInstance().getSystemVariables().getValue("netswipeApiToken"),
				CheckoutSession.getInstance().getSystemVariables().getValue("netswipeApiSecret"), this, scannedTypes);
		if (scanner != null) {
			scanner.allowManualCardDetailInput(true, false); // the CVV is typed here, in the form
			cameraButton = new ImageView(getContext());
			cameraButton.setImageBitmap(ResourceUtils.getBitmap(R.drawable.zooz_camera));
			cameraButton.setOnClickListener(this);
			numberLine.addView(cameraButton, DensityUtils.dpToPx(32), DensityUtils.dpToPx(32));
		}
		form.addView(numberLine);
		expiryField = addField(form, R.string.expiration, InputType.TYPE_CLASS_DATETIME, EditorInfo.IME_ACTION_NEXT);
		LinearLayout cvvLine = new LinearLayout(getContext());
		cvvField = addField(cvvLine, R.string.cvv, InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_ACTION_NEXT);
		cvvField.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		cvvHelpButton = new ImageView(getContext());
		cvvHelpButton.setImageBitmap(ResourceUtils.getBitmap(R.drawable.zooz_info));
		cvvHelpButton.setOnClickListener(this);
		cvvLine.addView(cvvHelpButton, DensityUtils.dpToPx(32), DensityUtils.dpToPx(32));
		form.addView(cvvLine);
		holderField = addField(form, R.string.card_holder_name_hint, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
		holderField.setOnEditorActionListener(new EditorActionListener(this));

		nextButton = new StyledButton(getContext());
		nextButton.setId(65);
		nextButton.setText(ResourceUtils.getString(R.string.next_button));
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParams.setMargins(padding, 0, padding, padding);
		container.addView(nextButton, buttonParams);

		ScrollView scroll = new ScrollView(getContext());
		scroll.addView(form);
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		scrollParams.addRule(RelativeLayout.BELOW, header.getId());
		scrollParams.addRule(RelativeLayout.ABOVE, nextButton.getId());
		container.addView(scroll, scrollParams);
		return container;
	}

	/**
	 * Fills the form: from the selected card when coming back from the
	 * summary, or from the values saved before a redraw.
	 */
	public final void prepareForm() {
		nextButton.setOnClickListener(this);
		FundSource selected = (FundSource) CheckoutSession.getInstance().getValue("SELECTED_FUND_SOURCE");
		if (refreshFlow && selected instanceof CreditCardPaymentMethod) {
			CreditCardPaymentMethod card = (CreditCardPaymentMethod) selected;
			numberField.setText(card.getCardId());
			expiryField.setText(new SimpleDateFormat("MM/yy").format(card.getValidDate()));
			cvvField.setText(card.getCvv());
			holderField.setText(card.getCardHolderName());
		}
		if (hasSavedFields && savedFields != null) {
			numberField.setText((CharSequence) savedFields.get("number"));
			expiryField.setText((CharSequence) savedFields.get("expiry"));
			cvvField.setText((CharSequence) savedFields.get("cvv"));
			holderField.setText((CharSequence) savedFields.get("holder"));
		}
	}

	public final void saveState() {
		savedFields = new HashMap();
		savedFields.put("number", numberField.getText().toString());
		savedFields.put("expiry", expiryField.getText().toString());
		savedFields.put("cvv", cvvField.getText().toString());
		savedFields.put("holder", holderField.getText().toString());
	}

	private static CardTypeMatcher matcherFor(String number) {
		for (CardTypeMatcher matcher : MATCHERS) {
			if (matcher.detectType(number) != null) {
				return matcher;
			}
		}
		return null;
	}

	/**
	 * @return the message of the first invalid field, or null if the card is valid.
	 */
	private String validate(String number, Date expiry, String cvv) {
		CardTypeMatcher matcher = matcherFor(number);
		if (matcher == null || !matcher.isValidNumberLength(number) || !CardNumberFormatter.isValidNumber(new StringBuilder(number))) {
			return ResourceUtils.getString(R.string.invalid_credit_card);
		}
		if (!CheckoutSession.getInstance().isSupported(matcher.detectType(number))) {
			return ResourceUtils.getString(R.string.not_accepted);
		}
		if (expiryField.length() == 0) {
			return ResourceUtils.getString(R.string.expiration_missing);
		}
		if (expiry == null || expiry.before(new Date())) {
			return ResourceUtils.getString(R.string.expiration_invalid);
		}
		if (!matcher.isValidCvvLength(cvv)) {
			return ResourceUtils.getString(R.string.cvv_wrong_prefix) + " " + ResourceUtils.getString(R.string.cvv_wrong_suffix);
		}
		if (StringUtils.isEmpty(holderField.getText().toString().trim())) {
			return ResourceUtils.getString(R.string.card_holder_error);
		}
		return null;
	}

	private static Date parseExpiry(String text) {
		SimpleDateFormat format = new SimpleDateFormat("MM/yy");
		format.setLenient(false);
		try {
			// valid through the last day of the month
			Calendar month = Calendar.getInstance();
			month.setTime(format.parse(text.trim()));
			month.add(Calendar.MONTH, 1);
			return new Date(month.getTimeInMillis() - 1);
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public final void onClick(View v) {
		if (v == cvvHelpButton) {
			showCvvHelp();
			return;
		}
		if (v == cameraButton) {
			scanner.openNetswipeScanner();
			return;
		}
		String number = numberField.getText().toString().replaceAll("[ -]", "");
		String cvv = cvvField.getText().toString().trim();
		Date expiry = parseExpiry(expiryField.getText().toString());
		String error = validate(number, expiry, cvv);
		if (error != null) {
			errorMessage = error;
			showError();
			return;
		}
		CreditCardPaymentMethod card = new CreditCardPaymentMethod();
		card.setCardId(number);
		card.setCvv(cvv);
		card.setCardHolderName(holderField.getText().toString().trim());
		card.setValidDate(expiry);
		card.setLastFourDigits(number.substring(number.length() - 4));
		card.setCardType(matcherFor(number).detectType(number));
		card.setEmail((String) CheckoutSession.getInstance().getUserDetails().getAttributes().get("email"));
		card.setAddressZip((String) CheckoutSession.getInstance().getUserDetails().getAttributes().get("addressZip"));
		card.setUserIdNumber((String) CheckoutSession.getInstance().getUserDetails().getAttributes().get("userId"));
		card.resetType();
		CheckoutSession.getInstance().putValue("SELECTED_FUND_SOURCE", card);
		hideKeyboard();
		showNextScreen(1);
	}

	/**
	 * Fills the number and, when the scan read it, the expiry from the scanned card.
	 */
	@Override
	public final void netswipeScannerDidFinishWithCardInfo(NetswipeCardInformation cardInfo, String scanReference) {
		numberField.setText(new String(cardInfo.getCardNumber()));
		if (cardInfo.getExpiryDateMonth().length > 0) {
			expiryField.setText(new String(cardInfo.getExpiryDateMonth()) + "/" + new String(cardInfo.getExpiryDateYear()));
		}
	}

	@Override
	public final void netswipeScannerDidCancel(NetswipeCancelType cancelType) {
	}

	@Override
	public final void netswipeScanAttempt(String scanReference) {
	}

	@Override
	public final void platformNotSupported() {
	}

	/**
	 * Shows the last card error (again, after a redraw).
	 */
	public final void showError() {
		errorDialog = new MessageDialog(getContext(), ResourceUtils.getString(R.string.error), errorMessage, false, null, true);
		errorDialog.show();
	}

	public final boolean isErrorShowing() {
		return errorDialog != null && errorDialog.isShowing();
	}

	public final void dismissErrorDialog() {
		errorDialog.dismiss();
	}

	public final void showCvvHelp() {
		ImageView cards = new ImageView(getContext());
		cards.setImageBitmap(ResourceUtils.getBitmap(R.drawable.zooz_cvvcards));
		cvvHelpDialog = new MessageDialog(getContext(), ResourceUtils.getString(R.string.cvv_help_title),
				ResourceUtils.getString(R.string.cvv_help), true, cards, true);
		cvvHelpDialog.show();
	}

	public final boolean isCvvHelpShowing() {
		return cvvHelpDialog != null && cvvHelpDialog.isShowing();
	}

	public final void dismissCvvHelp() {
		cvvHelpDialog.dismiss();
	}
}
