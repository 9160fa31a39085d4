/*
 * Shows a playlist's pages in a plain ListView and routes highlight, pick and refresh events to
 * the parent fragment, through whichever of the two callback interfaces that parent implements.
 * onViewCreated takes the page source and the choice mode from the parent. Each LiveData update
 * refills the pages list and the adapter in step, so a list position maps straight to a page. A
 * CategoriesHost parent is also told which page is current after each refill; a parent of neither
 * type gets no data and no events.
 */
package ru.bellevio.android.iptv.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import ru.bellevio.android.iptv.common.data.PageSpec;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;

/**
 * The list of categories (pages) of a playlist. Its parent fragment is either a
 * CategoriesSelectorListener (the channel screens) or a CategoriesHost (the player's panel); it
 * shows the pages the parent hands in and reports the one the user picks.
 */
public class CategoriesSelectorFragment extends Fragment {

    public interface CategoriesSelectorListener {

        LiveData getLiveData();

        boolean isSelectable();

        boolean isTabletLayout();

        void onCategoryHighlighted(PageSpec page);

        void onCategorySelected(PageSpec page);
    }

    public interface CategoriesHost {

        LiveData getPages();

        boolean isEditingEnabled();

        boolean isPlayerMode();

        void onChannelSelected(PlayCommand channel);

        void onPageSelected(PageSpec page);

        void onPageUpdated(PageSpec page);
    }

    /**
     * Kept index-aligned with the adapter, which holds only titles, so clicks and highlights find
     * their page here by position.
     */
    private final List<PageSpec> pages = new ArrayList<>();

    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_activated_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> select(position));
        // Highlight moves, as from a D-pad, reach only a CategoriesSelectorListener parent; the
        // size check keeps a stale position from indexing past the pages list.
        list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Fragment owner = getParentFragment();
                if (owner instanceof CategoriesSelectorListener && position < pages.size())
                    ((CategoriesSelectorListener) owner).onCategoryHighlighted(pages.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment owner = getParentFragment();
        LiveData data = null;
        // A CategoriesSelectorListener decides whether a pick stays checked; a CategoriesHost
        // always gets single choice, which setPages relies on to read the current page back.
        if (owner instanceof CategoriesSelectorListener) {
            CategoriesSelectorListener listener = (CategoriesSelectorListener) owner;
            data = listener.getLiveData();
            ((ListView) view).setChoiceMode(listener.isSelectable() ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        } else if (owner instanceof CategoriesHost) {
            data = ((CategoriesHost) owner).getPages();
            ((ListView) view).setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        // Observed with the view's lifecycle, so updates stop when the view is destroyed; the cast
        // is unchecked and expects the LiveData to carry a List<PageSpec>.
        if (data != null)
            data.observe(getViewLifecycleOwner(), value -> setPages((List<PageSpec>) value));
    }

    private void setPages(@Nullable List<PageSpec> value) {
        pages.clear();
        adapter.clear();
        if (value != null) {
            pages.addAll(value);
            for (PageSpec page : value)
                adapter.add(page.getPage().getTitle(requireContext()));
        }
        Fragment owner = getParentFragment();
        ListView list = (ListView) getView();
        // The checked state is by position and is read after the refill: with pages A, B, C and
        // position 1 checked, the host is told about the new entry at 1; with nothing checked
        // (-1), or after the list shrinks to one page, page 0 is reported.
        int checked = list != null ? list.getCheckedItemPosition() : ListView.INVALID_POSITION;
        if (owner instanceof CategoriesHost && !pages.isEmpty())
            ((CategoriesHost) owner).onPageUpdated(pages.get(checked >= 0 && checked < pages.size() ? checked : 0));
    }

    private void select(int position) {
        // Ignores positions with no page behind them.
        if (position >= pages.size())
            return;
        PageSpec page = pages.get(position);
        Fragment owner = getParentFragment();
        if (owner instanceof CategoriesSelectorListener)
            ((CategoriesSelectorListener) owner).onCategorySelected(page);
        else if (owner instanceof CategoriesHost)
            ((CategoriesHost) owner).onPageSelected(page);
    }
}
