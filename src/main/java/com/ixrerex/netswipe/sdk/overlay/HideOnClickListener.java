/*
 * Click handler that hides the owning panel's dropdown container as INVISIBLE, keeping its layout
 * space, whichever view was clicked.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.view.View;

class HideOnClickListener implements View.OnClickListener {
    final CardInfoPanel owner;

    HideOnClickListener(CardInfoPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Hide dropdown
        this.owner.dropdownContainer.setVisibility(View.INVISIBLE);
    }
}
