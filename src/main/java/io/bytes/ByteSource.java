package io.bytes;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supplies a stream of bytes.
 */
public interface ByteSource extends Closeable {
    /**
     * Reads up to {@code block_size} bytes from this source into {@code sink} and returns the
     * number of bytes read.
     *
     * @param sink the destination to write bytes to
     * @param block_size the maximum number of bytes to read
     */
    long read(ByteQueue sink, long block_size);

    /** Returns the timeout for this source. */
    TimeoutControl timeout();

    /**
     * Closes this source.
     *
     * @throws IOException if an I/O error occurred on close.
     */
    @Override void close() throws IOException;
}
