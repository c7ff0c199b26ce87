// Stand-in for Minecraft's VertexFormats (intermediary class_290).
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public final class class_290 {
    private class_290() {
    }

    /** POSITION_TEXTURE_COLOR_NORMAL. */
    public static final VertexFormat field_1577 = new VertexFormat();

    /** POSITION_TEXTURE_COLOR. */
    public static final VertexFormat field_1575 = new VertexFormat();
}
