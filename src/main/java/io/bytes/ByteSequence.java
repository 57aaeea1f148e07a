package io.bytes;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * An immutable run of bytes. A segmented sequence over a queue's chunks passes null and overrides
 * every member that reads the bytes.
 */
public class ByteSequence {
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  final byte[] data;
  transient int hash; // Lazily computed; 0 if unknown.
  transient String utf8; // Lazily computed.

  public ByteSequence(byte[] data) {
    this.data = data;
  }

  public String toBase64() {
    return Base64.getEncoder().encodeToString(data);
  }

  public String toHex() {
    char[] result = new char[data.length * 2];
    int c = 0;
    for (byte b : data) {
      result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
      result[c++] = HEX_DIGITS[b & 0xf];
    }
    return new String(result);
  }

  public String toUtf8() {
    String result = utf8;
    return result != null ? result : (utf8 = new String(data, StandardCharsets.UTF_8));
  }

  public byte getByte(int pos) {
    return data[pos];
  }

  public int size() {
    return data.length;
  }

  public byte[] toByteArray() {
    return data.clone();
  }

  /** Returns true if the bytes of this in [offset..offset+byteCount) equal those of other. */
  public boolean regionMatches(int offset, ByteSequence other, int otherOffset, int byteCount) {
    return other.regionMatches(otherOffset, this.data, offset, byteCount);
  }

  public boolean regionMatches(int offset, byte[] other, int otherOffset, int byteCount) {
    return offset >= 0 && offset <= data.length - byteCount
        && otherOffset >= 0 && otherOffset <= other.length - byteCount
        && ByteChecks.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
  }

  public ByteSequence substring(int beginIndex, int endIndex) {
    if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
      throw new IllegalArgumentException("substring(" + beginIndex + ", " + endIndex + ") of " + data.length);
    }
    if (beginIndex == 0 && endIndex == data.length) {
      return this;
    }
    return new ByteSequence(Arrays.copyOfRange(data, beginIndex, endIndex));
  }

  public ByteSequence toLowerCaseAscii() {
    return changeCase('A', 'Z', 'a' - 'A');
  }

  public ByteSequence toUpperCaseAscii() {
    return changeCase('a', 'z', 'A' - 'a');
  }

  /** Returns this, or a copy with the ASCII letters in [from..to] shifted by delta. */
  private ByteSequence changeCase(char from, char to, int delta) {
    byte[] result = null;
    for (int i = 0; i < data.length; i++) {
      if (data[i] >= from && data[i] <= to) {
        if (result == null) {
          result = data.clone();
        }
        result[i] = (byte) (data[i] + delta);
      }
    }
    return result == null ? this : new ByteSequence(result);
  }

  /** Returns a plain (not segmented) sequence of the same bytes. */
  public ByteSequence toCanonical() {
    return this;
  }

  /** Appends these bytes to the end of the queue. */
  void writeTo(ByteQueue byteQueue) {
    byteQueue.write(data, 0, data.length);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    return o instanceof ByteSequence
        && ((ByteSequence) o).size() == data.length
        && ((ByteSequence) o).regionMatches(0, data, 0, data.length);
  }

  @Override
  public int hashCode() {
    int result = hash;
    return result != 0 ? result : (hash = Arrays.hashCode(data));
  }

  @Override
  public String toString() {
    return data.length == 0 ? "[size=0]" : "[hex=" + toHex() + "]";
  }
}
