package com.sytenix.ai.strategy;

import com.sytenix.config.ArmyConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Context object provided to strategies during a tick.
 * Shared across all strategy implementations to keep signatures clean.
 */
public class BotContext {
    /**
     * The bot is fixed for the context; target, difficulty and class can be reassigned.
     */
    public final ServerPlayer bot;
    /**
     * Strategies use target without a null check, so it must be set before tick.
     */
    public LivingEntity target;
    public ArmyConfig.Difficulty difficulty;
    public ArmyConfig.BotClass botClass;

    public BotContext(ServerPlayer bot, LivingEntity target, ArmyConfig.Difficulty difficulty,
            ArmyConfig.BotClass botClass) {
        this.bot = bot;
        this.target = target;
        this.difficulty = difficulty;
        this.botClass = botClass;
    }
}
