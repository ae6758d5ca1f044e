// Stand-in for Minecraft's ListTag: an NBT list whose elements all share one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag extends java.util.AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte elementType;

    /** Type id of the elements, 0 while the list is empty and untyped. */
    public byte getElementType() {
        return elementType;
    }

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        checkType(tag);
        return items.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag);
        items.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag removed = items.remove(index);
        if (items.isEmpty()) {
            elementType = 0;
        }
        return removed;
    }

    private void checkType(Tag tag) {
        if (tag.getId() == 0) {
            throw new UnsupportedOperationException("Invalid tag type 0");
        }
        if (elementType == 0) {
            elementType = tag.getId();
        } else if (elementType != tag.getId()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId()
                    + " to list of " + elementType);
        }
    }

    /** getCompound: the compound at index, or a new empty one when it is not a compound. */
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag compound) {
            return compound;
        }
        return new CompoundTag();
    }

    /** getString: the string at index, or "" when there is none. */
    public String m_128778_(int index) {
        // Minecraft's getString gives a non-string element's text form, such as 5 for an int tag,
        // where this stub gives the empty string.
        if (index >= 0 && index < items.size() && items.get(index) instanceof StringTag string) {
            return string.getAsString();
        }
        return "";
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : items) {
            copy.add(tag.m_6426_());
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag other && items.equals(other.items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            out.append(i == 0 ? "" : ",").append(items.get(i));
        }
        return out.append(']').toString();
    }
}
