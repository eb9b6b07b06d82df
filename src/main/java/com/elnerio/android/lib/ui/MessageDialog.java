/*
 * Shows a modal message box with a title, an info or error icon, a scrollable message, an optional
 * caller-supplied image and an optional close button. The constructor does all the work: it
 * requests the title icon feature, builds the content tree, sets it as the content view, then
 * applies title, icon and a white rounded background to the window. The close button dismisses
 * through DismissListener. Whether that button exists also decides how the dialog may be
 * cancelled.
 */
package com.elnerio.android.lib.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.style.GradientButtonDrawable;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.ResourceUtils;

public final class MessageDialog extends Dialog
{
    /**
     * Created only when showClose is true; it stays null otherwise.
     */
    private Button closeButton;
    /**
     * Chooses the title icon: the info image when true, the gray error image when false.
     */
    boolean info;
    boolean showClose;

    public MessageDialog(Context context, String title, String message, boolean info, ImageView imgView, boolean closeBtn)
    {
        super(context);
        this.info = info;
        showClose = closeBtn;
        // the title icon goes on the right for right-to-left locales
        int titleSetting = Window.FEATURE_LEFT_ICON;
		if (CheckoutSession.getInstance().isRightToLeftLocale()) {
			titleSetting = Window.FEATURE_RIGHT_ICON;
		}
		
		// Window features must be requested before setContentView, or Android throws; the same
		// feature id is used again for the icon.
		requestWindowFeature(titleSetting);
        
        Context scrollContext = getContext();
        ScrollView scrollView = new ScrollView(scrollContext);
        scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) params));
        Context containerContext = getContext();
        LinearLayout containerLayout = new LinearLayout(containerContext);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        // 10dp padding on the sides and bottom only, so the separator line touches the title area.
        int m = DensityUtils.dpToPx(10);
        containerLayout.setPadding(m, 0, m, m);
        containerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // ScrollView is a FrameLayout, so its child takes FrameLayout params.
        containerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        scrollView.addView(containerLayout);
        Context separatorContext = getContext();
        LinearLayout separatorLine = new LinearLayout(separatorContext);
        separatorLine.setBackgroundColor(0xff221f1f);
        // The separator height is 2 raw pixels, not converted from dp.
        containerLayout.addView(separatorLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        Context messageContext = getContext();
        TextView messageText = new TextView(messageContext);
        messageText.setText(message);
        messageText.setTextColor(0xff221f1f);
        // Long messages wrap at 250dp instead of widening the dialog.
        messageText.setMaxWidth(DensityUtils.dpToPx(250));
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = DensityUtils.dpToPx(5);
        containerLayout.addView(messageText, messageParams);
        
        // The caller's image sits between the message and the close button.
        if(imgView != null){
        	containerLayout.addView(imgView);
        }
        
        if(showClose){
	        Context buttonContext = getContext();
	        closeButton = new Button(buttonContext);
	        int buttonHeight = DensityUtils.dpToPx(48);
	        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
	        buttonParams.topMargin = DensityUtils.dpToPx(10);
	        closeButton.setText(ResourceUtils.getString(R.string.close));
	        GradientButtonDrawable gbd = new GradientButtonDrawable();
	        closeButton.setBackgroundDrawable(gbd);
	        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	        closeButton.setTextColor(0xffffffff);
	        closeButton.setTypeface(Typeface.DEFAULT_BOLD);
	        closeButton.setPadding(DensityUtils.dpToPx(20), 0, DensityUtils.dpToPx(20), 0);
	        closeButton.setGravity(Gravity.CENTER);
	        closeButton.setClickable(true);
	        closeButton.setEnabled(true);
	        
	        closeButton.setOnClickListener(new DismissListener(this));
	        
	        containerLayout.addView(closeButton, buttonParams);
        }
        setContentView(scrollView);
        setTitle(title);
        Drawable drawable = info?
        new BitmapDrawable(ResourceUtils.getBitmap(R.drawable.zooz_info)):
        new BitmapDrawable(ResourceUtils.getBitmap(R.drawable.zooz_error_gray));
        // The drawable must use the feature requested above, left or right icon, to appear.
        setFeatureDrawable(titleSetting, drawable);
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        // Both gradient stops are white, giving a solid white fill.
        int[] gcolors = {0xffffffff,0xffffffff};
        GradientDrawable backgroundDrawable = new GradientDrawable(orientation, gcolors );
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setStroke(DensityUtils.dpToPx(2), 0xff656565);
        backgroundDrawable.setCornerRadius(DensityUtils.dpToPx(5));
        getWindow().setTitleColor(0xff221f1f);
        getWindow().setBackgroundDrawable(backgroundDrawable);
        // With a close button, neither the back key nor an outside touch cancels, so only the
        // button closes it; without one, an outside touch also cancels.
        if(showClose){
        	setCancelable(false);
        	setCanceledOnTouchOutside(false);
        } else {
        	setCanceledOnTouchOutside(true);
        }
    }
}
