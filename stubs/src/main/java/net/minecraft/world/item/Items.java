// Stand-in for Minecraft's Items: the vanilla items the mod and tests use, registered in ForgeRegistries.ITEMS.
package net.minecraft.world.item;

import java.util.UUID;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers only the few vanilla items listed here under the minecraft namespace, each built as a
 * plain Item or a private gear class rather than Minecraft's own item classes.
 */
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item POTION = register("potion", new Item(new Item.Properties().m_41487_(1)));
    /** SPLASH_POTION */
    public static final Item f_42736_ = register("splash_potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item IRON_SWORD = register("iron_sword", Gear.weapon(5.0D, -2.4D));
    public static final Item DIAMOND_SWORD = register("diamond_sword", Gear.weapon(6.0D, -2.4D));
    public static final Item IRON_HELMET = register("iron_helmet", Gear.armor(EquipmentSlot.HEAD, 2.0D));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", Gear.armor(EquipmentSlot.CHEST, 6.0D));
    public static final Item IRON_LEGGINGS = register("iron_leggings", Gear.armor(EquipmentSlot.LEGS, 5.0D));
    public static final Item IRON_BOOTS = register("iron_boots", Gear.armor(EquipmentSlot.FEET, 2.0D));

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }

    /** Weapons and armour: an equipment slot and the attribute modifiers they give there. */
    private static final class Gear extends Item {
        private static final UUID ATTACK_DAMAGE_ID = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
        private static final UUID ATTACK_SPEED_ID = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");

        @Nullable
        private final EquipmentSlot wornSlot;
        private final EquipmentSlot modifierSlot;
        private final Multimap<Attribute, AttributeModifier> modifiers;

        private Gear(@Nullable EquipmentSlot wornSlot, EquipmentSlot modifierSlot,
                Multimap<Attribute, AttributeModifier> modifiers) {
            super(new Item.Properties().m_41487_(1));
            this.wornSlot = wornSlot;
            this.modifierSlot = modifierSlot;
            this.modifiers = modifiers;
        }

        static Gear weapon(double attackDamage, double attackSpeed) {
            return new Gear(null, EquipmentSlot.MAINHAND, ImmutableMultimap.of(
                    Attributes.f_22281_, new AttributeModifier(ATTACK_DAMAGE_ID, "Weapon modifier", attackDamage,
                            AttributeModifier.Operation.ADDITION),
                    Attributes.f_22283_, new AttributeModifier(ATTACK_SPEED_ID, "Weapon modifier", attackSpeed,
                            AttributeModifier.Operation.ADDITION)));
        }

        static Gear armor(EquipmentSlot slot, double armor) {
            // The armour modifier id is derived from the slot name here, while Minecraft's armour
            // uses a fixed id per slot; Minecraft's armour also adds a toughness modifier, which
            // this stub leaves out.
            UUID id = UUID.nameUUIDFromBytes(("Armor modifier " + slot.name()).getBytes());
            return new Gear(slot, slot, ImmutableMultimap.of(
                    Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", armor,
                            AttributeModifier.Operation.ADDITION)));
        }

        @Override
        @Nullable
        public EquipmentSlot getEquipmentSlot(ItemStack stack) {
            return this.wornSlot;
        }

        @Override
        public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
            return slot == this.modifierSlot ? this.modifiers : ImmutableMultimap.of();
        }
    }
}
