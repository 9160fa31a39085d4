/*
 * Click handler for the snackbar's Done action; it calls updateStickyHeader(false) on the
 * controller's adapter.
 */
package ru.bellevio.android.iptv.common.widget.recycler;

import android.view.View;

class ManualSortDoneListener implements View.OnClickListener
{
    final ManualSortController owner;

    ManualSortDoneListener(ManualSortController owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        owner.adapter.updateStickyHeader(false);
    }
}
