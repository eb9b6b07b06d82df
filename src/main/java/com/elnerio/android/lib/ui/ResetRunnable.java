/*
 * Runnable wrapper that calls reset() on the BaseDialog it was built with.
 */
package com.elnerio.android.lib.ui;

final class ResetRunnable implements Runnable {
    final BaseDialog owner;

    ResetRunnable(BaseDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.reset();
    }
}
