package com.ixnotix.walls;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.android.utils.Debug;
import com.android.utils.Utils;

import java.util.Calendar;
import java.util.List;

public class AboutUsActivity extends LocalBaseActivity {
	/**
	 * Holds a Configuration orientation value; only landscape selects full screen, and any other
	 * value falls to the windowed branch.
	 */
	int screenOrientation;
	private String TAG = "AboutUsActivity";
	TextView txt_copyright;
	TextView txt_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The default of true means that with no stored preference the screen is locked to
		// portrait.
		if (Utils.getPref(getActivity(), "screen_orientation", true))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		screenOrientation = getScreenOrientation();
		DisplayBaseonConfiguration();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// Any exception from dismissing the inherited dialog is only logged, so the layout is
			// still rebuilt.
			alert.dismissAlertDialog();
		} catch (Exception ex) {
			Debug.PrintException(ex);
		}
		// Orientations other than landscape and portrait leave the previous value in place.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenOrientation = Configuration.ORIENTATION_PORTRAIT;
		}
		DisplayBaseonConfiguration();

	}

	/**
	 * Both branches inflate the same layout and differ only in the window's full-screen flag,
	 * which is cleared outside landscape so portrait gets the status bar back.
	 */
	private void DisplayBaseonConfiguration() {
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
					LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.activity_about_us);
		} else {
			getWindow().clearFlags(LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_about_us);
		}
		// Must follow setContentView, because findViewById searches the freshly inflated layout.
		initTab();
	}

	private void initTab() {
		TextView txtCompany = (TextView) findViewById(R.id.txt_company);
		txtCompany.setTypeface(Utils.getBold(getActivity()));
		txtCompany.setOnClickListener(mOrganizationClickListener);
		TextView txtSupport = (TextView) findViewById(R.id.txt_support);
		txtSupport.setTypeface(Utils.getNormal(getActivity()));
		TextView txtSupportAddress = (TextView) findViewById(R.id.txt_support_address);
		txtSupportAddress.setTypeface(Utils.getBold(getActivity()));
		txtSupportAddress.setOnClickListener(mEmailClickListener);
		txt_version = (TextView) findViewById(R.id.txt_version);
		txt_version.setTypeface(Utils.getNormal(getActivity()));

		try {
			// A versionName of "1.6" gives "Version 1.6"; if the lookup throws, the field keeps
			// its layout text.
			txt_version.setText("Version "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

		} catch (Exception ex) {
			Debug.PrintException(ex);
		}
		txt_copyright = (TextView) findViewById(R.id.txt_copyright);
		txt_copyright.setTypeface(Utils.getNormal(getActivity()));
		try {
			int year = Calendar.getInstance().get(Calendar.YEAR);
			// The year is turned into a string before formatting, so the resource must take a
			// string placeholder; a format error is only logged.
			txt_copyright.setText(String.format(
					getString(R.string.txt_copyright_dynsmic), year + ""));
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}

	View.OnClickListener mEmailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendEmail();
		}
	};
	View.OnClickListener mOrganizationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// If no app can open the URL, startActivity throws, and the catch keeps the screen
				// alive.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_website)));
				startActivity(browserIntent);
			} catch (Exception e) {
				Debug.PrintException(e);
			}

		}
	};

	/**
	 * Sends a plain-text ACTION_SEND to the support address, with a subject naming the app and the
	 * store. When any installed handler looks like the Gmail app, the intent is pinned to it;
	 * otherwise the system resolves the handler.
	 */
	private void sendEmail() {

		String subject = "Feedback for " + getString(R.string.app_name)
				+ " downloaded from ";

		subject += "Amazon App Store";

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(
				android.content.Intent.EXTRA_EMAIL,
				new String[] { getString(R.string.support_address) });
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		// check for gmail intent
		PackageManager pm = getPackageManager();
		List<ResolveInfo> emailHandlerList = pm.queryIntentActivities(i, 0);

		ResolveInfo gmailInfo = null;
		// The loop does not break, so when several handlers match, the last one in the list is
		// used.
		for (ResolveInfo info : emailHandlerList) {
			if (info.activityInfo.packageName.endsWith(".gm")
					|| info.activityInfo.name.toLowerCase().contains("gmail")) {
				gmailInfo = info;
			}
		}
		if (gmailInfo != null) {
			i.setClassName(gmailInfo.activityInfo.packageName,
					gmailInfo.activityInfo.name);
		}

		startActivity(i);

	}
}
