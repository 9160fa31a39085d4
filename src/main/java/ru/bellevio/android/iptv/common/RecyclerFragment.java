/*
 * Base fragment that inflates a layout holding an ImprovedRecyclerView and lets subclasses
 * configure it in setupRecyclerView during onCreateView. Once the view exists, it attaches a
 * themed fast scroller when the fast-scroll preference is on, and it always adds a
 * ContextMenuScrollListener for this fragment. getRecyclerView returns null until onCreateView has
 * run.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import me.zhanghai.android.fastscroll.FastScrollerBuilder;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.widget.recycler.ImprovedRecyclerView;

public abstract class RecyclerFragment extends Fragment {

    private ImprovedRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_recycler, container, false);

        recyclerView = root.findViewById(R.id.recycler);
        // Subclasses set the layout manager and decorations here, before the view is returned and
        // before onViewCreated adds the scrolling features.
        setupRecyclerView(recyclerView);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ImprovedRecyclerView recyclerView = this.recyclerView;
        final Context context = requireActivity();

        if (AppPreferences.getInstance(context).isFastScroll()) {
            final FastScrollerBuilder fastScroller = new FastScrollerBuilder(recyclerView);

            Drawable thumbDrawable = AppCompatResources.getDrawable(context, R.drawable.afs_thumb_stateful);

            // On API 21 the thumb tint is applied manually
            if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 22 && thumbDrawable instanceof GradientDrawable) {

                // Runs only on API 21 and only for a GradientDrawable thumb. The drawable is
                // wrapped so that setTintList applies, and the tint is resolved from
                // colorFastScrollBar.
                thumbDrawable = DrawableCompat.wrap(thumbDrawable);
                final TypedArray typedArray = context.obtainStyledAttributes(
                        new int[]{R.attr.colorFastScrollBar});
                ColorStateList thumbTint;
                try {
                    // A resource id is preferred, so a colour selector resource is loaded through
                    // AppCompat. Without one, the attribute's value is read directly.
                    int id = typedArray.getResourceId(0, 0);
                    thumbTint = (id != 0) ? AppCompatResources.getColorStateList(context, id)
                          : typedArray.getColorStateList(0);
                } finally {
                    // Recycled in finally, so the TypedArray is released even if reading fails.
                    typedArray.recycle();
                }

                thumbDrawable.setTintList(thumbTint);
            }

            // If no drawable was found, the fast scroller keeps its default thumb.
            if (thumbDrawable != null) {
                fastScroller.setThumbDrawable(thumbDrawable);
            }

            fastScroller.build();

            // The standard scrollbar is turned off so that it does not appear beside the
            // fast-scroll thumb.
            recyclerView.setVerticalScrollBarEnabled(false);
        }

        // Added whether or not fast scrolling is on.
        recyclerView.addOnScrollListener(new ContextMenuScrollListener(this));
    }

    protected abstract void setupRecyclerView(RecyclerView recyclerView);

    public ImprovedRecyclerView getRecyclerView() {
        return recyclerView;
    }
}
