/*
 * Lists the three approval states a fund source can be in.
 */
package com.elnerio.android.lib.model;

public enum ApprovalStatus {
	PENDING, INACTIVE, APPROVED
}
