package dev.ss05.halley.client;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.client.luna.MoonFx;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4228;
import net.minecraft.class_4234;
import net.minecraft.class_4237;

/**
 * The strike's music, timed to the strike.
 *
 * <p>While it plays, the track's pitch is trimmed by up to 5% so that the audio stays in
 * step with the strike's clock. Music tracks may be replaced by the player's own files in
 * {@link #folder()}.
 */
public final class StrikeMusic extends class_1101 {
    private final boolean music;
    private final float base;
    private final MoonFx.Host host;
    private final int from;
    private final DoubleSupplier clock;
    private final BooleanSupplier over;
    private final Path own;

    private static final List<StrikeMusic> PLAYING = new ArrayList<>();

    private boolean started;
    private long last;
    private double played;

    /** Sound names that a file in {@link #folder()} can replace, with that file's name. */
    private static final Map<String, String> OWN = Map.of(
            "luna_music", "luna.ogg",
            "luna_music_epic", "luna_epic.ogg",
            "proxima_music", "proxima.ogg");

    /** Whose own files have already been announced in the log (see {@link #own}). */
    private static final Set<String> TOLD = new HashSet<>();

    private StrikeMusic(String name, MoonFx.Host host, int from, DoubleSupplier clock, BooleanSupplier over,
            boolean music) {
        super(class_3414.method_47908(HalleyAddon.id(name)),
                music ? class_3419.field_15253 : class_3419.field_15248, class_1113.method_43221());
        this.music = music;
        this.host = host;
        this.from = from;
        this.clock = clock;
        this.over = over;
        // The base pitch follows the strike speed, clamped to 0.5–2.0; a speed of 3 plays at 2.0.
        base = class_3532.method_15363(host.speed(), 0.5F, 2.0F);
        field_5442 = music ? 0.85F : 1.0F;
        field_5441 = base;
        field_18936 = true;
        field_5440 = class_1113.class_1114.field_5478;
        field_5446 = false;
        // Only music tracks look for a player file, and only here, so a file dropped in is picked
        // up when the next strike's music starts.
        own = music ? own(name) : null;
    }

    /** Where the player's own music files live: config/shooting_star_addition/music. */
    public static Path folder() {
        return class_310.method_1551().field_1697.toPath()
                .resolve("config").resolve("shooting_star_addition").resolve("music");
    }

    /**
     * Creates the music folder with its README, if the folder doesn't exist yet.
     */
    public static void ensureFolder() {
        Path dir = folder();
        try {
            // An existing folder is left as it is, so a README deleted by the player is not
            // written again.
            if (Files.isDirectory(dir)) return;
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("README.txt"), README, StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            // A failure is only logged at debug level; the addon's own music still plays.
            HalleyAddon.LOG.debug("Couldn't make the music folder {}: {}", dir, e.toString());
        }
    }

    private static final String README = """
            Your own music for The Shooting Star Addition: SA Series
            ========================================================

            Put an Ogg Vorbis file (.ogg) here with one of these names and it plays in place of the addon's own music
            (no restart needed: it is looked for each time a strike's music starts). Delete it to get ours back.

              luna.ogg        SA-02 Luna. Starts at the alarm; the moon hits 16.0 seconds into it.
              luna_epic.ogg   SA-02 Luna in Epic mode (G on Luna's card). Starts at the alarm; the hit is at 20.0 seconds.
              proxima.ogg     SA-04 Proxima. Starts as the gate opens; the flare hits 22.5 seconds into it.

            So put your track's drop at that second (trim the start, or add silence before it). The addon keeps it in step with
            the strike as it plays, and the remote's Speed slider speeds it up or slows it down with everything else.
            It plays on Minecraft's Music volume, while Music (M) is on in the Stellar Remote's menu (H).

            To turn any audio file into .ogg you can use Audacity (File > Export > Ogg Vorbis) or ffmpeg:
              ffmpeg -i "my song.mp3" -c:a libvorbis -q:a 5 luna.ogg
            Only use music you have the right to use.
            """;

    /** Your OGG for {@code sound}, or null to use the addon's own. */
    private static Path own(String sound) {
        String file = OWN.get(sound);
        if (file == null) return null;
        Path path = folder().resolve(file);
        if (!Files.isRegularFile(path)) return null;
        // Each file is logged only the first time it is found in a session.
        if (TOLD.add(file)) HalleyAddon.LOG.info("Playing your own music for {}: {}", sound, path);
        return path;
    }

    @Override
    public CompletableFuture<class_4234> getAudioStream(class_4237 loader,
            class_2960 location, boolean looping) {
        if (own == null) return loader.method_19744(location, looping);
        Path file = own;
        // Open the file off the calling thread.
        var stream = CompletableFuture.<class_4234>supplyAsync(() -> {
            try {
                InputStream input = new BufferedInputStream(Files.newInputStream(file));
                // If the decoder can't be built, the stream is closed before rethrowing so the
                // file isn't left open.
                try {
                    return new class_4228(input);
                } catch (IOException | RuntimeException broken) {
                    input.close();
                    throw broken;
                }
            } catch (IOException missing) {
                // The supplier can't throw a checked exception, so the IOException is wrapped.
                throw new CompletionException(missing);
            }
        }, class_156.method_18349());
        // Any failure to open or decode the file falls back to the built-in sound for the same
        // location.
        return stream.exceptionallyCompose(failed -> {
            HalleyAddon.LOG.warn("Couldn't play your music file {} (it must be Ogg Vorbis, .ogg), "
                    + "so the addon's own plays: {}",
                    file, (failed instanceof CompletionException
                    && failed.getCause() != null ? failed.getCause() : failed).toString());
            return loader.method_19744(location, looping);
        });
    }

    /**
     * Starts a strike's music after stopping the game's music, and stops the other strike
     * music still playing unless stacking is turned on.
     */
    public static StrikeMusic play(String sound, MoonFx.Host host, int from, DoubleSupplier clock,
            BooleanSupplier over) {
        class_310 mc = class_310.method_1551();
        mc.method_1538().method_4859();
        // Drop tracks the sound manager no longer plays, so PLAYING holds only live ones.
        PLAYING.removeIf(track -> !mc.method_1483().method_4877(track));
        if (!HalleyClientConfig.stackMusic()) {
            for (StrikeMusic old : PLAYING) mc.method_1483().method_4870(old);
            PLAYING.clear();
        }
        StrikeMusic music = new StrikeMusic(sound, host, from, clock, over, true);
        PLAYING.add(music);
        mc.method_1483().method_4873(music);
        return music;
    }

    /**
     * Starts a track that isn't music, on the hostile sound channel at full volume.
     */
    public static StrikeMusic film(String sound, MoonFx.Host host, int from, DoubleSupplier clock,
            BooleanSupplier over) {
        StrikeMusic music = new StrikeMusic(sound, host, from, clock, over, false);
        class_310.method_1551().method_1483().method_4873(music);
        return music;
    }

    @Override
    public void method_16896() {
        // Non-music tracks ignore the music toggle; only over ends them.
        if (over.getAsBoolean() || music && !HalleyClientConfig.lunaMusic()) {
            method_24876();
            return;
        }
        long now = System.nanoTime();
        // Until the engine reports the sound as playing, load time isn't counted as played time.
        if (!started) {
            // Start the clock when the engine really starts playing.
            if (class_310.method_1551().method_1483().method_4877(this)) {
                started = true;
                last = now;
                played = 0;
            }
            return;
        }
        double dt = (now - last) / 1e9;
        last = now;
        // A gap of over a second counts as a single tick's worth.
        played += (dt > 1.0 ? 0.05 : dt) * field_5441;
        // This is where the track should be by the strike clock: clock 340 with from 20 gives 16.0
        // s.
        double want = (clock.getAsDouble() - from) / 20.0;
        // Only trim the alignment while the speed is still the one the track started at.
        if (Math.abs(base - host.speed()) < 0.01F) {
            double drift = played - want;
            // Ahead of the clock lowers the pitch, behind raises it. For example, 0.05 s ahead
            // times 0.6 gives 0.03, so the pitch is 0.97 of base. The trim never exceeds ±5%,
            // which is reached at about 0.083 s of drift.
            field_5441 = base * (float) (1.0 - class_3532.method_15350(drift * 0.6, -0.05, 0.05));
        }
    }
}
