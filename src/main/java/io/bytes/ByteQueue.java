package io.bytes;

/**
 * Bytes held as a ring of chunks: written in at the tail, and taken out as snapshots that share
 * the chunks instead of copying them.
 */
public final class ByteQueue {
  ByteChunk head;
  long size;

  public long size() {
    return size;
  }

  public ByteQueue write(byte[] source) {
    return write(source, 0, source.length);
  }

  public ByteQueue write(byte[] source, int offset, int byteCount) {
    ByteChecks.checkOffsetAndCount(source.length, offset, byteCount);
    int end = offset + byteCount;
    while (offset < end) {
      ByteChunk tail = writableChunk();
      int n = Math.min(end - offset, ByteChunk.SIZE - tail.limit);
      System.arraycopy(source, offset, tail.data, tail.limit, n);
      tail.limit += n;
      offset += n;
      size += n;
    }
    return this;
  }

  public ByteQueue write(ByteSequence byteSequence) {
    byteSequence.writeTo(this);
    return this;
  }

  /** Returns the first byteCount bytes of this queue, which stay in it. */
  public ByteSequence snapshot(int byteCount) {
    return byteCount == 0 ? new ByteSequence(new byte[0]) : new SegmentedByteSequence(this, byteCount);
  }

  /** Returns the tail chunk if it can take more bytes, else a new one linked in at the tail. */
  private ByteChunk writableChunk() {
    if (head == null) {
      head = new ByteChunk();
      head.next = head;
      head.prev = head;
      return head;
    }
    ByteChunk tail = head.prev;
    return tail.owner && tail.limit < ByteChunk.SIZE ? tail : tail.push(new ByteChunk());
  }
}
