package com.pelnobex.campusm.util;

import java.lang.reflect.Field;

/**
 * For tests: DataHelper keeps its open helper in a static field, made with the application of the
 * first test that ran. Forgetting it after a test makes the next test's application open a
 * database of its own, so no test sees another's rows.
 */
public final class TestDatabase {

	private TestDatabase() {
	}

	public static void forget() throws Exception {
		Field helper = DataHelper.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		// A static field takes null as its object. Setting it to null makes the next test open a
		// database of its own.
		helper.set(null, null);
	}
}
