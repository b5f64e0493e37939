/*
 * Shows a settings window over the game with the current score and checkboxes that write straight
 * into shared state. The start-over and level-down flags live on the BaseApplication, and the
 * crowd-mute flag lives on the MainActivity instance held in MainActivity.activity. Outside demo
 * mode, two extra buttons either open SinglePlayActivity or make the AI easier; in demo mode those
 * buttons and the level-down box are hidden. Leaving through the back key or either button runs
 * finishStuffs before finish, so the chosen flags reset the failure counters.
 */
package telsavex.DemoCricketPractice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScoreActivity extends Activity {

	private CheckBox down, start,mute;
	private int width;
	private Button but_single,but_dumb;
	private boolean bSized = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settingscore);
		Window window = getWindow();
		// Not-touch-modal lets touches outside this window reach the window behind, and clearing
		// the dim flag keeps the game behind it undimmed.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras; the width is only passed on to
		// SinglePlayActivity.
		width = bundle.getInt("screen width");

		GradientDrawable grad = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] { Color.YELLOW, Color.argb(255, 68, 72, 251) } );
		((View) getWindow().findViewById(android.R.id.title).getParent())
				.setBackground(grad);
		this.setTitle(getString(R.string.app_name));
		this.setTitleColor(Color.DKGRAY);
		TextView score = (TextView) findViewById(R.id.score);
		BaseApplication data = (BaseApplication) ScoreActivity.this.getApplicationContext();
		score.setText(getString(R.string.score) + Long.toString(data.points));

		start = (CheckBox) findViewById(R.id.startset);
		start.setOnCheckedChangeListener(new CheckBoxChangeClicker());
		start.setText(getString(R.string.startset));
		start.setTextColor(Color.BLUE);
		// The box reads as checked when fromstart is false, and the listener inverts it again when
		// writing back.
		start.setChecked(!data.fromstart);
		mute = (CheckBox) findViewById(R.id.muteset);
		mute.setOnCheckedChangeListener(new CheckBoxChangeClicker());
		mute.setText(getString(R.string.mutecrowd));
		mute.setTextColor(Color.BLUE);
		// MainActivity.activity must hold a MainActivity instance, or this cast fails.
		mute.setChecked(((MainActivity)MainActivity.activity).isMuteCrowd);
		down = (CheckBox) findViewById(R.id.downgrade);
        but_single = (Button)findViewById(R.id.single );
        but_dumb= (Button)findViewById(R.id.dumbai );
		if (!data.bDemo) {
			down.setOnCheckedChangeListener(new CheckBoxChangeClicker());
			down.setText(getString(R.string.downgradelevel));
			down.setTextColor(Color.BLUE);
			down.setChecked(data.leveldown);

		 
			// Acts on ACTION_DOWN and returns true to consume the gesture, closing this window
			// before starting single play with the same width.
			but_single.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
	     				finishStuffs();
						finish();
						Intent i = new Intent(ScoreActivity.this,
		            			SinglePlayActivity.class);

		        	   i.putExtra("screen width", width);
		               startActivity(i);
						return true;
					}
					return false;
				}
			});

		
			but_dumb.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((MainActivity)MainActivity.activity).makeAIStupid();
	     				finishStuffs();
						finish();
	     				return true;
					}
					return false;
				}
			});
		} else {
			down.setVisibility(View.GONE);
			but_single.setVisibility(View.GONE);
			but_dumb.setVisibility(View.GONE);
		}
	
	
	
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Acts on the back key's release; other keys return false so default handling still
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishStuffs();
			finish();
		} else
			return false;

		return true;

	}

	/**
	 * One listener class serves all three boxes, and any box other than start or mute is treated
	 * as the level-down box. The setChecked calls in onCreate come after the listeners are
	 * attached, so any change they trigger writes back the value just read.
	 */
	class CheckBoxChangeClicker implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			BaseApplication data = (BaseApplication) ScoreActivity.this.getApplicationContext();
			if (buttonView == start) {
				data.fromstart = !isChecked;
			}
			else if (buttonView == mute) {
				((MainActivity)MainActivity.activity).isMuteCrowd = isChecked;
			}

			else  {
				data.leveldown = isChecked;

			}
           
		}
	}

	/**
	 * Applies the flags at exit: a start-over choice resets failedlevel to 1 and a level-down
	 * choice resets failtimes to 0, leaving both flags set.
	 */
	private void finishStuffs() {
		BaseApplication data = (BaseApplication) ScoreActivity.this
				.getApplicationContext();
		if (data.fromstart) {
			data.failedlevel = 1;
		}
		if (data.leveldown) {
			data.failtimes = 0;
		}
	}
	/**
	 * The buttons are enlarged on the first focus change only: the height grows by 30, the width
	 * gains 200 when it is below 200, and the dumb button takes the same width increase.
	 */
	public void onWindowFocusChanged(boolean hasfocus) {

		super.onWindowFocusChanged(hasfocus);
		if (bSized)
			return;
		bSized = true;
		int h;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) but_single.getLayoutParams();
		
		// For example, a width of 150 becomes 350 and a width of 250 is kept; the same h is then
		// added to the dumb button whatever its own width.
		if(params.width<200)
			h = 200;
		else
            h = 0;
		
		
		
		params.width = params.width+h;
		params.height=params.height + 30;
		 
		but_single.setLayoutParams(params);
		
		LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) 
			but_dumb.getLayoutParams();
	
		param1.width= param1.width+h;
		param1.height=param1.height + 30;
		but_dumb.setLayoutParams(param1);
	}

}
