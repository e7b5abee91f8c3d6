/*
 * Checks that, with no mod list naming Sable, each SableClientCompat job falls back even though
 * Sable's classes and a registered sub-level exist: distances are plain, positions stay unmoved,
 * no pick pose is pushed, and a pop leaves the host's own pose supplier in place.
 */
package me.almedex.createutilities.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.SableClientLevel;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

// Sable's classes are here but no mod list names it; this class runs in a JVM of its own.
class SableClientCompatFallbackTest {
    @Test
    void withoutSableEveryJobFallsBack() {
        // Cleared so that no mod list names Sable, and this happens before the first isLoaded
        // call, whose answer is cached.
        System.clearProperty("neoforge.mods");
        Sable.SubLevel ship = new Sable.SubLevel(new Vec3(0, 0, 0), new Vec3(16, 16, 16), new Sable.Pose(new Vec3(100, 0, 0)));
        Sable.HELPER.add(ship);
        Vec3 camera = new Vec3(0, 70, 0);
        Vec3 inside = new Vec3(8, 4, 8);
        SableClientLevel level = new SableClientLevel();
        assertFalse(SableClientCompat.isLoaded());
        assertEquals(camera.distanceToSqr(inside), SableClientCompat.distanceToCameraSqr(level, camera, inside));
        assertSame(inside, SableClientCompat.projectToWorldIfSubLevel(inside));
        assertFalse(SableClientCompat.pushClientPickPose(level));
        level.sable$pushPoseSupplier(subLevel -> "the host's own pose");
        SableClientCompat.popClientPickPose(level);
        assertEquals("the host's own pose", level.applyPickPose(ship));
    }
}
