package com.ixrerex.netswipe.sdk.device;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ixrerex.netswipe.sdk.enums.Orientation;
import com.ixrerex.netswipe.sdk.overlay.BitmapSurfaceView;
import com.ixrerex.netswipe.sdk.overlay.CardFormViews;
import com.ixrerex.netswipe.sdk.overlay.RotatableImageView;
import com.ixrerex.netswipe.sdk.overlay.RotatableLinearLayout;
import com.ixrerex.netswipe.sdk.overlay.RotatedTextView;
import com.ixrerex.netswipe.sdk.overlay.ScanFrameLayout;

/**
 * Turns the views of the scan screen to the orientation of the device.
 */
public class ViewRotationUtils {

	public static void rotateViews(RotatableLinearLayout hint, RotatableImageView hintIcon, RotatedTextView hintText, ScanFrameLayout frame,
			BitmapSurfaceView preview, Orientation orientation) {
		hint.setAngle(orientation.getDegrees());
		hintIcon.setAngle(orientation.getDegrees());
		hintText.setAngle(orientation.getDegrees());
		frame.invalidate();
		preview.invalidate();
	}

	public static void rotateView(int degrees, View view) {
		if (view instanceof RotatableLinearLayout)
			((RotatableLinearLayout) view).setAngle(degrees);
		else if (view instanceof RotatableImageView)
			((RotatableImageView) view).setAngle(degrees);
		else if (view instanceof RotatedTextView)
			((RotatedTextView) view).setAngle(degrees);
		else
			view.setRotation(degrees);
	}

	/**
	 * Turns the view at once from one angle to another.
	 */
	public static void rotateView(View view, int fromDegrees, int toDegrees) {
		animateRotation(view, fromDegrees, toDegrees, 0);
	}

	public static void animateRotation(View view, int fromDegrees, int toDegrees, int durationMillis) {
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(durationMillis);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	/**
	 * Shows the scanning line that sweeps along the card frame: the upright edge image in the portrait orientations,
	 * the lying one otherwise. A previous sweep is stopped.
	 *
	 * @return the line and its animation, or null if the screen has no such line
	 */
	public static Pair<ImageView, TranslateAnimation> placeScanLine(Activity activity, Orientation orientation, TranslateAnimation previous) {
		if (previous != null)
			previous.cancel();
		boolean upright = orientation == Orientation.PORTRAIT || orientation == Orientation.INVERTED_PORTRAIT;
		ImageView line = (ImageView) activity.findViewById(upright ? CardFormViews.leftEdgeImageId : CardFormViews.topEdgeImageId);
		View other = activity.findViewById(upright ? CardFormViews.topEdgeImageId : CardFormViews.leftEdgeImageId);
		if (line == null || other == null)
			return null;
		other.clearAnimation();
		other.setVisibility(View.INVISIBLE);
		TranslateAnimation animation = upright
				? new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.9f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f)
				: new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.9f);
		animation.setDuration(1500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		line.setVisibility(View.VISIBLE);
		line.startAnimation(animation);
		return new Pair<ImageView, TranslateAnimation>(line, animation);
	}
}
