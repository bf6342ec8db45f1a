package com.android.sdscanner;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.android.utils.Constant;
import com.android.utils.Debug;
import com.ixnotix.walls.R;

import java.io.File;

/**
 * Runs a full-screen, transparent activity that hosts a ScanFragment under the tag "scan" and
 * scans the folder at Constant.storagePath. The fragment reports back through the
 * ScanProgressCallbacks methods. The progress number updates the progress bar, while the progress
 * text and debug messages are only logged. When the scan finishes the activity ends with
 * RESULT_OK, and Back ends it with RESULT_CANCELED. onCreate first finds or adds the fragment,
 * then fills the UI from the fragment's state, and only then starts the scan.
 */
public class SdScannerActivity extends Activity implements ScanFragment.ScanProgressCallbacks {

	ScanFragment mScanFragment;
	
	public String TAG="SdScannerActivity";

	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	   
    @Override
    public void updateProgressNum(int progress) {
		// Looks up the bar on every call; a missing view or a failed cast is caught and logged.
		try{
			((ProgressBar) findViewById(R.id.progress_bar)).setProgress(progress);
		}catch (Exception e) {
			Debug.PrintException(e);
		}
    }
    
    @Override
    public void updateProgressText(UIStringGenerator progressText){
    	Debug.e(TAG, "progressText: "+progressText.toString(this));
    }
    
    @Override
    public void updateDebugMessages(UIStringGenerator debugMessages) {

    	Debug.e(TAG, "debugMessages: "+debugMessages.toString(this));
    }
    
    @Override
    public void signalFinished(){
    	
    	// Tells the activity that started this one that the scan completed.
    	setResult(Activity.RESULT_OK);
        finish();
    }
    
    @Override
    public void onBackPressed(){
    	
    	setResult(Activity.RESULT_CANCELED);
    	finish();
    }
    
    /* 
	 * Activity ------------------------------------------------------------------------------------
	 */
    
    @SuppressWarnings("all")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_scan);
    	getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    	getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    	setFinishOnTouchOutside(false); // Keep the activity open on outside touches
    	
    	try{
    	FragmentManager fm = getFragmentManager();
        // After the activity is recreated, the FragmentManager may already hold the fragment under
        // "scan", so a second one is not added.
        mScanFragment = (ScanFragment) fm.findFragmentByTag("scan");
    	
        /* First execution: add the scan fragment */
        
        if ( mScanFragment == null) {
            mScanFragment = new ScanFragment();
            fm.beginTransaction().add(mScanFragment, "scan").commit();
        }
    	}catch (Exception e) {
			Debug.PrintException(e);
		}
        
        /* Now user interface */
        updateProgressNum(mScanFragment.getProgressNum());
		updateProgressText(mScanFragment.getProgressText());
		updateDebugMessages(mScanFragment.getDebugMessages());
    	
    	try {
    		 startScan();
    	}catch (Exception e) {
    		Debug.PrintException(e);
		}
    }
	
	public void startScan(){
		try{
			/* Scan the configured storage folder */
			File file = new File(Constant.storagePath);
			Debug.e(TAG, "Scan Storage: "+file.getAbsolutePath());
			// getCanonicalFile resolves "." and ".." parts and symbolic links, and may throw an
			// IOException, which the catch logs.
			mScanFragment.startScan(file.getCanonicalFile(), false);
		}catch (Exception e) {
    		Debug.PrintException(e);
		}
	}
	
	/**
	 * Returns this activity itself.
	 */
	protected Activity getActivity() {
        return this;
    }
}
