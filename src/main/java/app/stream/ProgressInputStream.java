/*
 * Reports read progress in percent to the listener's worker through
 * ImportTvgWorker.updateProgress, with the listener cast to ImportProgressListener. The total is
 * sampled from available() on the first buffered read, and each read reports (total − remaining) ×
 * 100 / total, e.g. 25 after 100 of 400 bytes; end of stream reports 100.
 */
package app.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.bellevio.android.iptv.common.loader.ImportProgressListener;
import ru.bellevio.android.iptv.common.loader.ImportTvgWorker;

public final class ProgressInputStream extends FilterInputStream {
    public interface ProgressListener {
    }

    private ProgressListener listener;
    private int total = -1;
    private int remaining;

    public ProgressInputStream(InputStream in, ProgressListener listener) {
        super(in);

        this.listener = listener;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (total == -1) {
            total = available();
            // Avoids division by zero when nothing is reported available.
            if (total == 0) total = 1;
            remaining = total;
        }

        int count = super.read(buffer, offset, length);
        if (count != -1) {
            remaining -= count;
            // Progress max = 100
            ImportTvgWorker.updateProgress(((ImportProgressListener) listener).worker, (int) ((total - remaining) * 100L / total));
            return count;
        }

        ImportTvgWorker.updateProgress(((ImportProgressListener) listener).worker, 100);

        return count;
    }
}
