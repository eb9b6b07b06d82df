package com.elnerio.android.lib.widget.pattern;

/**
 * How a drawn pattern is shown: as accepted or as wrong.
 */
public enum PatternEvent {
	Correct, Wrong
}
