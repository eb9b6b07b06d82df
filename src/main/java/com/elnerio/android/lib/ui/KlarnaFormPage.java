/*
 * Builds, fills and checks a billing-details dialog for a payment step. createContentView
 * assembles the whole view tree once and keeps the house-number, house-extension, consent and
 * gender widgets as fields, so the update methods can attach or detach them for the chosen
 * country. populateForm fills the fields either from the static snapshot that saveFormValues
 * leaves behind or from the session's user attributes. In both paths it then fixes the country to
 * Germany and runs the per-country updates. validateForm walks the widget tree as it currently
 * stands and throws on the first gap, so only attached fields are required, while three int fields
 * hold the date-of-birth state shared with the date picker.
 */
package com.elnerio.android.lib.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.Country;
import com.elnerio.android.lib.model.KlarnaFundSource;
import com.elnerio.android.lib.style.DividerView;
import com.elnerio.android.lib.style.StyledButton;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.ResourceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Most widget fields are package-private, so the helper listener classes in this package, each
 * built with this page, can reach them.
 */
public final class KlarnaFormPage extends BaseDialog
{

    /**
     * Snapshot written by saveFormValues and read, then cleared, by populateForm. Because it is
     * static, it outlives this instance and is shared by all instances. It stays null until
     * saveFormValues first runs.
     */
    private static Map formValues;
    private TextView disclaimerText;
    /**
     * Together with monthOfYear and yearOfBirth, this seeds the date picker. The month is
     * zero-based, as Calendar.MONTH returns it. populateForm resets all three to today, and a
     * parsed date of birth can overwrite them.
     */
    int dayOfMonth;
    int monthOfYear;
    EditText firstNameField;
    EditText zipCodeField;
    private TextView genderLabel;
    CheckBox consentCheckBox;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private LinearLayout houseRow;
    /**
     * Kept because the house fields are attached later in updateHouseRows, not in
     * createContentView. Both params give weight 1, so when both fields are attached they split
     * the row equally.
     */
    private LinearLayout.LayoutParams houseNumberParams;
    private LinearLayout.LayoutParams houseExtensionParams;
    private LinearLayout consentRow;
    private TextView payWithIntroText;
    private TextView payWithSuffixText;
    private ImageView paymentLogo;
    private TextView userInfoLabel;
    RadioGroup genderGroup;
    EditText countryField;
    EditText emailField;
    private EditText houseExtensionField;
    EditText phoneNumberField;
    EditText phoneCountryCodeField;
    EditText personalNumberField;
    EditText streetField;
    EditText lastNameField;
    EditText houseNumberField;
    EditText cityField;
    /**
     * Most recent picker; showDatePicker checks it so that a second picker is not opened over a
     * showing one.
     */
    DatePickerDialog datePickerDialog;
    int yearOfBirth;
    StyledButton nextButton;
    LinearLayout formContainer;
    /**
     * Country currently applied to the form; populateForm always sets it to Germany.
     */
    Country selectedCountry;
    /**
     * Replaced with a new object on every populateForm call.
     */
    com.elnerio.android.lib.model.KlarnaFundSource billingInfo;
    /**
     * Created once in the constructor and reused by every picker that showDatePicker builds.
     */
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Pattern for the leading eight characters of a personal number: day, month, then four-digit
     * year. For example, "01021990" parses to 1 February 1990.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");

    public KlarnaFormPage()
    {
        // The dialog's context is the checkout activity held by the navigator singleton, so the
        // navigator must already hold that activity when this page is constructed.
        super(com.elnerio.android.lib.util.CheckoutNavigator.getInstance().getCheckoutActivity());
        dateSetListener = new DateSetListener(this);
    }

    /**
     * Brings the house row to the right state for the country, judged only by its child count. The
     * number field always sits at index 0, because the extension is only ever added after it.
     * Netherlands: 0 children adds both fields, 1 adds the extension, 2 needs nothing. Germany: 0
     * adds the number, 2 removes the extension, 1 needs nothing. Any other country empties the
     * row, and validateForm then no longer finds either field.
     */
    void updateHouseRows(Country country)
    {
        switch (country)
        {
        case Netherlands:
            if (houseRow.getChildCount() == 0)
            {
                houseRow.addView(houseNumberField, houseNumberParams);
                houseRow.addView(houseExtensionField, houseExtensionParams);
            }
            else if (houseRow.getChildCount() == 1)
            {
                houseRow.addView(houseExtensionField, houseExtensionParams);
            }
            break;

        case Germany:
            if (houseRow.getChildCount() == 0)
                houseRow.addView(houseNumberField, houseNumberParams);
            else if (houseRow.getChildCount() == 2)
                houseRow.removeView(houseExtensionField);
            break;

        default:
            houseRow.removeAllViews();
            break;
        }
    }

    /**
     * For Germany, adds the checkbox, then the disclaimer, to the right of it. Because of the
     * empty-row check, calling this again for Germany adds nothing more. Any other country empties
     * the row.
     */
    final void updateConsentRow(Country country)
    {
        if (country == Country.Germany)
        {
            if (consentRow.getChildCount() == 0)
            {
                consentRow.addView(consentCheckBox, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                consentRow.addView(disclaimerText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        } else
        {
            consentRow.removeAllViews();
        }
    }

    /**
     * Shows the two radio buttons when isGermanyOrNetherlands holds and empties the group
     * otherwise. The empty-group check means a group as createContentView built it (label plus two
     * buttons) is left as it is.
     */
    final void updateGenderRow(Country country)
    {
        if (country.isGermanyOrNetherlands())
        {
            if (genderGroup.getChildCount() == 0)
            {
                genderGroup.addView(maleButton, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                genderGroup.addView(femaleButton, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        } else
        {
            genderGroup.removeAllViews();
        }
    }

    /**
     * The guard ignores a second request while a picker is showing. Each new picker opens at the
     * stored day, month and year: the last date set, a parsed date of birth, or today.
     */
    final void showDatePicker()
    {
        if (datePickerDialog == null || !datePickerDialog.isShowing())
        {
            datePickerDialog = new DatePickerDialog(getContext(), dateSetListener, yearOfBirth, monthOfYear, dayOfMonth);
            datePickerDialog.show();
        }
    }

    /**
     * Both branches replace the focus listener. When isSupportsNoPhone holds, the field takes
     * signed numeric input and shows the pno hint. Otherwise TYPE_NULL keeps the soft keyboard
     * closed, the hint becomes birth date, and click and focus listeners are attached. The hint
     * set here is also the text validateForm appends to its missing-info message.
     */
    final void updatePersonalNumberField(Country country)
    {
        if (country.isSupportsNoPhone())
        {
            personalNumberField.setHint(ResourceUtils.getString(R.string.pno));
            personalNumberField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            personalNumberField.setOnFocusChangeListener(new FocusNoOpListener(this));
        } else
        {
            personalNumberField.setHint(ResourceUtils.getString(R.string.birth_date));
            personalNumberField.setInputType(InputType.TYPE_NULL);
            personalNumberField.setOnClickListener(new ResetClickListener(this));
            personalNumberField.setOnFocusChangeListener(new FocusResetListener(this));
        }
    }

    // Throws with a user-facing message for the first empty field or missing choice.
    final void validateForm() throws Exception
    {
        // Walks the direct children and one level into nested LinearLayouts: the name, house, city
        // and phone rows, plus the gender RadioGroup, which extends LinearLayout. Only EditText
        // children are checked. Empty text throws the missing-info string followed by the field's
        // hint, so the first empty field in layout order wins. House fields removed by
        // updateHouseRows are no longer children and are skipped.
        for (int i = 0; i < formContainer.getChildCount(); i++)
        {
            View child = formContainer.getChildAt(i);
            if (child instanceof LinearLayout)
            {
                LinearLayout row = (LinearLayout)child;
                for (int j = 0; j < row.getChildCount(); j++)
                {
                    View rowChild = row.getChildAt(j);
                    if (rowChild instanceof EditText)
                    {
                        EditText field = (EditText)rowChild;
                        if (field.length() == 0)
                            throw new Exception(ResourceUtils.getString(R.string.missing_info) + field.getHint());
                    }
                }
            } else if (child instanceof EditText)
            {
                EditText field = (EditText)child;
                if (field.length() == 0)
                    throw new Exception(ResourceUtils.getString(R.string.missing_info) + field.getHint());
            }
        }
        // Country checks compare the field's text, case-insensitively, with the literal names
        // rather than using selectedCountry. For either name, a gender must be checked (-1 means
        // none). For Germany, the consent box must also be ticked.
        if ((countryField.getText().toString().equalsIgnoreCase("Germany")
                || countryField.getText().toString().equalsIgnoreCase("Netherlands")) && genderGroup.getCheckedRadioButtonId() == -1)
            throw new Exception(ResourceUtils.getString(R.string.missing_gender));
        if (countryField.getText().toString().equalsIgnoreCase("Germany") && !consentCheckBox.isChecked())
            throw new Exception(ResourceUtils.getString(R.string.klarna_consent));
    }

    public final void populateForm()
    {
        // The picker starts at today's date unless a parsed date of birth overwrites it below.
        // Clearing datePickerDialog makes showDatePicker build a fresh picker.
        Calendar calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        monthOfYear = calendar.get(Calendar.MONTH);
        yearOfBirth = calendar.get(Calendar.YEAR);
        datePickerDialog = null;
        billingInfo = new KlarnaFundSource();
        com.elnerio.android.lib.util.KlarnaUtils.showKlarnaLogo(getContext(), paymentLogo);
        // hasSavedFields selects the restore path. That path reads formValues, so it relies on
        // saveFormValues having run since the last clear.
        if (hasSavedFields)
        {
            countryField.setText((CharSequence)formValues.get("country"));
            cityField.setText((CharSequence)formValues.get("city"));
            streetField.setText((CharSequence)formValues.get("street"));
            phoneCountryCodeField.setText((CharSequence)formValues.get("phoneCountryCode"));
            phoneNumberField.setText((CharSequence)formValues.get("phoneNumber"));
            personalNumberField.setText((CharSequence)formValues.get("pno"));
            firstNameField.setText((CharSequence)formValues.get("firstName"));
            lastNameField.setText((CharSequence)formValues.get("lastName"));
            houseNumberField.setText((CharSequence)formValues.get("houseNumber"));
            houseExtensionField.setText((CharSequence)formValues.get("houseExtension"));
            zipCodeField.setText((CharSequence)formValues.get("zipCode"));
            emailField.setText((CharSequence)formValues.get("email"));
            maleButton.setChecked("true" == formValues.get("male"));
            femaleButton.setChecked("true" == formValues.get("female"));
            consentCheckBox.setChecked("true" == formValues.get("checkBox"));
            // Whatever country was restored above, the country is then fixed to Germany. Every
            // per-country update runs, the prefix is overwritten, and the country field is
            // disabled.
            Country country = Country.Germany;
            selectedCountry = country;
            countryField.setText(country.getDisplayName());
            updateGenderRow(country);
            updateConsentRow(country);
            updateHouseRows(country);
            phoneCountryCodeField.setText(country.getPhonePrefix());
            updatePersonalNumberField(country);
            countryField.setEnabled(false);
            // Emptying the shared snapshot means a later restore finds no leftover values.
            formValues.clear();
        } else
        {
            // Fresh path: each non-empty session attribute is copied into its field, and fields
            // whose attribute is empty or absent are left untouched.
            Map billingDetails = CheckoutSession.getInstance().getUserDetails().getAttributes();
            String firstName = (String)billingDetails.get("firstName");
            if (!com.elnerio.android.lib.util.StringUtils.isEmpty(firstName))
                firstNameField.setText(firstName);
            String lastName = (String)billingDetails.get("lastName");
            if (!com.elnerio.android.lib.util.StringUtils.isEmpty(lastName))
                lastNameField.setText(lastName);
            String street = (String)billingDetails.get("billing.street");
            if (!com.elnerio.android.lib.util.StringUtils.isEmpty(street))
                streetField.setText(street);
            String houseNumber = (String)billingDetails.get("billing.house");
            if (!com.elnerio.android.lib.util.StringUtils.isEmpty(houseNumber))
                houseNumberField.setText(houseNumber);
            String city = (String)billingDetails.get("billing.city");
            if (!com.elnerio.android.lib.util.StringUtils.isEmpty(city))
                cityField.setText(city);
            String zipCode = (String)billingDetails.get("billing.zip");
            if (!com.elnerio.android.lib.util.StringUtils.isEmpty(zipCode))
                zipCodeField.setText(zipCode);
            String email = (String)billingDetails.get("email");
            if (!com.elnerio.android.lib.util.StringUtils.isEmpty(email))
                emailField.setText(email);
            String phoneNumber = (String)billingDetails.get("phoneNumber");
            if (!com.elnerio.android.lib.util.StringUtils.isEmpty(phoneNumber))
                phoneNumberField.setText(phoneNumber);
            // The personal number is read from billingInfo, the object created a few lines above,
            // not from the session attributes.
            String pnoDob = billingInfo.getPno();
            if (!com.elnerio.android.lib.util.StringUtils.isEmpty(pnoDob))
            {
                personalNumberField.setText(pnoDob);
                try
                {
                	// Reads the first eight characters as ddMMyyyy to seed the picker. For
                	// example, "15071985" gives day 15, month index 6 and year 1985. Only
                	// ParseException is caught here.
                	Date dob = dateFormat.parse(pnoDob.substring(0, 8));
                	Calendar tempCal = Calendar.getInstance();
                	tempCal.setTime(dob);
                	dayOfMonth = tempCal.get(Calendar.DAY_OF_MONTH);
                	monthOfYear = tempCal.get(Calendar.MONTH);
                	yearOfBirth = tempCal.get(Calendar.YEAR);
                } 
                catch (ParseException nfe) 
                {
                	// not a date: the picker keeps today's date
                }
            }
            // 104 and 105 are the ids createContentView gives the male and female buttons. Any
            // non-empty value other than exactly "Male" checks female.
            String gender = (String)billingDetails.get("gender");
            if (!com.elnerio.android.lib.util.StringUtils.isEmpty(gender))
                if ("Male".equals(gender))
                    genderGroup.check(104);
                else
                    genderGroup.check(105);
            // As in the restore path, the country is fixed to Germany and the per-country updates
            // run after the fields are filled.
            Country country = Country.Germany;
            selectedCountry = country;
            countryField.setText(country.getDisplayName());
            updateGenderRow(country);
            updateConsentRow(country);
            updateHouseRows(country);
            phoneCountryCodeField.setText(country.getPhonePrefix());
            updatePersonalNumberField(country);
            countryField.setEnabled(false);
        }
    }

    /**
     * Builds the tree once. A RelativeLayout holds a header, a divider below it, a scrolling form
     * between the divider and the footer, and the footer pinned to the bottom. Widgets that depend
     * on the country are created here, but the house fields and the consent widgets are only
     * attached later by the update methods.
     */
    @Override
    protected final View createContentView()
    {
        // The tablet flag selects larger text sizes throughout and 30 dp side padding instead of
        // 10 dp.
        boolean isTablet = CheckoutSession.getInstance().getBoolean("IS_TABLET");
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        relativeLayout.setBackgroundColor(-1118482);
        HeaderView headerView = new HeaderView(getContext());
        // Fixed ids let the RelativeLayout rules below refer to these sibling views.
        headerView.setId(60);
        relativeLayout.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int horizontalPadding = DensityUtils.dpToPx(10);
        if (isTablet)
            horizontalPadding = DensityUtils.dpToPx(30);
        DividerView headerDivider = new DividerView(getContext(), true);
        headerDivider.setId(61);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams2.setMargins(horizontalPadding, 0, horizontalPadding, 0);
        layoutParams2.addRule(RelativeLayout.BELOW, headerView.getId());
        relativeLayout.addView(headerDivider, layoutParams2);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setId(62);
        CheckoutFooter footerView = new CheckoutFooter(getContext());
        // The footer's id must be set before layoutParams3 reads it for the ABOVE rule. The footer
        // itself is added last, which works because RelativeLayout resolves rules by id when it
        // lays out its children.
        footerView.setId(63);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams3.addRule(RelativeLayout.BELOW, headerDivider.getId());
        layoutParams3.addRule(RelativeLayout.ABOVE, footerView.getId());
        scrollView.setLayoutParams(layoutParams3);

        scrollView.setBackgroundColor(-1118482);
        scrollView.setScrollbarFadingEnabled(false);
        // 0 is View.SCROLLBARS_INSIDE_OVERLAY.
        scrollView.setScrollBarStyle(0);
        relativeLayout.addView(scrollView);

        int dpToPx = DensityUtils.dpToPx(5);

        LinearLayout outerContainer = new LinearLayout(getContext());
        outerContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(outerContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // validateForm walks this container, so every input must be a direct child or sit inside a
        // direct LinearLayout child to be checked.
        formContainer = new LinearLayout(getContext());
        formContainer.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        formContainer.setOrientation(LinearLayout.VERTICAL);
        outerContainer.addView(formContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout introRow = new LinearLayout(getContext());
        introRow.setOrientation(LinearLayout.HORIZONTAL);
        introRow.setGravity(Gravity.CENTER_VERTICAL);
        formContainer.addView(introRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        payWithIntroText = new TextView(getContext());
        payWithIntroText.setText(ResourceUtils.getString(R.string.pay_with_intro));
        payWithIntroText.setTextColor(-14541025);
        if (isTablet)
            payWithIntroText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        else
            payWithIntroText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        introRow.addView(payWithIntroText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        paymentLogo = new ImageView(getContext());
        // The logo slot is fixed at 60 by 14 dp; the image itself is loaded in populateForm.
        introRow.addView(paymentLogo, DensityUtils.dpToPx(60), DensityUtils.dpToPx(14));

        payWithSuffixText = new TextView(getContext());
        payWithSuffixText.setText(ResourceUtils.getString(R.string.pay_with_suffix));
        payWithSuffixText.setTextColor(-14541025);
        if (isTablet)
            payWithSuffixText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        else
            payWithSuffixText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        introRow.addView(payWithSuffixText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView instructionText = new TextView(getContext());
        instructionText.setText(ResourceUtils.getString(R.string.klarna_product_description));
        instructionText.setTextColor(-14541025);
        if (isTablet)
            instructionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        else
            instructionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        instructionText.setTypeface(Typeface.DEFAULT_BOLD);
        formContainer.addView(instructionText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView termsLink = new TextView(getContext());
        if (isTablet)
            termsLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        else
            termsLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);

        String text = ResourceUtils.getString(R.string.terms_conditions_link);
        SpannableString spannable = new SpannableString(text);
        // The span covers the whole link text. LinkMovementMethod is set so that taps on the text
        // reach the span.
        spannable.setSpan(new KlarnaTermsSpan(this), 0, text.length(), 0);
        termsLink.setText(spannable);
        termsLink.setMovementMethod(LinkMovementMethod.getInstance());
        formContainer.addView(termsLink, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        userInfoLabel = new TextView(getContext());
        userInfoLabel.setText(ResourceUtils.getString(R.string.user_info));
        userInfoLabel.setTextColor(-14541025);
        if (isTablet)
            userInfoLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        else
            userInfoLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        LinearLayout.LayoutParams userInfoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        userInfoParams.setMargins(0, dpToPx, 0, dpToPx);
        formContainer.addView(userInfoLabel, userInfoParams);

        countryField = new EditText(getContext());
        countryField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        countryField.setHint(ResourceUtils.getString(R.string.country));
        if (isTablet)
            countryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
        else
            countryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        // TYPE_NULL keeps the soft keyboard from opening, so the value is set through the click
        // listener; populateForm then disables the field.
        countryField.setInputType(InputType.TYPE_NULL);
        countryField.setOnClickListener(new RetryClickListener(this));
        formContainer.addView(countryField, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        genderGroup = new RadioGroup(getContext());
        genderGroup.setOrientation(LinearLayout.HORIZONTAL);
        int genderGroupId = 103;
        genderGroup.setId(genderGroupId);
        formContainer.addView(genderGroup, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        genderLabel = new TextView(getContext());
        genderLabel.setText(ResourceUtils.getString(R.string.gender));
        if (isTablet)
            genderLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        else
            genderLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        genderLabel.setTextColor(-14541025);
        genderLabel.setTypeface(Typeface.DEFAULT_BOLD);
        RadioGroup.LayoutParams genderLabelParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        genderLabelParams.rightMargin = DensityUtils.dpToPx(5);
        // The label is the group's first child, ahead of the two buttons.
        genderGroup.addView(genderLabel, genderLabelParams);
        maleButton = new RadioButton(getContext());
        maleButton.setText(ResourceUtils.getString(R.string.male));
        // This id and 105 on the female button are the values populateForm passes to
        // genderGroup.check.
        maleButton.setId(104);
        maleButton.setTextColor(-14541025);
        if (isTablet)
            maleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        else
            maleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
        genderGroup.addView(maleButton, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        femaleButton = new RadioButton(getContext());
        femaleButton.setText(ResourceUtils.getString(R.string.female));
        femaleButton.setId(105);
        femaleButton.setTextColor(-14541025);
        if (isTablet)
            femaleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        else
            femaleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
        genderGroup.addView(femaleButton, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        TextView billingDetails = new TextView(getContext());
        billingDetails.setText(ResourceUtils.getString(R.string.billing_info));
        if (isTablet)
            billingDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        else
            billingDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        billingDetails.setTypeface(Typeface.DEFAULT_BOLD);
        billingDetails.setTextColor(-14541025);
        LinearLayout.LayoutParams billingDetailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        billingDetailParams.setMargins(0, dpToPx, 0, dpToPx);
        formContainer.addView(billingDetails, billingDetailParams);
        TextView billingInstruction = new TextView(getContext());
        billingInstruction.setText(ResourceUtils.getString(R.string.klarna_billing_inst));
        if (isTablet)
            billingInstruction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        else
            billingInstruction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        billingInstruction.setTextColor(-14541025);
        formContainer.addView(billingInstruction, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout nameFieldRow = new LinearLayout(getContext());
        nameFieldRow.setOrientation(LinearLayout.HORIZONTAL);
        formContainer.addView(nameFieldRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        firstNameField = new EditText(getContext());
        firstNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        firstNameField.setHint(ResourceUtils.getString(R.string.first_name));
        if (isTablet)
            firstNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
        else
            firstNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        firstNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // 100 is the id given to lastNameField just below, so focus moves down from the first name
        // to the last name.
        firstNameField.setNextFocusDownId(100);
        LinearLayout.LayoutParams firstNameLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        nameFieldRow.addView(firstNameField, firstNameLayoutParams);

        lastNameField = new EditText(getContext());
        lastNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        lastNameField.setHint(ResourceUtils.getString(R.string.last_name));
        if (isTablet)
            lastNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
        else
            lastNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        lastNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        int lastNameFieldId = 100;
        lastNameField.setId(lastNameFieldId);
        LinearLayout.LayoutParams lastNameFieldLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        nameFieldRow.addView(lastNameField, lastNameFieldLayoutParams);

        streetField = new EditText(getContext());
        streetField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        streetField.setHint(ResourceUtils.getString(R.string.street));
        if (isTablet)
            streetField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
        else
            streetField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        streetField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        formContainer.addView(streetField, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        houseRow = new LinearLayout(getContext());
        houseRow.setOrientation(LinearLayout.HORIZONTAL);
        formContainer.addView(houseRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        houseNumberField = new EditText(getContext());
        houseNumberField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        houseNumberField.setHint(ResourceUtils.getString(R.string.house_number));
        if (isTablet)
            houseNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
        else
            houseNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        houseNumberField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

        houseNumberParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);

        houseExtensionField = new EditText(getContext());
        houseExtensionField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        houseExtensionField.setHint(ResourceUtils.getString(R.string.house_extension));
        if (isTablet)
            houseExtensionField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
        else
            houseExtensionField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        houseExtensionField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        houseExtensionParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);

        LinearLayout cityFieldRow = new LinearLayout(getContext());
        cityFieldRow.setOrientation(LinearLayout.HORIZONTAL);
        formContainer.addView(cityFieldRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        cityField = new EditText(getContext());
        cityField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        cityField.setHint(ResourceUtils.getString(R.string.city));
        if (isTablet)
            cityField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
        else
            cityField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        cityField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        int cityFieldId = 102;
        // 102 is later given to zipCodeField, so focus moves from the city to the zip code.
        cityField.setNextFocusDownId(cityFieldId);
        LinearLayout.LayoutParams cityFieldParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        cityFieldRow.addView(cityField, cityFieldParams);

        zipCodeField = new EditText(getContext());
        zipCodeField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        zipCodeField.setHint(ResourceUtils.getString(R.string.zip_code));
        if (isTablet)
            zipCodeField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
        else
            zipCodeField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        zipCodeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        int zipCodeFieldId = 101;
        // 101 becomes phoneNumberField's id, so focus goes from the zip code to the phone number.
        // The phone country code field also points to 101.
        zipCodeField.setNextFocusDownId(zipCodeFieldId);
        zipCodeField.setId(cityFieldId);
        LinearLayout.LayoutParams zipCodeFieldParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        cityFieldRow.addView(zipCodeField, zipCodeFieldParams);
        TextView phoneDetails = new TextView(getContext());
        phoneDetails.setText(ResourceUtils.getString(R.string.phone));
        phoneDetails.setTextColor(-14541025);
        if (isTablet)
            phoneDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        else
            phoneDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        LinearLayout.LayoutParams phoneDetailsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneDetailsParams.setMargins(0, dpToPx, 0, dpToPx);
        formContainer.addView(phoneDetails, phoneDetailsParams);
        LinearLayout phoneNumberRow = new LinearLayout(getContext());
        phoneNumberRow.setOrientation(LinearLayout.HORIZONTAL);
        formContainer.addView(phoneNumberRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        phoneCountryCodeField = new EditText(getContext());
        phoneCountryCodeField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneCountryCodeField.setHint(ResourceUtils.getString(R.string.country));
        phoneCountryCodeField.setTextColor(-14541025);
        if (isTablet)
            phoneCountryCodeField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
        else
            phoneCountryCodeField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        phoneCountryCodeField.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneCountryCodeField.setNextFocusDownId(zipCodeFieldId);
        // Weights 2 and 4 give the code field one third of the row and the number field two
        // thirds.
        LinearLayout.LayoutParams layoutParams24 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0F);
        phoneNumberRow.addView(phoneCountryCodeField, layoutParams24);

        phoneNumberField = new EditText(getContext());
        phoneNumberField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneNumberField.setHint(ResourceUtils.getString(R.string.phone));
        if (isTablet)
            phoneNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
        else
            phoneNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        phoneNumberField.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneNumberField.setId(zipCodeFieldId);
        LinearLayout.LayoutParams phoneNumberFieldParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4F);
        phoneNumberRow.addView(phoneNumberField, phoneNumberFieldParams);

        emailField = new EditText(getContext());
        emailField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailField.setHint(ResourceUtils.getString(R.string.email));
        if (isTablet)
            emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
        else
            emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        formContainer.addView(emailField, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Input type, hint and listeners are reset per country by updatePersonalNumberField; the
        // hint set here only holds until that first call.
        personalNumberField = new EditText(getContext());
        personalNumberField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        personalNumberField.setHint(ResourceUtils.getString(R.string.pno));
        if (isTablet)
            personalNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F);
        else
            personalNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        // The LengthFilter caps typed or pasted text at 13 characters.
        int length = 13;
        InputFilter inputFilters[] =
        {
            new InputFilter.LengthFilter(length)
        };
        personalNumberField.setFilters(inputFilters);
        formContainer.addView(personalNumberField, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        consentRow = new LinearLayout(getContext());
        consentRow.setOrientation(LinearLayout.HORIZONTAL);
        consentRow.setGravity(Gravity.CENTER_VERTICAL);
        formContainer.addView(consentRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The checkbox and disclaimer are created here but only attached by updateConsentRow.
        consentCheckBox = new CheckBox(getContext());
        disclaimerText = new TextView(getContext());
        String disclaimerTextString = ResourceUtils.getString(R.string.klarna_de_disclaimer);
        SpannableString spannableString = new SpannableString(disclaimerTextString);
        // The span covers a fixed character range of the localized disclaimer. setSpan throws if
        // the string is shorter than 195 characters, and the link lands on whatever text occupies
        // those positions.
        spannableString.setSpan(new KlarnaConsentSpan(this), 183, 195, 0);
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
        disclaimerText.setText(spannableString);
        if (isTablet)
            disclaimerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        else
            disclaimerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
        disclaimerText.setTextColor(-14541025);
        nextButton = new StyledButton(getContext());
        nextButton.setText(ResourceUtils.getString(R.string.next_button));
        nextButton.setOnClickListener(new SubmitClickListener(this));
        LinearLayout.LayoutParams nextButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nextButtonLayoutParams.setMargins(0, dpToPx, 0, dpToPx);
        formContainer.addView(nextButton, nextButtonLayoutParams);

        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The footer is added last with ALIGN_PARENT_BOTTOM; the scroll view's ABOVE rule already
        // refers to its id.
        relativeLayout.addView(footerView, layoutParams5);
        return relativeLayout;
    }

    /**
     * Lists the Country display names with no item preselected (-1). The names and phone prefixes
     * are handed to the listener together with this page.
     */
    public final void showCountryPicker()
    {
        CharSequence[] displayNames = Country.getDisplayNames();
        CharSequence[] phonePrefixes = Country.getPhonePrefixes();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(ResourceUtils.getString(R.string.select_country));
        builder.setSingleChoiceItems(displayNames, -1, new CountryPickerListener(this, displayNames, phonePrefixes));
        builder.create().show();
    }

    public final void saveFormValues()
    {
        // Each call replaces the static map with a new one holding the current text of every
        // field. This includes house fields that may not be attached. Check states are stored as
        // the strings "true" or "false".
        formValues = new HashMap();
        formValues.put("country", countryField.getText().toString());
        formValues.put("city", cityField.getText().toString());
        formValues.put("street", streetField.getText().toString());
        formValues.put("phoneCountryCode", phoneCountryCodeField.getText().toString());
        formValues.put("phoneNumber", phoneNumberField.getText().toString());
        formValues.put("pno", personalNumberField.getText().toString());
        formValues.put("firstName", firstNameField.getText().toString());
        formValues.put("lastName", lastNameField.getText().toString());
        formValues.put("houseNumber", houseNumberField.getText().toString());
        formValues.put("houseExtension", houseExtensionField.getText().toString());
        formValues.put("zipCode", zipCodeField.getText().toString());
        formValues.put("email", emailField.getText().toString());
        formValues.put("male", maleButton.isChecked() ? "true" : "false");
        formValues.put("female", femaleButton.isChecked() ? "true" : "false");
        formValues.put("checkBox", consentCheckBox.isChecked() ? "true" : "false");
    }
}
