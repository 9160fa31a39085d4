package app.playlist;

import java.util.ArrayList;
import java.util.List;

public class BatchingSaver implements ItemSink {
    private final Downstream downstream;
    private List buffer;
    private final int batchSize;

    public interface Downstream {
        void onItem(PlaylistInfo item);
        void onStart();
        void onBatch(List batch);
    }

    public BatchingSaver(Downstream downstream, int batchSize) {
        this.downstream = downstream;
        this.batchSize = batchSize;
    }

    /**
     * A pending partial batch is passed on before the item.
     */
    @Override
    public final synchronized void onItem(PlaylistInfo item) {
        if (buffer != null && !buffer.isEmpty()) {
            downstream.onBatch(buffer);
            buffer = new ArrayList(batchSize);
        }
        downstream.onItem(item);
    }

    /**
     * The first object triggers onStart. Objects go downstream in groups of batchSize, and the sent
     * list is replaced rather than cleared, so a batch already handed on is not changed later.
     */
    @Override
    public final synchronized void add(Object object) {
        if (buffer == null) {
            buffer = new ArrayList(batchSize);
            downstream.onStart();
        }

        buffer.add(object);

        if (buffer.size() == batchSize) {
            downstream.onBatch(buffer);
            buffer = new ArrayList(batchSize);
        }
    }
}
