// Stand-in for the Minecraft game/host: boots the mods, runs one in-process server and client, and reads commands from standard input.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.shootingstardemo.ShootingStarDemo;

import dev.ss05.halley.client.FilmPanels;
import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.client.HalleyClient;
import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.compat.StarBridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.Loopback;
import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** One game per JVM: the mods' initializers run once; the server can be stopped and started again. */
public final class Game {
    static {
        // log lines on standard output, in step with the chat; info even under mvn -q, which sets the
        // level to error in this same JVM when the game runs through exec:java
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
    }

    private static final Logger LOG = LoggerFactory.getLogger("Stand-in game");
    private static final UUID PLAYER_ID = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));
    private static final long TICK_NANOS = 50_000_000L;
    private static final int VIEW = 8;
    private static Game game;

    private final Path runDir;
    private final class_310 client;
    private MinecraftServer server;
    private class_3222 player;
    private class_634 connection;
    private boolean running = true;
    private boolean compassSpinning;
    // where the player was when it left, so a rejoin (or a restart) puts it back
    private class_243 pos = new class_243(0.5, 64, 0.5);
    private float yaw;
    private float pitch = 10;
    private boolean creative;

    /**
     * Reads commands line by line from standard input as the joined player; end of input stops the game.
     * Arguments: the run folder, then the ids of other mods to list as installed (iris, stellar_quartet).
     */
    public static void main(String[] args) throws InterruptedException {
        Game g = start(Path.of(args.length > 0 ? args[0] : "run"), Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                LOG.error("Standard input failed", e);
            }
            lines.add("stop");
        }, "Input");
        input.setDaemon(true);
        input.start();
        LOG.info("Type commands as Player (a leading / is optional); end of input stops the game");
        // the game thread: commands are run here, between ticks, 20 ticks a second
        long next = System.nanoTime();
        while (g.running) {
            String line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null) {
                g.command(line);
                continue;
            }
            try {
                g.tick(1);
            } catch (RuntimeException e) {
                LOG.error("Exception ticking the game", e);
            }
            next += TICK_NANOS;
            // behind by more than a second (a long wait): carry on from now rather than catch up
            if (System.nanoTime() - next > 20 * TICK_NANOS) next = System.nanoTime();
        }
        System.exit(0);
    }

    /** Boots the game once per JVM, with other mods listed as installed; later calls return it, restarting the server if it was stopped. */
    public static synchronized Game start(Path runDir, String... mods) {
        if (game == null) {
            game = new Game(runDir, mods);
        } else if (game.server == null) {
            game.running = true;
            game.startServer();
            game.join();
        }
        return game;
    }

    private Game(Path runDir, String... mods) {
        this.runDir = runDir.toAbsolutePath();
        try {
            Files.createDirectories(this.runDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject mod = modJson();
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(this.runDir);
        loader.addMod("minecraft", "Minecraft", "1.21.11");
        loader.addMod("fabricloader", "Fabric Loader", "0.17.3");
        loader.addMod("fabric-api", "Fabric API", "0.139.0+1.21.11");
        loader.addMod("rimulib", "RimuLib", "1.0.0");
        loader.addMod("shootingstardemo", "The Shooting Star", "1.6.1");
        loader.addMod(mod.get("id").getAsString(), mod.get("name").getAsString(), mod.get("version").getAsString());
        for (String id : mods) loader.addMod(id, id, "stand-in");
        LOG.info("Loading Minecraft 1.21.11 with {} mods", loader.getAllMods().size());

        new ShootingStarDemo().onInitialize();
        for (String name : entrypoints(mod, "main")) ((ModInitializer) make(name)).onInitialize();
        client = new class_310(this.runDir.toFile());
        class_310.setInstance(client);
        // RimulibClientMixin: at the head of the library's client initializer
        StarBridge.install();
        for (String name : entrypoints(mod, "client")) ((ClientModInitializer) make(name)).onInitializeClient();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);

        startServer();
        join();
    }

    private static JsonObject modJson() {
        try (InputStream in = Game.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("No fabric.mod.json on the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<String> entrypoints(JsonObject mod, String kind) {
        List<String> names = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all == null || !all.has(kind)) return names;
        for (JsonElement e : all.getAsJsonArray(kind)) {
            names.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
        }
        return names;
    }

    private static Object make(String name) {
        try {
            return Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create entrypoint " + name, e);
        }
    }

    private void startServer() {
        server = new MinecraftServer();
        class_3218 world = server.method_30002();
        world.generator = Ground::fill;
        world.method_17983().load(runDir.resolve("data"));
        time(world, false);
        loadAround(0, 0);
        // an integrated server, as in single player
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), new class_7157() {},
                class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        // The same six mobs are placed at every start, since entities aren't saved here; the game
        // would load them from the world's entity files.
        spawn(world, class_1299.field_6051, 14, 9);
        spawn(world, class_1299.field_6051, -20, 25);
        spawn(world, class_1299.field_6085, 18, -22);
        spawn(world, class_1299.field_6085, 26, 4);
        spawn(world, class_1299.field_6115, -6, -30);
        spawn(world, class_1299.field_6115, -27, 12);
        LOG.info("Server started");
    }

    private static void spawn(class_3218 world, class_1299<class_1309> type, int x, int z) {
        while (Ground.tree(x, z)) x++;
        class_1309 mob = new class_1309(type, world);
        mob.method_5814(x + 0.5, Ground.TOP + 1, z + 0.5);
        world.method_8649(mob);
    }

    private void loadAround(double x, double z) {
        int cx = class_3532.method_15357(x) >> 4, cz = class_3532.method_15357(z) >> 4;
        for (int dx = -VIEW; dx <= VIEW; dx++) {
            for (int dz = -VIEW; dz <= VIEW; dz++) server.method_30002().loadChunk(cx + dx, cz + dz);
        }
    }

    /** The world's time is saved as well, since saved data may count in it (expiry ticks). */
    private void time(class_3218 world, boolean save) {
        // The time is kept in its own text file, whereas the game keeps the world's time in
        // level.dat.
        Path file = runDir.resolve("data/world_time.txt");
        try {
            if (save) Files.writeString(file, Long.toString(world.method_75260()));
            else if (Files.exists(file)) world.setTime(Long.parseLong(Files.readString(file).strip()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void join() {
        class_3218 world = server.method_30002();
        class_3222 p = new class_3222(server, world, new GameProfile(PLAYER_ID, "Player"), 4);
        p.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
        p.method_36456(yaw);
        p.method_36457(pitch);
        p.creative = creative;
        player = p;
        connection = new class_634();
        loadAround(pos.field_1352, pos.field_1350);
        server.addPlayer(p);
        Loopback.setPlayer(p);
        class_638 seen = new class_638(world);
        client.field_1687 = seen;
        client.field_1724 = new class_746(seen, p);
        LOG.info("Player joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.field_13987, payload -> Loopback.toClient(p, payload), server);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, Loopback::toServer, client);
        Loopback.deliverToClient();
        Loopback.deliverToServer();
    }

    private void leave() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, client);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        // Position, look and mode are kept in fields only, so they last across a rejoin or restart
        // in this JVM but not a new run; the game writes them to the player's data file.
        pos = player.method_73189();
        yaw = player.method_36454();
        pitch = player.method_36455();
        creative = player.creative;
        server.removePlayer(player);
        Loopback.clear();
        Loopback.setPlayer(null);
        client.field_1687 = null;
        client.field_1724 = null;
        player = null;
        if (compassSpinning) System.out.println("[compass] normal");
        compassSpinning = false;
        LOG.info("Player left the game");
    }

    private void stopServer() {
        if (server == null) return;
        if (player != null) leave();
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        // Only the world's persistent state and its time are written here; the game also saves
        // chunks, entities and player data.
        server.method_30002().method_17983().save(runDir.resolve("data"));
        time(server.method_30002(), true);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        server = null;
        LOG.info("Server stopped; saved data in {}", runDir.resolve("data"));
    }

    /** Stops the server (the player leaves, its state is saved), starts it again and rejoins the player. */
    public void restartServer() {
        stopServer();
        startServer();
        join();
    }

    /** Stops the server and saves; start() brings it back. */
    public void stop() {
        stopServer();
        running = false;
    }

    public class_3222 player() { return player; }
    public class_3218 world() { return server == null ? null : server.method_30002(); }
    public MinecraftServer server() { return server; }

    /** n full game ticks: server, payloads both ways, client, and one frame each. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            if (server != null) {
                server.tick();
                ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            }
            Loopback.deliverToClient();
            Loopback.deliverToServer();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            CutsceneDirector.tick();
            client.method_1483().tick();
            // One frame per tick here, while the game draws frames as often as its frame limit
            // allows, each with its own partial tick.
            frame();
        }
    }

    /** One frame, calling the project's methods where Fabric would have applied its mixins. */
    private void frame() {
        class_9779.Settable timer = client.method_61966();
        timer.partial = 0.5F; // a frame halfway between two ticks
        class_4184 camera = client.field_1773.method_19418();
        class_746 me = client.field_1724;
        if (me != null) camera.set(me.method_33571(), me.method_36454(), me.method_36455());
        HalleyClient.frameStart(timer); // GameRendererMixin, head of the frame
        client.field_1773.method_3192(timer, true);
        class_332 gui = new class_332();
        if (client.field_1687 != null) {
            // as in the game: entities, then the end of the main pass, then the held items and the HUD
            WorldRenderContext context = () -> client.field_1773;
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
            WorldRenderEvents.END_MAIN.invoker().endMain(context);
            compass(me);
            HudRenderCallback.EVENT.invoker().onHudRender(gui, timer);
        }
        FilmPanels.endOfFrame(gui); // ToastManagerMixin, head of the toast draw
        FilmPanels.copyPending(); // GameRendererMixin, tail of the frame
        if (!FilmView.holdListener) client.method_1483().method_4876(camera); // SoundListenerMixin
    }

    /** CompassSpinMixin: the player holds a compass, whose needle the storm may take over. */
    private void compass(class_746 me) {
        boolean spinning = ProximaFx.compassSpin(me.method_5628()) >= 0;
        if (spinning != compassSpinning) System.out.println(spinning ? "[compass] spinning" : "[compass] normal");
        compassSpinning = spinning;
    }

    /** Runs a line as the player: a host command or one for the server's dispatcher. Prints and returns its output. */
    public String command(String line) {
        String out = run(line.stripLeading().startsWith("/") ? line.stripLeading().substring(1) : line.stripLeading());
        if (!out.isEmpty()) System.out.println(out);
        return out;
    }

    private String run(String line) {
        String[] a = line.strip().split("\\s+");
        String verb = a[0];
        if (verb.isEmpty()) return "";
        try {
            switch (verb) {
                case "stop" -> { stop(); return ""; }
                case "restart" -> { restartServer(); return ""; }
                case "wait" -> { tick(Integer.parseInt(a[1])); return ""; }
                case "join" -> {
                    if (server == null || player != null) return "[error] Already joined, or no server";
                    join();
                    return "";
                }
                default -> { }
            }
            if (player == null) return "[error] Not joined: type join";
            switch (verb) {
                case "leave" -> { leave(); return ""; }
                // Host-side tp takes only x y z for the player; the game's /tp also takes targets
                // and rotations, and a target name here fails to parse as a number and gives the
                // bad-arguments error.
                case "tp" -> {
                    class_243 at = player.method_73189();
                    player.method_5814(coord(a[1], at.field_1352), coord(a[2], at.field_1351), coord(a[3], at.field_1350));
                    loadAround(player.method_23317(), player.method_23321());
                    return "";
                }
                case "look" -> {
                    player.method_36456(Float.parseFloat(a[1]));
                    player.method_36457(Math.max(-90, Math.min(90, Float.parseFloat(a[2]))));
                    return "";
                }
                // Only survival and creative; the game's command also has adventure and spectator
                // and takes a target.
                case "gamemode" -> {
                    if (!a[1].equals("survival") && !a[1].equals("creative")) return "[error] gamemode survival or creative";
                    player.creative = a[1].equals("creative");
                    return "";
                }
                case "remote" -> { return remote(a); }
                case "shaderpack" -> {
                    if (!FabricLoader.getInstance().isModLoaded("iris")) return "[error] The shader-pack mod (iris) isn't installed";
                    if (!a[1].equals("on") && !a[1].equals("off")) return "[error] shaderpack on or off";
                    IrisApi.inUse = a[1].equals("on");
                    return "[shaderpack] " + (IrisApi.inUse ? "a pack is in use" : "no pack");
                }
                case "block" -> { return blockId(world().method_8320(block(a, 1)).toString(), true); }
                case "count" -> { return "[count] " + count(a); }
                case "mobs" -> { return mobs(); }
                case "suggest" -> {
                    String partial = line.length() > 8 ? line.substring(8) : "";
                    if (partial.startsWith("/")) partial = partial.substring(1);
                    List<String> all = server.method_3734().method_9235().suggestions(partial, new class_2168(player));
                    return "[suggest] " + String.join(" ", all);
                }
                default -> {
                    server.method_3734().method_9235().execute(line.strip(), new class_2168(player));
                    return "";
                }
            }
        } catch (CommandSyntaxException e) {
            return "[error] " + e.getMessage();
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return "[error] Bad or missing arguments for " + verb + " (see the README)";
        } catch (RuntimeException e) {
            LOG.error("Command '{}' failed", line, e);
            return "[error] An unexpected error occurred trying to execute that command";
        }
    }

    /** As pressing the Stellar Remote's key: its skill set casts, cooldowns and all. */
    private String remote(String[] a) {
        Skill skill = null;
        for (SkillSet set : SkillSet.all()) for (Skill s : set.skills) if (s.id().equals(a[1])) skill = s;
        if (skill == null) return "[error] No skill called " + a[1];
        Tuning t = Tuning.initial(skill);
        if (a.length > 2) t = new Tuning(Float.parseFloat(a[2]), t.damage(), t.speed(), t.width()).clampFor(skill);
        return "[remote] " + skill.id() + (SkillSet.of(skill).cast(player, skill, t) ? " cast" : " refused");
    }

    private int count(String[] a) {
        String id = class_2960.method_60654(a[1]).toString();
        class_2338 from = block(a, 2), to = block(a, 5);
        int n = 0;
        for (int x = Math.min(from.method_10263(), to.method_10263()); x <= Math.max(from.method_10263(), to.method_10263()); x++) {
            for (int y = Math.min(from.method_10264(), to.method_10264()); y <= Math.max(from.method_10264(), to.method_10264()); y++) {
                for (int z = Math.min(from.method_10260(), to.method_10260()); z <= Math.max(from.method_10260(), to.method_10260()); z++) {
                    if (blockId(world().method_8320(new class_2338(x, y, z)).toString(), false).equals(id)) n++;
                }
            }
        }
        return n;
    }

    /** The id in a state's text, "Block{minecraft:oak_log}[axis=y]", with or without the properties. */
    private static String blockId(String state, boolean properties) {
        String id = state.substring(6, state.indexOf('}'));
        return properties ? id + state.substring(state.indexOf('}') + 1) : id;
    }

    private String mobs() {
        StringBuilder b = new StringBuilder();
        for (class_1297 e : world().entities()) {
            if (!(e instanceof class_1309 living)) continue;
            if (!b.isEmpty()) b.append('\n');
            b.append(String.format(Locale.ROOT, "[mobs] %s at %.1f %.1f %.1f, health %.1f", e.method_5864(),
                    e.method_23317(), e.method_23318(), e.method_23321(), living.method_6032()));
        }
        return b.isEmpty() ? "[mobs] none" : b.toString();
    }

    private class_2338 block(String[] a, int i) {
        class_243 at = player.method_73189();
        return new class_2338(class_3532.method_15357(coord(a[i], at.field_1352)), class_3532.method_15357(coord(a[i + 1], at.field_1351)),
                class_3532.method_15357(coord(a[i + 2], at.field_1350)));
    }

    /** A number, or ~ / ~n relative to the player. */
    private static double coord(String s, double base) {
        // A whole number stays as given, so tp 10 64 10 lands at x 10.0 where the game's /tp
        // centres it at 10.5; ^ local coordinates aren't read.
        if (!s.startsWith("~")) return Double.parseDouble(s);
        return base + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0);
    }
}
