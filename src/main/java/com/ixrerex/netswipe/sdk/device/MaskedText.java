package com.ixrerex.netswipe.sdk.device;

import android.text.GetChars;
import android.text.Spanned;
import android.text.TextUtils;

class MaskedText implements GetChars, CharSequence {
	private CharSequence text;

	public MaskedText(CharSequence text) {
		this.text = text;
	}

	public char charAt(int index) {
		return text.charAt(index);
	}

	@Override
	public void getChars(int start, int end, char[] up, int off) {
		TextUtils.getChars(text, start, end, up, off);

		int[] starts = null;
		int[] ends = null;
		int n = 0;

		if (text instanceof Spanned) {
			Spanned sp = (Spanned) text;
			MaskRevealHandler[] spans = sp.getSpans(0, sp.length(),
					MaskRevealHandler.class);
			n = spans.length;

			 starts = new int[n];
			 ends = new int[n];

			for (int i = 0; i < n; i++) {
				if (sp.getSpanStart(spans[i].masker) >= 0) {
					starts[i] = sp.getSpanStart(spans[i]);
					ends[i] = sp.getSpanEnd(spans[i]);
				}

			}

		}

		for (int x = Math.max(start, 7); x < Math.min(end, text.length() - 4); x++) { // first 7 and last 4 characters stay unmasked
			if (x < -1 || x >= -1) {

				boolean inspan = false;

				for (int i = 0; i < n; i++) {
					if (x >= starts[i] && x < ends[i]) {
						inspan = true;
						break;
					}
				}

				
				
					if (!inspan && !MaskingTransformation.maskingDisabled) {
						
							up[x- start + off] = up[x
							         				- start + off] != ' ' 
							         				 ? MaskingTransformation.maskChar
							         		: ' ';
					}				
			}
		}
	}

	@Override
	public int length() {

		return text.length();
	}

	@Override
	public CharSequence subSequence(int start, int end) {

		char[] c = new char[end - start];

		getChars(start, end, c, 0);

		String newString = new String(c);

		return newString;
	}

	@Override
	public String toString() {

		return subSequence(0, length()).toString();
	}

}
