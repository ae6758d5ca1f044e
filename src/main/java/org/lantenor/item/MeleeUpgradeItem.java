/*
 * A plain item whose constructor only passes its properties up.
 */
package org.lantenor.item;

import net.minecraft.world.item.Item;

public class MeleeUpgradeItem extends Item {
    public MeleeUpgradeItem(Item.Properties properties) {
        super(properties);
    }
}
