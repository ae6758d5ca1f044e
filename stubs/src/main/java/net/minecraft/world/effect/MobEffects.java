// Stand-in for Minecraft's MobEffects: the vanilla effects, registered as "minecraft:<name>" with their plain actions.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MobEffects {
    private static final MobEffect SPEED = register("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 0x7CAFC6))
            .addAttributeModifier(Attributes.f_22279_, modifierId("speed"), 0.2D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    private static final MobEffect SLOWNESS = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x5A6C81))
            .addAttributeModifier(Attributes.f_22279_, modifierId("slowness"), -0.15D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    private static final MobEffect HASTE = register("haste", new MobEffect(MobEffectCategory.BENEFICIAL, 0xD9C043))
            .addAttributeModifier(Attributes.f_22283_, modifierId("haste"), 0.1D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    private static final MobEffect MINING_FATIGUE = register("mining_fatigue", new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217))
            .addAttributeModifier(Attributes.f_22283_, modifierId("mining_fatigue"), -0.1D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    private static final MobEffect STRENGTH = register("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 0x932423))
            .addAttributeModifier(Attributes.f_22281_, modifierId("strength"), 3.0D, AttributeModifier.Operation.ADDITION);
    /** HEAL (instant health) */
    public static final MobEffect f_19601_ = register("instant_health", new Instant(MobEffectCategory.BENEFICIAL, 0xF82423, true));
    /** HARM (instant damage) */
    public static final MobEffect f_19602_ = register("instant_damage", new Instant(MobEffectCategory.HARMFUL, 0x430A09, false));
    private static final MobEffect JUMP_BOOST = register("jump_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 0x22FF4C));
    private static final MobEffect NAUSEA = register("nausea", new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
    private static final MobEffect REGENERATION = register("regeneration", new Periodic(MobEffectCategory.BENEFICIAL, 0xCD5CAB, 50) {
        @Override
        public void applyEffectTick(LivingEntity entity, int amplifier) {
            if (entity.m_21223_() < entity.m_21233_()) {
                entity.m_5634_(1.0F);
            }
        }
    });
    private static final MobEffect RESISTANCE = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x99453A));
    private static final MobEffect FIRE_RESISTANCE = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xE49A3A));
    private static final MobEffect WATER_BREATHING = register("water_breathing", new MobEffect(MobEffectCategory.BENEFICIAL, 0x2E5299));
    private static final MobEffect INVISIBILITY = register("invisibility", new MobEffect(MobEffectCategory.BENEFICIAL, 0x7F8392));
    private static final MobEffect BLINDNESS = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    private static final MobEffect NIGHT_VISION = register("night_vision", new MobEffect(MobEffectCategory.BENEFICIAL, 0x1F1FA1));
    /**
     * Minecraft's hunger adds exhaustion to players on every tick, while this one has no action.
     */
    private static final MobEffect HUNGER = register("hunger", new MobEffect(MobEffectCategory.HARMFUL, 0x587653));
    private static final MobEffect WEAKNESS = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48))
            .addAttributeModifier(Attributes.f_22281_, modifierId("weakness"), -4.0D, AttributeModifier.Operation.ADDITION);
    private static final MobEffect POISON = register("poison", new Periodic(MobEffectCategory.HARMFUL, 0x4E9331, 25) {
        @Override
        public void applyEffectTick(LivingEntity entity, int amplifier) {
            if (entity.m_21223_() > 1.0F) {
                entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
            }
        }
    });
    private static final MobEffect WITHER = register("wither", new Periodic(MobEffectCategory.HARMFUL, 0x352A27, 40) {
        @Override
        public void applyEffectTick(LivingEntity entity, int amplifier) {
            entity.m_6469_(entity.m_269291_().m_269251_(), 1.0F);
        }
    });
    /**
     * Minecraft also lowers health to the new maximum when health boost ends, but the plain
     * removal here does not.
     */
    private static final MobEffect HEALTH_BOOST = register("health_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF87D23))
            .addAttributeModifier(Attributes.f_22276_, modifierId("health_boost"), 4.0D, AttributeModifier.Operation.ADDITION);
    /**
     * Minecraft's absorption grants 4 × (amplifier + 1) absorption points while active and takes
     * them away at the end, but this one does nothing.
     */
    private static final MobEffect ABSORPTION = register("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5));
    /**
     * Minecraft's saturation fills a player's food and saturation when applied; here it is only
     * marked instant, never ticks and has no action.
     */
    private static final MobEffect SATURATION = register("saturation", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF82423) {
        @Override
        public boolean m_8093_() {
            return true;
        }
    });
    private static final MobEffect GLOWING = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    /** LEVITATION */
    public static final MobEffect f_19620_ = register("levitation", new MobEffect(MobEffectCategory.HARMFUL, 0xCEFFFF));
    /**
     * Minecraft's luck and unluck change the luck attribute by +1 and -1 per level, while here
     * they carry no modifier.
     */
    private static final MobEffect LUCK = register("luck", new MobEffect(MobEffectCategory.BENEFICIAL, 0x339900));
    private static final MobEffect UNLUCK = register("unluck", new MobEffect(MobEffectCategory.HARMFUL, 0xC0A44D));
    private static final MobEffect SLOW_FALLING = register("slow_falling", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFEFD1));
    private static final MobEffect CONDUIT_POWER = register("conduit_power", new MobEffect(MobEffectCategory.BENEFICIAL, 0x1DC2D1));
    private static final MobEffect DOLPHINS_GRACE = register("dolphins_grace", new MobEffect(MobEffectCategory.BENEFICIAL, 0x88A3BE));
    /**
     * Minecraft's bad omen can start a raid when its holder is in a village, while here it has no
     * action.
     */
    private static final MobEffect BAD_OMEN = register("bad_omen", new MobEffect(MobEffectCategory.NEUTRAL, 0x0B6138));
    private static final MobEffect HERO_OF_THE_VILLAGE = register("hero_of_the_village", new MobEffect(MobEffectCategory.BENEFICIAL, 0x44FF44));
    private static final MobEffect DARKNESS = register("darkness", new MobEffect(MobEffectCategory.HARMFUL, 0x292721));

    private static MobEffect register(String path, MobEffect effect) {
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", path), effect);
        return effect;
    }

    /**
     * Minecraft gives these modifiers fixed UUIDs, so these name-based ones will not match
     * modifiers saved by or looked up in the game.
     */
    private static String modifierId(String path) {
        return UUID.nameUUIDFromBytes(("minecraft:effect/" + path).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** An effect acting every {@code interval >> amplifier} ticks (every tick once that reaches 0). */
    private static class Periodic extends MobEffect {
        private final int interval;

        Periodic(MobEffectCategory category, int color, int interval) {
            super(category, color);
            this.interval = interval;
        }

        @Override
        public boolean isDurationEffectTick(int duration, int amplifier) {
            int every = interval >> amplifier;
            return every <= 0 || duration % every == 0;
        }
    }

    /**
     * Instant health / instant damage. Health heals 4 << amplifier, damage hurts 6 << amplifier (magic);
     * on undead ({@code isInvertedHealAndHarm}) the two swap. The instant form scales by the splash factor.
     */
    private static class Instant extends MobEffect {
        private final boolean healing;

        Instant(MobEffectCategory category, int color, boolean healing) {
            super(category, color);
            this.healing = healing;
        }

        @Override
        public boolean m_8093_() {
            return true;
        }

        @Override
        public boolean isDurationEffectTick(int duration, int amplifier) {
            return duration >= 1;
        }

        @Override
        public void applyEffectTick(LivingEntity entity, int amplifier) {
            apply(null, null, entity, amplifier, 1.0D);
        }

        @Override
        public void m_19461_(Entity source, Entity indirect, LivingEntity target, int amplifier, double health) {
            apply(source, indirect, target, amplifier, health);
        }

        private void apply(Entity source, Entity indirect, LivingEntity target, int amplifier, double health) {
            boolean heals = healing != target.m_21222_();
            if (heals) {
                int amount = (int) (health * (4 << amplifier) + 0.5D);
                target.m_5634_((float) Math.max(amount, 0));
            } else {
                int amount = (int) (health * (6 << amplifier) + 0.5D);
                DamageSource damage = source == null
                        ? target.m_269291_().m_269425_()
                        : target.m_269291_().m_269104_(source, indirect);
                target.m_6469_(damage, (float) amount);
            }
        }
    }
}
