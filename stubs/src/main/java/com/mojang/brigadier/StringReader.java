// Stand-in for Brigadier's StringReader: SKELETON, members to be added.
package com.mojang.brigadier;

public class StringReader {
}
