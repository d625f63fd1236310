/*
 * Calls TextHelper's small utilities directly under Robolectric and checks what they return. It
 * covers wrapping integer arithmetic, null checks over name and value pairs, map helpers that put
 * a fresh list under a key, and index-checked callbacks on strings and unsigned arrays. It also
 * covers a query assembled in a caller's StringBuilder, and descriptive labels for a RecyclerView
 * and an XML pull parser. Where a helper fills the caller's map or builder, the test also inspects
 * that object afterwards.
 */
package n.string.util

import android.database.sqlite.SQLiteDatabase
import android.util.Xml

import androidx.recyclerview.widget.RecyclerView

import com.opensignal.datacollection.routines.RoutineDatabase

import java.io.StringReader

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextHelperTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun arithmeticWrapsAround() {
        // The expected values fit (hashCode + second) * third in Int arithmetic: (97 + 31) * 17 =
        // 2176, and 97 + Int.MAX_VALUE wraps to -2147483552, which doubled wraps to 192.
        assertEquals(2176, TextHelper.hashMix("a", 31, 17))
        assertEquals(192, TextHelper.hashMix("a", Int.MAX_VALUE, 2))
        // -1 read as unsigned is UInt.MAX_VALUE, so 0u + -1 gives 4294967295, and UInt.MAX_VALUE +
        // 1 wraps to 0.
        assertEquals(4294967295u, TextHelper.addUnsignedInt(0u, -1))
        assertEquals(0u, TextHelper.addUnsignedInt(UInt.MAX_VALUE, 1))
    }

    @Test
    fun nullChecksStopAtTheFirstNull() {
        // Arguments come as value and name pairs; the message names the first pair whose value is
        // null, so the pairs are checked left to right and later nulls are never reached.
        val first = assertThrows(NullPointerException::class.java) {
            TextHelper.checkAllNotNull(null, "first", null, "second", "c", "third")
        }
        assertTrue(first.message!!.endsWith("first"))
        val second = assertThrows(NullPointerException::class.java) {
            TextHelper.checkAllNotNull("a", "first", null, "second", null, "third")
        }
        assertTrue(second.message!!.endsWith("second"))
        // With no nulls the call returns normally; a throw here would fail the test.
        TextHelper.checkAllNotNull("a", "first", "b", "second", "c", "third")
    }

    @Test
    fun mapListHelpersReplaceTheValue() {
        val map = HashMap<Any?, Any?>(mapOf("key" to "old"))
        // The old value is replaced, not extended, and the map holds the very list returned, so
        // adding to it shows through the map.
        val list = TextHelper.putNewList(map, "key")
        list.add(1)
        assertSame(list, map["key"])
        assertEquals(listOf(1), map["key"])

        // The same holds for a LinkedHashMap: the old list is dropped and the key now maps to the
        // new, empty one.
        val linked = LinkedHashMap<Any?, Any?>(mapOf("key" to listOf("old")))
        assertSame(TextHelper.putNewListLinked(linked, "key"), linked["key"])
        assertEquals(emptyList<Any?>(), linked["key"])
    }

    @Test
    fun outOfRangeIndexThrowsBeforeTheOperation() {
        // calls stays 0 only if every bad index, including a negative one and one equal to the
        // size, is rejected before the callback runs.
        var calls = 0
        val count = { _: Any -> calls++ }
        assertThrows(IndexOutOfBoundsException::class.java) { TextHelper.invokeOnChar("ab", 2, count) }
        assertThrows(IndexOutOfBoundsException::class.java) { TextHelper.invokeOnUByte(ubyteArrayOf(1u), 1, count) }
        assertThrows(IndexOutOfBoundsException::class.java) { TextHelper.invokeOnUInt(uintArrayOf(1u), -1, count) }
        assertThrows(IndexOutOfBoundsException::class.java) { TextHelper.invokeOnULong(ulongArrayOf(1u), 1, count) }
        assertThrows(IndexOutOfBoundsException::class.java) { TextHelper.invokeOnUShort(ushortArrayOf(1u), 1, count) }
        assertEquals(0, calls)
        // A valid index hands the character itself to the callback and returns the callback's
        // result.
        assertEquals('b', TextHelper.invokeOnChar("ab", 1) { it })
    }

    @Test
    fun rawQueryRunsTheWholeBuilder() {
        // create(null) opens an in-memory database, so the table exists only for this test.
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE routines (ID INTEGER, NAME TEXT)")
        db.execSQL("INSERT INTO routines VALUES (1, 'speed'), (2, 'coverage')")
        val builder = StringBuilder("SELECT ")
        // The field's name and the tail are appended to the caller's builder, and the whole text
        // is run with "2" bound to the ?, so only the coverage row matches.
        val cursor = TextHelper.rawQueryWithField(builder, RoutineDatabase.Field.NAME, " FROM routines WHERE ID = ?", db, arrayOf("2"))!!
        assertTrue(cursor.moveToFirst())
        assertEquals("coverage", cursor.getString(0))
        assertEquals(1, cursor.count)
        // The helper appends to the builder it is given rather than to a copy, so the full
        // statement is left in the caller's builder.
        assertEquals("SELECT NAME FROM routines WHERE ID = ?", builder.toString())
        cursor.close()
        db.close()
    }

    @Test
    fun labelsOfRecyclerViewAndParser() {
        val label = TextHelper.appendExceptionLabel(RecyclerView(RuntimeEnvironment.getApplication()), StringBuilder("list"))
        // Passing the label as the assertion message prints it on failure; the class name and
        // adapter:null show the prefix is followed by the view's own description.
        assertTrue(label, label.startsWith("list androidx.recyclerview.widget.RecyclerView{") && label.contains("adapter:null"))

        val parser = Xml.newPullParser()
        parser.setInput(StringReader("<routine/>"))
        // next() moves the parser from the document start to the START_TAG of the self-closing
        // <routine/>, the event the description reports.
        parser.next()
        val position = TextHelper.appendPositionDescription(parser, StringBuilder(), "!")
        // The expected text gives the event type, (empty) for a self-closing tag, the tag name and
        // @1:11, the position just past the ten characters of <routine/>, and ends with the suffix
        // passed in.
        assertTrue(position, position.startsWith("START_TAG (empty) <routine>@1:11") && position.endsWith("!"))
    }
}
