/*
 * Builds and fills a dialog page where the user enters a bank account holder, account number and
 * bank number, with the bank country fixed and locked. createContentView lays out a header, a
 * divider, a scrolling field list, a next button and a footer. It keeps the four EditText fields
 * in package fields so that BankFormSubmitListener and CountryFocusListener can read them. The
 * constructor then prefills those fields, first from a bank fund source already in the session and
 * then from values kept by saveFields in a static map, so saved input wins over the session
 * values.
 */
package com.elnerio.android.lib.ui;

import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.BankAccountFundSource;
import com.elnerio.android.lib.model.Country;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.style.DividerView;
import com.elnerio.android.lib.style.StyledButton;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public final class BankAccountFormPage extends BaseDialog {
    /**
     * Static, so the values survive this page being rebuilt and are shared by every instance; it
     * is null until saveFields first runs.
     */
    private static Map savedFields;
    /**
     * Built in createContentView; CountryFocusListener moves focus here, and its id anchors the
     * scroll view's ABOVE rule.
     */
    StyledButton nextButton;
    EditText countryField;
    EditText accountNumberField;
    EditText bankNumberField;
    EditText accountHolderField;
    /**
     * Keys into savedFields; saveFields and the constructor must use the same key for each field.
     */
    private static String accountHolderKey= "accountHolder";
    private static String accountNumberKey= "accountNumber";
    private static String bankNumberKey= "bankNumber";
    private static String bankCountryKey= "bankCountry";

    /**
     * accountSelect asks for prefilling from the fund source stored in the session under
     * SELECTED_FUND_SOURCE. The field views are used right after the super constructor returns, so
     * createContentView must already have created them by then.
     */
    public BankAccountFormPage(boolean accountSelect) {
        super(CheckoutNavigator.getInstance().getCheckoutActivity());
        if (accountSelect){
            FundSource fundSource = (FundSource) CheckoutSession.getInstance().getValue("SELECTED_FUND_SOURCE");
            // Only bank account fund sources carry these values; any other type, or none, leaves
            // the fields as built. The country field is not touched here, so it keeps the fixed
            // country.
            if (fundSource != null && fundSource instanceof BankAccountFundSource) {
                BankAccountFundSource bankAccountFundSource = (BankAccountFundSource) fundSource;
                accountHolderField.setText(bankAccountFundSource.getAccountHolder());
                accountNumberField.setText(bankAccountFundSource.getAccountNumber());
                bankNumberField.setText(bankAccountFundSource.getBankNumber());
            }
        }
        // Runs after the fund source step, so saved text overwrites it; a key missing from the map
        // gives null, which is passed to setText.
        if (hasSavedFields) {
            accountHolderField.setText((CharSequence)savedFields.get(accountHolderKey));
            accountNumberField.setText((CharSequence)savedFields.get(accountNumberKey));
            countryField.setText((CharSequence)savedFields.get(bankCountryKey));
            bankNumberField.setText((CharSequence)savedFields.get(bankNumberKey));
        }
    }

    /**
     * Replaces the whole map with a fresh snapshot of all four fields as plain strings, including
     * the country text; the constructor reads it back when hasSavedFields is set.
     */
    public final void saveFields() {
        savedFields = new HashMap();
        savedFields.put(accountNumberKey,accountNumberField.getText().toString());
        savedFields.put(bankCountryKey,countryField.getText().toString());
        savedFields.put(bankNumberKey,bankNumberField.getText().toString());
        savedFields.put(accountHolderKey,accountHolderField.getText().toString());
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
        HeaderView valueText = new HeaderView(this.getContext());
        valueText.setId(60);
        LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        container.addView(valueText,headParams);
        // 10dp in pixels, reused as the phone padding and as the divider side margins.
        final int mainSwab = DensityUtils.dpToPx(10);
        DividerView dv = new DividerView(this.getContext(),true);
        RelativeLayout.LayoutParams divParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,1);
        divParams.setMargins(mainSwab, 0, mainSwab, 0);
        dv.setId(61);
        divParams.addRule(RelativeLayout.BELOW, valueText.getId());
        container.addView(dv, divParams);
        // Created and given its id here, before the scroll view, because the scroll view's ABOVE
        // rule needs that id; the button itself is added to the container later.
        this.nextButton = new StyledButton(this.getContext());
        this.nextButton.setId(65);
        ScrollView scroll = new ScrollView(this.getContext());
        scroll.setVerticalScrollBarEnabled(true);
        scroll.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
        LinearLayout.LayoutParams linp = new LinearLayout.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(linp);
        relParams.addRule(RelativeLayout.BELOW, dv.getId());
        relParams.addRule(RelativeLayout.ABOVE,this.nextButton.getId());
        container.addView(scroll,relParams);
        LinearLayout linearCont = new LinearLayout(this.getContext());
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearCont.setOrientation(LinearLayout.VERTICAL);
        // Tablets get 30dp side padding, with a 30dp top in portrait that drops to 10dp in
        // landscape; phones use 10dp on three sides. The bottom is 0 in every case.
        if(isTablet){
            linearCont.setPadding(DensityUtils.dpToPx(30),DensityUtils.dpToPx(30),DensityUtils.dpToPx(30),0);
            if(!CheckoutSession.getInstance().getBoolean("IS_PORTRAIT")){
                linearCont.setPadding(DensityUtils.dpToPx(30),mainSwab,DensityUtils.dpToPx(30),0);
            }
        } else {
            linearCont.setPadding(mainSwab,mainSwab,mainSwab,0);
        }
        scroll.addView(linearCont,linearParams);

        TextView lbl = new TextView(this.getContext());
        // Right-aligns the instruction text for right-to-left locales; otherwise the default
        // gravity stays.
        if (CheckoutSession.getInstance().isRightToLeftLocale()){
            lbl.setGravity(Gravity.RIGHT);
        }
        lbl.setText(ResourceUtils.getString(R.string.elv_instructions));
        lbl.setTextColor(-14541025);
        if(isTablet){
            lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        }else{
            lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        }
        linearCont.addView(lbl, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        accountHolderField = new EditText((this.getContext()));
        // NEXT moves the keyboard on to the following field; bank number uses DONE below, as the
        // last field the user types into.
        accountHolderField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountHolderField.setHint(ResourceUtils.getString(R.string.elv_account_holder));
        if(isTablet){
            accountHolderField.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
        }else{
            accountHolderField.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        }
        accountHolderField.setInputType(InputType.TYPE_CLASS_TEXT);
        linearCont.addView(accountHolderField, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accountNumberField = new EditText((this.getContext()));
        accountNumberField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountNumberField.setHint(ResourceUtils.getString(R.string.elv_account_number));
        // Tablet fields get 21sp text and a 15dp top margin, phone fields 15sp and 8dp; the same
        // pair repeats for each field below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(isTablet){
            accountNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
            params.topMargin = DensityUtils.dpToPx(15);
        }else{
            accountNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            params.topMargin = DensityUtils.dpToPx(8);
        }
        // Number input gives a digit keyboard for the account and bank numbers.
        accountNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
        linearCont.addView(accountNumberField,params);
        this.bankNumberField = new EditText(this.getContext());
        bankNumberField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        bankNumberField.setHint(ResourceUtils.getString(R.string.elv_bank_number));
        LinearLayout.LayoutParams bnf = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(isTablet) {
            bankNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            bnf.topMargin = DensityUtils.dpToPx(15);
        }else {
            bankNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            bnf.topMargin = DensityUtils.dpToPx(8);
        }
        bankNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
        linearCont.addView(bankNumberField, bnf);

        countryField = new EditText(this.getContext());
        // The country field is disabled below, and this listener hands any focus it gets to the
        // next button so it does not keep focus.
        countryField.setOnFocusChangeListener(new CountryFocusListener(this));
        countryField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        countryField.setHint(ResourceUtils.getString(R.string.elv_bank_country));
        LinearLayout.LayoutParams cf = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(isTablet) {
            countryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            cf.topMargin = DensityUtils.dpToPx(15);
        }else {
            countryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            cf.topMargin = DensityUtils.dpToPx(8);
        }
        countryField.setInputType(InputType.TYPE_CLASS_TEXT);
        linearCont.addView(countryField, cf);
        // The country is always Germany here; BankFormSubmitListener also takes the country code
        // from the same constant rather than from this text.
        Country countryLocal = Country.Germany;
        countryField.setText(countryLocal.getDisplayName());
        // Locks the country; only its display name is shown.
        countryField.setEnabled(false);
        CheckoutFooter footer = new CheckoutFooter(this.getContext());
        footer.setId(63);
        this.nextButton.setText(ResourceUtils.getString(R.string.next_button));
        RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsButton.addRule(RelativeLayout.ABOVE,footer.getId());
        if(isTablet) {
            paramsButton.setMargins(DensityUtils.dpToPx(30),DensityUtils.dpToPx(15),DensityUtils.dpToPx(30),mainSwab);
        }else {
            // Phone button: 10dp sides, no top margin, 5dp bottom; tablet button: 30dp sides, 15dp
            // top, 10dp bottom.
            paramsButton.setMargins(mainSwab,0,mainSwab,DensityUtils.dpToPx(5));
        }
        // All checks and the fund source creation happen in BankFormSubmitListener.
        this.nextButton.setOnClickListener(new BankFormSubmitListener(this));
        container.addView(this.nextButton, paramsButton);
        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(footer, footerParams);

        return container;

    }
}
