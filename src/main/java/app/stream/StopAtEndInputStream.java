/*
 * Once a buffered read of the wrapped stream returns -1, later reads return -1 and available
 * returns 0 without consulting the wrapped stream again.
 */
package app.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StopAtEndInputStream extends FilterInputStream {
    /**
     * Set only by read and never cleared.
     */
    private boolean ended;

    public StopAtEndInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int available() throws IOException {
        return ended ? 0 : super.available();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (ended)
            return -1;
        
        int count = super.read(buffer, offset, length);
        if (count != -1)
            return count;

        ended = true;
        return -1;
    }
}
