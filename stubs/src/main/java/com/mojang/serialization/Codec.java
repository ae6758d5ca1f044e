// Stand-in for DataFixerUpper's Codec: decodes a value from JSON (Gson); encoding is not needed here.
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    /** Decodes the JSON; throws IllegalArgumentException (or Gson's JsonParseException) on bad input. */
    A decodeJson(JsonElement json);

    /** A codec for the named field of a JSON object, decoded with this codec. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}
