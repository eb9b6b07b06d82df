/*
 * Builds a rounded, bordered message panel centered in its parent, with the error text on top and
 * a button row below. All buttons are made in the constructor: scan-again and done start hidden
 * and are switched by setButtonsVisible, while the optional key-in button, pinned right, stays
 * visible. The panel itself starts GONE, so callers fill the text through getErrorTextView, attach
 * the scan-again and key-in listeners, and then show it; the done button always sends its local
 * broadcast. Sizes are given in dp and converted to pixels through DisplayUtils.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.device.DisplayUtils;

/**
 * This View displays the error message and up to three buttons for further user
 * interaction. If the keyIn-button is used, the scan-again and done buttons are aligned left and
 * the keyIn-button right, otherwise they are centered.
 *
 * Listeners for the keyIn-button and the scan-again button can be set. The done button sends a
 * local broadcast.
 *
 */
public class ErrorView extends RelativeLayout {

    // Views
    private Button scanAgainButton;
    private Button keyInButton;
    private Button doneButton;
    private TextView errorTextView;

    public ErrorView(Context context, boolean useKeyInButton, Typeface typeface) {
        super(context);

        // Setting some variables
        float defaultRadius = DisplayUtils.dpToPx(context, 7);
        int defaultBorder = (int) DisplayUtils.dpToPx(context, 2);
        int defaultMargin = (int) DisplayUtils.dpToPx(context, 20);
        int defaultPadding = (int) DisplayUtils.dpToPx(context, 20);
        int defaultButtonWidth = (int) DisplayUtils.dpToPx(context, 120);

        // setting background
        RoundRectShape rr = new RoundRectShape(new float[] {defaultRadius, defaultRadius,
                defaultRadius, defaultRadius, defaultRadius, defaultRadius, defaultRadius,
                defaultRadius }, null, null);
        // All eight values of the outer radius array (an x and a y radius per corner) are equal,
        // giving evenly rounded corners; the shape, two colors and border width go to
        // GradientStrokeDrawable.
        GradientStrokeDrawable contentDrawable = new GradientStrokeDrawable(rr,
                Color.parseColor("#F0F0F0"), Color.WHITE, defaultBorder);

        // main layout position
        LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The panel is centered in its parent and full width less defaultMargin on each side; its
        // height follows the content.
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // margins
        mainParams.setMargins(defaultMargin, 0, defaultMargin, 0);
        // initialize main layout
        this.setLayoutParams(mainParams);
        this.setBackgroundDrawable(contentDrawable);
        this.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);


        // initialize textview
        errorTextView = new TextView(context);

        LayoutParams errorViewParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        errorViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        errorViewParams.setMargins((int) DisplayUtils.dpToPx(context, 10),
                (int) DisplayUtils.dpToPx(context, 15), (int) DisplayUtils.dpToPx(context, 10),
                (int) DisplayUtils.dpToPx(context, 15));

        errorTextView.setLayoutParams(errorViewParams);
        // The id is needed because the button row is placed BELOW the message by this id.
        errorTextView.setId(CardFormViews.errorTextViewId);
        errorTextView.setTextColor(Color.BLACK);
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        // With a null typeface, setTypeface(null, BOLD) falls back to the default family in bold,
        // so the message is bold either way.
        if (typeface == null) {
            errorTextView.setTypeface(null, Typeface.BOLD);
        }
        else {
            errorTextView.setTypeface(typeface, Typeface.BOLD);
        }
        errorTextView.setGravity(Gravity.CENTER);
        this.addView(errorTextView);

        // Layoutparams for the layout that contains the buttons
        LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.BELOW, CardFormViews.errorTextViewId);

        // Buttons live in their own row so their left, center and right rules apply within that
        // row, not within the whole panel.
        RelativeLayout buttonLayout = new RelativeLayout(context);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        this.addView(buttonLayout);

        // scanAgainButton initialization
        scanAgainButton = new Button(context);
        LayoutParams scanAgainParams = new LayoutParams(defaultButtonWidth,
                LayoutParams.WRAP_CONTENT);
        // if no third button is used, align in center
        // otherwise align left
        if (useKeyInButton) {
            scanAgainParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        else {
            scanAgainParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        scanAgainButton.setLayoutParams(scanAgainParams);
        scanAgainButton.setId(CardFormViews.actionButtonId);

        // default text
        scanAgainButton.setText(StringResolver.getLocalizedString(context, "rescan_button"));
        scanAgainButton.setGravity(Gravity.CENTER);
        // Like the done button, hidden until setButtonsVisible shows it.
        scanAgainButton.setVisibility(View.GONE);
        if (typeface != null)
            scanAgainButton.setTypeface(typeface);

        // Adding to button layout
        buttonLayout.addView(scanAgainButton);

        // doneButton
        doneButton = new Button(context);
        LayoutParams doneButtonParams = new LayoutParams(defaultButtonWidth,
                LayoutParams.WRAP_CONTENT);
        // if no third button is used, align in center
        // otherwise align left
        if (useKeyInButton) {
            doneButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        else {
            doneButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        doneButton.setLayoutParams(doneButtonParams);
        doneButton.setId(CardFormViews.actionButtonId);

        // default text
        doneButton.setText(StringResolver.getLocalizedString(context, "done_button"));
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setVisibility(View.GONE);
        if (typeface != null)
            doneButton.setTypeface(typeface);
        // Done needs no outside listener: DoneClickListener sends the local broadcast.
        doneButton.setOnClickListener(new DoneClickListener(this, context));
        buttonLayout.addView(doneButton);

        // The key-in button exists only when requested, and setButtonsVisible never touches it, so
        // it shows whenever the panel does.
        if (useKeyInButton) {
            keyInButton = new Button(context);
            // place at right
            LayoutParams keyInButtonParams = new LayoutParams(defaultButtonWidth,
                    LayoutParams.WRAP_CONTENT);
            keyInButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            keyInButton.setLayoutParams(keyInButtonParams);
            keyInButton.setId(CardFormViews.keyInButtonId);

            // default text
            keyInButton.setText(StringResolver.getLocalizedString(context, "manual_entry_button"));
            keyInButton.setGravity(Gravity.CENTER);
            if (typeface != null)
                keyInButton.setTypeface(typeface);

            // Add to overlay
            buttonLayout.addView(keyInButton);
        }

        // The whole panel starts GONE; showing it is left to the caller.
        this.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the scan-again and done buttons.
     */
    public void setButtonsVisible(boolean showScanAgain, boolean showAccept) {

        // Set visible
        if (showScanAgain) {
            scanAgainButton.setVisibility(View.VISIBLE);
        }
        else {
            scanAgainButton.setVisibility(View.GONE);
        }

        // showAccept controls the done button.
        if (showAccept) {
            doneButton.setVisibility(View.VISIBLE);
        }
        else {
            doneButton.setVisibility(View.GONE);
        }
    }

    public TextView getErrorTextView() {
        return errorTextView;
    }

    /**
     * Only swaps the stored reference; the new view is not added to the layout, and the view
     * already shown stays in place.
     */
    public void setErrorTextView(TextView errorTextView) {
        this.errorTextView = errorTextView;
    }

    /**
     * Only for panels built with useKeyInButton true, since keyInButton is created only then.
     */
    public void setKeyInButtonOnClickListener(OnClickListener listener) {
        keyInButton.setOnClickListener(listener);
    }

    /**
     * The button still needs setButtonsVisible before it can be seen and clicked.
     */
    public void setScanAgainButtonOnClickListener(OnClickListener listener) {
        scanAgainButton.setOnClickListener(listener);
    }
}
