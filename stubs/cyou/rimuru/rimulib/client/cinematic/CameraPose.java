// Stand-in for the skill library's CameraPose: where a film's camera is and what it looks at.
package cyou.rimuru.rimulib.client.cinematic;

import net.minecraft.class_243;

public record CameraPose(class_243 position, class_243 lookAt, float fov, float roll) {
}
