/*
 * Shows one wallpaper photo full screen, lets the user step through a paged photo list, and
 * download, delete, share or set the current photo as wallpaper. The list and its total live in
 * the application object: getImageData copies them into imageData, and when startPos runs past
 * that copy, getImages(int) posts a paged request. The request's handler appends the results,
 * writes them back, reloads the copy and calls getImages() again. DisplayBaseonConfiguration
 * rebuilds the views on create and on each configuration change, and a one-shot layout callback
 * then loads the photo. The actions check storage permission, reuse a saved file, or save the
 * image by one of two paths that both end in mAsyncListener.
 */
package com.ixnotix.walls;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.downloadimage.AsyncListener;
import com.android.downloadimage.DownloadImageFile;
import com.android.healper.DataUrls;
import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.pinchzoom.PhotoViewAttacher;
import com.android.utils.ChangeConstants;
import com.android.utils.Constant;
import com.android.utils.Debug;
import com.android.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.FailReason.FailType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ImageDetailsActivity extends LocalBaseActivity {

    /*Image Views*/
    private ImageView imgFullPhoto, imgFullPhoto_land;

    /*Translate Animation*/
    private Animation translateAnimation;
    /*  Photo view attaccher*/
    private PhotoViewAttacher mAttacher;

    /* image view*/
    private ImageView imgShare, imgDownload, imgSetAsWallpaper;
    /**
     * The click listeners compare the clicked view by identity with these frames, so these fields
     * must point at the frames of the layout now on screen; initTab reassigns them after every
     * rebuild.
     */
    private FrameLayout frmShare, frmDownload, frmSetAsWallpaper, frm_next, frm_previous;

    private ImageView img_next, img_previous;
    /**
     * Message view, hidden on each rebuild, shown when a photo fails with an IO error and hidden
     * again when one loads.
     */
    private TextView imgNoMedia;

    /*Model classes */
    private ImageData photo;
    /**
     * root_layout is watched for its first layout pass, which is when loading starts;
     * lay_bootom_bar gets the translucent background in updateColorTheme.
     */
    private LinearLayout lay_bootom_bar, root_layout;

    /**
     * Holds the client of the last list request so a new request can cancel the one still running
     * before replacing it.
     */
    private AsyncHttpClient clientPhotos;

    private String TAG = "ImageDetailsActivity";


    /**
     * Local copy of the application-held photo list; startPos indexes into it, and navigation only
     * fetches when startPos is past its end.
     */
    private ArrayList<ImageData> imageData = new ArrayList<ImageData>();

    /**
     * Picker mode: the download button shows a done icon, share and wallpaper are hidden, and a
     * saved photo's path is returned to the caller as the activity result.
     */
    boolean isHandleimage = false;


    /**
     * startPos is the index of the shown photo in imageData; total is the server-reported count
     * that bounds the next and previous controls.
     */
    private int startPos = 0;
    private int total = 0;
    /**
     * Size passed to DataUrls.getImageUrl when building the address of the photo to display.
     */
    private int required_height;


    /**
     * Kept only when the image_quality_frequency preference is 0, so DownloadFile can write the
     * shown bitmap to storage instead of downloading again; loadImage clears it for each photo.
     */
    private Bitmap mBitmap = null;

    /**
     * False while a photo is loading; set true once the photo has finished loading, or once the
     * portrait pan animation has ended.
     */
    private boolean isLoadedImage = false;

    /* Screen orientatin num*/
    int screenOrientation = Configuration.ORIENTATION_PORTRAIT;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent data is read first so startPos, total, photo and picker mode are set before the
        // views are built and the first photo loads.
        super.onCreate(savedInstanceState);
        getIntentData();
        initImageLoader();
        getImageData(getActivity());
        // The width-based value is replaced on the next line by the image_quality_frequency
        // preference, default 720. For example, a device width of 1440 gives 1300 and a width of
        // 1080 gives 1080, but either becomes the stored preference.
        if (Utils.getDeviceWidth(getActivity()) > 1280) {
            required_height = 1300;
        } else {
            required_height = Utils.getDeviceWidth(getActivity());
        }

        required_height = Utils.getPref(getActivity(), "image_quality_frequency", 720);
        // A true or missing screen_orientation preference locks the activity to portrait; false
        // locks it to landscape.
        if (Utils.getPref(getActivity(), "screen_orientation", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Decides which image view and which window flags DisplayBaseonConfiguration uses for the
        // first layout.
        screenOrientation = this.getScreenOrientation();
        DisplayBaseonConfiguration();

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old views are about to be replaced by setContentView. Dialogs and progress are
        // dismissed, and pending image loads are cancelled so a late result does not land in a
        // view that is no longer on screen.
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

            // The attacher is bound to the old image view, so it is cleaned up here; initTab makes
            // a new one for the new view.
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

        // Only landscape and portrait are recorded; any other orientation value keeps the previous
        // screenOrientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // Rebuilds the layout for the new orientation; its layout callback then reloads photo if
        // one is set, or fetches the list.
        DisplayBaseonConfiguration();

    }

    private void DisplayBaseonConfiguration() {

        // Both orientations inflate the same layout; they differ only in whether the window is
        // fullscreen and in which image view loadImage uses.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_image_details);

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_image_details);
        }
        // The fields must be rebound to the views just inflated before anything touches them.
        initTab();
    }

    private void getIntentData() {

        // The start and total extras arrive as strings and are parsed; a non-numeric value throws
        // out of onCreate. Missing extras leave the defaults of 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("start")) {
                startPos = Integer.parseInt(intent.getStringExtra("start"));
            }

            if (intent.hasExtra("total")) {
                total = Integer.parseInt(intent.getStringExtra("total"));
            }

            // The Category extra carries one photo as JSON. Without it, photo stays null and the
            // first layout pass fetches or reads the list instead.
            if (intent.hasExtra("Category")) {
                String category = intent.getStringExtra("Category");
                Debug.e(TAG, "Category Image Deatails::" + category);
                photo = new Gson().fromJson(category, ImageData.class);
            }

            if (intent.hasExtra("isHandleimage")) {
                isHandleimage = intent.getBooleanExtra("isHandleimage", false);

            }

        }
    }


    /**
     * Binds every view of the freshly inflated layout, wires the click listeners, creates the zoom
     * attacher on the image view that matches the orientation, and defers loading until layout is
     * measured.
     */
    private void initTab() {
        root_layout = (LinearLayout) findViewById(R.id.image_details_layout);
        lay_bootom_bar = (LinearLayout) findViewById(R.id.lay_bootom_bar);
        /* check image :- imgNoMedia*/
        imgNoMedia = (TextView) findViewById(R.id.imgNoMedia);
        imgNoMedia.setText(R.string.no_service_available);
        imgNoMedia.setVisibility(View.GONE);

        /* Next */
        img_next = (ImageView) findViewById(R.id.img_next);
        frm_next = (FrameLayout) findViewById(R.id.frm_next);
        frm_next.setOnClickListener(nxtPrevClickListener);
        /* Previous */
        img_previous = (ImageView) findViewById(R.id.img_previous);
        frm_previous = (FrameLayout) findViewById(R.id.frm_previous);
        frm_previous.setOnClickListener(nxtPrevClickListener);
        /* Share */
        imgShare = (ImageView) findViewById(R.id.imgShare);
        frmShare = (FrameLayout) findViewById(R.id.frmShare);
        frmShare.setOnClickListener(imageClickListener);

        imgDownload = (ImageView) findViewById(R.id.imgDownload);
        frmDownload = (FrameLayout) findViewById(R.id.frmDownload);
        frmDownload.setOnClickListener(imageClickListener);

        imgSetAsWallpaper = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        frmSetAsWallpaper = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        frmSetAsWallpaper.setOnClickListener(imageClickListener);


        // Picker mode leaves only the download frame usable and shows the done icon on it.
        if (isHandleimage) {
            imgDownload.setImageResource(R.drawable.btn_done);
            frmShare.setVisibility(View.INVISIBLE);
            frmSetAsWallpaper.setVisibility(View.INVISIBLE);
        } else {
            imgDownload.setImageResource(R.drawable.ic_down_white);
        }
        // imageview
        imgFullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        imgFullPhoto_land = (ImageView) findViewById(R.id.imgFullPhoto_land);

        // The attacher wraps only the view loadImage will show; loadImage replaces it again on
        // each load.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAttacher = new PhotoViewAttacher(imgFullPhoto_land);
        } else {
            mAttacher = new PhotoViewAttacher(imgFullPhoto);
        }
        mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

        updateColorTheme();
        // The ad layout is filled only when the device is online at build time.
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }

        // Waits for the first layout pass so the views have real sizes before the image is loaded
        // and measured.
        root_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {


                try {
                    // The listener removes itself so the load runs once per inflated layout; older
                    // platforms only have the removeGlobalOnLayoutListener name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        root_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        root_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    Debug.e(TAG, "root_layout Width x Height:" + root_layout.getMeasuredWidth() + " x " + root_layout.getMeasuredHeight());

                    // A photo from the intent, or one kept across a rotation, is shown at once;
                    // otherwise getImages() takes it from imageData at startPos or requests a
                    // page.
                    if (photo != null) {
                        loadImage();
                    } else {
                        // The actions need a photo, so the bar stays disabled until one loads.
                        disableBottomBar();
                        if (Utils.isInternetConnected(getActivity())) {
                            getImages();
                        } else {
                            alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                        }
                    }
                } catch (Exception ex) {
                    Debug.PrintException(ex);
                }
            }
        });

    }

    /**
     * Both branches give the bar the same translucent background. Multiplying the icons by white
     * leaves their colours as they are, which undoes any dimming from disableNext or
     * disablePrevious.
     */
    public void updateColorTheme() {
        try {
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                try {
                    lay_bootom_bar.setBackgroundColor(Color.parseColor("#35000000"));
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            } else {
                try {
                    lay_bootom_bar.setBackgroundColor(Color.parseColor("#35000000"));
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
            int color = Color.parseColor("#FFFFFF");
            img_next.setColorFilter(color, Mode.MULTIPLY);
            img_previous.setColorFilter(color, Mode.MULTIPLY);
            imgShare.setColorFilter(color, Mode.MULTIPLY);
            imgDownload.setColorFilter(color, Mode.MULTIPLY);
            imgSetAsWallpaper.setColorFilter(color, Mode.MULTIPLY);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }


    /**
     * Dispatches on which frame was clicked; each action goes through its permission check first.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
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
     * The request code passed to the dialog routes the answer back through
     * onRequestPermissionsResult to the same action.
     */
    private void onClickOfDownload() {
        if (canReadWritePermission()) {
            openDownload();
        } else {
            openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION_DOWNLOAD);
        }
    }

    private void onClickOfSetAsWallpaper() {
        if (canReadWritePermission()) {
            openSetAsWallpaper();
        } else {
            openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION_SET_WALLPAPER);
        }
    }

    public void onClickShare() {
        if (canReadWritePermission()) {
            openShare();
        } else {
            openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION_SHARE);
        }
    }

    /**
     * The download button toggles: if the photo is not saved it is downloaded; if it is saved,
     * picker mode returns its path, and otherwise the file is deleted and the icon reset to
     * download.
     */
    private void openDownload() {
        if (!Utils.isPhotoExistInSDCard(getActivity(), photo.id)) {
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.setAsWallpaper = false;
            queue.isShare = false;
            DownloadFile(getActivity(), queue);
        } else {
            if (isHandleimage) {
                handleImageResult(Utils.getSDCardPath(getActivity(), photo.id));
            } else {
                String sdcardPath = Utils.getSDCardPath(getActivity(), photo.id);
                // A null or empty path skips the delete, so neither the icon nor the toast
                // changes.
                if (sdcardPath != null && sdcardPath.length() != 0) {
                    File file = new File(sdcardPath);
                    Utils.deletefromSDCard(getActivity(), file);
                    initDownloadBtn();
                    alert.showAlertToast(getActivity(), getString(R.string.Deleted_successfully));
                }
            }
        }
    }




    /**
     * A photo already saved is used as is; otherwise it is downloaded with setAsWallpaper set, and
     * mAsyncListener opens the chooser afterwards.
     */
    private void openSetAsWallpaper() {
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


    /**
     * Shares the saved file when present; otherwise downloads first with isShare set so
     * mAsyncListener opens the share dialog.
     */
    private void openShare() {
        if (!Utils.isPhotoExistInSDCard(getActivity(), photo.id)) {
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.setAsWallpaper = false;
            queue.isShare = true;
            DownloadFile(getActivity(), queue);
        } else {
            String sdcardPath = Utils.getSDCardPath(getActivity(), photo.id);
            ChangeConstants.shareImageDialog(getActivity(), sdcardPath, photo.file);
        }
    }

    /**
     * Permission is checked again rather than read from grantResults; if it is still missing the
     * action is dropped silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constant.READ_WRITE_PERMISSION_SET_WALLPAPER) {
            if (canReadWritePermission()) {
                openSetAsWallpaper();
            }
        } else if (requestCode == Constant.READ_WRITE_PERMISSION_DOWNLOAD) {
            if (canReadWritePermission()) {
                openDownload();
            }
        } else if (requestCode == Constant.READ_WRITE_PERMISSION_SHARE) {
            if (canReadWritePermission()) {
                openShare();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The ad view is cleared before the activity is torn down.
        clearAdView(true);
        super.onDestroy();
    }

    /**
     * The result intent is set and the activity finished only after the ad shown by
     * processDirectAd is dismissed.
     */
    private void handleImageResult(String sdcardPath) {
        Intent intent = new Intent();
        intent.putExtra("sdcardPath", sdcardPath);

        processDirectAd(getActivity(), new OnAdsListner() {
            @Override
            public void onAdsDismissed() {
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Only dims the controls at the ends of the list; callers re-enable both first. For example,
     * with total 12, startPos 11 dims next and startPos 0 dims previous; with total 1 both are
     * dimmed.
     */
    private void initNextPrevious() {
        if (startPos == (total - 1)) {
            disableNext();
        }
        if (startPos == 0) {
            disablePrevious();
        }
    }

    /**
     * Dims the next icon without disabling its frame; clicks still reach goToNext, which checks
     * the bounds itself.
     */
    private void disableNext() {
        int color = Color.parseColor("#77777777");
        img_next.setColorFilter(color, Mode.MULTIPLY);
    }

    private void enableNext() {
        int color = Color.parseColor("#FFFFFF");
        img_next.setColorFilter(color, Mode.MULTIPLY);
    }

    private void disablePrevious() {
        int color = Color.parseColor("#77777777");
        img_previous.setColorFilter(color, Mode.MULTIPLY);
    }

    private void enablePrevious() {
        int color = Color.parseColor("#FFFFFF");
        img_previous.setColorFilter(color, Mode.MULTIPLY);
    }


    /**
     * Navigation needs a connection because the next photo is loaded from the network, even when
     * it is already in imageData.
     */
    View.OnClickListener nxtPrevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isInternetConnected(getActivity())) {
                if (v == frm_next) {
                    goToNext();
                } else if (v == frm_previous) {
                    goToPrevious();
                }
            } else {
                alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            }
        }
    };

    /*Next and Previous Ends */
    private int count = 12;

    /**
     * Moves one forward while below total - 1; for example, with total 30 and startPos 29, it only
     * dims next. Each move loads the photo or requests its page and shows or rotates an ad.
     */
    private void goToNext() {
        if (startPos < total - 1) {
            startPos = startPos + 1;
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
     * Mirror of goToNext: moves back while above 0, otherwise dims previous.
     */
    private void goToPrevious() {
        if (startPos > 0) {
            startPos = startPos - 1;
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
     * Get All Images
     */
    private void getImages() {
        if (Utils.isInternetConnected(getActivity())) {
            try {
                // At the last index the next control is dimmed, and the photo still loads.
                if (startPos == total - 1) {
                    disableNext();
                }
                // When imageData already holds index startPos, that photo is shown. Otherwise a
                // page starting at startPos is requested; for example, holding 12 photos with
                // startPos 12 requests start 12, count 12.
                if (imageData.size() > startPos) {
                    photo = imageData.get(startPos);
                    loadImage();
                } else {
                    getImages(1);

                }
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        } else {
            alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * The state value tells the handler how to move startPos back if the request yields nothing;
     * getImages() always passes 1, meaning the last step was forward.
     */
    private void getImages(int state) {
        if (Utils.isInternetConnected(getActivity())) {
            try {
                RequestParams params = DataUrls.getimages(getActivity(), String.valueOf(startPos), String.valueOf(count));
                // Cancels any request still running, with interruption allowed, so only the newest
                // response updates startPos and the list.
                if (clientPhotos != null)
                    clientPhotos.cancelRequests(getActivity(), true);

                clientPhotos = new AsyncHttpClient();
                // Each request gets a fresh client with a 60 second timeout, redirects allowed,
                // and the User_Agent preference, default empty, as its user agent.
                clientPhotos.setTimeout(60 * 1000);
                clientPhotos.setEnableRedirects(true);
                clientPhotos.setUserAgent(Utils.getPref(getActivity(), "User_Agent", ""));
                clientPhotos.post(getActivity(), DataUrls.getUrlAwimages(getActivity()), params, new MyPhotosResponseHandler(state));


            } catch (Exception ex) {
                Debug.PrintException(ex);
            }
        } else {
            alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }

    /**
     * Handles one list request; the state captured at creation lets a failed or empty result undo
     * the move it was made for.
     */
    private class MyPhotosResponseHandler extends AsyncHttpResponseHandler {
        private int state;

        public MyPhotosResponseHandler(int state) {
            this.state = state;
        }

        /**
         * While the page loads, the actions are disabled and the image is cleared, so the old
         * photo is not shown against the new index.
         */
        @Override
        public void onStart() {
            super.onStart();
            try {
                disableBottomBar();
                setProgress(true);
                imgFullPhoto.setImageResource(android.R.color.transparent);
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }

        /**
         * Status 0 means no images. Status 3 marks the account disabled, removes ads and shows a
         * dialog. Status 1 or 2 with data appends the page, and 2 also disables ads. Any other
         * value counts as no images. Every case but the first two undoes startPos when nothing is
         * added.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Debug.e(TAG, "getImages response:" + response);
                    Category category = new Gson().fromJson(response, Category.class);
                    if (category != null && category.statuscode == 0) {
                        restoreStartPos();
                        alert.showAlertToast(getActivity(), getString(R.string.No_images_found));
                    } else if (category != null && category.statuscode == 3) {
                        restoreStartPos();
                        Utils.setPref(getActivity(), Constant.DISABLE_ACCOUNT, true);
                        removeAd();
                        alert.showAlertDialog(getActivity(), getString(R.string.no_service_available), false, true);
                    } else if (category != null && (category.statuscode == 1 || category.statuscode == 2)) {
                        if (category.imageData != null && !category.imageData.isEmpty()) {

                            Utils.setPref(getActivity(), Constant.DISABLE_ACCOUNT, false);
                            if (category.statuscode == 2) {
                                Utils.setPref(getActivity(), Constant.DISABLE_AD, true);
                                removeAd();
                            } else {
                                Utils.setPref(getActivity(), Constant.DISABLE_AD, false);
                            }

                            // A non-numeric total_count throws before anything is appended; the
                            // exception is caught below and logged.
                            total = Integer.parseInt(category.total_count);

                            for (int i = 0; i < category.imageData.size(); i++) {
                                imageData.add(category.imageData.get(i));
                            }
                        } else {
                            restoreStartPos();
                            alert.showAlertToast(getActivity(), getString(R.string.No_images_found));
                        }
                    } else {
                        restoreStartPos();
                        alert.showAlertToast(getActivity(), getString(R.string.No_images_found));
                    }
                    // The list goes through the application object and is read back, so imageData
                    // and total match what it holds after checkExpectIds. getImages() then shows
                    // startPos if it is now in range.
                    setImageData(getActivity(), imageData, total);
                    getImageData(getActivity());
                    getImages();
                } else {
                    restoreStartPos();
                    alert.showAlertToast(getActivity(), getString(R.string.No_images_found));
                }
            } catch (Exception ex) {
                Debug.PrintException(ex);
            }
        }

        /**
         * Runs after both success and failure, so progress is hidden and the bottom bar re-enabled
         * either way, once there is a photo.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            try {
                // The bar is re-enabled only when there is a photo to act on; with photo still
                // null it stays disabled.
                setProgress(false);
                if (photo != null) {
                    enableBottomBar();
                }
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }

        /**
         * A network or server failure undoes the move so startPos again points at a photo in the
         * list.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Debug.e(TAG, "error:" + error.getMessage());
                restoreStartPos();
                setProgress(false);
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }

        /**
         * Undoes the move this request was made for, so startPos points back at a photo the list
         * already holds.
         */
        private void restoreStartPos() {
            // For example, a forward step that fetched index 12 and failed puts startPos back to
            // 11; state -1 steps forward again, and state 0 returns to the start.
            if (state == 1) {
                startPos = startPos - 1;
            } else if (state == -1) {
                startPos = startPos + 1;
            } else if (state == 0) {
                startPos = 0;
            }
        }
    }

    /**
     * The list and total are stored on the application object so they outlive this activity; if
     * the application is not MyApplication, the cast throws and the failure is only logged.
     */
    public void setImageData(Context context, ArrayList<ImageData> arrayList, int total) {
        try {
            MyApplication myApp = (MyApplication) context.getApplicationContext();
            myApp.setImageData(arrayList);
            myApp.settotalImages(total);
            myApp.checkExpectIds();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Replaces the local copy rather than appending, so repeated calls do not duplicate photos.
     */
    public void getImageData(Context context) {
        try {
            MyApplication myApp = (MyApplication) context.getApplicationContext();
            imageData.clear();
            imageData.addAll(myApp.getImageData());
            total = myApp.gettotalImages();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }


    /*********************************************************************************************************************************************************************
     * Image Loader
     *********************************************************************************************************************************************************************/
    private void loadImage() {
        // Per-photo state is reset first so a bitmap or loaded flag from the previous photo is not
        // used by the actions during the new load.
        mBitmap = null;
        isLoadedImage = false;
        initNextPrevious();
        initDownloadBtn();

        imgFullPhoto.setImageBitmap(null);
        imgFullPhoto_land.setImageBitmap(null);

        imgFullPhoto.clearAnimation();
        imgFullPhoto_land.clearAnimation();

        // Landscape shows the image in imgFullPhoto_land with no pan; a new attacher is made for
        // every load after the old one is cleaned up.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            imgFullPhoto_land.setVisibility(View.VISIBLE);
            imgFullPhoto.setVisibility(View.GONE);
            mAttacher.cleanup();
            mAttacher = new PhotoViewAttacher(imgFullPhoto_land);
            mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Debug.e(TAG, "required_height:" + required_height);
            imageLoader.displayImage(DataUrls.getImageUrl(getActivity(), photo, required_height, false), imgFullPhoto_land, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setProgress(true);
                    disableBottomBar();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {

                        Debug.e(TAG, "failReason getCause:" + failReason.getCause());
                        Debug.e(TAG, "failReason getType:" + failReason.getType());
                        // The message view is shown until a photo loads. Its text depends on
                        // whether the device is online.
                        if (failReason.getType() == FailType.IO_ERROR && imgNoMedia.getVisibility() == View.GONE) {
                            if (Utils.isInternetConnected(getActivity()))
                                imgNoMedia.setText(R.string.no_service_available);
                            else
                                imgNoMedia.setText(R.string.connection_not_available);
                            imgNoMedia.setVisibility(View.VISIBLE);
                        }
                        setProgress(false);
                        alert.showAlertToast(getActivity(), getString(R.string.Fail_to_load_image));
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        // The bitmap is kept only at quality preference 0, the same test
                        // DownloadFile uses to save it directly.
                        if (Utils.getPref(getActivity(), "image_quality_frequency", 720) == 0) {
                            mBitmap = loadedImage;
                        }
                        imgNoMedia.setVisibility(View.GONE);
                        setProgress(false);
                        // The zoom matrix is reset so pinch or pan from the previous photo does
                        // not carry over to the new one.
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
                public void onLoadingCancelled(String imageUri, View view) {
                    try {
                        setProgress(false);
                        initDownloadBtn();
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
            });
        } else {
            // Portrait resets the view to fill the screen before loading, so the attacher measures
            // against the screen; width is the device width used for the pan below.
            int width = Utils.getDeviceWidth(getActivity());
            ViewGroup.LayoutParams params = imgFullPhoto.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            imgFullPhoto.setLayoutParams(params);
            imgFullPhoto_land.setVisibility(View.GONE);
            imgFullPhoto.setVisibility(View.VISIBLE);
            mAttacher.cleanup();
            mAttacher = new PhotoViewAttacher(imgFullPhoto);
            mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Debug.e(TAG, "required_height:" + required_height);
            imageLoader.displayImage(DataUrls.getImageUrl(getActivity(), photo, required_height, false), imgFullPhoto, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setProgress(true);
                    disableBottomBar();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        Debug.e(TAG, "failReason getCause:" + failReason.getCause());
                        Debug.e(TAG, "failReason getType:" + failReason.getType());
                        if (failReason.getType() == FailType.IO_ERROR && imgNoMedia.getVisibility() == View.GONE) {
                            if (Utils.isInternetConnected(getActivity()))
                                imgNoMedia.setText(R.string.no_service_available);
                            else
                                imgNoMedia.setText(R.string.connection_not_available);
                            imgNoMedia.setVisibility(View.VISIBLE);
                        }
                        setProgress(false);
                        alert.showAlertToast(getActivity(), getString(R.string.Fail_to_load_image));
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        if (Utils.getPref(getActivity(), "image_quality_frequency", 720) == 0) {
                            mBitmap = loadedImage;
                        }
                        imgNoMedia.setVisibility(View.GONE);
                        setProgress(false);
                        mAttacher.resetMatrix();
                        mAttacher.update();
                        // The display rect is the image as scaled by CENTER_CROP. The view is
                        // widened to that width and panned left by half the overflow. For example,
                        // a rect 1920 wide on a 1080 wide screen moves 420 pixels in 2 seconds; a
                        // narrower image gives a negative value and moves right.
                        RectF rect = mAttacher.getDisplayRect();

                        ViewGroup.LayoutParams params = imgFullPhoto.getLayoutParams();
                        Debug.e(TAG, "img_width:" + (rect.right - rect.left));
                        params.width = (int) (rect.right - rect.left);
                        params.height = LayoutParams.MATCH_PARENT;
                        imgFullPhoto.setLayoutParams(params);
                        imgFullPhoto.clearAnimation();
                        int img_width = (int) ((rect.right - rect.left - width) / 2);
                        Debug.e(TAG, "anim_width :" + img_width);
                        translateAnimation = new TranslateAnimation(0, -img_width, 0, 0);
                        translateAnimation.setDuration(2000); // in ms
                        // With fill-after off, the view returns to its place when the pan ends;
                        // onAnimationEnd then restores full-screen size and resets the zoom.
                        translateAnimation.setFillAfter(false);
                        translateAnimation.setInterpolator(new LinearInterpolator());
                        translateAnimation.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                imgFullPhoto.clearAnimation();
                                ViewGroup.LayoutParams params = imgFullPhoto.getLayoutParams();
                                params.width = LayoutParams.MATCH_PARENT;
                                params.height = LayoutParams.MATCH_PARENT;
                                imgFullPhoto.setLayoutParams(params);
                                mAttacher.resetMatrix();
                                mAttacher.update();
                                isLoadedImage = true;
                                // In portrait, the actions and the loaded flag wait until the pan
                                // ends; in landscape they are set as soon as loading completes.
                                enableBottomBar();
                                initDownloadBtn();
                                initNextPrevious();
                            }
                        });
                        // The animation is set rather than started, so it begins when the view
                        // next draws after the layout change above.
                        imgFullPhoto.setAnimation(translateAnimation);
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    try {
                        setProgress(false);
                        initDownloadBtn();
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
            });
        }
    }

    /**
     * In picker mode the icon is always done. Otherwise the delete icon appears only when storage
     * permission is granted and the photo is saved, and the download icon in every other case. It
     * reads photo.id, so photo must be set.
     */
    private void initDownloadBtn() {
        if (isHandleimage) {
            imgDownload.setImageResource(R.drawable.btn_done);
        } else {
            imgDownload.setImageResource(R.drawable.ic_down_white);
        }
        if (canReadWritePermission()) {
            if (!Utils.isPhotoExistInSDCard(getActivity(), photo.id)) {
                if (isHandleimage) {
                    imgDownload.setImageResource(R.drawable.btn_done);
                } else {
                    imgDownload.setImageResource(R.drawable.ic_down_white);
                }
            } else {
                if (isHandleimage) {
                    imgDownload.setImageResource(R.drawable.btn_done);
                } else {
                    imgDownload.setImageResource(R.drawable.ic_delete);
                }
            }
        }
    }

    /**
     * The frames are enabled once a photo has loaded, after a list request finishes with a photo
     * set, and at the end of the portrait pan; they are disabled while loading or fetching.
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
     * Last download task started; DownloadFile replaces it on each call.
     */
    DownloadImageFile downloadImageFile;

    /**
     * Returns without feedback when the target directory cannot be made. At quality 0 with the
     * shown bitmap kept, SaveFilesTask writes that bitmap; otherwise DownloadImageFile downloads
     * it for the orientation. Both report through mAsyncListener.
     */
    private void DownloadFile(Activity activity, MyQueue queue) {
        try {
            int image_quality_frequency = Utils.getPref(getActivity(), "image_quality_frequency", 720);
            String path = Utils.CreateDir(getActivity(), true);
            if (path == null || path.length() == 0) {
                return;
            }
            if (image_quality_frequency == 0 && mBitmap != null) {
                new SaveFilesTask(queue).execute();
            } else {
                downloadImageFile = new DownloadImageFile(activity, queue, screenOrientation, mAsyncListener);
                downloadImageFile.execute();
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Receives the result of both save paths; a failed save does nothing here.
     */
    AsyncListener mAsyncListener = new AsyncListener() {
        @Override
        public void responcedata(Boolean isSuccess,
                                 MyQueue queue) {
            if (isSuccess) {

                // On success the gallery is refreshed for the new file and the download button
                // switches to its saved state.
                String sdcardPath = Utils.getSDCardPath(getActivity(), queue.photo.id);
                if (sdcardPath != null && sdcardPath.length() != 0) {
                    Debug.e("sdcardPath", sdcardPath);
                    File file = new File(sdcardPath);
                    Utils.refreshGallery(getActivity(), file);
                    initDownloadBtn();
                }
                // The queue flags set by the caller choose what follows a save: open the wallpaper
                // chooser, open the share dialog, or just confirm the download.
                if (queue.setAsWallpaper) {
                    setAsWallPaper(sdcardPath);
                } else if (queue.isShare) {
                    ChangeConstants.shareImageDialog(getActivity(), sdcardPath, queue.photo.file);
                } else {
                    alert.showAlertToast(getActivity(), getString(R.string.Downloaded_successfully));
                }
                // In picker mode the saved path is returned to the caller after the ad, ending the
                // activity.
                if (isHandleimage) {
                    handleImageResult(Utils.getSDCardPath(getActivity(), queue.photo.id));
                }
                // An interstitial follows every successful save; its dismissal needs no action.
                onDownloadInterstitalAD(getActivity(), new OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                    }
                });
            }
        }
    };

    public void setAsWallPaper(String sdPath) {
        try {
            final File file = new File(sdPath);
            // A path that is not an existing file does nothing. The scan makes the media store
            // give a content Uri for the file, which the chooser intent needs.
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri picUri) {
                        try {
                            // The scan callback may arrive off the main thread, so progress and
                            // activity starts are posted to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    setProgress(false);
                                    Debug.e(TAG, "picUri : " + picUri);
                                    try {
                                        // The attach-data chooser lets the user pick the app that
                                        // sets the wallpaper; if no chooser can start, the image
                                        // is opened with a plain view intent instead.
                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setDataAndType(picUri, "image/*");
                                        intent.putExtra("mimeType", "image/*");
                                        startActivity(Intent.createChooser(intent, "Set as:"));
                                    } catch (Exception e) {
                                        Debug.PrintException(e);
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(picUri, "image/*");
                                            startActivity(intent);
                                        } catch (Exception e2) {
                                            Debug.PrintException(e2);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Debug.PrintException(e);
                            setProgress(false);
                            alert.showAlertToast(getActivity(), getString(R.string.Fail_to_load_image));
                        }

                    }
                });
            }
        } catch (Exception e) {
            Debug.PrintException(e);
            setProgress(false);
            alert.showAlertToast(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Canonical paths resolve dot segments and links before comparing. The trailing separator
     * keeps a sibling such as /data/walls2 from matching /data/walls. For example, a name of
     * ../x.jpg under /data/walls resolves to /data/x.jpg and returns false.
     */
    private boolean isInsideDir(String dir, File file) throws IOException {
        String base = new File(dir, ".").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /*********************************************************************************************************
     * Saving files
     **************************************************************************************************************/
    private class SaveFilesTask extends AsyncTask<Void, Void, Boolean> {
        private String photoname;
        private MyQueue queueItem;
        /**
         * The bitmap shown when the save was asked for; loadImage clears mBitmap for the next photo.
         */
        private Bitmap bitmap = mBitmap;

        /**
         * Holds the queue so onPostExecute can tell mAsyncListener which follow-up action to run.
         */
        public SaveFilesTask(MyQueue queueItem) {
            this.queueItem = queueItem;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The file name is built from the photo's id and file fields, so it can hold any
                // characters; the isInsideDir check below rejects names that resolve outside the
                // directory.
                photoname = "Christmas_" + queueItem.photo.id + "_" + queueItem.photo.file + ".jpg";
                try {
                    // Fetches an image sized to the wallpaper's desired minimum dimensions; a
                    // failure here is logged and does not stop the save below.
                    WallpaperManager wpm = WallpaperManager.getInstance(getActivity());
                    int width = wpm.getDesiredMinimumWidth();
                    int height = wpm.getDesiredMinimumHeight();
                    InputStream in = new URL(DataUrls.getDownloadSaveImageUrl(getActivity(), queueItem.photo, height, width)).openConnection().getInputStream();
                    Bitmap b = BitmapFactory.decodeStream(in);
                    in.close();
                    if (b != null) {
                        Debug.e(TAG, "Saving bmp:");
                        b.recycle();
                    }
                } catch (Exception e) {
                    Debug.PrintException(e);
                }

                // A file that would resolve outside the directory makes the task return false
                // without writing anything.
                String dir = Utils.CreateDir(getActivity(), false);
                File downloads = new File(dir, photoname);
                if (!isInsideDir(dir, downloads)) {
                    Debug.e(TAG, "Invalid file name:" + photoname);
                    return false;
                }
                Debug.e(TAG, "Saving Path:" + downloads.getPath());
                FileOutputStream out = new FileOutputStream(downloads);
                try {
                    // Writes the captured bitmap as JPEG at quality 100; the finally block closes
                    // the stream even if compression throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }
                return true;
            } catch (Exception e) {
                // Any failure returns false, so onPostExecute only hides progress and the user
                // gets no toast.
                Debug.e(TAG, e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            try {
                setProgress(false);
                // Only a successful save is forwarded; mAsyncListener ignores failures anyway.
                if (status) {
                    mAsyncListener.responcedata(status, queueItem);

                }
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
    }

}
