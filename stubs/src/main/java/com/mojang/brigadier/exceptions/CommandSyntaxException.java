// Stand-in for Brigadier's CommandSyntaxException: SKELETON, members to be added.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
}
