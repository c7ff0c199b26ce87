// Stand-in for Minecraft's RenderPipelines (intermediary class_10799): the one game pipeline the mod names.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class class_10799 {
    private class_10799() {
    }

    /** GUI_TEXTURED. */
    public static final RenderPipeline field_56883 = RenderPipeline.builder()
            .withLocation(class_2960.method_60655("minecraft", "pipeline/gui_textured")).build();
}
