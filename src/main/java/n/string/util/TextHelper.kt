/*
 * A stateless singleton of small helpers, each exposed to Java as a static method through
 * @JvmStatic. They wrap string concatenation, StringBuilder appends, warning logs, Kotlin null
 * checks, unsigned arithmetic, float scaling and the read-one-element-then-call pattern. Most
 * parameters are nullable strings, and concatenation and append both render null as "null". The
 * builder variants change the caller's StringBuilder in place. Those that return a string give
 * back the builder's entire contents, not just the part they appended.
 */
package n.string.util

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Paint
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.exceptionLabel

import com.opensignal.datacollection.routines.RoutineDatabase
import com.opensignal.datacollection.schedules.timebased.PeriodicReceiver

import kotlin.jvm.internal.Intrinsics
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags

import n.c.a.p.e

import org.xmlpull.v1.XmlPullParser

object TextHelper {

    @JvmStatic
    fun putNewList(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
        return ArrayList<Any?>().also {
            map[key] = it
        }
    }

    @JvmStatic
    fun appendFieldName(field: RoutineDatabase.Field, builder: StringBuilder, suffix: String?) {
        builder.append(field.name).append(suffix)
    }

    @JvmStatic
    fun appendFieldNameParts(field: RoutineDatabase.Field, builder: StringBuilder, first: String?, second: String?, third: String?) {
        builder.append(field.name).append(first).append(second).append(third)
    }

    @JvmStatic
    fun forwardToTargets(target: e, first: String?, second: String?) {
        target.e(first)
        PeriodicReceiver.j().e(second)
    }

    @JvmStatic
    fun logWarning(message: String?, value: Int, tag: String?) {
        // The int is appended after the message, so message "n=" with value 5 logs "n=5", and a
        // null message logs "null5".
        Log.w(tag, message + value)
    }

    @JvmStatic
    fun logWarningConcat(message: String?, suffix: String?, tag: String?) {
        Log.w(tag, message + suffix)
    }

    @JvmStatic
    fun checkAllNotNull(first: String?, firstName: String?, second: String?, secondName: String?, third: String?, thirdName: String?) {
        Intrinsics.checkNotNullParameter(first, firstName)
        Intrinsics.checkNotNullParameter(second, secondName)
        Intrinsics.checkNotNullParameter(third, thirdName)
    }

    @JvmStatic
    fun appendFieldWithParts(builder: StringBuilder, field: RoutineDatabase.Field?, first: String?, second: String?, third: String?) {
        // Unlike appendFieldName, this appends the field's toString() rather than field.name, and
        // "null" for a null field.
        builder.append(field).append(first).append(second).append(third)
    }

    @JvmStatic
    fun hashMix(value: String, base: Int, multiplier: Int): Int {
        // Int arithmetic wraps on overflow without an error. For example, "a" has hashCode 97, so
        // base 1 and multiplier 31 give (97 + 1) * 31 = 3038.
        return (value.hashCode() + base) * multiplier
    }

    @JvmStatic
    fun appendWithChar(builder: StringBuilder, value: String?, separator: Char, suffix: String?) {
        builder.append(value).append(separator).append(suffix)
    }

    @JvmStatic
    fun appendAll(builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String?) {
        builder.append(first).append(second).append(third).append(fourth)
    }

    @JvmStatic
    fun getBooleanFlagChecked(field: Flags.BooleanFlagField, flags: Int, expression: String?): Boolean {
        // The check throws, quoting expression, if the flag read yields null.
        val value = field.get(flags)
        Intrinsics.checkNotNullExpressionValue(value, expression)
        return value
    }

    @JvmStatic
    fun addUnsignedInt(value: UInt, delta: Int): UInt {
        // toUInt keeps the bit pattern, so a delta of -1 becomes 4294967295u and 5u plus it wraps
        // to 4u.
        return value + delta.toUInt()
    }

    @JvmStatic
    fun rawQueryWithField(builder: StringBuilder, field: RoutineDatabase.Field?, sql: String?, db: SQLiteDatabase, args: Array<out String>?): Cursor? {
        // The whole builder, including anything the caller already put in it, becomes the SQL.
        // args binds the ? placeholders in that SQL.
        builder.append(field).append(sql)
        return db.rawQuery(builder.toString(), args)
    }

    @JvmStatic
    fun invokeOnChar(s: CharSequence, index: Int, operation: (Char) -> Any?): Any? {
        // An index outside the sequence throws before operation runs; otherwise the operation's
        // result is returned as is.
        return operation(s[index])
    }

    @JvmStatic
    fun invokeOnUByte(bytes: UByteArray, index: Int, operation: (UByte) -> Any?): Any? {
        return operation(bytes[index])
    }

    @JvmStatic
    fun invokeOnUInt(ints: UIntArray, index: Int, operation: (UInt) -> Any?): Any? {
        return operation(ints[index])
    }

    @JvmStatic
    fun scaleOffset(value: Float, origin: Float, scale: Float, offset: Float): Float {
        // Value 5, origin 1, scale 2 and offset 3 give (5 - 1) * 2 + 3 = 11.
        return ((value - origin) * scale) + offset
    }

    @JvmStatic
    fun strokeWidthRatio(p: Paint, divisor: Float, base: Float): Float {
        // Stroke width 4, divisor 2 and base 1 give 3; a zero divisor yields Infinity or NaN under
        // float rules, not an exception.
        return p.strokeWidth / divisor + base
    }

    @JvmStatic
    fun invokeOnULong(longs: ULongArray, index: Int, operation: (ULong) -> Any?): Any? {
        return operation(longs[index])
    }

    @JvmStatic
    fun invokeOnUShort(shorts: UShortArray, index: Int, operation: (UShort) -> Any?): Any? {
        return operation(shorts[index])
    }

    @JvmStatic
    fun buildString(capacity: Int, lhs: String?, rhs: Int): String {
        // capacity only sizes the initial buffer, and longer content still fits.
        return StringBuilder(capacity).append(lhs).append(rhs).toString()
    }

    @JvmStatic
    fun buildStringFromParts(capacity: Int, first: String?, second: String?, third: String?): String {
        return StringBuilder(capacity).append(first).append(second).append(third).toString()
    }

    @JvmStatic
    fun appendExceptionLabel(view: RecyclerView, builder: StringBuilder): String {
        // Returns everything in the builder, with the label appended last.
        builder.append(view.exceptionLabel())
        return builder.toString()
    }

    @JvmStatic
    fun concatInt(a: String?, b: Int): String {
        return a + b
    }

    @JvmStatic
    fun concatIntSuffix(a: String?, b: Int, suffix: String?): String {
        return a + b + suffix
    }

    @JvmStatic
    fun concatLong(a: String?, b: Long): String {
        return a + b
    }

    @JvmStatic
    fun concatLongSuffix(a: String?, b: Long, suffix: String?): String {
        return a + b + suffix
    }

    @JvmStatic
    fun concatFragment(a: String?, fragment: Fragment?, suffix: String?): String {
        return a + fragment + suffix
    }

    @JvmStatic
    fun strokeWidthOffset(p: Paint, divisor: Float, base: Float): Float {
        // This mirrors strokeWidthRatio with subtraction, so stroke width 4, divisor 2 and base 1
        // give 1 - 2 = -1.
        return base - p.strokeWidth / divisor
    }

    @JvmStatic
    fun concatTwo(a: String?, b: String?): String {
        return a + b
    }

    @JvmStatic
    fun concatThree(a: String?, b: String?, c: String?): String {
        return a + b + c
    }

    @JvmStatic
    fun appendIntAndReturn(builder: StringBuilder, value: Int, suffix: String?): String {
        builder.append(value).append(suffix)
        return builder.toString()
    }

    @JvmStatic
    fun appendLongAndReturn(builder: StringBuilder, value: Long, suffix: String?): String {
        builder.append(value).append(suffix)
        return builder.toString()
    }

    @JvmStatic
    fun appendTwoAndReturn(builder: StringBuilder, a: String?, b: String?): String {
        builder.append(a).append(b)
        return builder.toString()
    }

    @JvmStatic
    fun appendPositionDescription(parser: XmlPullParser, builder: StringBuilder, suffix: String?): String {
        builder.append(parser.positionDescription).append(suffix)
        return builder.toString()
    }

    @JvmStatic
    fun newBuilderFromChar(value: Char): StringBuilder {
        return StringBuilder().append(value)
    }

    @JvmStatic
    fun newBuilderFromString(value: String?): StringBuilder {
        return StringBuilder().append(value)
    }

    @JvmStatic
    fun newBuilderWithInt(first: String?, middle: Int, last: String?): StringBuilder {
        return StringBuilder().append(first).append(middle).append(last)
    }

    @JvmStatic
    fun newBuilderWithStrings(a: String?, b: String?): StringBuilder {
        return StringBuilder().append(a).append(b)
    }

    @JvmStatic
    fun lengthPlus(value: String?, offset: Int): Int {
        // A null value becomes "null", so null with offset 2 gives 4 + 2 = 6.
        return value.toString().length + offset
    }

    @JvmStatic
    fun newBuilderThree(a: String?, b: String?, c: String?): StringBuilder {
        return StringBuilder().append(a).append(b).append(c)
    }

    @JvmStatic
    fun putNewListLinked(map: LinkedHashMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
        return ArrayList<Any?>().also {
            map[key] = it
        }
    }
}
