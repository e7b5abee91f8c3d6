// Stands in for NeoForge's ModList: the loaded mods are named, comma-separated, by the system property neoforge.mods.
package net.neoforged.fml;

import java.util.Arrays;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return Arrays.stream(System.getProperty("neoforge.mods", "").split(",")).map(String::trim).anyMatch(modId::equals);
    }
}
