/*
 * Lets an allied wizard find dropped items it can store, walk to them and collect them. m_8036_
 * scans only when searchCooldown has run down. A scan picks the nearest item that passes
 * isValidTarget, the companion-mode rules and canStorePickedUpItem. m_8045_ repeats those checks
 * against the search range for as long as the goal continues. m_8037_ collects the item once it is
 * in reach and otherwise requests paths, throttled by repathCooldown. targetItem is the shared
 * state: it is set by a scan and cleared whenever a check fails, a path fails or m_8041_ runs.
 */
package org.lantenor.goal;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionMode;

public class WizardSeekDroppedItemGoal extends Goal {
    private final AlliedWizardEntity wizard;
    @Nullable
    private ItemEntity targetItem;
    /**
     * Counts down once per m_8036_ call and a scan happens only at zero, so with an interval of 20
     * the goal scans on one call in 21.
     */
    private int searchCooldown;
    /**
     * Zeroed in m_8056_ so that the first m_8037_ call of a run requests a path at once.
     */
    private int repathCooldown;

    public WizardSeekDroppedItemGoal(AlliedWizardEntity wizard) {
        this.wizard = wizard;
        // Claims MOVE and LOOK, so this goal competes with other goals that use either flag.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Clears a stale target when seeking is off or the mode forbids it; this exit does not
        // count the scan cooldown down.
        if (!this.wizard.canSeekDroppedItems() || !this.canSeekByCompanionMode()) {
            this.targetItem = null;
            return false;
        }

        if (this.searchCooldown > 0) {
            this.searchCooldown--;
            return false;
        }

        // The cooldown is reset before the scan, so an empty scan still waits a full interval.
        this.searchCooldown = WizardGameplayConfig.ITEM_SCAN_INTERVAL_TICKS.get();
        this.targetItem = this.findNearestStorableItem();
        return this.targetItem != null;
    }

    @Override
    public boolean m_8045_() {
        // isValidTarget comes before the distance and stack checks, so a null target
        // short-circuits to false rather than being dereferenced; this range test is not capped
        // vertically, unlike the scan box.
        return this.wizard.canSeekDroppedItems()
            && this.canSeekByCompanionMode()
            && this.isValidTarget(this.targetItem)
            && this.wizard.m_20280_(this.targetItem) <= itemSearchRangeSqr()
            && this.isAllowedByCompanionMode(this.targetItem)
            && this.wizard.canStorePickedUpItem(this.targetItem.m_32055_());
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        this.repathCooldown = 0;
        this.wizard.setSeekingDroppedItem(true);
    }

    @Override
    public void m_8041_() {
        this.wizard.setSeekingDroppedItem(false);
        this.wizard.m_21573_().m_26573_();
        // Forces the next run to start from a fresh scan.
        this.targetItem = null;
    }

    @Override
    public void m_8037_() {
        // A target that was taken, removed or moved out of the allowed area is dropped here, and
        // m_8045_ then ends the run.
        if (!this.isValidTarget(this.targetItem) || !this.isAllowedByCompanionMode(this.targetItem)) {
            this.targetItem = null;
            return;
        }

        this.wizard.m_21563_().m_24960_(this.targetItem, 30.0F, 30.0F);
        // The comparison is squared: a pickup distance of 1.5 gives 2.25. Within reach the wizard
        // tries to collect the item and skips pathing.
        if (this.wizard.m_20280_(this.targetItem) <= pickupDistanceSqr()) {
            this.wizard.tryCollectDroppedItem(this.targetItem);
            return;
        }

        // After each successful path request the next ten calls only count down, so a new path is
        // requested every eleventh call.
        if (this.repathCooldown > 0) {
            this.repathCooldown--;
            return;
        }

        // An unreachable item is dropped so the goal ends instead of retrying it.
        if (!this.wizard.m_21573_().m_5624_(this.targetItem, WizardGameplayConfig.ITEM_PICKUP_SPEED.get())) {
            this.targetItem = null;
            return;
        }

        this.repathCooldown = 10;
    }

    @Nullable
    private ItemEntity findNearestStorableItem() {
        double range = WizardGameplayConfig.ITEM_SEARCH_RANGE.get();
        AABB box = this.wizard.m_20191_().m_82377_(range, Math.min(4.0D, range), range);
        List<ItemEntity> candidates = this.wizard.m_9236_().m_6443_(ItemEntity.class, box, this::isValidTarget);
        return candidates.stream()
            .filter(this::isAllowedByCompanionMode)
            .filter((item) -> this.wizard.canStorePickedUpItem(item.m_32055_()))
            .min(Comparator.comparingDouble(this.wizard::m_20280_))
            .orElse(null);
    }

    private static double itemSearchRangeSqr() {
        double range = WizardGameplayConfig.ITEM_SEARCH_RANGE.get();
        return range * range;
    }

    private static double pickupDistanceSqr() {
        double distance = WizardGameplayConfig.ITEM_PICKUP_DISTANCE.get();
        return distance * distance;
    }

    private static double followPickupMaxDistanceSqr() {
        double range = WizardGameplayConfig.FOLLOW_ITEM_PICKUP_MAX_DISTANCE.get();
        return range * range;
    }

    /**
     * Item-free mode gate: STAYING never seeks. GUARDING needs a guard centre only when the
     * inside-radius setting is on. FOLLOWING needs an owner that passes m_6084_, fails m_5833_ and
     * is within the follow pickup distance. Any other mode is allowed.
     */
    private boolean canSeekByCompanionMode() {
        CompanionMode mode = this.wizard.getCompanionMode();
        if (mode == CompanionMode.STAYING) {
            return false;
        }
        if (mode == CompanionMode.GUARDING) {
            return !WizardGameplayConfig.GUARD_ONLY_PICK_ITEMS_INSIDE_RADIUS.get() || this.wizard.hasGuardCenter();
        }
        if (mode == CompanionMode.FOLLOWING) {
            Player owner = this.wizard.getOwnerPlayer();
            return owner != null && owner.m_6084_() && !owner.m_5833_()
                && this.wizard.m_20280_(owner) <= followPickupMaxDistanceSqr();
        }
        return true;
    }

    /**
     * Applies the same mode rules plus the item's position. In FOLLOWING the item is measured from
     * the owner, not the wizard, so it may lie up to twice the follow distance from the wizard.
     */
    private boolean isAllowedByCompanionMode(@Nullable ItemEntity item) {
        if (!this.isValidTarget(item)) {
            return false;
        }

        CompanionMode mode = this.wizard.getCompanionMode();
        if (mode == CompanionMode.STAYING) {
            return false;
        }
        if (mode == CompanionMode.GUARDING) {
            return !WizardGameplayConfig.GUARD_ONLY_PICK_ITEMS_INSIDE_RADIUS.get()
                || (this.wizard.hasGuardCenter() && this.wizard.isInsideGuardArea(item));
        }
        if (mode == CompanionMode.FOLLOWING) {
            Player owner = this.wizard.getOwnerPlayer();
            return owner != null && owner.m_6084_() && !owner.m_5833_()
                && this.wizard.m_20280_(owner) <= followPickupMaxDistanceSqr()
                && owner.m_20280_(item) <= followPickupMaxDistanceSqr();
        }
        return true;
    }

    /**
     * Serves as the entity query predicate and as the first step of the other checks, so later
     * code may assume a non-null item whose stack passes m_41619_.
     */
    private boolean isValidTarget(@Nullable ItemEntity item) {
        return item != null && item.m_6084_() && !item.m_32063_() && !item.m_32055_().m_41619_();
    }
}
