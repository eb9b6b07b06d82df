/*
 * Pattern-check payment dialog: the user draws an unlock pattern, it is verified, and the pay
 * button then starts a payment. createContentView builds every view, and restoreState must run
 * after it because it dereferences those views, sets overlay visibility and registers this object
 * as the pattern listener. onPatternComplete rejects patterns shorter than minPatternSize and
 * otherwise encodes the pattern and hands it to PatternVerifyTask. saveState and restoreState
 * carry view state between instances through static fields. onClick routes clicks by view id.
 */
package com.elnerio.android.lib.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.DwollaFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.QiwiPaymentMethod;
import com.elnerio.android.lib.request.ApiRequest;
import com.elnerio.android.lib.request.CheckPinCodeRequest;
import com.elnerio.android.lib.style.DividerView;
import com.elnerio.android.lib.style.InfoButtonDrawable;
import com.elnerio.android.lib.style.StyledButton;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.PaymentTask;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.FundSourcePaymentTask;
import com.elnerio.android.lib.util.SubscriptionPaymentTask;
import com.elnerio.android.lib.widget.pattern.PatternEvent;
import com.elnerio.android.lib.widget.pattern.PatternListener;
import com.elnerio.android.lib.widget.pattern.PatternLockView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PatternPaymentView
extends BaseDialog
implements View.OnClickListener,
PatternListener {
    private static final String TAG = PatternPaymentView.class.getSimpleName();
    /**
     * Snapshot written by saveState and read, then cleared, by restoreState; it is static so a new
     * instance can pick up what an earlier one stored. Its keys hold the pattern string, the
     * pay-button enabled flag, both overlay visibilities, the instruction text and the help-button
     * visibility.
     */
    private static Map<String, Object> savedState;
    ImageButton helpButton;
    StyledButton payNowButton;
    LinearLayout incorrectLayout;
    LinearLayout blockedLayout;
    PatternLockView patternView;
    TextView incorrectText;
    TextView instructionView;
    /**
     * Set to zero on every restoreState call.
     */
    int attempts;
    private double amount;
    private String currencyCode;
    /**
     * The three ids are constants, so onClick can use them as switch labels; helpButtonId and
     * payButtonId are assigned to the help and pay buttons in createContentView.
     */
    private final int helpButtonId = 70;
    private final int payButtonId = 71;
    private final int retryButtonId = 72;
    /**
     * Random UUID made once per instance and passed to every payment task started from this
     * dialog, so repeated pay clicks share it.
     */
    private String sessionId;
    /**
     * Minimum number of points a drawn pattern needs; it is read from
     * PatternLockView.getMinimumLength whenever restoreState registers the pattern listener.
     */
    private int minPatternSize;
    /**
     * Encoded form of the last pattern that passed the length check. It is null after restoreState
     * unless a saved one is reapplied, and the verify request, FundSourcePaymentTask and
     * PaymentTask all send it.
     */
    private String pattern;
    private MessageDialog helpDialog;
    /**
     * Static flag, set only by markRestorable and cleared when restoreState finds no saved fields.
     * When it is set during a restore with saved fields, the drawn pattern is cleared and the
     * listener is not registered.
     */
    static boolean restorable;
    static boolean inputDisabled;
    /**
     * Records that saveState dismissed an open help dialog; restoreState then drops the old dialog
     * reference and clears the flag without showing help again.
     */
    private static boolean helpWasShowing;
    /**
     * Posted 2000 ms after a too-short pattern; onPatternStart and onPatternEnd cancel it so it
     * does not run while a new pattern is being drawn.
     */
    private Runnable hideRunnable = new ResetFeedbackRunnable(this);

    /**
     * Static entry point so other classes in this package can reach the private scheduleHide for a
     * given view.
     */
    static void scheduleHide(PatternPaymentView paymentView, PatternLockView lockView) {
        paymentView.scheduleHide(lockView);
    }

    /**
     * Sets the static restorable flag; the return value is always true.
     */
    static boolean markRestorable() {
        restorable = true;
        return true;
    }

    /**
     * Amount and currency are read from the session once here, so later session changes do not
     * reach payment tasks started by this instance.
     */
    public PatternPaymentView() {
        super(CheckoutNavigator.getInstance().getCheckoutActivity());
        this.amount = CheckoutSession.getInstance().getDouble("PAY_AMOUNT");
        this.currencyCode = CheckoutSession.getInstance().getString("CURRENCY_CODE");
        this.sessionId = UUID.randomUUID().toString();
    }

    private void scheduleHide(PatternLockView patternView) {
        // Removing any pending run first means repeated short patterns restart the 2000 ms wait
        // instead of queueing several runs.
        patternView.removeCallbacks(this.hideRunnable);
        PatternLockView.getClearDelay();
        patternView.postDelayed(this.hideRunnable, 2000L);
    }

    /**
     * Must run after createContentView, since every view field it touches is created there. It
     * first resets to defaults (overlays hidden, pay button disabled, no pattern), then overwrites
     * those defaults from savedState if saved fields are flagged.
     */
    public final void restoreState() {
        this.attempts = 0;
        this.incorrectLayout.setVisibility(View.INVISIBLE);
        this.blockedLayout.setVisibility(View.INVISIBLE);
        this.helpButton.setOnClickListener(this);
        this.payNowButton.setOnClickListener(this);
        this.payNowButton.setEnabled(false);
        this.pattern = null;
        // The casts unbox saved values, so each key must have been stored by saveState before this
        // branch runs.
        if (hasSavedFields) {
            this.pattern = (String)savedState.get("checkPatternString");
            this.payNowButton.setEnabled((Boolean)savedState.get("btnPayNowEnable"));
            this.blockedLayout.setVisibility((Integer)savedState.get("blockView"));
            this.incorrectLayout.setVisibility((Integer)savedState.get("wrongView"));
            this.instructionView.setText((CharSequence)savedState.get("instructionText"));
            this.helpButton.setVisibility((Integer)savedState.get("btnHelpVisibility"));
            if (helpWasShowing) {
                this.helpDialog = null;
                helpWasShowing = false;
            }
            // Clearing consumes the snapshot, so the same values are applied at most once.
            savedState.clear();
            // With restorable set, this branch only wipes the drawn pattern; it neither reads the
            // minimum length nor registers this object as listener.
            if (restorable) {
                this.patternView.clearPattern();
            } else {
                this.minPatternSize = PatternLockView.getMinimumLength();
                this.patternView.setOnPatternListener(this);
            }
        } else {
            // Fresh start: clearing restorable means a later restore with saved fields registers
            // the listener unless markRestorable is called again.
            restorable = false;
            this.minPatternSize = PatternLockView.getMinimumLength();
            this.patternView.setOnPatternListener(this);
        }
        // Sessions flagged DONATE_TEXT show the donate label on the pay button instead of pay now.
        if (CheckoutSession.getInstance().getBoolean("DONATE_TEXT")) {
            this.payNowButton.setText(ResourceUtils.getString(R.string.donate));
        }
    }

    @Override
    public final void onPatternComplete(List pattern) {
        // Too-short patterns never reach verification. For example, with a minimum of 4, a 3-point
        // pattern is marked wrong, a reset is posted 2000 ms later, the short-pattern message goes
        // into incorrectText, and incorrectLayout is passed to DelayedHideTask.
        if (pattern.size() < this.minPatternSize) {
            this.patternView.setDisplayMode(PatternEvent.Wrong);
            this.scheduleHide(this.patternView);
            this.incorrectText.setText(ResourceUtils.getString(R.string.pattern_short));
            new DelayedHideTask(this, this.incorrectLayout).execute(new Void[0]);
            return;
        }
        // The encoded pattern is stored before verification so later pay clicks send the same
        // string.
        this.pattern = PatternLockView.patternToString(pattern);
        new PatternVerifyTask(this, this.getContext()).execute(new CheckPinCodeRequest[]{new CheckPinCodeRequest(CheckoutNavigator.getInstance().getCheckoutActivity(), this.pattern)});
    }

    @Override
    protected final View createContentView() {
        LinearLayout mainLayout;
        // Layout depends on four session flags. Portrait or forced portrait stacks everything, and
        // otherwise two columns are used; RTL changes alignment and column placement; tablets get
        // larger text and margins.
        boolean isPortrait = CheckoutSession.getInstance().getBoolean("IS_PORTRAIT");
        boolean isForcePortrait = CheckoutSession.getInstance().getBoolean("IS_FORCE_PORTRAIT");
        CheckoutSession.getInstance();
        boolean isRTL = CheckoutSession.isRightToLeftLocale();
        boolean isTablet = CheckoutSession.getInstance().getBoolean("IS_TABLET");
        Context context = this.getContext();
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(layoutParams);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setBackgroundColor(-1118482);
        int dp = DensityUtils.dpToPx(10);
        TextView textView = new TextView(this.getContext());
        // Ids 70 to 75 are assigned to views in this method; 70 and 71 must match the constants
        // onClick switches on.
        textView.setId(75);
        textView.setText(ResourceUtils.getString(R.string.secure_payment));
        if (isTablet) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
            textView.setPadding(DensityUtils.dpToPx(30), DensityUtils.dpToPx(15), DensityUtils.dpToPx(30), DensityUtils.dpToPx(15));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            textView.setPadding(dp, dp, dp, dp);
        }
        textView.setTextColor(-14541025);
        textView.setSingleLine();
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isRTL) {
            layoutParams.gravity = Gravity.RIGHT;
        }
        container.addView(textView, layoutParams);
        container.addView(new DividerView(this.getContext(), false));
        mainLayout = new LinearLayout(this.getContext());
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout leftColumn = new LinearLayout(this.getContext());
        LinearLayout rightColumn = new LinearLayout(this.getContext());
        // Landscape splits mainLayout into two columns of width 0 and weight 1 each, so they share
        // the width equally.
        if (isPortrait || isForcePortrait) {
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setGravity(Gravity.CENTER_VERTICAL);
            container.addView(mainLayout, layoutParams);
        } else {
            leftColumn.setOrientation(LinearLayout.VERTICAL);
            leftColumn.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams leftColumnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            rightColumn.setOrientation(LinearLayout.VERTICAL);
            rightColumn.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams rightColumnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            container.addView(mainLayout, layoutParams);
            mainLayout.addView(leftColumn, leftColumnParams);
            mainLayout.addView(rightColumn, rightColumnParams);
        }
        int dp2 = DensityUtils.dpToPx(5);
        LinearLayout instructionRow = new LinearLayout(this.getContext());
        instructionRow.setOrientation(LinearLayout.HORIZONTAL);
        instructionRow.setId(73);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.instructionView = new TextView(this.getContext());
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        this.instructionView.setText(ResourceUtils.getString(R.string.draw_pattern));
        this.instructionView.setTextColor(-14541025);
        if (isTablet) {
            layoutParams4.bottomMargin = DensityUtils.dpToPx(30);
            layoutParams5.setMargins(DensityUtils.dpToPx(30), dp2, 0, dp2);
            this.instructionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        } else {
            layoutParams5.setMargins(dp2, dp2, dp2, dp2);
            this.instructionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        }
        this.instructionView.setGravity(Gravity.CENTER_VERTICAL);
        instructionRow.addView(this.instructionView, layoutParams5);
        this.helpButton = new ImageButton(this.getContext());
        int helpButtonSize = DensityUtils.dpToPx(30);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(helpButtonSize, helpButtonSize);
        if (isTablet) {
            layoutParams6.setMargins(DensityUtils.dpToPx(30), dp2, DensityUtils.dpToPx(30), dp2);
        } else {
            layoutParams6.setMargins(0, dp2, 0, dp2);
        }
        this.getContext();
        this.helpButton.setBackgroundDrawable(new InfoButtonDrawable());
        this.helpButton.setId(helpButtonId);
        instructionRow.addView(this.helpButton, layoutParams6);
        RelativeLayout relativeLayout2 = new RelativeLayout(this.getContext());
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout2.setGravity(Gravity.CENTER);
        relativeLayout2.setPadding(DensityUtils.dpToPx(3), 0, DensityUtils.dpToPx(3), DensityUtils.dpToPx(3));
        layoutParams7.gravity = Gravity.CENTER;
        this.patternView = new PatternLockView(this.getContext());
        int patternWidth = DensityUtils.dpToPx(240);
        int patternHeight = DensityUtils.dpToPx(240);
        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(patternWidth, patternHeight);
        // Portrait and tablet layouts give the pattern a 20 dp top margin; landscape phones use 10
        // dp at the top and none at the bottom.
        if (isPortrait || isForcePortrait || isTablet) {
            layoutParams8.setMargins(dp, DensityUtils.dpToPx(20), dp, dp);
        } else {
            layoutParams8.setMargins(dp, dp, dp, 0);
        }
        layoutParams8.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.patternView.setLayoutParams(layoutParams8);
        this.patternView.setId(74);
        relativeLayout2.addView(this.patternView);
        this.payNowButton = new StyledButton(this.getContext());
        LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.payNowButton.setText(ResourceUtils.getString(R.string.pay_now));
        this.payNowButton.setId(payButtonId);
        // In portrait the order is instructions, pattern, pay button. In landscape the pattern
        // takes the left column and the instructions plus pay button take the right, swapped for
        // RTL locales.
        if (isPortrait || isForcePortrait) {
            instructionRow.setPadding(dp, dp, dp, 0);
            mainLayout.addView(instructionRow, layoutParams4);
            mainLayout.addView(relativeLayout2, layoutParams7);
            mainLayout.addView(this.payNowButton, layoutParams9);
        } else {
            instructionRow.setPadding(dp, dp, dp, dp);
            if (!isRTL) {
                rightColumn.addView(instructionRow, layoutParams4);
                rightColumn.addView(this.payNowButton, layoutParams9);
                leftColumn.addView(relativeLayout2, layoutParams7);
            } else {
                leftColumn.addView(instructionRow, layoutParams4);
                leftColumn.addView(this.payNowButton, layoutParams9);
                rightColumn.addView(relativeLayout2, layoutParams7);
            }
        }
        // These margins go on the params object already attached to payNowButton. They take effect
        // because the button keeps that same object and is laid out only once the dialog shows.
        if (isTablet) {
            layoutParams9.setMargins(DensityUtils.dpToPx(30), DensityUtils.dpToPx(30), DensityUtils.dpToPx(30), dp);
        } else {
            layoutParams9.setMargins(dp, dp2, dp, dp2);
        }
        // Both overlays are added to the pattern's RelativeLayout after the pattern view and
        // centred over it, so they draw on top of the grid; the 60 dp bottom padding lifts their
        // text above centre.
        this.incorrectLayout = new LinearLayout(this.getContext());
        this.incorrectLayout.setOrientation(LinearLayout.VERTICAL);
        this.incorrectLayout.setGravity(Gravity.CENTER);
        this.incorrectLayout.setPadding(0, 0, 0, DensityUtils.dpToPx(60));
        RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams10.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout2.addView(this.incorrectLayout, layoutParams10);
        TextView textView2 = new TextView(this.getContext());
        textView2.setShadowLayer(1.5f, 1.5f, 1.5f, -1);
        textView2.setGravity(Gravity.CENTER);
        textView2.setText(ResourceUtils.getString(R.string.incorrect_pattern_title));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32.0f);
        textView2.setTypeface(Typeface.DEFAULT_BOLD);
        textView2.setTextColor(-54272);
        this.incorrectLayout.addView(textView2, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Kept as a field because onPatternComplete replaces its text with the short-pattern
        // message.
        this.incorrectText = new TextView(this.getContext());
        this.incorrectText.setShadowLayer(1.5f, 1.5f, 1.5f, -1);
        this.incorrectText.setGravity(Gravity.CENTER);
        this.incorrectText.setText(ResourceUtils.getString(R.string.incorrect_pattern_text));
        this.incorrectText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        this.incorrectText.setTypeface(Typeface.DEFAULT_BOLD);
        this.incorrectText.setTextColor(-54272);
        RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams11.topMargin = DensityUtils.dpToPx(5);
        this.incorrectLayout.addView(this.incorrectText, layoutParams11);
        // blockedLayout holds only the title line, with no detail text.
        this.blockedLayout = new LinearLayout(this.getContext());
        RelativeLayout.LayoutParams layoutParams12 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams12.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.blockedLayout.setOrientation(LinearLayout.VERTICAL);
        this.blockedLayout.setGravity(Gravity.CENTER);
        this.blockedLayout.setPadding(0, 0, 0, DensityUtils.dpToPx(60));
        relativeLayout2.addView(this.blockedLayout, layoutParams12);
        TextView textView3 = new TextView(this.getContext());
        textView3.setShadowLayer(1.5f, 1.5f, 1.5f, -1);
        textView3.setGravity(Gravity.CENTER);
        textView3.setText(ResourceUtils.getString(R.string.incorrect_pattern_title));
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32.0f);
        textView3.setTypeface(Typeface.DEFAULT_BOLD);
        textView3.setTextColor(-54272);
        this.blockedLayout.addView(textView3, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both overlays are still visible at this point; restoreState is what hides them.
        return container;
    }

    @Override
    public final void onPatternStart() {
        // Cancels a pending reset once the user starts drawing again.
        this.patternView.removeCallbacks(this.hideRunnable);
    }

    @Override
    public final void onPatternEnd() {
        // Same cancellation when a pattern ends.
        this.patternView.removeCallbacks(this.hideRunnable);
    }

    /**
     * Each call replaces the static snapshot with a fresh map. An open help dialog is dismissed
     * and only the fact that it was open is kept.
     */
    public final void saveState() {
        savedState = new HashMap<>();
        savedState.put("checkPatternString", this.pattern);
        savedState.put("btnPayNowEnable", this.payNowButton.isEnabled());
        savedState.put("blockView", this.blockedLayout.getVisibility());
        savedState.put("wrongView", this.incorrectLayout.getVisibility());
        savedState.put("instructionText", this.instructionView.getText());
        savedState.put("btnHelpVisibility", this.helpButton.getVisibility());
        if (this.isHelpShowing()) {
            this.helpDialog.dismiss();
            helpWasShowing = true;
        }
    }

    public final boolean isHelpShowing() {
        // False when no help dialog has been created yet.
        return this.helpDialog != null && this.helpDialog.isShowing();
    }

    public final void showHelp() {
        // Each call builds a new MessageDialog and replaces the reference, so isHelpShowing and
        // hideHelp act on the latest one.
        this.helpDialog = new MessageDialog(this.getContext(), ResourceUtils.getString(R.string.pattern_check_help_title), ResourceUtils.getString(R.string.pattern_check_help_text), true, null, false);
        this.helpDialog.show();
    }

    public final void hideHelp() {
        // helpDialog must be non-null here, so help must have been shown at least once by showHelp
        // or the help button.
        this.helpDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case payButtonId: {
                // Qiwi and Dwolla sources go to PaymentTask with the pattern. Other sources go to
                // SubscriptionPaymentTask, which gets no pattern, when the session has a
                // subscription, and otherwise to FundSourcePaymentTask with the pattern.
                FundSource fundSource = (FundSource)CheckoutSession.getInstance().getValue("SELECTED_FUND_SOURCE");
                if (!(fundSource instanceof QiwiPaymentMethod) && !(fundSource instanceof DwollaFundSource)) {
                    if (CheckoutSession.getInstance().getSubscription() != null) {
                        new SubscriptionPaymentTask(this.getContext(), fundSource, this.sessionId, this.amount, this.currencyCode, true, this).execute(new Void[0]);
                        return;
                    }
                    new FundSourcePaymentTask(this.getContext(), fundSource, this.sessionId, this.amount, this.currencyCode, true, this, this.pattern).execute(new Void[0]);
                    return;
                }
                new PaymentTask(this.getContext(), fundSource, this.sessionId, this.amount, this.currencyCode, this.pattern, this).execute(new Void[0]);
                return;
            }
            case helpButtonId: {
                // Same dialog construction as showHelp, replacing any earlier helpDialog.
                this.helpDialog = new MessageDialog(this.getContext(), ResourceUtils.getString(R.string.pattern_check_help_title), ResourceUtils.getString(R.string.pattern_check_help_text), true, null, false);
                this.helpDialog.show();
                return;
            }
            case retryButtonId: {
                new PinStatusTask(this, this.getContext()).execute();
                return;
            }
        }
        // Any id other than the three constants ends here and throws with the localized error
        // text.
        throw new RuntimeException(ResourceUtils.getString(R.string.error));
    }
}
