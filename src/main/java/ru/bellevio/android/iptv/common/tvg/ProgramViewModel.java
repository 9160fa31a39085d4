/*
 * ViewModel that keeps a ProgramWindow (channel, title, start and end) in LiveData across
 * configuration changes, with channelId starting at -1; hasData reports whether a window has been
 * set.
 */
package ru.bellevio.android.iptv.common.tvg;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ProgramViewModel extends ViewModel {
    public MutableLiveData<ProgramWindow> liveData = new MutableLiveData<>();
    public long channelId = -1L;

    public boolean hasData() {
        return liveData.getValue() != null;
    }

    public static class ProgramWindow {
        public long channelId;
        public String title;
        public long startTime;
        public long endTime;
    }
}
