// Stand-in for Minecraft's LogUtils: SKELETON, members to be added.
package com.mojang.logging;

public class LogUtils {
}
