/*
 * Runnable that calls initialize on its TvgSourceObserver, which submits it to its own executor.
 */
package ru.bellevio.android.iptv.common.loader;

public final class InitRunnable implements Runnable {
   public final TvgSourceObserver owner;

   public InitRunnable(TvgSourceObserver owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.initialize();
   }
}
