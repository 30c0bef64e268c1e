package com.sytenix.ai.strategy;

/**
 * Strategy pattern for Combat behaviors.
 */
public interface CombatStrategy {

    /**
     * Executes a single tick of combat logic based on the provided context.
     * 
     * @param ctx The context holding the basic entities and variables needed for
     *            tick processing.
     */
    void tick(BotContext ctx);
}
