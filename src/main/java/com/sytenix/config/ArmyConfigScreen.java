/*
 * Builds a Cloth Config screen that edits the shared ArmyConfig in place. Each entry starts from
 * the current field value, and its save consumer writes the chosen value back; the saving runnable
 * then calls ArmyConfigManager.save to persist the result. Four categories cover the global
 * difficulty, custom equipment with enchantment toggles, class modes and counts, and the formation
 * pattern. ModelRenderEntry previews get suppliers that read the neighbouring entries' current,
 * unsaved values.
 */
package com.sytenix.config;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ArmyConfigScreen {

    public static Screen create(Screen parent) {
        // The lambdas below capture this instance, so they write into whatever object getConfig
        // returned when the screen was built.
        ArmyConfig config = ArmyConfigManager.getConfig();
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.literal("Bot Army Configuration"));

        // Saving can still turn the difficulty into CUSTOM if a class mode is enabled, regardless
        // of the value picked in the difficulty selector.
        builder.setSavingRunnable(ArmyConfigManager::save);

        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        // --- Allgemein ---
        ConfigCategory general = builder.getOrCreateCategory(Component.literal("General"));
        
        // The entry is built before being added so that its getValue can feed the preview above
        // it.
        var diffEntry = entryBuilder.startEnumSelector(Component.literal("Global Difficulty"), ArmyConfig.Difficulty.class, config.currentDifficulty)
                .setDefaultValue(ArmyConfig.Difficulty.MEDIUM)
                .setSaveConsumer(newValue -> config.currentDifficulty = newValue)
                .build();
                
        // The preview is added before the selector so it sits above it. It reads the selector's
        // unsaved value, and its five equipment suppliers are left null here.
        general.addEntry(new ModelRenderEntry(
            config, 
            diffEntry::getValue, 
            null, null, null, null, null
        ));
        general.addEntry(diffEntry);

        // --- Custom Difficulty ---
        ConfigCategory custom = builder.getOrCreateCategory(Component.literal("Custom Difficulty Settings"));
        
        // The current stored material is passed as the starting selection out of the six offered
        // names.
        var helmetEntry = entryBuilder.startSelector(Component.literal("Helmet Material"), new String[]{"diamond", "netherite", "iron", "gold", "leather", "chainmail"}, config.customSettings.helmetMaterial)
                .setDefaultValue("diamond")
                .setSaveConsumer(newValue -> config.customSettings.helmetMaterial = newValue)
                .build();
        var chestplateEntry = entryBuilder.startSelector(Component.literal("Chestplate Material"), new String[]{"diamond", "netherite", "iron", "gold", "leather", "chainmail"}, config.customSettings.chestplateMaterial)
                .setDefaultValue("diamond")
                .setSaveConsumer(newValue -> config.customSettings.chestplateMaterial = newValue)
                .build();
        var leggingsEntry = entryBuilder.startSelector(Component.literal("Leggings Material"), new String[]{"diamond", "netherite", "iron", "gold", "leather", "chainmail"}, config.customSettings.leggingsMaterial)
                .setDefaultValue("diamond")
                .setSaveConsumer(newValue -> config.customSettings.leggingsMaterial = newValue)
                .build();
        var bootsEntry = entryBuilder.startSelector(Component.literal("Boots Material"), new String[]{"diamond", "netherite", "iron", "gold", "leather", "chainmail"}, config.customSettings.bootsMaterial)
                .setDefaultValue("diamond")
                .setSaveConsumer(newValue -> config.customSettings.bootsMaterial = newValue)
                .build();
        // The sword list swaps leather and chainmail for wooden and stone.
        var swordEntry = entryBuilder.startSelector(Component.literal("Sword Material"), new String[]{"diamond", "netherite", "iron", "gold", "wooden", "stone"}, config.customSettings.swordMaterial)
                .setDefaultValue("diamond")
                .setSaveConsumer(newValue -> config.customSettings.swordMaterial = newValue)
                .build();

        // The difficulty supplier is fixed at CUSTOM, and each equipment supplier reads its
        // selector live, so the preview follows edits before anything is saved.
        custom.addEntry(new ModelRenderEntry(
            config, 
            () -> ArmyConfig.Difficulty.CUSTOM,
            helmetEntry::getValue, 
            chestplateEntry::getValue, 
            leggingsEntry::getValue, 
            bootsEntry::getValue, 
            swordEntry::getValue
        ));

        // The selectors are added only after the preview, which needed them built first for its
        // method references.
        custom.addEntry(helmetEntry);
        custom.addEntry(chestplateEntry);
        custom.addEntry(leggingsEntry);
        custom.addEntry(bootsEntry);
        custom.addEntry(swordEntry);

        custom.addEntry(entryBuilder.startBooleanToggle(Component.literal("Prot 4 Armor"), config.customSettings.prot4)
                .setDefaultValue(true)
                .setSaveConsumer(newValue -> config.customSettings.prot4 = newValue)
                .build());
        custom.addEntry(entryBuilder.startBooleanToggle(Component.literal("Unbreaking 3 Armor"), config.customSettings.unbreaking3)
                .setDefaultValue(true)
                .setSaveConsumer(newValue -> config.customSettings.unbreaking3 = newValue)
                .build());
        custom.addEntry(entryBuilder.startBooleanToggle(Component.literal("Sharpness 5 Sword"), config.customSettings.sharp5)
                .setDefaultValue(true)
                .setSaveConsumer(newValue -> config.customSettings.sharp5 = newValue)
                .build());
        custom.addEntry(entryBuilder.startBooleanToggle(Component.literal("Random Prot (Easy Mode)"), config.customSettings.randomProt)
                .setDefaultValue(false)
                .setSaveConsumer(newValue -> config.customSettings.randomProt = newValue)
                .build());

        // --- Klassen Einstellungen ---
        ConfigCategory classes = builder.getOrCreateCategory(Component.literal("PvP Classes"));
        
        // Turning on this toggle or the custom-counts toggle below makes the next save switch the
        // difficulty to CUSTOM.
        classes.addEntry(entryBuilder.startBooleanToggle(Component.literal("Enable Single Class Mode"), config.classSettings.enableSingleClassMode)
                .setDefaultValue(false)
                .setSaveConsumer(newValue -> config.classSettings.enableSingleClassMode = newValue)
                .build());
                
        classes.addEntry(entryBuilder.startEnumSelector(Component.literal("Single Class Type"), ArmyConfig.BotClass.class, config.classSettings.singleClassType)
                .setDefaultValue(ArmyConfig.BotClass.SWORD)
                .setSaveConsumer(newValue -> config.classSettings.singleClassType = newValue)
                .build());

        classes.addEntry(entryBuilder.startBooleanToggle(Component.literal("Enable Custom Class Counts"), config.classSettings.enableCustomClasses)
                .setDefaultValue(false)
                .setSaveConsumer(newValue -> config.classSettings.enableCustomClasses = newValue)
                .build());

        // setMin(0) keeps the field from accepting negative counts.
        classes.addEntry(entryBuilder.startIntField(Component.literal("Classic Bots"), config.classSettings.classicCount)
                .setDefaultValue(0).setMin(0)
                .setSaveConsumer(newValue -> config.classSettings.classicCount = newValue)
                .build());
        classes.addEntry(entryBuilder.startIntField(Component.literal("Sword Bots"), config.classSettings.swordCount)
                .setDefaultValue(0).setMin(0)
                .setSaveConsumer(newValue -> config.classSettings.swordCount = newValue)
                .build());
        classes.addEntry(entryBuilder.startIntField(Component.literal("Axe Bots"), config.classSettings.axeCount)
                .setDefaultValue(0).setMin(0)
                .setSaveConsumer(newValue -> config.classSettings.axeCount = newValue)
                .build());
        classes.addEntry(entryBuilder.startIntField(Component.literal("Crystal Bots"), config.classSettings.crystalCount)
                .setDefaultValue(0).setMin(0)
                .setSaveConsumer(newValue -> config.classSettings.crystalCount = newValue)
                .build());
        // This count and the next two are capped at 1 by setMax.
        classes.addEntry(entryBuilder.startIntField(Component.literal("Ground Mace Bots (Max 1)"), config.classSettings.groundMaceCount)
                .setDefaultValue(0).setMin(0).setMax(1)
                .setSaveConsumer(newValue -> config.classSettings.groundMaceCount = newValue)
                .build());
        classes.addEntry(entryBuilder.startIntField(Component.literal("Elytra Mace Bots (Max 1)"), config.classSettings.elytraMaceCount)
                .setDefaultValue(0).setMin(0).setMax(1)
                .setSaveConsumer(newValue -> config.classSettings.elytraMaceCount = newValue)
                .build());
        classes.addEntry(entryBuilder.startIntField(Component.literal("Minecart Bots (Max 1)"), config.classSettings.minecartCount)
                .setDefaultValue(0).setMin(0).setMax(1)
                .setSaveConsumer(newValue -> config.classSettings.minecartCount = newValue)
                .build());

        // --- Formation ---
        ConfigCategory formation = builder.getOrCreateCategory(Component.literal("Formation"));
        // The tooltip gives one line per pattern, in the same order as the enum constants.
        formation.addEntry(entryBuilder.startEnumSelector(Component.literal("Default Assembly Pattern"), ArmyConfig.AssemblyPattern.class, config.defaultAssemblyPattern)
                .setDefaultValue(ArmyConfig.AssemblyPattern.SQUARE)
                .setSaveConsumer(newValue -> config.defaultAssemblyPattern = newValue)
                .setTooltip(
                    Component.literal("LINE: * * * * *"),
                    Component.literal("SQUARE: Hollow Box"),
                    Component.literal("FILLED_SQUARE: Solid Box"),
                    Component.literal("TRIANGLE: V-Shape"),
                    Component.literal("FILLED_TRIANGLE: Solid Pyramid")
                )
                .build());

        return builder.build();
    }
}
