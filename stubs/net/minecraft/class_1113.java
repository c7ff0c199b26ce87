// Stand-in for Minecraft's SoundInstance (intermediary class_1113), with Fabric's injected getAudioStream.
package net.minecraft;

import java.util.concurrent.CompletableFuture;

public interface class_1113 {
    /** The sound's id. */
    class_2960 method_4775();

    /** The sound's category. */
    class_3419 method_4774();

    /** Injected by Fabric API (FabricSoundInstance): where the audio comes from. */
    default CompletableFuture<class_4234> getAudioStream(class_4237 loader, class_2960 id, boolean repeat) {
        return loader.method_19744(id, repeat);
    }

    static class_5819 method_43221() {
        return class_5819.method_43047();
    }

    /** AttenuationType. */
    enum class_1114 {
        field_5478, // NONE
        field_5476 // LINEAR
    }
}
