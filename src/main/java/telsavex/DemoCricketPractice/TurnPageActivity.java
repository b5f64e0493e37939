/*
 * Hosts the TurnpageView slide and saves itself in a static field that the view's timer uses to
 * reach the UI thread. setParam is posted to the root view, so the slide starts after the view is
 * attached. An outside pause quits through MainActivity, and destroy stops the slide's timer.
 */
package telsavex.DemoCricketPractice;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class TurnPageActivity extends Activity {

	private TurnpageView turnvw;
	private int scr_height;
	private int scr_width;
	public static Activity activity = null;
	private int type;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_turnpage);
    	activity = this;
    	Bundle extras = getIntent().getExtras();
    	
    	scr_height = extras.getInt("Screen Height");
		scr_width = extras.getInt("Screen Width");
		type = extras.getInt("type");
		turnvw = (TurnpageView)findViewById(R.id.turnpageview);
		turnvw.getRootView().post(new Runnable() {
			public void run() {
				turnvw.setParam(scr_width, scr_height, type);
			}
		});
	}

	public void setBackGround2Transparent()
	{
		View view = this.turnvw.getRootView();
        view.setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
    	if (!this.isFinishing()) {
    		((MainActivity)MainActivity.activity).handleReturnQuit();
    	}
        super.onPause();
    }

    @Override
    public void onDestroy() {
    	// The slide's timer ends with the screen, so no hand-off follows a stale page.
    	turnvw.TerminateTimer();
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
    	// Consumes every key-down event, Back included, so keys cannot cut the slide short.
    	return true;
    }
}
