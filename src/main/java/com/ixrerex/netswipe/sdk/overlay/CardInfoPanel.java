package com.ixrerex.netswipe.sdk.overlay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.device.DisplayUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides a helper class for rendering the card info panel.
 */
public class CardInfoPanel {
  private ImageView mainImage;
  private TextView titleText;
  private RotatableLinearLayout entryList;
  private ImageView rightImage;
  RelativeLayout dropdownContainer;
  private ImageView leftImage;
  private RotatableImageView glowImage;
  private RelativeLayout leftContainer;
  private RelativeLayout rightContainer;
  private RelativeLayout root;
  private boolean useImageEntries = false;
  private LinkedHashMap entries;
  private int baseColor;
  private int[] gradientColors;
  private GradientDrawable.Orientation gradientOrientation;
  private int panelColor;
  private int glowColor;
  private int textColor;
  private Bitmap placeholderImage;
  private float scale;
  private boolean panelEnabled = true;

  /**
   * @param parent rootview
   */
  public CardInfoPanel(RelativeLayout parent, float scale) {
    // obtain instances of each of the child views.
    this.scale = scale;
    // The top bar is looked up by topBarLayoutId, and the dropdown below is placed with BELOW
    // against that same id, so the two have to stay in step.
    root = (RelativeLayout) parent.findViewById(CardFormViews.topBarLayoutId);
    entries = new LinkedHashMap();

    mainImage = (ImageView) root.findViewById(CardFormViews.topIconId);
    mainImage.setLongClickable(true);
    mainImage.setOnTouchListener(new VersionToastTouchListener(this, parent));

    titleText = (TextView) root.findViewById(CardFormViews.titleTextId);

    leftContainer = (RelativeLayout) root.findViewById(CardFormViews.topRightRowId);
    rightContainer = (RelativeLayout) root.findViewById(CardFormViews.rightColumnId);

    leftImage = (ImageView) root.findViewById(CardFormViews.leftIconId);
    rightImage = (ImageView) root.findViewById(CardFormViews.rightIconId);
    glowImage = (RotatableImageView) root.findViewById(CardFormViews.leftGlowIconId);

    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    // The dropdown area spans the parent's full width and reaches from the bottom edge of the top
    // bar down to the parent's bottom.
    relativeLayoutParams.addRule(RelativeLayout.BELOW, CardFormViews.topBarLayoutId);
    // this transparent relativeLayout fills the area below the panel and
    // holds the dropdown entry list; clicking it hides the dropdown.
    dropdownContainer = new RelativeLayout(parent.getContext());
    dropdownContainer.setLayoutParams(relativeLayoutParams);
    // The dropdown starts hidden. Only refreshVisibility and setDropdownVisible change it after
    // that.
    dropdownContainer.setVisibility(View.INVISIBLE);
    dropdownContainer.setBackgroundColor(Color.TRANSPARENT);
    dropdownContainer.setOnClickListener(new HideOnClickListener(this));

    relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    // this vertical linear layout row contains all entries of the panel.
    entryList = new RotatableLinearLayout(parent.getContext());
    entryList.setLayoutParams(relativeLayoutParams);
    entryList.setOrientation(LinearLayout.VERTICAL);
    // The list reuses the drawable the top bar has right now. setBaseColor and setGradient later
    // give root a new drawable, so the list keeps this one until setPanelColor replaces it.
    entryList.setBackgroundDrawable(root.getBackground());

    dropdownContainer.addView(entryList);
    // The container is added as the parent's last child, so it is drawn above the views the parent
    // already holds.
    parent.addView(dropdownContainer);

  }

  /**
   * This does nothing until a non-empty gradient has been set, so setBaseColor alone leaves the
   * background unchanged. The base colour is layer 0 and the gradient or solid fill is layer 1.
   */
  private void updateBackground() {
    Drawable[] drawables = new Drawable[2];

    if (gradientColors != null && gradientColors.length != 0) {
      if (gradientColors.length == 1) {
        ShapeDrawable element = new ShapeDrawable(new RectShape());
        element.getPaint().setColor(gradientColors[0]);
        drawables[1] = element;
      } else {
        drawables[1] = new GradientDrawable(gradientOrientation, gradientColors);
      }
      // base color layer
      ShapeDrawable element = new ShapeDrawable(new RectShape());
      element.getPaint().setColor(baseColor);
      drawables[0] = element;
      LayerDrawable gradientBackground = new LayerDrawable(drawables);
      // The top layer stops 2 px short of the bottom, so a 2 px strip of the base colour shows
      // along the bottom edge.
      gradientBackground.setLayerInset(1, 0, 0, 0, 2);

      root.setBackgroundDrawable(gradientBackground);
    }
  }

  /**
   * Adds an entry to the popup panel. This function will overwrite existing
   * entries with the same name!
   *
   * @param name
   *          The displayed name of the menu item.
   * @param cfg
   *          An overlay button config object.
   * @return Returns back the cfg object for chaining
   */
  public OverlayButtonConfig putEntry(String name, OverlayButtonConfig cfg) {
    // Replacing an existing name keeps that entry at its first insertion position. Nothing is
    // shown until rebuildEntries runs again.
    entries.put(name, cfg);
    return cfg;
  }

  public void refreshVisibility() {
    // This counts every entry, hidden ones included. With two or fewer entries, or with the panel
    // disabled, the dropdown is forced hidden.
    if (entries.size() <= 2 || !panelEnabled) {
      dropdownContainer.setVisibility(View.INVISIBLE);
    } else {
      // Each call flips the current state rather than setting a fixed one.
      dropdownContainer.setVisibility(dropdownContainer.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }
  }

  public void setBaseColor(int color) {
    baseColor = color;
    updateBackground();
  }

  public void setMainImage(Bitmap bitmap) {
    mainImage.setImageBitmap(bitmap);
  }

  public void setTitle(String title) {
    // The default title size is 18 sp.
    setTitleWithSize(title, 18);
  }

  public void setTitleWithSize(String title, int size) {
    titleText.setText(title);
    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    if(CardFormViews.getTypeface() != null)
      titleText.setTypeface(CardFormViews.getTypeface());
  }

  /**
   * Explicitly sets the visibility of the popup menu. Has no effect when
   * there are two entries or fewer.
   *
   * @param visible
   *          Whether the popup menu is visible.
   */
  public void setDropdownVisible(boolean visible) {
    if (entries.size() > 2)
      dropdownContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Sets a gradient for the background of the top panel. The gradient is drawn
   * over a solid color (the base color) and is made up of a series of colors;
   * a single color is drawn as a solid fill.
   *
   * @param gradientColors
   *          A list of colors.
   * @param orientation
   *          The gradient orientation.
   */
  public void setGradient(int[] gradientColors, GradientDrawable.Orientation orientation) {
    // The colours are copied, so later changes to the caller's array have no effect. An empty
    // array is stored but draws nothing. A null array throws here.
    this.gradientColors = new int[gradientColors.length];
    System.arraycopy(gradientColors, 0, this.gradientColors, 0, gradientColors.length);
    gradientOrientation = orientation;
    updateBackground();
  }

  public void rebuildEntries() {
    // iterate through the visible panel entries in insertion order. The first one goes to the left image,
    //  the second to the right image when there are at most two; the rest is added to the dropdown list.

    @SuppressWarnings("rawtypes")
    Iterator it = entries.entrySet().iterator();

    entryList.removeAllViews();

    // Each dropdown entry gets 12 dp of padding on every side.
    int buttonPadding = (int) DisplayUtils.dpToPx(entryList.getContext(), 12);

    int entrySize = entries.size();
    int disabledEntriesNum = 0;

    // The first pass counts hidden entries, so the second pass knows how many visible entries it
    // has to place.
    for (int i = 0; i < entrySize; ++i) {
      Map.Entry pairs = (Map.Entry) it.next();
      if (!((OverlayButtonConfig) pairs.getValue()).isVisible())
        ++disabledEntriesNum;
    }

    // Both slots are cleared first, so entries that were removed or hidden since the last rebuild
    // leave no icon or listener behind.
    leftImage.setImageBitmap(null);
    rightImage.setImageBitmap(null);
    leftImage.setOnClickListener(null);
    rightImage.setOnClickListener(null);

    it = entries.entrySet().iterator();

    // Here i counts visible entries only, because a hidden entry decrements it again before
    // skipping. Four visible entries A, B, C and D give: A on the left image, the right image as
    // the dropdown toggle, and B, C, D in the list.
    for (int i = 0; i < entrySize - disabledEntriesNum ; ++i) {
      @SuppressWarnings("rawtypes")
      Map.Entry pairs = (Map.Entry) it.next();
      if (!((OverlayButtonConfig) pairs.getValue()).isVisible()) {
        --i;
        continue;
      }

      // A single visible entry skips the left image and goes to the right image instead.
      if (i == 0 && entrySize - disabledEntriesNum != 1) {
        leftImage.setImageBitmap(((OverlayButtonConfig) pairs.getValue()).getIcon());
        leftImage.setOnClickListener(((OverlayButtonConfig) pairs.getValue()).getListener());
        if (((OverlayButtonConfig) pairs.getValue()).isHighlighted()) {
          // The glow colour is read here, so a setGlowColor call only takes effect on the next
          // rebuild.
          GlowAnimator animator = new GlowAnimator(((OverlayButtonConfig) pairs.getValue()).getIcon(), leftImage, glowImage, scale);
          animator.setColor(glowColor);
          ((OverlayButtonConfig) pairs.getValue()).setAnimator(animator);
        }
        leftImage.setTag(((OverlayButtonConfig) pairs.getValue()).getId());
        continue;
      } else if (i == 1 || entrySize - disabledEntriesNum == 1) {
        // with more than two entries the right image toggles the dropdown
        if (entrySize - disabledEntriesNum > 2) {
          rightImage.setImageBitmap(placeholderImage);
          rightImage.setOnClickListener(new ToggleVisibilityOnClickListener(this));
          // The right image takes the toggle id here and an entry's id otherwise, so its id
          // changes with the entry count.
          rightImage.setId(CardFormViews.dropdownToggleId);
        } else {
          rightImage.setImageBitmap(((OverlayButtonConfig) pairs.getValue()).getIcon());
          rightImage.setOnClickListener(((OverlayButtonConfig) pairs.getValue()).getListener());
          rightImage.setId(((OverlayButtonConfig) pairs.getValue()).getId());
          continue;
        }
      }

      View entry = null;
      if (useImageEntries) {
        RotatableImageView view = new RotatableImageView(entryList.getContext());
        view.setImageBitmap(((OverlayButtonConfig) pairs.getValue()).getIcon());
        entry = view;
      } else {
        RotatedTextView view = new RotatedTextView(entryList.getContext());
        view.setText((String) pairs.getKey());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setTextColor(textColor);
        if(CardFormViews.getTypeface() != null)
          view.setTypeface(CardFormViews.getTypeface());
        entry = view;
      }
      // Each list entry carries its config id.
      entry.setId(((OverlayButtonConfig) pairs.getValue()).getId());
      entry.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
      entry.setOnClickListener(((OverlayButtonConfig) pairs.getValue()).getListener());
      entryList.addView(entry);
    }
  }

  public void setPanelColor(int color) {
    panelColor = color;
    // This replaces the list background taken over from the top bar with a solid colour.
    entryList.setBackgroundColor(panelColor);
  }

  public void setPlaceholderImage(Bitmap bitmap) {
    placeholderImage = bitmap;
  }

  public void setPanelEnabled(boolean enabled) {
    panelEnabled = enabled;
    // While disabled, refreshVisibility also keeps the dropdown hidden.
    leftContainer.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    rightContainer.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
  }

  public ImageView getMainImage() {
    return mainImage;
  }

  public void setTextColor(int color) {
    textColor = color;
    titleText.setTextColor(textColor);
  }

  public RelativeLayout getLeftContainer() {
    return leftContainer;
  }

  public void setGlowColor(int glowColor) {
    this.glowColor = glowColor;
  }

  public RelativeLayout getRightContainer() {
    return rightContainer;
  }

  public RotatableLinearLayout getEntryList() {
    return entryList;
  }
}
