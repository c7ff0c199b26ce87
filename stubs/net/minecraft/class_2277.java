// Stand-in for Minecraft's Vec3ArgumentType (intermediary class_2277): "x y z" with ~ relative to the source.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public final class class_2277 implements ArgumentType<class_2277.Coords> {
    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(() -> "Incomplete (expected 3 coordinates)");

    /** Parsed coordinates; a relative one is an offset from the source's position. */
    public record Coords(double x, double y, double z, boolean rx, boolean ry, boolean rz) {}

    private class_2277() {}

    public static class_2277 method_9737() { return new class_2277(); }

    public static class_243 method_9736(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        Coords c = context.getArgument(name, Coords.class);
        class_243 base = c.rx || c.ry || c.rz ? context.getSource().method_9222() : class_243.field_1353;
        return new class_243(c.x + (c.rx ? base.field_1352 : 0), c.y + (c.ry ? base.field_1351 : 0),
                c.z + (c.rz ? base.field_1350 : 0));
    }

    @Override
    public Coords parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] v = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw INCOMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            // Only ~ is read here, while the game also accepts ^ local coordinates, which fail to
            // parse in this stub.
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) reader.skip();
            if (relative[i] && (!reader.canRead() || reader.peek() == ' ')) continue;
            int from = reader.getCursor();
            v[i] = reader.readDouble();
            // as the game: whole absolute x and z mean the middle of the block
            if (!relative[i] && i != 1 && reader.getString().substring(from, reader.getCursor()).indexOf('.') < 0) v[i] += 0.5;
        }
        return new Coords(v[0], v[1], v[2], relative[0], relative[1], relative[2]);
    }
}
