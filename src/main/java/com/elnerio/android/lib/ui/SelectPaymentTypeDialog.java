/*
 * Builds the payment-method chooser: a RelativeLayout with a header, divider, title, a list of
 * PaymentOption rows and a footer pinned to the bottom. The list is held in listView, which
 * PaymentTypeClickListener and PaymentInitTask reach into to read the tapped option, lock and
 * unlock the rows, and clear choices. showProgress and the task's callbacks share the
 * BaseDialog.isProcessing flag, which marks a payment start as in progress. listView exists only
 * after createContentView has run.
 */
package com.elnerio.android.lib.ui;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.PaymentOption;
import com.elnerio.android.lib.adapter.ArrowRowAdapter;
import com.elnerio.android.lib.style.DividerView;
import com.elnerio.android.lib.util.CheckoutNavigator;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.ResourceUtils;

import java.util.ArrayList;

/**
 * Screen that allows the user to select a payment method
 * 
 */
public class SelectPaymentTypeDialog extends BaseDialog {

	/**
	 * Log tag used by PaymentInitTask when starting a payment fails.
	 */
	static final String TAG = SelectPaymentTypeDialog.class.getSimpleName();
	
    ListView listView;

    public SelectPaymentTypeDialog() {
        super(CheckoutNavigator.getInstance().getCheckoutActivity());
    }

    /**
     * Fixed name used as the log tag for funding-source check failures in
     * PaymentTypeClickListener.
     */
    protected static String getDialogName() {
        return "SelectPaymentTypeDialog";
    }

    public final ListView getListView() {
        return listView;
    }

    /**
     * Marks the list busy while a payment method is being started.
     */
    static void showProgress() {
        // Raised before PaymentInitTask runs; that task lowers it again on success, failure and
        // cancel.
        isProcessing = true;
    }

    @Override
    protected final View createContentView() {
        boolean isTablet = CheckoutSession.getInstance().getBoolean("IS_TABLET");

        // main layout
        RelativeLayout payment = new RelativeLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        payment.setLayoutParams(params);
        payment.setGravity(Gravity.CENTER_HORIZONTAL);
        payment.setBackgroundColor(0xFFEEEEEE);

        // header
        HeaderView header = new HeaderView(getContext());
        // The ids 60 to 63 exist so RelativeLayout rules can place views below or above each
        // other. Each must be unique within this layout.
        header.setId(60);
        payment.addView(header, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        int padding = DensityUtils.dpToPx(10);

        // divider
        DividerView divider = new DividerView(getContext(), true);
        divider.setId(61);
        // One-pixel-tall divider. Tablets get 30dp side margins, and phones get the same 10dp as
        // the text padding.
        RelativeLayout.LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        if(isTablet){
            dividerParams.setMargins(DensityUtils.dpToPx(30), 0, DensityUtils.dpToPx(30), 0);
        }else{
            dividerParams.setMargins(padding, 0, padding, 0);
        }
        dividerParams.addRule(RelativeLayout.BELOW, header.getId());
        payment.addView(divider, dividerParams);
        
        boolean authorize = CheckoutSession.getInstance().getBoolean("IS_AUTHORIZE");

        // text
        TextView selectPaymentType = new TextView(getContext());
        // select payment method  / select payment type
        if(authorize || CheckoutNavigator.getInstance().getScreenStack().contains(6)) {  
			// The method title is used in authorize mode or when the navigator's screen stack
			// already holds screen 6; otherwise the type title is used.
			selectPaymentType.setText(ResourceUtils.getString(R.string.select_payment_method_title));
		} else {
			selectPaymentType.setText(ResourceUtils.getString(R.string.select_payment_type));	
        }

        listView = new ListView(getContext());
        listView.setVerticalScrollBarEnabled(true);

        if(isTablet){
            selectPaymentType.setPadding(DensityUtils.dpToPx(30), padding, DensityUtils.dpToPx(30), padding);
            selectPaymentType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            listView.setPadding(DensityUtils.dpToPx(30), 0, DensityUtils.dpToPx(30), DensityUtils.dpToPx(5));
        }else{
            selectPaymentType.setPadding(padding, padding, padding, padding);
            selectPaymentType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            listView.setPadding(padding, 0, padding, DensityUtils.dpToPx(5));
        }
        selectPaymentType.setTypeface(Typeface.DEFAULT_BOLD);
        selectPaymentType.setTextColor(0xFF221F1F);
        selectPaymentType.setId(62);
        selectPaymentType.setSingleLine();

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.BELOW, divider.getId());

        CheckoutSession checkoutSession = CheckoutSession.getInstance();
        // Right-to-left locales align the title to the right; other locales keep the TextView
        // default.
        if (checkoutSession.isRightToLeftLocale()) {
            selectPaymentType.setGravity(Gravity.RIGHT);
        }

        payment.addView(selectPaymentType, textParams);	
        	
		// In authorize mode, only options whose name matches the add-credit-card string, "PayPal"
		// or "ELV" are listed, in their original order. For example, [Add credit card, Klarna,
		// PayPal] becomes [Add credit card, PayPal]. Otherwise the session list goes to the
		// adapter unfiltered.
		if (authorize) {
			ArrayList<PaymentOption> paymentOptions = CheckoutSession.getInstance().getPaymentOptions().getOptions();
			ArrayList<PaymentOption> displayedAuthorizeOptions = new ArrayList<PaymentOption>();
			for (int i = 0; i < paymentOptions.size(); i++) {
				if (paymentOptions.get(i).getName().equals(ResourceUtils.getString(R.string.add_credit_card)) || 
					paymentOptions.get(i).getName().equals("PayPal") || 
					paymentOptions.get(i).getName().equals("ELV")) {
					displayedAuthorizeOptions.add(paymentOptions.get(i));
				}
			}			
			listView.setAdapter(new ArrowRowAdapter(getContext(), displayedAuthorizeOptions));			
		} else {
			listView.setAdapter(new ArrowRowAdapter(getContext(), CheckoutSession.getInstance().getPaymentOptions().getOptions()));			
		}     

        listView.setOnItemClickListener(new PaymentTypeClickListener(this));

        CheckoutFooter footer = new CheckoutFooter(getContext());
        footer.setId(63);

        // The list's height is bounded by the title above it and the footer below it.
        RelativeLayout.LayoutParams itemsListParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemsListParams.addRule(RelativeLayout.BELOW, selectPaymentType.getId());
        itemsListParams.addRule(RelativeLayout.ABOVE, footer.getId());

        payment.addView(listView, itemsListParams);

        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The footer is pinned to the parent's bottom; the list's ABOVE rule refers to its id.
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        payment.addView(footer, footerParams);
        return payment;
    }

}
