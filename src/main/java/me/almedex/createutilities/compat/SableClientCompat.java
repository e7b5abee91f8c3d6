/*
 * Provides an optional client-side bridge to Sable sub-levels, reached only through reflection.
 * Once any listed mod id is loaded, init resolves Sable.HELPER and its methods one time and caches
 * them in static fields. Distance, position projection and pick-pose calls then use these cached
 * members. They fall back to plain world-space results whenever Sable is absent, a lookup fails or
 * a call throws. A true result from pushClientPickPose should be paired with popClientPickPose on
 * the same level.
 */
package me.almedex.createutilities.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Function;

import me.almedex.createutilities.CreateUtilities;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

public final class SableClientCompat {

    /**
     * Sable counts as present when any one of these mod ids is loaded.
     */
    private static final String[] MOD_IDS = {
            "aeronautics",
            "aeronautics_bundled",
            "simulated",
            "sable"
    };

    /**
     * Null until the first isLoaded call, then holds the cached answer.
     */
    private static Boolean loaded;
    /**
     * initialized is set once the lookups finish without throwing, and disabled once they throw;
     * after either, init never looks up again. warned limits logging to the first failure.
     */
    private static boolean initialized;
    private static boolean disabled;
    private static boolean warned;

    /**
     * distanceSquaredWithSubLevels may stay null, in which case distance falls back to projection.
     */
    private static Object helper;
    private static Method getContainingClient;
    private static Method distanceSquaredWithSubLevels;

    private SableClientCompat() {
    }

    public static boolean isLoaded() {
        if (loaded != null) {
            return loaded;
        }

        loaded = false;
        for (String modId : MOD_IDS) {
            if (ModList.get().isLoaded(modId)) {
                loaded = true;
                break;
            }
        }

        return loaded;
    }

    public static double distanceToCameraSqr(Level level, Vec3 cameraPosition, Vec3 localPosition) {
        // Without a level or a working bridge, the result is the plain squared distance.
        if (level == null || !init()) {
            return cameraPosition.distanceToSqr(localPosition);
        }

        try {
            if (distanceSquaredWithSubLevels != null) {
                Object distance = distanceSquaredWithSubLevels.invoke(
                        helper,
                        level,
                        cameraPosition,
                        localPosition.x,
                        localPosition.y,
                        localPosition.z
                );
                // A non-Number result is ignored, and the projected fallback below is used
                // instead.
                if (distance instanceof Number number) {
                    return number.doubleValue();
                }
            }
            // Example: with the camera at the origin and a local point that the sub-level pose
            // moves to (3, 4, 0), this returns 25 rather than the distance to the unmoved point.
            return cameraPosition.distanceToSqr(projectToWorldIfSubLevel(localPosition));
        } catch (ReflectiveOperationException | RuntimeException e) {
            warnOnce("Failed to measure Void Link render distance through Sable", e);
            return cameraPosition.distanceToSqr(localPosition);
        }
    }

    public static Vec3 projectToWorldIfSubLevel(Vec3 localPosition) {
        if (!init()) {
            return localPosition;
        }

        try {
            // getContainingClient gives the sub-level holding this position, or null, in which
            // case the position is returned unchanged.
            Object subLevel = getContainingClient.invoke(helper, localPosition);
            if (subLevel == null) {
                return localPosition;
            }

            Object renderPose = renderPose(subLevel);
            if (renderPose == null) {
                return localPosition;
            }

            // transformPosition is looked up on the pose's runtime class on every call; it is not
            // cached.
            Method transformPosition = findMethod(renderPose.getClass(), "transformPosition", Vec3.class);
            if (transformPosition == null) {
                return localPosition;
            }

            Object transformed = transformPosition.invoke(renderPose, localPosition);
            // The result may be a Vec3 or any object with numeric x, y and z accessors; anything
            // else keeps the untransformed position.
            Vec3 transformedVec = toVec3(transformed);
            return transformedVec != null ? transformedVec : localPosition;
        } catch (ReflectiveOperationException | RuntimeException e) {
            warnOnce("Failed to project Void Link render position through Sable", e);
            return localPosition;
        }
    }

    public static boolean pushClientPickPose(ClientLevel level) {
        if (level == null || !init()) {
            return false;
        }

        try {
            Method pushPoseSupplier = findMethod(level.getClass(), "sable$pushPoseSupplier", Function.class);
            Method popPoseSupplier = findMethod(level.getClass(), "sable$popPoseSupplier");
            // Both methods must exist before pushing, so a successful push always has a matching
            // pop available.
            if (pushPoseSupplier == null || popPoseSupplier == null) {
                return false;
            }

            // Maps each sub-level to its render pose. A failure inside yields null for that
            // sub-level instead of throwing into the level's code.
            Function<Object, Object> poseSupplier = subLevel -> {
                try {
                    return renderPose(subLevel);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    warnOnce("Failed to supply Sable render pose for Void Link picking", e);
                    return null;
                }
            };
            pushPoseSupplier.invoke(level, poseSupplier);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            warnOnce("Failed to push Sable pick pose for Void Link", e);
            return false;
        }
    }

    public static void popClientPickPose(ClientLevel level) {
        // Checks the cached state instead of calling init, so popping never triggers the first
        // lookup. It returns early exactly when a push could not have succeeded.
        if (level == null || !initialized || helper == null) {
            return;
        }

        try {
            Method popPoseSupplier = findMethod(level.getClass(), "sable$popPoseSupplier");
            if (popPoseSupplier != null) {
                popPoseSupplier.invoke(level);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            warnOnce("Failed to pop Sable pick pose for Void Link", e);
        }
    }

    private static boolean init() {
        if (!isLoaded() || disabled) {
            return false;
        }

        if (initialized) {
            // The bridge is usable only when both the helper and getContainingClient were found.
            return helper != null && getContainingClient != null;
        }

        try {
            Class<?> sableClass = Class.forName("dev.ryanhcode.sable.Sable");
            Field helperField = sableClass.getField("HELPER");
            helper = helperField.get(null);
            // If HELPER is null, helper.getClass() throws; the catch below handles that and
            // disables the bridge.
            getContainingClient = findMethod(helper.getClass(), "getContainingClient", Vec3.class);
            distanceSquaredWithSubLevels = findMethod(
                    helper.getClass(),
                    "distanceSquaredWithSubLevels",
                    Level.class,
                    Vec3.class,
                    double.class,
                    double.class,
                    double.class
            );
            // Set even when getContainingClient was not found, so a partial lookup is not retried
            // and init keeps returning false.
            initialized = true;
            return helper != null && getContainingClient != null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            disabled = true;
            warnOnce("Sable client compatibility is unavailable", e);
            return false;
        }
    }

    private static Object renderPose(Object subLevel) throws ReflectiveOperationException {
        if (subLevel == null) {
            return null;
        }

        Method renderPose = findMethod(subLevel.getClass(), "renderPose");
        return renderPose == null ? null : renderPose.invoke(subLevel);
    }

    /**
     * Searches declared methods, private ones included, from the class up through its
     * superclasses. It then searches the class's own interfaces recursively, and last any public
     * method getMethod finds. setAccessible lets non-public matches be invoked; null means no
     * match anywhere.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... parameters) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Method method = current.getDeclaredMethod(name, parameters);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // Keep walking up.
            }
        }

        // Only interfaces declared directly on type are searched here. Each recursive call covers
        // that interface and the interfaces it extends.
        for (Class<?> iface : type.getInterfaces()) {
            Method method = findMethod(iface, name, parameters);
            if (method != null) {
                return method;
            }
        }

        try {
            Method method = type.getMethod(name, parameters);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Vec3 toVec3(Object value) {
        if (value == null) {
            return null;
        }

        if (value instanceof Vec3 vec3) {
            return vec3;
        }

        try {
            Method x = findMethod(value.getClass(), "x");
            Method y = findMethod(value.getClass(), "y");
            Method z = findMethod(value.getClass(), "z");
            if (x == null || y == null || z == null) {
                return null;
            }

            Object xValue = x.invoke(value);
            Object yValue = y.invoke(value);
            Object zValue = z.invoke(value);
            // All three accessors must return numbers; float components, for example, widen to
            // double.
            if (!(xValue instanceof Number xNumber) || !(yValue instanceof Number yNumber) || !(zValue instanceof Number zNumber)) {
                return null;
            }

            return new Vec3(xNumber.doubleValue(), yNumber.doubleValue(), zNumber.doubleValue());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Only the first failure of any kind is logged, at debug level. Later failures pass silently
     * through their fallbacks.
     */
    private static void warnOnce(String message, Throwable throwable) {
        if (warned) {
            return;
        }
        warned = true;
        CreateUtilities.LOGGER.debug(message, throwable);
    }
}
