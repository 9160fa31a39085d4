/*
 * Runnable that calls syncManual on its TvgSourceObserver, which scheduleSync submits.
 */
package ru.bellevio.android.iptv.common.loader;

public final class ManualSyncRunnable implements Runnable {
   public final TvgSourceObserver owner;

   public ManualSyncRunnable(TvgSourceObserver owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.syncManual();
   }
}
