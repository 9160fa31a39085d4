/*
 * Checks Crc64 on the nine ASCII digits against a fixed check value, and checks that digest resets
 * the state.
 */
package checksum;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Crc64Test {
    @Test
    public void checkValueOfEcma182AndResetAfterDigest() {
        byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
        Crc64 crc = new Crc64();
        crc.update(data, 0, 4);
        crc.update(data, 4, 5);
        // Updating in two slices of 4 and 5 bytes must give the same result as one pass; the
        // digest bytes are read least significant first.
        assertEquals(0x995DC9BBDF1939FAL, ByteBuffer.wrap(crc.digest()).order(ByteOrder.LITTLE_ENDIAN).getLong());
        // digest starts a new message
        crc.update(data, 0, data.length);
        assertEquals(0x995DC9BBDF1939FAL, ByteBuffer.wrap(crc.digest()).order(ByteOrder.LITTLE_ENDIAN).getLong());
    }
}
