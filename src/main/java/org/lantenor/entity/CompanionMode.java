package org.lantenor.entity;

/**
 * Movement behaviour of a companion: follow the owner, hold a spot, guard an area or roam.
 */
public enum CompanionMode {
    /**
     * Ids are what gets saved and matched by byId and isValidId; keep them unique and unchanged,
     * or stored modes load as something else.
     */
    FOLLOWING(0, "mode.lantenor.following"),
    STAYING(1, "mode.lantenor.staying"),
    GUARDING(2, "mode.lantenor.guarding"),
    WANDERING(3, "mode.lantenor.wandering");

    private final int id;
    private final String translationKey;

    CompanionMode(int id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public int getId() {
        return id;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    /**
     * Cycles in declaration order and wraps from WANDERING to FOLLOWING; a new constant must get
     * its own case or this switch stops compiling.
     */
    public CompanionMode next() {
        return switch (this) {
            case FOLLOWING -> STAYING;
            case STAYING -> GUARDING;
            case GUARDING -> WANDERING;
            case WANDERING -> FOLLOWING;
        };
    }

    public static boolean isValidId(int id) {
        for (CompanionMode mode : values()) {
            if (mode.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unknown ids fall back to FOLLOWING, the synced default, so corrupt saved values still load.
     */
    public static CompanionMode byId(int id) {
        for (CompanionMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return FOLLOWING;
    }
}
