// Stand-in for DataFixerUpper's MapCodec: fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Writes the value's fields into the object. */
    public abstract void encodeInto(A value, JsonObject into);

    /** Reads the value from the object's fields. */
    public abstract A decodeFrom(JsonObject from);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>((o, json) -> encodeInto(getter.apply(o), json), this::decodeFrom);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public void encodeInto(S value, JsonObject into) { self.encodeInto(from.apply(value), into); }

            @Override
            public S decodeFrom(JsonObject json) { return to.apply(self.decodeFrom(json)); }
        };
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public JsonElement encodeJson(A value) {
                JsonObject json = new JsonObject();
                self.encodeInto(value, json);
                return json;
            }

            @Override
            public A decodeJson(JsonElement json) { return self.decodeFrom(json.getAsJsonObject()); }
        };
    }
}
