// Stand-in for the skill library's TessType (vector text): drawing does nothing; widths are real enough for layout.
package cyou.rimuru.rimulib.client.text;

import net.minecraft.class_332;

public final class TessType {
    private TessType() {
    }

    public static void draw(class_332 context, Face face, String text, float x, float y, float anchorX, float scale,
            float tracking, Paint paint, float alpha, float stroke) {
    }

    /** Each glyph advances 7.2 units times the scale, plus the tracking between glyphs. */
    public static float width(class_332 context, Face face, String text, float scale, float tracking) {
        int n = text.length();
        return n * 7.2F * scale + tracking * Math.max(0, n - 1);
    }

    public static void veil(class_332 context, float cx, float cy, float width, float height, float alpha) {
    }

    public static void rule(class_332 context, float x0, float x1, float y, float thickness, Paint paint, float alpha) {
    }

    public enum Face {
        DISPLAY, LABEL, MONO
    }

    /** The colour at a point of a glyph, u across and v down, 0..1. */
    @FunctionalInterface
    public interface Paint {
        int argb(float u, float v);

        static Paint flat(int argb) {
            return (u, v) -> argb;
        }
    }
}
