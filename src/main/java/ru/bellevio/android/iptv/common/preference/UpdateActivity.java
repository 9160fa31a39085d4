/*
 * Shows the installed version, the time of the last update check, and whether a downloaded update
 * is cached. A single button either starts a check and download or installs the cached APK. While
 * a download runs, the button is disabled and unhooked, and updateCallback is registered with
 * UpdateManager. When the download completes, onUpdateDownloaded re-enables the button, refreshes
 * the labels, unregisters the callback and restores the click listener. onDestroy also unregisters
 * it.
 */
package ru.bellevio.android.iptv.common.preference;

import OnlineTV.iptv.R;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import ru.bellevio.android.iptv.common.IptvBaseActivity;
import ru.bellevio.android.iptv.common.updates.UpdateChecker;
import ru.bellevio.android.iptv.common.updates.UpdateListener;
import ru.bellevio.android.iptv.common.updates.UpdateManager;
import ru.bellevio.android.iptv.common.updates.UpdateService;
import ru.bellevio.android.iptv.common.util.AppInfo;
import ru.bellevio.android.iptv.common.util.AppPreferences;

public class UpdateActivity extends IptvBaseActivity
{
	public static final int DEFAULT_FLAG = 0;

	private TextView versionView;
	private TextView statusView;
	private TextView lastCheckedView;
	private AppCompatButton updateButton;
	private ProgressBar progressBar;
	/**
	 * Registered with UpdateManager only from a button click until the download finishes or the
	 * activity is destroyed.
	 */
	private UpdateListener updateCallback;
	private DateFormat dateFormat;

	/**
	 * The progress bar is made INVISIBLE rather than GONE, so it keeps its space and the layout
	 * does not shift.
	 */
	private void setUpdateInProgress(boolean inProgress)
	{
		updateButton.setEnabled(!inProgress);
		if (inProgress)
		{
			updateButton.setText(R.string.preference_update_progress);
			progressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			updateButton.setText(R.string.preference_update_title);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Called once at creation and again after a download, so the labels follow the cached-APK
	 * state each time.
	 */
	private void refreshVersionInfo()
	{
		String version;
		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			version = getString(R.string.unknown);
		}

		versionView.setText(getString(R.string.preference_update_current_version,
				version));

		UpdateChecker updateChecker = UpdateChecker.getInstance(this);
		long lastCheck = updateChecker.getLastCheckTime();

		// A last-check time of 0 or less means no check has happened, so the "never" string is
		// shown instead of a date.
		String lastCheckedValue = lastCheck > 0
			? dateFormat.format(new Date(lastCheck))
			: getString(R.string.playlist_update_period_never);
		lastCheckedView.setText(getString(R.string.preference_update_last_checked, lastCheckedValue));

		AppInfo appInfo = new AppInfo(this);

		((ImageView) findViewById(R.id.app_icon)).setImageDrawable(appInfo.getIcon());

		// A cached APK switches the button to its new-version text. The status shows the
		// downloaded package's version, or "unknown" when its package info cannot be read.
		if (UpdateService.getCachedApk(this) == null) {
			statusView.setText(getString(R.string.preference_update_no_update_title, appInfo.getLabel()));
		} else {
			updateButton.setText(R.string.preference_update_title_new_version);

			PackageInfo packageInfo = UpdateService.getDownloadedPackageInfo(this);
			String newVersion = packageInfo != null
				? packageInfo.versionName
				: getString(R.string.unknown);
			statusView.setText(getString(R.string.preference_update_new_version, newVersion));
		}
	}

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		// Throws if the theme provides no action bar, since the up button needs one.
		ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		versionView = findViewById(R.id.version);
		statusView = findViewById(R.id.status);
		lastCheckedView = findViewById(R.id.last_time_checked);
		updateButton = findViewById(R.id.update_button);
		progressBar = findViewById(R.id.update_progress);
		dateFormat = SimpleDateFormat.getDateTimeInstance();

		SwitchCompat enableUpdates = findViewById(R.id.enable_custom_updates);
		AppPreferences appPreferences = AppPreferences.getInstance(this);
		// The checked state is set before the listener is attached, so loading the saved value
		// does not write it back.
		enableUpdates.setChecked(appPreferences.isEnableCustomUpdates());
		enableUpdates.setOnCheckedChangeListener(new CustomUpdatesToggleListener(appPreferences));

		refreshVersionInfo();

		View.OnClickListener onClickListener = view -> {
			UpdateActivity context = UpdateActivity.this;
			// The cache is checked at click time, so a click after a finished download installs
			// the APK instead of starting another download.
			if (UpdateService.getCachedApk(context) == null)
			{
				UpdateManager.start(context, true);

				// Besides disabling the button, removing its listener makes sure no second
				// download can be started. onUpdateDownloaded puts the listener back.
				updateButton.setOnClickListener(null);
				setUpdateInProgress(true);

				UpdateManager.addListener(updateCallback);
			} else {
				// Inside a lambda, this refers to the enclosing activity, the same object as
				// context.
				UpdateManager.install(this);
			}
		};

		// Built after the lambda so the completion callback can hand the same click listener back
		// to be reattached.
		updateCallback = new UpdateCompleteListener(UpdateActivity.this, onClickListener);

		updateButton.setOnClickListener(onClickListener);

	}

	@Override
	protected void onDestroy()
	{
		// Null only if onCreate stopped before the callback was assigned.
		if (updateCallback != null)
			UpdateManager.removeListener(updateCallback);
		super.onDestroy();
	}

	/**
	 * Runs setUpdateInProgress before refreshVersionInfo, so the refresh can replace the default
	 * button title with the new-version text.
	 */
	public void onUpdateDownloaded(View.OnClickListener onClickListener, File apkFile) {
		setUpdateInProgress(false);

		refreshVersionInfo();

		UpdateManager.removeListener(updateCallback);

		updateButton.setOnClickListener(onClickListener);
	}
}
