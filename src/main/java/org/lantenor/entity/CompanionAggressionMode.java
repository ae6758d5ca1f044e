/*
 * Four combat modes for a companion, each with a stored numeric id and a translation key. The
 * predicates widen step by step: PASSIVE uses none of the owner's combat logic, NEUTRAL uses it,
 * AGGRESSIVE also attacks visible hostiles, and RAID also attacks all non-allies. next cycles in
 * declaration order and wraps around, and byId decodes a stored id.
 */
package org.lantenor.entity;

/**
 * Combat intent deciding whether the owner's combat logic is used and which targets are attacked.
 */
public enum CompanionAggressionMode {
    PASSIVE(0, "aggression.lantenor.passive"),
    NEUTRAL(1, "aggression.lantenor.neutral"),
    AGGRESSIVE(2, "aggression.lantenor.aggressive"),
    RAID(3, "aggression.lantenor.raid");

    /**
     * An explicit id separate from the ordinal, so the number that byId matches does not depend on
     * declaration order.
     */
    private final int id;
    private final String translationKey;

    CompanionAggressionMode(int id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public int getId() {
        return id;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public boolean usesOwnerCombatLogic() {
        return this != PASSIVE;
    }

    public boolean attacksVisibleHostiles() {
        return this == AGGRESSIVE || this == RAID;
    }

    public boolean attacksAllNonAllies() {
        return this == RAID;
    }

    public CompanionAggressionMode next() {
        return switch (this) {
            case PASSIVE -> NEUTRAL;
            case NEUTRAL -> AGGRESSIVE;
            case AGGRESSIVE -> RAID;
            case RAID -> PASSIVE;
        };
    }

    public static CompanionAggressionMode byId(int id) {
        for (CompanionAggressionMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        // Any unknown id, for example 7, falls back to NEUTRAL rather than failing.
        return NEUTRAL;
    }
}
