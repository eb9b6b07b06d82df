/*
 * Puts a label over the left edge of an EditText inside one RelativeLayout. Each measure pass
 * widens the field's left padding by the label's measured width so typed text starts after the
 * label; setIcon hides the label and puts a drawable at the field's left instead, and clearIcon
 * undoes that. Subclasses work on the protected label and field.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.device.DisplayUtils;

public class LabeledEditLayout extends RelativeLayout {
    protected TextView label;
    protected EditText textField;
    private float density = 0.0f;

    public LabeledEditLayout(Context context, EditText textField, TextView label,
            float density) {
        super(context);
        this.density = density;

        this.label = label;

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_TOP, textField.getId());
        layoutParams.addRule(ALIGN_BOTTOM, textField.getId());
        layoutParams.addRule(ALIGN_LEFT, textField.getId());

        this.label.setLayoutParams(layoutParams);
        // 6 dp of left padding, rounded down after adding 0.5: density 1.5 gives 9 px.
        this.label.setPadding((int) (6 * density + 0.5f), 0, 0, 0);
        this.label.setGravity(Gravity.CENTER);

        this.textField = textField;

        LayoutParams textFieldLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        textFieldLayoutParams.addRule(ALIGN_TOP, textField.getId());
        textFieldLayoutParams.addRule(ALIGN_BOTTOM, textField.getId());

        this.textField.setLayoutParams(textFieldLayoutParams);
        this.textField.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.textField.setLongClickable(false);

        // The label is added after the field so it draws on top of it.
        this.addView(this.textField);
        this.addView(this.label);

    }

    public void clearIcon() {
        textField.setCompoundDrawables(null, null, null, null);
        label.setVisibility(VISIBLE);
    }

    public void setIcon(Drawable icon) {
        // A null icon changes nothing, leaving the label shown.
        if (icon != null) {
            // Bounds shrink by one density-scaled pixel per axis: a 48x48 icon at density 2 gets
            // 46x46.
            icon.setBounds(0, 0,
                    icon.getIntrinsicWidth() - (int) (density * 1 + 0.5f),
                    icon.getIntrinsicHeight() - (int) (density * 1 + 0.5f));
            label.setVisibility(GONE);
            textField.setCompoundDrawables(icon, null, null, null);
        }
    }

    public void requestTextFocus() {
        textField.requestFocus();
    }

    public TextView getLabel() {
        return label;
    }

    public EditText getTextField() {
        return textField;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is set after super.onMeasure since it needs the label's measured width; with 20
        // px padding and a 60 px visible label the left padding is 80, without the label 20.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int paddingPixels = (int) DisplayUtils.dpToPx(getContext(), 10);
        textField.setPadding(
                paddingPixels + (this.label.getVisibility() == View.VISIBLE ? this.label
                        .getMeasuredWidth() : 0), 0, paddingPixels, 0);
    }

    /**
     * Only swaps the reference; the child view in the layout stays as it was.
     */
    public void setLabel(TextView label) {
        this.label = label;
    }

    public void setTextField(EditText textField) {
        this.textField = textField;
    }

}
