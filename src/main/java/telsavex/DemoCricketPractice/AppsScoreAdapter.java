package telsavex.DemoCricketPractice;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Row 0 is a header. Rows from 1 on each show one entry of database_lst with an editable decrease
 * field.
 */
public class AppsScoreAdapter extends BaseAdapter {

	private ArrayList<MainActivity.AppsContent> database_lst;
	private Activity context;
	//Common settings or data or (drawables) often re- used between
	//position in this adapter
	private int width;

	public AppsScoreAdapter(Activity context,
			ArrayList<MainActivity.AppsContent> database_lst, int w) {
		super();
		this.context = context;
		this.database_lst = database_lst;
		this.width = w;
	}
	@Override
	public int getCount() {
		return database_lst.size();
	}

	/**
	 * Rows are read from database_lst directly, so getItem and getItemId play no part in lookup.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater layoutInflater = context.getLayoutInflater();

		//inflate a new row only when there is no view to recycle
		if (convertView == null){
			convertView = layoutInflater.inflate(R.layout.appsscoreitem, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.app_nametxtvw);
			holder.txtScore = (TextView) convertView.findViewById(R.id.app_scoretxtvw);
			holder.dec_edit = (EditText) convertView.findViewById(R.id.decrease_edit);

			setLayoutSize(holder);

			//the listener needs a final reference to the holder
			final ViewHolder capturedHolder = holder;
			
			holder.dec_edit.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					// An empty field is stored as "0", so an entry never holds an empty decrease.
					// The row shown now is read from the holder, as recycled views change rows.
					String tmp = capturedHolder.dec_edit.getText().toString();
					//common default value for the database is "0"
					if (tmp.isEmpty())
						database_lst.get(capturedHolder.position).decrease = "0";
					else
						database_lst.get(capturedHolder.position).decrease = tmp;
					
					((AppsScoreLstVwActivity) context).buttonEnable_TextChange();
				}


				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Row 0 is the header, whose field is disabled and holds title text, so it is
					// not parsed.
					if (capturedHolder.position != 0){
						String tmp = capturedHolder.dec_edit.getText().toString();
						if (!tmp.isEmpty()){
							int value = Integer.valueOf(tmp);
							// str_score must parse as an integer, or Integer.valueOf throws.
							int value_limit = Integer.valueOf(database_lst.get(capturedHolder.position).str_score);
							//a decrease above the score drops its last digit
							if (value > value_limit){
								// With a score of 25, typing 30 becomes 3. With a score of 5,
								// typing a single digit 7 clears the field.
								if (value < 10)
									capturedHolder.dec_edit.setText("");
								else{
									value = value / 10;
									capturedHolder.dec_edit.setText(Integer.toString(value));
								}
							}
						}
					}
				}
			});
			
			convertView.setTag(holder);
		}
		//Use the already inflated view and just change the contents
		else
			holder = (ViewHolder) convertView.getTag();
		holder.position = position;

		if (position == 0){
			convertView.setBackgroundColor(Color.BLUE);

			//set attribute direct
			holder.txtName.setText(MainActivity.activity.getString(R.string.game_title));
			holder.txtName.setTextColor(Color.WHITE);


			holder.txtScore.setText(MainActivity.activity.getString(R.string.score_title));
			holder.txtScore.setTextColor(Color.WHITE);
			
			holder.dec_edit.setText(MainActivity.activity.getString(R.string.decrease_title));
			holder.dec_edit.setTextColor(Color.WHITE);
			
			//set other attributes
			holder.dec_edit.setBackgroundColor(Color.BLUE);
			// Disabled so the header title cannot be edited. Data rows re-enable it because
			// recycled views may come from the header.
			holder.dec_edit.setEnabled(false);
		}
		else{
			//Get current system language
			String sysLang = Locale.getDefault().toString();
			convertView.setBackgroundColor(Color.WHITE);


			//Use setText() on TextView class to change text
			if (sysLang.equals("zh_TW"))
				holder.txtName.setText(database_lst.get(position).tw_appname);
			else if (sysLang.equals("zh_CN"))
				holder.txtName.setText(database_lst.get(position).cn_appname);
			else 
				holder.txtName.setText(database_lst.get(position).str_appname);

			holder.txtScore.setText(database_lst.get(position).str_score);
			// A recycled view may come from the header or another row: colours and the field's
			// text are set for this row.
			holder.txtName.setTextColor(Color.BLACK);
			holder.txtScore.setTextColor(Color.BLACK);
			holder.dec_edit.setTextColor(Color.BLACK);
			String decrease = database_lst.get(position).decrease;
			holder.dec_edit.setText(decrease.equals("0") ? "" : decrease);
			holder.dec_edit.setEnabled(true);
			holder.dec_edit.setBackgroundResource(android.R.drawable.editbox_background_normal);
		}

		return convertView;
	}

	private void setLayoutSize(ViewHolder holder) {
		// Text size steps up from 14 to 15 only for widths above 700.
		if (width > 700){
			holder.txtName.setTextSize(15);
			holder.txtScore.setTextSize(15);
			holder.dec_edit.setTextSize(15);
		}
		else{
			holder.txtName.setTextSize(14);
			holder.txtScore.setTextSize(14);
			holder.dec_edit.setTextSize(14);
		}
		
		//column widths are scaled from a 1000 wide layout
		float factor=width /1000.0f;
		
		LinearLayout.LayoutParams params1=(LinearLayout.LayoutParams)holder.txtName.getLayoutParams();
		params1.width=(int)(406*factor);
		holder.txtName.setLayoutParams(params1);

		// This local shadows the width field. The score and decrease columns share it.
		int width=(int)(297*factor);
		LinearLayout.LayoutParams params3=(LinearLayout.LayoutParams)holder.txtScore.getLayoutParams();
		params3.width=width;
		holder.txtScore.setLayoutParams(params3);
		
		LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams)holder.dec_edit.getLayoutParams();
		params2.width=width;
		holder.dec_edit.setLayoutParams(params2);	
	}

	private class ViewHolder
	{
		int position;
		TextView txtName;
		TextView txtScore;
		EditText dec_edit;
	}
}
