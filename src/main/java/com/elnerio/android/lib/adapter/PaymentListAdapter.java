package com.elnerio.android.lib.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.BankAccountFundSource;
import com.elnerio.android.lib.model.CreditCardFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PayPalPaymentMethod;
import com.elnerio.android.lib.model.QiwiPaymentMethod;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter showing the stored payment options (fund sources),
 * each row with its icon, name and a delete button.
 * 
 */
public final class PaymentListAdapter extends BaseAdapter {

	/**
	 * Shared with the caller, not copied. removeItem and getItems act on the caller's list, and
	 * the list view shows any change only after notifyDataSetChanged.
	 */
	private ArrayList items;
	private Context context;
	private OnClickListener deleteListener;
	private OnClickListener itemClickListener;

	/**
	 * Construct a list adapter using the provided list of payment options.
	 * @param context	Context to work with
	 * @param list	List of payment options to show
	 * @param listener	Callback for delete click
	 * @param selectListener	Callback for option click
	 */
	public PaymentListAdapter(Context context, List list, OnClickListener listener, OnClickListener selectListener) {
		this.context = context;
		this.items = new ArrayList();
		// Throws ClassCastException unless the list passed in is an ArrayList, so for example a
		// List from Arrays.asList is rejected here.
		this.items = (ArrayList)list;
		deleteListener = listener;
		itemClickListener = selectListener;
	}

    /**
     * Get all the options from the list
     * @return	current underlying item list
     */
    public final ArrayList getItems() {
        return items;
    }

	/**
	 * Remove payment option from the list
	 * @param id	Position of the payment option in the list
	 */
    public final void removeItem(int id) {
		// Removes by index, and later items shift down one place. Positions stored as view ids in
		// rows already drawn stay stale until the list redraws.
		items.remove(id);
    }
	 
	 /**
	  * Update the actual listener for item click
	  * @param listener	New listener for item click
	  */
	 public final void setItemClickListener(OnClickListener listener){
		 itemClickListener = listener;
	 }
	 
	/**
	 * Required override - count of items.
	 */
    public final int getCount() {
        return items.size();
    }

	/**
	 * Required override - item by position
	 */
    public final Object getItem(int position) {
        return items.get(position);
    }

	/**
	 * Required override - item's adapter support id.
	 */
    public final long getItemId(int position) {
        // The position doubles as the id, so ids change when items are removed.
        return position;
    }

	/**
	 * Required override - retrieve the view for the current position.
	 * Overriden to handle rendering the item, listeners for delete and click and styling.
	 */
    public final View getView(int position, View convertView, ViewGroup parent) {
      LinearLayout row;
      // Each element must be a FundSource. Its subtype decides how the name text is built below.
      FundSource fundSource = (FundSource) items.get(position);
      boolean tablet = CheckoutSession.getInstance().getBoolean("IS_TABLET");

      // Hold payment option row parts
      // Basically delete button and fund source view section
	   row = new LinearLayout(context);
	   row.setGravity(Gravity.CENTER_VERTICAL);
	   
	   if(tablet){
		   row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, DensityUtils.dpToPx(60)));
	   }
	   else{
		   row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, DensityUtils.dpToPx(50)));
	   }
	   row.setPadding(DensityUtils.dpToPx(10), 0, DensityUtils.dpToPx(10), 0);
      
	   // Setup delete button
      ImageView imageView = new ImageView(context);
      // The id holds the row position. The delete listener is shared by all rows, and this id is
      // the only per-row data on the clicked view. The same applies to rl below.
      imageView.setId(position);
      imageView.setOnClickListener(deleteListener);
      imageView.setImageBitmap(ResourceUtils.getBitmap(R.drawable.zooz_delete));
      imageView.setEnabled(true);
      imageView.bringToFront();
            
      
      // Setup fund source section using relative layout to fully control
      RelativeLayout rl = new RelativeLayout(context);
      rl.setId(position);
      // Width 0 with weight 1 gives this section all the width the delete button leaves.
      LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1);
      rl.setOnClickListener(itemClickListener);
      rl.setClickable(true);
      rl.setEnabled(true);
            
      // Section holding the logo bitmap itself
      RelativeLayout rll = new RelativeLayout(context);
      // The name label's LEFT_OF or RIGHT_OF rule below refers to this id, so keep the two in
      // step.
      rll.setId(121);
      RelativeLayout.LayoutParams rllParams = null;
	   if(tablet){ 
		   rllParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(80), LayoutParams.FILL_PARENT);
	   }
	   else{ 
		   rllParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(70), LayoutParams.FILL_PARENT);
	   }
      
      // The actual image
	   ImageView iconView = new ImageView(context);
      RelativeLayout.LayoutParams imageParams = null;
	   if(tablet){
		   imageParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(65), DensityUtils.dpToPx(40));
	   }
	   else{
		   imageParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(55), DensityUtils.dpToPx(30));
	   }
      imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	   iconView.setImageBitmap(ResourceUtils.getBitmap(fundSource.getIconSmall()));
	   
	   // Name/number section
      TextView nameTV = new TextView(context);
      if (fundSource instanceof CreditCardFundSource) {
         CreditCardFundSource cardSource = (CreditCardFundSource) fundSource;
         nameTV.setText("**** " + cardSource.getLastFourDigits() + " ");
         // Must run after setOnClickListener above, because that call turns clickable back on.
         // Rows for card types the session does not support still show but ignore taps.
         if (!CheckoutSession.getInstance().isSupported(cardSource.getCardType())) rl.setClickable(false);
      }
      else if (fundSource instanceof PayPalPaymentMethod) {
         String email = ((PayPalPaymentMethod) fundSource).getAccountEmail();
         // A null or empty email shows the add-PayPal prompt instead of a blank line.
         if (email == null || email.length() == 0) {
            nameTV.setText(ResourceUtils.getString(R.string.add_paypal));
         }
         else {
            nameTV.setText(email);
            // Only the email is forced to one line, so a long address cannot grow the fixed-height
            // row.
            nameTV.setSingleLine();
         }
         // PayPal rows stay tappable only when IS_PAYPAL_ACCEPTED is set in the session.
         if (!CheckoutSession.getInstance().getBoolean("IS_PAYPAL_ACCEPTED")) rl.setClickable(false);
      } 
      else if (fundSource instanceof QiwiPaymentMethod) {
         nameTV.setText(((QiwiPaymentMethod) fundSource).getCellphoneNumber());
      } 
      else if (fundSource instanceof BankAccountFundSource) {
         String accountNumber = ((BankAccountFundSource) fundSource).getAccountNumber();
         nameTV.setText("**** " + accountNumber);
      } 
      else {
         nameTV.setText(fundSource.getName());
      } 

      RelativeLayout.LayoutParams nameTVParams = null;
      // In portrait the name width is capped at 150dp on phones and 220dp on tablets. Otherwise
      // the label fills the remaining width.
      if (CheckoutSession.getInstance().getBoolean("IS_PORTRAIT")
         && !tablet){ 
    	  nameTVParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(150), LayoutParams.WRAP_CONTENT);
      }
      else if (CheckoutSession.getInstance().getBoolean("IS_PORTRAIT")
   		   && tablet){
    	  nameTVParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(220), LayoutParams.WRAP_CONTENT);
      }
      else{ 
    	  nameTVParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
      }

      nameTVParams.addRule(RelativeLayout.CENTER_VERTICAL);

      if(tablet){
		   nameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	   }
	   else{
		   nameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	   }

      nameTV.setTextColor(-14541025);

	   LinearLayout.LayoutParams delButtonParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(32), DensityUtils.dpToPx(32));
	   // LinearLayout places children in the order they are added. For right-to-left locales the
	   // delete button is added first so it sits at the left; otherwise it is added last. Inside
	   // rl the rules decide position.
	   if(CheckoutSession.getInstance().isRightToLeftLocale()){
	
		   nameTV.setGravity(Gravity.RIGHT);

		   delButtonParams.rightMargin = DensityUtils.dpToPx(5);
		   rllParams.leftMargin = DensityUtils.dpToPx(5);
		   rllParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		   nameTVParams.addRule(RelativeLayout.LEFT_OF, 121);
		   row.addView(imageView, delButtonParams);
		   row.addView(rl, nameParams);
		   rl.addView(nameTV, nameTVParams);
		   rll.addView(iconView, imageParams);
		   rl.addView(rll, rllParams);
	   }
	   else{
		   delButtonParams.leftMargin = DensityUtils.dpToPx(5);
		   rllParams.rightMargin = DensityUtils.dpToPx(5);
		   rllParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         nameTVParams.addRule(RelativeLayout.RIGHT_OF, 121);
         row.addView(rl, nameParams);
		   rl.addView(rll, rllParams);
		   rll.addView(iconView, imageParams);	   
		   rl.addView(nameTV, nameTVParams);
		   row.addView(imageView, delButtonParams);
	   }
	      
      row.setClickable(true);

      return row;
    }
    
	 /**
	  * If no options in list
	  */
    public final boolean isEmpty() {
    	return (getCount() == 0);
    }

}
