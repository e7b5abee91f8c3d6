/*
 * Checks each SableClientCompat job with Sable loaded and one ship registered in Sable's static
 * helper, which keeps it for the whole JVM: points inside the ship's box are measured and
 * projected to where the ship is shown, points outside are left alone, and the pick pose is pushed
 * and popped on Sable's level only.
 */
package me.almedex.createutilities.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.SableClientLevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

// Sable is loaded here; SableClientCompat caches that, so Surefire runs this class in a JVM of its own.
class SableClientCompatTest {
    /**
     * The render pose adds (-990, 64, -990), so INSIDE at (1008, 4, 1008) is shown at (18, 68,
     * 18); OUTSIDE, at (20, 70, 20), lies in no box.
     */
    private static final Sable.SubLevel SHIP = new Sable.SubLevel(new Vec3(1000, 0, 1000), new Vec3(1016, 16, 1016),
            new Sable.Pose(new Vec3(-990, 64, -990)));
    private static final Vec3 INSIDE = new Vec3(1008, 4, 1008);
    private static final Vec3 CAMERA = new Vec3(0, 70, 0);
    private static final Vec3 OUTSIDE = new Vec3(20, 70, 20);

    static {
        System.setProperty("neoforge.mods", "create,sable");
        Sable.HELPER.add(SHIP);
    }

    @Test
    void isLoadedFindsSableAndKeepsTheAnswer() {
        assertTrue(SableClientCompat.isLoaded());
        // The answer is cached, so clearing the mod list must not change it; setting the list
        // again afterwards keeps the other tests independent of order.
        System.clearProperty("neoforge.mods");
        assertTrue(SableClientCompat.isLoaded());
        System.setProperty("neoforge.mods", "create,sable");
    }

    @Test
    void distanceToCameraSqrMeasuresToWhereTheSubLevelStands() {
        ClientLevel level = new SableClientLevel();
        assertEquals(CAMERA.distanceToSqr(new Vec3(18, 68, 18)), SableClientCompat.distanceToCameraSqr(level, CAMERA, INSIDE));
        assertEquals(CAMERA.distanceToSqr(OUTSIDE), SableClientCompat.distanceToCameraSqr(level, CAMERA, OUTSIDE));
        // Without a level the distance is plain, measured to where INSIDE is stored.
        assertEquals(CAMERA.distanceToSqr(INSIDE), SableClientCompat.distanceToCameraSqr(null, CAMERA, INSIDE));
    }

    @Test
    void projectToWorldIfSubLevelMovesOnlySubLevelPositions() {
        Vec3 projected = SableClientCompat.projectToWorldIfSubLevel(INSIDE);
        assertEquals(new Vec3(18, 68, 18).toString(), projected.toString());
        assertSame(OUTSIDE, SableClientCompat.projectToWorldIfSubLevel(OUTSIDE));
    }

    @Test
    void pickPoseIsPushedForPickingThenPopped() {
        SableClientLevel level = new SableClientLevel();
        assertTrue(SableClientCompat.pushClientPickPose(level));
        assertSame(SHIP.renderPose(), level.applyPickPose(SHIP));
        SableClientCompat.popClientPickPose(level);
        assertNull(level.applyPickPose(SHIP));
        assertFalse(SableClientCompat.pushClientPickPose(new ClientLevel()));
    }
}
