// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record codec from fields decoded out of one JSON object.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;

import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<O, F> getter;
    private final Function<JsonObject, F> decoder;

    private RecordCodecBuilder(Function<O, F> getter, Function<JsonObject, F> decoder) {
        this.getter = getter;
        this.decoder = decoder;
    }

    /** A field: how to read it from the record and how to decode it from the record's JSON object. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, Function<JsonObject, F> decoder) {
        return new RecordCodecBuilder<>(getter, decoder);
    }

    private static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    /** A codec decoding a JSON object through the fields and constructor the builder function gives. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return json -> {
            // Throws here; DataFixerUpper gives an error DataResult instead.
            if (!json.isJsonObject()) {
                throw new IllegalArgumentException("Not a JSON object: " + json);
            }
            return record.decoder.apply(json.getAsJsonObject());
        };
    }

    /** Type constructor marker for record builders of O. */
    public static final class Mu<O> implements K1 {
        private Mu() {
        }
    }

    /** Groups fields and maps decoded field values to the record. */
    public static final class Instance<O> {
        private Instance() {
        }

        public <F1> Products.P1<Mu<O>, F1> group(App<Mu<O>, F1> f1) {
            return new Products.P1<>(f1);
        }

        /** The field decoded, then passed through function (used by Products.P1.apply). */
        @SuppressWarnings("unchecked")
        public <F extends K1, T, R> App<F, R> map(Function<T, R> function, App<F, T> field) {
            RecordCodecBuilder<O, T> source = (RecordCodecBuilder<O, T>) field;
            // Encoding always throws; DataFixerUpper encodes each field through its getter.
            return (App<F, R>) new RecordCodecBuilder<O, R>(
                    record -> { throw new UnsupportedOperationException("encoding is not supported"); },
                    json -> function.apply(source.decoder.apply(json)));
        }
    }
}
