package com.b.a.entries;

import com.b.a.a.c;

import javax.annotation.CheckReturnValue;

/**
 * Constants 입니다.
 */
@CheckReturnValue
public final class EntryConstants {
	/**
	 * Package-private; Entries derives its ENTRY_JOINER from this shared value.
	 */
	static final c JOINER = c.a(", ").b("null");
}
