// Stands in for Minecraft's NBT StringTag.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public String toString() {
        return '"' + value + '"';
    }
}
