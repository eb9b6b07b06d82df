/*
 * A shared TransformationMethod and TextWatcher that shows text through MaskedText and briefly
 * reveals a single typed character. getTransformation clears old spans and tags a Spannable source
 * with a WeakViewSpan for the view. onTextChanged then needs that view to still be reachable: when
 * exactly one character is inserted, it covers it with a MaskRevealHandler that expires on its
 * own. Losing focus clears any reveal. The mask character and the disable switch are static, so
 * they affect every masked field.
 */
package com.ixrerex.netswipe.sdk.device;

import android.graphics.Rect;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.view.View;

public class MaskingTransformation implements TextWatcher,
		TransformationMethod {

	/**
	 * Lazily created single instance handed out by getInstance.
	 */
	private static MaskingTransformation me;

	static char maskChar = '\u2022';
	static boolean maskingDisabled = false;

	public static MaskingTransformation getInstance() {
		if (me != null)
			return me;

		me = new MaskingTransformation();

		return me;
	}

	@Override
	public void afterTextChanged(Editable text) {
		// nothing to do

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// nothing to do
	}

	private static void removeMaskSpans(Spannable spannable) {
		MaskRevealHandler[] mra = spannable.getSpans(0, spannable.length(),
				MaskRevealHandler.class);

		for (int i = 0; i < mra.length; i++)
			spannable.removeSpan(mra[i]);
	}

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {

		if (source instanceof Spannable) {
			Spannable text = (Spannable) source;

			WeakViewSpan[] wvsa = text.getSpans(0, text.length(),
					WeakViewSpan.class);

			for (int i = 0; i < wvsa.length; i++)
				text.removeSpan(wvsa[i]);

			removeMaskSpans(text);

			// A zero-length span at 0 records which view shows this text. It holds the view
			// weakly, so the text does not keep the view alive.
			text.setSpan(new WeakViewSpan(view), 0, 0,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		return new MaskedText(source);
	}

	public static void setMaskingDisabled(boolean disabled) {
		maskingDisabled = disabled;
	}

	public void onFocusChanged(View view, CharSequence sourceText,
			boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// Leaving the field hides any character still being revealed.
		if (!focused && sourceText instanceof Spannable) {
			Spannable text = (Spannable) sourceText;

			removeMaskSpans(text);
		}
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
		if (text instanceof Spannable) {
			Spannable span = (Spannable) text;

			WeakViewSpan[] wvsa = span.getSpans(0, text.length(),
					WeakViewSpan.class);

			// Without a WeakViewSpan, getTransformation has not tagged this text, so nothing is
			// revealed.
			if (wvsa.length == 0)
				return;

			View v = null;
			for (int i = 0; v == null && i < wvsa.length; i++)
				v = (View) wvsa[i].get();

			if (v != null && lengthAfter > 0) {
				// Any insertion hides the previous reveal. Only a one-character insertion gets a
				// new reveal, so a multi-character paste shows nothing, while deletions
				// (lengthAfter 0) leave existing reveals alone.
				removeMaskSpans(span);

				if (lengthAfter == 1) {
					span.setSpan(
							new MaskRevealHandler(span, this),
							start,
							start + lengthAfter,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}
}
