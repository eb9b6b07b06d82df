/*
 * A Runnable that tells the listener reached through the given PieAnimator's owner that the
 * progress pie button has finished.
 */
package com.ixrerex.netswipe.sdk.overlay;

class ProgressFinishRunner implements Runnable {
  final PieAnimator owner;

  ProgressFinishRunner(PieAnimator arg) {
    owner = arg;
  }

  @Override
  public void run() {
    this.owner.owner.listener.progressPieButtonFinished();
  }
}
