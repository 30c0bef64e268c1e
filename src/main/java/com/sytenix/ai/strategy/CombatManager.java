/*
 * Keeps one strategy instance per bot class in a static EnumMap filled when the class loads, and
 * returns the instance for a given class. Each instance is shared by every bot of that class.
 */
package com.sytenix.ai.strategy;

import com.sytenix.config.ArmyConfig;

import java.util.EnumMap;
import java.util.Map;

/**
 * Maps each bot class to its combat strategy, falling back to the
 * classic strategy for unmapped classes.
 */
public class CombatManager {

    private static final Map<ArmyConfig.BotClass, CombatStrategy> STRATEGIES = new EnumMap<>(ArmyConfig.BotClass.class);

    static {
        STRATEGIES.put(ArmyConfig.BotClass.CLASSIC, new ClassicCombatStrategy());
        STRATEGIES.put(ArmyConfig.BotClass.SWORD, new SwordCombatStrategy());
        STRATEGIES.put(ArmyConfig.BotClass.AXE, new AxeCombatStrategy());
        STRATEGIES.put(ArmyConfig.BotClass.GROUND_MACE, new GroundMaceCombatStrategy());
        STRATEGIES.put(ArmyConfig.BotClass.ELYTRA_MACE, new ElytraMaceCombatStrategy());
        STRATEGIES.put(ArmyConfig.BotClass.CRYSTAL, new CrystalCombatStrategy());
        STRATEGIES.put(ArmyConfig.BotClass.MINECART, new MinecartCombatStrategy());
    }

    public static CombatStrategy getStrategy(ArmyConfig.BotClass botClass) {
        // Classes without an entry fall back to the classic strategy. A null class also gets
        // classic, because EnumMap treats a null key as absent.
        return STRATEGIES.getOrDefault(botClass, STRATEGIES.get(ArmyConfig.BotClass.CLASSIC));
    }
}
