/*
 * Static factory for immutable map entries, plus a shared map joiner.
 */
package com.b.a.entries;

import com.google.common.base.Joiner;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * 맵 항목을 만들기 위한 정적 유틸리티 메소드.
 */
public final class Entries {

	/**
	 * Renders a map as k1=v1, k2=v2, writing null for null keys or values.
	 */
	static final Joiner.MapJoiner ENTRY_JOINER = EntryConstants.JOINER.withKeyValueSeparator("=");

	public static <K, V> Map.Entry<K, V> entryOf(@Nullable K key, @Nullable V value) {
		return new ImmutableEntry<K, V>(key, value);
	}
}
