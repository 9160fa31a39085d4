package checksum;

/**
 * Base of the checksums: a name, a digest size in bytes, update and digest.
 */
public abstract class ChecksumBase {
    protected int digestSize;
    protected String algorithmName;

    public abstract void update(byte[] bytes, int offset, int length);

    /**
     * Returns the checksum of everything given since the last digest and starts over.
     */
    public abstract byte[] digest();
}
