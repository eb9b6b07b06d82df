/*
 * A background thread that moves a PieButton's sweepAngle from from to to in a fixed number of
 * steps. It posts a redraw for each step, and at the end posts a ProgressFinishRunner if a
 * listener is set. It can hold at one step until resumed, and adjustSpeed scales the sleep between
 * steps.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.os.Handler;

public class PieAnimator extends Thread {
	final PieButton owner;
	int steps;
	float stepSize;
	int pauseAt;
	long stepDelay;
	volatile double speedFactor;
	Handler handler;
	float from,to;
	volatile boolean running;
	boolean finished;
	
	volatile boolean resumed;
	public PieAnimator(PieButton owner, int from, int to,int steps, Handler handler, long durationMillis){
		this.owner=owner;
		this.from=from;
		this.to=to;
		this.steps=steps;
		// PieButton passes 0 to 360 over 100 steps in 10000 ms, which gives 3.6 degrees and 100 ms
		// per step.
		this.stepSize=(to-from)/(float)steps;
		this.stepDelay=durationMillis/steps;
		this.speedFactor=1;
		this.pauseAt=-1;
		this.handler=handler;
		this.finished=false;
		this.running=false;
		this.resumed=false;
	}
	
	public void setPauseAt(int curStep) {
		this.pauseAt=curStep;
	}

	public void setResumed(boolean b) {
		this.resumed=b;
		
	}

	public boolean isRunning() {
		return running;
	}
	
	public void adjustSpeed(int changePercent) {
		// Changes compound. +50 multiplies the speed by 1.5, so a 100 ms step then sleeps
		// (long)(100/1.5) = 66 ms.
		this.speedFactor*=1+changePercent/100f;
		
	}

	@Override
	public void run() {
		this.running=true;
		try {
			owner.sweepAngle=from;
			for (int i=0;i<steps;i++){
				// Waits one stepDelay at a time until setResumed(true) is called. The i-- makes
				// the loop retry the same step.
				if(i==pauseAt && !resumed){
					sleep(stepDelay);
					i--;
				}else{
					handler.post(new InvalidateTask(this));
					owner.sweepAngle+=this.stepSize;
					sleep((long) (stepDelay/speedFactor));
				}
				
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.finished=true;
		if (this.owner.listener!=null)
			handler.post(new ProgressFinishRunner(this));
	}
	
	
	
	
}
