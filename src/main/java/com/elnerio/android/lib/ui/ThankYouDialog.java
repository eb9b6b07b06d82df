/*
 * Shows the closing screen after a payment, with status text, a check-marked title, a remember-me
 * checkbox, an enhance-security button and a finish button. The constructor wires clicks and the
 * checkbox listener to views that createContentView assigns, so those views must exist once the
 * superclass constructor returns. Kiosk mode drops the checkbox and security button entirely, and
 * their later uses in the constructor, saveRememberState and onClick are guarded by the same
 * KIOSK_MODE flag. The checkbox state carries over between dialogs through a static field that
 * saveRememberState writes and the constructor reads back.
 */
package com.elnerio.android.lib.ui;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.a.SubscriptionStatus;
import com.elnerio.android.lib.model.a.TransactionStatus;
import com.elnerio.android.lib.request.ApiRequest;
import com.elnerio.android.lib.request.RememberMeRequest;
import com.elnerio.android.lib.style.DividerView;
import com.elnerio.android.lib.style.SecurityButtonDrawable;
import com.elnerio.android.lib.style.StyledButton;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.DismissOnCompleteTask;
import com.elnerio.android.lib.util.ResourceUtils;

public final class ThankYouDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Assigned in createContentView with id 42, which onClick matches.
     */
    StyledButton finishButton;
	/**
	 * Built only outside kiosk mode, with id 41 for onClick; it stays null in kiosk mode.
	 */
	Button enhanceSecurityButton;
    /**
     * Static, so the last saved checkbox state is shared by every ThankYouDialog in the process.
     * It starts true to match the checkbox default.
     */
    private static boolean rememberUserDetails = true;
	private CheckBox rememberCheckBox;

    public ThankYouDialog() {
        super(CheckoutNavigator.getInstance().getCheckoutActivity());
        // Needs createContentView to have run during the superclass constructor, or this
        // dereferences a null field.
        finishButton.setOnClickListener(this);
        if (!CheckoutSession.getInstance().getBoolean("KIOSK_MODE")) {
	    	enhanceSecurityButton.setOnClickListener(this);
	  		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new RememberCheckedListener(this);
            rememberCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
            // Restores the saved choice only when hasSavedFields is set. It then calls the
            // listener directly so the session and button states follow, because setChecked fires
            // no callback when the box already has that state.
            if (hasSavedFields) {
            	rememberCheckBox.setChecked(rememberUserDetails);
				onCheckedChangeListener.onCheckedChanged(rememberCheckBox, rememberUserDetails);
            }
        }
    }

    /**
     * Copies the current checkbox state into the static field that the next ThankYouDialog's
     * constructor reads. Skipped in kiosk mode, where no checkbox exists.
     */
    public final void saveRememberState() {
    	if (!CheckoutSession.getInstance().getBoolean("KIOSK_MODE")) {
    		rememberUserDetails = rememberCheckBox.isChecked();
    	}
    }
    
    @Override
    protected final View createContentView() {
        boolean isTablet = CheckoutSession.getInstance().getBoolean("IS_TABLET");
        // Read once here, while the constructor, saveRememberState and onClick each read
        // KIOSK_MODE again. The flag must therefore not change while the dialog lives.
        final boolean isKioskMode = CheckoutSession.getInstance().getBoolean("KIOSK_MODE");

        // main layout
        RelativeLayout thankYou = new RelativeLayout(this.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        thankYou.setLayoutParams(params);
        thankYou.setGravity(Gravity.CENTER_HORIZONTAL);
        thankYou.setBackgroundColor(0xFFEEEEEE);

        int padding = DensityUtils.dpToPx(10);

        // setup thank you header
        boolean authorize = CheckoutSession.getInstance().getBoolean("IS_AUTHORIZE");		
		TextView thankYouText = new TextView(this.getContext());
		thankYouText.setId(60);		
		String paymentStatus = CheckoutSession.getInstance().getString("PAYMENT_STATUS");
		
		// Status text priority is authorize mode first, then a Pending or TPCPending payment
		// status, then a session subscription (Valid or not), then the plain thank-you text. A
		// null PAYMENT_STATUS skips the pending test rather than failing.
		if (authorize) {
			thankYouText.setText(ResourceUtils.getString(R.string.thank_you_text_authorize));
			thankYouText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		} else if (paymentStatus != null && (paymentStatus.equals(TransactionStatus.Pending.name()) || paymentStatus.equals(TransactionStatus.TPCPending.name()))){
    		thankYouText.setText(ResourceUtils.getString(R.string.thank_you_pending));
    	} else if (CheckoutSession.getInstance().getSubscription() != null) {
    		if (CheckoutSession.getInstance().getSubscription().getSubscriptionStatus() == SubscriptionStatus.Valid) {
				thankYouText.setText(ResourceUtils.getString(R.string.thank_you_subscription));
				thankYouText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
    		} else {
    			thankYouText.setText(ResourceUtils.getString(R.string.thank_you_subscription_pending));
    			thankYouText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
    		}
    	} else {
			thankYouText.setText(ResourceUtils.getString(R.string.thank_you_text));
			thankYouText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		}

        // Final header size: 24sp on tablets and 18sp elsewhere, applied after the status branch.
        if(isTablet){
            thankYouText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
            thankYouText.setPadding(DensityUtils.dpToPx(30), padding, DensityUtils.dpToPx(30), padding);
        }else{
        	thankYouText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            thankYouText.setPadding(padding, padding, padding, padding);
        }
        thankYouText.setTextColor(0xFF221F1F);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		CheckoutSession checkoutSession = CheckoutSession.getInstance();
        if (checkoutSession.isRightToLeftLocale()) {
        	thankYouText.setGravity(Gravity.RIGHT);
        }
        
        thankYou.addView(thankYouText, textParams);
        
        // setup thank you divider
        DividerView divider = new DividerView(this.getContext(), true);
        divider.setId(61);
        RelativeLayout.LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.setMargins(padding, 0, padding, 0);
        // The divider is placed under the header through its id 60.
        dividerParams.addRule(RelativeLayout.BELOW, thankYouText.getId());
        thankYou.addView(divider, dividerParams);
        
        int scrollParamsTopMargin = padding;
        
        // the 'finish' button is created first so the scroll view can be placed above it
        finishButton = new StyledButton(getContext());
        finishButton.setId(42);
        

		// add scroll view
        ScrollView sc = new ScrollView(this.getContext());
        sc.setVerticalScrollBarEnabled(true);
        sc.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);        
        LinearLayout.LayoutParams scrollI = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);        
        // Referring to finishButton before it is added works because RelativeLayout resolves rules
        // among its children at layout time, not when addView is called.
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(scrollI);
        scrollParams.addRule(RelativeLayout.BELOW, divider.getId());            
        scrollParams.addRule(RelativeLayout.ABOVE, finishButton.getId());
        scrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollParams.topMargin = scrollParamsTopMargin;
        
        thankYou.addView(sc, scrollParams);
        
        // A centering RelativeLayout inside the ScrollView holds the title, the remember-me row
        // and the security button, stacked by BELOW rules.
        RelativeLayout centerLayout = new RelativeLayout(this.getContext());
        centerLayout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams innerScrollParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        innerScrollParams.gravity = Gravity.CENTER;
        innerScrollParams.topMargin = DensityUtils.dpToPx(5);
        
		sc.addView(centerLayout, innerScrollParams);
		
		// title with check mark
		TextView thanks = new TextView(this.getContext());
		thanks.setId(62);
		thanks.setText(ResourceUtils.getString(R.string.thank_you_title));
		thanks.setTextColor(0xFF221F1F);
		RelativeLayout.LayoutParams centerTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title grows to 40sp only on a tablet in portrait; all other layouts use 28sp.
		if (isTablet && CheckoutSession.getInstance().getBoolean("IS_PORTRAIT")) {
            thanks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        } else {
            thanks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        }
        thanks.setTypeface(Typeface.DEFAULT_BOLD);
        // The checkmark bitmap is scaled to 28 by 25 dp. Right-to-left locales put it before the
        // text with a right margin, and others put it after the text with a left margin.
        Bitmap b = Bitmap.createScaledBitmap(ResourceUtils.getBitmap(R.drawable.zooz_checkmark), DensityUtils.dpToPx(28), DensityUtils.dpToPx(25), true);
        BitmapDrawable dr = new BitmapDrawable(b);
        if (checkoutSession.isRightToLeftLocale()) {
        	thanks.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
        	centerTitleParams.rightMargin = padding;
        } else {
        	thanks.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
        	centerTitleParams.leftMargin = padding;
        }
		 thanks.setCompoundDrawablePadding(DensityUtils.dpToPx(5));
		 centerTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 thanks.setGravity(Gravity.CENTER_HORIZONTAL);
		 centerLayout.addView(thanks, centerTitleParams);

		// Kiosk mode skips this whole block, leaving rememberCheckBox and enhanceSecurityButton
		// unassigned.
		if (!isKioskMode) {
			// 'remember me' label
			LinearLayout rememberMe = new LinearLayout(getContext());
			rememberMe.setOrientation(LinearLayout.HORIZONTAL);
			rememberMe.setGravity(Gravity.CENTER_HORIZONTAL);
			rememberMe.setId(64);
			RelativeLayout.LayoutParams rememberMeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Side margins for the row: 35dp on tablets, 23dp on phones in portrait, and 90dp with
			// no vertical margin on phones in landscape.
			if(isTablet){
				rememberMeParams.setMargins(DensityUtils.dpToPx(35), padding, DensityUtils.dpToPx(35), DensityUtils.dpToPx(20));
			}else if(CheckoutSession.getInstance().getBoolean("IS_PORTRAIT")){
				rememberMeParams.setMargins(DensityUtils.dpToPx(23), padding, DensityUtils.dpToPx(23), padding);
			}else{
				rememberMeParams.setMargins(DensityUtils.dpToPx(90), 0, DensityUtils.dpToPx(90), 0);
			}
			rememberMeParams.addRule(RelativeLayout.BELOW, thanks.getId());
			rememberMeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			centerLayout.addView(rememberMe, rememberMeParams);
			
			// 'remember me' text
			TextView rememberMeMessage = new TextView(getContext());
			if(isTablet) rememberMeMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			else rememberMeMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			rememberMeMessage.setTextColor(0xFF221F1F);
			if (authorize){
				rememberMeMessage.setText(ResourceUtils.getString(R.string.remember_me_authorize));
			} else {
				rememberMeMessage.setText(ResourceUtils.getString(R.string.remember_me));
			}
			
			// Width 0 with weight 1 lets the message take all the width the checkbox leaves over.
			LinearLayout.LayoutParams rememberMSgParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			rememberMSgParams.gravity = Gravity.CENTER_VERTICAL;
			
			// 'remember me' check box
			rememberCheckBox = new CheckBox(getContext());
			// Starts checked; the constructor may then replace this with the saved choice.
			rememberCheckBox.setChecked(true);
			LinearLayout.LayoutParams rememberCheckParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rememberCheckParams.gravity = Gravity.CENTER_VERTICAL;
	        // Child order sets the visual order. In right-to-left locales the checkbox is added
	        // after the message, so it ends up on the right.
	        if (checkoutSession.isRightToLeftLocale()) {
	        	rememberCheckParams.leftMargin = padding;
				rememberMeMessage.setGravity(Gravity.RIGHT);
				rememberMe.addView(rememberMeMessage, rememberMSgParams);
	        	rememberMe.addView(rememberCheckBox, rememberCheckParams);
	        } else {
	        	rememberCheckParams.rightMargin = padding;
	        	rememberMe.addView(rememberCheckBox, rememberCheckParams);
	        	rememberMe.addView(rememberMeMessage, rememberMSgParams);
	        }  

			// enhance my security button
	    	enhanceSecurityButton = new Button(this.getContext());
	    	getContext();
			enhanceSecurityButton.setBackgroundDrawable(new SecurityButtonDrawable());
			enhanceSecurityButton.setId(41);
			enhanceSecurityButton.setText(ResourceUtils.getString(R.string.enhance_security_btn));
			if(isTablet) enhanceSecurityButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			else enhanceSecurityButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			
			// States are matched in order, so a pressed button is white even though it is also
			// enabled. An enabled, unpressed button is blue.
			ColorStateList csl = new ColorStateList(
					new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_enabled } },  new int[] { 0xFFFFFFFF, 0xFF29A8DC });
			enhanceSecurityButton.setTextColor(csl);
			
	        enhanceSecurityButton.setGravity(Gravity.CENTER);
		      
	        RelativeLayout.LayoutParams enhanceSecurityParams;
	        // Tablets get a 350 by 120 dp button and phones a 239 by 71 dp one, each with its own
	        // uneven horizontal padding (95/85 or 44/35).
	        if(isTablet) {
	        	enhanceSecurityParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(350), DensityUtils.dpToPx(120));
	        	enhanceSecurityButton.setPadding(DensityUtils.dpToPx(95), 0, DensityUtils.dpToPx(85), 0);
	        } else {
	        	enhanceSecurityButton.setPadding(DensityUtils.dpToPx(44), 0, DensityUtils.dpToPx(35), 0);
	        	enhanceSecurityParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(239), DensityUtils.dpToPx(71));
	        }
	        // The button goes under the remember-me row through its id 64.
	        enhanceSecurityParams.addRule(RelativeLayout.BELOW, rememberMe.getId());
	        enhanceSecurityParams.addRule(RelativeLayout.CENTER_HORIZONTAL);            
	        centerLayout.addView(enhanceSecurityButton, enhanceSecurityParams);
        }
       //add the footer
        CheckoutFooter footer = new CheckoutFooter(getContext());
        footer.setId(63);
        
        // The finish button sits above the footer, with 30dp sides on tablets and 10dp on phones,
        // and a 5dp bottom margin in both.
        RelativeLayout.LayoutParams finishParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if(isTablet){        	
			finishParams.setMargins(DensityUtils.dpToPx(30), padding, DensityUtils.dpToPx(30), DensityUtils.dpToPx(5));
		} else {		
			finishParams.setMargins(padding, padding, padding, DensityUtils.dpToPx(5));
        }
        finishParams.addRule(RelativeLayout.ABOVE, footer.getId());
        finishButton.setText(ResourceUtils.getString(R.string.finish));
        thankYou.addView(finishButton, finishParams);
        
        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        thankYou.addView(footer, footerParams);
        return thankYou;
    }

    @Override
    public final void onBackPressed() {
        // In kiosk mode, back sends a RememberMeRequest with false through DismissOnCompleteTask,
        // the same as the finish button, instead of the default back handling.
        if (CheckoutSession.getInstance().getBoolean("KIOSK_MODE")) {
            new DismissOnCompleteTask(getContext(), this).execute(new ApiRequest[]{new RememberMeRequest(getContext(), false)});
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public final void onClick(View v) {
		// Dispatches on view id, so the ids 42 and 41 set in createContentView must stay in step
		// with these cases.
		switch (v.getId()) {
			
		case 42:
			// finish
			if (CheckoutSession.getInstance().getBoolean("KIOSK_MODE")) {
	            new DismissOnCompleteTask(getContext(), this).execute(new ApiRequest[]{new RememberMeRequest(getContext(), false)});
	        } else {
	        	// Outside kiosk mode, an unchecked box sends the session's REMEMBER_USER_DETAILS
	        	// value, which RememberCheckedListener keeps equal to the box state, in a
	        	// RememberMeRequest. A checked box finishes directly without any request.
	        	if (!rememberCheckBox.isChecked()) {
	        		new DismissOnCompleteTask(getContext(), this).execute(new ApiRequest[]{new RememberMeRequest(getContext(), 
	        				CheckoutSession.getInstance().getBoolean("REMEMBER_USER_DETAILS"))});
	        	} else {
	        		this.finish();            	
	            }
	        }
			break;
			
		// Only reachable outside kiosk mode, since the button with id 41 is built and wired only
		// there.
		case 41:
			// enhance security 
			this.showNextScreen(3);
			break;
			
		}
	}
}
