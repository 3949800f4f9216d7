/*
 * Runs SQLiteDAOImpl against Robolectric's SQLite through the whole life of two keyed rows: save,
 * miss, find, update, list, count and delete.
 */
package com.jalvenex.xiaomage.dao;

import com.jalvenex.xiaomage.entity.NativeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDAOImplTest {

	@Test
	public void savesFindsUpdatesListsCountsAndDeletesByKey() {
		SQLiteDAOImpl dao = new SQLiteDAOImpl(RuntimeEnvironment.getApplication());
		dao.save(info("token", "abc"));
		dao.save(info("city", "shanghai"));
		// Looking up a key that was never saved gives null, not an empty object.
		assertNull(dao.find("missing"));

		NativeInfo token = dao.find("token");
		assertEquals("abc", token.getValue());
		// update gets the object that find returned; the city check after it shows that only the
		// token row changed.
		token.setValue("xyz");
		dao.update(token);
		assertEquals("xyz", dao.find("token").getValue());
		assertEquals("shanghai", dao.find("city").getValue());

		List<NativeInfo> all = dao.findAll();
		assertEquals(2, all.size());
		assertEquals(2, dao.getCount());
		// findAll lists rows in insertion order, with token first because it was saved first.
		assertEquals("token", all.get(0).getKey());
		assertEquals("city", all.get(1).getKey());

		// Deletion is by key, and the count drops from 2 to 1.
		dao.delete("token");
		assertNull(dao.find("token"));
		assertEquals(1, dao.getCount());
	}

	private static NativeInfo info(String key, String value) {
		NativeInfo info = new NativeInfo();
		info.setKey(key);
		info.setValue(value);
		return info;
	}
}
