/*
 * Categories that CompanionSpellRoles assigns to spell ids, with IGNORE as fallback.
 */
package org.lantenor.spell;

public enum CompanionSpellRole {
    SELF_HEAL,
    SELF_BUFF,
    SELF_ESCAPE,
    ALLY_HEAL,
    ALLY_BUFF,
    ENEMY,
    TARGET_ENEMY,
    ENEMY_CLOSE,
    SUMMON,
    SUMMON_CONTROL,
    COUNTER,
    IGNORE
}
