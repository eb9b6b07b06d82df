/*
 * Checkout dialog that collects first name, last name, state, city, ZIP code and email, pre-filled
 * from the session's user details. createContentView builds the form views and assigns the
 * EditText fields. The constructor then copies non-empty saved values into them, and saveFormData
 * snapshots the current text into a static map shared by every instance. Submission goes through
 * CardFormSubmitListener on the next button and EditorSubmitListener on the email field's done
 * action, and both are given this dialog.
 */
package com.elnerio.android.lib.ui;

import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

public final class UserInfoDialog extends BaseDialog {
    /**
     * Because it is static and replaced on each saveFormData call, it holds whichever instance
     * saved last; it stays null until the first save.
     */
    private static Map formData;
    /**
     * Keys for formData; they differ from the user detail attribute keys read below, for example
     * zip here versus billing.zip there.
     */
    private static String firstNameKey = "firstName";
    private static String lastNameKey = "lastName";
    private static String zipKey = "zip";
    private static String emailKey = "email";
    private static String stateKey = "state";
    private static String cityKey = "city";
    StyledButton          nextButton;
    EditText              emailField;
    EditText              firstNameField;
    EditText              lastNameField;
    EditText              zipField;
    EditText              stateField;
    EditText              cityField;
    /**
     * Holds the CardFormSubmitListener that createContentView attaches to nextButton.
     */
    View.OnClickListener  nextClickListener;
    /**
     * Java runs these initializers after the super constructor returns. Each cast throws
     * ClassCastException if the stored attribute is not a String, and the three billing values
     * come from billing.zip, billing.state and billing.city.
     */
    String                savedFirstName = ((String) CheckoutSession.getInstance().getUserDetails().getAttributes().get("firstName"));
    String                savedEmail     = ((String) CheckoutSession.getInstance().getUserDetails().getAttributes().get("email"));
    String                savedLastName  = ((String) CheckoutSession.getInstance().getUserDetails().getAttributes().get("lastName"));
    String                savedZip       = ((String) CheckoutSession.getInstance().getUserDetails().getAttributes().get("billing.zip"));
    String                savedState     = ((String) CheckoutSession.getInstance().getUserDetails().getAttributes().get("billing.state"));
    String                savedCity      = ((String) CheckoutSession.getInstance().getUserDetails().getAttributes().get("billing.city"));

    public UserInfoDialog() {
        super(CheckoutNavigator.getInstance().getCheckoutActivity());
        // The EditText fields are assigned only in createContentView and have no initializers, so
        // views created during the super call are not reset; they must exist by here or setText
        // throws NullPointerException. Values that StringUtils.isEmpty rejects are skipped, so
        // that field keeps its hint.
        if (!StringUtils.isEmpty(this.savedFirstName)) {
            this.firstNameField.setText(this.savedFirstName);
        }
        if (!StringUtils.isEmpty(this.savedEmail)) {
            this.emailField.setText(this.savedEmail);
        }
        if (!StringUtils.isEmpty(this.savedLastName)) {
            this.lastNameField.setText(this.savedLastName);
        }
        if (!StringUtils.isEmpty(this.savedZip)) {
            this.zipField.setText(this.savedZip);
        }
        if (!StringUtils.isEmpty(this.savedState)) {
            this.stateField.setText(this.savedState);
        }
        if (!StringUtils.isEmpty(this.savedCity)) {
            this.cityField.setText(this.savedCity);
        }
    }

    /**
     * Reads every field, so createContentView must have run first. Empty fields are stored as
     * empty strings rather than left out, and the new map replaces any earlier snapshot instead of
     * merging with it.
     */
    public final void saveFormData() {
        formData = new HashMap();
        formData.put(firstNameKey, this.firstNameField.getText().toString());
        formData.put(lastNameKey, this.lastNameField.getText().toString());
        formData.put(zipKey, this.zipField.getText().toString());
        formData.put(emailKey, this.emailField.getText().toString());
        formData.put(stateKey, this.stateField.getText().toString());
        formData.put(cityKey, this.cityField.getText().toString());
    }

    @Override
    protected final View createContentView() {
        // IS_TABLET selects the larger paddings, margins and text sizes used throughout this
        // method.
        boolean bool = CheckoutSession.getInstance().getBoolean("IS_TABLET");
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        relativeLayout.setBackgroundColor(-1118482);
        HeaderView headerView = new HeaderView(getContext());
        // The ids 60, 61, 63 and 65 only need to be distinct within this layout so the
        // RelativeLayout rules below can find each sibling.
        headerView.setId(60);
        relativeLayout.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int dp = DensityUtils.dpToPx(10);
        DividerView dividerView = new DividerView(getContext(), true);
        dividerView.setId(61);
        // A height of 1 is in pixels, giving a one-pixel rule below the header with side margins
        // of dpToPx(10).
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams2.setMargins(dp, 0, dp, 0);
        layoutParams2.addRule(RelativeLayout.BELOW, headerView.getId());
        relativeLayout.addView(dividerView, layoutParams2);
        // The next button gets its id here because the scroll view's ABOVE rule refers to it.
        // RelativeLayout resolves rules at layout time, so adding the button after the scroll view
        // still works.
        this.nextButton = new StyledButton(getContext());
        this.nextButton.setId(65);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setScrollBarStyle(0);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layoutParams3.addRule(RelativeLayout.BELOW, dividerView.getId());
        // Placing the scroll view between the divider and the next button keeps the button and
        // footer on screen while the form scrolls.
        layoutParams3.addRule(RelativeLayout.ABOVE, this.nextButton.getId());
        relativeLayout.addView(scrollView, layoutParams3);
        LinearLayout linearLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Tablets pad the form by 30dp on the sides and top; in landscape the second call replaces
        // the top with dp, giving 30dp, 10dp, 30dp, 0 for left, top, right, bottom. Phones use
        // 10dp on three sides, and the bottom is 0 in every case.
        if (bool) {
            linearLayout.setPadding(DensityUtils.dpToPx(30), DensityUtils.dpToPx(30), DensityUtils.dpToPx(30), 0);
            if (!CheckoutSession.getInstance().getBoolean("IS_PORTRAIT")) {
                linearLayout.setPadding(DensityUtils.dpToPx(30), dp, DensityUtils.dpToPx(30), 0);
            }
        } else {
            linearLayout.setPadding(dp, dp, dp, 0);
        }
        scrollView.addView(linearLayout, layoutParams4);
        LinearLayout linearLayout2 = new LinearLayout(getContext());
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(linearLayout2, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(getContext());
        CheckoutSession.getInstance();
        // In a right-to-left locale the heading is aligned right; otherwise TextView's default
        // gravity applies.
        if (CheckoutSession.isRightToLeftLocale()) {
            textView.setGravity(Gravity.RIGHT);
        }
        textView.setText(ResourceUtils.getString(R.string.user_info));
        textView.setTextColor(-14541025);
        if (bool) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        }
        linearLayout2.addView(textView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Fields are added in this order: first name, last name, state, city, ZIP, then email.
        // Each uses 21sp text on tablets and 15sp on phones, and the first five offer a next
        // action that moves focus onward.
        this.firstNameField = new EditText(getContext());
        this.firstNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.firstNameField.setHint(ResourceUtils.getString(R.string.first_name));
        if (bool) {
            this.firstNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
        } else {
            this.firstNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        }
        this.firstNameField.setInputType(InputType.TYPE_CLASS_TEXT);
        this.firstNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        linearLayout.addView(this.firstNameField, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.lastNameField = new EditText(getContext());
        this.lastNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.lastNameField.setHint(ResourceUtils.getString(R.string.last_name));
        if (bool) {
            this.lastNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
        } else {
            this.lastNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        }
        this.lastNameField.setInputType(InputType.TYPE_CLASS_TEXT);
        this.lastNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        linearLayout.addView(this.lastNameField, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.stateField = new EditText(getContext());
        this.stateField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.stateField.setHint(ResourceUtils.getString(R.string.state));
        if (bool) {
            this.stateField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
        } else {
            this.stateField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        }
        this.stateField.setInputType(InputType.TYPE_CLASS_TEXT);
        this.stateField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        linearLayout.addView(this.stateField, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.cityField = new EditText(getContext());
        this.cityField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.cityField.setHint(ResourceUtils.getString(R.string.city));
        if (bool) {
            this.cityField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
        } else {
            this.cityField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        }
        this.cityField.setInputType(InputType.TYPE_CLASS_TEXT);
        this.cityField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        linearLayout.addView(this.cityField, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.zipField = new EditText(getContext());
        this.zipField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.zipField.setHint(ResourceUtils.getString(R.string.zip_code));
        if (bool) {
            this.zipField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
        } else {
            this.zipField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        }
        // TYPE_CLASS_NUMBER brings up a numeric keyboard, so ZIP entry through the soft keyboard
        // is limited to digits.
        this.zipField.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.zipField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        linearLayout.addView(this.zipField, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.emailField = new EditText(getContext());
        // Email is the last field, so its keyboard shows a done action, which EditorSubmitListener
        // handles with this dialog.
        this.emailField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.emailField.setOnEditorActionListener(new EditorSubmitListener(this));
        this.emailField.setHint(ResourceUtils.getString(R.string.email));
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (bool) {
            this.emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0f);
            // Only the email field gets an extra top margin: 15dp on tablets and 8dp on phones.
            layoutParams5.topMargin = DensityUtils.dpToPx(15);
        } else {
            this.emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            layoutParams5.topMargin = DensityUtils.dpToPx(8);
        }
        // Combining the text class with the email variation requests an email-oriented keyboard.
        this.emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        linearLayout.addView(this.emailField, layoutParams5);
        CheckoutFooter checkoutFooter = new CheckoutFooter(getContext());
        checkoutFooter.setId(63);
        this.nextButton.setText(ResourceUtils.getString(R.string.next_button));
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The next button sits directly above the footer, which is pinned to the bottom of the
        // root. From the bottom up, the stack is footer, button, scroll view.
        layoutParams6.addRule(RelativeLayout.ABOVE, checkoutFooter.getId());
        if (bool) {
            // Tablet margins are 30dp on the sides, 15dp on top and 10dp on the bottom; phone
            // margins are 10dp on the sides, none on top and 5dp on the bottom.
            layoutParams6.setMargins(DensityUtils.dpToPx(30), DensityUtils.dpToPx(15), DensityUtils.dpToPx(30), dp);
        } else {
            layoutParams6.setMargins(dp, 0, dp, DensityUtils.dpToPx(5));
        }
        // Clicks on next go to CardFormSubmitListener, which is given this dialog.
        this.nextClickListener = new CardFormSubmitListener(this);
        this.nextButton.setOnClickListener(this.nextClickListener);
        relativeLayout.addView(this.nextButton, layoutParams6);
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bottom-aligned footer anchors the chain that the button and scroll view are placed
        // against.
        layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.addView(checkoutFooter, layoutParams7);
        return relativeLayout;
    }
}
