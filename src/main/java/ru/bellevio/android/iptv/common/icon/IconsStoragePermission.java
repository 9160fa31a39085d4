/*
 * Storage permission handler for channel icons that also listens for icon URLs. When a local file
 * URL outside the app's channel icons directory shows up, it asks for the permission and tries to
 * start icon migration. When permission is granted, it runs the caller's callback and tries
 * migration again. Migration needs state 3, the permission held and a pending migration in
 * preferences.
 */
package ru.bellevio.android.iptv.common.icon;

import OnlineTV.iptv.R;

import android.view.View;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.bellevio.android.iptv.common.PermissionType;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.SnackbarHelper;
import ru.bellevio.android.iptv.common.util.WriteStoragePermission;
import ru.bellevio.android.iptv.common.util.FileUtils;
import ru.bellevio.android.iptv.common.util.IconMigrationTask;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsRecyclerAdapter;

public class IconsStoragePermission extends WriteStoragePermission
		implements ChannelsRecyclerAdapter.TitleListener {

	private static final AtomicBoolean iconsLoadStarted = new AtomicBoolean();

	private final Runnable callback;

	public IconsStoragePermission(
			FragmentActivity activity,
			Runnable callback) {
		super(activity, PermissionType.Icons);
		this.callback = callback;
	}

	/** Запускается не более одного раза за процесс */
	private void downloadIcons() {
		// The flag is set before the permission and preference checks, so if those checks fail no
		// later call in this process tries again.
		if (getState() == 3 &&
				iconsLoadStarted.compareAndSet(false, true)) {
			final FragmentActivity activity = getActivity();
			if (hasPermission() && AppPreferences.getInstance(activity).needsIconMigration())
				new IconMigrationTask().execute(activity);
		}
	}

	@Override
	protected void onGranted() {
		super.onGranted();
		callback.run();
		downloadIcons();
	}

	@Override
	protected SnackbarHelper createPanel(boolean storage) {
		final FragmentActivity activity = getActivity();
		final View anchorView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		// Anchored to the activity's content view, showing the icons storage message for 5000 ms.
		return new SnackbarHelper(anchorView, R.string.storage_permission_required_to_load_icons, 5000);
	}

	@Override
	public void onFileUrl(String url) {
		// Network URLs and files already in the channel icons directory don't require the
		// permission.
		if (url != null &&
			!FileUtils.isInChannelIconsDir(getActivity(), url) &&
			URLUtil.isFileUrl(url)) {
			ensurePermission();
			downloadIcons();
		}
	}
}
