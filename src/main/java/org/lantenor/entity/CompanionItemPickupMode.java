/*
 * Three item-pickup modes, each with a stored numeric id and a translation key. next cycles
 * DISABLED, NEARBY, SEEK and back, which differs from declaration order. byId decodes a stored id.
 */
package org.lantenor.entity;

/**
 * Item-pickup scope of a companion.
 */
public enum CompanionItemPickupMode {
    NEARBY(0, "pickup_mode.lantenor.nearby"), DISABLED(1,
            "pickup_mode.lantenor.disabled"), SEEK(2,
            "pickup_mode.lantenor.seek");

    private final int id;
    private final String translationKey;

    CompanionItemPickupMode(int id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public int getId() {
        return id;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public CompanionItemPickupMode next() {
        return switch (this) {
            case DISABLED -> NEARBY;
            case NEARBY -> SEEK;
            case SEEK -> DISABLED;
        };
    }

    public static CompanionItemPickupMode byId(int id) {
        for (CompanionItemPickupMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        // An unrecognised id, for example 5, yields DISABLED, so a bad stored value turns pickup
        // off.
        return DISABLED;
    }
}
