/*
 * Shows the category selector and reacts to a chosen category. On a screen that is not small, the
 * chosen page's channels appear in a child container beside the selector; on a small screen a new
 * activity is started for the page. On small screens, a selected page with parental control
 * enabled first asks for the PIN through a deferred dialog, and its Parcelable listener re-sends
 * the page after success. While attached, the fragment registers itself in ScopedObjectRegistry so
 * that listener can find it again by context.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;

import ru.bellevio.android.iptv.common.data.Page;
import ru.bellevio.android.iptv.common.data.PageSpec;
import ru.bellevio.android.iptv.common.dialog.DeferredDialogManager;
import ru.bellevio.android.iptv.common.parent.ParentalControlAccessControl;
import ru.bellevio.android.iptv.common.parent.ParentalControlSettings;
import ru.bellevio.android.iptv.common.parent.PinCodeHelper;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.FileUtils;
import ru.bellevio.android.iptv.common.util.ScopedObjectRegistry;

/**
 * Fragment with categories.
 */
public class CategoriesFragment extends Fragment implements CategoriesSelectorFragment.CategoriesSelectorListener {

    /**
     * Implemented by the parent fragment or, without one, by the context the fragment attaches to;
     * it supplies the live data and the playlist id.
     */
    public interface CategoriesHost {

        LiveData getLiveData();

        long getPlaylistId();
    }

	private CategoriesHost host;

	private DeferredDialogManager dialogManager;

	/**
	 * Holds only the page and its position, and finds the fragment again through the registry
	 * rather than keeping a reference to it.
	 */
	private static class CategoryViewListener implements PinCodeHelper.PinCodeDialogListener {

	    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new CategoryViewListener(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new CategoryViewListener[size];
            }
        };

        private final Page page;

        private final int position;

        CategoryViewListener(PageSpec page) {
            this.page = page.getPage();
            this.position = page.getPosition();
        }

        /**
         * Reads in the order writeToParcel writes: the page first, then the position.
         */
        private CategoryViewListener(Parcel source) {
            this.page = new Page(source);
            this.position = source.readInt();
        }

        @Override
        public void onFailed(Object activity) {
            // A failed PIN falls through to onDenied, which does nothing, so the category is not
            // opened.
            onDenied();
        }

        @Override
        public void onSuccess(Object activity, Context context) {
            onAccepted(context);
        }

        public void onDenied() {
        }

        public void onAccepted(Context context) {
            // Unlocks parental control, then re-sends the page to the registered listener with
            // false as the second PageSpec argument and the same position.
            ParentalControlSettings.getInstance(context).unlock();

            getCategoriesSelectorListener(context).onCategorySelected(new PageSpec(page, false, position));
        }

        private CategoriesSelectorFragment.CategoriesSelectorListener getCategoriesSelectorListener(Context context) {
            // Finds the listener that onAttach stored for CategoriesFragment; it is gone after
            // onDetach.
            return ScopedObjectRegistry.findInstance(
                    context, CategoriesFragment.class, CategoriesSelectorFragment.CategoriesSelectorListener.class);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            page.writeToParcel(dest, flags);
            dest.writeInt(position);
        }
    }

	@Override
	public LiveData getLiveData() {
	    return host.getLiveData();
    }

	@Override
	public boolean isSelectable() {
		return true;
	}

	/**
	 * A page with no name is ignored unless it is the recent page. Nothing happens once the
	 * fragment has no activity.
	 */
	@Override
	public void onCategorySelected(PageSpec page) {
		if (page.getPage().getName() == null && !page.getPage().isRecent())
			return;

		final FragmentActivity activity = getActivity();
		if (activity == null)
			return;

		// True on screens that are not small; the PIN is asked for only when this is false.
		boolean isLandscape = FileUtils.isNotSmallScreen(requireContext());

		boolean checkPin = !isLandscape &&
                page.isSelected() &&
				ParentalControlSettings.getInstance(requireActivity()).isEnabled();

		if (checkPin) {
			CategoryViewListener listener = new CategoryViewListener(page);
			dialogManager.show(
                    ParentalControlAccessControl.createAccessDialog(listener, activity, false));
		} else {
			// The page is stored as the last category before it is shown.
			AppPreferences.getInstance(activity).setLastCategory(page.getPage());

			if (FileUtils.isNotSmallScreen(activity)) {
			    FragmentManager fm = getChildFragmentManager();
			    ChannelsRecyclerFragment f = (ChannelsRecyclerFragment) fm.findFragmentById(
                        R.id.fragment_category_container);

			    // The child fragment is replaced only if none exists, its view mode differs from
			    // the stored one, or it shows another page; picking the same page again in the
			    // same mode keeps it.
			    if (f == null ||
                        f.getViewMode() != AppPreferences.getInstance(requireContext()).getChannelsViewMode() ||
			            !page.getPage().equals(f.getPage())) {

		            ChannelsRecyclerFragment fragment;

	                // The call's result on the stored mode picks list (0), grid (1) or tile (2);
	                // any other value throws.
	                switch (com.google.firebase.crashlytics.h.j.l0.j(AppPreferences.getInstance(requireContext()).getChannelsViewMode())) {
	                    case 0:
	                        fragment = new ListChannelsFragment();
	                        break;
                        case 1:
                            fragment = new GridChannelsFragment();
                            break;
                        case 2:
                            fragment = new TileChannelsFragment();
                            break;
	                    default:
	                        throw new UnsupportedOperationException("Unknown view mode");
	                }

	                fragment.setPlaylistArguments(host.getPlaylistId(), page.getPage(), true);
					fm.beginTransaction()
                            .replace(R.id.fragment_category_container, fragment)
                            .commit();
			    }

                // The container is made visible in both cases, including when the existing
                // fragment was kept.
                getView().findViewById(R.id.fragment_category_container).setVisibility(View.VISIBLE);
			} else {
				// The intent carries the same "playlist_id" and "page" keys that
				// BaseCategoryActivity reads, plus a Boolean
				// "ru.bellevio.android.iptv.internalLaunch" extra set to true.
				Intent intent = new Intent(activity,
                        ((IptvApplication) activity.getApplication()).getActivityClass())
						.putExtra("playlist_id", host.getPlaylistId())
						.putExtra("page", page.getPage());
				intent.putExtra("ru.bellevio.android.iptv.internalLaunch", Boolean.TRUE);

				activity.startActivity(intent);
			}
		}
	}

	@Override
	public boolean isTabletLayout() {
        return FileUtils.isNotSmallScreen(requireContext());
	}

	@Override
	public void onCategoryHighlighted(PageSpec page) {}

	@Override
	public void onAttach(@NonNull Context activity) {
		super.onAttach(activity);

		Fragment fragmentParent = getParentFragment();
        // A nested fragment uses its parent as host, otherwise the context; the cast throws
        // ClassCastException if that object is not a CategoriesHost.
        host = (CategoriesHost) (fragmentParent != null ? fragmentParent : getContext());

		// Registers this fragment as the selector listener so CategoryViewListener can find it by
		// context; onDetach removes it.
		ScopedObjectRegistry.putForFragment(
                this, CategoriesSelectorFragment.CategoriesSelectorListener.class, this);

		// Dialogs use the activity's fragment manager, not the child one; onPause and onResume
		// forward to this manager.
		dialogManager = new DeferredDialogManager(requireActivity().getSupportFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories, container, false);
	}

	@Override
	public void onDetach() {
		ScopedObjectRegistry.removeForFragment(this, this);

		super.onDetach();
	}

    @Override
    public void onPause() {
        super.onPause();

        dialogManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        dialogManager.onResume();
    }
}
