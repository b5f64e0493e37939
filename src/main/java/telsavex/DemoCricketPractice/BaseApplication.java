package telsavex.DemoCricketPractice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Application-wide state shared by all activities, including the single loading dialog.
 */
public class BaseApplication extends Application{

	//Number of chances the user has failed
	public int failtimes;
	public boolean leveldown;
	public long points;
	public int failedlevel;
	//Indicate if the information are read when user starts the application
	public boolean fromstart;

	//Storage path for saved files
	public String sd_path;
	//Progress Dialog
	public CustomProgressDialog mCustomizeDialog;

	//Indicate if Save Button and Load Button are for Demo or Main Application
	//True is Demo / False is Main Application
	public boolean bDemo;
	
	/**
	 * Starts in demo mode with fromstart set and no dialog showing.
	 */
	public BaseApplication(){
		mCustomizeDialog = null;
		this.fromstart = true;
		this.bDemo = true;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Picks the storage with the most usable space
	 * when there is more than one external files directory
	 * on the device.
	 */
	public void AccessStoredFilePath(Context ctx)
	{
		File[] externalStorage = ctx.getExternalFilesDirs(Environment.DIRECTORY_DOCUMENTS);
		
		// With one external files directory, or any null entry, the first directory that is
		// there is used.
		if (externalStorage.length < 2 || externalStorage[1] == null || externalStorage[0] == null)
			//Consider the case there is not external memory
			sd_path = (externalStorage[0] != null ? externalStorage[0] : externalStorage[1]).getPath();
		else{
			String path0 = externalStorage[0].getPath();
			String path1 = externalStorage[1].getPath();
			long space0 = externalStorage[0].getUsableSpace();
			long space1 = externalStorage[1].getUsableSpace();
			// On a tie in usable space, the second directory wins.
			if (space0 > space1)
				sd_path = path0;
			else
				sd_path = path1;
		}    		
	}
	
	/**
	 * The dialog is built on the UI thread, so isWaiting stays false until that runnable has run.
	 */
	public void StartWaiting(final Activity activity, final int w, final int h){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mCustomizeDialog = new CustomProgressDialog(activity, w, h);
				mCustomizeDialog.show();
			}
		});
	}
	
	public void StopWaiting(Activity activity){
		activity.runOnUiThread(new Runnable() {

			public void run() {
				// The null check makes repeated StopWaiting calls harmless.
				if (mCustomizeDialog != null){
					mCustomizeDialog.freeMemory();
					mCustomizeDialog.dismiss();
					mCustomizeDialog = null;
				}
			}
		});
	}
	
	public boolean isWaiting()
	{
		if (mCustomizeDialog != null)
			return true;
		return false;
	}
}
