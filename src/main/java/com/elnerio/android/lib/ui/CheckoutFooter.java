/*
 * Builds the bottom strip used by the checkout pages: a divider and a clickable logo image, or, on
 * a phone in landscape, just an empty 10dp spacer. The logo picture depends on the account type in
 * the session's account info. Tapping it runs FooterClickListener, which reads footerImage back
 * from this view.
 */
package com.elnerio.android.lib.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.AccountInfo;
import com.elnerio.android.lib.style.DividerView;
import com.elnerio.android.lib.util.DensityUtils;
import com.elnerio.android.lib.util.ResourceUtils;

public final class CheckoutFooter extends LinearLayout {
    /**
     * Stays null in the landscape-phone case, since no image is built there.
     */
    ImageView footerImage;

    public CheckoutFooter(Context context){
        super(context);
        Context ctx = getContext();
        boolean isTablet = CheckoutSession.getInstance().getBoolean("IS_TABLET");
        RelativeLayout cont = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams contParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        contParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cont.setGravity(Gravity.CENTER_HORIZONTAL);
        cont.setLayoutParams(contParams);
        // Tablets add 20dp side padding; both cases use 8dp top and 4dp bottom.
        if(isTablet){
            cont.setPadding(DensityUtils.dpToPx(20), DensityUtils.dpToPx(8), DensityUtils.dpToPx(20), DensityUtils.dpToPx(4));
        } else {
            cont.setPadding(0, DensityUtils.dpToPx(8), 0, DensityUtils.dpToPx(4));
        }
        // True only when the screen is not portrait, not forced portrait and not a tablet; the
        // strip then becomes a fixed 10dp-high LinearLayout entry with no divider or logo.
        if (!CheckoutSession.getInstance().getBoolean("IS_PORTRAIT") &&
                !CheckoutSession.getInstance().getBoolean("IS_FORCE_PORTRAIT") && !CheckoutSession.getInstance().getBoolean("IS_TABLET")){
            cont.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(10)));
        } else {
            DividerView dv = new DividerView(ctx,true);
            RelativeLayout.LayoutParams divParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,1);
            final int es = DensityUtils.dpToPx(10);
            divParams.setMargins(es,0,es,0);
            // The logo's BELOW rule refers to this id as the literal 61, so the two must match.
            dv.setId(61);
            cont.addView(dv,divParams);
            LinearLayout logo = new LinearLayout(getContext());
            RelativeLayout.LayoutParams div2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            div2Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            div2Params.addRule(RelativeLayout.BELOW,61);
            logo.setGravity(Gravity.CENTER_HORIZONTAL);
            cont.addView(logo,div2Params);
            footerImage = new ImageView(this.getContext());
            AccountInfo info = CheckoutSession.getInstance().getAccountInfo();
            // The account type is compared as an exact string; a null info or type, or any other
            // value, falls through to the default footer image.
            if(info != null && info.getAccountType() != null && info.getAccountType().equals("AndroidTapp")) {
                footerImage.setImageBitmap(ResourceUtils.getBitmap(R.drawable.zooz_footer_tapp));
            } else if(info != null && info.getAccountType() != null && info.getAccountType().equals("Payoneer")) {
                footerImage.setImageBitmap(ResourceUtils.getBitmap(R.drawable.zooz_footer_payoneer));
            } else {
                footerImage.setImageBitmap(ResourceUtils.getBitmap(R.drawable.zooz_footer));
            }
            footerImage.setOnClickListener(new FooterClickListener(this));
            LinearLayout.LayoutParams imageFooterParams;
            // Logo size is 400 by 50 dp on tablets and 280 by 39 dp on phones.
            if(isTablet){
                imageFooterParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(400), DensityUtils.dpToPx(50));
            } else {
                imageFooterParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(280), DensityUtils.dpToPx(39));
            }
            logo.addView(footerImage, imageFooterParams);
        }
        // super.addView and super.setGravity act on this LinearLayout itself, centering its single
        // child horizontally.
        super.addView(cont);
        super.setGravity(Gravity.CENTER_HORIZONTAL);
    }

}
