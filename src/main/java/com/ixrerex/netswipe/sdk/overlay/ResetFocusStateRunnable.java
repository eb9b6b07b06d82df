/*
 * Deferred step posted by the focus listener: once focus has settled, clears the entry's
 * background state only if neither date field took focus meanwhile.
 */
package com.ixrerex.netswipe.sdk.overlay;

class ResetFocusStateRunnable implements Runnable {
    final FieldFocusChangeListener owner;

    ResetFocusStateRunnable(FieldFocusChangeListener theFieldFocusListener) {
        this.owner = theFieldFocusListener;
    }

    @Override
    public void run() {
        if (!owner.owner.focused) {
            owner.owner.background.setState(DateEntryLayout.EMPTY_STATE_SET);
        }
    }
}
