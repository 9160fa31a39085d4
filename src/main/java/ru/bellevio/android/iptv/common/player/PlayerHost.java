/*
 * Minimal activity surface the playback code needs: finishing, picture-in-picture state and
 * UI-thread posting, plus fragment manager access.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.fragment.app.FragmentManager;

public interface PlayerHost {
   void finish();

   boolean isFinishing();

   boolean isInPictureInPictureMode();

   void runOnUiThread(Runnable action);

   interface FragmentManagerOwner {
      FragmentManager getSupportFragmentManager();
   }
}
