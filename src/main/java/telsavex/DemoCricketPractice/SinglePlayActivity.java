/*
 * Runs a panel for picking a single-play level. Ball-type check boxes, a speed radio group and an
 * AI seek bar together choose a level number and its point cost, and a confirm button starts that
 * level through MainActivity. Every change goes through displayLevelDecreasePoints, which
 * recomputes sel_level and depoints and then lets confirmButtonAction enable or disable confirm. A
 * second button opens AppsScoreLstVwActivity for a result; on success calculateScoreDiff fills
 * scrde and scrde_diff, which can let confirm proceed without spending the application's points.
 * onCreate must find all views before its closing setChecked calls, since those fire the first
 * recomputation.
 */
package telsavex.DemoCricketPractice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class SinglePlayActivity extends Activity
{
	private Button firmB, sourceB;
	private SeekBar ai_seek;
	private CheckBox straight, leftspin, rightspin;
	/**
	 * Mirror the three check boxes; only CheckBoxChangeClicker writes them, and all three false
	 * means no ball type is picked.
	 */
	private boolean bstraight = false, bleftspin = false, brightspin = false;
	private RadioButton fastr, middler, slowr;
	/**
	 * Speed choice: 0 slow, 1 middle, 2 fast, set by RadioButtonsClicked and read by
	 * displayLevelDecreasePoints.
	 */
	private int radio_sel = 0;
	/**
	 * Level to start: a ball level from 1 to 21 plus an AI offset of 0, 21, 42 or 63, so at most
	 * 84.
	 */
	private int sel_level = 0;
	/**
	 * Seek bar position 0 to 3, picking both the AI label and the AI offset.
	 */
	private int ai_sel = 0;
	private TextView leveltxtvw;
	/**
	 * depoints is the point cost of sel_level; width comes from the starting intent and is passed
	 * on to the score list.
	 */
	private int depoints, width;
	/**
	 * The two values from calculateScoreDiff; scrde stays 0 until a score source is accepted and
	 * is cleared again whenever the cost changes.
	 */
	private int scrde = 0, scrde_diff = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.playlevel);
        Window wind = this.getWindow();
    	// Not-touch-modal lets touches outside this window reach the window behind, and clearing
    	// the dim keeps that window visible, so the panel acts as a full-width, content-high
    	// overlay.
    	wind.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
		         WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    	wind.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	wind.setLayout(WindowManager.LayoutParams.FILL_PARENT,
		         WindowManager.LayoutParams.WRAP_CONTENT);

        Bundle extras = getIntent().getExtras();
		width = extras.getInt("screen width");
		
        ai_seek = (SeekBar) findViewById(R.id.ai_seekbar);
        // AI3 / AI1 is 63 / 21 = 3, giving positions 0 to 3, the same range setAILevelText and the
        // AI offset switch handle.
        ai_seek.setMax(StaticAPIs.AI3/StaticAPIs.AI1);
        ai_seek.setKeyProgressIncrement(1);
        ai_sel = ai_seek.getProgress();
        setAILevelText();
        
        ai_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1,
					boolean arg2) 
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) 
			{
			}

			// Level and cost are recomputed only when dragging stops, not on each progress step.
			@Override
			public void onStopTrackingTouch(SeekBar arg0) 
			{
				ai_sel = ai_seek.getProgress();
				ai_seek.setProgress(ai_sel);
				setAILevelText();
				displayLevelDecreasePoints((!bstraight && !brightspin && !bleftspin));
			}});
        
        leveltxtvw = (TextView) findViewById(R.id.sel_leveltxt);
        firmB = (Button) findViewById(R.id.level_firm);		
		sourceB = (Button) findViewById(R.id.score_source);
		
        straight = (CheckBox) findViewById(R.id.straight_check);
        straight.setOnCheckedChangeListener(new CheckBoxChangeClicker());
		straight.setTextColor(Color.BLUE);
		leftspin = (CheckBox) findViewById(R.id.leftspin_check);
        leftspin.setOnCheckedChangeListener(new CheckBoxChangeClicker());
        leftspin.setTextColor(Color.BLUE);
        rightspin = (CheckBox) findViewById(R.id.rightspin_check);
        rightspin.setOnCheckedChangeListener(new CheckBoxChangeClicker());
        rightspin.setTextColor(Color.BLUE);
        if(bleftspin)
    		  leftspin.setChecked(true);
        if(brightspin)
    		  rightspin.setChecked(true);
        
        fastr = (RadioButton) findViewById(R.id.fast_radio);
        middler = (RadioButton) findViewById(R.id.middle_radio);
        slowr = (RadioButton) findViewById(R.id.slow_radio);
        String str = Locale.getDefault().toString();
		// Chinese locales join the two string parts with no space; all other locales put a space
		// between them.
		if(str.equals("zh_TW") || str.equals("zh_CN"))
		{
			straight.setText(getString(R.string.straight) + getString(R.string.ball));
			leftspin.setText(getString(R.string.left_spin) + getString(R.string.ball));
			rightspin.setText(getString(R.string.right_spin) + getString(R.string.ball));
			middler.setText(getString(R.string.middle) + getString(R.string.speed));
			fastr.setText(getString(R.string.fast) + getString(R.string.speed));
			slowr.setText(getString(R.string.slow) + getString(R.string.speed));
		}
		else
		{
			straight.setText(getString(R.string.straight) + " " + getString(R.string.ball));
			leftspin.setText(getString(R.string.left_spin) + " " + getString(R.string.ball));
			rightspin.setText(getString(R.string.right_spin) + " " + getString(R.string.ball));
			middler.setText(getString(R.string.middle) + " " + getString(R.string.speed));
			fastr.setText(getString(R.string.fast) + " " + getString(R.string.speed));
			slowr.setText(getString(R.string.slow) + " " + getString(R.string.speed));
		}
        fastr.setTextColor(0xff338833);
        middler.setTextColor(0xff338833);
        slowr.setTextColor(0xff338833);
		
		View.OnClickListener radio_click = new View.OnClickListener() 
        {
            public void onClick(View v) {
                RadioButtonsClicked(v);
            }
        };
        
        fastr.setOnClickListener(radio_click);
        middler.setOnClickListener(radio_click);
        slowr.setOnClickListener(radio_click);
        // Acts on the press itself (ACTION_DOWN) and consumes it. With a score source accepted
        // (scrde non-zero), MainActivity's content-provider update is called; otherwise depoints
        // is taken from the application-wide points and passed to setThisAppDataBase. Either way
        // the level in sel_level is started and this panel closes.
        firmB.setOnTouchListener(new Button.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					if(scrde != 0)
					{
						((MainActivity)MainActivity.activity).updateContentProviderDatabase();
					}
					else
					{
						BaseApplication applicationContext = (BaseApplication)getApplicationContext();
						applicationContext.points -= depoints;
						((MainActivity)MainActivity.activity).setThisAppDataBase(depoints);
					}
					
					((MainActivity)MainActivity.activity).singleLevelPlay(sel_level);
					finish();
					return true;
				}		
				return false;
			}});
	
		sourceB.setOnTouchListener(new Button.OnTouchListener(){
	
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					// Request code 0 is what onActivityResult checks; depoints tells the list how
					// much is needed.
					Intent in = new Intent(SinglePlayActivity.this, AppsScoreLstVwActivity.class);
					in.putExtra("decrease_points", depoints);
					in.putExtra("screen width", width);
					startActivityForResult(in, 0);
					return true;
				}		
				return false;
			}});
		
		((MainActivity)MainActivity.activity).RetrieveAllContents();		
		sourceButtonEnableDisable();
        // These come last because straight's listener runs displayLevelDecreasePoints, which needs
        // leveltxtvw, firmB and sourceB found above. Checking slowr fires no click listener, but
        // radio_sel already holds 0 for slow.
        slowr.setChecked(true);
        straight.setChecked(true);
	}
	
	private void sourceButtonEnableDisable()
	{
		sourceB.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Any box other than straight or rightspin is taken as leftspin. After the flag is stored,
	 * level and cost are recomputed, with noballtype true when all three flags are false.
	 */
	class CheckBoxChangeClicker implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) 
		{
			if (button == straight) 
			{
				bstraight = checked;
			
			}
			else if(button == rightspin)
			{
				brightspin = checked;
			}
			else
			{
				bleftspin = checked;
			}
			
			displayLevelDecreasePoints((!bstraight && !brightspin && !bleftspin));
		}}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0)
        {
            if(resultCode == RESULT_OK)
            {
            	// ret[0] goes to scrde and ret[1] to scrde_diff; a positive difference only raises
            	// a warning showing that number and leaves the score button visible.
            	int []ret = ((MainActivity)MainActivity.activity).calculateScoreDiff(depoints);
            	scrde = ret[0];
            	scrde_diff = ret[1];
            	if(scrde_diff > 0)
        		{
        			StaticAPIs.callforAlertDialog(this, String.format(getString(R.string.more_score), scrde_diff));
        		}
            	else
            	{
                	// With no shortfall, the score button is hidden and confirm is re-evaluated,
                	// staying off while no ball type is ticked.
                	sourceB.setVisibility(View.INVISIBLE);
                	confirmButtonAction((!bstraight && !brightspin && !bleftspin));
            	}
            }
        }
    }
	
	@Override
	public void onBackPressed() 
	{
		((MainActivity)MainActivity.activity).resetDatabaseDecrease();
		finish(); 
	}
	
	private void setAILevelText()
	{
		// Positions outside 0 to 3 would leave the label empty; the seek bar's maximum of 3 keeps
		// progress inside that range.
		TextView tv = (TextView) findViewById(R.id.cur_ai);
		String str = "";
		
		switch(ai_sel)
		{
		case 0:	
			str = getString(R.string.noai);			
			break;
		case 1:	
			str = getString(R.string.ai1);	
			break;
		case 2:
			str = getString(R.string.ai2);	
			break;
		case 3:	
			str = getString(R.string.ai3);	
			break;
		default:break;
		}
		
		tv.setText(str);
	}
	
	private void displayLevelDecreasePoints(boolean noballtype)
	{
		// Back to the ball level alone (1 to 21), so the AI offset below is added only once.
		sel_level = (sel_level - 1) % StaticAPIs.AI1 + 1;
		// Each speed maps the on/off combinations of straight, left and right spin to seven ball
		// levels: slow gives 1 to 7, middle 8 to 14, fast 15 to 21. Example: middle speed with
		// straight and right spin ticked gives STRSME_BALL, 12.
		switch(radio_sel)
		{
		case 0: //slow speed
			if(bstraight)
			{
				if(bleftspin)
				{
					if(brightspin)
						sel_level = StaticAPIs.STLSRSSL_BALL;
					else
						sel_level = StaticAPIs.STLSSL_BALL;
				}
				else
				{
					if(brightspin)
						sel_level = StaticAPIs.STRSSL_BALL;
					else
						sel_level = StaticAPIs.STSL_BALL;
				}
			}
			else
			{
				if(bleftspin)
				{
					if(brightspin)
						sel_level = StaticAPIs.LSRSSL_BALL;
					else
						sel_level = StaticAPIs.LSSL_BALL;
				}
				else
				{
					// With no ball type ticked, sel_level keeps its last ball level. The confirm
					// button is disabled through noballtype in that case.
					if(brightspin)
						sel_level = StaticAPIs.RSSL_BALL;
				}
			}
			break;
		case 1: //middle speed
			if(bstraight)
			{
				if(bleftspin)
				{
					if(brightspin)
						sel_level = StaticAPIs.STLSRSME_BALL;
					else
						sel_level = StaticAPIs.STLSME_BALL;
				}
				else
				{
					if(brightspin)
						sel_level = StaticAPIs.STRSME_BALL;
					else
						sel_level = StaticAPIs.STME_BALL;
				}
			}
			else
			{
				if(bleftspin)
				{
					if(brightspin)
						sel_level = StaticAPIs.LSRSME_BALL;
					else
						sel_level = StaticAPIs.LSME_BALL;
				}
				else
				{
					if(brightspin)
						sel_level = StaticAPIs.RSME_BALL;
				}
			}
			break;
		case 2: //fast speed
			if(bstraight)
			{
				if(bleftspin)
				{
					if(brightspin)
						sel_level = StaticAPIs.STLSRSFA_BALL;
					else
						sel_level = StaticAPIs.STLSFA_BALL;
				}
				else
				{
					if(brightspin)
						sel_level = StaticAPIs.STRSFA_BALL;
					else
						sel_level = StaticAPIs.STFA_BALL;
				}
			}
			else
			{
				if(bleftspin)
				{
					if(brightspin)
						sel_level = StaticAPIs.LSRSFA_BALL;
					else
						sel_level = StaticAPIs.LSFA_BALL;
				}
				else
				{
					if(brightspin)
						sel_level = StaticAPIs.RSFA_BALL;
				}
			}
			break;
		default: break;
		}
		
		// Example: ball level 12 with ai_sel 2 becomes 12 + 42 = 54.
		switch(ai_sel)
		{
		case 0:	break;
		case 1:	
			sel_level += StaticAPIs.AI1;
			break;
		case 2:
			sel_level += StaticAPIs.AI2;
			break;
		case 3:	
			sel_level += StaticAPIs.AI3;
			break;
		default:break;
		}
		
		// Eight points per level counting from zero: level 54 costs (54 + 1) * 8 = 440. Before any
		// ball type has ever been chosen sel_level is 0, since (0 - 1) % 21 + 1 is 0 in Java,
		// which costs 8.
		depoints = (sel_level + 1) * 8;
		// A score source accepted for a different cost no longer fits: it is dropped, the score
		// button shown again, MainActivity's pending deduction reset and the user asked to deduct
		// again.
		if(scrde != 0 && scrde != depoints)
		{
			scrde = 0;
			scrde_diff = 0;
		    sourceB.setVisibility(View.VISIBLE);
		    ((MainActivity)MainActivity.activity).resetDatabaseDecrease();
    		StaticAPIs.callforAlertDialog(this, getString(R.string.input_deduction_again));
		}
		
		leveltxtvw.setText(String.format(getString(R.string.level_sel), sel_level, depoints));
		sourceButtonEnableDisable();
		confirmButtonAction(noballtype);
	}
	
	private void confirmButtonAction(boolean noballtype)
	{
		BaseApplication applicationContext = (BaseApplication)getApplicationContext();
		
		// Confirm stays off when no ball type is ticked, or when the cost exceeds the
		// application's points and the accepted score amount is also below it. Example: 200
		// points, cost 240 and scrde 0 keep it off; scrde of 240 turns it on.
		if((depoints > applicationContext.points && scrde < depoints) || noballtype)
		{
			firmB.setEnabled(false);
			firmB.setTextColor(Color.LTGRAY);
		}
		else
		{
			firmB.setEnabled(true);
			firmB.setTextColor(Color.BLUE);
		}
	}
	
	/**
	 * Maps the clicked radio id to radio_sel, keeping the old value if the button reports
	 * unchecked, then recomputes level and cost.
	 */
	public void RadioButtonsClicked(View v) 
 	{
        boolean checked = ((RadioButton) v).isChecked();

       // Check which radio button was clicked
        switch(v.getId()) 
        {
            case R.id.fast_radio:
                    if (checked)
                			radio_sel = 2;
                    break;
            case R.id.slow_radio:
                    if (checked)
                			radio_sel = 0;
                    break;
            case R.id.middle_radio:
                    if (checked)
                			radio_sel = 1;
                    break;
      }
      
      displayLevelDecreasePoints((!bstraight && !brightspin && !bleftspin));
    }
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// Enforces minimum button sizes in pixels on each focus change: height 60 and width 200
		// throughout, except the confirm button under Chinese locales, whose minimum width is 120.
		// The casts assume both buttons sit in a LinearLayout.
		String str = Locale.getDefault().toString();
		if(str.equals("zh_TW") || str.equals("zh_CN"))
		{
			LinearLayout.LayoutParams lp_init = (LinearLayout.LayoutParams) firmB.getLayoutParams();
			if(lp_init.height < 60)
				lp_init.height = 60;
			if(lp_init.width < 120)
				lp_init.width = 120;
			
			firmB.setLayoutParams(lp_init);
			
			LinearLayout.LayoutParams lp_init1 = (LinearLayout.LayoutParams) sourceB.getLayoutParams();
			if(lp_init1.height < 60)
				lp_init1.height = 60;
			if(lp_init1.width < 200)
				lp_init1.width = 200;
			sourceB.setLayoutParams(lp_init1);
		}
		else
		{
			LinearLayout.LayoutParams lp_init = (LinearLayout.LayoutParams) firmB.getLayoutParams();
			if(lp_init.height < 60)
				lp_init.height = 60;
			if(lp_init.width < 200)
				lp_init.width = 200;
			
			firmB.setLayoutParams(lp_init);
			
			LinearLayout.LayoutParams lp_init1 = (LinearLayout.LayoutParams) sourceB.getLayoutParams();
			if(lp_init1.height < 60)
				lp_init1.height = 60;
			if(lp_init1.width < 200)
				lp_init1.width = 200;
			sourceB.setLayoutParams(lp_init1);
		}
		
	}
}
