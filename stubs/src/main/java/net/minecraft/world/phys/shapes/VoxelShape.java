// Stand-in for Minecraft's VoxelShape: a block's collision shape, either empty or the full block.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape();
    public static final VoxelShape BLOCK = new VoxelShape();

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
