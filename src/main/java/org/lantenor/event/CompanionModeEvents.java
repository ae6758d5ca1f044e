/*
 * A class that cannot be instantiated and has no members besides its private constructor.
 */
package org.lantenor.event;

public final class CompanionModeEvents {
    private CompanionModeEvents() {
    }
}
