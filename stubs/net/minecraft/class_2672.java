// Stand-in for Minecraft's ChunkDataS2CPacket (intermediary class_2672): plain, it carries nothing, as the stand-in client shares the server's chunks.
package net.minecraft;

import java.util.BitSet;

public class class_2672 implements class_2596 {
    public class_2672(class_2818 chunk, class_3568 light, BitSet skyBits, BitSet blockBits) {
    }
}
