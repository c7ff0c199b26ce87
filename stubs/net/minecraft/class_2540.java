// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): a ByteBuf over another with the game's extra writes and reads.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;

import java.nio.charset.StandardCharsets;

// Two byte-order swaps cancel out, so every call (indexes included) reaches the wrapped buffer unchanged;
// netty has no public plain delegating buffer to extend.
@SuppressWarnings("deprecation")
public class class_2540 extends SwappedByteBuf {
    public class_2540(ByteBuf parent) { super(new SwappedByteBuf(parent)); }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public void method_52955(class_243 v) {
        writeDouble(v.field_1352);
        writeDouble(v.field_1351);
        writeDouble(v.field_1350);
    }

    public class_243 method_52996() { return new class_243(readDouble(), readDouble(), readDouble()); }

    public class_2540 method_52941(float value) {
        writeFloat(value);
        return this;
    }

    public class_2540 method_52974(long value) {
        writeLong(value);
        return this;
    }

    public class_2540 method_52964(boolean value) {
        writeBoolean(value);
        return this;
    }

    public class_2540 method_10806(int[] values) {
        method_10804(values.length);
        for (int v : values) method_10804(v);
        return this;
    }

    public int[] method_10787() { return method_10799(readableBytes()); }

    public int[] method_10799(int maxLength) {
        int length = method_10816();
        // The game throws netty's DecoderException for an oversized array; this stub throws
        // IllegalStateException.
        if (length > maxLength) throw new IllegalStateException("VarIntArray with size " + length + " is bigger than allowed " + maxLength);
        int[] values = new int[length];
        for (int i = 0; i < length; i++) values[i] = method_10816();
        return values;
    }

    public class_2540 method_10788(String text, int maxLength) {
        // The game throws netty's EncoderException for an over-long string; this stub throws
        // IllegalStateException.
        if (text.length() > maxLength) throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String method_10800(int maxLength) {
        int bytes = method_10816();
        // In the game these length failures throw DecoderException; here they throw
        // IllegalStateException.
        if (bytes > maxLength * 3 || bytes > readableBytes()) throw new IllegalStateException("The received string length is longer than maximum allowed (" + bytes + " > " + maxLength * 3 + ")");
        String text = toString(readerIndex(), bytes, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + bytes);
        if (text.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }
}
