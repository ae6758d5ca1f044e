// Stand-in for Iron's Spells's Messages: SKELETON, members to be added.
package io.redspace.ironsspellbooks.setup;

public class Messages {
}
