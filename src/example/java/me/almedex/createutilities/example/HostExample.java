// Plays the host's part: the game and a block of this mod calling the mod's jobs, printing what they give.
package me.almedex.createutilities.example;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.SableClientLevel;

import java.util.UUID;

import me.almedex.createutilities.CUOwnerProfiles;
import me.almedex.createutilities.compat.SableClientCompat;

import net.minecraft.Util;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.phys.Vec3;

public final class HostExample {
    private HostExample() {
    }

    /**
     * Runs the owner-profile demo, then the Sable demo; the two share no state, so the order
     * decides only the order of the printed lines.
     */
    public static void main(String[] args) {
        ownerProfiles();
        voidLinkRendering();
    }

    private static void ownerProfiles() {
        GameProfile steve = new GameProfile(UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7"), "Steve");
        // The signed textures property is the skin that hasTextures later reports on the loaded
        // profile.
        steve.getProperties().put("textures", new Property("textures", "skin-of-steve", "signed-by-host"));
        Player owner = new ServerPlayer(steve);
        // The visitor has the nil UUID and Steve's name in another case, while Alex has his own id
        // and name.
        Player visitor = new Player(new GameProfile(Util.NIL_UUID, "sTEVE"));
        Player alex = new ServerPlayer(new GameProfile(UUID.fromString("ec561538-f3fd-461d-aff5-086b22154bce"), "Alex"));

        CompoundTag block = new CompoundTag();
        // Saves the owner under "Owner" as the codec's compound of name, id and properties, the
        // form that readProfile reads back on the next line.
        CUOwnerProfiles.writeProfile(block, "Owner", CUOwnerProfiles.getPlayerProfile(owner));
        System.out.println("Saved block tag: " + block);
        ResolvableProfile loaded = CUOwnerProfiles.readProfile(block, "Owner");
        System.out.println("Loaded owner: " + loaded + ", has textures: " + CUOwnerProfiles.hasTextures(loaded));
        GameProfile loadedOwner = CUOwnerProfiles.toGameProfile(loaded);
        for (Player player : new Player[] {visitor, alex}) {
            GameProfile profile = CUOwnerProfiles.getPlayerProfile(player);
            System.out.println("Same owner as " + profile.getName() + ": "
                    + CUOwnerProfiles.sameOwnerIdentity(loadedOwner, profile)
                    + ", identity hashes " + CUOwnerProfiles.ownerIdentityHash(loadedOwner)
                    + " and " + CUOwnerProfiles.ownerIdentityHash(profile));
        }

        // Builds the older form of an owner, a compound with capitalised Id and Name keys, which
        // readProfile migrates into a profile.
        CompoundTag legacyOwner = new CompoundTag();
        legacyOwner.putUUID("Id", alex.getGameProfile().getId());
        legacyOwner.putString("Name", "Alex");
        CompoundTag legacyBlock = new CompoundTag();
        legacyBlock.put("Owner", legacyOwner);
        System.out.println("Legacy Id/Name owner: " + CUOwnerProfiles.readProfile(legacyBlock, "Owner"));
        // Replaces the compound with a bare string, which readProfile trims to a name-only profile
        // with no id.
        legacyBlock.putString("Owner", "  Alex ");
        System.out.println("Bare string owner: " + CUOwnerProfiles.readProfile(legacyBlock, "Owner"));

        // resultOrPartial prints any codec error and gives an empty Optional, so orElseThrow ends
        // the demo with an exception.
        Tag encoded = CUOwnerProfiles.GAME_PROFILE_CODEC.encodeStart(NbtOps.INSTANCE, steve)
                .resultOrPartial(System.out::println).orElseThrow();
        GameProfile decoded = CUOwnerProfiles.GAME_PROFILE_CODEC.parse(NbtOps.INSTANCE, encoded)
                .resultOrPartial(System.out::println).orElseThrow();
        System.out.println("Codec round trip: " + encoded + " -> " + decoded);
    }

    private static void voidLinkRendering() {
        // A sub-level kept far out at 1000..1016 and shown in the world 990 blocks back, 64 up.
        Sable.SubLevel ship = new Sable.SubLevel(new Vec3(1000, 0, 1000), new Vec3(1016, 16, 1016),
                new Sable.Pose(new Vec3(-990, 64, -990)));
        Sable.HELPER.add(ship);
        SableClientLevel level = new SableClientLevel();
        Vec3 camera = new Vec3(0, 70, 0);

        System.out.println("Sable loaded: " + SableClientCompat.isLoaded());
        // With Sable loaded, the first point lies in the ship's box and is measured where it is
        // shown, (18, 68, 18), giving 18² + 2² + 18² = 652; the second lies in no box and keeps
        // its place, giving 20² + 0² + 20² = 800.
        for (Vec3 voidLink : new Vec3[] {new Vec3(1008, 4, 1008), new Vec3(20, 70, 20)}) {
            System.out.println("Void Link at " + voidLink + ": distance squared "
                    + SableClientCompat.distanceToCameraSqr(level, camera, voidLink)
                    + ", in the world at " + SableClientCompat.projectToWorldIfSubLevel(voidLink));
        }

        boolean pushed = SableClientCompat.pushClientPickPose(level);
        System.out.println("Pick pose pushed: " + pushed + ", picking applies " + level.applyPickPose(ship));
        // Popping only after a successful push keeps the level's stack of pose suppliers balanced;
        // while the pose is pushed, picking gives the ship's render pose.
        if (pushed) {
            SableClientCompat.popClientPickPose(level);
        }
    }
}
