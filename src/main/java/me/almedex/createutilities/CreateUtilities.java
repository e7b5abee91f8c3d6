package me.almedex.createutilities;

import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's main class, the one NeoForge loads; its logger serves the whole mod.
 */
@Mod(CreateUtilities.MOD_ID)
public class CreateUtilities {
    public static final String MOD_ID = "createutilities";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
}
