// Stands in for the Sable mod: its helper, which knows the sub-levels, each a box of positions placed in the world.
package dev.ryanhcode.sable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        private final List<SubLevel> subLevels = new ArrayList<>();

        public void add(SubLevel subLevel) {
            subLevels.add(subLevel);
        }

        // The sub-level that holds the position, or null.
        public SubLevel getContainingClient(Vec3 position) {
            for (SubLevel subLevel : subLevels) {
                if (subLevel.contains(position)) {
                    return subLevel;
                }
            }
            return null;
        }

        public double distanceSquaredWithSubLevels(Level level, Vec3 camera, double x, double y, double z) {
            Vec3 position = new Vec3(x, y, z);
            SubLevel subLevel = getContainingClient(position);
            return camera.distanceToSqr(subLevel == null ? position : subLevel.renderPose().transformPosition(position));
        }
    }

    // The positions from min to max, shown in the world where renderPose puts them.
    public record SubLevel(Vec3 min, Vec3 max, Pose renderPose) {
        boolean contains(Vec3 position) {
            return position.x >= min.x && position.x <= max.x && position.y >= min.y && position.y <= max.y
                    && position.z >= min.z && position.z <= max.z;
        }
    }

    public record Pose(Vec3 translation) {
        public Vec3 transformPosition(Vec3 position) {
            return new Vec3(position.x + translation.x, position.y + translation.y, position.z + translation.z);
        }
    }
}
