/*
 * Checks CUOwnerProfiles one behaviour per test: turning players and loose parts into profiles,
 * saving them in a block's compound tag and reading them back, older stored forms included, and
 * comparing and hashing owners by id and name. Each test builds fresh fixtures from steve(), so no
 * test sees another's changes. Warnings and debug lines are checked as text, which loggedBy
 * catches from System.err while an action runs.
 */
package me.almedex.createutilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ResolvableProfile;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

class CUOwnerProfilesTest {
    private static final UUID STEVE_ID = UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7");

    static {
        // Debug logging on for the mod's logger, so that logProfileState prints.
        System.setProperty("org.slf4j.simpleLogger.log.createutilities", "debug");
    }

    /**
     * A new profile on each call; two calls still compare equal, because PropertyMap compares its
     * entries and Property is a record.
     */
    private static GameProfile steve() {
        GameProfile profile = new GameProfile(STEVE_ID, "Steve");
        profile.getProperties().put("textures", new Property("textures", "skin", "signature"));
        return profile;
    }

    /**
     * The finally block puts System.err back even when the action throws, so the output of later
     * tests is not swallowed.
     */
    private static String loggedBy(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setErr(new PrintStream(logged, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return logged.toString();
    }

    @Test
    void getPlayerProfileGivesTheProfileOfAnyPlayer() {
        GameProfile profile = steve();
        // assertSame demands the very object the player carries, not a copy, for a ServerPlayer
        // and a plain Player alike.
        assertSame(profile, CUOwnerProfiles.getPlayerProfile(new ServerPlayer(profile)));
        assertSame(profile, CUOwnerProfiles.getPlayerProfile(new Player(profile)));
        assertNull(CUOwnerProfiles.getPlayerProfile(null));
    }

    @Test
    void createProfileDropsAbsentPartsTrimsNamesAndCopiesProperties() {
        PropertyMap properties = new PropertyMap();
        ResolvableProfile profile = CUOwnerProfiles.createProfile(Util.NIL_UUID, "  Steve ", properties);
        // The map is filled after the call, yet the expected profile has an empty map, so
        // createProfile must have copied the properties; the nil UUID counts as no id and the name
        // is trimmed.
        properties.put("textures", new Property("textures", "skin", null));
        assertEquals(new ResolvableProfile(Optional.of("Steve"), Optional.empty(), new PropertyMap()), profile);
        // The nil UUID with a name blank after trimming gives no profile at all.
        assertNull(CUOwnerProfiles.createProfile(Util.NIL_UUID, "  ", new PropertyMap()));
        assertEquals(new ResolvableProfile(Optional.of("Steve"), Optional.of(STEVE_ID), steve().getProperties()),
                CUOwnerProfiles.toResolvableProfile(steve()));
        assertNull(CUOwnerProfiles.toResolvableProfile(new GameProfile(null, "")));
        assertEquals("Steve", CUOwnerProfiles.toGameProfile(profile).getName());
        assertNull(CUOwnerProfiles.toGameProfile(null));
    }

    @Test
    void writeProfileStoresTheCodecCompound() {
        CompoundTag tag = new CompoundTag();
        CUOwnerProfiles.writeProfile(tag, "Owner", steve());
        CompoundTag owner = (CompoundTag) tag.get("Owner");
        assertEquals("Steve", owner.getString("name"));
        assertEquals(STEVE_ID, owner.getUUID("id"));
        assertTrue(owner.contains("properties", Tag.TAG_LIST));
    }

    @Test
    void writeProfileKeepsTheOldValueWhenRefusedAndRemovesItOnNull() {
        CompoundTag tag = new CompoundTag();
        CUOwnerProfiles.writeProfile(tag, "Owner", steve());
        // No id and a name with spaces, which the profile codec's name pattern refuses; the
        // warning must name the key, and the earlier Steve value must stay.
        String logged = loggedBy(() -> CUOwnerProfiles.writeProfile(tag, "Owner", new GameProfile(null, "no player name")));
        assertTrue(logged.contains("WARN createutilities - Failed to encode owner profile for Owner"), logged);
        assertEquals("Steve", ((CompoundTag) tag.get("Owner")).getString("name"));
        // The cast chooses the ResolvableProfile overload of writeProfile; null removes the key
        // instead of writing anything.
        CUOwnerProfiles.writeProfile(tag, "Owner", (ResolvableProfile) null);
        assertFalse(tag.contains("Owner"));
    }

    @Test
    void readProfileLoadsWhatWriteProfileSaved() {
        CompoundTag tag = new CompoundTag();
        CUOwnerProfiles.writeProfile(tag, "Owner", steve());
        assertEquals(CUOwnerProfiles.toResolvableProfile(steve()), CUOwnerProfiles.readProfile(tag, "Owner"));
    }

    @Test
    void readProfileMigratesLegacyFormsAndGivesNullForOthers() {
        // The older form has capitalised Id and Name keys and a padded name; it must migrate to
        // the profile that createProfile gives for the trimmed name.
        CompoundTag legacy = new CompoundTag();
        legacy.putUUID("Id", STEVE_ID);
        legacy.putString("Name", " Steve ");
        CompoundTag tag = new CompoundTag();
        tag.put("Owner", legacy);
        assertEquals(CUOwnerProfiles.createProfile(STEVE_ID, "Steve", null), CUOwnerProfiles.readProfile(tag, "Owner"));
        tag.put("Owner", new CompoundTag());
        assertNull(CUOwnerProfiles.readProfile(tag, "Owner"));
        tag.putString("Owner", " Alex ");
        assertEquals(CUOwnerProfiles.createProfile(null, "Alex", null), CUOwnerProfiles.readProfile(tag, "Owner"));
        tag.putString("Owner", "  ");
        assertNull(CUOwnerProfiles.readProfile(tag, "Owner"));
        // A UUID stored directly as the owner value is no form that readProfile takes, and an
        // absent key gives null too.
        tag.putUUID("Owner", STEVE_ID);
        assertNull(CUOwnerProfiles.readProfile(tag, "Owner"));
        assertNull(CUOwnerProfiles.readProfile(tag, "Missing"));
    }

    @Test
    void sameOwnerIdentityLetsIdsDecideThenNamesIgnoringCase() {
        // Equal ids match whatever the names, and different ids fail even with equal names.
        assertTrue(CUOwnerProfiles.sameOwnerIdentity(new GameProfile(STEVE_ID, "Steve"), new GameProfile(STEVE_ID, "Alex")));
        assertFalse(CUOwnerProfiles.sameOwnerIdentity(new GameProfile(STEVE_ID, "Steve"), new GameProfile(UUID.randomUUID(), "Steve")));
        // With an id on one side only, the trimmed names decide and case is ignored; an empty name
        // against "Steve" fails, while a blank name with the nil UUID matches a profile with no id
        // and no name.
        assertTrue(CUOwnerProfiles.sameOwnerIdentity(new GameProfile(null, "Steve"), new GameProfile(STEVE_ID, " sTEVE ")));
        assertFalse(CUOwnerProfiles.sameOwnerIdentity(new GameProfile(STEVE_ID, ""), new GameProfile(null, "Steve")));
        assertTrue(CUOwnerProfiles.sameOwnerIdentity(new GameProfile(Util.NIL_UUID, " "), new GameProfile(null, null)));
        assertFalse(CUOwnerProfiles.sameOwnerIdentity(steve(), null));
        // ResolvableProfiles are compared the same way: a name-only "steve" matches Steve's full
        // profile.
        assertTrue(CUOwnerProfiles.sameOwnerIdentity(CUOwnerProfiles.createProfile(null, "steve", null),
                CUOwnerProfiles.toResolvableProfile(steve())));
    }

    @Test
    void ownerIdentityHashPrefersTheLowercasedNameThenTheId() {
        // The trimmed, lowercased name is hashed ahead of the id: " Steve" with an id hashes like
        // "steve" without one, a blank name falls back to the id's hashCode, and the nil UUID with
        // no name gives 0.
        assertEquals(CUOwnerProfiles.ownerIdentityHash(new GameProfile(null, "steve")),
                CUOwnerProfiles.ownerIdentityHash(new GameProfile(STEVE_ID, " Steve")));
        assertEquals(STEVE_ID.hashCode(), CUOwnerProfiles.ownerIdentityHash(new GameProfile(STEVE_ID, " ")));
        assertEquals(0, CUOwnerProfiles.ownerIdentityHash(new GameProfile(Util.NIL_UUID, null)));
    }

    @Test
    void gameProfileCodecRoundTripsThroughNbt() {
        Tag encoded = CUOwnerProfiles.GAME_PROFILE_CODEC.encodeStart(NbtOps.INSTANCE, steve())
                .resultOrPartial(Assertions::fail).orElseThrow();
        GameProfile decoded = CUOwnerProfiles.GAME_PROFILE_CODEC.parse(NbtOps.INSTANCE, encoded)
                .resultOrPartial(Assertions::fail).orElseThrow();
        assertEquals(STEVE_ID, decoded.getId());
        assertEquals("Steve", decoded.getName());
        assertEquals(steve().getProperties(), decoded.getProperties());
    }

    @Test
    void hasTexturesAndLogProfileStateReportTheSkin() {
        ResolvableProfile profile = CUOwnerProfiles.toResolvableProfile(steve());
        assertTrue(CUOwnerProfiles.hasTextures(profile));
        // An id without a name or properties has no skin, and null has none either.
        assertFalse(CUOwnerProfiles.hasTextures(CUOwnerProfiles.createProfile(STEVE_ID, null, null)));
        assertFalse(CUOwnerProfiles.hasTextures(null));
        String logged = loggedBy(() -> CUOwnerProfiles.logProfileState("Checked", profile));
        // resolved=true here, since both the id and the name are present.
        assertTrue(logged.contains("Checked | ownerUuid=" + STEVE_ID + " ownerName=Steve hasTextures=true resolved=true"), logged);
    }
}
