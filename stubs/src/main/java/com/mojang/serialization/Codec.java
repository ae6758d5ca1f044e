// Stand-in for DataFixerUpper's Codec: SKELETON, members to be added.
package com.mojang.serialization;

public interface Codec<A> {
}
