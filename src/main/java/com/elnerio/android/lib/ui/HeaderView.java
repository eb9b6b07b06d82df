/*
 * Builds the checkout header as a colored band holding the merchant logo, the app name and,
 * outside authorize mode, a line with the amount due. Every value is read from the CheckoutSession
 * singleton once, inside the constructor, so the header shows the session as it stood at creation
 * and never refreshes. Tablet mode changes only paddings and text sizes. Subscription data turns
 * the amount into a recurring-charge sentence, and sandbox mode lays a translucent badge over the
 * top right corner.
 */
package com.elnerio.android.lib.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.CarrierBillingFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.ZooZSubscription;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.ResourceUtils;
import com.elnerio.android.lib.util.StringUtils;
import com.elnerio.android.lib.util.SubscriptionUtil;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;

public final class HeaderView extends LinearLayout {

	public HeaderView(Context context) {
		super(context);
		
		LinearLayout.LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        
        // IS_TABLET picks between two size sets: 30/20dp padding, a 26sp title and 25sp amount
        // text on tablets, versus 10/5dp, 18sp and 15sp otherwise.
        boolean isTablet = CheckoutSession.getInstance().getBoolean("IS_TABLET");
        int bckColor = 0xffeeeeee;
        int textColor = 0xff221f1f;
        
        // A stored color of 0 counts as unset and keeps the default, so fully transparent black
        // cannot be chosen; the title color below follows the same rule.
        if((Integer)CheckoutSession.getInstance().getValue("HEADER_BACKGROUND_COLOR") != 0){
        	bckColor = (Integer)CheckoutSession.getInstance().getValue("HEADER_BACKGROUND_COLOR");
        }
        
        if((Integer)CheckoutSession.getInstance().getValue("HEADER_TITLE_COLOR") != 0){
        	textColor = (Integer)CheckoutSession.getInstance().getValue("HEADER_TITLE_COLOR");
        }

        
        // The RelativeLayout wraps the header row so the sandbox badge can be pinned to its top
        // right corner above it.
        RelativeLayout relLayout = new RelativeLayout(getContext());
		relLayout.setBackgroundColor(bckColor);
		LinearLayout.LayoutParams relLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relLayout.setLayoutParams(relLayoutParams);

        
        LinearLayout headerLine = new LinearLayout(getContext());
        headerLine.setOrientation(LinearLayout.HORIZONTAL);
        headerLine.setGravity(Gravity.CENTER_VERTICAL);
        if(isTablet){
            headerLine.setPadding(DensityUtils.dpToPx(30), DensityUtils.dpToPx(20), DensityUtils.dpToPx(30), DensityUtils.dpToPx(20));
        }
        else{
        	headerLine.setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(5), DensityUtils.dpToPx(10), DensityUtils.dpToPx(5));
        }
        relLayout.addView(headerLine, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
        ImageView imageView = new ImageView(getContext());
        // The logo is shown in a fixed 60dp square whatever the bitmap's own size.
        Drawable drawable = new BitmapDrawable(CheckoutSession.getInstance().getPaymentOptions().getPosLogo());
        imageView.setImageDrawable(drawable);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(60), DensityUtils.dpToPx(60));
        imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        headerLine.addView(imageView, imageLayoutParams);
        
        LinearLayout infoContainer = new LinearLayout(getContext());
        infoContainer.setOrientation(LinearLayout.VERTICAL);
        if(isTablet){
        	infoContainer.setPadding(DensityUtils.dpToPx(20), 0, 0, 0);	
        }
        else{
        	infoContainer.setPadding(DensityUtils.dpToPx(10), 0, 0, 0);
        }
        infoContainer.setGravity(Gravity.CENTER_VERTICAL);
        headerLine.addView(infoContainer, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        TextView paymentMethodView = new TextView(getContext());
        paymentMethodView.setText(CheckoutSession.getInstance().getPaymentOptions().getAppName());
        paymentMethodView.setTextColor(textColor);
        if(isTablet){
        	paymentMethodView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        else{
        	paymentMethodView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        paymentMethodView.setTypeface(Typeface.DEFAULT_BOLD);
        infoContainer.addView(paymentMethodView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        // no amount line in authorize mode
        if(! CheckoutSession.getInstance().getBoolean("IS_AUTHORIZE")){
	        double amount = 0;
	        String currencyCode = null;
	        // with a carrier billing fund source selected, show the amount
			// and currency of the carrier billing
			FundSource selectedFundSource = (FundSource) CheckoutSession.getInstance().getValue("SELECTED_FUND_SOURCE");
			CarrierBillingFundSource carrierBilling = CheckoutSession.getInstance().getCarrierBilling();
	        if (carrierBilling != null && selectedFundSource != null && selectedFundSource instanceof CarrierBillingFundSource) {
               	amount = carrierBilling.getAmount();
	        	currencyCode = carrierBilling.getCurrency();
			} else {
				// Every other case, including no selected fund source or no carrier billing data,
				// falls back to the session's PAY_AMOUNT and CURRENCY_CODE.
				amount = CheckoutSession.getInstance().getDouble("PAY_AMOUNT");
		        currencyCode = CheckoutSession.getInstance().getString("CURRENCY_CODE");
            }
			
			LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            infoContainer.addView(line, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            
            TextView prefixTextView = new TextView(getContext());
            prefixTextView.setText(ResourceUtils.getString(R.string.pay_prefix));
            prefixTextView.setTextColor(textColor);
            if(isTablet){
            	prefixTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);	
            }
            else{
            	prefixTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);	
            }
            prefixTextView.setTypeface(Typeface.DEFAULT_BOLD);
			
			ZooZSubscription subscription = CheckoutSession.getInstance().getSubscription();
            
			TextView amountTextView = new TextView(getContext());
            // The number is formatted first and the currency added to that string; the result is
            // shown as is, or inserted into the subscription sentence.
            String amountStr = StringUtils.formatAmount(amount);
            amountStr = StringUtils.formatAmountWithCurrency(amountStr, currencyCode);
           
			if (subscription != null) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"MMM d, yyyy");
				String replaceString;
				// The plural template is used only for a period count above 1; a count of 1, or 0
				// and below, takes the singular one.
				if(subscription.getPeriodNumber() > 1){
					replaceString = ResourceUtils.getString(subscription.getPeriodUnit().getPluralResId());
				}
				else{
					replaceString = ResourceUtils.getString(subscription.getPeriodUnit().getSingularResId());
				}
	            // replaceFirst reads its replacement as a regex replacement, so an amount such as
	            // "$9.99" would make "$9" a group reference and throw; quoteReplacement makes it
	            // literal.
	            replaceString = replaceString.replaceFirst("AMOUNTCURRENCY", Matcher.quoteReplacement(amountStr));
	            replaceString = replaceString.replaceFirst("PERIODNUM",	String.valueOf(subscription.getPeriodNumber()));
			
				// Without isDisplayEndDate the clause ", ends ENDDATE" is removed as literal text,
				// since it holds no regex metacharacters.
				if (subscription.isDisplayEndDate())
	            	replaceString = replaceString.replaceFirst("ENDDATE", simpleDateFormat.format(SubscriptionUtil.getEndDate(subscription).getTime()));
	            else
					replaceString = replaceString.replaceFirst(", ends ENDDATE", "");
	            
				amountStr = replaceString;
			}
            
            amountTextView.setText(amountStr);
            amountTextView.setTextColor(textColor);
            if(isTablet){
            	amountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);	
            }
            else{
            	amountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            // A horizontal LinearLayout lays children out left to right in insertion order, so
            // right-to-left locales add the amount first to put the prefix on its right.
            if (!CheckoutSession.getInstance().isRightToLeftLocale()) {
				line.addView(prefixTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				line.addView(amountTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			} else {
				line.addView(amountTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				line.addView(prefixTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
            // with a subscription the "PAY" prefix is removed
            if(subscription != null){
            	// Removing after insertion keeps one add order for both cases; the row then holds
            	// only the subscription sentence.
            	line.removeView(prefixTextView);
            }
        }
	    // The sandbox badge is a 70dp square added last to the band, so it draws over the header
	    // row; setAlpha(80) is on the 0 to 255 scale, about 31 percent opaque.
	    if(CheckoutSession.getInstance().getBoolean("IS_SANDBOX")) {
	    	ImageView sandBoxImageView = new ImageView(getContext());
	    	sandBoxImageView.setImageBitmap(ResourceUtils.getBitmap(R.drawable.zooz_sandbox));
	    	sandBoxImageView.setAlpha(80);
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(70), DensityUtils.dpToPx(70));
	        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        sandBoxImageView.bringToFront();
	        relLayout.addView(sandBoxImageView, lp);
	    }
		this.addView(relLayout);
	}	
}
