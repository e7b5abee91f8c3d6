// Stands in for the client level as Sable's mixin leaves it: a stack of pose suppliers that picking applies.
package dev.ryanhcode.sable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Function;

import net.minecraft.client.multiplayer.ClientLevel;

public class SableClientLevel extends ClientLevel {
    private final Deque<Function<Object, Object>> poseSuppliers = new ArrayDeque<>();

    public void sable$pushPoseSupplier(Function<Object, Object> supplier) {
        poseSuppliers.push(supplier);
    }

    public void sable$popPoseSupplier() {
        poseSuppliers.pop();
    }

    // The host's picking: the pose that the top supplier gives for the sub-level, or null when none is pushed.
    public Object applyPickPose(Sable.SubLevel subLevel) {
        Function<Object, Object> supplier = poseSuppliers.peek();
        return supplier == null ? null : supplier.apply(subLevel);
    }
}
