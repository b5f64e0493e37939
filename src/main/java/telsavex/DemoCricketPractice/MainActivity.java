/*
 * Runs a cricket batting practice game. A ball timer ticks every period milliseconds and feeds
 * messages to a handler, which steps a ball state machine through aiming, a fire countdown, flight
 * and a snick drop, driving the renderer. Hold-to-repeat buttons aim the bat and start the swing,
 * which a second timer advances. Between balls and levels the activity opens overlay activities,
 * and it clears bReturn before most of them, because onPause otherwise saves state and kills the
 * process. play_level is split into a tier, a speed band and a ball style, which set pitch speed,
 * pass thresholds and whether targets come from the AI grid of per-cell block counts. That grid is
 * stored in a binary file and re-sorted on worker threads, settings live in shared preferences and
 * scores in a content provider.
 */
package telsavex.DemoCricketPractice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	/**
	 * Holds one content-provider row as strings: its id, its name in three languages, its score
	 * and decrease. decrease is a pending deduction that updateContentProviderDatabase subtracts
	 * from score and calculateScoreDiff adds up. ReadingRegistry and RetrieveAllContents create
	 * each entry with decrease "0".
	 */
	public static class AppsContent{
		String str_id, str_appname, tw_appname, cn_appname ,str_score, decrease;
		
		public AppsContent(String id, String app, String twapp, String cnapp, String score, String d){
			str_id = id;
			str_appname = app;
			tw_appname = twapp;
			cn_appname = cnapp;
			str_score = score;
			decrease = d;
		}
	}
	
	/**
	 * Output of GetBallActionElement. orig_num is the looked-up base number and realfly_num the
	 * value derived from it with coeff. ball_speed is the input number: a speed band for a pitch,
	 * a hit grade for a hit.
	 */
	public class BallFactor{
		public float realfly_num;
		public int orig_num;
		public float coeff;
		public int ball_speed;
		
		public BallFactor(int num, float real_n, float c, int sp){
			realfly_num = real_n;
			orig_num = num;
			coeff = c;
			ball_speed = sp;
		}
	}
	
	/**
	 * Fires clickListener once on press, then after initialInterval, then every normalInterval
	 * while held. It stops on release or cancel. It also stops if the listener disables the view,
	 * because run checks isEnabled before the next repeat. The view's tag holds the number of
	 * repeats of the current press: 0 on the press, one more on each repeat.
	 */
	public class RepeatListener implements OnTouchListener {
		 
	    /**
	     * Built without a looper argument, so it posts to the thread that made the listener;
	     * getImageButtons runs from onCreate, so repeats run on the UI thread.
	     */
	    private Handler handler = new Handler();
	 
	    private int initialInterval;
	    private final int normalInterval;
	    private final OnClickListener clickListener;
	    /**
	     * Set on press and cleared on release, on cancel, or when a repeat finds the view
	     * disabled.
	     */
	    private View touchedView;
	 
	    private Runnable handlerRunnable = new Runnable() {
	        @Override
	        public void run() {
	            if(touchedView.isEnabled()) {
	                handler.postDelayed(this, normalInterval);
	                // A press held 130 ms on a 50/50 listener calls the listener with tag 0 at the
	                // press, 1 at 50 ms and 2 at 100 ms.
	                touchedView.setTag((Integer)touchedView.getTag() + 1);
	                clickListener.onClick(touchedView);
	            } else {
	                // if the view was disabled by the clickListener, remove the callback
	                handler.removeCallbacks(handlerRunnable);
	                touchedView.setPressed(false);
	                touchedView = null;
	            }
	        }
	    };
	 
	    /**
	     * @param initialInterval The interval after first click event
	     * @param normalInterval The interval after second and subsequent click 
	     *       events
	     * @param clickListener OnClickListener object for specifying 
	     *       onClick()method call
	     */
	    public RepeatListener(int initialInterval, int normalInterval, 
	            OnClickListener clickListener) {
	        // Checked up front because handlerRunnable calls the listener and reposts without
	        // checking anything.
	        if (clickListener == null)
	            throw new IllegalArgumentException("null runnable");
	        if (initialInterval < 0 || normalInterval < 0)
	            throw new IllegalArgumentException("negative interval");
	 
	        this.initialInterval = initialInterval;
	        this.normalInterval = normalInterval;
	        this.clickListener = clickListener;
	    }    
	 
	    public boolean onTouch(View view, MotionEvent motionEvent) {
	        // Only down, up and cancel are handled; moves and other actions return false and are
	        // not consumed here.
	        switch (motionEvent.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                // Drops any repeat still pending from an earlier press before the first repeat
	                // of this press is scheduled.
	                handler.removeCallbacks(handlerRunnable);
	                handler.postDelayed(handlerRunnable, initialInterval);
	                touchedView = view;
	                touchedView.setPressed(true);
	                touchedView.setTag(0);
	                clickListener.onClick(view);
	                return true;
	            case MotionEvent.ACTION_UP:                
	            case MotionEvent.ACTION_CANCEL:
	                handler.removeCallbacks(handlerRunnable);
	                touchedView.setPressed(false);
	                touchedView = null;
	                return true;
	        }
	 
	        return false;
	    }
	 
	}
	
	/**
	 * Block statistics for one aim cell of the AI grid. index is the row-major cell number that
	 * transferCrkIndex2XY turns back into x and y.
	 */
	public class AIRecords implements Comparable<AIRecords>{
		public int blocked;
		public int total;
		public char index;
		
		public AIRecords(int blk, int tl, char in){
			blocked = blk;
			total = tl;
			index = in;
		}

		@Override
		public int compareTo(AIRecords arg0) {
			// Orders by block rate, lowest first: 1 of 2 (0.5) sorts before 3 of 4 (0.75). Fresh
			// records start with total 1, so for them the divisor is nonzero.
			float mine = (float)blocked/total, parm = (float)arg0.blocked/arg0.total;
			
			if(mine<parm)
				return -1;
			
			if(mine==parm)
				return 0;
			
			return 1;
		}
		
	}
	
	/**
	 * Static, so it reaches the activity only through mainact. It runs TimerBallMessage on the
	 * thread whose looper it was created with, which is the UI thread, since onCreate builds it.
	 */
	public static class TimerBallHandler extends Handler{			
	    	MainActivity mainact;
	    	
	    	public TimerBallHandler(MainActivity act) {
				mainact = act;
			}
			
			@Override
	        public void handleMessage(Message msg) {
	        	// what is forced to 0 whatever sendBallMessage passed, so every delivered message
	        	// runs one tick.
	        	msg.what = 0;
	        	mainact.TimerBallMessage(msg);
	        }
	}	
	
	/**
	 * One tick of the ball cycle, skipped entirely while bSwingBreak is set. ball_status 0 aims
	 * and primes the pitch, then moves to 3. Status 3 counts down the fire sign and then moves to
	 * 1. Status 1 flies the ball and acts on the renderer's result, and status 2 waits for a
	 * snicked ball to drop.
	 */
	public void TimerBallMessage(Message msg)
	{
		int speed;
		OpenGLRenderer.BallbeenHitValue temp_value;
		int spin_code;
		
		if(msg.what == 0 && !bSwingBreak)
			switch(ball_status){
			case 0:				
				time_count = 0;
				speed = evaluateSpeed();
				
				// FinalXYPosition picks the target and shows the aiming and swing buttons before
				// the pitch is primed.
				FinalXYPosition();
				// For speed band 0 this gives rel_num 84 and realfly_num 84 + 83*84*0.07/2 =
				// 328.02.
				factor = GetBallActionElement(false, speed, PITCH_SPEED_COEFFICIENT);
				renderer.PitchMachineBeforeFireBall(factor, final_x, final_y);
				
				ball_status = 3;
				break;
			case 1:
				// temp_value is the same object as ball_value. Setting its ret_value to 5 while
				// the bat is still swinging therefore makes the switch below take the reset
				// branch.
				ball_value.ret_value = 0;
				temp_value = ball_value;
				
				// While IsWaitingBat is set the ball is not advanced, and ResetBall2Init is
				// retried on each tick until the bat timer has stopped.
				if(!IsWaitingBat){
					ball_value = renderer.BallCurvedFlyBackAndForth(time_count);				
					time_count++;
				}else
					temp_value.ret_value = 5;
				
				switch(ball_value.ret_value){
				case 1:
					time_count = 0;
					BallBeenHitProcess();
					break;
				case 2:
					Toast.makeText(this, getString(R.string.snick), Toast.LENGTH_SHORT).show();
					
					renderer.BatSnickHitCalculate();
					ball_status = 2;
					break;
				case 5:
				case 3:
					ResetBall2Init();
					break;
				case 4:
					// Takes back one block and the grade's points, the reverse of what
					// BallBeenHitProcess and the snick drop in status 2 add.
					block_count--;
					level_points -= ball_value.hit_grade;
					
					ResetBall2Init();
					break;
				case 6:
					time_count = 0;
					// The spin code is the ball style within the speed tier, 0..6.
					spin_code = (play_level-1)%21%7;
					// Uses the level's speed band again, with BAT_SPEED_PUNISH in place of the
					// pitch coefficient, for the bounce.
					speed = evaluateSpeed();
					factor = GetBallActionElement(false, speed, BAT_SPEED_PUNISH);
					renderer.BallHitGroundBeforeBounce(factor, spin_code);
					break;
				}				
				
				break;
			case 2:	
				// When BallDropping returns false the drop is over and the snick counts as a
				// block. Setting status 1 first means that, if the bat is still swinging, status 1
				// keeps calling ResetBall2Init until it can restart at 0.
				if(!renderer.BallDropping()){
					ball_status = 1;
					block_count++;
					level_points += ball_value.hit_grade;
					playApplauseMusic();
					ResetBall2Init();
				}
				
				break;
			case 3:
				// With a 25 ms period, the 60 ticks needed below are about 1.5 seconds of fire
				// sign before the ball is released.
				renderer.FireBallSign(++fireball_count);
				
				if(fireball_count >= 30*2){
					sounds.play(ldsd_fired, 0.6f, 0.6f, 0, 0, 1.0f);						
					ball_status = 1;
					fireball_count = 0;
				}
				break;
			}
	}
	
	/**
	 * Counts the block and its points, then starts the return flight. The hit grade sets the
	 * flight factor, and hit_type 0, 1 or 2 picks block, six or four. The last call runs the
	 * flight with time_count 0.
	 */
	private void BallBeenHitProcess(){
		block_count++;
		level_points += ball_value.hit_grade;
		playApplauseMusic();
		
		time_count = 0;
		factor = GetBallActionElement(true, ball_value.hit_grade, PITCH_SPEED_COEFFICIENT);
		
		switch(ball_value.hit_type){
		case 0:
			renderer.BatHitBallBeforeBlock(factor);
			Toast.makeText(this, getString(R.string.block), Toast.LENGTH_SHORT).show();
			break;
		case 1:
			renderer.BatHitBallBeforeSixORFour(factor, SIX_ACCURACY_PERCENTAGE);
			Toast.makeText(this, getString(R.string.six), Toast.LENGTH_SHORT).show();
			break;
		case 2:
			renderer.BatHitBallBeforeSixORFour(factor, FOUR_ACCURACY_PERCENTAGE);
			Toast.makeText(this, getString(R.string.four), Toast.LENGTH_SHORT).show();
			break;
		}
		
		renderer.BallCurvedFlyBackAndForth(time_count);
	}
	
	/**
	 * While the bat is still swinging only IsWaitingBat is set, so status 1 calls back here on
	 * each tick. Once mBatTimer is null the ball state is cleared. SwingBreakAction then sets
	 * bSwingBreak, which pauses the ticks, and opens the next screen.
	 */
	private void ResetBall2Init()
	{
		renderer.FireBallSign(0);
		
		if(mBatTimer != null)
			IsWaitingBat = true;
		else{
			IsWaitingBat = false;
			factor = null;
			
			fireball_count = 0;
			ball_status = 0;
			
			SwingBreakAction();
			
			renderer.DisappearBall();
			
			speed_up.setEnabled(false);
		}
	}
	
	/**
	 * The demo has 7 levels, the full game 84: once the last one is passed, failedlevel is reset
	 * to 1.
	 */
	public void FinalCallEvents(){		
		this.speed_up.setVisibility(View.GONE);
		
		int test = 84;
		BaseApplication basApp = (BaseApplication)getApplication();
		
		if(basApp.bDemo)
			test = 7;
		
		if(play_level > test && !basApp.fromstart)
			basApp.failedlevel = 1;
		
		// Returns the bat, the counters and the swing state to their start. The ball timer is
		// stopped, so the next startBallTimer builds a fresh timer and task.
		swung = 0;
		renderer.Obj3DInitial(null);
		time_count = 0;
		renderer.BatInitialPosition();
		
		isEnableSwing = true;
		
		stopBallTimer();
		
		enablevisibleDirectionButtons();
	}
		
	/**
	 * Asks the renderer for a screen capture only while no start bitmap is held.
	 */
	private void getSlideImage(){
		if(startbp == null)
			renderer.bCapture = true;
	}
	
	/**
	 * Resumes play after a between-balls or level screen. The ball timer is started here for
	 * single-level play, for level 1, or for the resumed failed level; otherwise it is left as it
	 * is. Clearing bSwingBreak lets the next tick run.
	 */
	public void BreakBetweenLevels(){
		getSlideImage();
		
		if(isSinglePlay)
			startBallTimer();
		else {
			BaseApplication basApp = (BaseApplication) getApplication();				
			if(play_level == 1 || (!basApp.fromstart && play_level == basApp.failedlevel))
				startBallTimer();
		}
		
		renderer.SwingInitialStatus();
		
		enablevisibleDirectionButtons();
		
		time_count = 0;	
		bSwingBreak = false;
		renderer.SetAttachedString("");
	}
	
	/**
	 * Opens the level screen of the given type for play_level; nothing opens past
	 * StaticAPIs.MAX_LEVEL.
	 */
	public void CallLevelDisplay(int popup){	
		if(play_level > StaticAPIs.MAX_LEVEL)
				return;
		
		// bReturn is cleared before another screen opens, because onPause quits the whole process
		// while it is true; onResume sets it again.
		bReturn = false;
		
		Intent intent = new Intent(MainActivity.this, TransparentActivity.class);
		intent.putExtra("Screen Height", scr_height);
		intent.putExtra("Screen Width", scr_width);		
		intent.putExtra("level", play_level);
		intent.putExtra("type", popup);
		startActivity(intent);		
	}
	
	/**
	 * Picks one level for practice. isSinglePlay makes CheckPass fail after the set and makes
	 * BreakBetweenLevels start the ball timer.
	 */
	public void singleLevelPlay(int lvl)
	{
		play_level = lvl;
		isSinglePlay = true;
		bReturn = false;
		
		Intent intent = new Intent(MainActivity.this, TransparentActivity.class);
		intent.putExtra("Screen Height", scr_height);
		intent.putExtra("Screen Width", scr_width);		
		intent.putExtra("level", play_level);
		intent.putExtra("type", 2);
		startActivity(intent);	
	}
	
	/**
	 * Shows play_level-1, the level before the current value, which SwingBreakAction advances
	 * after a pass.
	 */
	public void CallFinalDisplay(){		
		bReturn = false;
		
		Intent intent = new Intent(MainActivity.this, TransparentActivity.class);
		intent.putExtra("Screen Height", scr_height);
		intent.putExtra("Screen Width", scr_width);		
		intent.putExtra("level", play_level-1);
		intent.putExtra("type", 1);
		startActivity(intent);
	}
	
	/**
	 * Runs after each ball: it pauses the ticks with bSwingBreak and opens TurnPageActivity, with
	 * type 0 between the balls of a set. swung counts balls from 0, so swung % MAX_BALL_NO ==
	 * MAX_BALL_NO-1 marks the last ball of a set, and CheckPass scores that set.
	 */
	public void SwingBreakAction(){
		
		bBallHit = false;	
		hit_grade = 0;
				
		Intent intent;
		bReturn = false;		
		
		intent = new Intent(this, TurnPageActivity.class);		
		intent.putExtra("Screen Height", scr_height);
		intent.putExtra("Screen Width", scr_width);
		
		bSwingBreak = true;			
		
		BaseApplication basApp = (BaseApplication)getApplicationContext();
		if(swung % StaticAPIs.MAX_BALL_NO == StaticAPIs.MAX_BALL_NO - 1){
			swung ++;
			if(CheckPass()){				
				if(play_level <= StaticAPIs.MAX_LEVEL){					
					renderer.SetAttachedString(Integer.toString(block_count)+"/"+Integer.toString(swung));
					
					// Type 1 is for the last level (7 in the demo, 84 otherwise) and type 2 for
					// any other passed level.
					if(basApp.bDemo){
						if(play_level == 7)
							intent.putExtra("type", 1);
						else
							intent.putExtra("type", 2);
					}else
						if(play_level == 84)
							intent.putExtra("type", 1);
						else
							intent.putExtra("type", 2);
					
					// The level advances and failtimes resets only on a pass, and the AI list is
					// re-sorted on a worker thread.
					play_level++;
					basApp.failtimes = 0;
					threadProcessesForAISorting();
				}
				
				startActivity(intent);				
			}else{
				// A failed set, or any set in single-level play, ends the run here instead of
				// opening the turn page.
				middleStopGameEvent(false);
			}
			// The counters reset for the next set whether it passed or failed.
			resetBlockNumber();
		}else{
			threadProcessesForAISorting();
			intent.putExtra("type", 0);
			swung ++;
			
			startActivity(intent);
			// The ratio is set after swung is incremented, so after the first ball of a set it
			// reads 1/1 or 0/1.
			renderer.SetAttachedString(Integer.toString(block_count)+"/"+Integer.toString(swung));
		}		
		
	}
	
	/**
	 * quit is true when the player stops the game and false when a set fails. Only a failure
	 * raises failtimes, and only when leveldown is set. failedlevel is recorded for a resumed game
	 * unless fromstart is set, while single-level play only clears its flag.
	 */
	private void middleStopGameEvent(boolean quit){
		speed_up.setVisibility(View.GONE);
		
		BaseApplication basApp = (BaseApplication)getApplication();
		if(isSinglePlay){			
			isSinglePlay = false;
		}else{
			if(!basApp.fromstart)
				basApp.failedlevel = play_level;
			
			if(basApp.leveldown && !quit)
				((BaseApplication)getApplicationContext()).failtimes++;			
		}
		
		Intent intent = new Intent(this, TransparentActivity.class);
		intent.putExtra("Screen Height", scr_height);
		intent.putExtra("Screen Width", scr_width);
		intent.putExtra("level", play_level);
		intent.putExtra("type", 0);
		startActivity(intent);
		
		stopBallTimer();
		bSwingBreak = true;
	}
	
	/**
	 * Zeroes the set counters; SwingBreakAction runs it after the last ball of each set.
	 */
	public void resetBlockNumber(){
		swung =0;
		block_count = 0;
		level_points = 0;
	}
	
	/**
	 * Adds this set's points to the total, scaled by level, before it checks the threshold, so a
	 * failed set adds them too; 50 points at level 3 add 150/10 = 15. The level is split as band
	 * (L-1)%21/7, tier (L-1)/21 and style (L-1)%21%7+1. Level 30 gives band 1, tier 1 and style 2,
	 * which needs 10 blocks.
	 */
	private boolean CheckPass(){
		BaseApplication basApp = (BaseApplication)getApplicationContext();
		basApp.points += ((long)level_points*play_level/10);
		boolean fact = true;
		
		// Band 0 in tier 0 rises from 6 to 18 blocks by 2 per style. In tiers 1, 2 and 3 it starts
		// at 8, 9 or 10 and drops by one for each later pair of styles.
		switch((play_level-1)%21/7){
		case 0:
			switch((play_level-1)/21){
			case 0:						
				switch((play_level-1)%21%7+1){
				case 1:
					if(block_count < 6)
						fact = false;
					break;
				case 2:
					if(block_count < 8)
						fact = false;
					break;
				case 3:									
					if(block_count < 10)
						fact = false;
					break;
				case 4:
					if(block_count < 12)
						fact = false;
					break;
				case 5:					
					if(block_count < 14)
						fact = false;
					break;
				case 6:					
					if(block_count < 16)
						fact = false;
					break;
				case 7:					
					if(block_count < 18)
						fact = false;
					break;
				}				
				break;
			case 1:
				switch((play_level-1)%21%7+1){
				case 1:
					if(block_count < 8)
						fact = false;
					break;
				case 2:
				case 3:
					if(block_count < 7)
						fact = false;
					break;
				case 4:
				case 5:
					if(block_count < 6)
						fact = false;
					break;
				case 6:
				case 7:
					if(block_count < 5)
						fact = false;
					break;
				}		
				break;
				
			case 2:
				switch((play_level-1)%21%7+1){
				case 1:
					if(block_count < 9)
						fact = false;
					break;
				case 2:
				case 3:
					if(block_count < 8)
						fact = false;
					break;
				case 4:
				case 5:
					if(block_count < 7)
						fact = false;
					break;
				case 6:
				case 7:
					if(block_count < 6)
						fact = false;
					break;
				}		
				break;
			case 3:
				switch((play_level-1)%21%7+1){
				case 1:
					if(block_count < 10)
						fact = false;
					break;
				case 2:
				case 3:
					if(block_count < 9)
						fact = false;
					break;
				case 4:
				case 5:
					if(block_count < 8)
						fact = false;
					break;
				case 6:
				case 7:
					if(block_count < 7)
						fact = false;
					break;
				}		
				break;
			}
			break;
			
		// Band 1 shares thresholds between tiers 0 and 1 (11 down to 8) and between tiers 2 and 3
		// (12 down to 9).
		case 1:			
			switch((play_level-1)/21){
			case 0:			
			case 1:				
				switch((play_level-1)%21%7+1){
				case 1:
					if(block_count < 11)
						fact = false;
					break;
				case 2:
				case 3:
					if(block_count < 10)
						fact = false;
					break;
				case 4:
				case 5:
					if(block_count < 9)
						fact = false;
					break;
				case 6:
				case 7:
					if(block_count < 8)
						fact = false;
					break;
				}		
				break;
			case 2:
			case 3:
				switch((play_level-1)%21%7+1){
				case 1:
					if(block_count < 12)
						fact = false;
					break;
				case 2:
				case 3:
					if(block_count < 11)
						fact = false;
					break;
				case 4:
				case 5:
					if(block_count < 10)
						fact = false;
					break;
				case 6:
				case 7:
					if(block_count < 9)
						fact = false;
					break;
				}		
				break;
			}
			break;
		// Band 2 needs 13, 12, 12, 10, 10, 9, 9 in tiers 0 and 1, and 14 down to 11 in tiers 2 and
		// 3.
		case 2:
			switch((play_level-1)/21){
			case 0:
			case 1:				
				switch((play_level-1)%21%7+1){
				case 1:
					if(block_count < 13)
						fact = false;
					break;
				case 2:
				case 3:
					if(block_count < 12)
						fact = false;
					break;
				case 4:
				case 5:
					if(block_count < 10)
						fact = false;
					break;
				case 6:
				case 7:
					if(block_count < 9)
						fact = false;
					break;
				}		
				break;
			case 2:
			case 3:
				switch((play_level-1)%21%7+1){
				case 1:
					if(block_count < 14)
						fact = false;
					break;
				case 2:
				case 3:
					if(block_count < 13)
						fact = false;
					break;
				case 4:
				case 5:
					if(block_count < 12)
						fact = false;
					break;
				case 6:
				case 7:
					if(block_count < 11)
						fact = false;
					break;
				}		
				break;
			}
			break;
		}					
				
		// Single-level play reports a fail whatever the count, so it ends through
		// middleStopGameEvent and the level is not advanced.
		if(isSinglePlay){
			fact = false;
		}
		
		return fact;
	}
	
	/**
	 * Builds and centres the menu popup each time it is shown. The button width follows the screen
	 * width: 130 up to 900, 155 above 900 and below 1280, and 180 from 1280.
	 */
	private void showPopup()
	{
		int pop_btn_width;
		if(scr_width > 900 && scr_width < 1280)
			pop_btn_width = 155;
		else if(scr_width >= 1280)
			pop_btn_width = 180;
		else
			pop_btn_width = 130;
		
		LinearLayout Linear = (LinearLayout) findViewById(R.id.popup);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popupmenu,Linear, false);        
        
        Button myBtn = (Button)layout.findViewById(R.id.pop_about);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) myBtn.getLayoutParams();
        param.width = pop_btn_width;
        myBtn.setLayoutParams(param);
        myBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				bReturn = false;				
				// The about dialog holds the contact link, which dismisses the dialog and hands a
				// plain-text mail intent to a chooser.
				Dialog dialog = new Dialog(MainActivity.this, R.style.AboutDialog);
				dialog.setContentView(R.layout.aboutdialog);
				dialog.setTitle(R.string.menu_about);
				dialog.setCancelable(true);
				
				TextView cnt = (TextView)dialog.findViewById(R.id.contact);
				cnt.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);	
						emailIntent.setType("text/plain");
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@example.com"});
						startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					}					
				});
				
				PopUp.dismiss();
				dialog.show();						
			}        	
        });
        
        Button start = (Button)layout.findViewById(R.id.pop_start);
        param = (LinearLayout.LayoutParams) start.getLayoutParams();
        param.width = pop_btn_width;
        start.setLayoutParams(param);
        start.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Starts at level 1 when fromstart is set or no failed level is stored, and
				// otherwise resumes at failedlevel; type 2 opens the level screen.
				ball_status = 0;				
								
				BaseApplication basApp = (BaseApplication)getApplication();
				if(basApp.fromstart)
					play_level = 1;
				else if(basApp.failedlevel == 0)
					play_level = 1;
				else
					play_level = basApp.failedlevel;
				
				CallLevelDisplay(2);
				
				PopUp.dismiss();
			}
        	
        });
        
        Button mute = (Button)layout.findViewById(R.id.pop_mute);
        param = (LinearLayout.LayoutParams) mute.getLayoutParams();
        param.width = pop_btn_width;
        mute.setLayoutParams(param);
        mute.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				// WriteRegistry saves the mute flag and playApplauseMusic checks it.
				isMute = !isMute;
				
				renderer.SetAttachedString("");
	        	PopUp.dismiss();
			}
        });
        
        Button score = (Button)layout.findViewById(R.id.pop_score);
        param = (LinearLayout.LayoutParams) score.getLayoutParams();
        param.width = pop_btn_width;
        score.setLayoutParams(param);
        score.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				bReturn = false;
				
				PopUp.dismiss();			
				
				Intent intent = new Intent(MainActivity.this, ScoreActivity.class);
				intent.putExtra("screen width", scr_width);
				startActivityForResult(intent, 0);
			}        	
        });

        // Measured first so the measured size can centre the popup: on a 1280 by 720 screen a 400
        // by 300 popup sits at (440, 210).
        layout.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED), 
        		MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED)  );
        PopUp = new PopupWindow(MainActivity.this);
        PopUp.setContentView(layout);
             
        PopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        PopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);        
        PopUp.setFocusable(true);
        PopUp.setBackgroundDrawable(new BitmapDrawable());
        int D_width = (scr_width - layout.getMeasuredWidth())>>1;
        int D_height= (scr_height- layout.getMeasuredHeight())>>1;
     
        PopUp.showAtLocation(layout, Gravity.NO_GRAVITY, D_width, D_height);
     
	}
	
	/**
	 * Enables and shows the swing and direction buttons for the new ball, then stores the target
	 * from generateXYValue in final_x and final_y.
	 */
	private void FinalXYPosition(){
		speed_up.setEnabled(true);
		speed_up.setVisibility(View.VISIBLE);
		
		switchDirectionButtonVisibility(false);
		float[] temp;
		
		temp = generateXYValue();
		
		final_x = temp[0];
		final_y = temp[1];
	}
	
	/**
	 * For a hit (condition true) num is the hit grade: rel_num is 72 - num/2 for grades 0 to 57,
	 * so grade 10 gives 67, and 43 otherwise. For a pitch num is the speed band, and 0, 1 and 2
	 * give 84, 76 and 68, anything else 76.
	 */
	private BallFactor GetBallActionElement(boolean condition, int num, float coeff)
	{
		float result;
		int rel_num = 0;
		
		if(condition){			
			switch(num){
			case 0: case 1: rel_num = 72; break;
			case 2: case 3: rel_num = 71; break;
			case 4: case 5: rel_num = 70; break;
			case 6: case 7: rel_num = 69; break;
			case 8: case 9: rel_num = 68; break;			
			case 10: case 11: rel_num = 67; break;
			case 12: case 13: rel_num = 66; break;
			case 14: case 15: rel_num = 65; break;
			case 16: case 17: rel_num = 64; break;
			case 18: case 19: rel_num = 63; break;			
			case 20: case 21: rel_num = 62; break;
			case 22: case 23: rel_num = 61; break;
			case 24: case 25: rel_num = 60; break;
			case 26: case 27: rel_num = 59; break;
			case 28: case 29: rel_num = 58; break;			
			case 30: case 31: rel_num = 57; break;
			case 32: case 33: rel_num = 56; break;
			case 34: case 35: rel_num = 55; break;
			case 36: case 37: rel_num = 54; break;
			case 38: case 39: rel_num = 53; break;			
			case 40: case 41: rel_num = 52; break;
			case 42: case 43: rel_num = 51; break;
			case 44: case 45: rel_num = 50; break;
			case 46: case 47: rel_num = 49; break;
			case 48: case 49: rel_num = 48; break;			
			case 50: case 51: rel_num = 47; break;
			case 52: case 53: rel_num = 46; break;
			case 54: case 55: rel_num = 45; break;
			case 56: case 57: rel_num = 44; break;			
			default:
				rel_num = 43;
			}
		}else{
			switch(num){
			case 0:
				rel_num = 84;
				break;
			case 1:
				rel_num = 76;
				break;
			case 2:
				rel_num = 68;
				break;
			default:
				rel_num = 76;
			}					
		}
		
		// Adds to rel_num coeff times the triangular number rel_num*(rel_num-1)/2: rel_num 76 with
		// 0.07 gives 76 + 5700*0.035 = 275.5.
		result = rel_num + (rel_num-1)*rel_num*coeff/2;
		
		return new BallFactor(rel_num, result, coeff, num);
	}

	/**
	 * The band (L-1)%21/7 maps levels 1-7, 8-14 and 15-21 of each 21-level tier to slow, medium
	 * and fast, so level 10 is medium.
	 */
	private int evaluateSpeed(){
		int num = BAT_HIT_NO_BAT_SWING;
		
		switch((play_level-1)%21/7){
		case 0:
			num = BAT_HIT_SLOW_BAT_SWING;
			break;
		case 1:
			num = BAT_HIT_MED_BAT_SWING; 
			break;
		case 2:
			num = BAT_HIT_FAST_BAT_SWING;
			break;
		}
		return num;
	}
	
	/**
	 * Readies the bat for a new swing; isEnableSwing lets the next speed_up press start it.
	 */
	public void SwingBreakInit(){
		isFinishSwing = false;	
		bBallHit = false;		
		time_count = 0;
		renderer.SwingInit(false);		
		isEnableSwing = true;
	}
	
	/**
	 * Returns {x, y} on a 0.1 grid. From level 22 a cell is drawn at random from the first
	 * AI1_CRKMAX, AI2_CRKMAX or AI3_CRKMAX entries of the sorted list for tiers 1, 2 and 3; these
	 * entries hold the lowest block rates. It is synchronized with AISort, so the sorted list is
	 * not replaced while it is read.
	 */
	private synchronized float[] generateXYValue(){
		
		Random r_steering, r_elevation;
		float[] temp = {10, -10};
		
		if(isPlayAI()){			
			int aipos = 0;
			int ai_tier = 0;			
			r_steering = new Random();
			
			ai_tier = (play_level-1)/21;
			
			// pick from the front part of the AI list, sorted by block rate
			switch(ai_tier){
			case 1:
				temp = transferCrkIndex2XY(crksortai_list.get(r_steering.nextInt(StaticAPIs.AI1_CRKMAX)).index);
				break;
			case 2:
				aipos = r_steering.nextInt(StaticAPIs.AI2_CRKMAX);
				temp = transferCrkIndex2XY(crksortai_list.get(aipos).index);
				break;
			case 3:
				aipos = r_steering.nextInt(StaticAPIs.AI3_CRKMAX);
				temp = transferCrkIndex2XY(crksortai_list.get(aipos).index);
				break;
			default:
				temp = transferCrkIndex2XY(crksortai_list.get(aipos).index);
				break;
			}
		}else{
			temp[0] = 10;
			temp[1] = -10;
			
			r_steering = new Random();
			r_elevation = new Random();
			
			// Draws repeat until in range; draw n gives x = (n-12)/10, so 0 gives -1.2 and 24
			// gives 1.2.
			while(temp[0]>1.2f || temp[0]<-1.2f){	
				temp[0] = (r_steering.nextInt(StaticAPIs.CRKGOAL_RANGE) - 12)/10f;					
			}
			
			// Here y = n/10 + 0.5, so 0 gives 0.5 and 24 gives 2.9.
			while(temp[1]<0.5f || temp[1]>2.9f){
				temp[1] = (r_elevation.nextInt(StaticAPIs.CRKGOAL_RANGE))/10f + 0.5f;					
			}	
			
		}
		
		return temp;
	}
	
	/**
	 * Loads the AI grid from the file under sd_path, or creates the file with fresh records when
	 * it is missing. IO errors are ignored, so on failure crkai_list can be left empty or short.
	 */
	private void openAIFile()
	{		
		BaseApplication basApp = (BaseApplication)getApplication();
		
		File file = new File(basApp.sd_path, CRKAI_FILE);		
		
		try{
			RandomAccessFile filedata;	
			if(!file.exists()){
				file.createNewFile();
				
				createCricketEmptyAIRecordsList();				
				filedata = new RandomAccessFile(file, "rw"); 	/* open or create the file for writing and reading */
				writeCrkAIRecords(filedata);					/* initialize AI records file */			
			}else{
				filedata = new RandomAccessFile(file, "rw"); 	/* open or create the file for writing and reading */
				readCrkAIRecords(filedata);
			}
			
			filedata.close(); 								/* close the file          */
		}
		catch(IOException e){							
		}						
	}
	
	/**
	 * Makes CRKGOAL_RANGE squared records with blocked 0 and total 1, numbered row-major so that
	 * index = x cell * CRKGOAL_RANGE + y cell.
	 */
	private void createCricketEmptyAIRecordsList(){	
		for(char i=0, j=0; i<StaticAPIs.CRKGOAL_RANGE; i++)
			for(int p=0; p<StaticAPIs.CRKGOAL_RANGE; p++, j++)
				crkai_list.add(new AIRecords(0,1,j));
	}
	
	/**
	 * Reads blocked and total for each cell as 4-byte big-endian ints in index order, the layout
	 * writeCrkAIRecords writes. A failed read skips that cell without using up an index.
	 */
	private void readCrkAIRecords(RandomAccessFile filedata)
	{
		int block, total;
		char i=0, p=0, index=0;
		
		for(; i<StaticAPIs.CRKGOAL_RANGE; i++)
			for(p=0; p<StaticAPIs.CRKGOAL_RANGE; p++)
			{
				try {
						block = filedata.readInt();
						total = filedata.readInt();						
						crkai_list.add(new AIRecords(block,total,index++));
					} catch (IOException e) {						
						
					}
			}		
	}
	
	/**
	 * Writes every record as two ints from the start of the file. Given null, it opens the file
	 * under sd_path itself.
	 */
	private void writeCrkAIRecords(RandomAccessFile filedata){	
		RandomAccessFile opened = null;
		try {
			if(filedata==null)
			{
			BaseApplication basApp = (BaseApplication)getApplication();
			File file = new File(basApp.sd_path, CRKAI_FILE);		
			filedata = opened = new RandomAccessFile(file, "rw");
			}			
			
			for(int i=0; i<crkai_list.size(); i++)
			{					
				filedata.writeInt(crkai_list.get(i).blocked);
				filedata.writeInt(crkai_list.get(i).total);				
				
			}
		} catch (IOException e) {			
		} finally {
			// A file opened here is closed here; the caller closes the one it passes.
			try {
				if(opened != null)
					opened.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Counts a block at the target cell. For x -0.5 and y 1.5 the x cell is -5 + 12 = 7 and the y
	 * cell is round(10) = 10. The index is then 7*CRKGOAL_RANGE + 10, which transferCrkIndex2XY
	 * maps back to (-0.5, 1.5).
	 */
	public synchronized void writeCrkAIListData(float final_x, float final_y){		
		int index;
		
		index = (int)(final_x*10) + 24/2;		
		index *= StaticAPIs.CRKGOAL_RANGE;	
		index += Math.round((final_y-.5f)*10);
		
		crkai_list.get(index).blocked++;
		crkai_list.get(index).total++;		
	}
	
	private float[] transferCrkIndex2XY(int index){
				
		float[] temp = new float[2];
		int x, y;
		
		x = index/StaticAPIs.CRKGOAL_RANGE;
		y = index%StaticAPIs.CRKGOAL_RANGE;
		
		temp[0] = (x-12)/10f;
		temp[1] = y/10f + 0.5f;				
		
		return temp;
	}
	
	/**
	 * Sets every cell to 0 of 1, so all rates are equal, then re-sorts; as Collections.sort is
	 * stable, this leaves the sorted copy in index order.
	 */
	public synchronized void makeAIStupid(){
		for(AIRecords r : crkai_list)
		{
			r.blocked = 0;
			r.total = 1;
		}
		
		AISort();
	}
	
	/**
	 * Runs the sort off the UI thread; AISort is synchronized with generateXYValue and
	 * writeCrkAIListData.
	 */
	private void threadProcessesForAISorting(){
    	new Thread(new Runnable() {			
			@Override
			public void run() {				
				AISort();		
			}
		}).start();
    }
	
	/**
	 * True from level 22, where the tier (L-1)/21 becomes 1.
	 */
	private boolean isPlayAI(){		
		return ((play_level-1)/21)!=0;
	}
	
	/**
	 * Sorts a copy so that crkai_list keeps index order. writeCrkAIListData depends on that order
	 * to address a cell by index. This runs on a worker thread and replaces crksortai_list with a
	 * new list; it is synchronized with the methods that read the sorted list or change the cells.
	 */
	private synchronized void AISort(){
		if(crksortai_list != null)
			if(crksortai_list.size()!=0)
				crksortai_list.removeAll(crksortai_list);
		
		crksortai_list = new ArrayList<AIRecords>(crkai_list);
		Collections.sort(crksortai_list);		
	}
	
	/**
	 * Picks an applause clip by the hit's grade, ball_value.hit_grade: grades up to 14 give index
	 * 0, 15..27 give 1, and 28..40 give 2. Negative results are clamped to 0.
	 */
	public void playApplauseMusic(){
		if(isMute || isMuteCrowd)
			return;
		
		int that_song_num = (ball_value.hit_grade - 2)/13;
		
		if(that_song_num < 0)
			that_song_num = 0;
		
		AssetFileDescriptor afd = getResources().openRawResourceFd(songs[that_song_num]);
		
		try {
			// reset lets the one MediaPlayer be loaded with another clip each time. If the data
			// source or player state fails, the error is ignored and the clip is skipped.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			mediaPlayer.prepare();
			mediaPlayer.start();
			afd.close();
		} catch (IllegalArgumentException e) {
			
		} catch (IllegalStateException e) {
			
		} catch (IOException e) {
			
		}
	}
	
	/**
	 * Releases both audio players and restores the music volume saved in onCreate.
	 */
	private void SwitchBackgroundMusicOff(){
		sounds.release();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur_volume, 0);
		
		mediaPlayer.release();
		mediaPlayer = null;
	}
	
	/**
	 * A TimerTask can be scheduled only once, so stopBallTimer nulls both and this method builds
	 * fresh ones. The task posts one tick every period milliseconds with no initial delay.
	 */
	private void startBallTimer(){
		if(mBallTimer == null)
			mBallTimer = new Timer();
		
		if(mBallTimerTask == null)
			mBallTimerTask = new TimerTask(){
					@Override
					public void run() {
						sendBallMessage(0);
					}
					
				};
		
		if(mBallTimer != null && mBallTimerTask != null)
		    mBallTimer.schedule(mBallTimerTask, 0, period);		    
	}
	
	/**
	 * Cancelling both ends further ticks, but a message already queued can still reach the
	 * handler.
	 */
	private void stopBallTimer(){
		if(mBallTimer != null){
		    mBallTimer.cancel();
		    mBallTimer = null;
	     }
	    
		if(mBallTimerTask != null){
	    	 mBallTimerTask.cancel();
	    	 mBallTimerTask = null;
	     }	    
	}

	/**
	 * Sends nothing until onCreate has built the handler.
	 */
	public void sendBallMessage(int type){
		if(mTimerBallHandler != null){
			Message msg = Message.obtain(mTimerBallHandler, type);			
			mTimerBallHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Starts only when no swing is running. bat_steps restarts at 0, and every bat_period
	 * milliseconds batTimer_Tick runs on the UI thread.
	 */
	private void startBatTimer(){		
		if(mBatTimer == null){
			bat_steps = 0;			
			mBatTimer = new Timer();
			
			mBatTimer.schedule(new TimerTask(){
				@Override
				public void run() {
					batTimerMethod();
				}				
			}, 0, bat_period);
		}
	}
	
	/**
	 * Also resets the direction buttons. Clearing mBatTimer is what lets ResetBall2Init leave its
	 * wait.
	 */
	private void stopBatTimer(){
		enablevisibleDirectionButtons();
		
		if(mBatTimer != null){
			mBatTimer.cancel();
			mBatTimer = null;
		}
	}
	
	private void batTimerMethod(){
		this.runOnUiThread(batTimer_Tick);
	}
	
	/**
	 * Shows a two-button alert on the UI thread from any thread, built on the static activity;
	 * both buttons only dismiss it.
	 */
	public void callforAlertDialog(final String alertText){
		
		this.runOnUiThread(new Runnable() {			
			@Override
			public void run() {	
				AlertDialog.Builder adb =new AlertDialog.Builder(MainActivity.activity);
				
				adb.setTitle("Alert");		
				adb.setMessage(alertText);
				adb.setCancelable(false);
				
				adb.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}					
				});       
		
				adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
					}					
				});     
		
		
				AlertDialog ad = adb.create();
				
				ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);				
				ad.show();
			}
			
		});
	}
	
	/**
	 * Screen size in pixels, read in onCreate before the buttons are sized.
	 */
	private void getScreenSize(){		
		Display display = getWindowManager().getDefaultDisplay();
		  
		  Point size = new Point(0, 0);
		  display.getSize(size);
		  scr_width = size.x;
		  scr_height = size.y;
	}
	
	/**
	 * Enables all four direction buttons but hides them with GONE; FinalXYPosition shows them
	 * again for the next ball.
	 */
	private void enablevisibleDirectionButtons(){
		crkgo_up.setEnabled(true);
		crkgo_down.setEnabled(true);
		crkgo_left.setEnabled(true);
		crkgo_right.setEnabled(true);
		
		crkgo_up.setVisibility(ImageButton.GONE);
		crkgo_down.setVisibility(ImageButton.GONE);
		crkgo_left.setVisibility(ImageButton.GONE);
		crkgo_right.setVisibility(ImageButton.GONE);
	}
	
	public boolean isBatTimerNull(){
		return mBatTimer == null;
	}
	
	/**
	 * true hides the buttons; false enables and shows them.
	 */
	private void switchDirectionButtonVisibility(boolean onoff){
		if(onoff){
			crkgo_up.setVisibility(ImageButton.GONE);
			crkgo_down.setVisibility(ImageButton.GONE);
			crkgo_left.setVisibility(ImageButton.GONE);
			crkgo_right.setVisibility(ImageButton.GONE);
		}else{
			crkgo_up.setEnabled(true);
			crkgo_up.setVisibility(ImageButton.VISIBLE);
			crkgo_down.setEnabled(true);
			crkgo_down.setVisibility(ImageButton.VISIBLE);
			crkgo_left.setEnabled(true);
			crkgo_left.setVisibility(ImageButton.VISIBLE);
			crkgo_right.setEnabled(true);
			crkgo_right.setVisibility(ImageButton.VISIBLE);
		}
	}
	
	/**
	 * Wires the swing and aiming buttons. The direction listeners pass the repeat tag to the
	 * renderer: 0 on the press, then one higher every 50 ms while held.
	 */
	private void getImageButtons(){	
		speed_up = (ImageButton)findViewById(R.id.speed_up);
		speed_up.setEnabled(false);
		speed_up.setVisibility(View.GONE);
		
		speed_up.setOnTouchListener(	
				new RepeatListener(100, 80,
				new OnClickListener() {
			        @Override
			        public void onClick(View view) {				
			        	// The first press of a ball starts the swing at the level's speed band.
			        	// Later presses, and repeats 100 ms and then every 80 ms after, call
			        	// SwingSpeedUp. Disabling the button when it returns true ends the repeat
			        	// chain.
			        	if(isEnableSwing){
			        		isEnableSwing = false;								    						
							int num = evaluateSpeed();						
							renderer.setSwingSpeed(num);		    											
							startBatTimer();						
			        	}else{
			            	if(renderer.SwingSpeedUp())
			            		speed_up.setEnabled(false);			            		
			        	}			        	
			        }
				}));
		
		crkgo_up = (ImageButton)findViewById(R.id.go_crkup);
		crkgo_up.setOnTouchListener(	
				new RepeatListener(50, 50,
				new OnClickListener() {
			        @Override
			        public void onClick(View view) {				
			        	int tag = (Integer)view.getTag();					
			        	renderer.crkBatGoUp(tag);	
			        }
				}));
		
		crkgo_down = (ImageButton)findViewById(R.id.go_crkdown);
		crkgo_down.setOnTouchListener(	
				new RepeatListener(50, 50,
				new OnClickListener() {
			        @Override
			        public void onClick(View view) {			
			        	int tag = (Integer)view.getTag();					
			        	renderer.crkBatGoDown(tag);
			        }
				}));
		
		crkgo_left = (ImageButton)findViewById(R.id.go_crkleft);
		crkgo_left.setOnTouchListener(	
				new RepeatListener(50, 50,
				new OnClickListener() {
			        @Override
			        public void onClick(View view) {
			        	int tag = (Integer)view.getTag();					
				        renderer.crkBatGoLeft(tag);
			        }
				}));
		
		crkgo_right = (ImageButton)findViewById(R.id.go_crkright);
		crkgo_right.setOnTouchListener(	
				new RepeatListener(50, 50,
				new OnClickListener() {
			        @Override
			        public void onClick(View view) {
			        	int tag = (Integer)view.getTag();					
				        renderer.crkBatGoRight(tag);
			        }
				}));
		
		crk_none = (ImageButton)findViewById(R.id.none);
		
		enablevisibleDirectionButtons();
		
		resizeSpeedButton();
	}
	
	/**
	 * Scales the swing button to 115 pixels per 480 pixels of screen height: a height of 720 gives
	 * 172.5, cut to 172.
	 */
	private void resizeSpeedButton(){
		float size = scr_height/480f*115;
		
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) speed_up.getLayoutParams();
		layout.height = (int)size;
		layout.width = (int)size;
		
		speed_up.setLayoutParams(layout);
	}
	
	private void loadTimerMethod()
	{
		this.runOnUiThread(LoadTimer_Tick);
	}

	/**
	 * Ticks once a second from callLoadTimer. The fourth tick is the first that can end the wait,
	 * and only if loading has finished. It then removes the waiting screen and resumes the GL view
	 * paused in onCreate.
	 */
	private Runnable LoadTimer_Tick = new Runnable(){
		public void run()
		{
			if(loadingTimer==null)
				return;
			
			load_count++;
			
			if(load_count>3 && !isLoading)
			{
				TerminateLoadTimer();
				((BaseApplication)getApplicationContext()).StopWaiting(activity);
				
				glSurfaceView.onResume();
			}
		}
	};
	
	/**
	 * Advances the swing one step per tick until the renderer reports it complete; isFinishSwing
	 * then records that the swing ended.
	 */
	private Runnable batTimer_Tick = new Runnable(){
		public void run()
		{
			if(mBatTimer != null)
				if(renderer.CricketBatSwingTransformation(bat_steps++)){					
					isFinishSwing = true;
					stopBatTimer();
				}
		}
	};
	
	private void callLoadTimer(){
		loadingTimer = new Timer();
		
		loadingTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				loadTimerMethod();
			}
			
		}, 0, 1000);
		
		load_count = 0;
	}
	
	public void TerminateLoadTimer(){
		if(loadingTimer!=null){
			loadingTimer.cancel();
			loadingTimer = null;
		}
	}
	
	/**
	 * Built in onCreate; sendBallMessage checks it for null.
	 */
	private Handler mTimerBallHandler = null;
	/**
	 * crkai_list is the grid in index order; crksortai_list is the sorted copy that AISort
	 * replaces.
	 */
	private ArrayList<AIRecords> crksortai_list, crkai_list = new ArrayList<AIRecords>();
	public GLSurfaceView glSurfaceView; 
	private OpenGLRenderer renderer;
	public static Activity activity;
	private PopupWindow PopUp;
	private ImageButton speed_up, crkgo_up, crkgo_down, crkgo_left, crkgo_right, crk_none;	
	/**
	 * play_level counts from 1; swung and block_count count the balls and blocks of the current
	 * set.
	 */
	private int play_level, scr_height, scr_width, bat_steps, swung, fireball_count;	
	/**
	 * ball_status is the state of TimerBallMessage: 0 aim, 3 fire countdown, 1 flight, 2 snick
	 * drop.
	 */
	private int block_count, time_count, ball_status, level_points, thisapp_pos;
	private int load_count, ldsd, ldsd_fired, hit_grade;
	private float final_x, final_y, jump_angle = -1.0f;	
	private double mediastartTime;	
	private boolean isFinishSwing = false, bBallHit = false, bPressedTwice = false;
	/**
	 * bReturn true means a pause is handled as leaving the app. IsWaitingBat means a finished ball
	 * is waiting for the bat swing to end.
	 */
	private boolean isEnableSwing = true, bReturn = true, IsWaitingBat = false; 
	/**
	 * Five values stored under "recent angle0" to "recent angle4", each defaulting to 180.
	 */
	private char[] rectjp_lst = new char[5];
	private BallFactor factor = null; /*for the three aspects of ball value saving*/
	private OpenGLRenderer.BallbeenHitValue ball_value = new OpenGLRenderer.BallbeenHitValue();
	private AudioManager audioManager;
	private int cur_volume=0;
	public boolean isLoading;
	public SoundPool sounds;
	private int[] songs = {R.raw.applause6, R.raw.applause4, R.raw.applause2};
	private MediaPlayer mediaPlayer;
	private Timer mBallTimer = null, mBatTimer = null, loadingTimer = null;
	private TimerTask mBallTimerTask = null;
	/**
	 * bSwingBreak true stops TimerBallMessage, lets a tap open the menu and lets back quit.
	 */
	public boolean bSwingBreak=true, bWinTimeOut=true;
	public boolean isMute = false, isSinglePlay = false, isMuteCrowd = false;
	public Bitmap startbp = null;
	private static final String PREFS_NAME = "DemoCricketPractice";
	private static final String CRKAI_FILE = "DemoCricketBattingPractice.dat";
	/**
	 * Tick length in milliseconds for the ball timer; bat_period plays the same part for the bat.
	 */
	private static int period=25;
	private static final int BAT_HIT_SLOW_BAT_SWING = 0;	
	private static final int BAT_HIT_MED_BAT_SWING = 1;
	private static final int BAT_HIT_FAST_BAT_SWING = 2;
	private static final int BAT_HIT_NO_BAT_SWING = -1;
	/**
	 * Coefficients for GetBallActionElement; the two accuracy values go to
	 * BatHitBallBeforeSixORFour for a six and for a four.
	 */
	private static final float PITCH_SPEED_COEFFICIENT = 0.07f;
	private static final float FOUR_ACCURACY_PERCENTAGE = .5f;
	private static final float SIX_ACCURACY_PERCENTAGE = .7f;
	private static int bat_period = 25;
	private static final float BAT_SPEED_PUNISH = 0.065f;
	private String appcontent_id="";
	
	public ArrayList<AppsContent> data_list = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		
		super.onCreate(savedInstanceState);
		renderer = new OpenGLRenderer(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		setContentView(R.layout.activity_main);
		
		// The screen size is read before getImageButtons sizes the swing button, and the GL view
		// stays paused until the loader thread finishes.
		getScreenSize();
		getImageButtons();		
				
		glSurfaceView = (GLSurfaceView)findViewById(R.id.glsurfaceview);
		glSurfaceView.setRenderer(renderer);
		
		activity = this;
		
		glSurfaceView.onPause();
		
		((BaseApplication)getApplicationContext()).AccessStoredFilePath(this);
			
		threadProcessesForInitialloading();
			
		mTimerBallHandler = new TimerBallHandler(this);
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);	
		ReadingRegistry(settings);
		
		sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);				
		ldsd = sounds.load(this, R.raw.bat_hit_ball, 1);		
		ldsd_fired = sounds.load(this, R.raw.fire_sound, 1);
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The current music volume is kept so that quitting can restore it; play runs at half the
		// maximum.
		cur_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxvolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxvolume>>1, 0);
		mediaPlayer = MediaPlayer.create(this, songs[0]);		
		mediaPlayer.setVolume(0.3f, 0.3f);
		
		renderer.SetSound(sounds, ldsd);
	}
	
	/**
	 * isLoading is set before the load timer starts, so no tick can see it false before loading is
	 * done. Objects, the AI file and the first sort all load off the UI thread.
	 */
	private void threadProcessesForInitialloading()
    {
    	new Thread(new Runnable() {			
			@Override
			public void run() {
				((BaseApplication)getApplicationContext()).StartWaiting(activity, scr_width, scr_height);				
				isLoading = true;	
				callLoadTimer();
				
				renderer.ObjectLoadCreate();
				
				openAIFile();
				AISort();
								
				isLoading  = false;
			}
		}).start();
    }
	
	/**
	 * Restores settings stored as ints, with 1 meaning true. It then searches the content
	 * provider, in name order, for this app's row; its score replaces the stored points and its
	 * _id becomes appcontent_id.
	 */
	private void ReadingRegistry(SharedPreferences settings){
		isMute = settings.getInt("Mute",0)==1?true:false;
		BaseApplication basApp = (BaseApplication)getApplicationContext();
		
		basApp.points = settings.getInt("Total Points", 0);		
		basApp.fromstart = settings.getInt("Starting", 1)==1?true:false;
		basApp.failedlevel = settings.getInt("failed level", 0);
		basApp.leveldown = settings.getInt("lower assessment", 0)==1?true:false;
		basApp.failtimes = settings.getInt("failed times", 0);
		isMuteCrowd = settings.getInt("crowd quiet", 0)==1?true:false;
		
		for(int p=0; p<5; p++){
			String index = "recent angle"+Integer.toString(p);
			rectjp_lst[p] = (char)settings.getInt(index, 180);				
		}
		
		boolean exist = false;
		
		String localname = getString(R.string.data_appname);
		
		Cursor c = managedQuery(AppsProvider.CONTENT_URI, null, null, null, "name");
		
		// With an empty provider the full version adds a demo-used row and its own row, while the
		// demo adds nothing.
		if(c != null)
			if(c.getCount() == 0){
				if(!basApp.bDemo){
					ContentValues values = new ContentValues();
					values.put("name", getString(R.string.demo_used));
					values.put("name_tw", getString(R.string.demo_used));
					values.put("name_cn", getString(R.string.demo_used));
					values.put("score", "0");
					Uri uri = getContentResolver().insert(AppsProvider.CONTENT_URI, values);
					
					values.put("name", localname);
					values.put("name_tw", getString(R.string.tw_appname));
					values.put("name_cn", getString(R.string.cn_appname));
					values.put("score", Long.toString(basApp.points));
					uri = getContentResolver().insert(AppsProvider.CONTENT_URI, values);
					// The new row's id is the last path segment of the returned uri, parsed and
					// written back as a number.
					appcontent_id = Long.toString(Long.parseLong(uri.getLastPathSegment()));
				}
			}else{
				ArrayList<AppsContent> list = new ArrayList<AppsContent>();
				
				String s_data, s_id, s_score, atw, acn; 
				
				if(c.moveToFirst()){
					do{
						s_data = c.getString(c.getColumnIndex("name"));
						atw = c.getString(c.getColumnIndex("name_tw"));
						acn = c.getString(c.getColumnIndex("name_cn"));
						s_score = c.getString(c.getColumnIndex("score"));
						s_id = c.getString(c.getColumnIndex("_id"));
						list.add(new AppsContent(s_id, s_data, atw, acn, s_score, "0"));
						
						if(localname.equalsIgnoreCase(s_data))
						{
							basApp.points = Long.valueOf(s_score);
							appcontent_id = s_id;
							exist = true;
							break;
						}						
					}while(c.moveToNext());
				}
				
				if(!exist){
					ContentValues values = new ContentValues();
					values.put("name", localname);
					values.put("name_tw", getString(R.string.tw_appname));
					values.put("name_cn", getString(R.string.cn_appname));
					values.put("score", Long.toString(basApp.points));
					Uri uri = getContentResolver().insert(AppsProvider.CONTENT_URI, values);
					appcontent_id = Long.toString(Long.parseLong(uri.getLastPathSegment()));
				}			
			}
	}
	
	/**
	 * Sums the scores from index 1 of data_list, skipping the demo or empty entry at 0.
	 */
	public int getTotalScore(){
		int total_score=0;
		
		for(int i=1; i<((MainActivity)activity).data_list.size(); i++)
			total_score += Integer.valueOf(((MainActivity)activity).data_list.get(i).str_score);
		
		return total_score;
	}
	
	/**
	 * Splits diff into the pending decreases and the rest: diff 100 with decreases 30 and 20 gives
	 * {50, 50}.
	 */
	public int[] calculateScoreDiff(int diff){
		int[] dd = new int[2];
		int dec = 0;
		
		for(int i=1; i<data_list.size(); i++){
			if(!data_list.get(i).decrease.equalsIgnoreCase("0"))
				dec += Integer.valueOf(data_list.get(i).decrease);
		}
		
		dd[0] = dec;
		dd[1] = diff-dec;
		
		return dd;
	}
	
	/**
	 * Writes score minus decrease back for each row from index 1, so score 500 with decrease 120
	 * stores 380. It keeps points in step for this app's row, then drops data_list so that
	 * RetrieveAllContents queries again.
	 */
	public void updateContentProviderDatabase(){
		if(data_list == null)
			return;
		
		ContentValues values = new ContentValues();
		long d = 0;
		
		for(int i=1; i<data_list.size(); i++)
		{
			d = Long.valueOf(data_list.get(i).str_score)-Long.valueOf(data_list.get(i).decrease);
			
			values.put("name", data_list.get(i).str_appname);
			values.put("name_tw", data_list.get(i).tw_appname);
			values.put("name_cn", data_list.get(i).cn_appname);
			values.put("score", Long.toString(d));			
			
			getContentResolver().update(AppsProvider.CONTENT_URI, values, "_id=?", new String[]{data_list.get(i).str_id});		    
		    
			String localname = getString(R.string.data_appname);
			if(localname.equalsIgnoreCase(data_list.get(i).str_appname))
				((BaseApplication)getApplicationContext()).points = d;
			
			data_list.get(i).decrease = "0";		    
		}
		
		data_list.removeAll(data_list);
		data_list = null;
	}
	

	/**
	 * Charges cost to this app's row at thisapp_pos, so score 300 with cost 50 stores 250; the
	 * list is dropped afterwards.
	 */
	public void setThisAppDataBase(int cost){
		
		if(data_list.size()==0)
			return;
		
		data_list.get(thisapp_pos).decrease = "0";
		long d = Integer.valueOf(data_list.get(thisapp_pos).str_score)-cost;
	
		data_list.get(thisapp_pos).str_score = Long.toString(d);
		
		ContentValues values = new ContentValues();
		values.put("name", data_list.get(thisapp_pos).str_appname);
		values.put("name_tw", data_list.get(thisapp_pos).tw_appname);
		values.put("name_cn", data_list.get(thisapp_pos).cn_appname);
		values.put("score", data_list.get(thisapp_pos).str_score);			
		
		getContentResolver().update(AppsProvider.CONTENT_URI, values, "_id=?", new String[]{data_list.get(thisapp_pos).str_id});		    
		
		data_list.removeAll(data_list);
		data_list = null;
	}
	
	/**
	 * Clears every pending decrease, index 0 included, without touching the provider.
	 */
	public void resetDatabaseDecrease(){
		if(data_list == null)
			return;
		
		for(int i=0; i<data_list.size(); i++)
			data_list.get(i).decrease = "0";				
	}
	
	/**
	 * Saves the settings as ints, points included after a cast to int. The provider row is updated
	 * only when its id is known and this is not the demo; commit writes synchronously.
	 */
	private void WriteRegistry(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		BaseApplication basApp = (BaseApplication)getApplicationContext();
		
		editor.putInt("Mute", isMute?1:0);		
		editor.putInt("Starting", basApp.fromstart?1:0);
		editor.putInt("failed level", basApp.failedlevel);
		editor.putInt("lower assessment", basApp.leveldown?1:0);
		editor.putInt("failed times", basApp.failtimes);
		editor.putInt("crowd quiet", isMuteCrowd?1:0);
		
		for(int i=0; i<5; i++){
			String index = "recent angle"+Integer.toString(i);
			editor.putInt(index, rectjp_lst[i]);
		}
		
		editor.putInt("Total Points", (int)basApp.points);
	
		if(!appcontent_id.isEmpty() && !basApp.bDemo){
			ContentValues values = new ContentValues();
			
			values.put("name", getString(R.string.data_appname));
			values.put("name_tw", getString(R.string.tw_appname));
			values.put("name_cn", getString(R.string.cn_appname));
			values.put("score", Long.toString(basApp.points));
			
			getContentResolver().update(AppsProvider.CONTENT_URI, values, "_id=?", new String[]{appcontent_id});
			
		}
		
		// Don't forget to commit your edits!!!
		editor.commit();
	}
	
	/**
	 * Registry data and the AI grid are written, and the earlier music volume restored, before the
	 * process is killed. The kill ends everything, so anything placed after it would never run.
	 */
	public void handleReturnQuit()
	{
		stopBallTimer();
		stopBatTimer();
		finish();		
		WriteRegistry();		
		writeCrkAIRecords(null);
		renderer.CleanMemory();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur_volume, 0);
				
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public void resetReturn(){
		bReturn = true;
	}
	
	/**
	 * Each return to this activity re-arms the quit-on-pause rule.
	 */
	@Override
	public void onResume() {
		bReturn = true;
		super.onResume();
	}
	
	@Override
	public void onPause() {		
		if(bReturn)
			handleReturnQuit();
		
		super.onPause();		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// A finished tap opens the menu only between swings, with no custom dialog and no running
		// ball timer; every touch is consumed.
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:
			if(bSwingBreak && ((BaseApplication)getApplicationContext()).mCustomizeDialog == null
						   && mBallTimer == null)
				showPopup();
							
			break;		
		}
		return true;
	}
	
	public void doubleClickStopGame()
	{
		// quit true leaves failtimes unchanged when the player stops the game.
		renderer.SwingInit(true);
		
		middleStopGameEvent(true);
		swung=0;resetBlockNumber();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
				
		// Sizes the direction buttons from the larger screen side: 14% for heights 500-599, 12%
		// for 400-499, 16% otherwise, then divided by density. A 480 by 800 screen at density 1.5
		// gives 96, and (96-0.5)/1.5 = 63.
		float logicalDensity = getResources().getDisplayMetrics().density;
		int btn_size;	
	
		if(scr_height<600 && scr_height>=500){
			btn_size = scr_height*14/100;
			
			if(scr_width>scr_height)
				btn_size = scr_width*14/100;
		}else if(scr_height<500 && scr_height>=400){
			btn_size = scr_height*12/100;
			
			if(scr_width>scr_height)
				btn_size = scr_width*12/100;
		}else{
			btn_size = scr_height*16/100;
			
			if(scr_width>scr_height)
				btn_size = scr_width*16/100;
		}
	
		float result = (btn_size-0.5f)/logicalDensity;
		
		LinearLayout.LayoutParams layout;
		layout  = (LinearLayout.LayoutParams) crkgo_down.getLayoutParams();
		layout.height = (int)result;
		layout.width = (int)result;
		layout.rightMargin = (int)result;
		crkgo_down.setLayoutParams(layout);
		
		layout  = (LinearLayout.LayoutParams) crkgo_up.getLayoutParams();
		layout.height = (int)result;
		layout.width = (int)result;
		layout.rightMargin = (int)result;
		crkgo_up.setLayoutParams(layout);
		
		layout  = (LinearLayout.LayoutParams) crkgo_right.getLayoutParams();
		layout.height = (int)result;
		layout.width = (int)result;
		crkgo_right.setLayoutParams(layout);
		
		layout  = (LinearLayout.LayoutParams) crkgo_left.getLayoutParams();
		layout.height = (int)result;
		layout.width = (int)result;
		crkgo_left.setLayoutParams(layout);
		
		layout  = (LinearLayout.LayoutParams) crk_none.getLayoutParams();
		layout.height = (int)result;
		layout.width = (int)result;
		crk_none.setLayoutParams(layout);
	}
	
	@Override
	public void onBackPressed() {
		
		// Back does nothing during play; otherwise a second press within 2000 ms quits through
		// quitProcesses.
		if(!bSwingBreak){
			return;
		}
		
		if(bPressedTwice){
			quitProcesses();
		}else{
			bPressedTwice = true;
			
			Toast.makeText(activity, getString(R.string.escape_again),
					Toast.LENGTH_SHORT).show();
			
			new Handler().postDelayed(new Runnable() {			
				@Override
				public void run() {
					bPressedTwice = false;							
				}
			}, 2000);			
		}		
	}
	
	private void quitProcesses(){
		// Saves the settings and the AI grid and restores the volume before killing the process,
		// since nothing after the kill runs.
		renderer.Obj3DInitial(null);
		
		stopBallTimer();
		finish();
		renderer.CleanMemory();
		WriteRegistry();
		SwitchBackgroundMusicOff();
		
		writeCrkAIRecords(null);
		writeCrkAIRecords(null);
		
		android.os.Process.killProcess(android.os.Process.myPid());

	}
	
	/**
	 * Builds data_list with the demo entry, or an empty entry when there is none, at index 0,
	 * followed by the other rows by name. thisapp_pos is this app's position in that list. The
	 * score methods loop from 1 and so skip index 0.
	 */
	public void RetrieveAllContents(){			
		// Queries only while data_list is null; updateContentProviderDatabase and
		// setThisAppDataBase null it, so the next call reloads.
		if(data_list == null)
		{
			data_list = new ArrayList<AppsContent>();
			
			Cursor c = managedQuery(AppsProvider.CONTENT_URI, null, null, null, "name");
			String s_data, s_id, s_score, atw, acn;
			int pos = 0;
			
			// the demo entry, if present, goes first
			if (c.moveToFirst()) {		
				do{						
					if(getString(R.string.demo_used).equalsIgnoreCase(c.getString(c.getColumnIndex("name")))){
						s_data = c.getString(c.getColumnIndex("name"));
						atw = c.getString(c.getColumnIndex("name_tw"));
						acn = c.getString(c.getColumnIndex("name_cn"));
						s_score = c.getString(c.getColumnIndex("score"));
						s_id = c.getString(c.getColumnIndex("_id"));
						AppsContent content = new AppsContent(s_id, s_data, atw, acn, s_score, "0");
						data_list.add(content);
						pos = 1;
						break;
					}
				} while (c.moveToNext());
			}
			// Without a demo entry an empty one holds index 0, which the score methods skip.
			if (pos == 0) {
				data_list.add(new AppsContent("", "", "", "", "0", "0"));
				pos = 1;
			}
							
			// The second pass adds every other row in name order; thisapp_pos is set to the index
			// this app's row is about to take.
			if (c.moveToFirst()) {		
				do{	
					if(getString(R.string.demo_used).equalsIgnoreCase(c.getString(c.getColumnIndex("name"))))
						continue;
					
					if(getString(R.string.data_appname).equalsIgnoreCase(c.getString(c.getColumnIndex("name"))))
						thisapp_pos = pos;
					
					s_data = c.getString(c.getColumnIndex("name"));
					atw = c.getString(c.getColumnIndex("name_tw"));
					acn = c.getString(c.getColumnIndex("name_cn"));
					s_score = c.getString(c.getColumnIndex("score"));
					s_id = c.getString(c.getColumnIndex("_id"));
					AppsContent content = new AppsContent(s_id, s_data, atw, acn, s_score, "0");
					data_list.add(content);
					pos++;					
				} while (c.moveToNext());
			}			
		}							
	}
}
