package io.bytes;

/**
 * A piece of a queue's bytes: data[pos..limit) is readable. Chunks link into a ring through
 * next and prev. A shared chunk's array is also seen by a snapshot, so only its owner may append.
 */
final class ByteChunk {
  static final int SIZE = 8192;

  final byte[] data;
  int pos;
  int limit;
  boolean shared;
  boolean owner;
  ByteChunk next;
  ByteChunk prev;

  ByteChunk() {
    this(new byte[SIZE], 0, 0, false, true);
  }

  ByteChunk(byte[] data, int pos, int limit, boolean shared, boolean owner) {
    this.data = data;
    this.pos = pos;
    this.limit = limit;
    this.shared = shared;
    this.owner = owner;
  }

  /** Inserts chunk after this one in the ring and returns it. */
  ByteChunk push(ByteChunk chunk) {
    chunk.prev = this;
    chunk.next = next;
    next.prev = chunk;
    next = chunk;
    return chunk;
  }
}
