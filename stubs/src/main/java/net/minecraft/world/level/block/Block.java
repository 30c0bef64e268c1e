// Stand-in for Minecraft's Block: a block type that is solid (a full collision cube) or not.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final boolean solid;
    private final boolean replaceable;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name, boolean solid, boolean replaceable) {
        this.name = name;
        this.solid = solid;
        this.replaceable = replaceable;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isReplaceable() {
        return replaceable;
    }

    @Override
    public String toString() {
        return name;
    }
}
