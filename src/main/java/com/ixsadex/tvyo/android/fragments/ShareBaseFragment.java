package com.ixsadex.tvyo.android.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragment;

import java.util.List;

/**
 * Base for screens with Facebook and Twitter share buttons. The text is sent to the installed
 * app; without it the app's store page is opened.
 */
public abstract class ShareBaseFragment extends TrackedFragment {

	protected void shareFacebook(String title, String seo, String imageUrl) {
		share(title, seo, "facebook", "com.facebook.katana");
	}

	/**
	 * seoIsPath is true when seo is already the whole path of the item. A live channel passes only
	 * its slug, which is put under "canli-tv/".
	 */
	protected void shareTwitter(String title, String seo, String imageUrl, boolean seoIsPath) {
		share(title, seoIsPath ? seo : "canli-tv/" + seo, "twitter", "com.twitter.android");
	}

	@SuppressLint("DefaultLocale")
	private void share(String title, String seo, String appName, String appPackage) {
		Intent sharingIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"tvyo");
		sharingIntent
				.putExtra(
						android.content.Intent.EXTRA_TEXT,
						String.format(
								getResources().getString(
										R.string.share_text),
								title)
								+ " http://www.media-portal.example/"
								+ seo);

		final PackageManager pm = getActivity().getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(
				sharingIntent, 0);
		ResolveInfo best = null;
		for (final ResolveInfo info : matches)
			if (info.activityInfo.name.toLowerCase().contains(appName))
				best = info;
		try {
			if (best != null) {
				sharingIntent.setClassName(best.activityInfo.packageName,
						best.activityInfo.name);
				startActivity(sharingIntent);
			} else {
				Uri uri = Uri.parse("market://details?id=" + appPackage);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			// Neither the app nor a store is there to take the share.
			showActivateShare();
		}
	}

	protected void showActivateShare() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle("Sosyal Paylaşım Kapalı");
		alertDialogBuilder.setMessage("Lütfen ayarlardan sosyal medya paylaşımlarını aktif hale getirin.").setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		alertDialogBuilder.create().show();
	}
}
