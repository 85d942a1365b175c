/*
 * Converts between JSON and objects with Gson, plus a few helpers that read single keys or string
 * maps through org.json. Two kinds of Gson are involved: the stored instances from createGson
 * register only the Date adapter, while the private gson getter builds a new, lenient instance on
 * each access that also registers the private primitive and String adapters. Most parse methods
 * and toJson go through that getter, so null or malformed primitives come back as 0, false or ""
 * instead of failing. Every adapter instance is shared by whichever Gson holds it, which is why
 * the date formats are locked before use.
 */
package unnamed

import android.annotation.SuppressLint
import android.text.TextUtils
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.io.Reader
import java.lang.reflect.Type
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

object JsonUtils {

    private val TAG = JsonUtils::class.java.name

    /**
     * Built with serializeNulls off, so fields holding null are left out of the output entirely;
     * toJson2 switches to it when includeNulls is false, and it carries only the Date adapter, not
     * the lenient primitive ones.
     */
    val GSON_NO_NULLS: Gson = createGson(false)

    /** The shared instance for callers that parse with Gson directly (JsonUtils.DEFAULT.fromJson). */
    @JvmField
    val DEFAULT: Gson = createGson()

    /**
     * Each call yields a new Gson; serializeNulls decides whether null fields are written as JSON
     * null or omitted.
     */
    internal fun createGson(serializeNulls: Boolean = true): Gson {
        val builder = GsonBuilder()
        builder.registerTypeAdapter(Date::class.java, DateTypeAdapter())
        // 后设置的 IDENTITY 会覆盖前面的命名策略
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
        if (serializeNulls) {
            builder.serializeNulls()
        }
        val gson = builder.create()
        return gson
    }

    /**
     * 将JsonElement转换为指定bean对象
     */
    fun <V> fromJsonElement(jsonElement: JsonElement, type: Class<V>): V {
        // This and the parse methods below all call the gson getter, so each call builds a fresh
        // Gson and parses with the lenient adapters.
        return gson.fromJson(jsonElement, type)
    }

    fun <V> fromJsonElementType(jsonElement: JsonElement, type: Type): V {
        return gson.fromJson(jsonElement, type)
    }

    fun <V> fromJsonReader(reader: JsonReader, type: Class<V>): V {
        return gson.fromJson(reader, type)
    }

    fun <V> fromJsonReaderType(reader: JsonReader, type: Type): V {
        return gson.fromJson(reader, type)
    }

    fun <V> fromReader(reader: Reader, type: Class<V>): V {
        return gson.fromJson(reader, type)
    }

    fun <V> fromReaderType(reader: Reader, type: Type): V {
        return gson.fromJson(reader, type)
    }

    /** obj as JSON text. */
    fun toJson(obj: Any?): String = gson.toJson(obj)

    fun <V> fromJson(json: String?, type: Class<V>): V {
        return gson.fromJson(json, type)
    }

    fun <V> fromJsonType(json: String, type: Type): V {
        return gson.fromJson(json, type)
    }

    /**
     * Map转bean对象
     */
    fun <V> fromMap(params: Map<String, Any?>, type: Class<V>): V {
        // Round-trips through JSON text, so map keys must equal field names exactly under IDENTITY
        // naming; a value like "12" for an int field becomes 12 through IntegerJsonAdapter. The
        // getter runs twice here, building two Gson instances.
        return gson.fromJson(gson.toJson(params), type)
    }

    fun <V> fromMapType(params: Map<String, Any?>, type: Type): V? {
        return gson.fromJson(gson.toJson(params), type)
    }
    /**
     * Boxed Integer, Long, Boolean and Double get streaming TypeAdapters, while primitive int and
     * long get the tree-based JsonDeserializer/JsonSerializer pairs. A non-null Kotlin Int
     * property therefore reads through IntegerJsonAdapter, whereas an Int? property reads through
     * IntegerTypeAdapter.
     */
    private val gson: Gson
        /**
         * create a new Gson instance.
         */
        get() {
            val builder = GsonBuilder()
            builder.registerTypeAdapter(Date::class.java, DateTypeAdapter())
            builder.registerTypeAdapter(
                String::class.java,
                StringTypeAdapter()
            )
            builder.registerTypeAdapter(
                Int::class.javaObjectType,
                IntegerTypeAdapter()
            )
            builder.registerTypeAdapter(
                Long::class.javaObjectType,
                LongTypeAdapter()
            )
            builder.registerTypeAdapter(
                Boolean::class.javaObjectType,
                BooleanTypeAdapter()
            )
            builder.registerTypeAdapter(
                Double::class.javaObjectType,
                DoubleTypeAdapter()
            )
            builder.registerTypeAdapter(
                Float::class.javaPrimitiveType, FloatTypeAdapter()
            )
            builder.registerTypeAdapter(
                Int::class.java,
                IntegerJsonAdapter()
            )
            builder.registerTypeAdapter(
                Long::class.java,
                LongJsonAdapter()
            )
            builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
            // With nulls serialized, a null String or boxed number field reaches the adapter's
            // write, which then emits "" or 0 rather than omitting the field.
            builder.serializeNulls()
            val gson = builder.create()
            return gson
        }

    /**
     * Each value is stringified with toString, so nested objects become their JSON text and
     * JSONObject.NULL becomes "null"; for example {"a":1,"b":{"c":2}} gives a -> "1" and b ->
     * "{\"c\":2}". HashMap does not keep key order.
     */
    fun toStringMap(obj: JSONObject): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        val keys = obj.keys()
        var key: String
        var value: String
        while (keys.hasNext()) {
            key = keys.next()
            value = obj.opt(key).toString()
            map[key] = value
        }
        return map
    }

    @Throws(JSONException::class)
    fun getBoolean(json: String, key: String): Boolean {
        // Malformed JSON makes the JSONObject constructor throw JSONException; a missing key
        // yields false here, 0 from getInt and "" from getString.
        return JSONObject(json).optBoolean(key)
    }

    @Throws(JSONException::class)
    fun getInt(json: String, key: String): Int {
        return JSONObject(json).optInt(key)
    }

    @Throws(JSONException::class)
    fun getString(json: String, key: String): String {
        return JSONObject(json).optString(key)
    }

    /**
     * The formats array holds one pattern, but deserialize loops over it, so further patterns
     * added to the array would be tried in order.
     */
    private class DateTypeAdapter : JsonDeserializer<Date>, JsonSerializer<Date> {
        @SuppressLint("SimpleDateFormat")
        private val formats = arrayOfNulls<DateFormat>(1).apply {
            this[0] = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        }

        init {
            // Parsing and formatting share the same zone, so a date written by serialize reads
            // back as the same instant, independent of the device's local zone.
            val timeZone = TimeZone.getTimeZone("Zulu")
            for (format in formats.toList()) {
                format?.timeZone = timeZone
            }
        }

        @Throws(
            JsonParseException::class
        )
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): Date? {
            val element = json.asString
            // Empty strings and one-character values such as "0" map to null without any parse
            // attempt.
            if (TextUtils.isEmpty(element) || element.length == 1) {
                return null
            }
            for (format in formats) {
                if (format != null) {
                    try {
                        // SimpleDateFormat keeps mutable parse state and this adapter instance is
                        // shared by every parse on its Gson, so each use is locked on the format.
                        return synchronized(format) { format.parse(element) }
                    } catch (e: ParseException) {
                        TAG
                        StringBuilder().append("日期转换错误， ").append(element)
                    }
                }
            }
            // Reached only when no pattern parses the text, giving the epoch instant instead of an
            // exception.
            return Date(0)
        }

        override fun serialize(
            date: Date,
            type: Type,
            context: JsonSerializationContext
        ): JsonElement {
            // Serialization always uses the first pattern; if that slot were null the output would
            // be an empty string.
            val primary = formats[0]
            var dateFormatAsString = ""
            if (primary != null) {
                synchronized(primary) {
                    dateFormatAsString = primary.format(date)
                    Unit
                }
            }
            return JsonPrimitive(dateFormatAsString)
        }
    }

    private class IntegerTypeAdapter : TypeAdapter<Int>() {
        override fun read(jsonReader: JsonReader): Int {
            // runCatching is inline, so the returns inside the block return from read directly;
            // only an exception falls through to the 0 below.
            kotlin.runCatching {
                if (jsonReader.peek() == JsonToken.NULL) {
                    jsonReader.nextNull()
                    return 0
                }
                val result = jsonReader.nextString()
                // isDigitsOnly("") is true, so the empty check is what rejects "". A leading minus
                // is allowed, but a decimal point fails the digit test, so "1.5" reads as 0.
                if (TextUtils.isEmpty(result) || !TextUtils.isDigitsOnly(result.removePrefix("-")) || result == null) {
                    return 0
                }
                // A value outside Int range, such as "99999999999", throws NumberFormatException
                // here, which runCatching absorbs, so read returns 0.
                return result.toInt()
            }.onFailure {

            }
            return 0
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: Int?) {
            try {
                if (value != null) {
                    out.value(value)
                } else {
                    // A null Integer is written as the number 0, not as JSON null.
                    out.value(0L)
                }
            } catch (e: Exception) {
                out.value(0L)
            }
        }
    }

    private class LongTypeAdapter : TypeAdapter<Long>() {
        override fun read(jsonReader: JsonReader): Long {
            kotlin.runCatching {
                if (jsonReader.peek() === JsonToken.NULL) {
                    jsonReader.nextNull()
                    return 0
                }
                // nextLong also accepts a quoted number such as "12"; on any failure the value is
                // skipped so the reader is positioned at the next token before 0 is returned.
                return jsonReader.nextLong()
            }.onFailure {
                runCatching { jsonReader.skipValue() }
            }
            return 0
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: Long?) {
            runCatching {
                if (value != null) {
                    out.value(value)
                } else {
                    out.value(0L)
                }
            }.onFailure {
                out.value(0L)
            }
        }
    }

    private class StringTypeAdapter : TypeAdapter<String?>() {
        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): String {
            // JSON null reads as an empty string, and a bare number such as 12 is returned as its
            // text "12" by nextString.
            return if (jsonReader.peek() === JsonToken.NULL) {
                jsonReader.nextNull()
                ""
            } else jsonReader.nextString().toString()
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: String?) {
            // With serializeNulls set in the getter, a null String field lands here and is written
            // as "" instead of null.
            if (value != null) {
                out.value(value)
            } else {
                out.value("")
            }
        }
    }

    private class BooleanTypeAdapter : TypeAdapter<Boolean>() {
        override fun read(jsonReader: JsonReader): Boolean {
            kotlin.runCatching {
                if (jsonReader.peek() === JsonToken.NULL) {
                    jsonReader.nextNull()
                    return false
                }
                // Only true JSON booleans pass; a quoted "true" or a number makes nextBoolean
                // throw, the value is skipped and false is returned.
                return jsonReader.nextBoolean()
            }.onFailure {
                runCatching { jsonReader.skipValue() }
            }
            return false
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: Boolean?) {
            try {
                if (value != null) {
                    out.value(value)
                } else {
                    out.value(false)
                }
            } catch (e: Exception) {
                out.value(false)
            }
        }
    }

    private class DoubleTypeAdapter : TypeAdapter<Double>() {
        override fun read(jsonReader: JsonReader): Double {
            try {
                if (jsonReader.peek() === JsonToken.NULL) {
                    jsonReader.nextNull()
                    return 0.0
                }
                // nextDouble accepts numbers and numeric strings; anything else is skipped and
                // read as 0.0.
                return jsonReader.nextDouble()
            } catch (e: Throwable) {
                runCatching { jsonReader.skipValue() }
                return 0.0
            }
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: Double?) {
            try {
                if (value != null) {
                    out.value(value)
                } else {
                    out.value(0.0)
                }
            } catch (e: Exception) {
                out.value(0.0)
            }
        }
    }

    private class FloatTypeAdapter : TypeAdapter<Float>() {
        override fun read(jsonReader: JsonReader): Float {
            try {
                if (jsonReader.peek() === JsonToken.NULL) {
                    jsonReader.nextNull()
                    return 0.0f
                }
                // Parsed as a double and narrowed, so digits beyond float precision are lost.
                return jsonReader.nextDouble().toFloat()
            } catch (e: Throwable) {
                runCatching { jsonReader.skipValue() }
                return 0.0f
            }
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: Float?) {
            try {
                if (value != null) {
                    // The cast to Number makes Kotlin pick the value(Number) overload of
                    // JsonWriter.
                    out.value(value as Number)
                } else {
                    out.value(0.0f as Number)
                }
            } catch (e: Exception) {
                out.value(0.0f as Number)
            }
        }

    }

    private class NumberTypeAdapter : TypeAdapter<Number>() {
        override fun read(jsonReader: JsonReader): Number {
            try {
                if (jsonReader.peek() === JsonToken.NULL) {
                    jsonReader.nextNull()
                    return 0
                } else {
                    val nextInt = jsonReader.nextString()
                    return if (TextUtils.isDigitsOnly(nextInt)) nextInt.toInt() else 0
                }
            } catch (anExc: Throwable) {
                return 0
            }
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: Number?) {
            try {
                if (value == null) {
                    out.nullValue()
                } else {
                    out.value(value)
                }
            } catch (e: java.lang.Exception) {
                out.value(0L)
            }
        }
    }

    /**
     * Registered for primitive int; serialization narrows any Number with toInt, so a value of 3.9
     * would be written as 3.
     */
    private class IntegerJsonAdapter : JsonDeserializer<Int>,
        JsonSerializer<Any?> {
        fun toJsonElement(
            src: Int,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement {
            return JsonPrimitive(src)
        }

        override fun serialize(
            src: Any?,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement? {
            val newSrc = (src as Number).toInt()
            return toJsonElement(
                newSrc,
                typeOfSrc,
                context
            )
        }

        @Throws(
            JsonParseException::class
        )
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): Int {
            // json.asInt parses string primitives too, so "12" gives 12, while "abc" throws
            // NumberFormatException, which is caught here and leaves 0.
            var result = 0
            try {
                result = json.asInt
            } catch (ignore: NumberFormatException) {
            }
            return result
        }
    }

    private class LongJsonAdapter : JsonDeserializer<Long>,
        JsonSerializer<Any?> {
        fun toJsonElement(
            src: Long, typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement {
            return JsonPrimitive(src)
        }

        override fun serialize(
            src: Any?,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement? {
            // Same narrowing as the Int adapter: toLong truncates any fractional part of the
            // incoming Number.
            val newSrc = (src as Number).toLong()
            return toJsonElement(
                newSrc,
                typeOfSrc,
                context
            )
        }

        @Throws(
            JsonParseException::class
        )
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): Long {
            // Defaults to 0 when asLong cannot parse the element, so a value like "abc" reads as
            // 0L.
            var result = 0L
            try {
                result = json.asLong
            } catch (ignore: NumberFormatException) {
            }
            return result
        }
    }

    /**
     * includeNulls 为 false 时使用不输出 null 字段的 [GSON_NO_NULLS]
     */
    @JvmOverloads
    fun toJson2(obj: Any, includeNulls: Boolean = true): String {
        // The default path goes through the gson getter, where null Strings and boxed numbers are
        // written as "" and 0. The no-nulls path uses the stored instance, which drops null fields
        // instead.
        val json: String
        if (includeNulls) {
            json = gson.toJson(obj)
        } else {
            json = GSON_NO_NULLS.toJson(obj)
        }
        return json
    }
}

/** json parsed as type (a TypeToken's type) by this Gson. */
fun <V> Gson.fromJsonType(json: String?, type: Type): V = fromJson(json, type)
