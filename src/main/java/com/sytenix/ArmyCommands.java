/*
 * Registers the /army command tree, open only to sources with game-master permission, along with
 * the helpers it uses to spawn and steer a group of bot players. Spawning builds one bot class per
 * slot from the configured difficulty, then gives each bot a name from a fetched or built-in pool
 * and a gear set. It queues class and gear in ArmyAI maps keyed by name, then issues a text spawn
 * command for that bot. The other subcommands find the army through getArmyBots, which counts a
 * player as a bot only while its UUID is a key of ArmyAI.botStates; they then edit the shared
 * ArmyAI maps or issue tp and kill commands. Config subcommands write straight into the config
 * returned by ArmyConfigManager.getConfig and save it after each change, and register also starts
 * the background name fetch.
 */
package com.sytenix;

import com.sytenix.ai.ArmyAI;
import com.sytenix.config.ArmyConfig;
import com.sytenix.config.ArmyConfigManager;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;

/**
 * Static members only. The two name pools are shared by every /army spawn call, and the ArmyAI
 * maps the commands edit are shared with the AI code outside this class.
 */
public class ArmyCommands {

    /**
     * Names found by fetchRealNames. The list is empty until a fetch succeeds and is then replaced
     * as a whole from a background thread, under the list's own lock. While it is empty,
     * getRandomName draws from BACKUP_NAMES.
     */
    private static final List<String> FETCHED_NAMES = new ArrayList<>();
    /**
     * Fixed pool used whenever FETCHED_NAMES is empty. Each entry is at most 16 characters and
     * uses only letters, digits and underscores, so each entry can be passed to the spawn command
     * as a player name without trimming.
     */
    private static final String[] BACKUP_NAMES = { "IronWarden", "StoneFalcon", "AshRunner", "MossKnight", "PixelPike",
            "QuartzBlade", "EmberFox", "FrostHelm", "CobbleCrow", "RiverSpear", "OakShield", "DuskRaven", "CopperWolf",
            "SlateHound", "GlowMoth", "FlintArcher", "NetherNomad", "BirchScout", "CinderLynx", "GravelGhost",
            "Storm_Rider_", "Lantern_Owl", "MapleMarch", "TorchBearer7", "CrimsonStep", "AmberHawk", "CoalMiner42",
            "DeepSlate_", "ReedWalker", "Tundra_Tiger", "BrickBaron", "Saltpeter9", "ObsidianOx", "HollowPine",
            "Fern_Finch", "BasaltBear", "Kelp_Kite", "SilverSap", "WillowWisp" };

    /**
     * Command registration entrypoint.
     */
    public static void register() {
        // The fetch only starts here and register returns at once. Any spawn issued before the
        // fetch completes, or after it fails, draws from BACKUP_NAMES.
        fetchRealNames(); // Fetch names in the background

        // The callback runs each time the server builds its command dispatcher. The whole tree
        // hangs off the single literal army, so the requires check on that root node gates every
        // subcommand below it at once.
        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess,
                        environment) -> dispatcher.register(
                                Commands.literal("army")
                                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))

                                        .then(Commands.literal("spawn")
                                                .then(Commands.argument("count", IntegerArgumentType.integer(1, 100))
                                                        .executes(ctx -> {

                                                            // The argument type already bounds count to 1..100.
                                                            // The class branches below may still raise it, to 5
                                                            // or to the number of configured classes, so it is
                                                            // kept in a mutable local that the spawn loop reads
                                                            // afterwards.
                                                            int targetCount = IntegerArgumentType.getInteger(ctx,
                                                                    "count");
                                                            // The server is used both for the online-name
                                                            // collision check and to run one spawn command per
                                                            // bot.
                                                            MinecraftServer server = ctx.getSource().getServer();
                                                            // One Random per command call drives filler picks,
                                                            // shuffles, name choice, the HARD netherite count
                                                            // and the cluster spawn positions.
                                                            Random rand = new Random();

                                                            // Determine Difficulty & Assign Classes
                                                            ArmyConfig config = ArmyConfigManager.getConfig();
                                                            // diff is captured once and later chooses the gear
                                                            // for every bot in this call. The class branch reads
                                                            // the same value through config.currentDifficulty,
                                                            // so class mix and gear always come from one
                                                            // difficulty.
                                                            ArmyConfig.Difficulty diff = config.currentDifficulty;
                                                            // For every named difficulty, this list ends up
                                                            // holding exactly targetCount entries. The spawn
                                                            // loop reads entry i for the i-th bot it actually
                                                            // issues, so list order is also spawn order.
                                                            List<ArmyConfig.BotClass> selectedClasses = new ArrayList<>();

                                                            // --- CLASS ASSIGNMENT LOGIC ---
                                                            if (config.currentDifficulty == ArmyConfig.Difficulty.CUSTOM) {
                                                                // The reminder appears only in CUSTOM when one of
                                                                // the class overrides is on. Plain CUSTOM still uses
                                                                // the custom gear, but every bot is CLASSIC.
                                                                if (config.classSettings.enableSingleClassMode
                                                                        || config.classSettings.enableCustomClasses) {
                                                                    // Broadcast is false, so only the command issuer
                                                                    // sees the reminder, not other operators.
                                                                    ctx.getSource()
                                                                            .sendSuccess(
                                                                                    () -> Component
                                                                                            .literal(
                                                                                                    "§e[Reminder] Using Custom Classes! Bots will equip your Custom Difficulty armor/weapons. Be sure to configure them!"),
                                                                                    false);
                                                                }

                                                                // Single class mode is checked before the custom
                                                                // counts and so takes priority over them. Every slot
                                                                // gets singleClassType, and targetCount stays as
                                                                // typed, with no minimum forced.
                                                                if (config.classSettings.enableSingleClassMode) {
                                                                    ArmyConfig.BotClass sc = config.classSettings.singleClassType;
                                                                    for (int i = 0; i < targetCount; i++)
                                                                        selectedClasses.add(sc);

                                                                } else if (config.classSettings.enableCustomClasses) {
                                                                    // Precedence Rules Enforcement
                                                                    if (config.classSettings.crystalCount > 0) {
                                                                        // Any positive crystalCount overrides every other
                                                                        // configured count. All targetCount slots become
                                                                        // CRYSTAL, and the size-5 minimum further down is
                                                                        // never applied on this path.
                                                                        ctx.getSource().sendSuccess(
                                                                                () -> Component
                                                                                        .literal(
                                                                                                "Crystal bots cannot be mixed. Forcing all to Crystal!"),
                                                                                false);
                                                                        // The loop runs targetCount times, so the list
                                                                        // length matches the requested size exactly, for
                                                                        // example 7 CRYSTAL entries for /army spawn 7.
                                                                        for (int i = 0; i < targetCount; i++)
                                                                            selectedClasses
                                                                                    .add(ArmyConfig.BotClass.CRYSTAL);
                                                                    } else {
                                                                        // The sum only serves to test whether any mace class
                                                                        // is requested at all; its size plays no further
                                                                        // part.
                                                                        int reqMace = config.classSettings.groundMaceCount
                                                                                + config.classSettings.elytraMaceCount;
                                                                        // Like reqMace, this is used only in the
                                                                        // minimum-size test below.
                                                                        int reqMinecart = config.classSettings.minecartCount;

                                                                        // Ensure minimum count for high tier classes
                                                                        if ((reqMace > 0 || reqMinecart > 0)
                                                                                && targetCount < 5) {
                                                                            // The floor is raised before any class is added, so
                                                                            // the filler loop further down uses the new size.
                                                                            // For example, /army spawn 2 with one minecart
                                                                            // configured spawns 5 bots: the configured entries
                                                                            // plus random filler.
                                                                            targetCount = 5;
                                                                            ctx.getSource().sendSuccess(
                                                                                    () -> Component
                                                                                            .literal(
                                                                                                    "Forced army size to 5 to accommodate advanced classes."),
                                                                                    false);
                                                                        }

                                                                        // Add config classes
                                                                        for (int i = 0; i < config.classSettings.classicCount; i++)
                                                                            selectedClasses
                                                                                    .add(ArmyConfig.BotClass.CLASSIC);
                                                                        // Sword and axe entries follow the classic ones in
                                                                        // the same way, one entry per configured unit,
                                                                        // before the list is shuffled.
                                                                        for (int i = 0; i < config.classSettings.swordCount; i++)
                                                                            selectedClasses
                                                                                    .add(ArmyConfig.BotClass.SWORD);
                                                                        for (int i = 0; i < config.classSettings.axeCount; i++)
                                                                            selectedClasses
                                                                                    .add(ArmyConfig.BotClass.AXE);
                                                                        if (config.classSettings.groundMaceCount > 0)
                                                                            selectedClasses
                                                                                    .add(ArmyConfig.BotClass.GROUND_MACE);
                                                                        if (config.classSettings.elytraMaceCount > 0)
                                                                            selectedClasses
                                                                                    .add(ArmyConfig.BotClass.ELYTRA_MACE);
                                                                        if (config.classSettings.minecartCount > 0)
                                                                            selectedClasses
                                                                                    .add(ArmyConfig.BotClass.MINECART);

                                                                        // Ensure targetCount is at least the size of
                                                                        // selectedClasses
                                                                        targetCount = Math.max(targetCount,
                                                                                selectedClasses.size());

                                                                        // Shuffle the special roles before adding regular filler
                                                                        java.util.Collections.shuffle(selectedClasses, rand);

                                                                        // Filler is drawn only after the shuffle, so
                                                                        // configured entries end up in random order at the
                                                                        // front and filler sits at the back. For example,
                                                                        // classic 2 and minecart 1 with count 8 gives three
                                                                        // shuffled configured entries, then five random
                                                                        // picks from CLASSIC, SWORD and AXE.
                                                                        ArmyConfig.BotClass[] unrestricted = {
                                                                                ArmyConfig.BotClass.CLASSIC,
                                                                                ArmyConfig.BotClass.SWORD,
                                                                                ArmyConfig.BotClass.AXE
                                                                        };
                                                                        // Each filler pick is uniform over the three
                                                                        // classes, independent of the configured mix, so the
                                                                        // filler can repeat classes that are already
                                                                        // configured.
                                                                        while (selectedClasses.size() < targetCount) {
                                                                            selectedClasses
                                                                                    .add(unrestricted[rand
                                                                                            .nextInt(unrestricted.length)]);
                                                                        }
                                                                    }
                                                                } else {
                                                                    // With both class overrides off, CUSTOM fills every
                                                                    // slot with CLASSIC and only the gear differs from
                                                                    // NOOB.
                                                                    while (selectedClasses.size() < targetCount)
                                                                        selectedClasses.add(ArmyConfig.BotClass.CLASSIC);
                                                                }
                                                            } else {
                                                                // STANDARD PRESETS
                                                                switch (config.currentDifficulty) {
                                                                    case NOOB:
                                                                        // NOOB gives every bot CLASSIC, and the gear switch
                                                                        // below has no NOOB case, so these bots keep the
                                                                        // plain diamond defaults.
                                                                        for (int i = 0; i < targetCount; i++)
                                                                            selectedClasses
                                                                                    .add(ArmyConfig.BotClass.CLASSIC);
                                                                        break;
                                                                    case EASY:
                                                                        // Classes alternate by index: 3 bots give CLASSIC,
                                                                        // SWORD, CLASSIC. An odd count therefore has one
                                                                        // more CLASSIC than SWORD.
                                                                        for (int i = 0; i < targetCount; i++)
                                                                            selectedClasses.add((i % 2 == 0)
                                                                                    ? ArmyConfig.BotClass.CLASSIC
                                                                                    : ArmyConfig.BotClass.SWORD);
                                                                        break;
                                                                    case MEDIUM:
                                                                        // MEDIUM forces at least 5 bots, and the issuer is
                                                                        // told when the size was raised.
                                                                        if (targetCount < 5) {
                                                                            targetCount = 5;
                                                                            ctx.getSource().sendSuccess(
                                                                                    () -> Component
                                                                                            .literal(
                                                                                                    "Medium difficulty requires at least 5 bots! Forcing size to 5."),
                                                                                    false);
                                                                        }
                                                                        // Round robin classes
                                                                        ArmyConfig.BotClass[] medClasses = {
                                                                                ArmyConfig.BotClass.CLASSIC,
                                                                                ArmyConfig.BotClass.SWORD,
                                                                                ArmyConfig.BotClass.AXE };
                                                                        // Round robin by index: 5 bots give CLASSIC, SWORD,
                                                                        // AXE, CLASSIC, SWORD. With 5 as the floor, each of
                                                                        // the three classes appears at least once.
                                                                        for (int i = 0; i < targetCount; i++)
                                                                            selectedClasses
                                                                                    .add(medClasses[i
                                                                                            % medClasses.length]);
                                                                        break;
                                                                    case HARD:
                                                                        // One ground-mace and one minecart bot per full ten
                                                                        // bots, rounded down. 25 bots give 2 of each plus 21
                                                                        // random SWORD or AXE, while fewer than 10 bots give
                                                                        // none of either.
                                                                        int hardSpecialCount = targetCount / 10;
                                                                        for (int i = 0; i < hardSpecialCount; i++)
                                                                            selectedClasses
                                                                                    .add(ArmyConfig.BotClass.GROUND_MACE);
                                                                        for (int i = 0; i < hardSpecialCount; i++)
                                                                            selectedClasses
                                                                                    .add(ArmyConfig.BotClass.MINECART);
                                                                        ArmyConfig.BotClass[] hardFiller = {
                                                                                ArmyConfig.BotClass.SWORD,
                                                                                ArmyConfig.BotClass.AXE };
                                                                        // Filler is only SWORD or AXE, so a HARD army
                                                                        // contains no CLASSIC bots at all.
                                                                        while (selectedClasses.size() < targetCount)
                                                                            selectedClasses
                                                                                    .add(hardFiller[rand
                                                                                            .nextInt(hardFiller.length)]);
                                                                        // Shuffle hard classes for randomness
                                                                        java.util.Collections.shuffle(selectedClasses,
                                                                                rand);
                                                                        break;
                                                                    case ANUBIS:
                                                                        // ANUBIS has the same floor of 5, which ensures at
                                                                        // least one of each special class below.
                                                                        if (targetCount < 5) {
                                                                            targetCount = 5;
                                                                            ctx.getSource().sendSuccess(
                                                                                    () -> Component
                                                                                            .literal(
                                                                                                    "Anubis difficulty requires at least 5 bots! Forcing size to 5."),
                                                                                    false);
                                                                        }
                                                                        // Equal numbers of ground mace, minecart and
                                                                        // elytra mace bots
                                                                        int anubisSpecialCount = (targetCount + 5) / 10;
                                                                        // (targetCount + 5) / 10 rounds to the nearest ten.
                                                                        // 5 to 14 bots give 1 of each special class, 15 to
                                                                        // 24 give 2, and 100 give 10. So 5 bots are 3
                                                                        // specials and 2 fillers, and 100 bots are 30
                                                                        // specials and 70 fillers.
                                                                        for (int i = 0; i < anubisSpecialCount; i++)
                                                                            selectedClasses
                                                                                    .add(ArmyConfig.BotClass.GROUND_MACE);
                                                                        for (int i = 0; i < anubisSpecialCount; i++)
                                                                            selectedClasses
                                                                                    .add(ArmyConfig.BotClass.MINECART);
                                                                        for (int i = 0; i < anubisSpecialCount; i++)
                                                                            selectedClasses
                                                                                    .add(ArmyConfig.BotClass.ELYTRA_MACE);
                                                                        ArmyConfig.BotClass[] anubisFiller = {
                                                                                ArmyConfig.BotClass.SWORD,
                                                                                ArmyConfig.BotClass.AXE };
                                                                        // As in HARD, the filler is SWORD or AXE picked at
                                                                        // random.
                                                                        while (selectedClasses.size() < targetCount)
                                                                            selectedClasses
                                                                                    .add(anubisFiller[rand
                                                                                            .nextInt(anubisFiller.length)]);
                                                                        // Shuffling after the fill spreads the special
                                                                        // classes across the spawn order instead of leaving
                                                                        // them first, so they do not all spawn in the first
                                                                        // few iterations of the loop.
                                                                        java.util.Collections.shuffle(selectedClasses,
                                                                                rand);
                                                                        break;
                                                                    case CUSTOM:
                                                                        for (int i = 0; i < targetCount; i++)
                                                                            selectedClasses
                                                                                    .add(ArmyConfig.BotClass.CLASSIC);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }

                                                            // Number of bots that get netherite armor on HARD
                                                            int hardNetheriteCount = 1 + rand.nextInt(3); // 1, 2, or 3

                                                            // spawned counts the spawn commands issued and
                                                            // doubles as the index into selectedClasses.
                                                            // attempts caps the loop at five passes per wanted
                                                            // bot. Only collision passes that are skipped use up
                                                            // extra attempts.
                                                            int spawned = 0;
                                                            int attempts = 0;
                                                            // Holds the names chosen during this call. The
                                                            // player-list lookup only sees players already
                                                            // online, but this set also catches a name repeated
                                                            // within the batch, whether or not its spawn command
                                                            // has put that player online yet.
                                                            java.util.Set<String> usedInBatch = new java.util.HashSet<>();

                                                            while (spawned < targetCount
                                                                    && attempts < targetCount * 5) {
                                                                attempts++;
                                                                // getRandomName can return the same name more than
                                                                // once, which is why the collision check below
                                                                // exists.
                                                                String name = getRandomName(rand);
                                                                // Trimmed before any check, so the online lookup,
                                                                // the batch set and the spawn command all see the
                                                                // same string.
                                                                name = name.trim();
                                                                // A name collides if a player with it is online or
                                                                // it was already used in this batch.
                                                                if (server.getPlayerList()
                                                                        .getPlayerByName(name) != null
                                                                        || usedInBatch.contains(name)) {
                                                                    // During the first 2×targetCount attempts, a
                                                                    // collision simply draws another name. After that,
                                                                    // the colliding name is kept and given a suffix.
                                                                    // With count 10, attempts 1 to 20 retry, and from
                                                                    // attempt 21 on every collision is suffixed, so
                                                                    // every later pass spawns a bot.
                                                                    if (attempts <= targetCount * 2)
                                                                        continue;
                                                                    // Too many collisions: make the name unique
                                                                    // with a numeric suffix, keeping it within 16
                                                                    // characters
                                                                    String suffix = "_" + rand.nextInt(100);
                                                                    // nextInt(100) gives 0 to 99, so the suffix is 2 or
                                                                    // 3 characters. A 16-character name with suffix _7
                                                                    // is cut to 14 characters and comes back to 16. A
                                                                    // 10-character name with _42 simply becomes 13.
                                                                    if (name.length() + suffix.length() > 16)
                                                                        name = name.substring(0, 16 - suffix.length());
                                                                    name = name + suffix;
                                                                }

                                                                // The final name, suffixed or not, is recorded
                                                                // before the spawn, so later iterations treat it as
                                                                // taken.
                                                                usedInBatch.add(name);
                                                                // Indexing by spawned rather than attempts keeps
                                                                // classes aligned with the bots that are issued.
                                                                // Skipped attempts consume no class, so the list is
                                                                // read from 0 to targetCount−1 in order.
                                                                ArmyConfig.BotClass assignedClass = selectedClasses
                                                                        .get(spawned);

                                                                // Queue the class for this bot name
                                                                ArmyAI.pendingBotClasses.put(name, assignedClass);

                                                                // Assign gear
                                                                String helmetMat = "diamond";
                                                                String chestplateMat = "diamond";
                                                                String leggingsMat = "diamond";
                                                                String bootsMat = "diamond";
                                                                String swordMat = "diamond";
                                                                // The three flags are handed to ArmyAI.BotGearConfig
                                                                // as they stand. NOOB has no case below and keeps
                                                                // all-diamond gear with every flag off.
                                                                boolean maxEnchantArmor = false;
                                                                boolean randomProt = false;
                                                                boolean enchantSword = false;

                                                                // Gear is chosen per bot from diff and the spawn
                                                                // index, so it can differ within one army, as in
                                                                // MEDIUM and HARD.
                                                                switch (diff) {
                                                                    // EASY keeps diamond armor and sword and only turns
                                                                    // on randomProt.
                                                                    case EASY:
                                                                        randomProt = true;
                                                                        break;
                                                                    case MEDIUM:
                                                                        // MEDIUM gives full netherite armor only to the
                                                                        // first bot spawned, index 0. The rest wear diamond,
                                                                        // every bot keeps a diamond sword, and both enchant
                                                                        // flags are on for all.
                                                                        if (spawned == 0) {
                                                                            bootsMat = "netherite";
                                                                            leggingsMat = "netherite";
                                                                            chestplateMat = "netherite";
                                                                            helmetMat = "netherite";
                                                                        }
                                                                        maxEnchantArmor = true;
                                                                        enchantSword = true;
                                                                        break;
                                                                    case HARD:
                                                                        // HARD gives netherite armor to the first 1 to 3
                                                                        // spawned bots; that count is drawn once per call
                                                                        // into hardNetheriteCount. The HARD class list was
                                                                        // shuffled, so which classes receive it changes from
                                                                        // call to call.
                                                                        if (spawned < hardNetheriteCount) {
                                                                            bootsMat = "netherite";
                                                                            leggingsMat = "netherite";
                                                                            chestplateMat = "netherite";
                                                                            helmetMat = "netherite";
                                                                        }
                                                                        maxEnchantArmor = true;
                                                                        enchantSword = true;
                                                                        break;
                                                                    case ANUBIS:
                                                                        // ANUBIS is the only preset that also upgrades the
                                                                        // sword, so every bot gets full netherite with both
                                                                        // enchant flags on.
                                                                        swordMat = "netherite";
                                                                        bootsMat = "netherite";
                                                                        leggingsMat = "netherite";
                                                                        chestplateMat = "netherite";
                                                                        helmetMat = "netherite";
                                                                        maxEnchantArmor = true;
                                                                        enchantSword = true;
                                                                        break;
                                                                    case CUSTOM:
                                                                        // CUSTOM copies the materials and flags from the
                                                                        // config, the same fields that the /army config
                                                                        // custom subcommands at the end of the tree write.
                                                                        helmetMat = config.customSettings.helmetMaterial;
                                                                        chestplateMat = config.customSettings.chestplateMaterial;
                                                                        leggingsMat = config.customSettings.leggingsMaterial;
                                                                        bootsMat = config.customSettings.bootsMaterial;
                                                                        swordMat = config.customSettings.swordMaterial;
                                                                        maxEnchantArmor = config.customSettings.prot4;
                                                                        randomProt = config.customSettings.randomProt;
                                                                        enchantSword = config.customSettings.sharp5;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }

                                                                // Gear is queued by name next to the class, because
                                                                // the bot player does not exist yet and so has no
                                                                // UUID to key on. Both maps are filled before the
                                                                // spawn command below is issued.
                                                                ArmyAI.pendingGear.put(name,
                                                                        new ArmyAI.BotGearConfig(helmetMat, chestplateMat, leggingsMat,
                                                                                bootsMat, swordMat, maxEnchantArmor,
                                                                                randomProt, enchantSword));

                                                                // The default form uses relative coordinates, so
                                                                // armies of 20 or fewer all spawn at the command
                                                                // source's own position.
                                                                String cmd = String.format(
                                                                        "player %s spawn at ~ ~ ~", name);

                                                                // If army is large (> 20), spawn in a random
                                                                // cluster around the commander
                                                                if (targetCount > 20) {
                                                                    // The cluster radius grows with army size and is
                                                                    // capped at 30: 21 bots give 7, 45 give 15, and 90
                                                                    // or more give 30. distance ranges from 2 up to
                                                                    // radius, so no bot is placed within 2 blocks of the
                                                                    // center.
                                                                    double radius = Math.min(30.0, targetCount / 3.0);
                                                                    // The angle is uniform over a full circle, so bots
                                                                    // spread in every direction around the center rather
                                                                    // than along one line.
                                                                    double angle = rand.nextDouble() * 2 * Math.PI;
                                                                    double distance = 2.0 + rand.nextDouble()
                                                                            * (radius - 2.0);

                                                                    // The center is the command source's position, which
                                                                    // is not always a player; for the console or a
                                                                    // command block it is that source's own location.
                                                                    net.minecraft.world.phys.Vec3 center = ctx
                                                                            .getSource().getPosition();

                                                                    // Polar to Cartesian conversion: angle 0 with
                                                                    // distance 10 places the bot 10 blocks along +X from
                                                                    // the center, and angle π/2 places it 10 blocks
                                                                    // along +Z.
                                                                    double spawnX = center.x
                                                                            + distance * Math.cos(angle);
                                                                    double spawnZ = center.z
                                                                            + distance * Math.sin(angle);

                                                                    // Find a safe Y for this random spot
                                                                    // --- AREA AWARE SPAWNING ---
                                                                    // Scan from 10 blocks above to 10 blocks below
                                                                    // the commander for a standable spot so bots
                                                                    // don't spawn on roofs or deep in the earth.
                                                                    net.minecraft.server.level.ServerLevel level = ctx
                                                                            .getSource()
                                                                            .getLevel();
                                                                    // -1 marks that the scan below found no standable
                                                                    // row.
                                                                    int bestY = -1;

                                                                    // center.y is truncated to a block row. The scan
                                                                    // walks 21 rows from startY+10 down to startY−10 and
                                                                    // stops at the first, that is the highest, row that
                                                                    // qualifies.
                                                                    int startY = (int) center.y;
                                                                    for (int y = startY
                                                                            + 10; y >= startY - 10; y--) {
                                                                        // The flag stays true only while every one of the
                                                                        // three rows checked has an empty collision shape.
                                                                        boolean safe = true;
                                                                        // Check 3 blocks height (feet + chest + head)
                                                                        for (int dy = 0; dy < 3; dy++) {
                                                                            // The (int) casts drop the fraction to pick a block
                                                                            // column for the test, while the bot itself still
                                                                            // spawns at the unrounded X and Z.
                                                                            net.minecraft.core.BlockPos bp = new net.minecraft.core.BlockPos(
                                                                                    (int) spawnX, y + dy,
                                                                                    (int) spawnZ);
                                                                            // Testing the collision shape rather than air means
                                                                            // passable blocks such as grass or flowers count as
                                                                            // free space for the body.
                                                                            if (!level.getBlockState(bp)
                                                                                    .getCollisionShape(level, bp)
                                                                                    .isEmpty()) {
                                                                                safe = false;
                                                                                break;
                                                                            }
                                                                        }
                                                                        // Check floor exists
                                                                        net.minecraft.core.BlockPos floor = new net.minecraft.core.BlockPos(
                                                                                (int) spawnX, y - 1,
                                                                                (int) spawnZ);
                                                                        // A row counts only when the three body rows are
                                                                        // free and the block below has a collision shape, so
                                                                        // the bot has something to stand on. On flat ground
                                                                        // whose top block is at 63, with the source's feet
                                                                        // at 64, the scan from 74 downward stops at 64.
                                                                        if (safe
                                                                                && !level
                                                                                        .getBlockState(floor)
                                                                                        .getCollisionShape(level,
                                                                                                floor)
                                                                                        .isEmpty()) {
                                                                            // The first match wins, which favors rows above the
                                                                            // source over rows below it when both qualify.
                                                                            bestY = y;
                                                                            break;
                                                                        }
                                                                    }

                                                                    // Fallback if no flat area found: start at the
                                                                    // heightmap surface
                                                                    if (bestY == -1) {
                                                                        // When the 21-row scan finds nothing, the
                                                                        // MOTION_BLOCKING heightmap supplies a starting
                                                                        // height for that column instead, even if it lies
                                                                        // far outside the scanned range.
                                                                        bestY = level.getHeight(
                                                                                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                                                                                (int) spawnX,
                                                                                (int) spawnZ);
                                                                        // Move up until there are 3 free blocks
                                                                        while (bestY < 319) {
                                                                            // Climbs one row at a time until three stacked rows
                                                                            // are free, stopping at 319 at the latest. Unlike
                                                                            // the scan above, no floor test is made here.
                                                                            boolean hasSpace = true;
                                                                            for (int dy = 0; dy < 3; dy++) {
                                                                                net.minecraft.core.BlockPos bp = new net.minecraft.core.BlockPos(
                                                                                        (int) spawnX,
                                                                                        bestY + dy,
                                                                                        (int) spawnZ);
                                                                                if (!level.getBlockState(bp)
                                                                                        .getCollisionShape(level,
                                                                                                bp)
                                                                                        .isEmpty()) {
                                                                                    hasSpace = false;
                                                                                    break;
                                                                                }
                                                                            }
                                                                            if (hasSpace)
                                                                                break;
                                                                            // Each failed row moves the candidate one block up,
                                                                            // so a column topped by a tall solid structure can
                                                                            // push the result well above the surface.
                                                                            bestY++;
                                                                        }
                                                                    }

                                                                    // Cap max distance from commander Y to prevent
                                                                    // teleporting to other layers
                                                                    if (Math.abs(bestY - center.y) > 60) {
                                                                        // If the chosen row is more than 60 rows from the
                                                                        // source, the bot is placed at the source's own row
                                                                        // instead. For example, a center of 64 with a result
                                                                        // of 140 becomes 64.
                                                                        bestY = (int) center.y;
                                                                    }

                                                                    // Locale.US forces a dot as the decimal separator,
                                                                    // since a comma from other default locales would
                                                                    // break parsing of the coordinates. X and Z keep two
                                                                    // decimals, and Y is the whole block row.
                                                                    cmd = String.format(
                                                                            java.util.Locale.US,
                                                                            "player %s spawn at %.2f %d %.2f", name,
                                                                            spawnX, bestY, spawnZ);
                                                                }

                                                                // The command runs as the original source, so it
                                                                // uses that source's permissions, and the relative ~
                                                                // coordinates resolve from its position. The return
                                                                // value is not checked, so spawned counts commands
                                                                // issued, not bots confirmed in the world.
                                                                server.getCommands().performPrefixedCommand(
                                                                        ctx.getSource(), cmd);
                                                                // Incremented on every pass that reaches this point,
                                                                // so once collisions stop being skipped, each
                                                                // remaining pass produces one bot and the loop
                                                                // reaches targetCount.
                                                                spawned++;
                                                            }
                                                            // The lambda needs an effectively final copy.
                                                            // Broadcast true also sends the summary to other
                                                            // operators, and the reported difficulty is the one
                                                            // captured at the start.
                                                            int finalSpawned = spawned;
                                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                                    "Spawned " + finalSpawned + " Bots. Difficulty: "
                                                                            + diff),
                                                                    true);
                                                            // The command always reports success, whatever the
                                                            // difficulty or the number of names that collided.
                                                            return 1;
                                                        })))

                                        .then(Commands.literal("state")
                                                .then(Commands.literal("idle").executes(ctx -> {
                                                    // replaceAll only rewrites existing keys and never
                                                    // adds entries, so every tracked bot becomes IDLE
                                                    // while untracked players stay outside the army.
                                                    ArmyAI.botStates.replaceAll((k, v) -> ArmyAI.State.IDLE);
                                                    ctx.getSource().sendSuccess(
                                                            () -> Component.literal("Army state: IDLE"), true);
                                                    return 1;
                                                }))
                                                .then(Commands.literal("patrol").executes(ctx -> {
                                                    // Same as idle, but every tracked bot is switched to
                                                    // PATROL. Targets and forced looks are left as they
                                                    // are.
                                                    ArmyAI.botStates.replaceAll((k, v) -> ArmyAI.State.PATROL);
                                                    ctx.getSource().sendSuccess(
                                                            () -> Component.literal("Army state: PATROL"),
                                                            true);
                                                    return 1;
                                                })))

                                        // ── /army attack <player> ─────────────────────────────────
                                        .then(Commands.literal("attack")
                                                .then(Commands.argument("target", EntityArgument.player())
                                                        .executes(ctx -> {
                                                            // The target is read through the player-only
                                                            // argument, so only a single player can be chosen as
                                                            // the target.
                                                            Entity target = EntityArgument.getEntity(ctx, "target");
                                                            if (target == null)
                                                                return 0;
                                                            // Targets are stored by UUID, and only for bots that
                                                            // getArmyBots finds online. The state change below,
                                                            // by contrast, reaches every key in botStates.
                                                            List<ServerPlayer> bots = getArmyBots(ctx.getSource().getServer());
                                                            for (ServerPlayer b : bots) {
                                                                ArmyAI.botTargets.put(b.getUUID(), target.getUUID());
                                                            }
                                                            // Every tracked bot switches to ATTACK together, all
                                                            // aimed at the same player.
                                                            ArmyAI.botStates.replaceAll((k, v) -> ArmyAI.State.ATTACK);
                                                            ctx.getSource().sendSuccess(() -> Component
                                                                    .literal("Army engaging: "
                                                                            + target.getName().getString()),
                                                                    true);
                                                            return 1;
                                                        })))

                                        // ── /army stop ───────────────────────────────────────────
                                        .then(Commands.literal("stop").executes(ctx -> {
                                            // stop clears every target and forced look and idles
                                            // all tracked bots. The bots stay spawned and stay in
                                            // botStates, so later commands still find them.
                                            ArmyAI.botTargets.clear();
                                            ArmyAI.botStates.replaceAll((k, v) -> ArmyAI.State.IDLE);
                                            ArmyAI.forcedLookTargets.clear();
                                            ctx.getSource().sendSuccess(() -> Component.literal("Army Stopped."),
                                                    true);
                                            return 1;
                                        }))

                                        // ── /army assemble [pattern] ────────────────────────────
                                        .then(Commands.literal("assemble").executes(ctx -> {
                                            // With no pattern given, the config default is used.
                                            // getPlayerOrException makes assemble fail with an
                                            // error for sources that are not players, such as the
                                            // console, because arrangeFormation is given the
                                            // calling player.
                                            List<ServerPlayer> bots = getArmyBots(ctx.getSource().getServer());
                                            ArmyConfig.AssemblyPattern pattern = ArmyConfigManager.getConfig().defaultAssemblyPattern;
                                            ArmyAI.arrangeFormation(ctx.getSource().getPlayerOrException(), bots,
                                                    pattern);
                                            // Forced looks are cleared after arranging, so no bot
                                            // keeps a look point from an earlier look command once
                                            // the formation is set.
                                            ArmyAI.forcedLookTargets.clear();
                                            ctx.getSource().sendSuccess(
                                                    () -> Component.literal(
                                                            "Army assembling into " + pattern + " formation."),
                                                    true);
                                            return 1;
                                        }).then(Commands
                                                .argument("pattern", StringArgumentType.word()).executes(ctx -> {
                                                    // Upper-casing lets the pattern be typed in any
                                                    // case; valueOf then needs an exact enum name, so
                                                    // filled_square maps to FILLED_SQUARE.
                                                    String patStr = StringArgumentType.getString(ctx, "pattern")
                                                            .toUpperCase();
                                                    ArmyConfig.AssemblyPattern pattern;
                                                    try {
                                                        // valueOf throws for unknown names. The catch then
                                                        // reports the valid options and returns 0 without
                                                        // moving any bot.
                                                        pattern = ArmyConfig.AssemblyPattern.valueOf(patStr);
                                                    } catch (Exception e) {
                                                        ctx.getSource().sendFailure(Component.literal(
                                                                "Invalid pattern! Valid options: LINE, SQUARE, FILLED_SQUARE, TRIANGLE, FILLED_TRIANGLE"));
                                                        return 0;
                                                    }
                                                    List<ServerPlayer> bots = getArmyBots(
                                                            ctx.getSource().getServer());
                                                    // The same path as the default form, with the parsed
                                                    // pattern in place of the config default.
                                                    ArmyAI.arrangeFormation(
                                                            ctx.getSource().getPlayerOrException(), bots,
                                                            pattern);
                                                    ArmyAI.forcedLookTargets.clear();
                                                    ctx.getSource()
                                                            .sendSuccess(
                                                                    () -> Component.literal(
                                                                            "Army assembling into " + pattern
                                                                                    + " formation."),
                                                                    true);
                                                    return 1;
                                                })))

                                        .then(Commands.literal("look")
                                                .then(Commands.literal("clear").executes(ctx -> {
                                                    // Only forced looks are cleared; states are left
                                                    // alone, so bots idled by a look command stay IDLE.
                                                    ArmyAI.forcedLookTargets.clear();
                                                    ctx.getSource().sendSuccess(
                                                            () -> Component.literal("Cleared all forced looks."),
                                                            true);
                                                    return 1;
                                                }))
                                                .then(Commands.literal("all")
                                                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                                                .executes(ctx -> {
                                                                    // The position argument accepts relative
                                                                    // coordinates, which resolve from the command
                                                                    // source, not from each bot.
                                                                    net.minecraft.world.phys.Vec3 pos = Vec3Argument
                                                                            .getVec3(ctx, "pos");
                                                                    List<ServerPlayer> bots = getArmyBots(
                                                                            ctx.getSource().getServer());
                                                                    for (ServerPlayer bot : bots) {
                                                                        // put overwrites the entry for a UUID already
                                                                        // present. getArmyBots returns only bots already
                                                                        // tracked, so this loop adds no new bots to
                                                                        // botStates.
                                                                        ArmyAI.forcedLookTargets.put(bot.getUUID(),
                                                                                pos);
                                                                        // Forcing a look also stops patrol movement
                                                                        ArmyAI.botStates.put(bot.getUUID(),
                                                                                ArmyAI.State.IDLE);
                                                                    }
                                                                    ctx.getSource()
                                                                            .sendSuccess(
                                                                                    () -> Component
                                                                                            .literal(
                                                                                                    "All bots looking at "
                                                                                                            + pos.toString()),
                                                                                    true);
                                                                    return 1;
                                                                })))
                                                .then(Commands.literal("diamond")
                                                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                                                .executes(ctx -> {
                                                                    net.minecraft.world.phys.Vec3 pos = Vec3Argument
                                                                            .getVec3(ctx, "pos");
                                                                    List<ServerPlayer> bots = getArmyBots(
                                                                            ctx.getSource().getServer());
                                                                    // Counts the bots that matched, for the reply only.
                                                                    int c = 0;
                                                                    for (ServerPlayer bot : bots) {
                                                                        // Bots are picked by the chestplate they wear right
                                                                        // now, not by the gear queued at spawn. A bot that
                                                                        // lost or swapped its diamond chestplate is skipped.
                                                                        if (bot
                                                                                .getItemBySlot(
                                                                                        EquipmentSlot.CHEST)
                                                                                .is(Items.DIAMOND_CHESTPLATE)) {
                                                                            ArmyAI.forcedLookTargets.put(bot.getUUID(),
                                                                                    pos);
                                                                            ArmyAI.botStates.put(bot.getUUID(),
                                                                                    ArmyAI.State.IDLE);
                                                                            c++;
                                                                        }
                                                                    }
                                                                    int fc = c;
                                                                    ctx.getSource()
                                                                            .sendSuccess(
                                                                                    () -> Component.literal(
                                                                                            fc + " diamond bots looking at "
                                                                                                    + pos
                                                                                                            .toString()),
                                                                                    true);
                                                                    return 1;
                                                                })))
                                                .then(Commands.literal("netherite")
                                                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                                                .executes(ctx -> {
                                                                    net.minecraft.world.phys.Vec3 pos = Vec3Argument
                                                                            .getVec3(ctx, "pos");
                                                                    List<ServerPlayer> bots = getArmyBots(
                                                                            ctx.getSource().getServer());
                                                                    int c = 0;
                                                                    for (ServerPlayer bot : bots) {
                                                                        // Same rule as the diamond variant, matched against
                                                                        // a netherite chestplate. In MEDIUM and HARD this
                                                                        // selects the first one to three spawned bots,
                                                                        // provided they still wear it.
                                                                        if (bot.getItemBySlot(
                                                                                EquipmentSlot.CHEST).is(
                                                                                        Items.NETHERITE_CHESTPLATE)) {
                                                                            ArmyAI.forcedLookTargets.put(bot.getUUID(),
                                                                                    pos);
                                                                            ArmyAI.botStates.put(bot.getUUID(),
                                                                                    ArmyAI.State.IDLE);
                                                                            c++;
                                                                        }
                                                                    }
                                                                    int fc = c;
                                                                    ctx.getSource()
                                                                            .sendSuccess(
                                                                                    () -> Component.literal(
                                                                                            fc + " netherite bots looking at "
                                                                                                    + pos
                                                                                                            .toString()),
                                                                                    true);
                                                                    return 1;
                                                                })))
                                                .then(Commands.literal("count")
                                                        .then(Commands
                                                                .argument("amount",
                                                                        IntegerArgumentType
                                                                                .integer(1))
                                                                .then(Commands.argument("pos", Vec3Argument.vec3())
                                                                        .executes(ctx -> {
                                                                            int amount = IntegerArgumentType
                                                                                    .getInteger(ctx, "amount");
                                                                            net.minecraft.world.phys.Vec3 pos = Vec3Argument
                                                                                    .getVec3(ctx, "pos");
                                                                            List<ServerPlayer> bots = getArmyBots(
                                                                                    ctx.getSource().getServer());

                                                                            int c = 0;
                                                                            // Takes the first amount bots in player-list order.
                                                                            // Asking for more than exist just uses all of them,
                                                                            // so 10 with 4 bots affects 4 and reports 4.
                                                                            for (int i = 0; i < Math.min(amount,
                                                                                    bots.size()); i++) {
                                                                                ArmyAI.forcedLookTargets.put(
                                                                                        bots.get(i).getUUID(), pos);
                                                                                ArmyAI.botStates.put(
                                                                                        bots.get(i).getUUID(),
                                                                                        ArmyAI.State.IDLE);
                                                                                c++;
                                                                            }
                                                                            int fc = c;
                                                                            ctx.getSource().sendSuccess(
                                                                                    () -> Component.literal(
                                                                                            fc + " bots looking at "
                                                                                                    + pos
                                                                                                            .toString()),
                                                                                    true);
                                                                            return 1;
                                                                        }))))
                                                .then(Commands.literal("class")
                                                        .then(Commands.argument("className",
                                                                StringArgumentType.word())
                                                                .then(Commands.argument("pos", Vec3Argument.vec3())
                                                                        .executes(ctx -> {
                                                                            String clsStr = StringArgumentType
                                                                                    .getString(ctx, "className");
                                                                            net.minecraft.world.phys.Vec3 pos = Vec3Argument
                                                                                    .getVec3(ctx, "pos");
                                                                            List<ServerPlayer> bots = getArmyBots(
                                                                                    ctx.getSource().getServer());
                                                                            int c = 0;
                                                                            for (ServerPlayer bot : bots) {
                                                                                // The class comes from ArmyAI.botClasses by UUID,
                                                                                // and a bot with no entry there is never matched.
                                                                                // The comparison ignores case, so sword matches
                                                                                // SWORD. An unknown class name matches nothing, and
                                                                                // the reply reports 0 bots.
                                                                                ArmyConfig.BotClass bc = ArmyAI.botClasses
                                                                                        .get(bot.getUUID());
                                                                                if (bc != null && bc.name()
                                                                                        .equalsIgnoreCase(clsStr)) {
                                                                                    ArmyAI.forcedLookTargets
                                                                                            .put(bot.getUUID(), pos);
                                                                                    ArmyAI.botStates.put(bot.getUUID(),
                                                                                            ArmyAI.State.IDLE);
                                                                                    c++;
                                                                                }
                                                                            }
                                                                            int fc = c;
                                                                            ctx.getSource()
                                                                                    .sendSuccess(
                                                                                            () -> Component
                                                                                                    .literal(
                                                                                                            fc + " "
                                                                                                                    + clsStr
                                                                                                                    + " bots looking at "
                                                                                                                    + pos.toString()),
                                                                                            true);
                                                                            return 1;
                                                                        })))))

                                        .then(Commands.literal("gui").executes(ctx -> {
                                            // Only prints directions. It goes through sendFailure,
                                            // so the text is shown in error style even though the
                                            // command returns 1.
                                            ctx.getSource().sendFailure(Component.literal(
                                                    "To open the GUI, please press ESC -> click 'Mods' -> configure BotArmy."));
                                            return 1;
                                        }))

                                        // ── /army help ────────────────────────────────────────────
                                        .then(Commands.literal("help").executes(ctx -> {
                                            // Every help line is sent with broadcast off, so only
                                            // the caller sees it.
                                            CommandSourceStack source = ctx.getSource();
                                            source.sendSuccess(
                                                    () -> Component.literal("§e--- BotArmy Commands ---"),
                                                    false);
                                            source.sendSuccess(
                                                    () -> Component.literal("§f/army spawn <count> §7- Spawn bots"),
                                                    false);
                                            source.sendSuccess(
                                                    () -> Component.literal("§f/army stop §7- Despawn all bots"),
                                                    false);
                                            source.sendSuccess(
                                                    () -> Component.literal(
                                                            "§f/army state <idle|patrol|attack> §7- Change bot state"),
                                                    false);
                                            source.sendSuccess(
                                                    () -> Component.literal(
                                                            "§f/army assemble [pattern] §7- Form up the army"),
                                                    false);
                                            source.sendSuccess(
                                                    () -> Component.literal(
                                                            "§f/army look <selector> at <x> <y> <z> §7- Direct bot vision"),
                                                    false);
                                            source.sendSuccess(
                                                    () -> Component.literal("§f/army gui §7- Open ModMenu Config"),
                                                    false);
                                            source.sendSuccess(() -> Component.literal(
                                                    "§bWiki: https://github.com/example-dev/BotArmy/wiki"), false);
                                            return 1;
                                        }))

                                        .then(Commands.literal("tp")
                                                .then(Commands.literal("all")
                                                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                                                .executes(ctx -> {
                                                                    net.minecraft.world.phys.Vec3 pos = Vec3Argument
                                                                            .getVec3(ctx, "pos");
                                                                    List<ServerPlayer> bots = getArmyBots(
                                                                            ctx.getSource().getServer());
                                                                    // Teleports by running a tp command per bot, as the
                                                                    // caller, rather than moving the entity directly.
                                                                    for (ServerPlayer bot : bots) {
                                                                        // With Locale.US, %f writes six decimals and uses a
                                                                        // dot as the separator.
                                                                        String cmd = String.format(
                                                                                java.util.Locale.US,
                                                                                "tp %s %f %f %f",
                                                                                bot.getName().getString(), pos.x, pos.y,
                                                                                pos.z);
                                                                        ctx.getSource().getServer().getCommands()
                                                                                .performPrefixedCommand(
                                                                                        ctx.getSource(), cmd);
                                                                    }
                                                                    ctx.getSource()
                                                                            .sendSuccess(
                                                                                    () -> Component.literal(
                                                                                            "Teleported all bots."),
                                                                                    true);
                                                                    return 1;
                                                                })))
                                                .then(Commands.literal("count")
                                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                                .then(Commands.argument("pos", Vec3Argument.vec3())
                                                                        .executes(ctx -> {
                                                                            int amount = IntegerArgumentType
                                                                                    .getInteger(ctx, "amount");
                                                                            net.minecraft.world.phys.Vec3 pos = Vec3Argument
                                                                                    .getVec3(ctx, "pos");
                                                                            List<ServerPlayer> bots = getArmyBots(
                                                                                    ctx.getSource().getServer());
                                                                            int teleported = 0;
                                                                            // As with look count, the first amount bots in
                                                                            // player-list order are moved, and the reply reports
                                                                            // how many actually were.
                                                                            for (int i = 0; i < Math.min(amount,
                                                                                    bots.size()); i++) {
                                                                                ServerPlayer bot = bots.get(i);
                                                                                String cmd = String.format(
                                                                                        java.util.Locale.US,
                                                                                        "tp %s %f %f %f",
                                                                                        bot.getName().getString(),
                                                                                        pos.x, pos.y, pos.z);
                                                                                ctx.getSource().getServer()
                                                                                        .getCommands()
                                                                                        .performPrefixedCommand(
                                                                                                ctx.getSource(), cmd);
                                                                                teleported++;
                                                                            }
                                                                            int finalTeleported = teleported;
                                                                            ctx.getSource()
                                                                                    .sendSuccess(
                                                                                            () -> Component.literal(
                                                                                                    "Teleported "
                                                                                                            + finalTeleported
                                                                                                            + " bots."),
                                                                                            true);
                                                                            return 1;
                                                                        }))))
                                                .then(Commands.literal("bot")
                                                        .then(Commands.argument("name", StringArgumentType.word())
                                                                .then(Commands.argument("pos", Vec3Argument.vec3())
                                                                        .executes(ctx -> {
                                                                            String name = StringArgumentType
                                                                                    .getString(ctx, "name");
                                                                            net.minecraft.world.phys.Vec3 pos = Vec3Argument
                                                                                    .getVec3(ctx, "pos");
                                                                            // Looks up an online player by exact name.
                                                                            ServerPlayer bot = ctx.getSource()
                                                                                    .getServer().getPlayerList()
                                                                                    .getPlayerByName(name);
                                                                            // The player counts only if its UUID is tracked in
                                                                            // botStates, so an ordinary player with that name is
                                                                            // not moved. A miss only sends a failure message.
                                                                            if (bot != null && ArmyAI.botStates
                                                                                    .containsKey(bot.getUUID())) {
                                                                                String cmd = String.format(
                                                                                        java.util.Locale.US,
                                                                                        "tp %s %f %f %f",
                                                                                        bot.getName()
                                                                                                .getString(),
                                                                                        pos.x, pos.y,
                                                                                        pos.z);
                                                                                ctx.getSource().getServer()
                                                                                        .getCommands()
                                                                                        .performPrefixedCommand(
                                                                                                ctx.getSource(), cmd);
                                                                                ctx.getSource()
                                                                                        .sendSuccess(() -> Component
                                                                                                .literal("Teleported "
                                                                                                        + name + "."),
                                                                                                true);
                                                                            } else {
                                                                                ctx.getSource().sendFailure(
                                                                                        Component.literal(
                                                                                                "Bot not found or is not part of the army."));
                                                                            }
                                                                            return 1;
                                                                        })))))

                                        .then(Commands.literal("kill")
                                                .then(Commands.literal("all").executes(ctx -> {
                                                    List<ServerPlayer> bots = getArmyBots(ctx.getSource().getServer());
                                                    for (ServerPlayer bot : bots) {
                                                        // Each bot is removed by running the player command
                                                        // with kill, as the caller, once per bot.
                                                        String cmd = String.format("player %s kill",
                                                                bot.getName().getString());
                                                        ctx.getSource().getServer().getCommands()
                                                                .performPrefixedCommand(ctx.getSource(), cmd);
                                                    }
                                                    ctx.getSource()
                                                            .sendSuccess(() -> Component.literal("Killed all bots."),
                                                                    true);
                                                    return 1;
                                                }))
                                                .then(Commands.literal("count")
                                                        .then(Commands
                                                                .argument("amount",
                                                                        IntegerArgumentType
                                                                                .integer(1))
                                                                .executes(ctx -> {
                                                                    int amount = IntegerArgumentType
                                                                            .getInteger(ctx, "amount");
                                                                    List<ServerPlayer> bots = getArmyBots(
                                                                            ctx.getSource().getServer());
                                                                    int killed = 0;
                                                                    // Kills the first amount bots in player-list order;
                                                                    // asking for more than exist kills them all and
                                                                    // reports that number.
                                                                    for (int i = 0; i < Math.min(amount,
                                                                            bots.size()); i++) {
                                                                        ServerPlayer bot = bots.get(i);
                                                                        String cmd = String.format("player %s kill",
                                                                                bot.getName().getString());
                                                                        ctx.getSource().getServer().getCommands()
                                                                                .performPrefixedCommand(
                                                                                        ctx.getSource(), cmd);
                                                                        killed++;
                                                                    }
                                                                    int finalKilled = killed;
                                                                    ctx.getSource().sendSuccess(
                                                                            () -> Component.literal(
                                                                                    "Killed " + finalKilled + " bots."),
                                                                            true);
                                                                    return 1;
                                                                })))
                                                .then(Commands.literal("diamond").executes(ctx -> {
                                                    List<ServerPlayer> bots = getArmyBots(ctx.getSource().getServer());
                                                    int killed = 0;
                                                    for (ServerPlayer bot : bots) {
                                                        // Selection by current chest item, as in the look
                                                        // variants, so a bot without its diamond chestplate
                                                        // survives this command.
                                                        if (bot.getItemBySlot(EquipmentSlot.CHEST)
                                                                .is(Items.DIAMOND_CHESTPLATE)) {
                                                            String cmd = String.format("player %s kill",
                                                                    bot.getName().getString());
                                                            ctx.getSource().getServer().getCommands()
                                                                    .performPrefixedCommand(ctx.getSource(), cmd);
                                                            killed++;
                                                        }
                                                    }
                                                    int finalKilled = killed;
                                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                                            "Killed " + finalKilled + " diamond bots."), true);
                                                    return 1;
                                                }))
                                                .then(Commands.literal("netherite").executes(ctx -> {
                                                    List<ServerPlayer> bots = getArmyBots(ctx.getSource().getServer());
                                                    int killed = 0;
                                                    for (ServerPlayer bot : bots) {
                                                        // Mirrors the diamond variant, killing only bots
                                                        // currently wearing a netherite chestplate.
                                                        if (bot.getItemBySlot(EquipmentSlot.CHEST)
                                                                .is(Items.NETHERITE_CHESTPLATE)) {
                                                            String cmd = String.format("player %s kill",
                                                                    bot.getName().getString());
                                                            ctx.getSource().getServer().getCommands()
                                                                    .performPrefixedCommand(ctx.getSource(), cmd);
                                                            killed++;
                                                        }
                                                    }
                                                    int finalKilled = killed;
                                                    ctx.getSource().sendSuccess(
                                                            () -> Component
                                                                    .literal("Killed " + finalKilled
                                                                            + " netherite bots."),
                                                            true);
                                                    return 1;
                                                })))

                                        // ── /army config ─────────────────────────────────────────
                                        .then(Commands.literal("config")
                                                .then(Commands.literal("difficulty")
                                                        .then(Commands.argument("level", StringArgumentType.word())
                                                                .executes(ctx -> {
                                                                    // Upper-cased first, so easy and EASY both map to
                                                                    // Difficulty.EASY.
                                                                    String level = StringArgumentType
                                                                            .getString(ctx, "level").toUpperCase();
                                                                    try {
                                                                        ArmyConfig.Difficulty diff = ArmyConfig.Difficulty
                                                                                .valueOf(level);
                                                                        // While single class mode or custom classes are on,
                                                                        // only CUSTOM may be chosen, because spawn reads
                                                                        // those class settings only in its CUSTOM branch.
                                                                        if (diff != ArmyConfig.Difficulty.CUSTOM
                                                                                && (ArmyConfigManager.getConfig().classSettings.enableSingleClassMode
                                                                                        || ArmyConfigManager.getConfig().classSettings.enableCustomClasses)) {
                                                                            ctx.getSource().sendFailure(
                                                                                    Component.literal(
                                                                                            "Cannot change difficulty! Disable Custom Classes / Single Class Mode in the config first."));
                                                                            return 0;
                                                                        }
                                                                        // The new value is set on the shared config object,
                                                                        // so the next /army spawn reads it through
                                                                        // getConfig; save writes it out.
                                                                        ArmyConfigManager.getConfig().currentDifficulty = diff;
                                                                        ArmyConfigManager.save();
                                                                        ctx.getSource().sendSuccess(
                                                                                () -> Component
                                                                                        .literal("Difficulty set to "
                                                                                                + diff),
                                                                                true);
                                                                    } catch (IllegalArgumentException e) {
                                                                        // Unknown names end here: the failure lists the
                                                                        // choices and the config is left unchanged.
                                                                        ctx.getSource().sendFailure(
                                                                                Component.literal(
                                                                                        "Invalid difficulty! Choose NOOB, EASY, MEDIUM, HARD, ANUBIS, CUSTOM"));
                                                                    }
                                                                    return 1;
                                                                })))
                                        .then(Commands.literal("custom")
                                                .then(Commands.literal("helmetMaterial").then(Commands.argument("mat", StringArgumentType.word()).executes(ctx -> {
                                                    // Stores the word as typed. Spawn passes it on
                                                    // unchanged as the helmet material in BotGearConfig
                                                    // whenever the difficulty is CUSTOM.
                                                    ArmyConfigManager.getConfig().customSettings.helmetMaterial = StringArgumentType.getString(ctx, "mat");
                                                    ArmyConfigManager.save();
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Custom helmet material set."), true);
                                                    return 1;
                                                })))
                                                .then(Commands.literal("chestplateMaterial").then(Commands.argument("mat", StringArgumentType.word()).executes(ctx -> {
                                                    // As with the helmet, the word is stored as typed
                                                    // and used for the chestplate of every CUSTOM bot.
                                                    ArmyConfigManager.getConfig().customSettings.chestplateMaterial = StringArgumentType.getString(ctx, "mat");
                                                    ArmyConfigManager.save();
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Custom chestplate material set."), true);
                                                    return 1;
                                                })))
                                                .then(Commands.literal("leggingsMaterial").then(Commands.argument("mat", StringArgumentType.word()).executes(ctx -> {
                                                    // Stored word becomes the leggings material for
                                                    // CUSTOM spawns.
                                                    ArmyConfigManager.getConfig().customSettings.leggingsMaterial = StringArgumentType.getString(ctx, "mat");
                                                    ArmyConfigManager.save();
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Custom leggings material set."), true);
                                                    return 1;
                                                })))
                                                .then(Commands.literal("bootsMaterial").then(Commands.argument("mat", StringArgumentType.word()).executes(ctx -> {
                                                    // Stored word becomes the boots material for CUSTOM
                                                    // spawns.
                                                    ArmyConfigManager.getConfig().customSettings.bootsMaterial = StringArgumentType.getString(ctx, "mat");
                                                    ArmyConfigManager.save();
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Custom boots material set."), true);
                                                    return 1;
                                                })))
                                                .then(Commands.literal("swordMaterial").then(Commands.argument("mat", StringArgumentType.word()).executes(ctx -> {
                                                    // Stored word becomes the sword material for CUSTOM
                                                    // spawns, the only preset slot besides ANUBIS that
                                                    // changes the sword.
                                                    ArmyConfigManager.getConfig().customSettings.swordMaterial = StringArgumentType.getString(ctx, "mat");
                                                    ArmyConfigManager.save();
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Custom sword material set."), true);
                                                    return 1;
                                                })))
                                                .then(Commands.literal("prot4").then(Commands.argument("val", BoolArgumentType.bool()).executes(ctx -> {
                                                    // prot4 feeds the maxEnchantArmor flag of
                                                    // BotGearConfig for CUSTOM bots.
                                                    ArmyConfigManager.getConfig().customSettings.prot4 = BoolArgumentType.getBool(ctx, "val");
                                                    ArmyConfigManager.save();
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Custom prot4 set."), true);
                                                    return 1;
                                                })))
                                                .then(Commands.literal("randomProt").then(Commands.argument("val", BoolArgumentType.bool()).executes(ctx -> {
                                                    // randomProt feeds the flag of the same name for
                                                    // CUSTOM bots.
                                                    ArmyConfigManager.getConfig().customSettings.randomProt = BoolArgumentType.getBool(ctx, "val");
                                                    ArmyConfigManager.save();
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Custom randomProt set."), true);
                                                    return 1;
                                                })))
                                                .then(Commands.literal("sharp5").then(Commands.argument("val", BoolArgumentType.bool()).executes(ctx -> {
                                                    // sharp5 feeds the enchantSword flag of
                                                    // BotGearConfig for CUSTOM bots.
                                                    ArmyConfigManager.getConfig().customSettings.sharp5 = BoolArgumentType.getBool(ctx, "val");
                                                    ArmyConfigManager.save();
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Custom sharp5 set."), true);
                                                    return 1;
                                                })))
                                        ))));
    }

    /**
     * Draws uniformly from the fetched pool once it holds any name, and otherwise from
     * BACKUP_NAMES. Repeats are possible, so the spawn loop handles collisions itself.
     */
    private static String getRandomName(Random rand) {
        if (!FETCHED_NAMES.isEmpty()) {
            return FETCHED_NAMES.get(rand.nextInt(FETCHED_NAMES.size()));
        }
        return BACKUP_NAMES[rand.nextInt(BACKUP_NAMES.length)];
    }

    /**
     * runAsync with no executor runs the task on the common fork-join pool, so register returns at
     * once. Any failure, such as a network error, a bad address or a non-200 reply, leaves
     * FETCHED_NAMES unchanged.
     */
    private static void fetchRealNames() {
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            try {
                // The page can be replaced through the sytenix.namesUrl system property; otherwise
                // the built-in address is used.
                String url = System.getProperty("sytenix.namesUrl", "https://minecraft-statistic.net/en/top-players/");
                java.net.http.HttpClient client = java.net.http.HttpClient.newHttpClient();
                // A plain GET with a browser-style User-Agent header.
                java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder()
                        .uri(java.net.URI.create(url))
                        .header("User-Agent",
                                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36")
                        .GET()
                        .build();
                // send blocks this background thread until the whole body has arrived as a string;
                // the command thread is not involved.
                java.net.http.HttpResponse<String> response = client.send(request,
                        java.net.http.HttpResponse.BodyHandlers.ofString());

                // Only a 200 response is parsed; any other status is dropped without a message.
                if (response.statusCode() == 200) {
                    String html = response.body();
                    // Captures the name part of each player-profile link: 3 to 16 letters, digits
                    // or underscores. Scraped names therefore already fit the 16-character limit
                    // used by the spawn loop.
                    java.util.regex.Pattern pattern = java.util.regex.Pattern
                            .compile("href=\"/en/player/([a-zA-Z0-9_]{3,16})\"");
                    java.util.regex.Matcher matcher = pattern.matcher(html);
                    List<String> found = new ArrayList<>();
                    while (matcher.find()) {
                        String name = matcher.group(1);
                        // Duplicates are dropped, so a name linked several times on the page is
                        // not weighted more heavily in getRandomName, and page order is kept.
                        if (!found.contains(name)) {
                            found.add(name);
                        }
                    }
                    // An empty result keeps any earlier names instead of clearing the pool.
                    if (!found.isEmpty()) {
                        // clear and addAll run together under the list's lock, so another thread
                        // that takes the same lock never sees the list half-filled.
                        synchronized (FETCHED_NAMES) {
                            FETCHED_NAMES.clear();
                            FETCHED_NAMES.addAll(found);
                        }
                        // Logs to standard output only when names were found.
                        System.out.println("[ArmyMod] Fetched " + found.size() + " names dynamically.");
                    }
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Filters online players by UUID membership in ArmyAI.botStates. Order follows the server
     * player list, which is where the count subcommands take their first N from. Tracked bots that
     * are not online are not returned.
     */
    private static List<ServerPlayer> getArmyBots(MinecraftServer server) {
        return server.getPlayerList().getPlayers().stream()
                .filter(p -> ArmyAI.botStates.containsKey(p.getUUID()))
                .collect(Collectors.toList());
    }
}
