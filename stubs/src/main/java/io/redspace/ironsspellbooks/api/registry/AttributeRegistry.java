// Stand-in for Iron's Spells's AttributeRegistry: SKELETON, members to be added.
package io.redspace.ironsspellbooks.api.registry;

public class AttributeRegistry {
}
