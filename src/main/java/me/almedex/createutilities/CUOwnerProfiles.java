/*
 * Converts player profiles between GameProfile and ResolvableProfile, stores them in NBT under a
 * key the caller picks, reads them back, and compares owner identities. Profiles built from loose
 * parts go through createProfile. It drops a nil UUID and blank names, copies the properties, and
 * returns null when nothing identifying is left. Reading tries the ResolvableProfile codec first,
 * then a compound with Id and Name entries, then a bare string name. Identity checks prefer UUIDs
 * and fall back to names compared without case.
 */
package me.almedex.createutilities;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.serialization.Codec;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ResolvableProfile;

import org.jetbrains.annotations.Nullable;

public final class CUOwnerProfiles {
    private static final String TEXTURES = "textures";
    // Serializes a GameProfile using the ResolvableProfile format.
    public static final Codec<GameProfile> GAME_PROFILE_CODEC = ResolvableProfile.CODEC.xmap(ResolvableProfile::gameProfile,
            CUOwnerProfiles::toResolvableProfile);

    private CUOwnerProfiles() {
    }

    @Nullable
    public static GameProfile getPlayerProfile(@Nullable Player player) {
        if (player == null) {
            return null;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            return serverPlayer.getGameProfile();
        }

        return player.getGameProfile();
    }

    @Nullable
    public static GameProfile toGameProfile(@Nullable ResolvableProfile profile) {
        return profile == null ? null : profile.gameProfile();
    }

    @Nullable
    public static ResolvableProfile toResolvableProfile(@Nullable GameProfile profile) {
        if (profile == null) {
            return null;
        }

        return createProfile(profile.getId(), profile.getName(), profile.getProperties());
    }

    @Nullable
    public static ResolvableProfile createProfile(@Nullable UUID id, @Nullable String name, @Nullable PropertyMap properties) {
        UUID sanitizedId = sanitizeId(id);
        String sanitizedName = sanitizeName(name);
        // The properties go into a fresh map, so later changes to the caller's map do not reach
        // the new profile.
        PropertyMap propertyCopy = copyProperties(properties);

        // Example: a nil UUID, the name "  " and null properties all sanitize to nothing, so this
        // returns null instead of an empty profile.
        if (sanitizedId == null && sanitizedName == null && propertyCopy.isEmpty()) {
            return null;
        }

        return new ResolvableProfile(
                Optional.ofNullable(sanitizedName),
                Optional.ofNullable(sanitizedId),
                propertyCopy
        );
    }

    /**
     * Converts first, so a GameProfile with no usable id, name or properties removes the key, the
     * same as a null one.
     */
    public static void writeProfile(CompoundTag tag, String key, @Nullable GameProfile profile) {
        writeProfile(tag, key, toResolvableProfile(profile));
    }

    public static void writeProfile(CompoundTag tag, String key, @Nullable ResolvableProfile profile) {
        if (profile == null) {
            tag.remove(key);
            return;
        }

        // resultOrPartial logs the error and yields any partial result. The key is written only
        // when some encoded value comes back; otherwise its previous content stays.
        ResolvableProfile.CODEC.encodeStart(NbtOps.INSTANCE, profile)
                .resultOrPartial(error -> CreateUtilities.LOGGER.warn("Failed to encode owner profile for {}: {}", key, error))
                .ifPresent(encoded -> tag.put(key, encoded));

        logProfileState("Saved owner profile to " + key, profile);
    }

    @Nullable
    public static ResolvableProfile readProfile(CompoundTag tag, String key) {
        if (!tag.contains(key)) {
            return null;
        }

        Tag rawProfile = tag.get(key);
        if (rawProfile instanceof CompoundTag profileTag) {
            Optional<ResolvableProfile> parsed = ResolvableProfile.CODEC.parse(NbtOps.INSTANCE, profileTag)
                    .resultOrPartial(error -> CreateUtilities.LOGGER.warn("Failed to parse owner profile from {}: {}", key, error))
                    .filter(profile -> profile.id().isPresent() || profile.name().isPresent() || !profile.properties().isEmpty());
            if (parsed.isPresent()) {
                ResolvableProfile profile = parsed.get();
                logProfileState("Loaded owner profile from " + key, profile);
                return profile;
            }

            // Reached when the codec could not parse the compound or found no owner in it, as with
            // legacy keys. A compound with neither a usable id nor a name still gives null.
            ResolvableProfile legacyProfile = readLegacyProfile(profileTag, "Id", "Name");
            if (legacyProfile != null) {
                logProfileState("Migrated legacy owner profile from " + key, legacyProfile);
            }
            return legacyProfile;
        }

        // A plain string tag becomes a name-only profile, and a blank string gives null.
        if (rawProfile != null && rawProfile.getId() == Tag.TAG_STRING) {
            ResolvableProfile legacyProfile = createProfile(null, tag.getString(key), null);
            if (legacyProfile != null) {
                logProfileState("Migrated string owner profile from " + key, legacyProfile);
            }
            return legacyProfile;
        }

        return null;
    }

    @Nullable
    public static ResolvableProfile readLegacyProfile(CompoundTag tag, String idKey, String nameKey) {
        // hasUUID only accepts the int-array UUID form, so an Id stored any other way is skipped
        // and only the name is kept.
        UUID id = tag.hasUUID(idKey) ? tag.getUUID(idKey) : null;
        String name = tag.contains(nameKey, Tag.TAG_STRING) ? tag.getString(nameKey) : null;
        return createProfile(id, name, null);
    }

    /**
     * Two profiles match when both have usable UUIDs and those are equal. Otherwise they match
     * when both have non-blank names that are equal ignoring case.
     */
    public static boolean sameOwnerIdentity(@Nullable GameProfile first, @Nullable GameProfile second) {
        if (first == second) {
            return true;
        }

        if (first == null || second == null) {
            return false;
        }

        UUID firstId = sanitizeId(first.getId());
        UUID secondId = sanitizeId(second.getId());
        if (firstId != null && secondId != null) {
            return firstId.equals(secondId);
        }

        String firstName = sanitizeName(first.getName());
        String secondName = sanitizeName(second.getName());
        if (firstName != null && secondName != null) {
            return firstName.equalsIgnoreCase(secondName);
        }

        // Reached when at least one side lacks a UUID and at least one lacks a name, so this
        // matches only when both have neither. An id-only profile against a name-only one gives
        // false.
        return Objects.equals(firstId, secondId) && Objects.equals(normalizeName(firstName), normalizeName(secondName));
    }

    public static boolean sameOwnerIdentity(@Nullable ResolvableProfile first, @Nullable ResolvableProfile second) {
        return sameOwnerIdentity(toGameProfile(first), toGameProfile(second));
    }

    /**
     * Hashes the trimmed, lower-cased name when there is one, otherwise the UUID, and gives 0 for
     * a null profile or one with neither.
     */
    public static int ownerIdentityHash(@Nullable GameProfile profile) {
        if (profile == null) {
            return 0;
        }

        String name = sanitizeName(profile.getName());
        if (name != null) {
            return normalizeName(name).hashCode();
        }

        UUID id = sanitizeId(profile.getId());
        return id != null ? id.hashCode() : 0;
    }

    public static boolean hasTextures(@Nullable ResolvableProfile profile) {
        return profile != null && !profile.properties().get(TEXTURES).isEmpty();
    }

    public static void logProfileState(String context, @Nullable ResolvableProfile profile) {
        // Returns before any work unless debug logging is on, because this runs on each save and
        // each successful load.
        if (!CreateUtilities.LOGGER.isDebugEnabled()) {
            return;
        }

        GameProfile gameProfile = toGameProfile(profile);
        UUID id = gameProfile != null ? sanitizeId(gameProfile.getId()) : null;
        String name = gameProfile != null ? sanitizeName(gameProfile.getName()) : null;
        boolean hasTextures = hasTextures(profile);
        boolean resolved = profile != null && profile.isResolved();

        CreateUtilities.LOGGER.debug(
                "{} | ownerUuid={} ownerName={} hasTextures={} resolved={}",
                context,
                id,
                name,
                hasTextures,
                resolved
        );
    }

    @Nullable
    private static UUID sanitizeId(@Nullable UUID id) {
        // Util.NIL_UUID is treated the same as a missing id.
        if (id == null || Util.NIL_UUID.equals(id)) {
            return null;
        }

        return id;
    }

    @Nullable
    private static String sanitizeName(@Nullable String name) {
        if (name == null) {
            return null;
        }

        // " Steve " becomes "Steve", and "   " becomes null.
        String trimmed = name.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    private static String normalizeName(@Nullable String name) {
        // Locale.ROOT keeps the result independent of the default locale; null stays null.
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }

    private static PropertyMap copyProperties(@Nullable PropertyMap properties) {
        PropertyMap copy = new PropertyMap();
        if (properties != null) {
            copy.putAll(properties);
        }
        return copy;
    }
}
