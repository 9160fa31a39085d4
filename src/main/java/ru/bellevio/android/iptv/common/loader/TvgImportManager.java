/*
 * Schedules and tracks EPG imports through WorkManager. Each request carries a common tag, a
 * per-URL tag and a per-id tag, and its unique name combines id and URL. getImportStatus turns the
 * common tag's work infos into ImportStatus snapshots, and cancelByUrl cancels by the URL tag. The
 * single instance also registers an observer on the tvg sources URI, which reset and
 * refreshIfCurrent call into.
 */
package ru.bellevio.android.iptv.common.loader;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;

import ru.bellevio.android.iptv.common.provider.PlaylistRepository;
import ru.bellevio.android.iptv.common.provider.ProviderContract;

public class TvgImportManager {

  @SuppressLint("StaticFieldLeak")
  private static volatile TvgImportManager instance;

  private final Context context;
  private TvgSourceObserver observer;

  private TvgImportManager(Context context) {

    this.context = context;
  }

  /**
   * Double-checked locking on the volatile field registers the observer once. The instance is
   * published only after that registration.
   */
  public static TvgImportManager getInstance(Context context) {
    if (instance == null) {
      synchronized (TvgImportManager.class) {
        if (instance == null) {
          // Storing the application context keeps the static field from holding a shorter-lived
          // context.
          Context appContext = context.getApplicationContext();
          TvgImportManager manager = new TvgImportManager(appContext);
          manager.observer = new TvgSourceObserver(appContext);
          appContext.getContentResolver().registerContentObserver(
              ProviderContract.getUris().tvgSourcesUri(),
              true,
              manager.observer
          );
          instance = manager;
        }
      }
    }
    return instance;
  }

  public LiveData<Operation.State> cancelByUrl(String url) {
    return WorkManager.getInstance(context)
        .cancelAllWorkByTag("importTvg|url:" + url).getState();
  }

  public LiveData<ImportStatus> getImportStatus() {
    // Each call makes a new mediator, so its first snapshot is built from a null previous state.
    MediatorLiveData<ImportStatus> result = new MediatorLiveData<>();

    result.addSource(
        WorkManager.getInstance(context)
            .getWorkInfosByTagLiveData("importTvg"),
        workInfos -> result.setValue(ImportStatus.fromWorkInfos(result.getValue(), workInfos))
    );

    return result;
  }

  void enqueueImport(
      long id,
      String url,
      boolean force,
      TvgRequestTracker.TvgUpdateCause cause) {

    String uniqueName = "importTvg|" + id;

    Data inputData = new Data.Builder()
        .putString("url", url)
        .putBoolean("force", force)
        .build();

    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ImportTvgWorker.class)
        .addTag("importTvg")
        .addTag("importTvg|url:" + url)
        .addTag(uniqueName)
        .setInputData(inputData)
        .build();

    // Example: id 5 and URL u give the unique name importTvg|5|u.
    String uniqueWorkName = uniqueName + '|' + url;

    // With force, REPLACE cancels existing work of the same name; otherwise KEEP leaves it and
    // this request is not enqueued.
    WorkManager.getInstance(context).enqueueUniqueWork(
        uniqueWorkName,
        force ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP,
        request
    );

    // Records this request's id and cause for the URL.
    TvgRequestTracker.get(url).request(request.getId(), cause);
  }

  public void reset() {
    observer.scheduleSync();
  }

  public void refreshIfCurrent(long id, String url, boolean force, TvgRequestTracker.TvgUpdateCause cause) {
    // Only the last used playlist URL triggers a reload; other playlists are ignored.
    if (url.equals(PlaylistRepository.getInstance(context).getLastPlaylistUrl())) {
      observer.reloadAll(id, force, cause);
    }
  }
}
