/*
 * Manages banner and interstitial ads for the activities that extend it, plus a few shared
 * helpers. The "reload_ad_view" preference selects one of two banner paths. One path builds a
 * direct AdMob or Facebook banner here, and each network's failure listener falls back once to the
 * other. The other path uses a shared banner view from AddUtils, polling until it loads and then
 * hiding and showing it with a handler-driven toggle. All delayed work runs on one Handler, and
 * clearAdView, removeAd and onDestroy cancel all three banner Runnables. Interstitials are
 * preloaded in onResume and shown through processDirectAd or onDownloadInterstitalAD, which report
 * the end of the flow to an OnAdsListner.
 */
package com.ixnotix.walls;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.dialog.AlertDialogManager;
import com.android.progressview.MaterialProgressDialog;
import com.android.utils.AddUtils;
import com.android.utils.ChangeConstants;
import com.android.utils.Constant;
import com.android.utils.Debug;
import com.android.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The lifecycle overrides tie the ad views to the activity. onResume preloads one interstitial and
 * resumes the banners, onPause pauses them, and onDestroy cancels handler work and destroys both
 * direct banners and the Facebook interstitial.
 */
public class LocalBaseActivity extends AppCompatActivity {


	///this is common variable which is used for show local and donwload ad
	protected LinearLayout addLayout;
	/**
	 * Static, so this list of image paths is shared by every instance and outlives any single
	 * activity. addImageArray appends to it without checking for duplicates.
	 */
	public static ArrayList<String> imageArray = new ArrayList<String>();
	public static ArrayList<String> imageArrayRedo = new ArrayList<String>();
	/**
	 * Holds the runtime class name, so log lines carry the concrete subclass name rather than this
	 * base class.
	 */
	public String TAG = getClass().getName();

	public ImageLoader imageLoader;
	public AlertDialogManager alert = new AlertDialogManager();
	public Handler handler = new Handler();

	/**
	 * Builds the image loader through Utils and then empties both its disk and memory caches, so
	 * each call starts with nothing cached. Any failure is only logged.
	 */
	public void initImageLoader() {

		try {
			imageLoader = Utils.initImageLoader(getActivity());
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();

		} catch (Exception e) {
			Debug.PrintException(e);
		}

	}

	/**
	 * Direct AdMob banner. It is destroyed and set to null on load failure, in removeAd and in
	 * onDestroy.
	 */
	private AdView mAdmobAdView;
	/**
	 * Direct Facebook banner. It is destroyed and set to null on load failure, before loadBannerAd
	 * replaces it, and in onDestroy.
	 */
	private com.facebook.ads.AdView mFbAdView;
	/**
	 * True while a direct banner attempt may still fall back to the other network. Each failure
	 * listener clears it before falling back, and the fallback is started with false, so a second
	 * failure does not bounce back again.
	 */
	private boolean isRetry = false;

	/**
	 * Listener for the direct AdMob banner. On success it marks the banner loaded. On failure it
	 * releases the view and, only on a first attempt, switches to a Facebook banner.
	 */
	private AdListener adGoogleListener = new AdListener() {
		@Override
		public void onAdFailedToLoad(int errorCode) {

			super.onAdFailedToLoad(errorCode);

			try {

				Debug.e(TAG, "onAdFailedToLoad: " + errorCode);

				isAdloaded = false;

				if (mAdmobAdView != null) {

					mAdmobAdView.destroy();

					mAdmobAdView = null;

				}

				Debug.e("LocalBaseActivity","isRetry:|| "+isRetry);

				// For example, loadBannerAd picks AdMob with isRetry true. If that load fails,
				// Facebook is tried with isRetry false, so a failed Facebook load then stops the
				// chain.
				if (isRetry){
					isRetry = false;

					loadFacebookBannerAdd(false);
				}


			} catch (Exception e) {
				Debug.PrintException(e);
			}

		}

		@Override
		public void onAdLoaded() {

			super.onAdLoaded();

			try {
				isAdloaded = true;

			} catch (Exception e) {
				Debug.PrintException(e);
			}
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
		}

	};

	/**
	 * Mirror of the AdMob listener: a failed first Facebook banner is destroyed and replaced by
	 * one AdMob attempt with isRetry false.
	 */
	com.facebook.ads.AdListener adFacebookListener = new com.facebook.ads.AdListener() {
		@Override
		public void onError(Ad ad, AdError adError) {
			try {

				isAdloaded = false;

				if (mFbAdView != null) {

					mFbAdView.destroy();

					mFbAdView = null;

				}

				if (isRetry) {
					isRetry = false;

					loadGoogleBannerAdd(false);
				}


			} catch (Exception e) {
				Debug.PrintException(e);
			}
		}

		@Override
		public void onAdLoaded(Ad ad) {
			try {

				isAdloaded = true;

			} catch (Exception e) {
				Debug.PrintException(e);
			}
		}

		@Override
		public void onAdClicked(Ad ad) {

		}

		@Override
		public void onLoggingImpression(Ad ad) {

		}
	};


	/**
	 * Entry point for showing a banner once loading has been allowed. It returns early when there
	 * is no connection or no container.
	 */
	protected void loadBannerAd() {

		Debug.e(TAG, "loadBannerAd ||");

		if (!Utils.isInternetConnected(getActivity()))
			return;

		if (addLayout == null)
			return;

		try {

			if (Utils.getPref(getActivity(), "reload_ad_view", false)) {

				// With reload_ad_view on, a new direct banner is built only if none exists or the
				// last one has not loaded, so repeated calls keep a working banner in place.
				if (mAdmobAdView == null || !isAdloaded) {

					Debug.e(TAG, "loadBannerAd  IN ||");

					// A Facebook banner about to be replaced is released first.
					if (mFbAdView != null) {
						mFbAdView.destroy();
						mFbAdView = null;
					}

					int ads = Utils.getRandomAd(getApplicationContext());
					Debug.e(TAG, "*** getRandomAd **" + ads);

					// 1 = AdMob, 2 = Facebook
					if (ads == 1) {

						loadGoogleBannerAdd(true);

					} else if (ads == 2) {

						loadFacebookBannerAdd(true);
					} else {
						// Any value other than 1 or 2 falls back to AdMob.
						loadGoogleBannerAdd(true);
					}

				}

			} else {

				Debug.e(TAG, "AddUtils.getAdView Call");

				// On the shared path, the AddUtils banner view replaces whatever the container
				// held and is made visible.
				addLayout.removeAllViews();

				addLayout.setVisibility(View.VISIBLE);

				addLayout.addView(AddUtils.getAdView(getActivity()));

			}

		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

	/**
	 * Builds and loads a new AdMob banner and puts it into the container at once, before the load
	 * finishes. The isRetry argument also picks the size: a fixed BANNER on first attempts and
	 * SMART_BANNER on the fallback.
	 */
	private void loadGoogleBannerAdd(boolean isRetry) {

		Debug.e(TAG, "loadGoogleBannerAdd Call||");

		// Cleared first so loadBannerAd treats the banner as not loaded until the listener reports
		// success.
		isAdloaded = false;
		this.isRetry = isRetry;

		if (addLayout == null) {

			addLayout = (LinearLayout) findViewById(R.id.adLayout);

			try {

				// Software layer rendering is applied only on API 21 exactly, or on devices whose
				// model name contains "nexus".
				boolean isLollipop = (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP);
				String myModel = Build.MODEL;
				boolean isNexus = myModel.toLowerCase().contains("nexus");

				if (isLollipop || isNexus) {
					addLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}

			} catch (Exception e) {
				Debug.PrintException(e);
			}
		}

		mAdmobAdView = new AdView(getActivity());

		// The unit id comes from preferences, falling back to the value in ChangeConstants.
		mAdmobAdView.setAdUnitId(Utils.getPref(getActivity(), Constant.addUnitBannerId, ChangeConstants.addUnitBannerId));

		if (isRetry) {
			mAdmobAdView.setAdSize(AdSize.BANNER);
		} else {
			mAdmobAdView.setAdSize(AdSize.SMART_BANNER);

		}

		mAdmobAdView.setAdListener(adGoogleListener);

		// Registers three test device ids, so those devices receive test ads instead of live ones.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(ChangeConstants.TEST_AD_DEVICE_ID_1).addTestDevice(
				ChangeConstants.TEST_AD_DEVICE_ID_2).addTestDevice(ChangeConstants.TEST_AD_DEVICE_ID_3)
				.build();

		mAdmobAdView.loadAd(adRequest);

		// addLayout can still be null here if the layout has no view with the adLayout id.
		if (addLayout != null) {

			addLayout.removeAllViews();

			addLayout.addView(mAdmobAdView);

			if (addLayout.getVisibility() == View.GONE)
				addLayout.setVisibility(View.VISIBLE);
		}

	}


	/**
	 * Facebook counterpart of loadGoogleBannerAdd, with the same state resets and immediate swap
	 * into the container. The size comes from the is_tablet resource: tablets always get a 90-high
	 * banner, and phones get 320x50 on first attempts and a 50-high banner on the fallback.
	 */
	public void loadFacebookBannerAdd(boolean isRetry) {

		try {

			Debug.e(TAG, "loadFacebookBannerAdd Call ||");

			isAdloaded = false;

			this.isRetry = isRetry;

			if (addLayout == null) {

				addLayout = (LinearLayout) findViewById(R.id.adLayout);

				try {

					boolean isLollipop = (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP);

					String myModel = Build.MODEL;
					boolean isNexus = myModel.toLowerCase().contains("nexus");

					if (isLollipop || isNexus) {

						addLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					}

				} catch (Exception e) {
					Debug.PrintException(e);
				}

			}


			boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

			Debug.e("LocalBaseActivity","isRetry:|| "+ isRetry);

			if (isRetry){

				mFbAdView=new com.facebook.ads.AdView(getActivity(), Utils.getPref(getActivity(), Constant.addUnitFbBannerId, ChangeConstants.addUnitFbBannerId), isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_320_50);

			}else{

				mFbAdView=new com.facebook.ads.AdView(getActivity(), Utils.getPref(getActivity(), Constant.addUnitFbBannerId, ChangeConstants.addUnitFbBannerId), isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);

			}

			mFbAdView.setAdListener(adFacebookListener);
			mFbAdView.loadAd();

			if (addLayout != null) {
				addLayout.removeAllViews();
				addLayout.addView(mFbAdView);

				if (addLayout.getVisibility() == View.GONE)
					addLayout.setVisibility(View.VISIBLE);
			}

		} catch (Resources.NotFoundException e) {
			// Only a missing resource, such as is_tablet, is caught here. Other exceptions
			// propagate to the caller, and both callers wrap the call in their own try blocks.
			Debug.PrintException(e);
		}
	}


	/**
	 * Posted by startLoadAdd after a delay. It rechecks the connection when it runs, because the
	 * network may have dropped during the wait.
	 */
	protected Runnable startLoadAdd = new Runnable() {

		@Override
		public void run() {

			if (Utils.isInternetConnected(getActivity())) {
				loadAdd();
			}

		}
	};

	/**
	 * Polling step posted by loadAdd while the shared ad is not ready. It re-enters loadAdd, which
	 * posts it again until AddUtils reports the ad loaded or the connection drops.
	 */
	protected Runnable waitforloadAD = new Runnable() {
		@Override
		public void run() {

			loadAdd();
		}

	};

	/**
	 * Shared by both banner paths: the direct listeners set it, and loadAdd sets it for the shared
	 * ad. rotateAd acts only while it is true.
	 */
	protected boolean isAdloaded = false;
	/**
	 * Toggle state for hideUnhideAd. True means the next run shows the banner; false means the
	 * next run hides it and then re-posts.
	 */
	protected boolean isHide = true;
	/**
	 * When true, hideUnhideAd keeps the banner visible and stops toggling. It is copied from the
	 * rotate_data preference.
	 */
	protected boolean isHideUnhideStop = false;
	/**
	 * Set when one network's interstitial is shown as a fallback for the other, and cleared when
	 * that fallback ad is displayed.
	 */
	private boolean isFromGoogle = false;
	private boolean isFromFB = false;

	/**
	 * Starts the banner flow for the container with the given id. It syncs the toggle stop flag
	 * from rotate_data and looks up the container once. It then schedules startLoadAdd after 1500
	 * ms, or calls removeAd when ads are not due, the account or ad view is disabled, or there is
	 * no connection.
	 */
	public void startLoadAdd(int id) {


		boolean rotateData = Utils.getPref(getActivity(), "rotate_data", false);

		isHideUnhideStop(rotateData);

		///initilize local and download banner ad object
		if (addLayout == null) {

			addLayout = (LinearLayout) findViewById(id);
			try {
				// This check covers API 21 and later, which is wider than the exact-21 check in
				// the direct banner loaders.
				boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
				String myModel = Build.MODEL;
				boolean isNexus = myModel.toLowerCase().contains("nexus");
				if (isLollipopOrLater || isNexus) {
					addLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			} catch (Exception e) {
				Debug.PrintException(e);
			}
		}

		try {

			if (Utils.checkForAdLoad(getActivity())) {

				if (!Utils.IsAccountDisabled(getActivity()) && !Utils.IsAdViewDisabled(getActivity()) && Utils.isInternetConnected(getActivity())) {

					// Removing the callback first keeps a single pending start, so repeated calls
					// within 1500 ms restart the delay instead of loading twice.
					handler.removeCallbacks(startLoadAdd);

					handler.postDelayed(startLoadAdd, 1500);

				} else {

					removeAd();

				}

			} else {

				removeAd();

			}

		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}


	/**
	 * Chooses between the direct banner and the shared AddUtils banner. On the shared path, a
	 * loaded ad is shown and the first toggle is scheduled for 3000 ms later. Otherwise the
	 * container is hidden, AddUtils is asked to load, and this method polls again in 1500 ms.
	 */
	protected void loadAdd() {

		if (!Utils.isInternetConnected(getActivity()))
			return;

		// Cleared on entry so that a poll already queued does not run alongside this one.
		handler.removeCallbacks(waitforloadAD);

		if (Utils.getPref(getActivity(), "reload_ad_view", false)) {

			loadBannerAd();

		} else {

			if (AddUtils.isAdloaded(getActivity())) {


				loadBannerAd();

				isAdloaded = true;

				// Removing before posting keeps only one toggle chain alive.
				handler.removeCallbacks(hideUnhideAd);

				handler.postDelayed(hideUnhideAd, 3000);

			} else {

				isAdloaded = false;

				if (addLayout != null) {
					if (addLayout.getVisibility() == View.VISIBLE) {
						addLayout.setVisibility(View.GONE);
					}
				}

				AddUtils.checkForloadAdd(getActivity());

				handler.postDelayed(waitforloadAD, 1500);
			}

		}

	}

	protected void isHideUnhideStop(boolean rotateData) {
		this.isHideUnhideStop = rotateData;
	}


	/**
	 * On each call with a loaded banner, counts a rotation. When Utils allows a rotated ad, it
	 * forces the toggle to run now with isHide false, so the banner hides and reappears 3000 ms
	 * later. If rotate_data stops the toggling, the banner is simply kept visible instead.
	 */
	public void rotateAd() {
		try {

			Debug.e(TAG, "rotateAd Call");

			if (addLayout != null && isAdloaded) {

				Debug.e(TAG, "rotateAd Call with add loaded");

				Utils.incrementRotateAdCounter(getActivity());

				if (Utils.canShowRotateAd(getActivity())) {

					boolean rotateData = Utils.getPref(getActivity(), "rotate_data", false);

					isHideUnhideStop(rotateData);

					Debug.e(TAG, "canShowRotateAd Now");

					isHide = false;

					handler.removeCallbacks(hideUnhideAd);

					handler.post(hideUnhideAd);

				}

			}

		} catch (Exception e) {
			Debug.PrintException(e);
		}

	}

	/**
	 * Runs one hide and show cycle. A visible banner is hidden and the runnable re-posts itself
	 * for 3000 ms later, and the next run shows the banner and ends the chain. For example,
	 * starting from the initial isHide true, a run only shows the banner; starting from false, it
	 * hides the banner and shows it 3 s later.
	 */
	protected Runnable hideUnhideAd = new Runnable() {
		@Override
		public void run() {
			if (isHideUnhideStop) {
				isHide = false;
				if (addLayout != null) {
					if (addLayout.getVisibility() == View.GONE) {
						addLayout.setVisibility(View.VISIBLE);
					}
				}
				return;
			}

			if (!isHide) {
				isHide = true;
				if (addLayout != null) {
					if (addLayout.getVisibility() == View.VISIBLE) {
						addLayout.setVisibility(View.GONE);
					}
				}
				//hide
				handler.postDelayed(hideUnhideAd, 3000);
			} else {

				isHide = false;

				if (addLayout != null) {
					if (addLayout.getVisibility() == View.GONE) {
						addLayout.setVisibility(View.VISIBLE);
					}
				}
			}

		}
	};


	/**
	 * Cancels all three pending runnables. Only on the shared banner path does it also empty and
	 * hide the container: GONE when stopHiding is true so the space is freed, INVISIBLE otherwise
	 * so the layout keeps its height.
	 */
	public void clearAdView(boolean stopHiding) {

		try {

			handler.removeCallbacks(startLoadAdd);
			handler.removeCallbacks(waitforloadAD);
			handler.removeCallbacks(hideUnhideAd);

		} catch (Exception e) {
			Debug.PrintException(e);
		}

		try {

			// If ad is not local and download directy type then don't remove add
			if (!Utils.getPref(getActivity(), "reload_ad_view", false)) {

				if (addLayout != null) {

					addLayout.removeAllViews();

					if (stopHiding) {
						if (addLayout.getVisibility() == View.VISIBLE) {
							addLayout.setVisibility(View.GONE);
						}
					} else if (addLayout.getVisibility() == View.VISIBLE) {
						addLayout.setVisibility(View.INVISIBLE);

					}

				}

			}
		} catch (Exception e) {
			Debug.PrintException(e);
		}

	}

	/**
	 * Full teardown for when ads must not show. It cancels handler work, empties and hides the
	 * container, destroys the shared ad if it exists and is loaded, and destroys the direct AdMob
	 * banner. The direct Facebook banner is not destroyed here.
	 */
	public void removeAd() {

		try {

			handler.removeCallbacks(startLoadAdd);
			handler.removeCallbacks(waitforloadAD);
			handler.removeCallbacks(hideUnhideAd);

			if (addLayout!=null) {

				addLayout.removeAllViews();

				if (addLayout.getVisibility() == View.VISIBLE) {
					addLayout.setVisibility(View.GONE);
				}

			}

			try {

				if (AddUtils.isAdNotNull(getActivity())) {
					if (AddUtils.isAdloaded(getActivity())) {

						AddUtils.addDestory(getActivity());

					}
				}

				isAdloaded = false;

				if (mAdmobAdView != null) {

					mAdmobAdView.destroy();

					mAdmobAdView = null;

				}

			} catch (Exception e) {
				Debug.PrintException(e);
			}

		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}




	/**
	 * Created on first show and reused after that; until then it is null, so hiding before any
	 * show does nothing.
	 */
	MaterialProgressDialog materialProgressDialog;

	/**
	 * Shows the loader tinted with the APP_COLOR_THEME preference, defaulting to #424242, or
	 * closes it. A malformed color string makes parseColor throw, which skips run() and is only
	 * logged.
	 */
	public void setProgress(boolean mIsVisible) {
		if (mIsVisible) {
			try {
				if (materialProgressDialog == null) {
					materialProgressDialog = new MaterialProgressDialog(getActivity());
				}
				int themeColor = Color.parseColor(Utils.getPref(getActivity(), "APP_COLOR_THEME", "#424242"));
				materialProgressDialog.setLoaderColor(themeColor);
				materialProgressDialog.run();
			} catch (Exception e) {
				try {
					Debug.printStackTrace(getActivity(), TAG, e);
				} catch (Exception e2) {
					Debug.printStackTrace(getActivity(), TAG, e2);
				}
			}
		} else {
			try {
				if (materialProgressDialog != null)
					materialProgressDialog.ClosePD();
			} catch (Exception e) {
				try {
					Debug.printStackTrace(getActivity(), TAG, e);
				} catch (Exception e2) {
					Debug.printStackTrace(getActivity(), TAG, e2);
				}
			}
		}
	}


	/**
	 * On every resume, preloads one interstitial from a randomly chosen network. It then resumes
	 * the shared banner and restarts the banner flow only if that banner is already loaded, and it
	 * resumes the direct AdMob banner.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		Debug.e(TAG, "LocalBaseActivity :: onResume");
		LoadBothInterstitalAd();


		Debug.e(TAG, "0");
		try {

			if (AddUtils.isAdNotNull(getActivity())) {

				if (AddUtils.isAdloaded(getActivity())) {

					AddUtils.resumeAdd(getActivity());

					Debug.e(TAG, "1");

					startLoadAdd(R.id.adLayout);

				}
			}

			if (mAdmobAdView != null) {

				Debug.e(TAG, "2");
				mAdmobAdView.resume();

			}

		} catch (Exception e) {
			Debug.PrintException(e);
		}

	}

	/**
	 * Pauses the shared banner only when it exists and is loaded, and pauses the direct AdMob
	 * banner, before calling super.onPause.
	 */
	@Override
	protected void onPause() {
		try {

			if (AddUtils.isAdNotNull(getActivity())) {

				if (AddUtils.isAdloaded(getActivity())) {

					AddUtils.pauseAdd(getActivity());

				}
			}

			if (mAdmobAdView != null) {
				mAdmobAdView.pause();
			}

		} catch (Exception e) {
			Debug.PrintException(e);
		}
		super.onPause();
	}

	/**
	 * Cancels the runnables first so that none runs after teardown, then destroys both direct
	 * banners. The Facebook interstitial is destroyed outside the try block.
	 */
	@Override
	protected void onDestroy() {
		try {

			handler.removeCallbacks(startLoadAdd);
			handler.removeCallbacks(waitforloadAD);
			handler.removeCallbacks(hideUnhideAd);

			Debug.e(TAG, "Desttoy");
			if (mAdmobAdView != null) {

				mAdmobAdView.destroy();
				mAdmobAdView = null;
			}

			if (mFbAdView != null) {
				mFbAdView.destroy();
				mFbAdView = null;
			}

		} catch (Exception e) {
			Debug.PrintException(e);
		}

		if (fbInterstitialAd != null) {
			fbInterstitialAd.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Interstitials kept across calls. Each loader keeps an instance that has already loaded and
	 * replaces one that has not.
	 */
	com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
	InterstitialAd fbInterstitialAd;

	/**
	 * Wait dialog shown before a delayed interstitial. initProgressDialog creates it, and the ad's
	 * open or display callback dismisses it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Shows the wait dialog, then after PROGRESS_DELAY ms (default 1000) shows the AdMob
	 * interstitial if it is still loaded, or starts a new load otherwise. It requires
	 * progressDialog to have been created by initProgressDialog, which both callers do just before
	 * calling it.
	 */
	public void ShowGoogleAdAfterDelay() {
		try {
			if (googleInterstitialAd == null) {
				return;
			}
			progressDialog.show();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
						googleInterstitialAd.show();
					} else {
						LoadGoogleInterstital();
					}

				}
			}, Utils.getPref(getActivity(), "PROGRESS_DELAY", 1000));
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}


	/**
	 * Facebook counterpart of ShowGoogleAdAfterDelay, with the same delay and the same
	 * precondition on progressDialog.
	 */
	public void ShowFBAdAfterDelay() {
		try {
			if (fbInterstitialAd == null) {
				return;
			}

			progressDialog.show();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {

						fbInterstitialAd.show();
					} else {
						LoadAdFbInterstitial();
					}

				}
			}, Utils.getPref(getActivity(), "PROGRESS_DELAY", 1000));
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}


	/**
	 * Shows an interstitial once the direct_position threshold is met, and calls onAdsDismissed
	 * when the user can continue. That call happens at once when offline, when the ad view is
	 * disabled, when neither interstitial exists, when DISABLE_AD is set, when the counter is
	 * below the threshold, or when nothing is loaded. Otherwise it comes from the ad's close
	 * callback.
	 */
	public void processDirectAd(final Activity activity, final OnAdsListner onAdsListner) {

		try {

			if (!Utils.isInternetConnected(getActivity()) || Utils.IsAdViewDisabled(activity)) {

				onAdsListner.onAdsDismissed();

				return;
			}

			Debug.e(TAG, "ProcessDir");
			if (googleInterstitialAd == null && fbInterstitialAd == null) {

				onAdsListner.onAdsDismissed();

			} else {

				if (googleInterstitialAd != null) {
					// Listeners are replaced on every call so that the close callback reaches the
					// current OnAdsListner and activity. Closing the ad also resets the ad
					// counter.
					googleInterstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();

							Debug.e(TAG, "onAdClosed");

							Utils.resetAdCounter(activity);
							onAdsListner.onAdsDismissed();

						}

						@Override
						public void onAdOpened() {

							super.onAdOpened();
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							if (isFromFB) {
								isFromFB = false;
							}
							Debug.e(TAG, "onAdOpened");

						}

						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							Debug.e(TAG, "onAdLoaded");
						}

						@Override
						public void onAdFailedToLoad(int error) {
							super.onAdFailedToLoad(error);

							// On a failed load, an AdMob ad that is still loaded is shown anyway.
							// Otherwise a loaded Facebook ad is shown as a fallback, or a Facebook
							// load is started.
							if (!googleInterstitialAd.isLoaded()) {

								if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {

									isFromGoogle = true;
									fbInterstitialAd.show();

								} else {

									LoadAdFbInterstitial();

								}

							} else {
								googleInterstitialAd.show();
							}
						}
					});
				}


				if (fbInterstitialAd != null) {

					fbInterstitialAd.setAdListener(new InterstitialAdListener() {
						@Override
						public void onInterstitialDisplayed(Ad ad) {

							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							if (isFromGoogle) {

								isFromGoogle = false;

							}

						}

						@Override
						public void onInterstitialDismissed(Ad ad) {
							Utils.resetAdCounter(activity);
							onAdsListner.onAdsDismissed();

						}

						@Override
						public void onError(Ad ad, AdError adError) {

							// When Facebook fails, a loaded AdMob ad is shown instead, or an AdMob
							// load is started.
							if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {

								isFromFB = true;

								googleInterstitialAd.show();

							} else {

								LoadGoogleInterstital();

							}

						}

						@Override
						public void onAdLoaded(Ad ad) {

							Debug.e(TAG, "ProcessDir fb");

						}

						@Override
						public void onAdClicked(Ad ad) {

						}

						@Override
						public void onLoggingImpression(Ad ad) {

						}

					});


				}


				if (Utils.getPref(activity, Constant.DISABLE_AD, false)) {

					onAdsListner.onAdsDismissed();

				} else {

					boolean isAdLoaded = false;

					boolean isGoogleAdLoaded = false;

					boolean isFacebookAdLoaded = false;

					boolean isShowGoogle = false;

					isGoogleAdLoaded = googleInterstitialAd != null && googleInterstitialAd.isLoaded();

					isFacebookAdLoaded = fbInterstitialAd != null && fbInterstitialAd.isAdLoaded();


					// AdMob wins when both ads are loaded, and Facebook is used only when AdMob is
					// not ready. For example, AdMob not loaded and Facebook loaded gives
					// isAdLoaded true and isShowGoogle false.
					if (isGoogleAdLoaded) {

						isAdLoaded = true;
						isShowGoogle = true;

					} else if (isFacebookAdLoaded) {

						isAdLoaded = true;
						isShowGoogle = false;

					}


					Debug.e(TAG, "*******************************************************");
					Debug.e(TAG, "*** isAdLoaded : " + isAdLoaded);
					Debug.e(TAG, "*** isGoogleAdLoaded : " + isGoogleAdLoaded);
					Debug.e(TAG, "*** isFacebookAdLoaded : " + isFacebookAdLoaded);
					Debug.e(TAG, "*** isShowGoogle: " + isShowGoogle);
					Debug.e(TAG, "*******************************************************");


					if (isAdLoaded) {

						Debug.e("LocalBaseActivity","counter: "+Utils.getPref(activity, "ad_counter_progress", 0));
						Debug.e("LocalBaseActivity","DIRECT_POSITION: "+Utils.getPref(activity, "direct_position", 1));

						// The interstitial shows only once the stored counter has reached the
						// server's direct_position. For example, with direct_position 3, a counter
						// of 2 dismisses at once and a counter of 3 shows. With the defaults 1 and
						// 0, nothing shows until the counter reaches 1.
						if (Utils.getPref(activity, "direct_position", 1) <= Utils.getPref(activity, "ad_counter_progress", 0)) {
							// With show_progress on, the ad appears after the wait dialog and
							// PROGRESS_DELAY; otherwise it is shown at once.
							if (Utils.getPref(activity, "show_progress", false)) {

								progressDialog = initProgressDialog();

								if (isShowGoogle) {

									if (isGoogleAdLoaded) {

										ShowGoogleAdAfterDelay();
									}

								} else {

									if (isFacebookAdLoaded) {

										ShowFBAdAfterDelay();
									}

								}

							} else {

								if (isShowGoogle) {

									if (isGoogleAdLoaded) {

										Debug.e(TAG, "isGoogleAdLoaded");
										googleInterstitialAd.show();
									}

								} else {
									if (isFacebookAdLoaded) {
										fbInterstitialAd.show();
									}

								}

							}
						}else {

							onAdsListner.onAdsDismissed();
						}

					} else {

						// Nothing is ready: start a load for next time and let the caller
						// continue.
						LoadBothInterstitalAd();

						onAdsListner.onAdsDismissed();
					}
				}
			}
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

	/**
	 * Works like processDirectAd but without the direct_position threshold, and it lets
	 * getRandomAd pick which network to prefer. It needs an AdMob interstitial object to exist,
	 * and each close reloads an interstitial before calling onAdsDismissed.
	 */
	public void onDownloadInterstitalAD(Activity activity,final OnAdsListner onAdsListner) {

		try {

			if (!Utils.isInternetConnected(getActivity()) || Utils.IsAdViewDisabled(activity)) {

				onAdsListner.onAdsDismissed();

				return;
			}

			if (googleInterstitialAd == null) {

				onAdsListner.onAdsDismissed();

				return;
			}

			googleInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();

					Debug.e(TAG, "onAdClosed");

					Utils.resetAdCounter(activity);
					LoadBothInterstitalAd();
					onAdsListner.onAdsDismissed();

				}

				@Override
				public void onAdOpened() {

					super.onAdOpened();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					if (isFromFB) {
						isFromFB = false;
					}
					Debug.e(TAG, "onAdOpened");

				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Debug.e(TAG, "onAdLoaded");
				}

				@Override
				public void onAdFailedToLoad(int error) {
					super.onAdFailedToLoad(error);

					// Unlike processDirectAd, a failure here with no Facebook ad loaded does not
					// start a new load.
					if (!googleInterstitialAd.isLoaded()) {

						if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {

							isFromGoogle = true;
							fbInterstitialAd.show();

						}

					} else {
						googleInterstitialAd.show();
					}
				}
			});

			if (fbInterstitialAd != null) fbInterstitialAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(Ad ad) {

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					if (isFromGoogle) {
						isFromGoogle = false;
					}

				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					Utils.resetAdCounter(activity);
					LoadBothInterstitalAd();
					onAdsListner.onAdsDismissed();
				}

				@Override
				public void onError(Ad ad, AdError adError) {

					// Unlike processDirectAd, a Facebook failure here with no AdMob ad loaded does
					// not start a new load.
					if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {

						isFromFB = true;
						googleInterstitialAd.show();

					}


				}

				@Override
				public void onAdLoaded(Ad ad) {


				}

				@Override
				public void onAdClicked(Ad ad) {

				}

				@Override
				public void onLoggingImpression(Ad ad) {

				}

			});

			boolean isAdDisabled = Utils.getPref(activity,Constant.DISABLE_AD,false);

			if (isAdDisabled) {
				onAdsListner.onAdsDismissed();
			}else {

				int ads = Utils.getRandomAd(getApplicationContext());

				Debug.e(TAG, "*** getRandomAd **" + ads);

				boolean isShowGoogle = false;
				boolean isAdLoaded = false;
				boolean isGoogleAdLoaded = googleInterstitialAd.isLoaded();
				boolean isFacebookAdLoaded = fbInterstitialAd != null && fbInterstitialAd.isAdLoaded();

				// 1 = AdMob, 2 = Facebook
				if (ads == 1) {

					// For choice 1 with AdMob not loaded and Facebook loaded, isAdLoaded becomes
					// true while isShowGoogle stays false, so the Facebook ad is shown.
					isAdLoaded = googleInterstitialAd.isLoaded();

					if (isAdLoaded) {
						isShowGoogle = true;
					} else {

						isAdLoaded = isFacebookAdLoaded;
					}

				} else if (ads == 2) {

					isAdLoaded = isFacebookAdLoaded;


					if (isAdLoaded) {

						isShowGoogle = false;
					} else {

						// For choice 2 with Facebook not loaded, AdMob is chosen, and isAdLoaded
						// then reflects whether the AdMob ad alone is loaded.
						isAdLoaded = googleInterstitialAd.isLoaded();

						isShowGoogle = true;
					}

				} else {

					// Any other value behaves like choice 1.
					isAdLoaded = googleInterstitialAd.isLoaded();

					if (isAdLoaded) {
						isShowGoogle = true;
					} else {

						isAdLoaded = isFacebookAdLoaded;

					}
				}



				Debug.e(TAG, "*******************************************************");
				Debug.e(TAG, "*** isAdLoaded : " + isAdLoaded);
				Debug.e(TAG, "*** isGoogleAdLoaded : " + isGoogleAdLoaded);
				Debug.e(TAG, "*** isFacebookAdLoaded : " + isFacebookAdLoaded);
				Debug.e(TAG, "*** isShowGoogle: " + isShowGoogle);
				Debug.e(TAG, "*******************************************************");

				if (isAdLoaded) {
				if (Utils.getPref(activity, "show_progress", false)) {

					progressDialog = initProgressDialog();

					if (isShowGoogle) {

						if (isGoogleAdLoaded) {

							ShowGoogleAdAfterDelay();
						}

					} else {

						if (isFacebookAdLoaded) {

							ShowFBAdAfterDelay();
						}

					}

				} else {

					if (isShowGoogle) {

						if (isGoogleAdLoaded) {

							Debug.e(TAG, "isGoogleAdLoaded");
							googleInterstitialAd.show();
						}

					} else {
						if (isFacebookAdLoaded) {
							fbInterstitialAd.show();
						}

					}

				}
				}else {
					// No ad is ready: reload for next time and continue immediately.
					LoadBothInterstitalAd();
					onAdsListner.onAdsDismissed();
				}

			}
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

	/**
	 * Callback telling the caller the interstitial flow is over, whether an ad was shown and
	 * closed or was skipped.
	 */
	public interface OnAdsListner{
		void onAdsDismissed();
	}


	/**
	 * Loads one interstitial per call: a getRandomAd value of 2 loads Facebook, and any other
	 * value loads AdMob.
	 */
	public void LoadBothInterstitalAd() {

			int ads = Utils.getRandomAd(getApplicationContext());

			Debug.e(TAG, "*** getRandomAd **" + ads);

			// 1 = AdMob, 2 = Facebook
			if (ads == 1) {

				LoadGoogleInterstital();

			} else if (ads == 2) {

				LoadAdFbInterstitial();
			} else {
				LoadGoogleInterstital();
			}

	}

	/**
	 * Advances the common and ad counters, then calls canShowAd, but only when ads are due, the
	 * account and ad view are enabled, and the device is online.
	 */
	public void processAd() {
		try {

			if (Utils.checkForAdLoad(getActivity())) {

				if (!Utils.IsAccountDisabled(getActivity()) && !Utils.IsAdViewDisabled(getActivity()) && Utils.isInternetConnected(getActivity())) {

					Utils.incrementCommonCounter(getActivity());

					Utils.incrementAdCounter(getActivity());

					Utils.canShowAd(getActivity());
				}
			}
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

	/**
	 * Keeps an interstitial that has already loaded. Otherwise it replaces the field with a new
	 * instance and starts loading, so a load still in progress is dropped and restarted.
	 */
	public void LoadGoogleInterstital() {
		try {

			if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {

				return;

			}

			googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);

			googleInterstitialAd.setAdUnitId(Utils.getPref(getActivity(), Constant.addUnitInterstitialId, ChangeConstants.addUnitInterstitialId));
			AdRequest adRequest = new AdRequest.Builder().build();
			googleInterstitialAd.loadAd(adRequest);

			// processDirectAd and onDownloadInterstitalAD replace this listener when they prepare
			// to show an ad.
			googleInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}
			});
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

	/**
	 * Same keep-or-replace rule as LoadGoogleInterstital. Until a show method replaces the
	 * listener, an error here starts an AdMob load instead.
	 */
	public void LoadAdFbInterstitial() {
		try {

			if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
				return;
			}

			fbInterstitialAd = new InterstitialAd(this, Utils.getPref(getActivity(), Constant.addUnitFbInterstitialId, ChangeConstants.addUnitFbInterstitialId));

			fbInterstitialAd.loadAd();

			fbInterstitialAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(Ad ad) {

				}

				@Override
				public void onInterstitialDismissed(Ad ad) {

				}

				@Override
				public void onError(Ad ad, AdError adError) {

					LoadGoogleInterstital();

				}

				@Override
				public void onAdLoaded(Ad ad) {

				}

				@Override
				public void onAdClicked(Ad ad) {

				}

				@Override
				public void onLoggingImpression(Ad ad) {

				}

			});
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

	/**
	 * Dismisses any dialog that is still showing before replacing the field, so the old one is not
	 * left on screen. The new dialog is cancelable only when rotate_data is off.
	 */
	public ProgressDialog initProgressDialog() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		progressDialog = new ProgressDialog(Utils.GetDialogContext(getActivity()));
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setTitle("");
		progressDialog.setIndeterminate(true);

		if (Utils.getPref(getActivity(), "rotate_data", false)) {
			progressDialog.setCancelable(false);
		} else {
			progressDialog.setCancelable(true);
		}

		return progressDialog;
	}

	/**
	 * Counts the back press toward the interstitial and rotation counters and may trigger a banner
	 * toggle, then finishes the activity without calling the default back handling.
	 */
	@Override
	public void onBackPressed() {
		processAd();
		rotateAd();
		getActivity().finish();

	}

	/**
	 * Requests whichever storage permission the system says needs a rationale, or both on the
	 * first call, which is tracked by firstTimePermission. In every other case it shows the dialog
	 * from AlertDialogManager; that branch is reached once the system no longer offers a
	 * rationale, as after a permanent denial.
	 */
	public void openReadWritePermissionDialog(int ReadFilePermissionRequestCode) {
		boolean firstTimePermission = Utils.getPref(getActivity(), "firstTimePermission", true);

		if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ReadFilePermissionRequestCode);
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ReadFilePermissionRequestCode);
		} else if (firstTimePermission) {
			Utils.setPref(getActivity(), "firstTimePermission", false);
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, ReadFilePermissionRequestCode);
		} else {
			alert.showReadWritePermissionDialog(getActivity());
		}
	}


	/**
	 * Runtime permissions do not exist below API 23, so the result is true there; otherwise both
	 * read and write must be granted.
	 */
	public boolean canReadWritePermission() {
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));
	}

	public int getScreenOrientation() {
		// Uses the current display size rather than the configuration. For example, 1080 by 1920
		// gives portrait and 1920 by 1080 gives landscape.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int orientation;
		// portrait if the display is taller than wide or square
		if ((width <= height)) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		// landscape if the display is wider than tall
		else {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		return orientation;
	}

	public void addImageArray(String imagePath) {
		imageArray.add(imagePath);
		Debug.e(TAG, "imageArray: " + imageArray.size() + " " + imagePath);
	}

	/**
	 * Returns this activity itself, so the helpers above can use getActivity() for their context.
	 */
	public FragmentActivity getActivity() {
		return this;
	}

}
