package helpers;

import android.os.Bundle;
import android.widget.EditText;

import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.campusm.util.CodeHelpers;

import java.util.HashMap;

/**
 * Small shared helpers the app's classes use to build argument bundles, join strings, read cursor
 * columns into maps and log caught exceptions.
 */
public final class BundleHelper {

	private BundleHelper() {
	}

	/** A bundle holding one string. */
	public static Bundle bundleOf(String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		return bundle;
	}

	/** A bundle holding two strings. */
	public static Bundle bundleOf(String key1, String value1, String key2, String value2) {
		// Built on the one-string version, so both pairs land in one bundle. If key2 equals key1,
		// value2 wins.
		Bundle bundle = bundleOf(key1, value1);
		bundle.putString(key2, value2);
		return bundle;
	}

	/**
	 * Same bundle as bundleOf(key, value). The other one- and two-string builders below are the
	 * same as well.
	 */
	public static Bundle withString(String key, String value) {
		return bundleOf(key, value);
	}

	public static Bundle withStrings(String key1, String value1, String key2, String value2) {
		return bundleOf(key1, value1, key2, value2);
	}

	public static Bundle createBundle(String key, String value) {
		return bundleOf(key, value);
	}

	public static Bundle createBundle(String key1, String value1, String key2, String value2) {
		return bundleOf(key1, value1, key2, value2);
	}

	public static Bundle createStringBundle(String key, String value) {
		return bundleOf(key, value);
	}

	/** Stores column {@code column} under {@code key} in the map and returns column {@code next}. */
	public static String getStringAndPut(net.sqlcipher.Cursor cursor, int column, HashMap<String, String> map, String key, int next) {
		// Both columns come from the cursor's current row, so the cursor must be on a row. column
		// goes into the map and next is returned.
		map.put(key, cursor.getString(column));
		return cursor.getString(next);
	}

	/** True when the field's text is {@code text}. */
	public static boolean isEmpty(EditText field, String text) {
		return field.getText().toString().equals(text);
	}

	public static boolean textEquals(EditText field, String text) {
		return field.getText().toString().equals(text);
	}

	public static String intToString(String prefix, int value) {
		// Example: ("Item ", 3) gives "Item 3".
		return prefix + value;
	}

	/**
	 * Plain concatenation, so a null part shows as "null". concat and concatWith do the same.
	 */
	public static String join(String first, String separator, String second) {
		return first + separator + second;
	}

	public static String concat(String first, String separator, String second) {
		return first + separator + second;
	}

	public static String concatWith(String first, String separator, String second) {
		return first + separator + second;
	}

	/** The builder's text followed by {@code key} and {@code equals}: a query parameter without a value. */
	public static String joinPair(StringBuilder builder, String key, String equals) {
		// Appends to the caller's builder, so the builder also holds the returned text afterwards.
		return builder.append(key).append(equals).toString();
	}

	public static StringBuilder textWithCount(String prefix, int count, String suffix) {
		return new StringBuilder(prefix).append(count).append(suffix);
	}

	/** The script that calls the page's callback: the builder's text, the callback's name and its arguments. */
	public static String buildCallScript(StringBuilder builder, String callbackName, String arguments) {
		// Changes the caller's builder, as joinPair does.
		return builder.append(callbackName).append(arguments).toString();
	}

	public static String appendQuery(String url, String query) {
		return url + query;
	}

	/** The cache key of an image at a size (the image cache names its files by the key's hash). */
	public static String getImageKey(String imageCode, String size) {
		// Example: ("abc", "64") gives "abc_64". The same code and size always give the same key.
		return imageCode + "_" + size;
	}

	/** Makes the instance an action of the given type, with the extras. */
	public static void applyAction(ActionBroker.ActionInstance instance, int type, int action, Bundle extras) {
		instance.setType(type);
		instance.setAction(action);
		instance.setExtras(extras);
	}

	/** Logs a caught exception with where it happened. */
	public static void logException(Exception e, StringBuilder builder, String where, Exception cause) {
		CodeHelpers.logError(cause, builder, where);
	}
}
