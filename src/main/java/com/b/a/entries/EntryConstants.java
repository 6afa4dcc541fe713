/*
 * Holds the shared joiner: parts separated by comma and space, nulls written as null.
 */
package com.b.a.entries;

import com.google.common.base.Joiner;

import javax.annotation.CheckReturnValue;

/**
 * Constants 입니다.
 */
@CheckReturnValue
public final class EntryConstants {
	static final Joiner JOINER = Joiner.on(", ").useForNull("null");
}
