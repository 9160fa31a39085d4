/*
 * Dialog that moves the channels whose ids arrive in the channel_ids argument into one category
 * chosen from a spinner. onCreateDialog builds the list from a placeholder empty category, the
 * categories of playlist -2 and the categories the channels already belong to. It then picks an
 * initial selection and passes both to a CategoryItemsLoadListener. A NewCategoryDialog can report
 * a created or existing category through onCategoryCreated, which adds and selects it.
 * moveChannels writes the spinner's current choice through ChannelDbHelper.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ru.bellevio.android.iptv.common.provider.ChannelDbHelper;
import ru.bellevio.android.iptv.common.provider.ProviderContract;
import ru.bellevio.android.iptv.common.util.ScopedObjectRegistry;
import ru.bellevio.android.iptv.common.util.TintUtils;

public class MoveToCategoryDialog extends DialogFragment implements NewCategoryDialog.CategoryCreatedListener {
    public static final int id;
    private Spinner categorySpinner;
    private Button okButton;
    /**
     * Placeholder with id -1, inserted first so it heads the list; it is also the initial
     * selection when the channels sit in different categories.
     */
    private CategoryItem emptyCategory;

    static {
        id = 0;
    }

    @StringRes
    protected int getTitleResId() {
        return R.string.dialog_move_to_category_title;
    }

    /**
     * The positive button exists only once the AlertDialog is shown, so this belongs after show
     * rather than in onCreateDialog.
     */
    public void captureOkButton(AlertDialog dialog, DialogInterface dialogInterface) {
        okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.getId();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        emptyCategory = new CategoryItem(-1L, getString(R.string.dialog_move_to_category_empty_category));

        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View view = inflater.inflate(R.layout.dialog_move_to_category, null);

        categorySpinner = view.findViewById(R.id.spinner_list);

        TextView spinnerHint = view.findViewById(R.id.spinner_hint);
        // The hint is padded with a space on each side and painted with the theme's floating
        // background colour.
        spinnerHint.setText(String.format(" %s ", getString(R.string.dialog_move_to_category_hint)));

        TypedValue typedValue = new TypedValue();
        requireActivity().getTheme().resolveAttribute(R.attr.colorBackgroundFloating, typedValue, true);
        spinnerHint.setBackgroundColor(typedValue.data);

        ImageButton newCategoryButton = view.findViewById(R.id.new_spinner_item);
        TintUtils.tintImageView(newCategoryButton);
        newCategoryButton.setOnClickListener(new NewCategoryButtonListener(this));

        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(getString(getTitleResId()))
                .setView(view)
                .setPositiveButton(R.string.button_ok, new PositiveDialogListener(this))
                .setNegativeButton(R.string.button_cancel, NoOpCancelListener.INSTANCE)
                .create();

        dialog.setOnShowListener(new DialogShowListener(this, dialog));

        Bundle args = getArguments();
        if (args != null) {
            long[] channelIdArray = args.getLongArray("channel_ids");
            if (channelIdArray != null) {
                CategoryItemsLoadListener loadListener = new CategoryItemsLoadListener(this);

                CategoryItem initialSelectedCategory = null;
                // Insertion order is kept and duplicates are dropped by id alone, since
                // CategoryItem compares ids only; a category found by both queries appears once,
                // at its first position.
                Set<CategoryItem> categorySet = new LinkedHashSet<>();
                categorySet.add(emptyCategory);

                Uri categoriesUri = ProviderContract.getUris().categoriesUri();
                String playlistSelection = "playlist_id=?";
                String[] selectionArgs = {String.valueOf(-2L)};

                try (Cursor cursor = getContext().getContentResolver().query(categoriesUri, new String[]{"_id", "title"}, playlistSelection, selectionArgs, null)) {
                    // Rows are read by position; a null or empty cursor adds nothing.
                    if (cursor != null && cursor.getCount() > 0) {
                        for (int i = 0; i < cursor.getCount(); ++i) {
                            if (cursor.moveToPosition(i)) {
                                categorySet.add(new CategoryItem(cursor.getLong(0), cursor.getString(1)));
                            }
                        }
                    }
                }

                // One placeholder per channel id, with the ids converted to strings as the
                // selection arguments.
                String selection = "channel_id IN (" + IptvUtils.placeholders(channelIdArray.length) + ")";
                String[] stringArgs = ChannelDbHelper.toStringArray(channelIdArray);

                try (Cursor cursor = getContext().getContentResolver().query(ProviderContract.getUris().categoriesUri(), new String[]{"_id", "title"}, selection, stringArgs, null)) {
                    if (cursor != null && cursor.getCount() > 0) {
                        for (int i = 0; i < cursor.getCount(); ++i) {
                            if (cursor.moveToPosition(i)) {
                                CategoryItem item = new CategoryItem(cursor.getLong(0), cursor.getString(1));
                                categorySet.add(item);
                                // The first matching row sets the selection; any row with another
                                // id switches it to the empty category, where it stays. Rows 5,5
                                // give 5; rows 5,7,5 give the empty category; no rows leave it
                                // null.
                                if (initialSelectedCategory == null) {
                                    initialSelectedCategory = item;
                                } else if (initialSelectedCategory.id != item.id) {
                                    initialSelectedCategory = emptyCategory;
                                }
                            }
                        }
                    }
                }

                loadListener.accept(new Pair<>(new ArrayList<>(categorySet), initialSelectedCategory));
            }
        }

        return dialog;
    }

    /**
     * Drops whatever ScopedObjectRegistry holds for this fragment; NewCategoryDialog looks its
     * listener up there.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ScopedObjectRegistry.removeForFragment(this, this);
    }

    /**
     * getPosition matches by id, so the initial item is found even though it is a distinct object;
     * an item missing from the list gives position -1.
     */
    public void populateSpinner(Pair<List<CategoryItem>, CategoryItem> result) {
        ArrayAdapter<CategoryItem> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, result.first);
        categorySpinner.setAdapter(adapter);
        categorySpinner.setSelection(adapter.getPosition(result.second));
    }

    /**
     * Uses whatever the spinner shows at call time; the empty category passes id -1 to
     * addChannelsToCategory.
     */
    protected final void moveChannels(long[] channelIdArray) {
        CategoryItem selectedCategory = (CategoryItem) categorySpinner.getSelectedItem();
        new ChannelDbHelper(requireContext()).addChannelsToCategory(channelIdArray, selectedCategory.id);
    }

    /**
     * Missing arguments or missing channel ids make this a silent no-op.
     */
    protected void moveChannelsFromArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        long[] channelIdArray = args.getLongArray("channel_ids");
        if (channelIdArray == null) {
            return;
        }

        moveChannels(channelIdArray);
    }

    @Override
    public void onCategoryCreated(long categoryId, String categoryTitle, boolean isNewCategory) {
        // Unregisters this fragment from the registry as soon as a category is reported.
        ScopedObjectRegistry.removeForFragment(this, this);
        @SuppressWarnings("unchecked")
        ArrayAdapter<CategoryItem> adapter = (ArrayAdapter<CategoryItem>) categorySpinner.getAdapter();
        CategoryItem category = new CategoryItem(categoryId, categoryTitle);
        // An existing category is not added again; selection then relies on a list item with the
        // same id.
        if (isNewCategory) {
            adapter.add(category);
        }
        categorySpinner.setSelection(adapter.getPosition(category));
    }

    /**
     * Spinner entry whose equality and hash use only id; toString returns the title shown by the
     * ArrayAdapter.
     */
    private static class CategoryItem {
        long id;
        String title;

        public CategoryItem(long id, String title) {
            this.id = id;
            this.title = title;
        }

        @Override
        public boolean equals(Object obj) {
            boolean equal = true;
            if (this != obj) {
                if (obj == null || getClass() != obj.getClass()) {
                    return false;
                }
                if (id != ((CategoryItem) obj).id) {
                    equal = false;
                }
            }
            return equal;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id);
        }

        @Override
        @NonNull
        public String toString() {
            return title;
        }
    }
}
