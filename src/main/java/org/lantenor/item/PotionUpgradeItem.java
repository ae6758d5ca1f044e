/*
 * A plain item subclass with no behaviour of its own.
 */
package org.lantenor.item;

import net.minecraft.world.item.Item;

public class PotionUpgradeItem extends Item {
    public PotionUpgradeItem(Item.Properties properties) {
        super(properties);
    }
}
