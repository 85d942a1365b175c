/*
 * Gson TypeAdapterFactory for Map types, writing each map either as a JSON object keyed by strings
 * or as an array of [key, value] pairs. create resolves the key and value types, fetches an
 * adapter for each plus a constructor for the concrete map, and builds a MapTypeAdapter from them.
 * Reading accepts both shapes. Writing uses the object shape unless complexMapKeySerialization is
 * on and some key serializes to an array or object.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapt a {@link Map}. Although {@code Map} is not a collection on its own, GSON
 * treats a map as a collection of {@link Map.Entry} objects.
 */
public final class MapTypeAdapterFactory implements TypeAdapterFactory {
    public final ConstructorConstructor constructorConstructor;
    public final boolean complexMapKeySerialization;

    public MapTypeAdapterFactory(ConstructorConstructor constructorConstructor, boolean complexMapKeySerialization) {
        this.constructorConstructor = constructorConstructor;
        this.complexMapKeySerialization = complexMapKeySerialization;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Type mapType = type.getType();

        Class<? super T> rawType = type.getRawType();
        // Returning null tells Gson this factory does not handle the type, so the next factory is
        // tried.
        if (!Map.class.isAssignableFrom(rawType)) {
            return null;
        }

        // Index 0 holds the key type and index 1 the value type, taken from the map's type
        // arguments.
        Type[] keyAndValueTypes = $Gson$Types.getMapKeyAndValueTypes(mapType, $Gson$Types.getRawType(mapType));
        TypeAdapter<?> keyAdapter = getKeyAdapter(gson, keyAndValueTypes[0]);
        TypeAdapter<?> valueAdapter = gson.getAdapter(TypeToken.get(keyAndValueTypes[1]));
        ObjectConstructor<T> constructor = constructorConstructor.get(type);

        @SuppressWarnings({"unchecked", "rawtypes"})
        // we don't define a type parameter for the key or value types
        TypeAdapter<T> result = new MapTypeAdapter(gson, keyAndValueTypes[0], keyAdapter,
                keyAndValueTypes[1], valueAdapter, constructor);
        return result;
    }

    public final TypeAdapter<?> getKeyAdapter(Gson context, Type keyType) {
        // Boolean keys get an adapter that reads them from strings, because JSON object names are
        // strings; the name "true" is read back as the boolean key true.
        return (keyType == boolean.class || keyType == Boolean.class)
                ? TypeAdapters.BOOLEAN_AS_STRING
                : context.getAdapter(TypeToken.get(keyType));
    }

    public final class MapTypeAdapter<K, V> extends TypeAdapter<Map<K, V>> {
        public final TypeAdapter<K> keyTypeAdapter;
        public final TypeAdapter<V> valueTypeAdapter;
        public final ObjectConstructor<? extends Map<K, V>> constructor;

        public MapTypeAdapter(Gson context, Type keyType, TypeAdapter<K> keyTypeAdapter,
                              Type valueType, TypeAdapter<V> valueTypeAdapter,
                              ObjectConstructor<? extends Map<K, V>> constructor) {
            // Both adapters are wrapped so that, when writing, a value whose runtime class is more
            // specific than the declared type can use that class's adapter.
            this.keyTypeAdapter =
                    new TypeAdapterRuntimeTypeWrapper<>(context, keyTypeAdapter, keyType);
            this.valueTypeAdapter =
                    new TypeAdapterRuntimeTypeWrapper<>(context, valueTypeAdapter, valueType);
            this.constructor = constructor;
        }

        public final String keyToString(JsonElement keyElement) {
            // A number key becomes String.valueOf of it, so 1.5 becomes "1.5"; booleans become
            // "true" or "false", strings stay unchanged and a JSON null becomes "null".
            if (keyElement.isJsonPrimitive()) {
                JsonPrimitive primitive = keyElement.getAsJsonPrimitive();
                if (primitive.isNumber()) {
                    return String.valueOf(primitive.getAsNumber());
                } else if (primitive.isBoolean()) {
                    return Boolean.toString(primitive.getAsBoolean());
                } else if (primitive.isString()) {
                    return primitive.getAsString();
                } else {
                    throw new AssertionError();
                }
            } else if (keyElement.isJsonNull()) {
                return "null";
            } else {
                throw new AssertionError();
            }
        }

        @Override
        public Map<K, V> read(JsonReader in) throws IOException {
            JsonToken peek = in.peek();
            if (peek == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            Map<K, V> map = constructor.construct();

            // In the array form, each element is a two-element array holding the key and then the
            // value, as written when keys are complex.
            if (peek == JsonToken.BEGIN_ARRAY) {
                in.beginArray();
                while (in.hasNext()) {
                    in.beginArray();
                    K key = keyTypeAdapter.read(in);
                    V value = valueTypeAdapter.read(in);
                    // Duplicates are found through put's return value, so a key repeated after a
                    // null value replaces it without an error.
                    V replaced = map.put(key, value);
                    if (replaced != null) {
                        throw new JsonSyntaxException("duplicate key: " + key);
                    }
                    in.endArray();
                }
                in.endArray();
            } else {
                in.beginObject();
                while (in.hasNext()) {
                    // Makes the pending property name readable as a value, so the key adapter can
                    // parse it; for example, an Integer key adapter reads the name "7" as 7.
                    JsonReaderInternalAccess.INSTANCE.promoteNameToValue(in);
                    K key = keyTypeAdapter.read(in);
                    V value = valueTypeAdapter.read(in);
                    V replaced = map.put(key, value);
                    if (replaced != null) {
                        throw new JsonSyntaxException("duplicate key: " + key);
                    }
                }
                in.endObject();
            }
            return map;
        }

        @Override
        public void write(JsonWriter out, Map<K, V> map) throws IOException {
            if (map == null) {
                out.nullValue();
                return;
            }

            // Simple mode writes String.valueOf(key) as the name without using the key adapter, so
            // a null key becomes "null".
            if (!complexMapKeySerialization) {
                out.beginObject();
                for (Map.Entry<K, V> entry : map.entrySet()) {
                    out.name(String.valueOf(entry.getKey()));
                    valueTypeAdapter.write(out, entry.getValue());
                }
                out.endObject();
                return;
            }

            boolean hasComplexKeys = false;
            List<JsonElement> keys = new ArrayList<>(map.size());

            List<V> values = new ArrayList<>(map.size());
            // One pass fills keys and values at matching indexes, turning each key into a tree so
            // its shape is known before anything is written.
            for (Map.Entry<K, V> entry : map.entrySet()) {
                JsonElement keyElement = keyTypeAdapter.toJsonTree(entry.getKey());
                keys.add(keyElement);
                values.add(entry.getValue());
                hasComplexKeys |= keyElement.isJsonArray() || keyElement.isJsonObject();
            }

            // If any key is an array or object, every entry uses the pair form, so {[1,2]: "a"} is
            // written as [[[1,2],"a"]]; otherwise keys go through keyToString.
            if (hasComplexKeys) {
                out.beginArray();
                for (int i = 0, size = keys.size(); i < size; i++) {
                    out.beginArray();
                    Streams.write(keys.get(i), out);
                    valueTypeAdapter.write(out, values.get(i));
                    out.endArray();
                }
                out.endArray();
            } else {
                out.beginObject();
                for (int i = 0, size = keys.size(); i < size; i++) {
                    out.name(keyToString(keys.get(i)));
                    valueTypeAdapter.write(out, values.get(i));
                }
                out.endObject();
            }
        }
    }
}
