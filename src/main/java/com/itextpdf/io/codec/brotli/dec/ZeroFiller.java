/*
 * Zeroes a range of a byte or int array by copying from a shared 1024-element zero block in
 * chunks, so a call needs no zero array as large as the range.
 */
package com.itextpdf.io.codec.brotli.dec;

final class ZeroFiller {

  private static final byte[] BYTE_ZEROES = new byte[1024];
  private static final int[] INT_ZEROES = new int[1024];

  static void fillWithZeroes(byte[] dst, int start, int n) {
    int toFill;
    for (int filled = 0; filled < n; filled += toFill) {
      // Each chunk is at most 1024 elements; e.g. n=2500 copies 1024, 1024, then 452.
      toFill = Math.min(filled + 1024, n) - filled;
      System.arraycopy(BYTE_ZEROES, 0, dst, start + filled, toFill);
    }
  }

  static void fillWithZeroes(int[] dst, int start, int n) {
    int toFill;
    for (int filled = 0; filled < n; filled += toFill) {
      toFill = Math.min(filled + 1024, n) - filled;
      System.arraycopy(INT_ZEROES, 0, dst, start + filled, toFill);
    }
  }
}
