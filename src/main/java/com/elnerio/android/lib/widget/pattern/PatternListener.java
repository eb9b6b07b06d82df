package com.elnerio.android.lib.widget.pattern;

import java.util.List;

/**
 * Told when the user starts, ends and completes a pattern on a PatternLockView.
 */
public interface PatternListener {

	default void onPatternStart() {
	}

	default void onPatternEnd() {
	}

	/**
	 * @param pattern the cells drawn, as Integer indices 0..8 of the 3x3 grid.
	 */
	void onPatternComplete(List pattern);
}
