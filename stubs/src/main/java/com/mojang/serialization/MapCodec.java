// Stand-in for DataFixerUpper's MapCodec: decodes one named field of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;

    public MapCodec(String name, Codec<A> codec) {
        this.name = name;
        this.codec = codec;
    }

    /** Decodes the field; a missing field is an error. */
    public A decode(JsonObject object) {
        JsonElement value = object.get(name);
        if (value == null) {
            // Throws where DataFixerUpper returns an error DataResult.
            throw new IllegalArgumentException("No key " + name + " in " + object);
        }
        return codec.decodeJson(value);
    }

    /** Pairs this field with the record getter, as one field of a RecordCodecBuilder group. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this::decode);
    }
}
