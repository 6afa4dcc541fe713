/*
 * Map entry whose key and value are fixed at construction; either may be null, and equality,
 * hashing and text come from the abstract parent.
 */
package com.b.a.entries;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * 변경할 수 없는 {@code Map.Entry} 구현입니다. {@code setValue}는 지원하지 않습니다.
 */
class ImmutableEntry<K, V> extends AbstractMapEntry<K, V> implements Serializable {
	final K key;

	final V value;

	ImmutableEntry(@Nullable K key, @Nullable V value) {
		this.key = key;
		this.value = value;
	}

	@Override
	@Nullable
	public final K getKey() {
		return key;
	}

	@Override
	@Nullable
	public final V getValue() {
		return value;
	}

	/**
	 * Made final so subclasses cannot turn mutation back on.
	 */
	@Override
	public final V setValue(V value) {
		throw new UnsupportedOperationException();
	}
}
