/*
 * Holds app-wide state for the process. On start it saves a user-agent string, configures the
 * universal image loader and creates one Toast that later messages reuse. One banner AdView is
 * shared across screens: loadAdd creates it and starts a request, its listener sets isAdloaded,
 * getAdView detaches it from its previous parent before handing it out, and addDestory tears it
 * down. It also keeps the current image list and count, runs the media scanner on files, deletes
 * app data folders, and clears the stored "except_ids" preference once enough ids have piled up.
 */
package com.ixnotix.walls;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.objects.ImageData;
import com.android.utils.ChangeConstants;
import com.android.utils.Constant;
import com.android.utils.Debug;
import com.android.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Owned list that setImageData fills in place; getImageData returns this same object, so
     * callers hold a live reference that later updates change.
     */
    private ArrayList<ImageData> imageData = new ArrayList<>();
    private int totalImages = 0;
    /**
     * Created in onCreate with the application context and shared by both showToast overloads,
     * which rebuild it if it is ever null.
     */
    Toast toast;
    /**
     * Null until loadAdd runs, either directly or through getAdView, and set back to null by
     * addDestory.
     */
    public AdView mAdView;
    /**
     * Set true only by the listener's onAdLoaded; loadAdd, a load failure and addDestory reset it
     * to false.
     */
    public boolean isAdloaded = false;


    @Override
    public void onCreate() {
        super.onCreate();
        Utils.changeCalLocationService(true, this.getApplicationContext());

        try {
            // Builds "(versionCode;versionName)", for example code 12 and name "1.2" give
            // "(12;1.2)", then appends it to the system http.agent value and saves it under
            // "User_Agent". If the package lookup throws, the preference is not written.
            String http_agent = "(" + this.getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0).versionCode + ";" + this.getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0).versionName + ")";
            http_agent = System.getProperty("http.agent") + http_agent;
            Utils.setPref(this.getApplicationContext(), "User_Agent", http_agent);
            Debug.e("onCreate", "http.agent:" + Utils.getPref(this.getApplicationContext(), "User_Agent", ""));
        } catch (PackageManager.NameNotFoundException e) {
            Debug.PrintException(e);
        }
        // Runs at process start so that any later ImageLoader call finds the loader already
        // configured.
        initImageLoader();
        // Uses the application context so the shared toast does not hold a reference to any
        // activity.
        toast = Toast.makeText(this.getApplicationContext(), "", Toast.LENGTH_SHORT);
    }


    public void showToast(final Activity activity, final String text, final int duration) {
        // Posting to the activity's UI thread lets callers invoke this from background threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast == null) {
                        toast = Toast.makeText(MyApplication.this.getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(text);
                    // The caller's duration is passed through unchanged; the other overload picks
                    // it from the text length instead.
                    toast.setDuration(duration);
                    toast.show();
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
    }


    public void showToast(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast == null) {
                        toast = Toast.makeText(MyApplication.this.getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(text);
                    // Text longer than 40 characters gets LENGTH_LONG: 41 characters shows long,
                    // exactly 40 shows short.
                    toast.setDuration(text.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
    }


    public void initImageLoader() {
        try {
            // The second argument asks the library for the external cache directory when one can
            // be used.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Debug.e(TAG, "cacheDir:" + cacheDir.getAbsolutePath());
            // Every display defaults to memory and disk caching, EXIF-based orientation, full
            // ARGB_8888 colour and EXACTLY scaling.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY).build();
            // Loader threads run two steps below normal priority. Only one decoded size per image
            // is kept in memory, the weak memory cache lets the garbage collector reclaim bitmaps,
            // and the disk cache has no size limit.
            final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache()).diskCache(new UnlimitedDiskCache(cacheDir)).defaultDisplayImageOptions(options).build();
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Scans the file asynchronously. When the scanner reports a content uri, the callback deletes
     * that media-store row and broadcasts MEDIA_MOUNTED for the uri on KitKat and later. On older
     * releases it broadcasts MEDIA_MOUNTED for the whole external storage root. A null uri leaves
     * the media store untouched.
     */
    public void refreshdeleteGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Debug.e(TAG, "Gallery Refreshed Successfully");
                    try {
                        if (path != null) {
                            Debug.e(TAG, "Gallery Refreshed path:" + path);
                        }
                        if (uri != null) {
                            Debug.e(TAG, "Gallery Refreshed uri:" + uri);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                getApplicationContext().getContentResolver().delete(uri, null, null);
                                getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                            } else {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                                sendBroadcast(intent);
                            }
                        }
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
            });
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Scanning the path is what updates the media store; the callback only logs the path and uri
     * it gets back.
     */
    public void refreshGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Debug.e(TAG, "Gallery Refreshed Successfully");
                    try {
                        if (uri != null) {
                            Debug.e(TAG, "Gallery Refreshed uri:" + uri);
                        }
                        if (path != null) {
                            Debug.e(TAG, "Gallery Refreshed path:" + path);
                        }
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
            });
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Replaces the list's contents with the given items. With more than one item it picks an index
     * through Utils.random over 0 to size-1 and saves that item as JSON under "APP_NOTIFY_DATA".
     * With one item or none, the stored value is left as it was.
     */
    public void setImageData(ArrayList<ImageData> imagedata) {
        imageData.clear();
        imageData.addAll(imagedata);
        try {
            if (imagedata.size() > 1) {
                ImageData category = imagedata.get(Utils.random(0, imagedata.size() - 1));
                String json = new Gson().toJson(category);
                Debug.e(TAG, "Category::" + json);
                Utils.setPref(this.getApplicationContext(), "APP_NOTIFY_DATA", json);
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    public ArrayList<ImageData> getImageData() {
        return imageData;
    }

    public void settotalImages(int totalImages) {
        this.totalImages = totalImages;
    }

    public int gettotalImages() {
        return totalImages;
    }

    /**
     * Treats Play services as present when the package manager can resolve the
     * "com.google.android.gms" package; a NameNotFoundException means false.
     */
    private boolean checkPlayServices() {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.google.android.gms", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        Debug.e("checkPlayServices", "app_installed:" + app_installed);
        return app_installed;
    }

    public boolean isAdNotNull() {
        return mAdView != null;
    }

    /**
     * Returns true when the shared view exists and has either finished loading or still has a
     * request in flight. Callers can use this to avoid starting a second load.
     */
    public boolean isAdloading() {
        if (mAdView != null && isAdloaded) {
            Debug.e(TAG, "isAdloading:true");
            return true;
        }
        if (mAdView != null && mAdView.isLoading()) {
            Debug.e(TAG, "isAdloading:true");
            return true;
        }
        Debug.e(TAG, "isAdloading:false");
        return false;
    }

    public boolean isAdloaded() {
        return isAdloaded;
    }


    /**
     * Resume and pause act only on an ad that has actually loaded; an ad still loading is left
     * alone.
     */
    public void resumeAdd() {
        if (mAdView != null && isAdloaded) {
            mAdView.resume();
        }
    }

    public void pauseAdd() {
        if (mAdView != null && isAdloaded) {
            mAdView.pause();
        }
    }


    /**
     * Resets the loaded flag and builds a new AdView from the given context. The banner unit id
     * comes from preferences, falling back to the ChangeConstants value. The request registers
     * three test device ids. The listener then records success, or on failure destroys the view
     * and sets the "reload_ad_view" preference to true.
     */
    public void loadAdd(final Context activity) {
        try {
            isAdloaded = false;
            mAdView = new AdView(activity);
            String id = Utils.getPref(activity, Constant.addUnitBannerId, ChangeConstants.addUnitBannerId);
            Debug.e(TAG, "loadAdd: " + id);
            mAdView.setAdUnitId(Utils.getPref(activity, Constant.addUnitBannerId, ChangeConstants.addUnitBannerId));
            mAdView.setAdSize(AdSize.SMART_BANNER);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(ChangeConstants.TEST_AD_DEVICE_ID_1).addTestDevice(ChangeConstants.TEST_AD_DEVICE_ID_2).addTestDevice(ChangeConstants.TEST_AD_DEVICE_ID_3).build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        isAdloaded = false;
                        try {
                            if (mAdView != null) {
                                mAdView.destroy();
                            }
                            Utils.setPref(activity, "reload_ad_view", true);
                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    isAdloaded = true;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }


    /**
     * A view can have only one parent, so an existing ad view is removed from its current parent
     * before the caller adds it to a new layout. When no view exists, this starts a load and
     * returns the new view before the ad has arrived.
     */
    public AdView getAdView(Context context) {
        if (mAdView != null) {
            Debug.e(TAG, "getAdView:!null");
            try {
                if (mAdView.getParent() != null) {
                    ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                }
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        } else {
            Debug.e(TAG, "getAdView:null");
            loadAdd(context);
        }
        return mAdView;
    }


    /**
     * Detaches and destroys the view, then clears both the reference and the flag, so the next
     * getAdView builds a fresh one. The context argument is not read.
     */
    public void addDestory(Context context) {
        try {
            Debug.e(TAG, "call:addDestory");
            if (mAdView != null) {
                try {
                    if (mAdView.getParent() != null) {
                        ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                    }
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
                mAdView.destroy();
            }
            mAdView = null;
            isAdloaded = false;
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * The parent of the cache directory is the app's data directory. Every entry in it except
     * "lib" is deleted recursively, including the preferences and databases folders.
     */
    public void clearApplicationData() {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Debug.e("TAG", "File /data/data/APP_PACKAGE/" + s + " DELETED");
                }
            }
        }
    }

    /**
     * Deletes depth-first so each directory is empty before its own delete. It stops at the first
     * child that fails and returns false, leaving the rest in place. A plain file skips the loop
     * and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }




    public void checkSplashExpectIds() {
        int total = Utils.getPref(getApplicationContext(), "total_image_ids", 0);
        ArrayList<?> imageDataIds = Utils.StringToArray(Utils.getPref(getApplicationContext(), "except_ids", ""));
        Debug.e("checkSplashExpectIds", "except_ids:" + Utils.getPref(getApplicationContext(), "except_ids", ""));
        Debug.e("checkSplashExpectIds", "imageDataIds:" + imageDataIds.size());
        Debug.e("checkSplashExpectIds", "total:" + total);
        // Threshold is total minus (total mod 12 plus 12). For example, total 100 gives 100 - (4 +
        // 12) = 84, and total 24 gives 24 - (0 + 12) = 12. Any total up to 12 gives a negative
        // threshold, so any non-empty list meets it.
        int total_module = total - (total % 12 + 12);
        Debug.e("checkSplashExpectIds", "total_module:" + total_module);
        // Clears "except_ids" only when the list is non-empty, the stored total is positive and
        // the list has reached the threshold.
        if (imageDataIds.size() > 0 && total > 0 && imageDataIds.size() >= total_module) {
            Utils.setPref(getApplicationContext(), "except_ids", "");
        }
    }

    /**
     * Same threshold rule as checkSplashExpectIds, but counts the ids stored under
     * "except_ids_temp". When the threshold is met, it clears "except_ids", not the temp key.
     */
    public void checkExpectIds() {
        int total = Utils.getPref(getApplicationContext(), "total_image_ids", 0);
        ArrayList<?> imageDataIds = Utils.StringToArray(Utils.getPref(getApplicationContext(), "except_ids_temp", ""));
        Debug.e("checkExpectIds", "except_ids_temp:" + Utils.getPref(getApplicationContext(), "except_ids_temp", ""));
        Debug.e("checkExpectIds", "imageDataIds:" + imageDataIds.size());
        Debug.e("checkExpectIds", "total:" + total);
        int total_module = total - (total % 12 + 12);
        Debug.e("checkExpectIds", "total_module:" + total_module);
        if (imageDataIds.size() > 0 && total > 0 && imageDataIds.size() >= total_module) {
            Utils.setPref(getApplicationContext(), "except_ids", "");
        }
    }



}
