// Stand-in for Minecraft's Level: a flat world (solid ground up to y=63, grass on top, air above)
// with placed blocks kept in a map, its entities, and the game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Placed blocks override flat terrain: dirt below 63, grass at 63, air above.
 */
public abstract class Level {
    public static final int GROUND_Y = 64;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = blocks.get(pos);
        if (placed != null) {
            return placed;
        }
        if (pos.getY() >= GROUND_Y) {
            return Blocks.AIR.defaultBlockState();
        }
        return (pos.getY() == GROUND_Y - 1 ? Blocks.GRASS_BLOCK : Blocks.DIRT).defaultBlockState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        // Always true with no neighbor updates, unlike Minecraft, which returns false when nothing
        // changes.
        blocks.put(pos, state);
        return true;
    }

    /** The lowest Y above every solid block of the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and only solid blocks count, so water, which Minecraft's
        // MOTION_BLOCKING counts, does not.
        for (int y = 319; y >= -64; y--) {
            if (getBlockState(new BlockPos(x, y, z)).isSolidRender()) {
                return y + 1;
            }
        }
        return -64;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Advances the time, ticks every entity and drops the removed ones. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }
}
