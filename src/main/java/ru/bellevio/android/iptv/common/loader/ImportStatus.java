/*
 * Builds a per-URL snapshot of EPG import work from WorkManager infos. Each URL tag maps to the
 * state and progress of the info that wins for that URL. A flag marks the snapshot in which every
 * tracked import has just ended with at least one success. fromWorkInfos derives each new snapshot
 * from the previous one; callers then look entries up by URL or check for unfinished work.
 */
package ru.bellevio.android.iptv.common.loader;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImportStatus {

  public static class UrlEntry {
    @NonNull
    private final WorkInfo.State state;
    private final int progress;

    UrlEntry(@NonNull WorkInfo.State state, int progress) {
      this.state = state;
      this.progress = progress;
    }

    public static UrlEntry succeeded() {
      return new UrlEntry(WorkInfo.State.SUCCEEDED, 100);
    }

    public int getProgress() {
      return progress;
    }

    @NonNull
    public WorkInfo.State getState() {
      return state;
    }

    @NonNull
    @Override
    public String toString() {
      return new StringBuilder("state:").append(state).append(" progress:").append(progress).toString();
    }
  }

  /**
   * Concurrent only when created by empty(). fromWorkInfos supplies a HashMap, or an immutable
   * empty map when there are no infos.
   */
  private final Map<String, UrlEntry> entries;

  private boolean successfullyCompleted;

  private ImportStatus(Map<String, UrlEntry> entries) {
    this.entries = entries;
  }

  public static ImportStatus empty() {
    return new ImportStatus(new ConcurrentHashMap<>());
  }

  static ImportStatus fromWorkInfos(
      ImportStatus currentState,
      List<WorkInfo> workInfos) {

    Map<String, UrlEntry> entries;
    boolean successfullyCompleted = false;

    if (workInfos.isEmpty()) {
      entries = Collections.emptyMap();
    } else {
      entries = new HashMap<>();

      ImportTvgWorker.sortInfos(workInfos);

      // Walk from the end, so the last entry for each URL wins
      for (int i = workInfos.size(); --i >= 0; ) {
        WorkInfo workInfo = workInfos.get(i);
        Iterator<String> tagIterator = workInfo.getTags().iterator();
        while (tagIterator.hasNext()) {
          String tag = tagIterator.next();
          if (tag.startsWith("importTvg|url:")) {
            String url = tag.substring("importTvg|url:".length());
            // A URL already filled by an info later in the list is skipped. The scan of an info's
            // tags stops only once one of them has produced an entry.
            if (entries.get(url) == null) {
              Data progress = workInfo.getProgress();
              // Progress is 0 when the work has not published a progress value.
              entries.put(url, new UrlEntry(workInfo.getState(), progress.getInt("progress", 0)));
              break;
            }
          }
        }
      }

      boolean succeededFound = false;
      // If the previous snapshot already had the flag set, allFinished starts false and the loop
      // is skipped, so the flag drops back to false. Example: entries {a: SUCCEEDED, b: FAILED}
      // with a previous flag of false give true; the same infos on the next update give false.
      boolean allFinished = currentState == null || !currentState.successfullyCompleted;

      if (allFinished) {
        for (UrlEntry entry : entries.values()) {
          if (entry.getState() == WorkInfo.State.SUCCEEDED) {
            succeededFound = true;
          } else if (entry.getState() != WorkInfo.State.FAILED && entry.getState() != WorkInfo.State.CANCELLED) {
            allFinished = false;
            break;
          }
        }
      }

      if (allFinished && succeededFound) {
        successfullyCompleted = true;
      }
    }

    ImportStatus result = new ImportStatus(entries);

    result.successfullyCompleted = successfullyCompleted;

    return result;
  }

  public UrlEntry getByUrl(String url) {
    return entries.get(url);
  }

  public boolean isEmpty() {
    return entries.isEmpty();
  }

  public boolean hasUnfinished() {
    for (UrlEntry entry : entries.values()) {
      // WorkManager treats SUCCEEDED, FAILED and CANCELLED as finished states.
      if (!entry.getState().isFinished()) {
        return true;
      }
    }
    return false;
  }

  public void remove(String url) {
    entries.remove(url);
  }

  @NonNull
  @Override
  public String toString() {
    return entries.toString() + " successfullyCompleted=" + successfullyCompleted;
  }
}
