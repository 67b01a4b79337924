/*
 * Checks that PersistentQueueImpl keeps each queued item as a file in its folder and that a new
 * instance over the same folder reloads the surviving items in put order. It also checks that a
 * file which does not deserialize is dropped and deleted on reload, and that an unserializable
 * item is refused without adding a file.
 */
package com.sun.esmc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistentQueueImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reloadKeepsItemsInOrderAndSkipsCorruptFile() throws Exception {
		File dir = tmp.newFolder("queue");
		PersistentQueue q = new PersistentQueueImpl(dir.getPath());
		q.put("first");
		q.put("second");
		q.put("third");
		// 70000 characters is above 65535, which sends this string down the long-string path noted
		// further below.
		char[] chars = new char[70000];
		java.util.Arrays.fill(chars, 'x');
		String longString = new String(chars);
		q.put(longString);
		// Takes "first" off the head and removes it, so its file must be gone before the reload.
		q.remove(q.get(false));

		// A file named like a queue entry but holding raw text rather than a serialized object.
		File corrupt = new File(dir, "1java.lang.String.Persistent");
		FileOutputStream out = new FileOutputStream(corrupt);
		out.write("not a serialized object".getBytes());
		out.close();

		PersistentQueue reloaded = new PersistentQueueImpl(dir.getPath());
		// Three is "second", "third" and the long string; the corrupt file is neither counted nor
		// kept.
		assertEquals(3, reloaded.size());
		assertFalse(corrupt.exists());
		// get(false) here takes "second" off the queue, since the next get returns "third".
		assertEquals("second", reloaded.get(false));
		assertEquals("third", reloaded.get(true));
		// a long string left over is saved wrapped; remove() still finds and deletes its file
		assertEquals(longString, reloaded.get(false));
		reloaded.remove(longString);
		assertNull(reloaded.get(false));
		// The two files left belong to "second" and "third": items handed out by get keep their
		// files until remove is called with them.
		assertEquals(2, dir.list().length);

		try {
			// An Object[] holding a plain Object cannot be serialized, so put must throw, and the
			// unchanged file count shows it left nothing behind.
			reloaded.put(new Object[] { new Object() });
			fail();
		} catch (PersistentQueueException e) {
		}
		assertEquals(2, dir.list().length);
	}
}
