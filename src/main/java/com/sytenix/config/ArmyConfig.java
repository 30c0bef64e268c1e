/*
 * Holds the mod's settings as a plain object whose public fields map one-to-one to JSON keys: the
 * global difficulty, custom armor and sword materials with enchantment flags, the default
 * formation pattern, and per-class bot counts. The nested objects are created with defaults, so a
 * fresh instance never has null sections.
 */
package com.sytenix.config;

/**
 * Gson stores this as sytenix.json. The field initializers supply defaults for keys missing
 * from the file.
 */
public class ArmyConfig {
    public Difficulty currentDifficulty = Difficulty.MEDIUM;

    public enum Difficulty {
        NOOB, EASY, MEDIUM, HARD, ANUBIS, CUSTOM
    }

    public enum AssemblyPattern {
        LINE, SQUARE, FILLED_SQUARE, TRIANGLE, FILLED_TRIANGLE
    }

    public enum BotClass {
        CLASSIC, SWORD, AXE, GROUND_MACE, ELYTRA_MACE, CRYSTAL, MINECART
    }

    public CustomDifficulty customSettings = new CustomDifficulty();
    public AssemblyPattern defaultAssemblyPattern = AssemblyPattern.SQUARE;
    public ClassSettings classSettings = new ClassSettings();

    public static class CustomDifficulty {
        /**
         * Materials are stored as lowercase names taken from the option lists offered by the
         * config screen.
         */
        public String helmetMaterial = "diamond";
        public String chestplateMaterial = "diamond";
        public String leggingsMaterial = "diamond";
        public String bootsMaterial = "diamond";
        public String swordMaterial = "diamond";
        
        public boolean prot4 = true;
        public boolean unbreaking3 = true;
        public boolean sharp5 = true;
        public boolean randomProt = false; 
    }

    public static class ClassSettings {
        public boolean enableCustomClasses = false;
        public boolean enableSingleClassMode = false;
        public BotClass singleClassType = BotClass.SWORD;

        // Anzahl Bots pro Klasse
        public int swordCount = 0;
        public int axeCount = 0;
        public int groundMaceCount = 0;
        public int elytraMaceCount = 0;
        public int crystalCount = 0;
        public int minecartCount = 0;
        public int classicCount = 0;
    }
}
