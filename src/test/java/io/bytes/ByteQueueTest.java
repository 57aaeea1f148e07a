/*
 * Tests that a ByteQueue filled by several writes gives snapshots that read, compare, hash and
 * encode exactly like a plain ByteSequence over the same bytes. They also test that a snapshot
 * stays fixed while the queue keeps growing, that region matching works across chunk edges, and
 * that out-of-range offsets raise ArrayIndexOutOfBoundsException.
 */
package io.bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.Test;

public class ByteQueueTest {

  /** Writes text in pieces so that it spans several chunks, and snapshots all of it. */
  private static ByteSequence snapshotOf(byte[] bytes) {
    ByteQueue queue = new ByteQueue();
    // Writes in 5000-byte pieces, so 21428 bytes take five writes, the last one of 1428 bytes.
    for (int i = 0; i < bytes.length; i += 5000) {
      queue.write(bytes, i, Math.min(5000, bytes.length - i));
    }
    assertEquals(bytes.length, queue.size());
    return queue.snapshot(bytes.length);
  }

  /**
   * Each repeat of the phrase is 14 characters but 15 UTF-8 bytes, because "é" takes two. For n =
   * 20000 that gives 1428 full repeats plus "Hello Wo", which is 21428 bytes. The cut is made on
   * characters, so "é" is never split.
   */
  private static byte[] text(int n) {
    StringBuilder b = new StringBuilder();
    while (b.length() < n) {
      b.append("Hello World é ");
    }
    return b.substring(0, n).getBytes(StandardCharsets.UTF_8);
  }

  @Test
  public void snapshotOverSeveralChunksReadsBackExactly() {
    byte[] bytes = text(20000);
    ByteSequence segmented = snapshotOf(bytes);
    ByteSequence plain = new ByteSequence(bytes.clone());

    assertEquals(bytes.length, segmented.size());
    assertArrayEquals(bytes, segmented.toByteArray());
    // Probes the first byte, each side of 8192 and 16384, and the last byte.
    for (int edge : new int[] {0, 8191, 8192, 8193, 16383, 16384, bytes.length - 1}) {
      assertEquals(bytes[edge], segmented.getByte(edge));
    }
    // Equality must hold both ways, with matching hash codes, whatever the representation.
    assertEquals(plain, segmented);
    assertEquals(segmented, plain);
    assertEquals(plain.hashCode(), segmented.hashCode());
    assertEquals(plain.toString(), segmented.toString());
    assertEquals(plain.toHex(), segmented.toHex());
    assertEquals(Base64.getEncoder().encodeToString(bytes), segmented.toBase64());
    assertEquals(new String(bytes, StandardCharsets.UTF_8), segmented.toUtf8());
    assertEquals(new ByteSequence(java.util.Arrays.copyOfRange(bytes, 8000, 9000)),
        segmented.substring(8000, 9000));
    assertEquals(plain.toLowerCaseAscii(), segmented.toLowerCaseAscii());
    // Only ASCII letters change case, so "é" stays as it is.
    assertTrue(segmented.toUpperCaseAscii().toUtf8().startsWith("HELLO WORLD é "));
    assertFalse(segmented.toCanonical() instanceof SegmentedByteSequence);
  }

  @Test
  public void regionMatchesAcrossChunkEdges() {
    byte[] bytes = text(20000);
    ByteSequence segmented = snapshotOf(bytes);
    ByteSequence plain = new ByteSequence(bytes.clone());

    assertTrue(segmented.regionMatches(8000, plain, 8000, 9000));
    assertTrue(segmented.regionMatches(8190, bytes, 8190, 10));
    // Starting the array side one byte later must not match.
    assertFalse(segmented.regionMatches(8190, bytes, 8191, 10));
    // A region that runs past the end gives false rather than an exception.
    assertFalse(segmented.regionMatches(bytes.length - 5, bytes, bytes.length - 5, 10));
    // Flipping a bit in the source array leaves the snapshot unchanged, which shows that the queue
    // holds its own copy of the bytes.
    bytes[8192] ^= 1;
    assertFalse(segmented.regionMatches(8190, bytes, 8190, 10));
    assertNotEquals(new ByteSequence(bytes), segmented);
  }

  @Test
  public void snapshotStaysWhenQueueGrowsAndCopiesIntoAnotherQueue() {
    // write returns the queue, so calls can be chained.
    ByteQueue queue = new ByteQueue().write("abc".getBytes(StandardCharsets.UTF_8));
    ByteSequence first = queue.snapshot(3);
    queue.write("def".getBytes(StandardCharsets.UTF_8));
    assertEquals("abc", first.toUtf8());
    // A snapshot can take fewer bytes than the queue holds; here it takes 5 of 6.
    assertEquals("abcde", queue.snapshot(5).toUtf8());

    ByteQueue other = new ByteQueue().write(queue.snapshot(6)).write(new ByteSequence(new byte[] {'!'}));
    assertEquals("abcdef!", other.snapshot(7).toUtf8());
  }

  @Test
  public void outOfRangeOffsetsAreRefused() {
    // Arguments are size, offset and count: 2 + 8 fits in 10, while 3 + 8 = 11 and a negative
    // offset are both refused.
    ByteChecks.checkOffsetAndCount(10, 2, 8);
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> ByteChecks.checkOffsetAndCount(10, 3, 8));
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> ByteChecks.checkOffsetAndCount(10, -1, 1));
    ByteQueue queue = new ByteQueue().write(new byte[4]);
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> queue.snapshot(5));
    // An index equal to the snapshot's size is out of range.
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> queue.snapshot(4).getByte(4));
  }
}
