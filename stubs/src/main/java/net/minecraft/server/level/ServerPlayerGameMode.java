// Stand-in for Minecraft's ServerPlayerGameMode: the player's game type and using an item on a block.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.vehicle.MinecartTNT;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    private GameType gameType = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    void setGameModeForPlayer(GameType gameType) {
        this.gameType = gameType;
    }

    /**
     * A block item places its block on the clicked face (or in the clicked block when that can be
     * replaced), unless a living entity stands there; a rail needs solid ground. An end crystal on obsidian and a TNT minecart on a rail
     * become entities. Each placement spends one item.
     */
    public void useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos clicked = hit.getBlockPos();
        if (stack.is(Items.END_CRYSTAL)) {
            BlockPos above = clicked.above();
            if (level.getBlockState(clicked).is(Blocks.OBSIDIAN) && level.getBlockState(above).isAir()
                    && level.getEntitiesOfClass(Entity.class, new AABB(above).expandTowards(0, 1, 0)).isEmpty()) {
                level.addFreshEntity(new EndCrystal(level, above.getX() + 0.5, above.getY(), above.getZ() + 0.5));
                stack.shrink(1);
            }
        } else if (stack.is(Items.TNT_MINECART)) {
            if (level.getBlockState(clicked).is(Blocks.RAIL)) {
                Entity cart = new MinecartTNT(level);
                cart.setPos(clicked.getX() + 0.5, clicked.getY(), clicked.getZ() + 0.5);
                level.addFreshEntity(cart);
                stack.shrink(1);
            }
        } else if (stack.getItem().getBlock() != null) {
            Block block = stack.getItem().getBlock();
            BlockPos pos = level.getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(hit.getDirection());
            if (level.getBlockState(pos).canBeReplaced()
                    && (block != Blocks.RAIL || level.getBlockState(pos.below()).isSolidRender())
                    && (!block.isSolid() || level.getEntitiesOfClass(LivingEntity.class, new AABB(pos)).isEmpty())) {
                level.setBlockAndUpdate(pos, block.defaultBlockState());
                stack.shrink(1);
            }
        }
    }
}
