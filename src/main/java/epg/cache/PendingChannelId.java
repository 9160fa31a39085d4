/*
 * A channel record whose id may still be in the making: getChannelId can wait on a future that
 * carries a Pair of either the id or an exception.
 */
package epg.cache;

import androidx.core.util.Pair;

import epg.cache.model.ChannelRecord;

import java.util.concurrent.Future;

class PendingChannelId extends ChannelRecord {

    private final Future future;

    public PendingChannelId(long channelId, Future future) {
        super(-1, channelId, 0, null);
        this.future = future;
    }

    @Override
    public long getChannelId() {
        long id = super.getChannelId();

        // A -1 id is resolved through the blocking get; a stored exception is rethrown, caught
        // again below and so reaches the caller wrapped twice in RuntimeException.
        if (id == -1) {
            try {
                @SuppressWarnings("unchecked")
                Pair<Long, Exception> idOrException = (Pair<Long, Exception>) future.get();
                if (idOrException.second != null) {
                    throw new RuntimeException(idOrException.second);
                } else {
                    id = idOrException.first;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return id;
    }
}
