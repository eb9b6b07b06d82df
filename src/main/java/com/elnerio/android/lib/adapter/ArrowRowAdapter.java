/*
 * Builds one list row per PaymentOption for a list view. Each row holds the option's small icon in
 * a fixed-width box with a dotted separator, then the option name, then an arrow whose look
 * changes with the touch state. getView reads two flags from the CheckoutSession singleton on
 * every call. The tablet flag picks larger heights, boxes and text. The right-to-left flag mirrors
 * which edge the icon box and arrow are anchored to. getItemId returns each option's own id rather
 * than its position.
 */
package com.elnerio.android.lib.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.PaymentOption;
import com.elnerio.android.lib.style.ArrowDrawable;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.ResourceUtils;

import java.util.ArrayList;

/**
 * Adapter class to generate option rows - 
 * includes icon, option title, arrow graphics and touch support for these elements.
 * 
 */
public final class ArrowRowAdapter extends BaseAdapter {

	/**
	 * Used as the Context for every view that getView creates.
	 */
	private Context context;
	/**
	 * Raw list held by reference, so size changes made by the caller show up in getCount. Every
	 * element must be a PaymentOption, because getItemId and getView cast without checking and any
	 * other type throws ClassCastException.
	 */
	private ArrayList items;
	
    public ArrowRowAdapter(Context context, ArrayList list) {
    	this.context = context;
        this.items = list;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id comes from the option itself, so an option keeps its id when the list order changes.
     */
    public final long getItemId(int position) {
        PaymentOption option = (PaymentOption)items.get(position);
        return option.getId();
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
      RelativeLayout row;
      PaymentOption option = (PaymentOption) items.get(position);
      // Read on each call, so rows built after the flag changes use the new sizes.
      boolean tablet = CheckoutSession.getInstance().getBoolean("IS_TABLET");
      
      // Holder section of the entire row
      row = new RelativeLayout(this.context);
      row.setGravity(Gravity.CENTER_VERTICAL);
      // The row is a direct child of the list, so it takes AbsListView.LayoutParams with full
      // width and a fixed height.
      if(tablet){
    	  int pix = DensityUtils.dpToPx(60);
    	  row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, pix));  
      }
      else{
    	  int pix = DensityUtils.dpToPx(50);
    	  row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, pix));
      }
      
      // Section containing the image icon
      RelativeLayout iconLayout = new RelativeLayout(this.context);
      // Full row height but fixed width, so the icon box is a column that the label can be
      // positioned against.
      RelativeLayout.LayoutParams iconLayoutParams;
      if(tablet){
    	  int pix = DensityUtils.dpToPx(100);
    	  iconLayoutParams = new RelativeLayout.LayoutParams(pix, LayoutParams.FILL_PARENT);
      }
      else{
    	  int pix = DensityUtils.dpToPx(70);
    	  iconLayoutParams = new RelativeLayout.LayoutParams(pix, LayoutParams.FILL_PARENT);
      }
      // Id referenced by the label's position rules
      iconLayout.setId(121);

      // The actual icon image
      ImageView imageView = new ImageView(this.context);
      RelativeLayout.LayoutParams imageParams;
      if(tablet){
    	  int pixw = DensityUtils.dpToPx(65);
    	  int pixh = DensityUtils.dpToPx(40);
    	  imageParams = new RelativeLayout.LayoutParams(pixw, pixh);
      }
      else{
    	  int pixw = DensityUtils.dpToPx(55);
    	  int pixh = DensityUtils.dpToPx(30);
    	  imageParams = new RelativeLayout.LayoutParams(pixw, pixh);
      }
      // Centres the smaller image inside the icon box: on a phone, a 55dp image sits in a 70dp
      // box, leaving space on both sides.
      imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      imageView.setImageBitmap(ResourceUtils.getBitmap(option.getIconSmall()));

      // Vertical dotted line
      ImageView dottedLine = new ImageView(context);
      dottedLine.setImageBitmap(ResourceUtils.getBitmap(R.drawable.zooz_dotted_line));
      int width = DensityUtils.dpToPx(2);
      int height = DensityUtils.dpToPx(42);
      RelativeLayout.LayoutParams dottedLineParams = new RelativeLayout.LayoutParams(width, height);
      // Only vertical centring is set here; which side of the icon box the line sits on is decided
      // in the locale branch below.
      dottedLineParams.addRule(RelativeLayout.CENTER_VERTICAL);

      // Option name label
      TextView label = new TextView(context);
      RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
      labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
      label.setText(option.getName());
      if(tablet){
    	  label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      }
      else{
    	  label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      }
      // Packed ARGB colour; PaymentListAdapter uses the same value for its names.
      label.setTextColor(-14541025);

      // Arrow graphics
      ImageView arrow = new ImageView(context);
      width = DensityUtils.dpToPx(18);
      height = DensityUtils.dpToPx(34);
      RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(width, height);
      arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
      
      // Layout adaptations for locale
      if(CheckoutSession.getInstance().isRightToLeftLocale())
      {
    	  // Right-to-left: the icon box hugs the right edge with 10dp of space on its left, and
    	  // the label sits to the left of the box's id. The dotted line goes on the box's left
    	  // side, between icon and label, and the arrow goes to the row's left edge.
    	  iconLayoutParams.leftMargin = DensityUtils.dpToPx(10);
    	  iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	      labelParams.addRule(RelativeLayout.LEFT_OF, 121);
	      arrowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	      dottedLineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	      // Passing true selects the arrow's "_right" resource pair.
	      arrow.setBackgroundDrawable(new ArrowDrawable(true));
	      
	      // In a RelativeLayout the rules decide placement, so the order of addView calls only
	      // sets which child draws on top; the two branches can add children in different orders.
	      row.addView(arrow, arrowParams);
	      row.addView(label, labelParams);
	      iconLayout.addView(dottedLine, dottedLineParams);
	      iconLayout.addView(imageView, imageParams);
	      row.addView(iconLayout, iconLayoutParams);
      }
      else{
    	  // Left-to-right mirror of the branch above: the icon box sits on the left with the
    	  // dotted line on its right, the label sits right of the box, and the arrow sits at the
    	  // right edge.
    	  iconLayoutParams.rightMargin = DensityUtils.dpToPx(10);
    	  iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	  labelParams.addRule(RelativeLayout.RIGHT_OF, 121);
    	  arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	  dottedLineParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	  arrow.setBackgroundDrawable(new ArrowDrawable(false));
    	  
    	  row.addView(iconLayout, iconLayoutParams);
    	  iconLayout.addView(imageView, imageParams);
    	  iconLayout.addView(dottedLine, dottedLineParams);
    	  row.addView(label, labelParams);
    	  row.addView(arrow, arrowParams);
      }
      
      return row;
    }
}
