// Stand-in for Iron's Spells's MagicData: a caster's current cast (spell, level, ticks left) and its extra cast data.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.spells.ICastData;

import javax.annotation.Nullable;

public class MagicData {
    private boolean casting;
    @Nullable
    private String castingSpellId;
    private int castingSpellLevel;
    private int castDuration;
    private int castDurationRemaining;
    @Nullable
    private ICastData additionalCastData;

    public void initiateCast(String spellId, int spellLevel, int castDuration) {
        this.casting = true;
        this.castingSpellId = spellId;
        this.castingSpellLevel = spellLevel;
        this.castDuration = castDuration;
        this.castDurationRemaining = castDuration;
    }

    /** Counts one tick of the running cast down. */
    public void handleCastDuration() {
        this.castDurationRemaining--;
    }

    /** Ends the cast and drops its extra data. */
    public void resetCastingState() {
        this.casting = false;
        this.castingSpellId = null;
        this.castingSpellLevel = 0;
        this.castDuration = 0;
        this.castDurationRemaining = 0;
        this.additionalCastData = null;
    }

    public boolean isCasting() {
        return this.casting;
    }

    public int getCastDurationRemaining() {
        return this.castDurationRemaining;
    }

    public void setAdditionalCastData(@Nullable ICastData data) {
        this.additionalCastData = data;
    }

    @Nullable
    public ICastData getAdditionalCastData() {
        return this.additionalCastData;
    }
}
