/*
 * Shows one wallpaper image at a time from a list of image files read from the SD card, and lets
 * the user page through it, share it, set it as wallpaper, or delete it or hand its path back to
 * the caller. onCreate reads the intent extras, queues the SD card scan and builds the layout.
 * initTab then binds the views and, once the root is laid out, calls loadImage or getImages. Next
 * and previous change startPos and reload through getImages, so startPos, total, photo, imageData
 * and mAttacher are shared by all of these paths. Each action first checks read/write permission,
 * and a file not yet on the card goes through DownloadFile, whose mAsyncListener finishes the
 * share or wallpaper step.
 */
package com.ixnotix.walls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.downloadimage.AsyncListener;
import com.android.downloadimage.DownloadImageFile;
import com.android.healper.DataUrls;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.pinchzoom.PhotoViewAttacher;
import com.android.utils.ChangeConstants;
import com.android.utils.Constant;
import com.android.utils.Debug;
import com.android.utils.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class ImageViewActivity extends LocalBaseActivity {

	private String TAG = ImageViewActivity.class.getSimpleName();
	private ImageView img_next, img_previous, imgShare, imgDownload,
			imgSetAsWallpaper;
	private ImageView imgFullPhoto, imgFullPhoto_land;
	private LinearLayout root_layout, lay_bootom_bar;

	private FrameLayout frm_next, frm_previous, frmShare, frmDownload,
			frmSetAsWallpaper;

	private PhotoViewAttacher mAttacher;

	private TextView  imgNoMedia;
	private ImageData photo;
	private ArrayList<ImageData> imageData = new ArrayList<ImageData>();
	/**
	 * When true, the screen acts as a picker: the download button shows a done icon, share and
	 * wallpaper are hidden, and the download action returns the file path to the caller.
	 */
	boolean isHandleimage = false;
	DownloadImageFile downloadImageFile;
	/**
	 * startPos indexes imageData. total is replaced by imageData.size() each time the SD card list
	 * is rebuilt, so the intent value only holds until that posted task runs.
	 */
	private int startPos = 0, total = 0;
	/**
	 * Set to false when a load starts. It becomes true after the landscape load completes, or
	 * after the portrait pan animation ends.
	 */
	private boolean isLoadedImage = false;
	private Animation translateAnimation;
	/**
	 * Passed to DataUrls.getImageUrl each time an image is requested.
	 */
	private int required_height;
	/**
	 * Selects which image view, attacher and load path loadImage uses. onCreate and
	 * onConfigurationChanged keep it current.
	 */
	int screenOrientation = Configuration.ORIENTATION_PORTRAIT;

	private void getIntentData() {

		if (getIntent() != null && getIntent().getExtras() != null) {
			Intent intent = getIntent();
			if (intent.hasExtra("start")) {
				// start and total arrive as string extras. A missing string or a non-numeric one
				// makes parseInt throw a NumberFormatException here, which fails onCreate.
				startPos = Integer.parseInt(intent.getStringExtra("start"));
			}

			if (intent.hasExtra("total")) {
				total = Integer.parseInt(intent.getStringExtra("total"));
			}
			if (intent.hasExtra("Category")) {
				String category = intent.getStringExtra("Category");
				Debug.e(TAG, "Category Image Deatails::" + category);
				// When a photo arrives as JSON, the first layout shows it directly instead of
				// taking one from imageData.
				photo = new Gson().fromJson(category, ImageData.class);
			}

			if (intent.hasExtra("isHandleimage")) {
				isHandleimage = intent.getBooleanExtra("isHandleimage",
						false);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		initImageLoader();
		// Only queues the scan on the handler, so imageData is still empty for the rest of
		// onCreate. The 0 argument skips the post-delete repositioning.
		GetImagesFromSdcard(0);
		if(Utils.getDeviceWidth(getActivity()) > 1280){
			required_height = 1300;
		}else{
			required_height = Utils.getDeviceWidth(getActivity());
		}
		// The stored image_quality_frequency preference, with 720 as the default, becomes the size
		// used when building image URLs.
		required_height=Utils.getPref(getActivity(), "image_quality_frequency", 720);	
		// The screen_orientation preference defaults to true, which locks portrait. A stored false
		// locks landscape.
		if(Utils.getPref(getActivity(), "screen_orientation", true)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		screenOrientation = getScreenOrientation();
		DisplayBaseonConfiguration();
	}
	

	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Every view reference is dropped here so that DisplayBaseonConfiguration can inflate a
		// fresh layout and initTab can rebind them. Pending image loads are cancelled so they do
		// not write into the old views.
		try {
			alert.dismissAlertDialog();	
			setProgress(false);
			
			imgShare = null;
			imgDownload = null;
			imgSetAsWallpaper = null;
			
			frmShare = null;
			frmDownload = null;
			frmSetAsWallpaper = null;			
			
			if (imgFullPhoto != null) {
				imgFullPhoto.setImageBitmap(null);
				imageLoader.cancelDisplayTask(imgFullPhoto);
				imgFullPhoto.clearAnimation();
				imgFullPhoto = null;
			}
			
			if (imgFullPhoto_land != null) {
				imgFullPhoto_land.setImageBitmap(null);
				imageLoader.cancelDisplayTask(imgFullPhoto_land);
				imgFullPhoto_land.clearAnimation();
				imgFullPhoto_land = null;
			}
			
			// The old attacher is released before initTab creates a new one on the new image view.
			if (mAttacher != null) {
				mAttacher.cleanup();				
				mAttacher = null;
			}					
			
			img_previous = null;
			img_next = null;			
			
			frm_previous = null;
			frm_next = null;
						
			imgNoMedia = null;
			root_layout = null;			
						

		} catch (Exception e) {
			Debug.PrintException(e);
		}
		
		// Any orientation value other than landscape or portrait leaves the previous
		// screenOrientation in place.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenOrientation = Configuration.ORIENTATION_PORTRAIT;
		}
		DisplayBaseonConfiguration();
	}

	/**
	 * Both branches inflate the same layout, and only the fullscreen window flag differs. initTab
	 * must follow because every setContentView replaces the view tree.
	 */
	private void DisplayBaseonConfiguration() {
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_image_details);
		} else {
			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_image_details);

		}
		initTab();
	}

	private void initTab() {
		root_layout = (LinearLayout) findViewById(R.id.image_details_layout);
		lay_bootom_bar = (LinearLayout) findViewById(R.id.lay_bootom_bar);

		// The message view starts hidden. A failed load shows it again with the connection text.
		imgNoMedia = (TextView) findViewById(R.id.imgNoMedia);	

		imgNoMedia.setText(R.string.no_download);
		imgNoMedia.setVisibility(View.GONE);



		img_next = (ImageView) findViewById(R.id.img_next);
		frm_next = (FrameLayout) findViewById(R.id.frm_next);
		frm_next.setOnClickListener(nxtPrevClickListener);

		img_previous = (ImageView) findViewById(R.id.img_previous);
		frm_previous = (FrameLayout) findViewById(R.id.frm_previous);
		frm_previous.setOnClickListener(nxtPrevClickListener);

		
		
		imgShare = (ImageView) findViewById(R.id.imgShare);
		frmShare = (FrameLayout) findViewById(R.id.frmShare);
		frmShare.setOnClickListener(imageClickListener);

		imgDownload = (ImageView) findViewById(R.id.imgDownload);
		frmDownload = (FrameLayout) findViewById(R.id.frmDownload);
		frmDownload.setOnClickListener(imageClickListener);
		
		imgSetAsWallpaper = (ImageView) findViewById(R.id.imgSetAsWallpaper);
		frmSetAsWallpaper = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
		frmSetAsWallpaper.setOnClickListener(imageClickListener);
		// Picker mode swaps in the done icon and hides share and wallpaper, leaving only the
		// button that returns the path.
		if (isHandleimage) {
			imgDownload.setImageResource(R.drawable.btn_done);
			frmShare.setVisibility(View.INVISIBLE);
			frmSetAsWallpaper.setVisibility(View.INVISIBLE);
		} else {
			imgDownload.setImageResource(R.drawable.ic_delete);
		}

		imgFullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
		imgFullPhoto_land = (ImageView) findViewById(R.id.imgFullPhoto_land);
		
		// The attacher is bound to whichever image view matches the orientation. loadImage
		// replaces it again on each load.
		if (screenOrientation ==Configuration.ORIENTATION_LANDSCAPE){
			mAttacher = new PhotoViewAttacher(imgFullPhoto_land);
		} else {
			mAttacher = new PhotoViewAttacher(imgFullPhoto);
		}
		mAttacher.setScaleType(ScaleType.CENTER_CROP);		

		updateColorTheme();

		// Ads are requested only while a connection is available.
		if (Utils.isInternetConnected(getActivity())) {
			startLoadAdd(R.id.adLayout);

		}
		
		// Loading waits until the root has been measured. This is because the portrait pan in
		// loadImage depends on the attacher's display rect.
		root_layout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {

						try {
							// The listener removes itself so that it runs once per inflated
							// layout. Below API 16, only the older method name exists.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								root_layout.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								root_layout.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
							Debug.e(TAG, "root_layout Width x Height:"
									+ root_layout.getMeasuredWidth() + " x "
									+ root_layout.getMeasuredHeight());

							// A photo passed in the intent wins. Otherwise the photo at startPos
							// is loaded, which needs a connection.
							if (photo != null) {
								loadImage();
							} else if (Utils
									.isInternetConnected(getActivity())) {
								getImages();
							} else {
								// The actions need a photo, so the bar stays disabled.
								disableBottomBar();
								alert.showNointernetSettingDialog(
										getActivity(),
										getString(R.string.connection_title),
										getString(R.string.connection_not_available));
							}

						} catch (Exception e) {
							Debug.PrintException(e);
						}

					}
				});
	}

	/**
	 * Both orientations give the bar the same translucent background. A white MULTIPLY filter
	 * leaves each icon's colours unchanged, and it also clears any grey left by disableNext or
	 * disablePrevious.
	 */
	public void updateColorTheme() {
		int white = Color.parseColor("#FFFFFF");
		try {
			if (screenOrientation ==Configuration.ORIENTATION_LANDSCAPE){
				try {
					lay_bootom_bar.setBackgroundColor(Color
							.parseColor("#35000000"));
				} catch (Exception e) {
					Debug.PrintException(e);
				}
			} else {
				try {
				
					lay_bootom_bar.setBackgroundColor(Color
							.parseColor("#35000000"));
				} catch (Exception e) {
					Debug.PrintException(e);
				}
			}
			
			img_next.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
			img_previous.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
			imgShare.setColorFilter(white, PorterDuff.Mode.MULTIPLY);			
			imgDownload.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
			imgSetAsWallpaper.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Dispatches by the identity of the clicked frame, so it only works with the frames that
	 * initTab bound.
	 */
	OnClickListener imageClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == frmDownload) {
				onClickOfDownload();

			} else if (v == frmSetAsWallpaper) {
				onClickOfSetAsWallpaper();

			} else if (v == frmShare) {
				onClickShare();
			}
		}
	};
	
	/**
	 * Each action sends its own request code, so that onRequestPermissionsResult can resume the
	 * same action once access is granted.
	 */
	public void onClickShare(){
		if(canReadWritePermission()){
			openShare();
		}else{
			openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION_SHARE);
		}
	}

	/**
	 * A photo that is not yet on the card is downloaded with isShare set, and mAsyncListener opens
	 * the share dialog after the file is saved.
	 */
	private void openShare(){
		if (!Utils.isPhotoExistInSDCard(getActivity(), photo.id)) {
			MyQueue queue = new MyQueue();
			queue.photo = photo;
			queue.setAsWallpaper = false;
			queue.isShare = true;
			DownloadFile(getActivity(), queue);

		} else {
			String sdcardPath = Utils.getSDCardPath(getActivity(), photo.id);
			ChangeConstants.shareImageDialog(getActivity(), sdcardPath,
					photo.file);
		}
	}
	
	
	private void onClickOfSetAsWallpaper(){
		if(canReadWritePermission()){
			openSetAsWallpaper();
		}else{
			openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION_SET_WALLPAPER);
		}
	}
	
	/**
	 * Same pattern as openShare: a missing file is downloaded with setAsWallpaper set, and an
	 * existing one goes straight to setAsWallPaper.
	 */
	private void openSetAsWallpaper(){
		if (!Utils.isPhotoExistInSDCard(getActivity(), photo.id)) {
			MyQueue queue = new MyQueue();
			queue.photo = photo;			
			queue.setAsWallpaper = true;
			queue.isShare = false;
			DownloadFile(getActivity(), queue);

		} else {
			setAsWallPaper(Utils.getSDCardPath(getActivity(), photo.id));
		}
	}
	
	private void onClickOfDownload(){
		if(canReadWritePermission()){
			openDownload();
		}else{
			openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION_DOWNLOAD);
		}
	}
	
	/**
	 * Acts only when the file is already on the card; otherwise the click does nothing. In picker
	 * mode it returns the path. Otherwise it deletes photo.sdcardPath and rebuilds the list with
	 * 1, so updatedeleteData moves to a remaining image.
	 */
	private void openDownload(){
		if (Utils.isPhotoExistInSDCard(getActivity(), photo.id)) {
			if (isHandleimage) {
				handleImageResult(Utils.getSDCardPath(getActivity(), photo.id));
			} else {
				File file = new File(photo.sdcardPath);
				Utils.deletefromSDCard(getActivity(), file);
				alert.showAlertToast(getActivity(),
						getString(R.string.Deleted_successfully));
				GetImagesFromSdcard(1);

			}
		}
	}
	
	/**
	 * Permission is checked again rather than reading grantResults. The matching open method runs
	 * only if access is now held.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == Constant.READ_WRITE_PERMISSION_SET_WALLPAPER){
			if(canReadWritePermission()){
				openSetAsWallpaper();
			}
		}else if(requestCode == Constant.READ_WRITE_PERMISSION_DOWNLOAD){
			if(canReadWritePermission()){
				openDownload();
			}
		}else if(requestCode == Constant.READ_WRITE_PERMISSION_SHARE){
			if(canReadWritePermission()){
				openShare();
			}
		}

	}
	
	

	

	@Override
	public void onDestroy() {
		// The ad view is cleared before the superclass tears the activity down.
		clearAdView(true);
		super.onDestroy();
	}

	/**
	 * The caller receives the saved file path under the sdcardPath extra with RESULT_OK, and this
	 * screen closes.
	 */
	private void handleImageResult(String sdcardpath) {
		Intent intent = new Intent();
		intent.putExtra("sdcardPath", sdcardpath);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	OnClickListener nxtPrevClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Paging needs a connection, because each move reloads the image through imageLoader.
			if (!Utils.isInternetConnected(getActivity())) {

				alert.showNointernetSettingDialog(getActivity(),
						getString(R.string.connection_title),
						getString(R.string.connection_not_available));
				return;
			}

			if (v == frm_next) {
				goToNext();
			} else if (v == frm_previous) {
				goToPrevious();
			}

		}
	};

	/**
	 * Greys next at the last index and previous at index 0. For example, with total 1 and startPos
	 * 0 both are greyed. With total 0 the test against -1 fails, so only previous is greyed.
	 */
	private void initNextPrevious() {
		Debug.e(TAG, "startPos:" + startPos);
		Debug.e(TAG, "total:" + total);
		if (startPos == (total - 1)) {
			disableNext();
		}
		if (startPos == 0) {
			disablePrevious();
		}
	}

	/**
	 * The grey multiply dims the icon only. The frame stays clickable, and goToNext repeats the
	 * bounds check itself.
	 */
	private void disableNext() {
			int grey = Color.parseColor("#77777777");
		img_next.setColorFilter(grey, PorterDuff.Mode.MULTIPLY);
	}

	private void enableNext() {
			int white = Color.parseColor("#FFFFFF");
		img_next.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
	}


	private void disablePrevious() {
			int grey = Color.parseColor("#77777777");
		img_previous.setColorFilter(grey, PorterDuff.Mode.MULTIPLY);
	}

	private void enablePrevious() {
			int white = Color.parseColor("#FFFFFF");
		img_previous.setColorFilter(white, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Moves one step only while startPos < total - 1. For example, with total 3 it can go from 1
	 * to 2 but not from 2. Both arrows are re-whitened first, and the load then greys whichever
	 * end has been reached.
	 */
	private void goToNext() {
		if (startPos < total - 1) {
			startPos++;
			enableNext();
			enablePrevious();
			getImages();
			processAd();
			rotateAd();
		} else {
			disableNext();
		}
	}

	/**
	 * The mirror of goToNext for startPos > 0. The ad is processed and rotated on every successful
	 * move.
	 */
	private void goToPrevious() {
		if (startPos > 0) {
			startPos--;
			enableNext();
			enablePrevious();
			getImages();
			processAd();
			rotateAd();
		} else {
			disablePrevious();
		}

	}

	/**
	 * The list is cleared and refilled inside a task posted to the handler. It stays empty when
	 * permission is missing or CreateDir returns an empty path, and total then becomes 0.
	 */
	public void GetImagesFromSdcard(final int isupdate) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				imageData.clear();
				if(canReadWritePermission()){
					String path = Utils.CreateDir(getActivity(), false);
					if (path != null && path.length() != 0) {
						imageData.addAll(Utils.getFromSdcard());
					}
				}
				
				

				total = imageData.size();
				// Only a reload after a deletion passes 1, which moves the view off the deleted
				// file.
				if (isupdate == 1) {
					updatedeleteData();
				}
			}
		});

	}

	/**
	 * Runs with total already reduced by one. For example, deleting index 4 of 5 leaves total 4,
	 * so startPos == total and goToPrevious moves to 3. An empty list leaves the screen. At index
	 * 0 the same index is reloaded. Any other index steps back by one.
	 */
	private void updatedeleteData() {
		if (startPos == total) {
			if (total == 0) {
				getActivity().onBackPressed();
			} else {
				goToPrevious();

			}
		} else if (startPos == 0) {
			// The files after the deleted first one moved up, so the next one is now at 0.
			getImages();
			processAd();
			rotateAd();
		} else {
			goToPrevious();
		}

	}

	/**
	 * Loads nothing when startPos is outside the rebuilt list. The photo field is replaced before
	 * loadImage, so the actions work on the new file.
	 */
	private void getImages() {
		if (Utils.isInternetConnected(getActivity())) {
			try {
				if (imageData.size() > startPos) {
					photo = imageData.get(startPos);

					loadImage();
				}
			} catch (Exception e) {
				Debug.PrintException(e);
			}
		} else {
			alert.showNointernetSettingDialog(getActivity(),
					getString(R.string.connection_title),
					getString(R.string.connection_not_available));
		}
	}

	private void loadImage() {

		// The arrows and download icon are refreshed at once, then again from the load callbacks.
		isLoadedImage = false;

		initNextPrevious();
		initDownloadBtn();

		// Both views are emptied and their animations stopped, so the previous image or a running
		// pan does not show during the new load.
		imgFullPhoto.setImageBitmap(null);
		imgFullPhoto_land.setImageBitmap(null);
		imgFullPhoto.clearAnimation();
		imgFullPhoto_land.clearAnimation();
		
		// In landscape the image is only shown zoomable and fitted. There is no pan, so the bar is
		// enabled as soon as loading completes.
		if (screenOrientation ==Configuration.ORIENTATION_LANDSCAPE){
			imgFullPhoto_land.setVisibility(View.VISIBLE);
			imgFullPhoto.setVisibility(View.GONE);
			// The previous attacher is released, and a new one is built on every load and bound to
			// the view about to receive the bitmap.
			mAttacher.cleanup();
			mAttacher = new PhotoViewAttacher(imgFullPhoto_land);
			mAttacher.setScaleType(ScaleType.CENTER_CROP);		
			Debug.e(TAG, "required_height:" + required_height);
			imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
					photo,required_height,true), imgFullPhoto_land, new ImageLoadingListener() {

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					try {
						setProgress(false);
						initDownloadBtn();
					} catch (Exception e) {
						Debug.PrintException(e);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					try {
						imgNoMedia.setVisibility(View.GONE);
						setProgress(false);
						// The attacher's matrix is reset and recomputed for the newly set bitmap.
						mAttacher.resetMatrix();
						mAttacher.update();
						isLoadedImage = true;
						enableBottomBar();
						initDownloadBtn();
						initNextPrevious();

					} catch (Exception e) {
						Debug.PrintException(e);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					try {
						Debug.e(TAG, "failReason getCause:"
								+ failReason.getCause());
						Debug.e(TAG, "failReason getType:"
								+ failReason.getType());
						// Only an IO_ERROR failure shows the connection message, and only if the
						// message is not already visible.
						if(failReason.getType() == FailReason.FailType.IO_ERROR){
							if(imgNoMedia.getVisibility() == View.GONE){
								imgNoMedia.setText(R.string.connection_not_available);
								imgNoMedia.setVisibility(View.VISIBLE);
							}
						}
						setProgress(false);
						// The file is still on the card, so its actions come back.
						enableBottomBar();
						alert.showAlertToast(getActivity(),
								getString(R.string.Fail_to_load_image));
					} catch (Exception e) {
						Debug.PrintException(e);
					}
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// The action buttons stay disabled until the image has loaded or failed.
					setProgress(true);
					disableBottomBar();
				}

			});
		}else{

		// In portrait, once the image is shown, the view is widened to the image and slid left
		// once before the bar is enabled.
		final int deviceWidth = Utils.getDeviceWidth(getActivity());

		ViewGroup.LayoutParams layoutParams = imgFullPhoto.getLayoutParams();
		// This undoes the widening left by the previous image's pan.
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		imgFullPhoto.setLayoutParams(layoutParams);
		imgFullPhoto_land.setVisibility(View.GONE);
		imgFullPhoto.setVisibility(View.VISIBLE);
		mAttacher.cleanup();
		mAttacher = new PhotoViewAttacher(imgFullPhoto);
		mAttacher.setScaleType(ScaleType.CENTER_CROP);		

		Debug.e(TAG, "required_height:" + required_height);
		imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
				photo,required_height,true), imgFullPhoto, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				try {
					setProgress(false);
					initDownloadBtn();
				} catch (Exception e) {
					Debug.PrintException(e);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				try {
					imgNoMedia.setVisibility(View.GONE);
					setProgress(false);
					mAttacher.resetMatrix();
					mAttacher.update();

					// Under CENTER_CROP the display rect can be wider than the screen. Its width
					// drives both the new view width and the pan distance.
					RectF rect = mAttacher.getDisplayRect();

					ViewGroup.LayoutParams layoutParams = imgFullPhoto
							.getLayoutParams();

					Debug.e(TAG, "img_width:" + (rect.right - rect.left));
					// The view is widened to the full image width so that the part beyond the
					// screen exists to slide into view.
					layoutParams.width = (int)(rect.right-rect.left);
					layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
					

					imgFullPhoto.setLayoutParams(layoutParams);

				
					imgFullPhoto.clearAnimation();					

					// half of the overflow beyond the screen width, panned across once
					int anim_width = (int) (((rect.right - rect.left) - deviceWidth) / 2.0F);

					Debug.e(TAG, "anim_width :" + anim_width);

					// For example, a rect 1600 wide on a 1080-wide device gives anim_width (1600 -
					// 1080) / 2 = 260, a move from 0 to -260 over 2000 ms. If the image is
					// narrower than the screen, the value is negative and the slide goes right.
					translateAnimation = new TranslateAnimation(0, -anim_width, 0, 0);
					translateAnimation.setDuration(2000);
					// Without fill-after the view snaps back to its start position when the
					// animation ends, which is where onAnimationEnd restores the layout.
					translateAnimation.setFillAfter(false);
					translateAnimation.setInterpolator(new LinearInterpolator());
					translateAnimation.setAnimationListener(new AnimationListener() {

			            public void onAnimationStart(Animation animation) {
			            }
			            public void onAnimationRepeat(Animation animation) {
			            }
			            // Restores the full-size layout and refits the attacher. Only then is the
			            // image marked as loaded, the bar enabled and the arrows refreshed.
			            public void onAnimationEnd(Animation animation) {
			            	imgFullPhoto.clearAnimation();
							ViewGroup.LayoutParams layoutParams = imgFullPhoto
									.getLayoutParams();
							layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
							layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
							imgFullPhoto.setLayoutParams(layoutParams);
							mAttacher.resetMatrix();
							mAttacher.update();
							isLoadedImage = true;
							enableBottomBar();
							initDownloadBtn();
							initNextPrevious();

			            }
			        });
					
					// The bar stays disabled from onLoadingStarted until this animation ends.
					imgFullPhoto.setAnimation(translateAnimation);
					
				} catch (Exception e) {
					Debug.PrintException(e);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				try {
					Debug.e(TAG, "failReason getCause:"
							+ failReason.getCause());
					Debug.e(TAG, "failReason getType:"
							+ failReason.getType());
					if(failReason.getType() == FailReason.FailType.IO_ERROR){
						if(imgNoMedia.getVisibility() == View.GONE){
							imgNoMedia.setText(R.string.connection_not_available);
							imgNoMedia.setVisibility(View.VISIBLE);
						}
					}
					setProgress(false);
					enableBottomBar();
					alert.showAlertToast(getActivity(),
							getString(R.string.Fail_to_load_image));
				} catch (Exception e) {
					Debug.PrintException(e);
				}
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				setProgress(true);
				disableBottomBar();
			}

		});
		}
	}

	/**
	 * The icon depends only on isHandleimage in every branch. The DashboardActivity check matters
	 * only when getActivity() returns one.
	 */
	private void initDownloadBtn() {
		if (isHandleimage) {
			imgDownload.setImageResource(R.drawable.btn_done);
		} else {
			imgDownload.setImageResource(R.drawable.ic_delete);
		}
		if (getActivity() instanceof DashboardActivity) {
			DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
			if (dashboardActivity != null && dashboardActivity.canReadWritePermission()) {
				if (!Utils.isPhotoExistInSDCard(getActivity(), photo.id))  {

					if (isHandleimage) {
						imgDownload.setImageResource(R.drawable.btn_done);
					} else {
						imgDownload.setImageResource(R.drawable.ic_delete);
					}

				} else if (isHandleimage) {
					imgDownload.setImageResource(R.drawable.btn_done);
					
				} else {
					imgDownload.setImageResource(R.drawable.ic_delete);
				}
			}
		}
	}

	/**
	 * The three action frames are always toggled together. The load callbacks disable them while
	 * an image is loading.
	 */
	private void enableBottomBar() {
		frmDownload.setEnabled(true);
		frmSetAsWallpaper.setEnabled(true);
		frmShare.setEnabled(true);
	}

	private void disableBottomBar() {
		frmDownload.setEnabled(false);
		frmSetAsWallpaper.setEnabled(false);
		frmShare.setEnabled(false);
	}

	/**
	 * The download starts only when CreateDir yields a non-empty folder path. The orientation and
	 * mAsyncListener are passed to DownloadImageFile.
	 */
	private void DownloadFile(Activity activity, MyQueue queue) {
		try {
			
			String path = Utils.CreateDir(getActivity(), true);
			if (path != null && path.length() != 0) {
				downloadImageFile = new DownloadImageFile(activity, queue,
						screenOrientation, mAsyncListener);
				downloadImageFile.execute();
			}
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

	/**
	 * Does nothing on failure, or when no saved path can be found for the photo. Otherwise it
	 * refreshes the gallery, then performs the action queued in MyQueue, or shows a toast for a
	 * plain download.
	 */
	AsyncListener mAsyncListener = new AsyncListener() {

		@Override
		public void responcedata(Boolean isSuccess, MyQueue queue) {

			if (isSuccess) {
				String sdcardPath = Utils.getSDCardPath(getActivity(),
						queue.photo.id);
				if (sdcardPath == null || sdcardPath.length() == 0) {
					return;
				}
				Debug.e("sdcardPath", sdcardPath);
				File file = new File(sdcardPath);
				Utils.refreshGallery(getActivity(), file);
				initDownloadBtn();
				if (queue.setAsWallpaper) {
					setAsWallPaper(sdcardPath);
				} else if(queue.isShare){
					ChangeConstants.shareImageDialog(getActivity(), sdcardPath,
							queue.photo.file);
				}else{
					alert.showAlertToast(getActivity(),
							getString(R.string.Downloaded_successfully));
				}

				// In picker mode, any successful download also returns the current photo's path
				// and finishes the screen.
				if (isHandleimage) {
					handleImageResult(Utils.getSDCardPath(getActivity(),
							photo.id));

				}

			}
		}
	};

	/**
	 * Does nothing unless the path is an existing regular file. The scan provides the content Uri
	 * that the wallpaper chooser receives.
	 */
	public void setAsWallPaper(String path) {
		try {

			final File file = new File(path);
			if (file.isFile()) {
				MediaScannerConnection.scanFile(getActivity(),
						new String[] { file.toString() }, null,
						new OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, final Uri picUri) {
								try {
										
										// The scan result is handed to the UI thread before the
										// progress view changes or an activity starts.
										getActivity().runOnUiThread(new Runnable() {

											@Override
											public void run() {
												setProgress(false);
												Debug.e(TAG,
														"picUri : " + picUri);
												try {
													// ACTION_ATTACH_DATA with an image type offers the
													// apps that can use the picture, such as a wallpaper
													// setter, through a chooser.
													Intent intent = new Intent(
															Intent.ACTION_ATTACH_DATA);
													intent.addCategory(Intent.CATEGORY_DEFAULT);
													intent.setDataAndType(
															picUri,
															"image/*");
													intent.putExtra(
															"mimeType",
															"image/*");
													startActivity(Intent
															.createChooser(intent,
																	"Set as:"));
												} catch (Exception e) {
													Debug.PrintException(e);
													// If the chooser cannot start, the image is opened
													// with a plain ACTION_VIEW instead. A second failure
													// is only logged.
													try {
														Intent intent = new Intent();
														intent.setAction(Intent.ACTION_VIEW);
														intent.setDataAndType(
																picUri,
																"image/*");
														startActivity(intent);
													} catch (Exception es) {
														Debug.PrintException(es);
													}
												}
											}
										});

								} catch (Exception e) {
									Debug.PrintException(e);
									setProgress(false);
									alert.showAlertToast(getActivity(),
											getString(R.string.Fail_to_load_image));

								}
							}
						});
			}
		} catch (Exception e) {
			Debug.PrintException(e);
			setProgress(false);
			alert.showAlertToast(getActivity(),
					getString(R.string.Fail_to_load_image));
		}
	}
}
