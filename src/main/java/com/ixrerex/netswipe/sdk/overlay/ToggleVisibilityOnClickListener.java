/*
 * Click handler flipping the dropdown between VISIBLE and INVISIBLE; any other state, such as
 * GONE, counts as not visible and becomes VISIBLE.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.view.View;

class ToggleVisibilityOnClickListener implements View.OnClickListener {
    final CardInfoPanel owner;

    ToggleVisibilityOnClickListener(CardInfoPanel cardInfoPanel) {
        this.owner = cardInfoPanel;
    }

    @Override
    public void onClick(View v) {
        this.owner.dropdownContainer.setVisibility(this.owner.dropdownContainer
                .getVisibility() == View.VISIBLE ? View.INVISIBLE
                : View.VISIBLE);
    }
}
