/*
 * Exposes the first byteCount bytes of a ByteQueue as a ByteSequence without copying, by keeping
 * references to each chunk's backing array. segmentBounds pairs each array with its cumulative end
 * position and its start offset, and segmentIndex binary-searches those ends to map a logical
 * position to a segment. getByte, equals, hashCode, regionMatches, toByteArray and writeTo walk
 * the segments directly, while the text, case, substring and canonical conversions first copy
 * everything into a flat ByteSequence and delegate to it.
 */
package io.bytes;

import java.util.Arrays;

final class SegmentedByteSequence extends ByteSequence {
  final transient byte[][] segments;

  /**
   * The first half holds the total size of bytes up to and including each segment; the second
   * half holds the start position of each segment in its data array.
   */
  final transient int[] segmentBounds;

  /**
   * Example: chunks holding 5, 3 and 4 readable bytes with byteCount 10 give running offsets 5, 8,
   * 12 in the first pass, so three segments; the second pass clamps the last bound to 10, making
   * segmentBounds [5, 8, 10, p0, p1, p2], where each p is that chunk's pos.
   */
  SegmentedByteSequence(ByteQueue byteQueue, int byteCount) {
    super(null); // Do not assign data because it is segmented.

    ByteChecks.checkOffsetAndCount(byteQueue.size, 0, byteCount);

    // Walk through the buffer to count how many segments we'll need.
    int offset = 0;
    int segmentCount = 0;
    // Stops once the running total reaches byteCount; this relies on the preceding check having
    // rejected a byteCount larger than the queue size.
    for (ByteChunk s = byteQueue.head; offset < byteCount; s = s.next) {
      // Chunks in the queue are expected to be non-empty; an empty one is treated as a broken
      // invariant.
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos"); // Empty segment.
      }
      offset += s.limit - s.pos;
      segmentCount++;
    }

    // Walk through the buffer again to assign segments.
    segments = new byte[segmentCount][];
    segmentBounds = new int[segmentCount * 2];
    int s = 0;
    offset = 0;
    for (ByteChunk byteChunk = byteQueue.head; offset < byteCount; byteChunk = byteChunk.next) {
      segments[s] = byteChunk.data;
      offset += byteChunk.limit - byteChunk.pos;
      if (offset > byteCount) {
        offset = byteCount; // Never count bytes past the requested size.
      }
      segmentBounds[s] = offset;
      segmentBounds[s + segments.length] = byteChunk.pos;
      // The arrays are now referenced by this sequence as well, so each chunk is flagged as
      // shared.
      byteChunk.shared = true;
      s++;
    }
  }

  /**
   * Returns the index of the segment that contains the byte at {@code pos}.
   */
  private int segmentIndex(int pos) {
    // Searching for pos + 1 finds the first segment whose end exceeds pos. With bounds [5, 8, 10]:
    // pos 7 searches 8 and hits index 1; pos 5 searches 6, misses with insertion point 1, and ~i
    // recovers 1; pos 4 searches 5 and hits 0.
    int i = Arrays.binarySearch(segmentBounds, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  private ByteSequence asByteSequence() {
    return new ByteSequence(toByteArray());
  }

  @Override
  public String toBase64() {
    return asByteSequence().toBase64();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    if (o instanceof ByteSequence) {
      ByteSequence that = (ByteSequence) o;
      return that.size() == size() && regionMatches(0, that, 0, size());
    }

    return false;
  }

  /**
   * Applies 31 * result + byte over the bytes in order, so equal contents give the same hash
   * however they are split into segments; the result is cached in hash.
   */
  @Override
  public int hashCode() {
    int result = hash;
    if (result != 0) return result;

    result = 1;
    int segmentCount = segments.length;
    for (int s = 0, pos = 0; s < segmentCount; s++) {
      byte[] segment = segments[s];
      int segmentPos = segmentBounds[segmentCount + s];
      int segmentLimit = segmentBounds[s];
      // Each segment contributes segmentLimit - pos bytes, read from its own start offset in its
      // array.
      for (int i = segmentPos, limit = segmentPos + (segmentLimit - pos); i < limit; i++) {
        result = 31 * result + segment[i];
      }
      pos = segmentLimit;
    }
    hash = result;
    return result;
  }

  @Override
  public byte getByte(int pos) {
    // Rejects pos outside 0 to size - 1. With bounds [5, 8, 10, p0, p1, p2], pos 7 lands in
    // segment 1, which begins at logical position 5, so the byte is read at index p1 + 2.
    ByteChecks.checkOffsetAndCount(segmentBounds[segments.length - 1], pos, 1);
    int segment = segmentIndex(pos);
    int segmentPos = segment == 0 ? 0 : segmentBounds[segment - 1];
    int segmentOffset = segmentBounds[segment + segments.length];
    return this.segments[segment][segmentOffset + (pos - segmentPos)];
  }

  @Override
  public String toHex() {
    return asByteSequence().toHex();
  }

  @Override
  public boolean regionMatches(
      int thisOffset, ByteSequence other, int otherOffset, int byteCount) {
    // Only this sequence's range is checked here; the other sequence's own regionMatches handles
    // its bounds.
    if (thisOffset < 0 // Bounds check against this range.
        || thisOffset > size() - byteCount) {
      return false;
    }

    int segment = segmentIndex(thisOffset);
    while (byteCount > 0) {
      int segmentPos = segment == 0 ? 0 : segmentBounds[segment - 1];
      // The expression reduces to segmentBounds[segment] - thisOffset, the bytes left in the
      // current segment, capped by what remains to compare; after the first step thisOffset is a
      // segment start, so whole segments are compared.
      int segmentByteCount = Math.min(byteCount, segmentBounds[segment] - segmentPos + segmentPos - thisOffset);
      int segmentOffset = segmentBounds[segments.length + segment] + (thisOffset - segmentPos);
      if (!other.regionMatches(otherOffset, segments[segment], segmentOffset, segmentByteCount)) {
        return false;
      }
      thisOffset += segmentByteCount;
      otherOffset += segmentByteCount;
      byteCount -= segmentByteCount;
      segment++;
    }

    return true;
  }

  @Override
  public boolean regionMatches(int thisOffset, byte[] other, int otherOffset, int byteCount) {
    // Out-of-range offsets on either side return false instead of throwing.
    if (thisOffset < 0 // Bounds check against this range.
        || thisOffset > size() - byteCount
        || otherOffset < 0 // Bounds check against other range.
        || otherOffset > other.length - byteCount) {
      return false;
    }

    int segment = segmentIndex(thisOffset);
    while (byteCount > 0) {
      int segmentPos = segment == 0 ? 0 : segmentBounds[segment - 1];
      int segmentByteCount = Math.min(byteCount, segmentBounds[segment] - segmentPos + segmentPos - thisOffset);
      int segmentOffset = segmentBounds[segments.length + segment] + (thisOffset - segmentPos);
      if (!ByteChecks.arrayRangeEquals(segments[segment], segmentOffset, other, otherOffset, segmentByteCount)) {
        return false;
      }
      thisOffset += segmentByteCount;
      otherOffset += segmentByteCount;
      byteCount -= segmentByteCount;
      segment++;
    }

    return true;
  }

  @Override
  public ByteSequence toLowerCaseAscii() {
    return asByteSequence().toLowerCaseAscii();
  }

  @Override
  public ByteSequence toUpperCaseAscii() {
    return asByteSequence().toUpperCaseAscii();
  }

  @Override
  public int size() {
    return segmentBounds[segments.length - 1];
  }

  @Override
  public ByteSequence substring(int beginIndex, int endIndex) {
    return asByteSequence().substring(beginIndex, endIndex);
  }

  @Override
  public String toString() {
    return asByteSequence().toString();
  }

  @Override
  public ByteSequence toCanonical() {
    return asByteSequence().toCanonical();
  }

  @Override
  public byte[] toByteArray() {
    // The result length is the last cumulative bound; each segment copies its length from its
    // start offset into the next free position.
    byte[] result = new byte[segmentBounds[segments.length - 1]];
    int segmentCount = segments.length;
    for (int s = 0, pos = 0; s < segmentCount; s++) {
      int segmentOffset = segmentBounds[segmentCount + s];
      int segmentLimit = segmentBounds[s];
      int segmentSize = segmentLimit - pos;
      System.arraycopy(segments[s], segmentOffset, result, pos, segmentSize);
      pos += segmentSize;
    }
    return result;
  }

  @Override
  public String toUtf8() {
    return asByteSequence().toUtf8();
  }

  @Override
  void writeTo(ByteQueue byteQueue) {
    int segmentCount = segments.length;
    int pos = 0;
    for (int s = 0; s < segmentCount; s++) {
      int segmentOffset = segmentBounds[segmentCount + s];
      int segmentLimit = segmentBounds[s];
      int segmentSize = segmentLimit - pos;
      // New chunks reuse the segment arrays instead of copying them; the list is circular, so a
      // lone chunk links to itself and later ones are pushed after head.prev, the tail.
      ByteChunk segment = new ByteChunk(segments[s], segmentOffset, segmentOffset + segmentSize,
          true, false);
      ByteChunk byteChunk = byteQueue.head;
      if (byteChunk == null) {
        segment.prev = segment;
        segment.next = segment;
        byteQueue.head = segment;
      } else {
        byteChunk.prev.push(segment);
      }
      pos += segmentSize;
    }
    // The queue grows by the total copied, which equals size().
    byteQueue.size += pos;
  }
}
