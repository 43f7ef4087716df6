// Some helpers call members that the libraries mark internal
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.pelnobex.campusm.util

import com.pelnobex.campusm.Dbg
import kotlin.jvm.internal.Intrinsics
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker
import kotlinx.coroutines.flow.noImpl
import kotlinx.serialization.SerializationException
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

// Shared static helper functions
object CodeHelpers {

    /**
     * Reorders codes 1 to 3: 1 gives 3, 2 gives 1 and 3 gives 2; any other value, including 0,
     * throws NullPointerException instead of returning a default.
     */
    @JvmStatic
    fun mapToSortOrder(i: Int): Int {
        return when (i) {
            1 -> 3
            2 -> 1
            3 -> 2
            else -> throw NullPointerException()
        }
    }

    /**
     * Codes 1 and 2 give 96 and 384, and code 3 gives -1; any other input throws
     * NullPointerException.
     */
    @JvmStatic
    fun mapToBitrate(i: Int): Int {
        return when (i) {
            1 -> 96
            2 -> 384
            3 -> -1
            else -> throw NullPointerException()
        }
    }

    /**
     * Returns true for codes 2 and 4; codes outside 1 to 4 throw NullPointerException.
     */
    @JvmStatic
    fun mapToFlagA(i: Int): Boolean {
        return when (i) {
            1 -> false
            2 -> true
            3 -> false
            4 -> true
            else -> throw NullPointerException()
        }
    }

    /**
     * Returns true for codes 3 and 4. Read together with mapToFlagA, code 1 gives (false, false),
     * 2 gives (true, false), 3 gives (false, true) and 4 gives (true, true).
     */
    @JvmStatic
    fun mapToFlagB(i: Int): Boolean {
        return when (i) {
            1 -> false
            2 -> false
            3 -> true
            4 -> true
            else -> throw NullPointerException()
        }
    }

    /**
     * Matches mapToBitrate except that code 2 gives 512 instead of 384.
     */
    @JvmStatic
    fun mapToMaxBitrate(i: Int): Int {
        return when (i) {
            1 -> 96
            2 -> 512
            3 -> -1
            else -> throw NullPointerException()
        }
    }

    /**
     * For range 1..10 and i = 5 this returns 15; Int addition is unchecked, so a sum past
     * Int.MAX_VALUE wraps to a negative number.
     */
    @JvmStatic
    fun rangeEndPlus(range: IntRange, i: Int): Int = (range.endInclusive + i)

    /**
     * Writes two entries and returns the second key; if integer equals i, the second put replaces
     * s with s1 under the same key.
     */
    @JvmStatic
    fun putIntegerEntry(map: HashMap<Int?, String?>, integer: Int?, s: String?, i: Int, s1: String?): Int? {
        map[integer] = s
        val integer1: Int? = i
        map.put(integer1, s1)
        return integer1
    }

    /**
     * The index is not range-checked here, so an out-of-range i fails in the sequence's own get
     * before function is called.
     */
    @JvmStatic
    fun mapCharAt(sequence: CharSequence, i: Int, function:(Char)-> Any?): Any? = function(sequence[i])

    /**
     * A null s1 is appended as the text "null".
     */
    @JvmStatic
    fun concat(s: String, s1: String?): String = s + s1

    /**
     * The map write and the cursor read are independent; the returned value comes from the
     * cursor's current row, in the column named by s2.
     */
    @JvmStatic
    fun putAndGetString(
        map: HashMap<String, String?>,
        s: String,
        s1: String?,
        cursor: Cursor,
        s2: String?
    ): String? {
        map[s] = s1
        return cursor.getString(cursor.getColumnIndex(s2))
    }

    /**
     * The marker is appended through its string form.
     */
    @JvmStatic
    fun appendAll(s: String, marker: SimpleTypeMarker, s1: String): StringBuilder =
        StringBuilder(s).append(marker).append(s1)

    /**
     * Replaces any list already stored under o, so an earlier list for that key is dropped from
     * the map; the caller fills the new empty list.
     */
    @JvmStatic
    fun putNewListLinked(map: LinkedHashMap<Any?, ArrayList<Any?>>, o: Any?): ArrayList<Any?> {
        val arrayList = ArrayList<Any?>()
        map[o] = arrayList
        return arrayList
    }

    /**
     * Behaves like putNewListLinked but accepts any MutableMap, so iteration order depends on the
     * map passed in.
     */
    @JvmStatic
    fun putNewList(map: MutableMap<Any?, ArrayList<Any?>>, o: Any?): ArrayList<Any?> {
        val arrayList = ArrayList<Any?>()
        map[o] = arrayList
        return arrayList
    }

    /**
     * Checks iterable and function for null, using s and s1 as the parameter names in the error,
     * before asking for the iterator.
     */
    @JvmStatic
    fun iterableIterator(iterable: Iterable<Any?>?, s: String, function: Function1<*, *>?, s1: String): Iterator<Any?> {
        Intrinsics.checkNotNullParameter(iterable, s)
        Intrinsics.checkNotNullParameter(function, s1)
        return iterable!!.iterator()
    }

    /**
     * Performs the same checks as iterableIterator, but for a Sequence.
     */
    @JvmStatic
    fun sequenceIterator(sequence: Sequence<Any?>?, s: String, function: Function1<*, *>?, s1: String): Iterator<Any?> {
        Intrinsics.checkNotNullParameter(sequence, s)
        Intrinsics.checkNotNullParameter(function, s1)
        return sequence!!.iterator()
    }

    /**
     * Its return type Nothing tells the compiler that code after a call to it is unreachable.
     */
    @JvmStatic
    fun notImplemented(): Nothing = noImpl()

    /**
     * With i1 = 2 the message is s alone; with i1 = 0 and i = 12 it becomes "Unexpected JSON token
     * at offset 12: " followed by s.
     */
    @JvmStatic
    fun failLexer(lexer: Any?, s: String, i: Int, i1: Int, o: Any?): Nothing {
        // Bit 2 of the mask means no position is given
        throw SerializationException(if ((i1 and 2) != 0) s else "Unexpected JSON token at offset $i: $s")
    }

    /**
     * Both ends are inclusive, so (3, 5) yields 3, 4 and 5; if i is greater than i1, the iterator
     * yields nothing.
     */
    @JvmStatic
    fun intIterator(i: Int, i1: Int): IntIterator = IntRange(i, i1).iterator()

    /**
     * Mutates the caller's builder; a null message is appended as "null".
     */
    @JvmStatic
    fun logError(e: Exception, builder: StringBuilder, s: String) {
        builder.append(e.message)
        Dbg.e(s, builder.toString())
    }

    /**
     * Runs the statements in argument order without opening a transaction here, so a failing
     * statement throws and those after it do not run.
     */
    @JvmStatic
    fun execAll(database: SQLiteDatabase, s: String, s1: String, s2: String, s3: String) {
        database.execSQL(s)
        database.execSQL(s1)
        database.execSQL(s2)
        database.execSQL(s3)
    }

    /**
     * Reads one flag from the packed int i; s names the expression in the null-check message.
     */
    @JvmStatic
    fun getBooleanFlag(field: Flags.BooleanFlagField, i: Int, s: String): Boolean {
        val flag = field.get(i)
        Intrinsics.checkNotNullExpressionValue(flag, s)
        return flag
    }
}
