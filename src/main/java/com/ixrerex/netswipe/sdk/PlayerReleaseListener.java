/*
 * Releases the one-shot player created for the scan sound once playback completes.
 */
package com.ixrerex.netswipe.sdk;

import android.media.MediaPlayer;

class PlayerReleaseListener implements MediaPlayer.OnCompletionListener {
	final CardPreviewCallback owner;

	PlayerReleaseListener(CardPreviewCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
	}
}
