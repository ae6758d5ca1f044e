/*
 * A plain item that adds nothing beyond the base item class.
 */
package org.lantenor.item;

import net.minecraft.world.item.Item;

public class BagUpgradeItem extends Item {
    public BagUpgradeItem(Item.Properties properties) {
        super(properties);
    }
}
