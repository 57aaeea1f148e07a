package io.bytes;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * Receives a stream of bytes.
 */
public interface ByteSink extends Closeable, Flushable {
    /**
     * Takes {@code byteCount} bytes from {@code source} and writes them to this sink.
     */
    void write(ByteQueue source, long byteCount);

    /**
     * Pushes all buffered bytes to their destination.
     */
    @Override
    void flush() throws IOException;

    /**
     * Returns the timeout for this sink.
     */
    TimeoutControl timeout();

    /**
     * Closes this sink.
     */
    @Override
    void close();
}
