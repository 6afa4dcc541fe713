package com.b.a.io;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.nio.CharBuffer;

/**
 * 읽기 및 쓰기 문자 스트림을위한 유틸리티 메소드. 특정 스트림 구현에 의존하지 않고 공통 작업을 제공합니다.
 * Utility methods for reading and writing character streams. Provides
 * common operations that do not depend on specific stream implementations.
 */
public final class CharStreams {

  /**
   * {@link Readable}의 모든 문자를 {@link Appendable}에 복사하고 복사한 문자 수를 반환합니다.
   * 스트림은 닫지 않습니다.
   */
  public static long copy(Readable from, Appendable to) throws IOException {
    Preconditions.checkNotNull(from);
    Preconditions.checkNotNull(to);
    // One 2048-char buffer is reused for every read. The loop ends only on -1, so a read of zero
    // chars just loops again.
    CharBuffer buf = CharBuffer.allocate(2048);
    long total = 0;
    while (from.read(buf) != -1) {
      buf.flip();
      to.append(buf);
      total += buf.remaining();
      buf.clear();
    }
    return total;
  }

  /**
   * {@link Readable}의 모든 문자를 {@link String}으로 읽습니다. {@code Readable}은 닫지 않습니다.
   * Reads all characters from a {@link Readable} object into a {@link String}. Does not close the
   * {@code Readable}.
   */
  public static String readToString(Readable r) throws IOException {
    return readToBuilder(r).toString();
  }
  private static StringBuilder readToBuilder(Readable r) throws IOException {
    StringBuilder builder = new StringBuilder();
    copy(r, builder);
    return builder;
  }
}
