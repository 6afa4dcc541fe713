package com.b.a.entries;

import com.google.common.base.Objects;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * {@link Map.Entry}를 구현하는 추상 항목. 키와 값을 기준으로 {@code equals} 및
 * {@code hashCode}를 구현한다. {@code setValue}는
 * 항상 {@code UnsupportedOperationException}을 발생시킨다. getKey() 및 getValue()는 추상 메소드로 남는다.
 */
abstract class AbstractMapEntry<K, V> implements Map.Entry<K, V> {
	@Override
	public abstract K getKey();

	@Override
	public abstract V getValue();

	@Override
	public V setValue(V value) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Any Map.Entry with an equal key and value is equal, whatever its class. Null and non-entries
	 * never are.
	 */
	@Override
	public boolean equals(@Nullable Object object) {
		if (object instanceof Map.Entry) {
			Map.Entry<?, ?> that = (Map.Entry<?, ?>) object;
			return Objects.equal(this.getKey(), that.getKey()) && Objects.equal(this.getValue(), that.getValue());
		}
		return false;
	}

	@Override
	public int hashCode() {
		K k = getKey();
		V v = getValue();
		return ((k == null) ? 0 : k.hashCode()) ^ ((v == null) ? 0 : v.hashCode());
	}

	@Override
	public String toString() {
		return getKey() + "=" + getValue();
	}
}
