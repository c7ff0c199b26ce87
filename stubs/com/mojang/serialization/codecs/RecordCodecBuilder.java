// Stand-in for DataFixerUpper's RecordCodecBuilder: a codec built from getter-bound fields.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final BiConsumer<O, JsonObject> encoder;
    private final Function<JsonObject, F> decoder;

    /** encoder writes the field(s) of an O into an object; decoder reads them back. */
    public RecordCodecBuilder(BiConsumer<O, JsonObject> encoder, Function<JsonObject, F> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public static final class Mu<O> implements K1 {
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = (RecordCodecBuilder<O, O>) builder.apply(new Instance<>());
        return new MapCodec<O>() {
            @Override
            public void encodeInto(O value, JsonObject into) { record.encoder.accept(value, into); }

            @Override
            public O decodeFrom(JsonObject from) { return record.decoder.apply(from); }
        }.codec();
    }

    public static final class Instance<O> implements Applicative<Mu<O>> {
        /**
         * Only the six-field group exists here, while DataFixerUpper's Instance has group
         * overloads for one to sixteen fields.
         */
        public <T1, T2, T3, T4, T5, T6> Products.P6<Mu<O>, T1, T2, T3, T4, T5, T6> group(
                App<Mu<O>, T1> t1, App<Mu<O>, T2> t2, App<Mu<O>, T3> t3,
                App<Mu<O>, T4> t4, App<Mu<O>, T5> t5, App<Mu<O>, T6> t6) {
            return new Products.P6<>(t1, t2, t3, t4, t5, t6);
        }

        @Override
        public <R> App<Mu<O>, R> combine(List<App<Mu<O>, ?>> parts, Function<Object[], R> make) {
            List<RecordCodecBuilder<O, ?>> fields = new ArrayList<>();
            for (App<Mu<O>, ?> part : parts) fields.add((RecordCodecBuilder<O, ?>) part);
            return new RecordCodecBuilder<O, R>((o, json) -> fields.forEach(f -> f.encoder.accept(o, json)), json -> {
                Object[] values = new Object[fields.size()];
                // Fields decode in order and the first failure throws, while DataFixerUpper
                // gathers failures in a DataResult.
                for (int i = 0; i < values.length; i++) values[i] = fields.get(i).decoder.apply(json);
                return make.apply(values);
            });
        }
    }
}
