// Stand-in for Iron's Spells's SpellSlot: one filled slot of a spell container (spell data + slot index).
package io.redspace.ironsspellbooks.api.spells;

public class SpellSlot {
    private final SpellData spellData;
    private final int index;

    public SpellSlot(SpellData spellData, int index) {
        this.spellData = spellData;
        this.index = index;
    }

    public SpellData spellData() {
        return this.spellData;
    }

    public int index() {
        return this.index;
    }
}
