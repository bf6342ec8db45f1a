/*
 * Shows wallpapers stored on the device in a paged grid of twelve tiles, with next and previous
 * arrows and a tap-through to ImageViewActivity. Once the root layout has been measured,
 * GetImagesFromSdcard refills imageData from storage, sets total and calls getImages. getImages
 * moves the zero-based page and has displayImages bind that page's slice to image01..image12
 * through imageLoader. The fields page, count and total are shared by paging, tile clicks and the
 * detail intent. A rotation re-inflates the same layout, rebinds every view field and reloads, and
 * a path returned from the detail screen is passed back to this activity's caller.
 */
package com.ixnotix.walls;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.healper.DataUrls;
import com.android.objects.ImageData;
import com.android.progressview.AVLoadingIndicatorView;
import com.android.progressview.MaterialProgressDialog;
import com.android.utils.Debug;
import com.android.utils.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Uses handler, alert, imageLoader and the ad helpers from LocalBaseActivity throughout. The view
 * fields below are bound in initTab, nulled in onConfigurationChanged and then bound again through
 * DisplayBaseonConfiguration.
 */
public class DownloadActivity extends LocalBaseActivity {
    private String TAG = "DownloadActivity";
    private LinearLayout root_layout;
    private Toolbar mToolbar;

    /**
     * Size value handed to DataUrls.getImageUrl for every tile and every retry. onCreate
     * overwrites this 720 with the image_quality_frequency preference, whose default is also 720.
     */
    private int thumbimage = 720;
    /**
     * Holds every stored item, in the order Utils.getFromSdcard returns them. A page is the slice
     * that starts at page * count and has at most twelve entries. GetImagesFromSdcard clears and
     * refills this list, and total mirrors its size.
     */
    private ArrayList<ImageData> imageData = new ArrayList<>();

    private LinearLayout lay_bootom_bar;
    /**
     * Empty-state label. It starts hidden and is shown by checkImageStatus only while imageData is
     * empty.
     */
    private TextView imgNoMedia;

    /**
     * The arrow icons carry only the tint that marks them enabled or dimmed. The FrameLayouts
     * around them receive the clicks.
     */
    private ImageView img_next;
    private FrameLayout frm_next;
    private ImageView img_previous;
    private FrameLayout frm_previous;

    /**
     * The twelve grid tiles in slot order. The tile in slot n (0 to 11) shows imageData[page *
     * count + n] and keeps that item as its tag while bound.
     */
    private ImageView image01;
    private ImageView image02;
    private ImageView image03;
    private ImageView image04;
    private ImageView image05;
    private ImageView image06;
    private ImageView image07;
    private ImageView image08;
    private ImageView image09;
    private ImageView image10;
    private ImageView image11;
    private ImageView image12;

    /**
     * Per-tile spinners, paired by number with image01..image12 and toggled by the matching
     * progressStatusNN method.
     */
    private AVLoadingIndicatorView progressBar01;
    private AVLoadingIndicatorView progressBar02;
    private AVLoadingIndicatorView progressBar03;
    private AVLoadingIndicatorView progressBar04;
    private AVLoadingIndicatorView progressBar05;
    private AVLoadingIndicatorView progressBar06;
    private AVLoadingIndicatorView progressBar07;
    private AVLoadingIndicatorView progressBar08;
    private AVLoadingIndicatorView progressBar09;
    private AVLoadingIndicatorView progressBar10;
    private AVLoadingIndicatorView progressBar11;
    private AVLoadingIndicatorView progressBar12;

    /**
     * Page label. It is looked up in displayImages rather than in initTab.
     */
    private TextView txt_page;

    /**
     * Copied from the launch intent and forwarded unchanged to ImageViewActivity. Nothing else in
     * this activity reads it.
     */
    boolean isHandleimage = false;

    /**
     * Reads the optional isHandleimage extra. When the intent has no extras or no such key, the
     * field keeps false.
     */
    private void getIntentData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("isHandleimage")) {
                isHandleimage = intent.getBooleanExtra("isHandleimage", false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        // The quality preference is read before any layout exists, because every tile URL and
        // retry built later in displayImages reads thumbimage.
        thumbimage = Utils.getPref(getActivity(), "image_quality_frequency", 720);
        // Runs before the layout is inflated, and so before the layout listener can request any
        // tile.
        initImageLoader();

        // The screen_orientation preference defaults to true, which locks the activity to
        // portrait. false locks it to landscape.
        boolean isAllowOrientation = Utils.getPref(getActivity(), "screen_orientation", true);
        if (isAllowOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // screenOrientation has to be set before DisplayBaseonConfiguration, which picks
        // fullscreen from it, and before setUpToolbar, which reads it again.
        screenOrientation = this.getScreenOrientation();
        DisplayBaseonConfiguration();
    }

    /**
     * Disabling only dims the arrow with a MULTIPLY tint. frm_next still receives clicks, so
     * onClickNext repeats its own bound check rather than relying on this state.
     */
    private void disableNext() {
        int color = Color.parseColor("#77777777");
        img_next.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * MULTIPLY with white keeps the icon's own colours, which undoes the dimming from disableNext.
     */
    private void enableNext() {
        int color = Color.parseColor("#FFFFFF");
        img_next.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Same visual-only dimming as disableNext. frm_previous stays clickable, and onClickPrevious
     * checks for page 0 itself.
     */
    private void disablePrevious() {
        int color = Color.parseColor("#77777777");
        img_previous.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePrevious() {
        int color = Color.parseColor("#FFFFFF");
        img_previous.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Advances one page unless page already equals total / count. With total 30 and count 12,
     * total / count is 2, so a click on page 2 only dims the arrow. With total 24 the last page is
     * 1 but 24 / 12 is 2, so a click on page 1 still calls getImages(1), which overshoots
     * total_page and steps page back. With total 0 the list is redrawn from page 0 instead.
     */
    public void onClickNext() {
        if (total != 0) {
            Debug.e(TAG, "page number:" + (total / count));
            if (page == (total / count)) {
                disableNext();
            } else {
                // Both arrows are re-tinted as enabled before the move. getImages then dims
                // whichever end the new page reaches.
                enablePrevious();
                enableNext();
                getImages(1);
                // Ads are processed and rotated only after a real page change, not when the click
                // is refused at the last page.
                processAd();
                rotateAd();
            }
        } else {
            Debug.e(TAG, "total page is " + total);
            getImages(0);
        }
    }

    /**
     * Steps back one page unless already on page 0, where it only dims the arrow. getImages(2)
     * also calls this when the current page no longer has any items after a reload. As in
     * onClickNext, total 0 sends the grid back to page 0.
     */
    public void onClickPrevious() {
        if (total != 0) {
            Debug.e(TAG, "page number:" + (total / count));
            if (page == 0) {
                disablePrevious();
            } else {
                enableNext();
                enablePrevious();
                getImages(-1);
                processAd();
                rotateAd();
            }
        } else {
            Debug.e(TAG, "total page is " + total);
            getImages(0);
        }
    }

    /**
     * Reloads imageData inside a Runnable posted to handler, so the progress dialog is shown
     * before the read runs. loadType is passed straight to getImages: -2 from the layout listener,
     * 2 after the detail screen.
     */
    public void GetImagesFromSdcard(final int loadType) {
        showProgress(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The list is cleared first. Without read/write permission, or when
                // Utils.CreateDir returns null or an empty path, it stays empty and total becomes
                // 0.
                imageData.clear();
                if (canReadWritePermission()) {
                    String finalpath = Utils.CreateDir(getActivity(), false);
                    if (finalpath != null && finalpath.length() != 0) {
                        imageData.addAll(Utils.getFromSdcard());
                    }
                }
                // total must be updated before getImages, because the page arithmetic there
                // divides this new size by count.
                total = imageData.size();
                showProgress(false);
                getImages(loadType);

                // Runs after getImages so the empty label reflects the list just read. It shows
                // the label and dims both arrows when nothing was found.
                checkImageStatus();
            }
        });
    }

    // 1 = next page, -1 = previous page, 0 = first page, 2 = reload keeping the current page if it still exists
    public void getImages(int loadType) {
        // Any other value, such as the -2 passed on the first load, matches no branch and keeps
        // the current page without the bounds check that 2 does.
        if (Utils.isInternetConnected(getActivity())) {
            try {

                // Only the move is made here. Whether the new page exists is checked below against
                // total_page, and an overshoot is undone there.
                if (loadType == 1) {
                    page = page + 1;
                } else if (loadType == -1) {
                    page = page - 1;
                } else if (loadType == 0) {
                    page = 0;
                } else if (loadType == 2) {
                    // Handles the reload after the detail screen. If the stored list shrank so the
                    // current page now starts at or past its end, the page is stepped back
                    // instead. Example: 13 items on page 1 drop to 12; startPos is 12 and 12 <=
                    // 12, so onClickPrevious runs getImages(-1) and page 0 is drawn. The return
                    // keeps this call from drawing the emptied page as well.
                    if (imageData.size() > 0) {
                        int startPos = page * count;
                        if (imageData.size() <= (startPos)) {
                            Debug.e(TAG, "Need previous click");
                            onClickPrevious();
                            return;
                        } else {
                            Debug.e(TAG, "No Need previous click");
                        }
                    }
                }

                // These checks only dim the arrows. Re-enabling happens in the click handlers and
                // in updateColorTheme.
                if (page == 0) {
                    disablePrevious();
                }

                if (total == 0) {
                    disableNext();
                }

                // With nothing to show, the grid is cleared and the empty placeholder is shown.
                if (page == 0 && total == 0) {
                    // clearAllviews resets the tiles to the placeholder, and checkImageStatus then
                    // shows the empty label because imageData is empty.
                    clearAllviews();
                    checkImageStatus();
                } else {

                    int total_page;
                    // The page count is total / count rounded up. Example: total 30 gives
                    // full_page 2, remain_page 6 and total_page 3, so valid pages are 0 to 2, and
                    // page 2 shows items 24 to 29.
                    int full_page = total / count;
                    int remain_page = total % count;

                    if (remain_page > 0) {
                        total_page = full_page + 1;
                    } else {
                        total_page = full_page;
                    }

                    Debug.e(TAG, "full_page:" + full_page);
                    Debug.e(TAG, "remain_page:" + remain_page);
                    Debug.e(TAG, "page:" + page);
                    Debug.e(TAG, "total_page:" + total_page);

                    if (page < total_page) {
                        Debug.e(TAG, "(page < total_page)");

                        // Clearing before binding matters on a short last page. Tiles past the end
                        // fall back to the home_bg placeholder with a null tag instead of keeping
                        // the previous page's image and item.
                        clearAllviews();
                        displayImages();
                        // On the last valid page, page + 1 equals total_page, so the next arrow is
                        // dimmed. Example: with total_page 3, this happens on page 2.
                        if ((page + 1) == total_page) {
                            Debug.e(TAG, "((page + 1) == total_page)");
                            disableNext();
                        }
                    } else {
                        // page ran past the last page. Example: with total 24, getImages(1) from
                        // page 1 gives page 2 against total_page 2. The increment is undone and
                        // the tiles keep the page already shown.
                        Debug.e(TAG, "(page < total_page) else");
                        disableNext();
                        page = page - 1;

                    }
                }
            } catch (Exception e) {
                // Any exception during paging or binding is logged and swallowed. page keeps
                // whatever value it had reached before the failure.
                Debug.PrintException(e);
            }
        } else {
            // Without a connection nothing is redrawn, page keeps its value and only the
            // no-internet dialog is shown.
            alert.showNointernetSettingDialog(getActivity(),
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }

    /**
     * The label is toggled only on an actual visibility change. The arrows are dimmed once when
     * the label appears, and hiding the label does not re-enable them; that is left to the click
     * handlers and updateColorTheme. A null imageData takes the else branch and hides the label.
     */
    private void checkImageStatus() {
        if (imageData != null && imageData.isEmpty()) {
            if (imgNoMedia.getVisibility() == View.GONE) {
                imgNoMedia.setVisibility(View.VISIBLE);
                disableNext();
                disablePrevious();
            }
        } else {
            if (imgNoMedia.getVisibility() == View.VISIBLE) {
                imgNoMedia.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created on the first show and reused for every later show and close.
     */
    MaterialProgressDialog materialDialog;

    /**
     * Any failure while showing or closing the dialog is logged and dropped so loading carries on.
     * A hide request that arrives before the first show does nothing.
     */
    private void showProgress(boolean isShow) {
        try {
            if (isShow) {
                if (materialDialog == null) {
                    materialDialog = new MaterialProgressDialog(getActivity());
                }
                if (materialDialog != null) {
                    // The loader colour is applied again on every show, including when the dialog
                    // is reused.
                    int loaderColor = Color.parseColor("#424242");
                    materialDialog.setLoaderColor(loaderColor);
                    materialDialog.run();
                }
            } else {
                if (materialDialog != null) {
                    materialDialog.ClosePD();
                }
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * When this callback runs, the activity instance is kept and its layout is rebuilt by hand.
     * Old views are released, the new orientation is recorded, and DisplayBaseonConfiguration
     * inflates and binds a fresh layout, which reloads the list and keeps the current page.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.e(TAG, "onConfigurationChanged:" + newConfig.orientation);

        // Release the current views; the layout is reloaded and rebound below.
        try {
            // Tiles are reset and pending loads cancelled before the references are dropped. After
            // that, clearAllviews can no longer reach the old tiles.
            clearAllviews();
            showProgress(false);
            alert.dismissAlertDialog();

            // Nulled so no field refers to a view of the discarded layout. The null checks in
            // clearAllviews and destoryAllviews skip these until initTab binds new ones.
            image01 = null;
            image02 = null;
            image03 = null;
            image04 = null;
            image05 = null;
            image06 = null;
            image07 = null;
            image08 = null;
            image09 = null;
            image10 = null;
            image11 = null;
            image12 = null;

            img_previous = null;
            img_next = null;
            frm_previous = null;
            frm_next = null;

            progressBar01 = null;
            progressBar02 = null;
            progressBar03 = null;
            progressBar04 = null;
            progressBar05 = null;
            progressBar06 = null;
            progressBar07 = null;
            progressBar08 = null;
            progressBar09 = null;
            progressBar10 = null;
            progressBar11 = null;
            progressBar12 = null;

            txt_page = null;
            imgNoMedia = null;

            root_layout = null;


        } catch (Exception e) {
            Debug.PrintException(e);
        }

        // Orientation values other than landscape or portrait leave screenOrientation as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // Re-inflation also registers a new global layout listener. That listener reloads with -2,
        // so the page number from before the rotation is kept.
        DisplayBaseonConfiguration();
    }

    /**
     * Both orientations inflate R.layout.activity_download. They differ only in the fullscreen
     * window flag, which is set for landscape and cleared otherwise. initTab must follow
     * setContentView, since it looks up every view in the new content.
     */
    private void DisplayBaseonConfiguration() {
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_download);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_download);
        }
        initTab();
    }

    /**
     * Needs mToolbar and lay_bootom_bar already bound, which is why initTab looks both up first.
     * The title comes from title_downloaded, and every home or up affordance is switched off.
     */
    private void setUpToolbar() {
        mToolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(mToolbar);
        mToolbar.invalidate();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_downloaded);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            // Landscape and portrait apply the same translucent colour to the action bar and the
            // bottom bar. A failure in either branch is logged and leaves the rest of the toolbar
            // setup in place.
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                try {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#35000000")));
                    lay_bootom_bar.setBackgroundColor(Color.parseColor("#35000000"));
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            } else {
                try {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#35000000")));
                    lay_bootom_bar.setBackgroundColor(Color.parseColor("#35000000"));
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        }
    }

    /**
     * Binds every view field from the current content view and wires the shared listeners. It has
     * to run after each setContentView, or the fields point at an old layout or at nothing.
     * Loading starts only from the global layout listener at the end, once root_layout has been
     * measured.
     */
    private void initTab() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        lay_bootom_bar = (LinearLayout) findViewById(R.id.lay_bootom_bar);
        setUpToolbar();

        root_layout = (LinearLayout) findViewById(R.id.root_layout);
        imgNoMedia = (TextView) findViewById(R.id.imgNoMedia);
        // The empty label starts hidden on every inflation, and checkImageStatus decides its
        // visibility after the first load.
        imgNoMedia.setBackgroundResource(R.drawable.bg_white);
        imgNoMedia.setText(R.string.no_download);
        imgNoMedia.setVisibility(View.GONE);

        img_next = (ImageView) findViewById(R.id.img_next);
        frm_next = (FrameLayout) findViewById(R.id.frm_next);
        // Both arrow frames share nxtPrevClickListener, which tells them apart by view identity.
        frm_next.setOnClickListener(nxtPrevClickListener);

        img_previous = (ImageView) findViewById(R.id.img_previous);
        frm_previous = (FrameLayout) findViewById(R.id.frm_previous);
        frm_previous.setOnClickListener(nxtPrevClickListener);

        image01 = (ImageView) findViewById(R.id.image01);
        // All twelve tiles share imageClickListener, which maps the clicked view to its slot
        // offset.
        image01.setOnClickListener(imageClickListener);

        image02 = (ImageView) findViewById(R.id.image02);
        image02.setOnClickListener(imageClickListener);
        image03 = (ImageView) findViewById(R.id.image03);
        image03.setOnClickListener(imageClickListener);
        image04 = (ImageView) findViewById(R.id.image04);
        image04.setOnClickListener(imageClickListener);
        image05 = (ImageView) findViewById(R.id.image05);
        image05.setOnClickListener(imageClickListener);
        image06 = (ImageView) findViewById(R.id.image06);
        image06.setOnClickListener(imageClickListener);
        image07 = (ImageView) findViewById(R.id.image07);
        image07.setOnClickListener(imageClickListener);
        image08 = (ImageView) findViewById(R.id.image08);
        image08.setOnClickListener(imageClickListener);
        image09 = (ImageView) findViewById(R.id.image09);
        image09.setOnClickListener(imageClickListener);
        image10 = (ImageView) findViewById(R.id.image10);
        image10.setOnClickListener(imageClickListener);
        image11 = (ImageView) findViewById(R.id.image11);
        image11.setOnClickListener(imageClickListener);
        image12 = (ImageView) findViewById(R.id.image12);
        image12.setOnClickListener(imageClickListener);
        // Every spinner starts hidden and is shown only while its tile's load is running.
        progressBar01 = (AVLoadingIndicatorView) findViewById(R.id.progressBar01);
        progressBar01.setVisibility(View.GONE);

        progressBar02 = (AVLoadingIndicatorView) findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);

        progressBar03 = (AVLoadingIndicatorView) findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);

        progressBar04 = (AVLoadingIndicatorView) findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);

        progressBar05 = (AVLoadingIndicatorView) findViewById(R.id.progressBar05);
        progressBar05.setVisibility(View.GONE);

        progressBar06 = (AVLoadingIndicatorView) findViewById(R.id.progressBar06);
        progressBar06.setVisibility(View.GONE);

        progressBar07 = (AVLoadingIndicatorView) findViewById(R.id.progressBar07);
        progressBar07.setVisibility(View.GONE);

        progressBar08 = (AVLoadingIndicatorView) findViewById(R.id.progressBar08);
        progressBar08.setVisibility(View.GONE);

        progressBar09 = (AVLoadingIndicatorView) findViewById(R.id.progressBar09);
        progressBar09.setVisibility(View.GONE);

        progressBar10 = (AVLoadingIndicatorView) findViewById(R.id.progressBar10);
        progressBar10.setVisibility(View.GONE);

        progressBar11 = (AVLoadingIndicatorView) findViewById(R.id.progressBar11);
        progressBar11.setVisibility(View.GONE);

        progressBar12 = (AVLoadingIndicatorView) findViewById(R.id.progressBar12);
        progressBar12.setVisibility(View.GONE);

        // A freshly inflated layout starts with both arrows shown as enabled. The first getImages
        // then dims whichever end applies.
        updateColorTheme();

        if (Utils.isInternetConnected(getActivity())) {
            // The ad slot is loaded only when a connection is available at bind time.
            startLoadAdd(R.id.adLayout);
        }

        // The listener removes itself on its first callback, so the load runs once per inflation
        // rather than on every later layout pass. API levels below 16 only offer the older
        // removeGlobalOnLayoutListener name.
        root_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        root_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        root_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    Debug.e(TAG, "root_layout Width x Height:" + root_layout.getMeasuredWidth() + " x " + root_layout.getMeasuredHeight());
                    if (Utils.isInternetConnected(getActivity())) {
                        // -2 matches no branch in getImages, so page stays as it is: 0 on first
                        // start, or the current page after a rotation.
                        GetImagesFromSdcard(-2);
                    } else {
                        alert.showNointernetSettingDialog(getActivity(),
                                getString(R.string.connection_title), getString(R.string.connection_not_available));
                    }
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
    }

    /**
     * Applies a white MULTIPLY tint to both arrows, the same state that enableNext and
     * enablePrevious produce. An error, such as arrows that are not yet bound, is logged.
     */
    public void updateColorTheme() {
        try {
            int colorId = Color.parseColor("#FFFFFF");
            img_next.setColorFilter(colorId, PorterDuff.Mode.MULTIPLY);
            img_previous.setColorFilter(colorId, PorterDuff.Mode.MULTIPLY);

        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Connectivity is checked before either handler runs, so the no-internet dialog appears
     * instead of a page change. Clicks from any view other than the two frames are ignored.
     */
    View.OnClickListener nxtPrevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Utils.isInternetConnected(getActivity())) {
                if (view == frm_next) {
                    onClickNext();
                } else if (view == frm_previous) {
                    onClickPrevious();
                }
            } else {
                alert.showNointernetSettingDialog(getActivity(),
                        getString(R.string.connection_title),
                        getString(R.string.connection_not_available));
            }
        }
    };

    /**
     * Page size. It must stay 12, because displayImages and imageClickListener hard-code slot
     * offsets 0 to 11 for the twelve tiles.
     */
    private int count = 12;
    /**
     * Zero-based current page. getImages changes it, and it undoes an overshoot past the last
     * page.
     */
    private int page = 0;
    /**
     * Item count from the last storage read. While it is 0, both arrow handlers redraw from page 0
     * instead of moving.
     */
    private int total = 0;

    /**
     * Starts as portrait and is replaced in onCreate and onConfigurationChanged. Only the
     * landscape value changes behaviour, by setting the fullscreen flag.
     */
    int screenOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * The tag holds the ImageData that displayImages bound to the tile. Cleared tiles have a null
     * tag, so a click on them only logs. The absolute index is page * count plus the tile's slot;
     * for example, image05 on page 2 gives 24 + 4 = 28.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageData category = (ImageData) v.getTag();
            if (category != null) {
                int startPos = page * count;
                int selectedIndex = startPos;

                if (v == image01) {
                    selectedIndex = startPos + 0;
                } else if (v == image02) {
                    selectedIndex = startPos + 1;
                } else if (v == image03) {
                    selectedIndex = startPos + 2;
                } else if (v == image04) {
                    selectedIndex = startPos + 3;
                } else if (v == image05) {
                    selectedIndex = startPos + 4;
                } else if (v == image06) {
                    selectedIndex = startPos + 5;
                } else if (v == image07) {
                    selectedIndex = startPos + 6;
                } else if (v == image08) {
                    selectedIndex = startPos + 7;
                } else if (v == image09) {
                    selectedIndex = startPos + 8;
                } else if (v == image10) {
                    selectedIndex = startPos + 9;
                } else if (v == image11) {
                    selectedIndex = startPos + 10;
                } else if (v == image12) {
                    selectedIndex = startPos + 11;
                }
                showImageDetails(category, selectedIndex);
            } else {
                Debug.e(TAG, "No photo");
            }
        }
    };

    /**
     * Sends the tapped item as Gson JSON under Category, and its absolute index and total as
     * decimal strings, together with isHandleimage. The launch happens inside the onAdsDismissed
     * callback given to processDirectAd, using request code 333, which onActivityResult matches.
     */
    private void showImageDetails(ImageData category, int position) {
        clearAdView(false);
        String strCatJson = new Gson().toJson(category);
        Debug.e(TAG, "Category::" + strCatJson);

        final Intent intent = new Intent(getActivity(), ImageViewActivity.class);
        intent.putExtra("start", position + "");
        intent.putExtra("total", total + "");
        intent.putExtra("Category", strCatJson);
        intent.putExtra("isHandleimage", isHandleimage);

        processDirectAd(getActivity(), new OnAdsListner() {
            @Override
            public void onAdsDismissed() {
                startActivityForResult(intent, 333);
                overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            }
        });
    }

    /**
     * Binds up to twelve items, starting at page * count. Each tile is filled only when the list
     * reaches its index, so on a short last page the remaining tiles keep the placeholder from
     * clearAllviews. For example, 30 items on page 2 fill image01 to image06 with items 24 to 29.
     * Each tag is set before the load starts, so a tap during loading still finds its item.
     */
    private void displayImages() {
        if (imageData.size() > 0) {
            // The label text follows the 1-based page number, but the label itself is kept
            // invisible.
            txt_page = (TextView) findViewById(R.id.txt_page);
            txt_page.setVisibility(View.INVISIBLE);
            txt_page.setText("" + (page + 1));

            int start = page * count;
            if (imageData.size() > start) {
                image01.setTag(imageData.get(start));
                imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                        imageData.get(start),
                        thumbimage, true), image01, new ImageLoadingListener() {
                    // The tile's spinner is shown when the load starts and hidden again on
                    // completion, failure or cancellation.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus01(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed load hides the spinner and requests the same URL once more
                        // without a listener. That second attempt therefore shows no spinner and
                        // reports no result.
                        progressStatus01(false);
                        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                                imageData.get(start),
                                thumbimage, true), image01);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus01(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus01(false);
                    }
                });
            }

            // Same pattern as image01 for slot 1. The size check keeps imageData.get from reading
            // past the end of the list.
            if (imageData.size() > (start + 1)) {
                image02.setTag(imageData.get(start + 1));
                imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                        imageData.get(start + 1),
                        thumbimage, true), image02, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus02(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus02(false);
                        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                                imageData.get(start + 1),
                                thumbimage, true), image02);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus02(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus02(false);
                    }
                });
            }

            // Slot 2. Each later slot repeats the image01 pattern with its own offset, tile and
            // spinner pair.
            if (imageData.size() > (start + 2)) {
                image03.setTag(imageData.get(start + 2));
                imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                        imageData.get(start + 2),
                        thumbimage, true), image03, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus03(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus03(false);
                        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                                imageData.get(start + 2),
                                thumbimage, true), image03);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus03(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus03(false);
                    }
                });
            }

            if (imageData.size() > (start + 3)) {
                image04.setTag(imageData.get(start + 3));
                imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                        imageData.get(start + 3),
                        thumbimage, true), image04, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus04(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus04(false);
                        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                                imageData.get(start + 3),
                                thumbimage, true), image04);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus04(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus04(false);
                    }
                });
            }

            if (imageData.size() > (start + 4)) {
                image05.setTag(imageData.get(start + 4));
                imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                        imageData.get(start + 4),
                        thumbimage, true), image05, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus05(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus05(false);
                        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                                imageData.get(start + 4),
                                thumbimage, true), image05);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus05(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus05(false);
                    }
                });
            }

            if (imageData.size() > (start + 5)) {
                image06.setTag(imageData.get(start + 5));
                imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                        imageData.get(start + 5),
                        thumbimage, true), image06, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus06(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus06(false);
                        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                                imageData.get(start + 5),
                                thumbimage, true), image06);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus06(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus06(false);
                    }
                });
            }

            if (imageData.size() > (start + 6)) {
                image07.setTag(imageData.get(start + 6));
                imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                        imageData.get(start + 6),
                        thumbimage, true), image07, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus07(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus07(false);
                        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                                imageData.get(start + 6),
                                thumbimage, true), image07);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus07(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus07(false);
                    }
                });
            }

            if (imageData.size() > (start + 7)) {
                image08.setTag(imageData.get(start + 7));
                imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                        imageData.get(start + 7),
                        thumbimage, true), image08, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus08(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus08(false);
                        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                                imageData.get(start + 7),
                                thumbimage, true), image08);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus08(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus08(false);
                    }
                });
            }

            if (imageData.size() > (start + 8)) {
                image09.setTag(imageData.get(start + 8));
                imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                        imageData.get(start + 8),
                        thumbimage, true), image09, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus09(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus09(false);
                        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                                imageData.get(start + 8),
                                thumbimage, true), image09);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus09(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus09(false);
                    }
                });
            }

            if (imageData.size() > (start + 9)) {
                image10.setTag(imageData.get(start + 9));
                imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                        imageData.get(start + 9),
                        thumbimage, true), image10, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus10(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus10(false);
                        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                                imageData.get(start + 9),
                                thumbimage, true), image10);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus10(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus10(false);
                    }
                });
            }

            if (imageData.size() > (start + 10)) {
                image11.setTag(imageData.get(start + 10));
                imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                        imageData.get(start + 10),
                        thumbimage, true), image11, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus11(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus11(false);
                        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                                imageData.get(start + 10),
                                thumbimage, true), image11);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus11(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus11(false);
                    }
                });
            }

            // Slot 11, the last tile. A page is full only when the list reaches page * count + 11.
            if (imageData.size() > (start + 11)) {
                image12.setTag(imageData.get(start + 11));
                imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                        imageData.get(start + 11),
                        thumbimage, true), image12, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressStatus12(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressStatus12(false);
                        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(),
                                imageData.get(start + 11),
                                thumbimage, true), image12);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressStatus12(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressStatus12(false);
                    }
                });
            }
        } else {
            // When the list is empty at this point, the toast is the only feedback, and the tiles
            // keep whatever clearAllviews left in them.
            alert.showAlertToast(getActivity(), getString(R.string.No_images_found));
        }
    }

    /**
     * Teardown used by onDestroy. Unlike clearAllviews, it leaves no placeholder: it drops the
     * bitmap, drawable, drawing cache and tag of each tile and cancels its pending imageLoader
     * task. Null tiles, such as those left by onConfigurationChanged, are skipped.
     */
    private void destoryAllviews() {
        try {
            if (image01 != null) {
                image01.setImageBitmap(null);
                image01.setImageDrawable(null);
                image01.destroyDrawingCache();
                image01.setImageResource(0);
                image01.setTag(null);
                // Cancelling here stops a pending load for this tile from being delivered to a
                // view of the closing activity.
                imageLoader.cancelDisplayTask(image01);
                image01.invalidate();
            }
            if (image02 != null) {
                image02.setImageBitmap(null);
                image02.setImageDrawable(null);
                image02.destroyDrawingCache();
                image02.setImageResource(0);
                image02.setTag(null);
                imageLoader.cancelDisplayTask(image02);
                image02.invalidate();
            }
            if (image03 != null) {
                image03.setImageBitmap(null);
                image03.setImageDrawable(null);
                image03.destroyDrawingCache();
                image03.setImageResource(0);
                image03.setTag(null);
                imageLoader.cancelDisplayTask(image03);
                image03.invalidate();
            }
            if (image04 != null) {
                image04.setImageBitmap(null);
                image04.setImageDrawable(null);
                image04.destroyDrawingCache();
                image04.setImageResource(0);
                image04.setTag(null);
                imageLoader.cancelDisplayTask(image04);
                image04.invalidate();
            }
            if (image05 != null) {
                image05.setImageBitmap(null);
                image05.setImageDrawable(null);
                image05.destroyDrawingCache();
                image05.setImageResource(0);
                image05.setTag(null);
                imageLoader.cancelDisplayTask(image05);
                image05.invalidate();
            }
            if (image06 != null) {
                image06.setImageBitmap(null);
                image06.setImageDrawable(null);
                image06.destroyDrawingCache();
                image06.setImageResource(0);
                image06.setTag(null);
                imageLoader.cancelDisplayTask(image06);
                image06.invalidate();
            }
            if (image07 != null) {
                image07.setImageBitmap(null);
                image07.setImageDrawable(null);
                image07.destroyDrawingCache();
                image07.setImageResource(0);
                image07.setTag(null);
                imageLoader.cancelDisplayTask(image07);
                image07.invalidate();
            }
            if (image08 != null) {
                image08.setImageBitmap(null);
                image08.setImageDrawable(null);
                image08.destroyDrawingCache();
                image08.setImageResource(0);
                image08.setTag(null);
                imageLoader.cancelDisplayTask(image08);
                image08.invalidate();
            }
            if (image09 != null) {
                image09.setImageBitmap(null);
                image09.setImageDrawable(null);
                image09.destroyDrawingCache();
                image09.setImageResource(0);
                image09.setTag(null);
                imageLoader.cancelDisplayTask(image09);
                image09.invalidate();
            }
            if (image10 != null) {
                image10.setImageBitmap(null);
                image10.setImageDrawable(null);
                image10.destroyDrawingCache();
                image10.setImageResource(0);
                image10.setTag(null);
                imageLoader.cancelDisplayTask(image10);
                image10.invalidate();
            }
            if (image11 != null) {
                image11.setImageBitmap(null);
                image11.setImageDrawable(null);
                image11.destroyDrawingCache();
                image11.setImageResource(0);
                image11.setTag(null);
                imageLoader.cancelDisplayTask(image11);
                image11.invalidate();
            }
            if (image12 != null) {
                image12.setImageBitmap(null);
                image12.setImageDrawable(null);
                image12.destroyDrawingCache();
                image12.setImageResource(0);
                image12.setTag(null);
                imageLoader.cancelDisplayTask(image12);
                image12.invalidate();
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Resets the tiles between pages. Each tile gets the home_bg placeholder and a null tag, and
     * its pending imageLoader task is cancelled so a slow load from the previous page cannot land
     * on it. Spinners are hidden only when they are bound, because progressStatusNN has no null
     * check of its own.
     */
    private void clearAllviews() {
        try {
            if (image01 != null) {
                image01.invalidate();
                image01.setImageBitmap(null);
                image01.setImageResource(R.drawable.home_bg);
                image01.setTag(null);
                imageLoader.cancelDisplayTask(image01);
            }
            if (image02 != null) {
                image02.invalidate();
                image02.setImageBitmap(null);
                image02.setImageResource(R.drawable.home_bg);
                image02.setTag(null);
                imageLoader.cancelDisplayTask(image02);
            }
            if (image03 != null) {
                image03.invalidate();
                image03.setImageBitmap(null);
                image03.setImageResource(R.drawable.home_bg);
                image03.setTag(null);
                imageLoader.cancelDisplayTask(image03);
            }
            if (image04 != null) {
                image04.invalidate();
                image04.setImageBitmap(null);
                image04.setImageResource(R.drawable.home_bg);
                image04.setTag(null);
                imageLoader.cancelDisplayTask(image04);
            }
            if (image05 != null) {
                image05.invalidate();
                image05.setImageBitmap(null);
                image05.setImageResource(R.drawable.home_bg);
                image05.setTag(null);
                imageLoader.cancelDisplayTask(image05);
            }
            if (image06 != null) {
                image06.invalidate();
                image06.setImageBitmap(null);
                image06.setImageResource(R.drawable.home_bg);
                image06.setTag(null);
                imageLoader.cancelDisplayTask(image06);
            }
            if (image07 != null) {
                image07.invalidate();
                image07.setImageBitmap(null);
                image07.setImageResource(R.drawable.home_bg);
                image07.setTag(null);
                imageLoader.cancelDisplayTask(image07);
            }
            if (image08 != null) {
                image08.invalidate();
                image08.setImageBitmap(null);
                image08.setImageResource(R.drawable.home_bg);
                image08.setTag(null);
                imageLoader.cancelDisplayTask(image08);
            }
            if (image09 != null) {
                image09.invalidate();
                image09.setImageBitmap(null);
                image09.setImageResource(R.drawable.home_bg);
                image09.setTag(null);
                imageLoader.cancelDisplayTask(image09);
            }
            if (image10 != null) {
                image10.invalidate();
                image10.setImageBitmap(null);
                image10.setImageResource(R.drawable.home_bg);
                image10.setTag(null);
                imageLoader.cancelDisplayTask(image10);
            }
            if (image11 != null) {
                image11.invalidate();
                image11.setImageBitmap(null);
                image11.setImageResource(R.drawable.home_bg);
                image11.setTag(null);
                imageLoader.cancelDisplayTask(image11);
            }
            if (image12 != null) {
                image12.invalidate();
                image12.setImageBitmap(null);
                image12.setImageResource(R.drawable.home_bg);
                image12.setTag(null);
                imageLoader.cancelDisplayTask(image12);
            }

            // Spinners are hidden here because the cancelled loads above may not reach the
            // listener callbacks that would otherwise hide them.
            if (progressBar01 != null) {
                progressStatus01(false);
            }
            if (progressBar02 != null) {
                progressStatus02(false);
            }
            if (progressBar03 != null) {
                progressStatus03(false);
            }
            if (progressBar04 != null) {
                progressStatus04(false);
            }
            if (progressBar05 != null) {
                progressStatus05(false);
            }
            if (progressBar06 != null) {
                progressStatus06(false);
            }
            if (progressBar07 != null) {
                progressStatus07(false);
            }
            if (progressBar08 != null) {
                progressStatus08(false);
            }
            if (progressBar09 != null) {
                progressStatus09(false);
            }
            if (progressBar10 != null) {
                progressStatus10(false);
            }
            if (progressBar11 != null) {
                progressStatus11(false);
            }
            if (progressBar12 != null) {
                progressStatus12(false);
            }

        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }


    /**
     * Switches the spinner for image01 between VISIBLE and GONE; GONE also frees its layout space.
     * progressBar01 must be bound before this is called.
     */
    public void progressStatus01(boolean isShow) {
        if (isShow) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner toggle for image02, with the same binding requirement as progressStatus01.
     */
    public void progressStatus02(boolean isShow) {
        if (isShow) {
            progressBar02.setVisibility(View.VISIBLE);
        } else {
            progressBar02.setVisibility(View.GONE);
        }
    }

    public void progressStatus03(boolean isShow) {
        if (isShow) {
            progressBar03.setVisibility(View.VISIBLE);
        } else {
            progressBar03.setVisibility(View.GONE);
        }
    }

    public void progressStatus04(boolean isShow) {
        if (isShow) {
            progressBar04.setVisibility(View.VISIBLE);
        } else {
            progressBar04.setVisibility(View.GONE);
        }
    }

    public void progressStatus05(boolean isShow) {
        if (isShow) {
            progressBar05.setVisibility(View.VISIBLE);
        } else {
            progressBar05.setVisibility(View.GONE);
        }
    }

    public void progressStatus06(boolean isShow) {
        if (isShow) {
            progressBar06.setVisibility(View.VISIBLE);
        } else {
            progressBar06.setVisibility(View.GONE);
        }
    }

    public void progressStatus07(boolean isShow) {
        if (isShow) {
            progressBar07.setVisibility(View.VISIBLE);
        } else {
            progressBar07.setVisibility(View.GONE);
        }
    }

    public void progressStatus08(boolean isShow) {
        if (isShow) {
            progressBar08.setVisibility(View.VISIBLE);
        } else {
            progressBar08.setVisibility(View.GONE);
        }
    }

    public void progressStatus09(boolean isShow) {
        if (isShow) {
            progressBar09.setVisibility(View.VISIBLE);
        } else {
            progressBar09.setVisibility(View.GONE);
        }
    }

    public void progressStatus10(boolean isShow) {
        if (isShow) {
            progressBar10.setVisibility(View.VISIBLE);
        } else {
            progressBar10.setVisibility(View.GONE);
        }
    }

    public void progressStatus11(boolean isShow) {
        if (isShow) {
            progressBar11.setVisibility(View.VISIBLE);
        } else {
            progressBar11.setVisibility(View.GONE);
        }
    }

    /**
     * Last of the twelve per-tile toggles. Its callers are displayImages' listeners for image12
     * and clearAllviews.
     */
    public void progressStatus12(boolean isShow) {
        if (isShow) {
            progressBar12.setVisibility(View.VISIBLE);
        } else {
            progressBar12.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the path received from ImageViewActivity back to the activity that started this one,
     * under the same sdcardPath key, and closes this screen.
     */
    private void handleImageResult(String imageurl) {
        Intent intent = new Intent();
        intent.putExtra("sdcardPath", imageurl);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * For request 333, the grid is reloaded with loadType 2, so changes made on the detail screen
     * show up and an emptied page is stepped back. A non-empty sdcardPath in the result is then
     * forwarded through handleImageResult, which finishes this activity after the reload has been
     * posted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 333) {
            overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            // The ad slot is loaded again on every return from the detail screen. Unlike in
            // initTab, connectivity is not checked first.
            startLoadAdd(R.id.adLayout);
            GetImagesFromSdcard(2);

            if (data != null && data.getExtras() != null && data.getExtras().containsKey("sdcardPath")) {
                String imageurl = data.getStringExtra("sdcardPath");
                if (imageurl != null && imageurl.length() != 0) {
                    handleImageResult(imageurl);
                }
            }
        }
    }

    /**
     * Views are torn down and their loads cancelled before super.onDestroy. A failure in the
     * teardown is logged so the super call still runs.
     */
    @Override
    public void onDestroy() {
        try {
            destoryAllviews();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        super.onDestroy();
    }
}
