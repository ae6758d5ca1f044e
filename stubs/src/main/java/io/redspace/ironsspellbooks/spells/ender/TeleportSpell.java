// Stand-in for Iron's Spells's TeleportSpell: SKELETON, members to be added.
package io.redspace.ironsspellbooks.spells.ender;

public class TeleportSpell extends io.redspace.ironsspellbooks.api.spells.AbstractSpell {
}
