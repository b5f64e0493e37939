/*
 * Shows a short screen between plays: a game-over message, a congratulation message, or, on a
 * level break, the ball style, running total and level number, with text sizes picked from the
 * screen width passed in the intent. onCreate fills the three text views, picks a tick count, and
 * starts a 100 ms timer whose ticks are sent to the UI thread. When the count is reached, the
 * screen closes and hands control back to MainActivity. onWindowFocusChanged places the views once
 * their sizes are known. A double Back on a level screen stops the game, and a pause that is not a
 * finish quits through MainActivity.
 */
package telsavex.DemoCricketPractice;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TransparentActivity extends Activity {
	
	private int scr_width;
	private int scr_height;
	private TextView gover_txtvw;
	private TextView score_txtvw;
	private TextView ballstr_txtvw;

	/**
	 * -1 means the views have not been placed yet; onWindowFocusChanged stores the measured size
	 * here, so the placement runs only once.
	 */
	private int over_width = -1;
	private int over_height = -1;

	/**
	 * These periods are counted in timer ticks of 100 ms, so 30 ticks give the 3 seconds.
	 */
	private static int OVER_TIME = 30;	// 3 seconds
	private static int TARGET_TIME = 40;	// 4 seconds
	private static int LEVEL_TIME = 40;	// 4 seconds
	/**
	 * Incremented once per tick on the UI thread and compared with time_period.
	 */
	private int gotime_count = 0;
	private int type;	// 0 gameover, 1: final, 2: level;
	/**
	 * Holds one of the three tick periods above, chosen in onCreate by type.
	 */
	private int time_period;

	private Timer transStartTimer = null;
	/**
	 * Set by the first Back press on a level screen and cleared 2000 ms later, so only a second
	 * press within that window stops the game.
	 */
	private boolean bPressedTwice = false;
	/**
	 * Set before this screen closes itself through Back or a pause, so onPause does not run the
	 * quit hand-off a second time.
	 */
	private boolean isFinish = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameover);
		Bundle extras = getIntent().getExtras();
		
		scr_height = extras.getInt("Screen Height");
		scr_width = extras.getInt("Screen Width");
		int level = extras.getInt("level");
		type = extras.getInt("type");
		
		gover_txtvw = (TextView) findViewById(R.id.gameover_text);
		score_txtvw = (TextView) findViewById(R.id.score_text);
		ballstr_txtvw = (TextView) findViewById(R.id.ballstyle_string);
		
		if (scr_width < 600) {
			score_txtvw.setTextSize(30);
			gover_txtvw.setTextSize(26);
			ballstr_txtvw.setTextSize(24);
		}
		else if (scr_width < 900) {
			score_txtvw.setTextSize(32);
			gover_txtvw.setTextSize(28);
			ballstr_txtvw.setTextSize(26);
		}
		else {
			score_txtvw.setTextSize(34);
			gover_txtvw.setTextSize(30);
			ballstr_txtvw.setTextSize(28);
		}
		String gover_str;
		if (type == 2) {
			// Levels are 1-based and come in blocks of 21: the block gives the AI tier, and within
			// a block seven spin patterns repeat for each of three speeds. For example, level 30
			// gives ai 1 and tmpindex 8, so speed 1 and degree 1: left spin, middle speed, AI
			// level 1.
			int ai = (level - 1) / 21;
			int tmpindex = (level - 1) % 21;
			int speed = tmpindex / 7;
			int degree = tmpindex % 7;
			// Every degree case from 0 to 6 replaces this value, so it survives only when degree
			// falls outside that range.
			gover_str = this.getString(R.string.menu_cricket) + " ";
			String current_lang = Locale.getDefault().toString();
			switch (degree) {
			case 0:	// straight
				gover_str = this.getString(R.string.straight);
				break;
			case 1:	// left spin
				gover_str = this.getString(R.string.left_spin);
				break;
			case 2:	// right spin
				gover_str = this.getString(R.string.right_spin);
				break;
			case 3:	// straight & left
				// Chinese locales join the parts without spaces; other locales put spaces around
				// the joining word.
				if (current_lang.equals("zh_TW") || current_lang.equals("zh_CN")) {
					gover_str = this.getString(R.string.straight)
						+ this.getString(R.string.and)
						+ this.getString(R.string.left_spin);
				}
				else {
					gover_str = this.getString(R.string.straight) + " "
						+ this.getString(R.string.and) + " "
						+ this.getString(R.string.left_spin);
				}
				break;
			case 4:	// straight & right
				if (current_lang.equals("zh_TW") || current_lang.equals("zh_CN")) {
					gover_str = this.getString(R.string.straight)
						+ this.getString(R.string.and)
						+ this.getString(R.string.right_spin);
				}
				else {
					gover_str = this.getString(R.string.straight) + " "
						+ this.getString(R.string.and) + " "
						+ this.getString(R.string.right_spin);
				}
				break;
			case 5:	// left & right
				if (current_lang.equals("zh_TW") || current_lang.equals("zh_CN")) {
					gover_str = this.getString(R.string.left_spin)
						+ this.getString(R.string.and)
						+ this.getString(R.string.right_spin);
				}
				else {
					gover_str = this.getString(R.string.left_spin) + " "
						+ this.getString(R.string.and) + " "
						+ this.getString(R.string.right_spin);
				}
				break;
			case 6:	// straight & left & right
				if (current_lang.equals("zh_TW") || current_lang.equals("zh_CN")) {
					gover_str = this.getString(R.string.straight) + ","
						+ this.getString(R.string.left_spin)
						+ this.getString(R.string.and)
						+ this.getString(R.string.right_spin);
				}
				else { 
					gover_str = this.getString(R.string.straight) + ", "
						+ this.getString(R.string.left_spin) + " "
						+ this.getString(R.string.and) + " "
						+ this.getString(R.string.right_spin);
				}
				break;
			default:
				break;
			}
			// The speed opens a parenthesis that the AI switch below closes, with a "+" and tier
			// name for tiers 1 to 3.
			switch (speed) {
			case 0:	// Slow
				gover_str += "(" + this.getString(R.string.slow) + " "
					+ this.getString(R.string.speed);
				break;
			case 1:	// Middle
				gover_str += "(" + this.getString(R.string.middle) + " "
					+ this.getString(R.string.speed);
				break;
			case 2:	// Fast
				gover_str += "(" + this.getString(R.string.fast) + " "
					+ this.getString(R.string.speed);
				break;
			default:
				break;
			}
			switch (ai) {
			case 0:	// No AI
				gover_str += ")";
				break;
			case 1:	// AI Level 1
				gover_str += "+" + this.getString(R.string.ai1) + ")";
				break;
			case 2:	// AI Level 2
				gover_str += "+" + this.getString(R.string.ai2) + ")";
				break;
			case 3:	// AI Level 3
				gover_str += "+" + this.getString(R.string.ai3) + ")";
				break;
			default:
				break;
			}
			ballstr_txtvw.setText(gover_str.toCharArray(), 0,
				gover_str.length());
			gover_txtvw.setTextColor(Color.CYAN);
			gover_str = this.getString(R.string.total) + "  " + Long.toString(((BaseApplication)this.getApplicationContext()).points)
				+ "\n(" + this.getString(R.string.stop_hint) + ")";
			// strs[0] is the text before the first "(": the total line and its newline. Both spans
			// therefore start at the parenthesised stop hint and shrink and color only that part.
			// This relies on the total label itself holding no "(".
			String[] strs = gover_str.split("\\(");
			SpannableString myspan = new SpannableString(gover_str);
			RelativeSizeSpan relativeSpan = new RelativeSizeSpan(0.5f);
			myspan.setSpan(relativeSpan, strs[0].length(), gover_str.length(), 0);
			myspan.setSpan(new ForegroundColorSpan(0xffaa0088), strs[0].length(),
				gover_str.length(), 0);
			score_txtvw.setText(myspan);
			gover_str = this.getString(R.string.level_list) + "   " 
				+ Integer.toString(level);
			gover_txtvw.setText(gover_str.toCharArray(), 0,
				gover_str.length());
			// Level breaks wait 40 ticks; the other screens use OVER_TIME for type 0 and
			// TARGET_TIME otherwise.
			time_period = LEVEL_TIME;
		}
		else {
			String mScore = " " + this.getString(R.string.total);
			String mLevel = "  " + this.getString(R.string.level_list);
			gover_str = mScore + Long.toString(((BaseApplication)this.getApplication()).points) + mLevel +
				Integer.toString(level);

			score_txtvw.setText(gover_str.toCharArray(), 0,
				gover_str.length());
			
			if (type == 0) {
				gover_str = this.getString(R.string.GameOver_String);
				time_period = OVER_TIME;
				gover_txtvw.setText(gover_str.toCharArray(), 0,
					gover_str.length());
			}
			else {
				gover_str = this.getString(R.string.Final_String);
				time_period = TARGET_TIME;
				gover_str = this.getString(R.string.Congratulation_String) +
					" " + gover_str;
				gover_txtvw.setText(gover_str.toCharArray(), 0,
					gover_str.length());
			}
		}
		// The timer fires at once and then every 100 ms on its own thread; each tick only forwards
		// work to the UI thread.
		transStartTimer = new Timer();
		transStartTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				transTimerMethod();
			}

		}, 0, 100);
    }

	/**
	 * Forwards the tick to the UI thread, so gotime_count and the views are touched from one
	 * thread only.
	 */
	private void transTimerMethod()
	{
		//This method is called directly by the timer
		//and runs in the same thread as the timer.

		//We call the method that will work with the UI
		//through the runOnUiThread method.
		this.runOnUiThread(transTimer_Tick);
	}

	private Runnable transTimer_Tick = new Runnable() {
		public void run() {
			// Ticks already queued when the timer was cancelled see a null timer and do nothing.
			if (transStartTimer != null) {
				gotime_count++;
				// The equality test fires once: the timer is cancelled here, and later queued
				// ticks stop at the null check.
				if (gotime_count == time_period) {
					TPTerminateTimer();
					finish();
					// Types 2 and 3 return to play between levels; any other type takes
					// MainActivity's final path.
					if ((type == 2) || (type == 3)) {
						((MainActivity)MainActivity.activity).BreakBetweenLevels();
					}
					else
						((MainActivity)MainActivity.activity).FinalCallEvents();
					((MainActivity)MainActivity.activity).resetReturn();
				}
			}
		}
	};

	/**
	 * Safe to call more than once; clearing the field also makes pending ticks do nothing.
	 */
	public void TPTerminateTimer()
	{
		if (transStartTimer != null) {
			transStartTimer.cancel();
			transStartTimer = null;
		}
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // View sizes are zero until layout, so the first focus change is the earliest point where
        // getWidth and getHeight hold real values.
        if (over_width == -1) {
        	over_width = gover_txtvw.getWidth();
			over_height = gover_txtvw.getHeight();

			if ((type == 2) || (type == 3)) {
				// Views are centred horizontally, and their tops are spread over the height left
				// after the message. For example, with a screen height of 1000 and a message
				// height of 100, vertical_space is 900, so the ball style sits at 180, the score
				// at 450 and the message at 720.
				int vertical_space = scr_height - over_height;
				RelativeLayout.LayoutParams fpr =
					(RelativeLayout.LayoutParams)ballstr_txtvw.getLayoutParams();
				fpr.topMargin = vertical_space / 5;
				ballstr_txtvw.setLayoutParams(fpr);

				RelativeLayout.LayoutParams fpr1 =
					(RelativeLayout.LayoutParams)score_txtvw.getLayoutParams();
				int x1 = (scr_width - score_txtvw.getWidth()) >> 1;
				
				fpr1.topMargin = vertical_space >> 1;
				fpr1.leftMargin = x1;
				score_txtvw.setLayoutParams(fpr1);

				RelativeLayout.LayoutParams fpr2 =
					(RelativeLayout.LayoutParams)gover_txtvw.getLayoutParams();
				int x2 = (scr_width - over_width) >> 1;
				
				fpr2.topMargin = (vertical_space << 2) / 5;
				fpr2.leftMargin = x2;
				gover_txtvw.setLayoutParams(fpr2);
			}
			else {
				int x1 = (scr_width - score_txtvw.getWidth()) >> 1;
				// Score and message sit at one third and two thirds. With a height of 1000 and a
				// message height of 100, the score top is 266 and the message top is 600.
				int y1 = (scr_height - (over_height << 1)) / 3;
				RelativeLayout.LayoutParams fpr1 =
					(RelativeLayout.LayoutParams)score_txtvw.getLayoutParams();
				fpr1.topMargin = y1;
				fpr1.leftMargin = x1;
				score_txtvw.setLayoutParams(fpr1);
				
				RelativeLayout.LayoutParams fpr2 =
					(RelativeLayout.LayoutParams)gover_txtvw.getLayoutParams();
				int x2 = (scr_width - over_width) >> 1;
				int y2 = ((scr_height - over_height) << 1) / 3;
				fpr2.topMargin = y2;
				fpr2.leftMargin = x2;
				gover_txtvw.setLayoutParams(fpr2);
			}
		}
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyevent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (type == 2) {
				if (bPressedTwice) {
					// isFinish is set before finish so that the onPause that follows skips
					// handleReturnQuit.
					isFinish = true;
					TPTerminateTimer();
					finish();
					((MainActivity)MainActivity.activity).doubleClickStopGame();
					return true;
				}
				else {
					bPressedTwice = true;
					Toast.makeText(MainActivity.activity,
						this.getString(R.string.escape_again),
						Toast.LENGTH_SHORT).show();
					// The Handler posts to the thread that created it, the UI thread here, so the
					// reset happens beside the key handling.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							bPressedTwice = false;
						}
					}, 2000);
				}
			}
		}

		return false;
	}

	@Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
    	// Only an outside pause, such as leaving the app, gets here; closing through the timer
    	// makes isFinishing true, and a double Back sets isFinish.
    	if (!isFinish && !this.isFinishing()) {
    		TPTerminateTimer();
    		isFinish = true;
			TransparentActivity.this.finish();
			((MainActivity)MainActivity.activity).handleReturnQuit();
		}
        super.onPause();
    }
}
