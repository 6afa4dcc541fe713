/*
 * JUnit checks on Entries.entryOf, Entries.ENTRY_JOINER and CharStreams. The entry tests pin the
 * Map.Entry contract: equality and hash code match AbstractMap.SimpleEntry, including for a null
 * key and value; toString gives key=value; setValue throws UnsupportedOperationException. The
 * joiner test fixes the output for a map that holds a null value. The copy test expects the
 * returned count and the copied text to match for 5000 characters, and 0 for an empty reader.
 */
package com.b.a.entries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.b.a.io.CharStreams;

import org.junit.Test;

import java.io.StringReader;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EntriesTest {

    @Test
    public void entriesAndCharStreamsWork() throws Exception {
        Map.Entry<String, Integer> entry = Entries.entryOf("a", 1);
        assertEquals("a", entry.getKey());
        assertEquals(Integer.valueOf(1), entry.getValue());
        // Cyrillic text checks that non-ASCII characters are read back unchanged.
        assertEquals("привет", CharStreams.readToString(new StringReader("привет")));
    }

    @Test
    public void entriesEqualAnyEntryWithTheSameKeyAndValue() {
        Map.Entry<String, Integer> entry = Entries.entryOf("a", 1);
        assertEquals(entry, new AbstractMap.SimpleEntry<>("a", 1));
        // Map.Entry defines the hash as key hash XOR value hash, so any conforming entry must give
        // the same number.
        assertEquals(new AbstractMap.SimpleEntry<>("a", 1).hashCode(), entry.hashCode());
        assertNotEquals(entry, Entries.entryOf("a", 2));
        // A String with the same text as toString is still not equal.
        assertNotEquals(entry, "a=1");
        assertEquals(Entries.entryOf(null, null), new AbstractMap.SimpleEntry<>(null, null));
        // With a null key and a null value the hash is 0 ^ 0 = 0.
        assertEquals(0, Entries.entryOf(null, null).hashCode());
        assertEquals("a=1", entry.toString());
        assertEquals("null=null", Entries.entryOf(null, null).toString());
    }

    @Test
    public void entriesRefuseSetValue() {
        try {
            Entries.entryOf("a", 1).setValue(2);
            // Reached only if setValue returned normally.
            fail();
        } catch (UnsupportedOperationException expected) {
            // refused
        }
    }

    @Test
    public void theJoinerWritesNullsAsNull() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("a", 1);
        map.put("b", null);
        // LinkedHashMap keeps insertion order, so the joined text has a fixed order.
        assertEquals("a=1, b=null", Entries.ENTRY_JOINER.join(map));
    }

    @Test
    public void copyCountsEverythingItCopiedPastOneBuffer() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5000; i++) {
            // Cycles through 32 consecutive characters starting at the Cyrillic 'а'.
            text.append((char) ('а' + i % 32));
        }
        StringBuilder to = new StringBuilder();
        assertEquals(5000, CharStreams.copy(new StringReader(text.toString()), to));
        assertEquals(text.toString(), to.toString());
        // An empty reader copies nothing and returns 0.
        assertEquals(0, CharStreams.copy(new StringReader(""), new StringBuilder()));
    }
}
