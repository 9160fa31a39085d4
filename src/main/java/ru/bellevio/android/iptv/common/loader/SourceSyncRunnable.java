/*
 * Runnable that calls sync on its TvgSourceObserver, which onChange submits to its executor.
 */
package ru.bellevio.android.iptv.common.loader;

public final class SourceSyncRunnable implements Runnable {
   public final TvgSourceObserver owner;

   public SourceSyncRunnable(TvgSourceObserver owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.sync();
   }
}
