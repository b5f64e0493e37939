/*
 * Shows the shared entry list with an editable decrease per row and a confirm button whose state
 * follows the entered decreases. The adapter edits MainActivity's data_list in place and calls
 * buttonEnable_TextChange after each change, which has MainActivity recompute and gates the button
 * on the result. Touching the button finishes with RESULT_OK, while Back resets the decreases and
 * finishes without setting a result.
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
import android.widget.ListView;
import android.widget.TextView;

public class AppsScoreLstVwActivity extends Activity {
	private Button firmB;
	private int dec_pts = 0;
	private AppsScoreAdapter appscoreAdapter;
	private ListView lview;
	private TextView decpttxtvw;
	private int width;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appscorelstview);

		Bundle extras = getIntent().getExtras();
		// The caller must supply "decrease_points" and "screen width"; the width sizes both the
		// window and the adapter's columns.
		dec_pts = extras.getInt("decrease_points");
		width = extras.getInt("screen width");

		//window width is capped at 700
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (width > 700)
			params.width = 700;
		else
			params.width = width;
		getWindow().setAttributes(params);

		lview = (ListView) findViewById(R.id.appsScorelstView);
		appscoreAdapter = new AppsScoreAdapter(this, 
				((MainActivity)MainActivity.activity).data_list, width);
		lview.setAdapter(appscoreAdapter);

		firmB = (Button) findViewById(R.id.decrease_firm);
		firmB.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				// Confirms on touch-down rather than release; other actions return false.
				case MotionEvent.ACTION_DOWN:{
					Intent i = new Intent();
					setResult(Activity.RESULT_OK, i);
					finish();
					return true;
				}
				default:
					break;
				}
				return false;
			}
		});

		decpttxtvw = (TextView) findViewById(R.id.decrease_score);
		// Must follow both view lookups, since it writes to firmB and decpttxtvw; this first call
		// sets the initial state.
		buttonEnable_TextChange();
	}

	public void buttonEnable_TextChange(){
		//re-calculate all the scores for the mainactivity
		int array[] = ((MainActivity)MainActivity.activity).calculateScoreDiff(dec_pts);
		// Zero or below enables the button; e.g. a result of 3 disables it and shows 3 in red.
		if (array[1] <= 0){

			firmB.setEnabled(true);
			firmB.setTextColor(Color.BLUE);
			decpttxtvw.setTextColor(Color.BLUE);
		}
		else {

			firmB.setEnabled(false);
			firmB.setTextColor(Color.LTGRAY);
			decpttxtvw.setTextColor(Color.RED);
		}

		String str = Integer.toString(array[1]);
		decpttxtvw.setText(str);
	}
	@Override
	public void onBackPressed() {
		
		((MainActivity)MainActivity.activity).resetDatabaseDecrease();
		finish();
	}
}
