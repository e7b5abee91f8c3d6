// Stands in for Minecraft's ResolvableProfile: a profile whose parts may be missing, and its NBT codec.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Optional;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.Util;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Three components here; Minecraft's record also holds the GameProfile it builds, and its
 * gameProfile() returns that one object instead of building a new profile on each call.
 */
public record ResolvableProfile(Optional<String> name, Optional<UUID> id, PropertyMap properties) {
    /**
     * Only letters, digits and underscores pass here, while Minecraft's player-name check accepts
     * any printable ASCII character other than a space, up to 16 characters.
     */
    private static final Pattern PLAYER_NAME = Pattern.compile("[A-Za-z0-9_]{0,16}");

    // Writes and reads a compound of "name", "id" (four ints) and "properties", each optional; what it refuses is an error.
    public static final Codec<ResolvableProfile> CODEC = new Codec<>() {
        @Override
        public DataResult<Object> encode(ResolvableProfile profile) {
            if (profile == null) {
                return DataResult.error("No profile to encode");
            }

            if (!isPlayerName(profile.name)) {
                return DataResult.error("Invalid player name: " + profile.name.get());
            }

            CompoundTag tag = new CompoundTag();
            profile.name.ifPresent(name -> tag.putString("name", name));
            profile.id.ifPresent(id -> tag.putUUID("id", id));
            if (!profile.properties.isEmpty()) {
                ListTag properties = new ListTag();
                for (Property property : profile.properties.values()) {
                    CompoundTag entry = new CompoundTag();
                    entry.putString("name", property.name());
                    entry.putString("value", property.value());
                    if (property.signature() != null) {
                        entry.putString("signature", property.signature());
                    }
                    properties.add(entry);
                }
                tag.put("properties", properties);
            }
            return DataResult.success(tag);
        }

        @Override
        public DataResult<ResolvableProfile> decode(Object input) {
            if (!(input instanceof CompoundTag tag)) {
                return DataResult.error("Not a profile: " + input);
            }

            if (tag.contains("name") && !tag.contains("name", Tag.TAG_STRING) || tag.contains("id") && !tag.hasUUID("id")
                    || tag.contains("properties") && !tag.contains("properties", Tag.TAG_LIST)) {
                return DataResult.error("Wrong tag type in profile: " + tag);
            }

            Optional<String> name = tag.contains("name") ? Optional.of(tag.getString("name")) : Optional.empty();
            if (!isPlayerName(name)) {
                return DataResult.error("Invalid player name: " + name.get());
            }

            PropertyMap properties = new PropertyMap();
            for (Tag entry : tag.contains("properties") ? (ListTag) tag.get("properties") : new ListTag()) {
                if (!(entry instanceof CompoundTag property) || !property.contains("name", Tag.TAG_STRING)
                        || !property.contains("value", Tag.TAG_STRING)) {
                    return DataResult.error("Invalid profile property: " + entry);
                }
                String signature = property.contains("signature", Tag.TAG_STRING) ? property.getString("signature") : null;
                properties.put(property.getString("name"), new Property(property.getString("name"), property.getString("value"), signature));
            }
            return DataResult.success(new ResolvableProfile(name, tag.hasUUID("id") ? Optional.of(tag.getUUID("id")) : Optional.empty(), properties));
        }
    };

    private static boolean isPlayerName(Optional<String> name) {
        return name.map(value -> PLAYER_NAME.matcher(value).matches()).orElse(true);
    }

    // A missing id becomes the nil UUID and a missing name "".
    public GameProfile gameProfile() {
        GameProfile profile = new GameProfile(id.orElse(Util.NIL_UUID), name.orElse(""));
        profile.getProperties().putAll(properties);
        return profile;
    }

    public boolean isResolved() {
        return id.isPresent() && name.isPresent();
    }
}
