// Stands in for Minecraft's NBT IntArrayTag.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Record equality compares array identity; Minecraft's compares contents.
 */
public record IntArrayTag(int[] value) implements Tag {
    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public String toString() {
        return "[I;" + Arrays.toString(value).substring(1);
    }
}
