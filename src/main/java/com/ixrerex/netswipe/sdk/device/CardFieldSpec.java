package com.ixrerex.netswipe.sdk.device;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * A custom input field of the card details screen.
 */
public class CardFieldSpec implements Serializable {
	private final String id;
	private final String label;
	private final String hint;
	private final int inputType;
	private final Pattern validationPattern;

	/**
	 * @param inputType an android.text.InputType, or -1 for the default
	 * @param validationPattern the pattern the value must match, or null
	 */
	public CardFieldSpec(String id, String label, String hint, int inputType, Pattern validationPattern) {
		this.id = id;
		this.label = label;
		this.hint = hint;
		this.inputType = inputType;
		this.validationPattern = validationPattern;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getHint() {
		return hint;
	}

	public int getInputType() {
		return inputType;
	}

	public Pattern getValidationPattern() {
		return validationPattern;
	}
}
