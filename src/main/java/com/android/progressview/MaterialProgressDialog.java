package com.android.progressview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.utils.Debug;
import com.ixnotix.walls.R;

/**
 * Wraps a title-less Dialog with a transparent, undimmed window that shows an
 * AVLoadingIndicatorView for an Activity. The constructor builds the dialog and finds the loader
 * view. run() shows both, and ClosePD() dismisses them. Each step catches its exceptions and
 * passes them to Debug.PrintException, so a failed constructor can leave pd or wheel unset.
 */
public class MaterialProgressDialog extends Thread {
	
	private String TAG = "MaterialProgressDialog";
    private Dialog pd;
    private Activity act;
    private View view;
	private AVLoadingIndicatorView wheel;

	public MaterialProgressDialog(Activity act) {
    	try{
    		this.act = act;
            pd = new Dialog(this.act);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The Back key can close the dialog, but touches outside it do not.
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
            
            view = this.act.getLayoutInflater().inflate(R.layout.md_progress, null);
            
            pd.setContentView(view);
            wheel = (AVLoadingIndicatorView) view.findViewById(R.id.progress_wheel);
            // Sets the default colour from R.color.loader, which setLoaderColor can later replace.
            wheel.setIndicatorColor(this.act.getResources().getColor(R.color.loader));
    	}catch (Exception e) {
    		Debug.PrintException(e);
		}
    	
        
        
    }

    public void setLoaderColor(int color){
       // Has no try/catch or null check, so any exception here reaches the caller.
       wheel.setIndicatorColor(color);
    }
    
    public void setCancelableLoader(boolean status){
    	try{
    		if(pd != null){
	    		pd.setCancelable(status);
	    	}
    	}catch (Exception e) {
    		Debug.PrintException(e);
		}
        
    }
    
    @Override
    public void run() {
    	super.run();
    	try{
    		if(pd != null){
    			pd.show();
    			wheel.smoothToShow();
        	}
    	}catch (Exception e) {
    		Debug.PrintException(e);
		}
    }
    
    public void ClosePD() {
    	try{
    		// The isShowing check makes repeated calls, or calls before run(), do nothing.
    		if(pd != null && pd.isShowing()){
	    		pd.dismiss();
	    		wheel.smoothToHide();
	    	}
    	}catch (Exception e) {
    		Debug.PrintException(e);
		}
    }

}
