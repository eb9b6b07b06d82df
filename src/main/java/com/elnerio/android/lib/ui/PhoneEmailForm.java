/*
 * Collects a phone number and an email address on a screen with a Qiwi logo and instructions.
 * createContentView builds the fields and the next button. The constructor fills the fields from
 * the session's user details and then from any values kept by saveFields. The keyboard's Done
 * action on the email field and the next button both go through the single nextClickListener.
 */
package com.elnerio.android.lib.ui;

import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.style.DividerView;
import com.elnerio.android.lib.style.StyledButton;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public final class PhoneEmailForm extends BaseDialog {
	/**
	 * The two fields, the button and the listener are package-visible so that EditorActionHandler
	 * can use them.
	 */
	EditText phoneField;

	EditText emailField;

	StyledButton nextButton;

	View.OnClickListener nextClickListener;

	/**
	 * Static, so values kept by saveFields outlive this dialog and are seen by the next instance
	 * built.
	 */
	private static Map savedFields;

	private static String cellKey = "cell";
	private static String emailKey = "email";

	public PhoneEmailForm() {
		super(CheckoutNavigator.getInstance().getCheckoutActivity());
		// Attribute values are cast to String; a null or empty value leaves its field unfilled.
		String cell = (String) CheckoutSession.getInstance().getUserDetails().getAttributes()
				.get("phoneNumber");
		String email = (String) CheckoutSession.getInstance().getUserDetails().getAttributes()
				.get("email");

		if (!StringUtils.isEmpty(cell)) {
			this.phoneField.setText(cell);
		}

		if (!StringUtils.isEmpty(email)) {
			this.emailField.setText(email);
		}
		
		// Values typed before the form was rebuilt take precedence.
		if (hasSavedFields) {
			this.phoneField.setText((CharSequence) savedFields.get(cellKey));
			this.emailField.setText((CharSequence) savedFields.get(emailKey));
		}
	}

	public final void saveFields() {
		// Each call replaces the whole map with a new one holding the current text of both fields,
		// stored as Strings.
		PhoneEmailForm.savedFields = new HashMap();
		PhoneEmailForm.savedFields.put(cellKey, this.phoneField.getText()
				.toString());
		PhoneEmailForm.savedFields.put(PhoneEmailForm.emailKey, emailField
				.getText().toString());
	}

	@Override
	protected final View createContentView() {
		boolean isTablet = CheckoutSession.getInstance().getBoolean(
				"IS_TABLET");

		RelativeLayout mainLayout = new RelativeLayout(getContext());
		android.widget.LinearLayout.LayoutParams listParams = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		listParams.gravity = Gravity.CENTER_HORIZONTAL;
		mainLayout.setLayoutParams(listParams);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout.setBackgroundColor(-1118482);

		HeaderView headerBar = new HeaderView(getContext());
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

		this.nextButton = new StyledButton(getContext());
		this.nextButton.setId(65);

		ScrollView scroller = new ScrollView(getContext());
		scroller.setVerticalScrollBarEnabled(true);
		scroller.setScrollBarStyle(0);

		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		scrollParams.addRule(RelativeLayout.BELOW, headerLine.getId());

		scrollParams.addRule(RelativeLayout.ABOVE, this.nextButton.getId());
		mainLayout.addView(scroller, scrollParams);

		LinearLayout mainContainer = new LinearLayout(getContext());
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		// Tablets get 30dp padding; when not in portrait the second setPadding call replaces the
		// first, cutting the top padding to 10dp.
		if (isTablet) {
			mainContainer.setPadding(DensityUtils.dpToPx(30),
					DensityUtils.dpToPx(30), DensityUtils.dpToPx(30), 0);
			if (!CheckoutSession.getInstance().getBoolean(
					"IS_PORTRAIT")) {
				mainContainer.setPadding(
						DensityUtils.dpToPx(30), padding,
						DensityUtils.dpToPx(30), 0);
			}
		} else {
			mainContainer.setPadding(padding, padding, padding, 0);
		}
		scroller.addView(mainContainer, linearParams);

		LinearLayout headerText = new LinearLayout(getContext());
		headerText.setOrientation(LinearLayout.HORIZONTAL);
		headerText.setGravity(Gravity.CENTER_VERTICAL);
		mainContainer.addView(headerText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView description = new TextView(getContext());
		// In right-to-left locales the text is right-aligned.
		if (CheckoutSession.getInstance().isRightToLeftLocale()) {
			description.setGravity(Gravity.RIGHT);
		}
		description.setText(ResourceUtils.getString(R.string.pay_with_intro));
		description.setTextColor(-14541025);
		if (isTablet) {
			description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
		} else {
			description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
		}

		headerText.addView(description, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		ImageView logo = new ImageView(getContext());
		logo.setImageBitmap(ResourceUtils
				.getBitmap(R.drawable.zooz_qiwi_logo_s));

		// The logo is sized at 60x30dp beside the intro text in the horizontal header row.
		headerText.addView(logo,
				DensityUtils.dpToPx(60),
				DensityUtils.dpToPx(30));

		TextView phoneNumberText = new TextView(getContext());
		phoneNumberText.setText(ResourceUtils.getString(R.string.qiwi_instructions));
		LinearLayout.LayoutParams phoneNumberTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (CheckoutSession.getInstance().isRightToLeftLocale()) {
			phoneNumberText.setGravity(Gravity.RIGHT);
		}
		phoneNumberText.setTextColor(-14541025);
		if (isTablet) {
			phoneNumberTextParams.setMargins(0,
					DensityUtils.dpToPx(15),
					0,
					DensityUtils.dpToPx(15));
			phoneNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
		} else {
			phoneNumberTextParams.setMargins(0,
					DensityUtils.dpToPx(5), 0,
					DensityUtils.dpToPx(5));
			phoneNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
		}

		mainContainer.addView(phoneNumberText, phoneNumberTextParams);

		this.phoneField = new EditText(getContext());
		// Next on the phone keyboard moves focus on to the email field.
		this.phoneField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		this.phoneField.setHint(ResourceUtils.getString(R.string.cellphone_number));
		if (isTablet) {
			this.phoneField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0F);
		} else {
			this.phoneField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
		}
		InputFilter[] FilterArray = new InputFilter[1];

		// The filter rejects input beyond 10 characters, whether typed or pasted.
		FilterArray[0] = new InputFilter.LengthFilter(10);

		this.phoneField.setFilters(FilterArray);
		this.phoneField.setInputType(InputType.TYPE_CLASS_PHONE);

		mainContainer.addView(this.phoneField, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		this.emailField = new EditText(getContext());

		this.emailField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The handler looks up nextClickListener only when the key action fires, so it works even
		// though the listener is created further down.
		this.emailField.setOnEditorActionListener(new EditorActionHandler(this));
		this.emailField.setHint(ResourceUtils.getString(R.string.email));

		LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (isTablet) {
			this.emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0F);

			emailParams.topMargin = DensityUtils.dpToPx(15);
		} else {
			this.emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);

			emailParams.topMargin = DensityUtils.dpToPx(8);
		}
		// The flags are OR-ed: a text field with the email-address variation.
		this.emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mainContainer.addView(this.emailField, emailParams);

		CheckoutFooter footer = new CheckoutFooter(getContext());
		footer.setId(63);
		this.nextButton.setText(ResourceUtils.getString(R.string.next_button));

		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ABOVE, footer.getId());

		if (isTablet) {
			buttonParams.setMargins(
					DensityUtils.dpToPx(30),
					DensityUtils.dpToPx(15),
					DensityUtils.dpToPx(30), padding);
		} else {
			buttonParams.setMargins(padding,
					0, padding,
					DensityUtils.dpToPx(5));
		}
		// Stored in a field so EditorActionHandler can call the same listener as the button.
		this.nextClickListener = new NextClickListener(this);
		this.nextButton.setOnClickListener(this.nextClickListener);

		mainLayout.addView(nextButton, buttonParams);

		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainLayout.addView(footer, footerParams);
		return mainLayout;
	}
}
