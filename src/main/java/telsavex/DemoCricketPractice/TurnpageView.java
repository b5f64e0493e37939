package telsavex.DemoCricketPractice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Slides MainActivity's start bitmap down the screen in steps, then hands off to MainActivity
 * according to the screen type.
 */
public class TurnpageView extends View
{
	private Timer startTimer = null;
	private Paint paint = new Paint();
	private int one_gap = 0;
	private int count = 0;
	private boolean btimeup = false;
	private int act_type;
	private int sheight;
	private int starty;
	private final int change_steps = 15;
	
	public TurnpageView(Context context, AttributeSet attrset)
	{
		super(context, attrset);
		setWillNotDraw(false);
	}
	
	public void setParam(int sWidth, int sHeight, int type)
	{
		act_type = type;
		sheight = sHeight;
		starty = 0;
		// Step size spreads the height over 15 steps, plus one pixel if the height leaves a
		// remainder. For example, a height of 1000 gives a step of 67.
		one_gap = (sHeight / change_steps);
		if (sHeight % change_steps > 0)
			one_gap++;
        // Runs a tick every 50 ms; each tick does its work on the UI thread through
        // TurnPageActivity.
        startTimer = new Timer();
		startTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}

		}, 0, 50);
	}
	
	private void TimerMethod()
	{
		//This method is called directly by the timer
		//and runs in the same thread as the timer.

		//We call the method that will work with the UI
		//through the runOnUiThread method.
		TurnPageActivity.activity.runOnUiThread(Timer_Tick);
	}

	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			if (startTimer != null) {
				count++;
				// The hand-off happens on the tick after the bitmap reaches the bottom, so the
				// final frame is drawn first.
				if (btimeup) {
					switch (act_type) {
					case 0: ((MainActivity)MainActivity.activity).bSwingBreak = false;
						break;
					case 1: ((MainActivity)MainActivity.activity).CallFinalDisplay();
						break;
					case 2:
						((MainActivity)MainActivity.activity).CallLevelDisplay(act_type);
					}
					((TurnPageActivity)TurnPageActivity.activity).setBackGround2Transparent();
	            	TerminateTimer();
					((MainActivity)MainActivity.activity).resetReturn();
	            	TurnPageActivity.activity.finish();
				}
				else {
					starty += one_gap;
			    	// The position is clamped to the bottom edge and the finish is flagged. The
			    	// 12th tick prepares the swing break partway through the slide.
			    	if (starty > sheight) {
			    		starty = sheight;
			    		btimeup = true;
			    	}
			    	else if (count == 12) {
			    		((MainActivity)MainActivity.activity).SwingBreakInit();
			    	}
            		invalidate();
				}
			}
		}
	};
	
	public void TerminateTimer() {
		if (startTimer != null) {
			startTimer.cancel();
			startTimer = null;
		}
	}
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        // Draws the bitmap offset downward by starty, so it slides off the bottom of the screen as
        // starty grows.
        canvas.drawBitmap(((MainActivity)MainActivity.activity).startbp, 0, starty, paint);
    }
}
