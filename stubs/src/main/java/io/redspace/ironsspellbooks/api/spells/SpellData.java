// Stand-in for Iron's Spells's SpellData: a spell with the level it is held at.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import java.util.Objects;

public class SpellData {
    public static final SpellData EMPTY = new SpellData(SpellRegistry.none(), 0);

    private final AbstractSpell spell;
    private final int spellLevel;
    private final boolean locked;

    public SpellData(AbstractSpell spell, int level) {
        this(spell, level, false);
    }

    public SpellData(AbstractSpell spell, int level, boolean locked) {
        this.spell = spell == null ? SpellRegistry.none() : spell;
        this.spellLevel = level;
        this.locked = locked;
    }

    public AbstractSpell getSpell() {
        return this.spell;
    }

    public int getLevel() {
        return this.spellLevel;
    }

    public boolean isLocked() {
        return this.locked;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SpellData data && data.spell == this.spell && data.spellLevel == this.spellLevel;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.spell.getSpellId(), this.spellLevel);
    }

    @Override
    public String toString() {
        return this.spell.getSpellId() + "@" + this.spellLevel;
    }
}
