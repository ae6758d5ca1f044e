// Stand-in for DataFixerUpper's RecordCodecBuilder: SKELETON, members to be added.
package com.mojang.serialization.codecs;

public final class RecordCodecBuilder<O, F> {
}
