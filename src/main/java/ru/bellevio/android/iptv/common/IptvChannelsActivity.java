/*
 * Adds a refresh action and picture-in-picture handling to the drawer-based channels screen. The
 * refresh item is inflated only while a playlist is loaded, and the pager menu only while the
 * pager can be shown. Choosing refresh calls forceReload and still passes the item to the
 * superclass.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public abstract class IptvChannelsActivity extends NavigationChannelsActivity {
  @SuppressWarnings("unused")
  private static final String TAG = IptvChannelsActivity.class.getSimpleName();

  @Override
  public boolean populateOptionsMenu(Menu menu) {
    if (getPlaylist() != null)
      getMenuInflater().inflate(R.menu.refresh_menu_items, menu);
    if (shouldShowPager()) {
      createOptionsMenu(menu);
    }
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // On Android N and later, an instance created while in picture-in-picture mode sends its task
    // to the back. It then relaunches itself with FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an
    // existing instance forward rather than stacking a new one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
        isInPictureInPictureMode()) {
      moveTaskToBack(false);
      Intent intent = new Intent(this, getClass());
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    if (item.getItemId() == R.id.menu_refresh) {
      forceReload();
      handled = true;
    }

    // The superclass always sees the item, even after a refresh, and either side can mark it
    // handled.
    handled |= super.onOptionsItemSelected(item);
    return handled;
  }
}
