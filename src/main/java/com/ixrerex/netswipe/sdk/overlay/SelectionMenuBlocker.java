/*
 * Action-mode callback that stops the text selection menu from starting, used by
 * CardFormViews.disableSelectionMenu.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/*
 * Suppresses the text selection action menu.
 */
final class SelectionMenuBlocker implements ActionMode.Callback
{
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		// Returning false cancels the action mode, so no menu appears.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		// nothing
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		return false;
	}
}
