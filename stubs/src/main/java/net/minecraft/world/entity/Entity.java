// Stand-in for Minecraft's Entity: a thing in the world with a position, velocity, facing and box.
package net.minecraft.world.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId;
    protected final Level level;
    private final String name;
    private final UUID uuid;
    private int id = nextId++;
    private final float width;
    private final float height;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean removed;
    private boolean sprinting;
    protected boolean onGround;
    public boolean horizontalCollision;
    public double fallDistance;
    public int tickCount;

    public Entity(Level level, String name, float width, float height) {
        this.level = level;
        this.name = name;
        this.width = width;
        this.height = height;
        // Players get the offline-mode UUID that a server without accounts derives from the name.
        this.uuid = this instanceof net.minecraft.world.entity.player.Player
                ? UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8))
                : UUID.randomUUID();
    }

    /**
     * Typed by the caller, so a ServerPlayer's level reads as a ServerLevel where one is wanted,
     * while `level() instanceof ServerLevel` still compiles on Java 17.
     */
    @SuppressWarnings("unchecked")
    public <L extends Level> L level() { return (L) level; }
    public UUID getUUID() { return uuid; }
    public Component getName() { return Component.literal(name); }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }

    public void tick() {
        tickCount++;
    }

    public Vec3 position() { return new Vec3(x, y, z); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = Math.max(-90.0f, Math.min(90.0f, xRot)); }
    public boolean onGround() { return onGround; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    /**
     * All entities put their eyes at 0.85 of their height here; in Minecraft players use 1.62
     * instead.
     */
    public float getEyeHeight() { return height * 0.85f; }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    public BlockPos blockPosition() { return BlockPos.containing(position()); }
    public float distanceTo(Entity other) { return (float) position().distanceTo(other.position()); }

    public boolean isInWater() {
        // Only the block at the feet counts; Minecraft checks fluid across the bounding box.
        return level.getBlockState(blockPosition()).is(Blocks.WATER);
    }

    /** Turns so that the given anchor faces the point. */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        // Angles are not wrapped and the head yaw is left unchanged, unlike Minecraft's lookAt; a
        // target due east (dx 1, dz 0) gives yaw -90.
        setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f);
    }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** Moves by the vector, axis by axis, stopping at solid blocks. */
    protected void move(Vec3 v) {
        double dy = v.y;
        if (collides(getBoundingBox().move(0, dy, 0))) {
            // Land on top of the block below, or stop under the block above.
            double to = dy < 0 ? Mth.floor(y + dy) + 1 : y;
            dy = to <= y && !collides(getBoundingBox().move(0, to - y, 0)) ? to - y : 0;
            onGround = v.y < 0;
            v = new Vec3(v.x, 0, v.z);
        } else {
            onGround = false;
        }
        y += dy;
        horizontalCollision = false;
        // There is no step-up: a blocked sideways move just stops, where Minecraft lets entities
        // climb low edges.
        double dx = v.x;
        if (collides(getBoundingBox().move(dx, 0, 0))) {
            dx = 0;
            horizontalCollision = true;
        }
        x += dx;
        double dz = v.z;
        if (collides(getBoundingBox().move(0, 0, dz))) {
            dz = 0;
            horizontalCollision = true;
        }
        z += dz;
        fallDistance = onGround ? 0 : fallDistance - Math.min(0, dy);
        deltaMovement = new Vec3(dx == 0 ? 0 : v.x, v.y, dz == 0 ? 0 : v.z);
    }

    private boolean collides(AABB box) {
        for (int bx = Mth.floor(box.minX); bx <= Mth.floor(box.maxX - 1.0E-7); bx++) {
            for (int by = Mth.floor(box.minY); by <= Mth.floor(box.maxY - 1.0E-7); by++) {
                for (int bz = Mth.floor(box.minZ); bz <= Mth.floor(box.maxZ - 1.0E-7); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    // Any non-empty collision shape blocks the whole cell, so a slab counts as a
                    // full cube, unlike Minecraft.
                    if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
