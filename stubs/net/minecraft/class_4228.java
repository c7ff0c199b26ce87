// Stand-in for Minecraft's OggAudioStream (intermediary class_4228): accepts only input that starts like an Ogg file.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class class_4228 implements class_4234 {
    private static final byte[] MAGIC = {'O', 'g', 'g', 'S'};
    private final InputStream input;

    public class_4228(InputStream input) throws IOException {
        // Only the header is checked; the game decodes the audio.
        if (!Arrays.equals(input.readNBytes(4), MAGIC)) throw new IOException("Not an Ogg stream");
        this.input = input;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
