/*
 * Builds a title-less loading dialog that ignores the back key, showing the app name, a loading
 * message and a loading image scaled to the given screen size. The title and message strings come
 * from MainActivity.activity, so that activity must be set before construction. BaseApplication
 * creates and shows it in StartWaiting and calls freeMemory before dismissing it in StopWaiting.
 */
package telsavex.DemoCricketPractice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {

	private TextView mTitle;
	private Bitmap image = null;
	private ImageView imageview;

	public CustomProgressDialog(Context context, int w, int h) {
		super(context); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);  

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.flags |= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;

		window.setAttributes(lp);
		this.setContentView(R.layout.progdialog);
		mTitle = (TextView)this.findViewById(R.id.dialogTitle);
		TextView message = (TextView)this.findViewById(R.id.viewmessage);

		imageview = (ImageView) this.findViewById(R.id.viewimage);
		message.setText(MainActivity.activity.getString(R.string.loadstring));

		imageview.setVisibility(View.VISIBLE);
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		mTitle.setText(MainActivity.activity.getString(R.string.app_name));
		//scale the loading image relative to a 1280x720 screen
		int z = w * 420 / 1280;
		int t = h * 420 / 720;

		// The cast requires the loading resource to be a bitmap drawable.
		Bitmap b = ((BitmapDrawable) MainActivity.activity.getResources().
				getDrawable(R.drawable.loading)).getBitmap();
		Bitmap b2 = Bitmap.createScaledBitmap(b, z, t, true);
		Drawable d = new BitmapDrawable(MainActivity.activity.getResources(), b2);
		imageview.setImageDrawable(d);
	}

	public void freeMemory(){
		// Detaching the drawable drops the view's hold on the scaled bitmap.
		imageview.setImageDrawable(null);
		if (image != null){
			image.recycle();
		}
	}

	//consume the back key so the dialog cannot be dismissed with it
	@Override  
	public boolean onKeyUp(int keyCode, KeyEvent event) {  
		if(keyCode == KeyEvent.KEYCODE_BACK){  
			return true;  
		}
		return false;  
	} 
}
