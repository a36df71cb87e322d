/*
 * Room type converters for the finance tables: id lists are stored as JSON text through Gson, and
 * transaction types as their Int value.
 */
package im.actor.core.modules.finance.storage

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.entity.content.system.TransactionContent

object FinanceTypeConverters {

    @TypeConverter
    fun longListToString(list: List<Long>): String {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun stringToLongList(json: String): List<Long> {
        // The TypeToken keeps the element type, so Gson parses "[1,2]" into Long values rather
        // than its default Doubles.
        return Gson().fromJson(json, object : TypeToken<List<Long>>() {}.type)
    }

    @TypeConverter
    fun intListToString(list: List<Int>): String {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun stringToIntList(json: String): List<Int> {
        return Gson().fromJson(json, object : TypeToken<List<Int>>() {}.type)
    }

    /**
     * The type is stored by its value, as the balance query in SourceDao compares it with 0 and 1.
     */
    @TypeConverter
    fun transactionTypeToInt(type: TransactionContent.Type): Int {
        return type.value
    }

    @TypeConverter
    fun intToTransactionType(value: Int): TransactionContent.Type {
        // Inverse of transactionTypeToInt; an Int with no matching type is handled by whatever
        // TransactionContent.Type.parse does.
        return TransactionContent.Type.parse(value)
    }
}
