package io.bytes;

/** The timeout of a ByteSink or ByteSource, as their timeout() returns it. */
public class TimeoutControl {
}
