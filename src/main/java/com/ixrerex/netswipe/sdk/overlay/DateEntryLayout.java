/*
 * Turns the base labeled text field into a month and year entry: two digit-only EditTexts and a
 * disabled "/" are laid over the original field, whose text color becomes transparent. updateText
 * writes the two parts into that hidden field as one "MM / YY" string. The focused flag and the
 * field's background drawable are package state shared with the focus listener and its posted
 * runnable, so moving between month and year keeps a single focus highlight.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.nio.CharBuffer;

/**
 * A date entry made of separate month and year fields laid over the text field of
 * {@link LabeledEditLayout}. The text field itself is transparent and receives the combined
 * "MM / YY" text.
 */
public class DateEntryLayout extends LabeledEditLayout {

    /**
     * Holds at most two year digits; the backspace listener reads its length to send focus back to
     * the month field when it is empty.
     */
    EditText yearField;
    EditText monthField;
    private EditText separatorField;
    private ColorStateList textColors;
    Drawable background;
    /**
     * The watchers and the focus listener are created as field initializers, which run right after
     * the base constructor returns, so they exist before the constructor body attaches them.
     */
    TextWatcher monthWatcher = new MonthTextWatcher(
            this);
    private TextWatcher yearWatcher = new YearTextWatcher(
            this);
    private View.OnFocusChangeListener focusListener = new FieldFocusChangeListener(
            this);
    /**
     * True while the month or year field holds focus; the shared focus listener sets and clears
     * it, and the posted reset reads it later.
     */
    boolean focused = false;
    // the View state sets, open to the focus listeners of this package
    static final int[] EMPTY_STATE_SET = View.EMPTY_STATE_SET;
    static final int[] ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET = View.ENABLED_FOCUSED_SELECTED_WINDOW_FOCUSED_STATE_SET;

    /**
     * Unlike clearFields, this also rewrites the hidden text field, which then holds just " / ".
     */
    public void reset() {
        monthField.setText("");
        yearField.setText("");
        updateText();
    }

    /**
     * Empties only the two entry fields; the hidden text field keeps its last combined value until
     * updateText runs.
     */
    public void clearFields() {
        yearField.setText("");
        monthField.setText("");
    }

    public DateEntryLayout(Context context, EditText tf,
            TextView textView, float density) {
        super(context, tf, textView, density);

        // Taken before the text field is made transparent at the end of the constructor, so the
        // entry fields and separator keep its original colors.
        textColors = tf.getTextColors();

        // Prepare year entry
        yearField = new EditText(tf.getContext());
        yearField.setHint("YY");
        yearField.setId(CardFormViews.expiryYearFieldId);

        // Prepare month entry
        monthField = new EditText(tf.getContext());
        monthField.setHint("MM");
        monthField.setId(CardFormViews.expiryMonthFieldId);

        // Layout for year entry
        LayoutParams yearFieldLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        yearFieldLayoutParams.addRule(ALIGN_TOP, tf.getId());
        yearFieldLayoutParams.addRule(ALIGN_BOTTOM, tf.getId());
        yearFieldLayoutParams.addRule(ALIGN_RIGHT, tf.getId());
        yearField.setLayoutParams(yearFieldLayoutParams);
        yearField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        yearField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        yearField.setTypeface(tf.getTypeface());
        yearField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        yearField.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(2)
        });
        yearField.setBackgroundColor(Color.TRANSPARENT);
        yearField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        yearField.addTextChangedListener(yearWatcher);
        yearField.setOnFocusChangeListener(focusListener);

        yearField.setOnKeyListener(new BackspaceKeyListener(this));

        // "/"
        LayoutParams separatorLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        separatorLayoutParams.addRule(ALIGN_TOP, tf.getId());
        separatorLayoutParams.addRule(ALIGN_BOTTOM, tf.getId());
        // The layout chain is month LEFT_OF separator LEFT_OF year, with year pinned to the text
        // field's right edge; this rule needs the year id set above.
        separatorLayoutParams.addRule(LEFT_OF, yearField.getId());
        separatorField = new EditText(tf.getContext());
        separatorField.setText("/");
        separatorField.setEnabled(false);
        // The separator gets an id derived from the text field's id because the month field's
        // LEFT_OF rule below must refer to it.
        separatorField.setId(tf.getId() + 2001);
        separatorField.setTextColor(textColors.getColorForState(
                View.ENABLED_FOCUSED_STATE_SET, 0));
        separatorField.setLayoutParams(separatorLayoutParams);
        separatorField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        separatorField.setTypeface(tf.getTypeface());
        separatorField.setGravity(Gravity.CENTER);
        separatorField.setBackgroundColor(Color.TRANSPARENT);
        separatorField.setFocusable(false);
        separatorField.setPadding(0, separatorField.getPaddingTop(), 0,
                separatorField.getPaddingBottom());

        // Layout for month entry
        LayoutParams monthFieldLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        monthFieldLayoutParams.addRule(ALIGN_TOP, tf.getId());
        monthFieldLayoutParams.addRule(ALIGN_BOTTOM, tf.getId());
        monthFieldLayoutParams.addRule(ALIGN_PARENT_LEFT);
        // Month spans from the parent's left edge to the separator and is right-aligned, so its
        // digits sit against the slash.
        monthFieldLayoutParams.addRule(LEFT_OF, separatorField.getId());

        monthField.setLayoutParams(monthFieldLayoutParams);
        monthField.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        monthField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        monthField.setTypeface(tf.getTypeface());
        monthField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        monthField.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(3)
        });
        monthField.setBackgroundColor(Color.TRANSPARENT);
        monthField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        monthField.addTextChangedListener(monthWatcher);
        monthField.setOnFocusChangeListener(focusListener);

        this.addView(monthField);
        this.addView(yearField);
        this.addView(separatorField);
        // Don't allow cut / paste / select
        yearField.setLongClickable(false);
        CardFormViews.disableSelectionMenu(yearField);
        monthField.setLongClickable(false);
        CardFormViews.disableSelectionMenu(monthField);

        // The text field's background serves as the focus highlight for the whole entry; it starts
        // in the empty state and the focus listeners switch it.
        background = this.textField.getBackground();
        background.setState(EMPTY_STATE_SET);
        this.textField.setHint("");
        this.textField.setTextColor(Color.TRANSPARENT);

    }

    /**
     * Write the typed date entry contents back to the textField after modifications.
     */
    final void updateText() {
        // Example: month "04" and year "27" give "04 / 27"; with both empty the result is " / ".
        StringBuilder sb = new StringBuilder();
        sb.append(monthField.getText()).append(" / ").append(yearField.getText());
        textField.setText(sb);
    }

    public void setDate(char[] month, char[] year) {
        monthField.setText(CharBuffer.wrap(month));
        yearField.setText(CharBuffer.wrap(year));
        updateText();
    }

    @Override
    public void requestTextFocus() {
        monthField.requestFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        monthField.setEnabled(enabled);
        yearField.setEnabled(enabled);
        textField.setEnabled(enabled);
        // The disabled separator is colored by hand: the enabled-focused color of the saved list
        // when enabled, the selected-state color otherwise, or 0 if the list has no match.
        separatorField.setTextColor(textColors.getColorForState(
                enabled ? ENABLED_FOCUSED_STATE_SET : SELECTED_STATE_SET, 0));
    }

    public void setValid(boolean validState) {
        // Invalid input shows both fields in red; valid restores the color list captured in the
        // constructor.
        if (validState) {
            yearField.setTextColor(textColors);
            monthField.setTextColor(textColors);
        }
        else {
            yearField.setTextColor(Color.RED);
            monthField.setTextColor(Color.RED);
        }
    }

}
