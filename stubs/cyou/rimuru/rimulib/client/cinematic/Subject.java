// Stand-in for the skill library's Subject: who a film follows.
package cyou.rimuru.rimulib.client.cinematic;

import net.minecraft.class_243;

public interface Subject {
    class_243 feet(float partialTick);

    class_243 forward();
}
