/*
 * A Button that can draw a pie-shaped progress indicator near its left edge. The pie is a grey
 * disc with a darker wedge starting at 12 o'clock, and a PieAnimator thread grows the wedge.
 * Showing the pie starts the animator, which runs to step 90 (324 degrees) and waits there until
 * startAnimation resumes it at 1.5 times the speed. setPercentage only nudges the animator's speed
 * by 10 percent, up or down, depending on whether the percentage's angle is ahead of the drawn
 * angle.
 */
package com.ixrerex.netswipe.sdk.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.Button;

import com.ixrerex.netswipe.sdk.device.DisplayUtils;

public class PieButton extends Button {
	
	private boolean showPie = false;
	
	private Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * A self reference that InvalidateTask uses to invalidate this button.
	 */
	PieButton view=this;
	
	ProgressPieListener listener;
	
	/**
	 * Written by the animator thread and read by onDraw on the UI thread, which is why it is
	 * volatile.
	 */
	volatile float sweepAngle = 0f;
	private int centerX = 0;
	
	private RectF arcBounds = new RectF();
	
	private float percentage;
	
	private PieAnimator animator;
	
	public PieButton(Context context) {
		super(context);
		
		piePaint.setStyle(Style.FILL_AND_STROKE);
	    piePaint.setStrokeWidth(1);
	    piePaint.setTextSize(20);
	    piePaint.setTextAlign(Align.LEFT);
	    piePaint.setColor(Color.DKGRAY);
	    
	    backgroundPaint.setStyle(Style.FILL_AND_STROKE);
	    backgroundPaint.setStrokeWidth(1);
	    backgroundPaint.setTextSize(20);
	    backgroundPaint.setTextAlign(Align.LEFT);
	    backgroundPaint.setColor(Color.GRAY);
	    
	    int min=0;
	    
	    int max=360;
	    int steps=100;
	    
		// Runs 0 to 360 degrees in 100 steps over 10 s. The Handler binds to the constructing
		// thread's looper, so redraws are posted there.
		animator = new PieAnimator(this, min, max, steps, new Handler(), 10000);
		animator.setPauseAt(90);
		
		// horizontal center of the pie, scaled by display density
		centerX = (int) (30 * DisplayUtils.getDensity(context));
	}
	
	public void startAnimation() {
		animator.adjustSpeed(50);
		animator.setResumed(true);
	}

	@Override
    protected void onDraw(Canvas canvas) {
       	super.onDraw(canvas);
        
       	if(showPie) {
	       	// The radius is a quarter of the height, so an 80 px button gets a 40 px pie centred
	       	// vertically at centerX.
	       	float myRadius = (float) (0.25 * getHeight());
	       	arcBounds.set(centerX - myRadius, (float) (0.5 * getHeight()) - myRadius, centerX+myRadius, (float) (0.5 * getHeight()) + myRadius);
	       	canvas.drawCircle(centerX, (float) (0.5 * getHeight()), myRadius,backgroundPaint);
	       	// Starting at -90 puts the wedge's edge at the top, and it grows clockwise.
	       	canvas.drawArc(arcBounds, -90, sweepAngle, true, piePaint);
       	}
    }

	public void setListener(ProgressPieListener listener) {
		this.listener = listener;
	}

	public void setPercentage(float percentage) {
		if (this.percentage!=percentage){
			// For example, 50 percent maps to 180 degrees. If that is past the drawn angle the
			// animation speeds up by 10 percent, otherwise it slows by 10 percent.
			int maybeSweepAngle=(int) (percentage*3.6);
			if (maybeSweepAngle>sweepAngle)
				animator.adjustSpeed(10);
			else
				animator.adjustSpeed(-10);
			this.percentage=percentage;
		}
	}

	public void setShowPie(boolean showPie) {
		this.showPie = showPie;
		// running is set when the thread begins and is never cleared, so once the animator has
		// started, later calls do not start it again.
		if (showPie && !animator.isRunning()){
			animator.start();
		}
		
	}

}
