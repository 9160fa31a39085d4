/*
 * Computes a table-driven, bit-reflected 64-bit CRC. update folds bytes into the running value,
 * one lookup per byte. digest returns the inverted value as eight little-endian bytes and resets
 * the state for the next message.
 */
package checksum;

public class Crc64 extends ChecksumBase
{
    private long crc = -1;

    private static final long POLY64REV = 0xc96c5795d7870f42L;

    private static final long[] TABLE = new long[256];
    /**
     * Entry i is byte i pushed through eight shift-and-xor steps, so update can handle a whole
     * byte per table lookup.
     */
    static
    {
        for (int i = 0; i < TABLE.length; ++i){
            long v = i;
            for (int j = 0; j < 8; j++){
                long bit = v & 1;
                v >>>= 1;

                if (bit == 1)
                    v ^= POLY64REV;
            }

            TABLE[i] = v;
        }
    }

    public Crc64()
    {
        digestSize = 8;
        algorithmName = "CRC64";
    }

    @Override
    public void update(byte[] bytes, int offset, int length)
    {
        int finish = length + offset;
        for (int i = offset; i < finish; ++i)
            crc = TABLE[(bytes[i] ^ (int)crc) & 255] ^ (crc >>> 8);
    }

    @Override
    public byte[] digest()
    {
        long result = ~crc;
        crc = -1;

        byte[] b = new byte[8];
        for(int i = 0; i < 8; i++)
            b[i] = (byte) (result >> (i * 8));

        return b;
    }
}
