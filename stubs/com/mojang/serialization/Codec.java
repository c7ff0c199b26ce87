// Stand-in for DataFixerUpper's Codec: encodes to and decodes from Gson JSON only.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Double> DOUBLE = of(JsonPrimitive::new, JsonElement::getAsDouble);
    Codec<Long> LONG = of(JsonPrimitive::new, JsonElement::getAsLong);

    JsonElement encodeJson(A value);

    A decodeJson(JsonElement json);

    private static <A> Codec<A> of(Function<A, JsonElement> encode, Function<JsonElement, A> decode) {
        return new Codec<>() {
            @Override
            public JsonElement encodeJson(A value) { return encode.apply(value); }

            @Override
            public A decodeJson(JsonElement json) { return decode.apply(json); }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public void encodeInto(A value, JsonObject into) { into.add(name, self.encodeJson(value)); }

            @Override
            public A decodeFrom(JsonObject from) {
                JsonElement json = from.get(name);
                // A missing key throws here, while DataFixerUpper's field decoder returns an error
                // DataResult instead.
                if (json == null) throw new IllegalArgumentException("No key " + name + " in " + from);
                return self.decodeJson(json);
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(list -> {
            JsonArray array = new JsonArray();
            for (A value : list) array.add(self.encodeJson(value));
            return array;
        }, json -> {
            List<A> list = new ArrayList<>();
            // A value that is not an array throws from Gson here, while DataFixerUpper returns an
            // error result.
            for (JsonElement e : json.getAsJsonArray()) list.add(self.decodeJson(e));
            return list;
        });
    }
}
