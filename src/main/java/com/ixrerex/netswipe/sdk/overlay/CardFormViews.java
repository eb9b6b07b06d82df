/*
 * Builds the card-capture screens in code: a camera scan screen, a manual card-entry form, the
 * icon and title bar that both of them embed, and a helper that centers a layout on a dimmed
 * backdrop. Every view gets a fixed integer ID from a static counter when the class loads, and
 * rules inside the layouts refer to siblings by those IDs. Each create method first reads the
 * activity's display metrics into static fields and then converts dp sizes with them, so density,
 * margin and maximum width always reflect the last activity passed in. createManualEntryView
 * advances the same counter for each extra field, which changes what getNextId reports afterwards.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.device.CardFieldSpec;
import com.ixrerex.netswipe.sdk.device.DisplayUtils;
import com.ixrerex.netswipe.sdk.device.MaskingTransformation;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;

import java.util.ArrayList;
import java.util.Iterator;

public class CardFormViews
{
	/**
	 * Display width in pixels, set by initMetrics and read only there to derive marginPx.
	 */
	private static int screenWidth;
	/**
	 * Inset around the preview and frame-edge images, one thirty-sixth of the screen width: a 1080
	 * px wide screen gives 30 px.
	 */
	private static int marginPx;
	/**
	 * Next free view ID. Static initializers run in textual order, so the constants below take 1,
	 * 2, 3 and so on in declaration order, with frameId = 1; reordering or inserting a constant
	 * shifts every later value.
	 */
	private static int idCounter = 1;

	/* Root views */
	public static final int frameId = idCounter++;
	public static final int overlayId = idCounter++;
	public static final int cardFrameId = idCounter++;
	public static final int previewImageId = idCounter++;
	public static final int leftEdgeImageId = idCounter++;
	public static final int topEdgeImageId = idCounter++;
	public static final int hintContainerId = idCounter++;
	public static final int hintIconId = idCounter++;
	public static final int hintTextId = idCounter++;
	public static final int cardViewId = idCounter++;
	public static final int topBarId = idCounter++;
	public static final int brandRowId = idCounter++;
	/**
	 * Logo IDs; a logo view exists only when its card type is in the list given to
	 * createCardScanView.
	 */
	public static final int mastercardIconId = idCounter++;
	public static final int visaIconId = idCounter++;
	public static final int amexIconId = idCounter++;
	public static final int dinersIconId = idCounter++;
	public static final int discoverIconId = idCounter++;
	public static final int unionpayIconId = idCounter++;
	public static final int jcbIconId = idCounter++;
	/* error view */
	public static final int bottomBarId = idCounter++;
	/* Manual entry view */
	public static final int ccHeaderRowId = idCounter++;
	public static final int ccIconId = idCounter++;
	public static final int ccLabelId = idCounter++;
	public static final int progressTextId = idCounter++;
	public static final int cardNumberFieldId = idCounter++;
	public static final int expiresLabelId = idCounter++;
	public static final int expiresFieldId = idCounter++;
	public static final int expiryMonthFieldId = idCounter++;
	public static final int expiryYearFieldId = idCounter++;
	public static final int cvvLabelId = idCounter++;
	public static final int cvvFieldId = idCounter++;
	public static final int finishButtonId = idCounter++;
	public static final int doneButtonId = idCounter++;
	public static final int finishingButtonId = idCounter++;
	public static final int rescanButtonId = idCounter++;
	public static final int manualEntryButtonId = idCounter++;
	public static final int topBarLayoutId = idCounter++;
	public static final int footerLayoutId = idCounter++;
	public static final int topIconId = idCounter++;
	public static final int topRightRowId = idCounter++;
	public static final int leftIconId = idCounter++;
	public static final int leftGlowIconId = idCounter++;
	public static final int rightColumnId = idCounter++;
	public static final int rightIconId = idCounter++;
	public static final int titleTextId = idCounter++;
	public static final int dropdownToggleId = idCounter++;
	public static final int flashOnEntryId = idCounter++;
	public static final int flashOffEntryId = idCounter++;
	public static final int keyInEntryId = idCounter++;
	public static final int cameraSwitchEntryId = idCounter++;
	/**
	 * These three go on the LabeledEditLayout and DateEntryLayout wrappers, not on the EditTexts,
	 * which use the field IDs above.
	 */
	public static final int cardNumberInputId = idCounter++;
	public static final int expiresInputId = idCounter++;
	public static final int cvvInputId = idCounter++;

	public static final int errorTextViewId = idCounter++;
	public static final int actionButtonId = idCounter++;
	public static final int keyInButtonId = idCounter++;

	/**
	 * initMetrics overwrites this on the next call to any create method, so a value set here lasts
	 * only until then.
	 */
	public static void setDensity(float d)
	{
		density = d;
	}

	/**
	 * Also replaced by initMetrics, with 450 dp in pixels, whenever a create method runs.
	 */
	public static void setMaxWidth(int mx)
	{
		maxWidth = mx;
	}

	/**
	 * Applies only to views built after this call; with null, the plain labels keep the platform
	 * face and the bold ones use the default face in bold.
	 */
	public static void setTypeface(Typeface tf)
	{
		typeface = tf;
	}

	/**
	 * Custom selection action-mode callbacks exist from API 11 (Honeycomb) on; on older releases
	 * the field is left as it is.
	 */
	public static void disableSelectionMenu(EditText et)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			et.setCustomSelectionActionModeCallback(new SelectionMenuBlocker());
		}
	}

	public static Typeface getTypeface()
	{
		return typeface;
	}

	/* INTERNALS */
	private static Typeface typeface = null;
	/**
	 * 0 until initMetrics or setMaxWidth runs.
	 */
	private static int maxWidth = 0;

	public static int getMaxWidth()
	{
		return maxWidth;
	}

	/**
	 * Pixels per dp; stays -1, and getDensity returns -1, until initMetrics or setDensity has run.
	 */
	private static float density = -1;

	public static float getDensity()
	{
		return density;
	}

	private static void initMetrics(Activity activity)
	{
		DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
		density = displaymetrics.density;
		// Density is passed on before any CardLogoResources bitmap is fetched in the create
		// methods.
		CardLogoResources.setDensity(density);
		screenWidth = displaymetrics.widthPixels;
		marginPx = (int) (screenWidth / 36f);
		maxWidth = (int) DisplayUtils.dpToPx(activity, 450);
	}

	/* PUBLIC STATICS */

	public static int getNextId()
	{
		// Returns the counter without advancing it, which is the lowest ID not yet handed out;
		// each manual form built with N extra fields raises it by 3·N.
		return idCounter;
	}

	/**
	 * Places its children with ID-based RelativeLayout rules: one icon at the top left, a
	 * single-icon column at the right, a two-icon slot to the left of that column, and a one-line
	 * title filling the gap between the left icon and the slot. No icon is given an image here.
	 */
	public static RelativeLayout createTopBar(Activity activity)
	{
		initMetrics(activity);

		// dp to px with round-to-nearest: 44 dp at density 2.625 gives 115.5 + 0.5 = 116 px. bwl
		// is the side of every square icon; pad is 5 dp.
		int bwl = (int) (44f * density + 0.5f);
		int pad = (int) (5f * density + 0.5f);

		RelativeLayout.LayoutParams paramsL = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsL.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		RelativeLayout rl = new RelativeLayout(activity);
		rl.setLayoutParams(paramsL);
		rl.setPadding(0, 0, 0, 0);
		rl.setId(topBarLayoutId);

		// left side icon
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(bwl, bwl);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		RotatableImageView rmvit = new RotatableImageView(activity);
		rmvit.setLayoutParams(iconParams);
		rmvit.setPadding(pad, pad, pad, pad);
		rmvit.setId(topIconId);

		rl.addView(rmvit);

		// right side icon container
		RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(bwl, bwl);
		// Anchors to the left icon by ID, which resolves only because that icon is a sibling in
		// the same RelativeLayout.
		ip.addRule(RelativeLayout.ALIGN_TOP, topIconId);
		ip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		RelativeLayout rl1 = new RelativeLayout(activity);
		rl1.setLayoutParams(ip);
		rl1.setId(rightColumnId);

		rl.addView(rl1);

		RotatableImageView mvi = new RotatableImageView(activity);
		mvi.setLayoutParams(new RelativeLayout.LayoutParams(bwl, bwl));
		mvi.setId(rightIconId);
		rl1.addView(mvi);

		// container left of the right icon, 2 icons
		ip = new RelativeLayout.LayoutParams(bwl, bwl);
		// The two-icon slot sits directly left of the right column and shares its top edge.
		ip.addRule(RelativeLayout.ALIGN_TOP, rightColumnId);
		ip.addRule(RelativeLayout.LEFT_OF, rightColumnId);

		RelativeLayout rl2 = new RelativeLayout(activity);
		rl2.setLayoutParams(ip);
		rl2.setId(topRightRowId);

		rl.addView(rl2);

		mvi = new RotatableImageView(activity);
		mvi.setLayoutParams(new RelativeLayout.LayoutParams(bwl, bwl));
		mvi.setId(leftIconId);
		rl2.addView(mvi);

		// Neither icon in the slot has position rules, so both sit at the slot's origin and
		// overlap; the glow icon, added second, draws over the first.
		mvi = new RotatableImageView(activity);
		mvi.setLayoutParams(new RelativeLayout.LayoutParams(bwl, bwl));
		mvi.setId(leftGlowIconId);
		rl2.addView(mvi);

		// Title width runs from the left icon to the two-icon slot, its bottom aligns with the
		// left icon, and longer text is cut to one line ending in an ellipsis.
		RelativeLayout.LayoutParams ttp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ttp.addRule(RelativeLayout.LEFT_OF, topRightRowId);
		ttp.addRule(RelativeLayout.RIGHT_OF, topIconId);
		ttp.addRule(RelativeLayout.ALIGN_BOTTOM, topIconId);

		TextView tt = new TextView(activity);
		tt.setLayoutParams(ttp);
		tt.setGravity(Gravity.CENTER_VERTICAL);
		tt.setPadding(pad, 0, pad, 0);
		tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tt.setId(titleTextId);
		tt.setMaxLines(1);
		tt.setEllipsize(TextUtils.TruncateAt.END);

		if (typeface != null)
			tt.setTypeface(typeface);

		rl.addView(tt);

		return rl;
	}

	/**
	 * Children draw in add order, later over earlier: camera surface, dimming overlay, scan frame,
	 * hidden preview image, hint, brand-logo row, top bar, and the error bar on top. cts sets
	 * which logos appear and in what order; manualEntry is only passed on to ErrorView.
	 */
	public static RelativeLayout createCardScanView(Activity activity, ArrayList<CreditCardType> cts, boolean manualEntry)
	{
		initMetrics(activity);

		// Both screen roots carry frameId, so either root can be found by the same ID.
		RelativeLayout r = new RelativeLayout(activity);
		r.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		r.setBackgroundColor(Color.BLACK);
		r.setId(frameId);

		BitmapSurfaceView rsv = new BitmapSurfaceView(activity);
		RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		sp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rsv.setLayoutParams(sp);
		rsv.setId(cardViewId);
		r.addView(rsv);

		DimOverlayView dov = new DimOverlayView(activity);
		dov.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dov.setId(overlayId);
		r.addView(dov);

		// The scan frame gets no layout params here; the two edge images are added into it, and
		// the hint container is placed below it by ID.
		ScanFrameLayout fl = new ScanFrameLayout(activity);
		fl.setId(cardFrameId);
		r.addView(fl);

		// The preview starts INVISIBLE rather than GONE, so it keeps its centered, inset space in
		// the layout while hidden.
		ImageView miv = new ImageView(activity);

		RelativeLayout.LayoutParams cvp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cvp.addRule(RelativeLayout.CENTER_IN_PARENT);
		cvp.setMargins(marginPx, marginPx, marginPx, marginPx);

		miv.setLayoutParams(cvp);
		miv.setAdjustViewBounds(true);
		miv.setScaleType(ScaleType.CENTER_INSIDE);
		miv.setVisibility(View.INVISIBLE);
		miv.setId(previewImageId);

		r.addView(miv);

		// FrameLayout ImageView stuff

		ImageView edgeImage = new ImageView(activity);

		// Left edge of the frame: full height, aligned left, bitmap stretched by FIT_XY; hidden at
		// start like the top edge.
		RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		ip.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ip.addRule(RelativeLayout.CENTER_VERTICAL);
		ip.setMargins(marginPx, marginPx, marginPx, marginPx);

		edgeImage.setLayoutParams(ip);
		edgeImage.setAdjustViewBounds(true);
		edgeImage.setScaleType(ScaleType.FIT_XY);
		edgeImage.setVisibility(View.INVISIBLE);
		edgeImage.setImageBitmap(CardLogoResources.getBitmap(CardLogoResources.FRAME_EDGE));
		edgeImage.setId(leftEdgeImageId);

		fl.addView(edgeImage);

		// top side, edge image rotated by 90 degrees
		edgeImage = new ImageView(activity);

		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llp.setMargins(marginPx, marginPx, marginPx, marginPx);

		edgeImage.setLayoutParams(llp);
		edgeImage.setAdjustViewBounds(true);
		edgeImage.setScaleType(ScaleType.FIT_XY);
		edgeImage.setVisibility(View.INVISIBLE);
		// The top edge reuses the edge bitmap turned 90 degrees and spans the full width along the
		// top.
		edgeImage.setImageBitmap(CardLogoResources.rotateBitmap(CardLogoResources.getBitmap(CardLogoResources.FRAME_EDGE), 90f, CardLogoResources.FRAME_EDGE + 90));
		edgeImage.setId(topEdgeImageId);

		fl.addView(edgeImage);

		RotatableLinearLayout linearLayout = new RotatableLinearLayout(activity);
		ip = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ip.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Placed by reference to cardFrameId, so the scan frame must stay a sibling in r for this
		// rule to resolve.
		ip.addRule(RelativeLayout.BELOW, cardFrameId);

		linearLayout.setLayoutParams(ip);
		linearLayout.setId(hintContainerId);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		r.addView(linearLayout);

		RotatableImageView rmvi = new RotatableImageView(activity);
		rmvi.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		rmvi.setImageBitmap(CardLogoResources.getBitmap(CardLogoResources.HINT_ICON));
		rmvi.setId(hintIconId);

		linearLayout.addView(rmvi);

		RotatedTextView rmvt = new RotatedTextView(activity);
		rmvt.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		rmvt.setText(StringResolver.getLocalizedString(activity, "align_card_to_frame"));
		rmvt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		rmvt.setTextColor(Color.WHITE);
		if (typeface != null)
		{
			rmvt.setTypeface(typeface);
		}
		rmvt.setId(hintTextId);

		linearLayout.addView(rmvt);

		// card brand logos on a solid background
		LinearLayout rl = new LinearLayout(activity);
		// Logo strip pinned to the bottom on a black background; the row's CENTER gravity keeps
		// the logos grouped in the middle.
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		rl.setGravity(Gravity.CENTER);
		rl.setLayoutParams(imageParams);
		rl.setBackgroundColor(Color.BLACK);
		// 8 dp above and below the logos: at density 1.5 that is 12.5, truncated to 12 px.
		rl.setPadding(0, (int) (8.0f * density + 0.5f), 0, (int) (8.0f * density + 0.5f));
		rl.setId(brandRowId);

		r.addView(rl);

		ImageView logoView = null;
		// f becomes true after the first logo, so spacers go only between logos: three logos give
		// logo, gap, logo, gap, logo.
		boolean f = false;
		for (Iterator<CreditCardType> iterator = cts.iterator(); iterator.hasNext();)
		{
			// Types without a case fall to default and add nothing; a type listed twice adds two
			// logo views with the same ID.
			switch (iterator.next())
			{
				case VISA:
					logoView = new ImageView(activity);
					logoView.setImageBitmap(CardLogoResources.getBitmap(CardLogoResources.VISA_LOGO));
					logoView.setId(visaIconId);
					break;
				case MASTER_CARD:
					logoView = new ImageView(activity);
					logoView.setImageBitmap(CardLogoResources.getBitmap(CardLogoResources.MASTER_CARD_LOGO));
					logoView.setId(mastercardIconId);
					break;
				case DINERS_CLUB:
					logoView = new ImageView(activity);
					logoView.setImageBitmap(CardLogoResources.getBitmap(CardLogoResources.DINERS_CLUB_LOGO));
					logoView.setId(dinersIconId);
					break;
				case DISCOVER:
					logoView = new ImageView(activity);
					logoView.setImageBitmap(CardLogoResources.getBitmap(CardLogoResources.DISCOVER_LOGO));
					logoView.setId(discoverIconId);
					break;
				case AMERICAN_EXPRESS:
					logoView = new ImageView(activity);
					logoView.setImageBitmap(CardLogoResources.getBitmap(CardLogoResources.AMERICAN_EXPRESS_LOGO));
					logoView.setId(amexIconId);
					break;
				case CHINA_UNIONPAY:
					logoView = new ImageView(activity);
					logoView.setImageBitmap(CardLogoResources.getBitmap(CardLogoResources.CHINA_UNIONPAY_LOGO));
					logoView.setId(unionpayIconId);
					break;
				case JCB:
					logoView = new ImageView(activity);
					logoView.setImageBitmap(CardLogoResources.getBitmap(CardLogoResources.JCB_LOGO));
					logoView.setId(jcbIconId);
					break;
				default:
					logoView = null;
			}

			if (logoView != null)
			{
				// Each logo is 36 dp tall; adjustViewBounds with FIT_CENTER lets its width follow
				// the bitmap's aspect ratio.
				logoView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (36f * density + 0.5f)));
				logoView.setEnabled(false);
				logoView.setScaleType(ScaleType.FIT_CENTER);
				logoView.setAdjustViewBounds(true);

				// spacer between logos
				if (f)
				{
					View d = new View(activity);
					// Spacer is 12 dp wide and 1 px tall: 12 dp at density 2 gives 24 px.
					d.setLayoutParams(new RelativeLayout.LayoutParams((int) (12f * density + 0.5f), 1));
					rl.addView(d);
				}
				rl.addView(logoView);
				f = true;
			}
		}

		// Added after the logos so it draws above them; createTopBar runs initMetrics again with
		// the same activity.
		r.addView(createTopBar(activity));

		ErrorView ev = new ErrorView(activity, manualEntry, typeface);
		ev.setId(bottomBarId);

		r.addView(ev);

		return r;
	}

	/**
	 * Returns a white RelativeLayout: the top bar, then a ScrollView below it holding one vertical
	 * column with the card-number row, expiry, CVV, one labeled field per requiredFields entry,
	 * and a button row. enterExtraData only chooses the progress text.
	 */
	public static RelativeLayout createManualEntryView(Activity activity, boolean enterExtraData, ArrayList<CardFieldSpec> requiredFields)
	{
		initMetrics(activity);

		// cs is the ScrollView margin and side the card icon's left padding, both in dp.
		int cs = 12;
		int side = 12;

		RelativeLayout rl = new RelativeLayout(activity);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rl.setId(frameId);

		RelativeLayout cb = createTopBar(activity);
		rl.addView(cb);

		rl.setBackgroundColor(Color.WHITE);

		ScrollView sv = new ScrollView(activity);
		RelativeLayout.LayoutParams ml = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ml.addRule(RelativeLayout.BELOW, topBarLayoutId);
		// Left, right and top margins only; bottom stays 0. 12 dp at density 3 gives 36.5,
		// truncated to 36 px.
		ml.leftMargin = ml.rightMargin = ml.topMargin = (int) (cs * density + 0.5f);

		sv.setLayoutParams(ml);

		LinearLayout lin1 = new LinearLayout(activity);
		lin1.setOrientation(LinearLayout.VERTICAL);

		LinearLayout l = new LinearLayout(activity);
		l.setGravity(Gravity.CENTER_VERTICAL);
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setId(ccHeaderRowId);

		ImageView iv = new ImageView(activity);
		iv.setId(ccIconId);
		iv.setPadding((int) (side * density + 0.5f), 0, 0, 0);
		iv.setImageBitmap(CardLogoResources.getBitmap(CardLogoResources.CREDIT_CARD_ICON));

		l.addView(iv);

		TextView rt = new TextView(activity);
		rt.setId(ccLabelId);
		rt.setText(StringResolver.getLocalizedString(activity, "credit_card_label"));
		rt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Without a custom typeface, passing null with BOLD still yields the default face in bold;
		// the same pattern recurs for each label below.
		if (typeface == null)
		{
			rt.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			rt.setTypeface(typeface, Typeface.BOLD);
		}

		// CARD NUMBER
		EditText cardNumberField = new EditText(activity);
		cardNumberField.setId(cardNumberFieldId);
		cardNumberField.setHint("1234 1234 1234 1234");
		cardNumberField.setGravity(Gravity.LEFT);
		cardNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// The field starts disabled; the key listener admits only digits and spaces,
		// MaskingTransformation alters what is displayed, and the long-press selection menu is
		// suppressed.
		cardNumberField.setInputType(InputType.TYPE_NULL);
		cardNumberField.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
		cardNumberField.setEnabled(false);
		cardNumberField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		cardNumberField.setTransformationMethod(MaskingTransformation.getInstance());

		if (typeface != null)
			cardNumberField.setTypeface(typeface);

		disableSelectionMenu(cardNumberField);

		// The label rt is not added to the row itself; LabeledEditLayout receives it together with
		// the card-number field.
		LabeledEditLayout ps = new LabeledEditLayout(activity, cardNumberField, rt, density);
		ps.setId(cardNumberInputId);
		l.addView(ps);

		TextView cpTextView = new TextView(activity);
		cpTextView.setId(progressTextId);

		// Starts GONE, so it takes no room in the header row until shown; enterExtraData only
		// picks which wording it holds.
		if (enterExtraData)
		{
			cpTextView.setText(StringResolver.getLocalizedString(activity, "credit_card_progress_text"));
		}
		else
		{
			cpTextView.setText(StringResolver.getLocalizedString(activity, "credit_card_progress_text_no_input"));
		}

		cpTextView.setPadding((int) (8 * density + 0.5f), 0, 0, 0);
		cpTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		if (typeface == null)
		{
			cpTextView.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			cpTextView.setTypeface(typeface, Typeface.BOLD);
		}
		cpTextView.setVisibility(View.GONE);

		l.addView(cpTextView);

		lin1.addView(l, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// EXPIRES

		rt = new TextView(activity);

		rt.setText(StringResolver.getLocalizedString(activity, "enter_card_details_expires"));
		rt.setId(expiresLabelId);
		rt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		if (typeface == null)
		{
			rt.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			rt.setTypeface(CardFormViews.getTypeface(), Typeface.BOLD);
		}

		EditText digitField = new EditText(activity);
		digitField.setId(expiresFieldId);
		digitField.setHint(StringResolver.getLocalizedString(activity, "enter_card_details_expires_hint"));
		digitField.setGravity(Gravity.LEFT);
		digitField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		digitField.setInputType(InputType.TYPE_NULL);
		digitField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		// Expiry accepts digits only, at most 7 characters, and cannot take focus.
		digitField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
		digitField.setFocusable(false);

		if (typeface != null)
			digitField.setTypeface(typeface);

		disableSelectionMenu(digitField);

		DateEntryLayout dateLayout = new DateEntryLayout(activity, digitField, rt, density);
		// 8 dp top padding separates each row below the header from the one above it.
		dateLayout.setPadding(0, (int) (8.0f * density + 0.5f), 0, 0);
		dateLayout.setId(expiresInputId);
		lin1.addView(dateLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// CVV

		rt = new TextView(activity);
		rt.setText(StringResolver.getLocalizedString(activity, "enter_card_details_cvv"));
		rt.setId(cvvLabelId);
		rt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		if (typeface == null)
		{
			rt.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			rt.setTypeface(getTypeface(), Typeface.BOLD);
		}

		digitField = new EditText(activity);
		digitField.setId(cvvFieldId);
		digitField.setGravity(Gravity.LEFT);
		digitField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		digitField.setInputType(InputType.TYPE_NULL);
		digitField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		// CVV shows dots through PasswordTransformationMethod and holds at most 4 digits; unlike
		// the card-number field it stays enabled and focusable.
		digitField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		digitField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

		if (typeface != null)
			digitField.setTypeface(typeface);

		disableSelectionMenu(digitField);

		ps = new LabeledEditLayout(activity, digitField, rt, density);
		ps.setPadding(0, (int) (8.0f * density + 0.5f), 0, 0);
		ps.setId(cvvInputId);
		lin1.addView(ps, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// additional fields

		for (Iterator<CardFieldSpec> f = requiredFields.iterator(); f.hasNext();)
		{
			// Each extra field takes three fresh IDs from the shared counter (label, field,
			// wrapper), so every form build consumes new ones: two extra fields use six.
			CardFieldSpec cfs = f.next();
			rt = new TextView(activity);
			rt.setText(cfs.getLabel());
			rt.setId(idCounter++);
			rt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			if (typeface == null)
			{
				rt.setTypeface(null, Typeface.BOLD);
			}
			else
			{
				rt.setTypeface(CardFormViews.getTypeface(), Typeface.BOLD);
			}

			EditText customField = new EditText(activity);
			customField.setId(idCounter++);
			customField.setHint(cfs.getHint());
			customField.setGravity(Gravity.LEFT);
			customField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// -1 means the spec sets no input type, leaving the EditText's default in place.
			if (cfs.getInputType() != -1)
			{
				customField.setInputType(cfs.getInputType());
			}

			if (typeface != null)
				customField.setTypeface(typeface);

			LabeledEditLayout customLayout = new LabeledEditLayout(activity, customField, rt, density);
			customLayout.setPadding(0, (int) (8.0f * density + 0.5f), 0, 0);
			customLayout.setId(idCounter++);
			lin1.addView(customLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		LinearLayout lb = new LinearLayout(activity);

		// 24 dp gap between the last field and the buttons.
		lb.setPadding(0, (int) (24.0f * density + 0.5f), 0, 0);
		lb.setOrientation(LinearLayout.HORIZONTAL);

		// One LayoutParams with weight 1 is shared by all five buttons, so visible buttons split
		// the row evenly, and editing it for one button changes all of them.
		LinearLayout.LayoutParams lch = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lch.weight = 1;

		// Only this finish button is visible at creation, and it starts disabled; the other four
		// start GONE and take no space until shown.
		Button b = new Button(activity);
		b.setText(StringResolver.getLocalizedString(activity, "enter_card_details_finish"));
		b.setId(finishButtonId);
		b.setEnabled(false);
		b.setLayoutParams(lch);

		if (typeface != null)
			b.setTypeface(typeface);

		// Finishing variant, built disabled and GONE.
		PieButton pie = new PieButton(activity);
		pie.setText(StringResolver.getLocalizedString(activity, "enter_card_details_finishing"));
		pie.setId(finishingButtonId);
		pie.setEnabled(false);
		pie.setVisibility(View.GONE);
		pie.setLayoutParams(lch);

		if (typeface != null)
			pie.setTypeface(typeface);

		Button doneButton = new Button(activity);
		doneButton.setText(StringResolver.getLocalizedString(activity, "done_button"));
		doneButton.setId(doneButtonId);
		doneButton.setVisibility(View.GONE);
		doneButton.setLayoutParams(lch);

		if (typeface != null)
			doneButton.setTypeface(typeface);

		Button rescanButton = new Button(activity);
		rescanButton.setText(StringResolver.getLocalizedString(activity, "enter_card_details_rescan"));
		rescanButton.setId(rescanButtonId);
		rescanButton.setVisibility(View.GONE);
		rescanButton.setLayoutParams(lch);

		if (typeface != null)
			rescanButton.setTypeface(typeface);

		Button manualEntryButton = new Button(activity);
		manualEntryButton.setText(StringResolver.getLocalizedString(activity, "enter_card_details_manual_entry"));
		manualEntryButton.setId(manualEntryButtonId);
		manualEntryButton.setVisibility(View.GONE);
		manualEntryButton.setLayoutParams(lch);

		if (typeface != null)
			manualEntryButton.setTypeface(typeface);

		// Add order fixes the left-to-right order of whichever buttons are visible.
		lb.addView(b);
		lb.addView(pie);
		lb.addView(doneButton);
		lb.addView(rescanButton);
		lb.addView(manualEntryButton);
		lin1.addView(lb, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		sv.addView(lin1);
		rl.addView(sv);

		return rl;
	}

	/**
	 * Adds the RelativeLayout as child to a new RelativeLayout so it will be centered in context,
	 * on a semi-transparent black background.
	 *
	 * @param x the layout to wrap
	 * @param wi width of the wrapped layout
	 * @param he height of the wrapped layout
	 * @return RelativeLayout containing the wrapped view
	 */
	public static RelativeLayout wrapCentered(RelativeLayout x, int wi, int he)
	{
		// The cast requires x to already carry RelativeLayout.LayoutParams, as each create method
		// here sets; without params set, getLayoutParams returns null and the width assignment
		// throws. The same object is changed and reapplied.
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) x.getLayoutParams();
		params.width = wi;
		params.height = he;
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		x.setLayoutParams(params);

		RelativeLayout wrapper = new RelativeLayout(x.getContext());
		wrapper.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// x must not have a parent yet; addView throws if it is already attached elsewhere.
		wrapper.addView(x);

		// ARGB color: alpha 0x80 (128 of 255, about half) over black.
		wrapper.setBackgroundColor(Color.parseColor("#80000000"));

		return wrapper;
	}
}
