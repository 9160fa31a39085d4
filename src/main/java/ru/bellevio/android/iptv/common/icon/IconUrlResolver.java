/*
 * Resolves channel names to icon URLs. getIconUrl passes valid URLs and readable absolute file
 * paths straight through; otherwise it looks the name, then the second argument, up in a
 * name-to-URL map. The map is loaded lazily from a file synced into the cache directory, or else
 * from the icons host, and is kept until reset. getTransparentIconUrl builds a PNG URL on the
 * configured icons host for one of a fixed set of resolutions. Both map readers use openMapStream,
 * which accepts only String objects from a gzip-compressed Java serialization stream.
 */
package ru.bellevio.android.iptv.common.icon;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import app.name.ChannelFilter;
import app.name.ChannelNames;
import app.util.io.FileUtils;

import ru.bellevio.android.iptv.common.analytics.TaskQueue;
import ru.bellevio.android.iptv.common.util.FileSync;

public class IconUrlResolver implements ChannelFilter {

	/**
	 * Created on the first getInstance call, with whatever context that call receives.
	 */
	private static IconUrlResolver instance;
	private static final String TAG = "e";

	private final Context context;

	/**
	 * Null means not loaded yet; it is guarded by this object's monitor in lookupIcon and reset.
	 */
	private Map iconMap = null;
	private final Random random = new Random();

	private IconUrlResolver(final @NonNull Context ctx) {
		context = ctx;
	}

	public static IconUrlResolver getInstance(final @NonNull Context ctx) {
		synchronized (IconUrlResolver.class) {
			if (instance == null)
				instance = new IconUrlResolver(ctx);
			return instance;
		}
	}

	/**
	 * The setting "icons_host" (host or host:port) points the icons at another server.
	 */
	private String getIconsHost() {
		// Read on every call, so a change to the setting applies to the next URL built.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("icons_host", "icons.example");
	}

	private URL getMapUrl() throws MalformedURLException, URISyntaxException {
		// The multi-argument URI constructor quotes illegal characters and toASCIIString encodes
		// non-ASCII ones, so the result is a plain ASCII URL.
		final URI uri = new URI("http", getIconsHost(), "/channels/android/map.gz", null, null);
		return new URL(uri.toASCIIString());
	}

	private static ObjectInputStream openMapStream(InputStream in) throws IOException {
		// Any class descriptor other than String, and any proxy class, fails with
		// InvalidClassException before an object of that class is created.
		return new ObjectInputStream(new GZIPInputStream(in)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName()))
					throw new InvalidClassException(desc.getName(), "Unexpected class in icon map");
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException {
				throw new InvalidClassException("Unexpected proxy class in icon map");
			}
		};
	}

	/**
	 * Reads an int count followed by that many key/value String pairs. Any failure logs the error,
	 * deletes the file and returns null; failures include a rejected class, a truncated stream or
	 * a failed cast.
	 */
	private static HashMap<String, String> readIconMapFile(
			File file)
	{
		FileInputStream stream = null;
		HashMap<String, String> names = null;
		try {
			stream = new FileInputStream(file);
			ObjectInputStream ois = null;
			try {
				ois = openMapStream(stream);
				// A negative count makes the HashMap constructor throw, which lands in the catch
				// below.
				int size = ois.readInt();
				names = new HashMap<>(size);

				for (int i = 0; i < size; i++) {
					String key = (String) ois.readObject();
					String value = (String) ois.readObject();
					names.put(key, value);
				}
			} finally {
				try {
					if (ois != null)
						ois.close();
				} catch (IOException e) {}
			}
		} catch (Throwable e) {
			names = null;
			Log.w(TAG, "Failed to load icon map from " + file, e);
			file.delete();
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException ignored) {
				// NOP
			}
		}

		return names;
	}

	/**
	 * Same format as readIconMapFile, but read straight from the URL, and failures propagate to
	 * the caller.
	 */
	private static HashMap<String, String>
	readIconMapFromNetwork(URL url) throws IOException, ClassNotFoundException {
		InputStream inputStream = null;
		try {
			inputStream = FileUtils.openStream(url, null);
			ObjectInputStream ois = null;
			try {
				ois = openMapStream(inputStream);
				int size = ois.readInt();
				HashMap<String, String> map = new HashMap<>(size);

				for (int i = 0; i < size; i++) {
					final String key = (String) ois.readObject();
					final String value = (String) ois.readObject();
					map.put(key, value);
				}

				return map;
			} finally {
				try {
					if (ois != null)
						ois.close();
				} catch (IOException e) {}
			}
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ignored) {
				// NOP
			}
		}
	}

	/**
	 * Loads the map at most once until reset, under this object's lock: first the synced cache
	 * file, then the network copy. If both fail, an empty map is stored, so later calls don't try
	 * to load again until reset.
	 */
	private synchronized String lookupIcon(String channelName) {

		if (iconMap == null) {
			// This local shadows the field, so the field is assigned only once, at the end.
			Map iconMap = null;
			try {
				URL url = getMapUrl();
				File cachedFile = new FileSync(
						new File(context.getCacheDir(), "map"), url,
						context, "iconmap").
						getFile();

				if (cachedFile != null && cachedFile.exists())
					iconMap = readIconMapFile(cachedFile);

			} catch (Throwable e) {
				Log.w(TAG, "Failed to read icons map", e);
			}

			// Fall back to the network copy
			if (iconMap == null) {
				try {
					iconMap = readIconMapFromNetwork(getMapUrl());
				} catch (Throwable e) {
					Log.w(TAG, "Failed to read icons map from network", e);
					iconMap = Collections.emptyMap();
				}
			}
			this.iconMap = iconMap;
		}

		return ChannelNames.lookup(channelName, iconMap);
	}

	/**
	 * The next lookup loads the map again.
	 */
	public synchronized void reset() {
		iconMap = null;
	}

	@Nullable
	@WorkerThread
	public String getIconUrl(String channelName, String file) {
		final String url;

		// Checked in order: a valid URL is returned as is, and an absolute, existing, readable
		// file path becomes a file URI. Anything else goes through the map.
		if (URLUtil.isValidUrl(channelName))
			url = channelName;
		else if (channelName != null && channelName.startsWith("/") &&
				 (new File(channelName)).exists() &&
				 (new File(channelName)).canRead())
			url = Uri.fromFile(new File(channelName))
					.toString();
		else {
			String iconUrl = lookupIcon(channelName);

			if (iconUrl == null)
				iconUrl = lookupIcon(file);

			if (iconUrl == null) {
				// Used only for the report, e.g. file "abc" and channel "News" give "abc [News]".
				channelName = channelName != null ? file + " [" + channelName + "]" : file;
				// Report about each Nth missing icon
				if (random.nextInt(1000) == 0)
					TaskQueue.getInstance().queueEvent("Missing icons",
							Locale.getDefault().toString(), channelName, 0);
			}

			url = iconUrl;
		}

		return url;
	}

	/**
	 * Returns URL of transparent icon.
	 *
	 * @throws URISyntaxException
	 */
	@Nullable
	public String getTransparentIconUrl(
			String channelName,
			int preferredResolution) throws URISyntaxException {
		String coercedUrl = null;

		if (channelName == null) {
			coercedUrl = null;
		} else if (URLUtil.isValidUrl(channelName)) {
			coercedUrl = channelName;
		} else {
			// Any value outside 120, 160, 240, 320 and 480 becomes 480, e.g. 133 becomes 480 while
			// 160 is kept.
			if (preferredResolution != 120 && preferredResolution != 160 &&
				preferredResolution != 240 && preferredResolution != 320 &&
				preferredResolution != 480)
				preferredResolution = 480;
			// E.g. resolution 160 and name "abc" give the path
			// /channels/android/transparent/160/abc.png on the icons host.
			final URI uri = new URI("http", getIconsHost(),
					"/channels/android/transparent/" +
							preferredResolution + "/" + channelName + ".png", null, null);
			coercedUrl = uri.toASCIIString();
		}

		return coercedUrl;
	}
}
