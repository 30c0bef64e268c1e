/*
 * Renders a live preview of armored armor stands inside a Cloth Config list, showing the gear for
 * the difficulty and custom materials currently picked on screen. Each frame, extractRenderState
 * creates two stands in the client level on first use, then calls updateModels to re-equip them,
 * and finally draws either one centered stand or two side by side. Each setting comes from its
 * supplier when one was given, otherwise from the saved config. Item lookup goes through ArmyAI's
 * declared methods, called reflectively as static methods.
 */
package com.sytenix.config;

import com.sytenix.ai.ArmyAI;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ModelRenderEntry extends AbstractConfigListEntry<Void> {

    /**
     * Fallback source for every setting whose supplier is null.
     */
    private final ArmyConfig config;
    /**
     * Both stands are built together and reused across frames; the right one is only drawn for
     * HARD and ANUBIS.
     */
    private ArmorStand leftModel;
    private ArmorStand rightModel;

    // Dynamic Suppliers to grab real-time dropdown selections
    private final Supplier<ArmyConfig.Difficulty> diffSupplier;
    private final Supplier<String> helmetSupplier;
    private final Supplier<String> chestSupplier;
    private final Supplier<String> legsSupplier;
    private final Supplier<String> bootsSupplier;
    private final Supplier<String> swordSupplier;

    public ModelRenderEntry(ArmyConfig config, Supplier<ArmyConfig.Difficulty> diffSupplier,
                            Supplier<String> helmetSupplier, Supplier<String> chestSupplier,
                            Supplier<String> legsSupplier, Supplier<String> bootsSupplier,
                            Supplier<String> swordSupplier) {
        super(Component.empty(), false);
        // Any supplier may be null; each read then falls back to the matching config field.
        this.config = config;
        this.diffSupplier = diffSupplier;
        this.helmetSupplier = helmetSupplier;
        this.chestSupplier = chestSupplier;
        this.legsSupplier = legsSupplier;
        this.bootsSupplier = bootsSupplier;
        this.swordSupplier = swordSupplier;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean isHovered, float partialTicks) {
        Minecraft mc = Minecraft.getInstance();

        // Armor stands need a client level to be constructed, so without a world only a red notice
        // is drawn, raised 4 pixels to sit near the vertical middle.
        if (mc.level == null) {
            graphics.centeredText(mc.font, "Enter a world to view 3D models.", x + entryWidth / 2, y + entryHeight / 2 - 4, 0xFFFF5555);
            return;
        }

        // Creating the stands lazily here rather than in the constructor waits until a level
        // exists.
        if (leftModel == null || rightModel == null) {
            // Model 1 (Left side for Hard and Anubis, or Center for others)
            leftModel = new ArmorStand(mc.level, 0, 0, 0);
            leftModel.setId(1000);
            leftModel.setShowArms(true);
            leftModel.setNoBasePlate(true);

            // Model 2 (Right side for Hard and Anubis)
            rightModel = new ArmorStand(mc.level, 0, 0, 0);
            rightModel.setId(1001);
            rightModel.setShowArms(true);
            rightModel.setNoBasePlate(true);
        }

        // Re-equipping on every frame lets the preview follow unsaved selections immediately.
        updateModels();

        int centerX = x + entryWidth / 2;
        // Feet rest 10 pixels above the entry's bottom; with the 120-pixel item height that is y +
        // 110.
        int renderY = y + entryHeight - 10;
        int scale = 40;

        // Check difficulty to determine layout
        ArmyConfig.Difficulty diff = diffSupplier != null ? diffSupplier.get() : config.currentDifficulty;

        // Dual layout gives each stand an 80-pixel box, from centerX-100 to centerX-20 and from
        // centerX+20 to centerX+100, leaving a 40-pixel gap; the single layout uses one 100-pixel
        // box.
        if (diff == ArmyConfig.Difficulty.HARD || diff == ArmyConfig.Difficulty.ANUBIS) {
            // Draw Dual Models for Hard and Anubis
            InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, centerX - 100, y, centerX - 20, renderY, scale, 0.0625f, mouseX, mouseY, leftModel);
            InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, centerX + 20, y, centerX + 100, renderY, scale, 0.0625f, mouseX, mouseY, rightModel);
        } else {
            // Center Single Model for other modes
            InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, centerX - 50, y, centerX + 50, renderY, scale, 0.0625f, mouseX, mouseY, leftModel);
        }
    }

    private void updateModels() {
        // Resolved the same way as in extractRenderState, so the equipped stands match the layout
        // that gets drawn.
        ArmyConfig.Difficulty diff = diffSupplier != null ? diffSupplier.get() : config.currentDifficulty;

        // Setup Equipment based on active suppliers
        switch (diff) {
            case NOOB:
            case EASY:
            case MEDIUM:
                equip(leftModel, "diamond", "diamond", "diamond", "diamond", "diamond");
                break;
            // HARD shows diamond gear on the left and netherite armor with a diamond sword on the
            // right.
            case HARD:
                equip(leftModel, "diamond", "diamond", "diamond", "diamond", "diamond");
                equip(rightModel, "netherite", "netherite", "netherite", "netherite", "diamond");
                break;
            case ANUBIS:
                equip(leftModel, "netherite", "netherite", "netherite", "netherite", "netherite");
                equip(rightModel, "netherite", "netherite", "netherite", "netherite", "netherite");
                break;
            // Only CUSTOM reads the material suppliers, and it equips only the left stand because
            // the single layout draws nothing else.
            case CUSTOM:
                String h = helmetSupplier != null ? helmetSupplier.get() : config.customSettings.helmetMaterial;
                String c = chestSupplier != null ? chestSupplier.get() : config.customSettings.chestplateMaterial;
                String l = legsSupplier != null ? legsSupplier.get() : config.customSettings.leggingsMaterial;
                String b = bootsSupplier != null ? bootsSupplier.get() : config.customSettings.bootsMaterial;
                String s = swordSupplier != null ? swordSupplier.get() : config.customSettings.swordMaterial;
                equip(leftModel, h, c, l, b, s);
                break;
        }
    }

    private void equip(ArmorStand entity, String head, String chest, String legs, String boots, String sword) {
        try {
            // Invoking with a null receiver below requires both looked-up methods to be static;
            // setAccessible lets them be called even if they are not public.
            Method getArmorItem = ArmyAI.class.getDeclaredMethod("getArmorItem", String.class, EquipmentSlot.class);
            getArmorItem.setAccessible(true);
            Method getSwordItem = ArmyAI.class.getDeclaredMethod("getSwordItem", String.class);
            getSwordItem.setAccessible(true);

            entity.setItemSlot(EquipmentSlot.HEAD, new ItemStack((Item) getArmorItem.invoke(null, head, EquipmentSlot.HEAD)));
            entity.setItemSlot(EquipmentSlot.CHEST, new ItemStack((Item) getArmorItem.invoke(null, chest, EquipmentSlot.CHEST)));
            entity.setItemSlot(EquipmentSlot.LEGS, new ItemStack((Item) getArmorItem.invoke(null, legs, EquipmentSlot.LEGS)));
            entity.setItemSlot(EquipmentSlot.FEET, new ItemStack((Item) getArmorItem.invoke(null, boots, EquipmentSlot.FEET)));
            entity.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack((Item) getSwordItem.invoke(null, sword)));
            // Off hand gets a shield for every difficulty.
            entity.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        } catch (Exception e) {
            // A failure on any slot skips the slots after it, so those keep whatever they were
            // last equipped with.
            e.printStackTrace();
        }
    }

    /**
     * The entry holds no value, so there is nothing to return, default or save, and no child
     * widgets or narration.
     */
    @Override public Void getValue() { return null; }
    @Override public Optional<Void> getDefaultValue() { return Optional.empty(); }
    @Override public void save() {}
    @Override public List<? extends GuiEventListener> children() { return Collections.emptyList(); }
    @Override public List<? extends NarratableEntry> narratables() { return Collections.emptyList(); }
    @Override public void updateNarration(NarrationElementOutput narrationElementOutput) {}

    @Override
    public int getItemHeight() {
        // Fixed height that also sizes the drawing area, since the models' baseline is derived
        // from it.
        return 120;
    }
}
