// Stand-in for brigadier's FloatArgumentType: a float with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public final class FloatArgumentType implements ArgumentType<Float> {
    private final float min;

    private FloatArgumentType(float min) { this.min = min; }
    public static FloatArgumentType floatArg(float min) { return new FloatArgumentType(min); }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float value = reader.readFloat();
        // There is no upper check, so a float that overflows to infinity passes here, while
        // brigadier's floatArg(min) rejects anything above Float.MAX_VALUE.
        if (value >= min) return value;
        reader.setCursor(start);
        throw new SimpleCommandExceptionType(() -> "Float must not be less than " + min + ", found " + value).createWithContext(reader);
    }
}
