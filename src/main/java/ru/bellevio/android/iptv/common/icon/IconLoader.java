/*
 * Process-wide singleton that loads channel icons into ImageViews through a Picasso instance
 * backed by the disk-caching downloader and an LRU memory cache. loadIcon measures the view from
 * its layout params, scales that size and asks the resolver for a transparent-icon URL. It also
 * puts a letter placeholder on the view, kept in the view's tag and reused across calls. With a
 * URL, Picasso loads and fits the image, usually through the round-rect transformation; otherwise
 * any pending request is cancelled and the placeholder is shown.
 */
package ru.bellevio.android.iptv.common.icon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

import app.name.ChannelFilter;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.FileUtils;

public class IconLoader {
	private static IconLoader instance;

	private final ChannelFilter resolver;
	/**
	 * Picasso's memory cache, emptied by pauseRequests.
	 */
	private final LruCache requestManager;
	private final Picasso picasso;
	private final AppPreferences preferences;
	private final Transformation transformation;

	private IconLoader(@NonNull Context context) {
		resolver = IconUrlResolver.getInstance(context);
		requestManager = new LruCache(context);
		Context applicationContext = context.getApplicationContext();
        Picasso.Builder builder = new Picasso.Builder(applicationContext);
        final File iconsCacheDir = FileUtils.getIconsDir(applicationContext);
        builder.downloader(new CachedBitmapLoader(iconsCacheDir));
		builder.memoryCache(requestManager);
        picasso = builder.build();

		preferences = AppPreferences.getInstance(context);
		transformation = new RoundRectTransformation(preferences);
	}

	/**
	 * Built from the application context on the first call, under the class lock; later calls
	 * return that instance whatever context they pass.
	 */
	public static IconLoader getInstance(final @NonNull Context context) {
		synchronized (IconLoader.class) {
			if (instance == null)
				instance = new IconLoader(context.getApplicationContext());
			return instance;
		}
	}

	/**
	 * Uses the layout params height, not the measured one, recursing into the parent View for
	 * MATCH_PARENT and subtracting vertical padding at each level. E.g. height 48 with 4 + 4
	 * padding gives 40; WRAP_CONTENT gives a negative value.
	 */
	private int computeHeight(View v) {
		int padding = v.getPaddingTop() + v.getPaddingBottom();
		int imageViewHeight = v.getLayoutParams().height;

		if (imageViewHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
			final ViewParent parent = v.getParent();
			if (parent instanceof View)
				imageViewHeight = computeHeight((View) parent);
		}

		return imageViewHeight - padding;
	}

	/**
	 * Same as computeHeight, but horizontal, using left and right padding.
	 */
	private int computeWidth(View v) {
		int padding = v.getPaddingLeft() + v.getPaddingRight();
		int imageViewWidth = v.getLayoutParams().width;

		if (imageViewWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
			final ViewParent parent = v.getParent();
			if (parent instanceof View)
				imageViewWidth = computeWidth((View) parent);
		}

		return imageViewWidth - padding;
	}

	public void consume(final Consumer consumer) {
		consumer.accept(picasso);
	}

	public void pauseRequests() {
		requestManager.evictAll();
	}

	public void loadIcon(String prg, String iconUrl, ImageView iconImageView) {
		int height = computeHeight(iconImageView);
		int width = computeWidth(iconImageView);
		int size = Math.max(height, width);

		// Thrown when both dimensions come out zero or negative, e.g. a WRAP_CONTENT view.
		if (size <= 0)
			throw new IllegalArgumentException("Can't calculate required icon size");

		// Scales by 160/48 in integer arithmetic, e.g. 48 gives 160 and 40 gives 133. The resolver
		// then replaces any value outside its fixed set with 480.
		size = (160 * size / 48);

		// Get transparent icon
		String url;
		try {
			// The cast relies on the resolver being the IconUrlResolver set in the constructor.
			final IconUrlResolver iconUrlResolver = (IconUrlResolver) resolver;
			url = iconUrlResolver.getTransparentIconUrl(iconUrl, size);
		} catch (Exception e) {
			// On any error the letter placeholder is shown instead
			url = null;
		}

		// The tag must be empty or this loader's LetterIconDrawable; any other tag object makes
		// the cast throw.
		LetterIconDrawable placeholderDrawable =
				(LetterIconDrawable) iconImageView.getTag();

		if (placeholderDrawable == null) {
			placeholderDrawable = new LetterIconDrawable(prg);
			iconImageView.setTag(placeholderDrawable);
		} else
			placeholderDrawable.setText(prg);
		// Read from preferences on each call, so a color change applies on the next load.
		placeholderDrawable.setColor(preferences.getIconsBackgroundColor());

		if (url != null) {
			RequestCreator request = picasso.load(url)
					.placeholder(placeholderDrawable)
					.fit()
					.centerInside();
			// Icons from this host are shown without the round rect transformation
			if (!url.startsWith("http://pl.ottg.tv:80/"))
				request.transform(transformation);
			request.into(iconImageView, null);
		} else {
			// Cancelling keeps an earlier request for this view from later replacing the
			// placeholder.
			picasso.cancelRequest(iconImageView);
			iconImageView.setImageDrawable(placeholderDrawable);
		}
	}
}
