package io.bytes;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supplies a stream of bytes.
 */
public interface ByteSource extends Closeable {
    /**
     * Reads up to {@code byteCount} bytes from this source into {@code sink} and returns the
     * number of bytes read.
     *
     * @param sink the destination to write bytes to
     * @param byteCount the maximum number of bytes to read
     */
    long read(ByteQueue sink, long byteCount);

    /** Returns the timeout for this source. */
    TimeoutControl timeout();

    /**
     * Closes this source.
     *
     * @throws IOException if an I/O error occurred on close.
     */
    @Override void close() throws IOException;
}
