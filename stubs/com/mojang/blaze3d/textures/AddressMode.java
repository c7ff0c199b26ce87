// Stand-in for blaze3d's AddressMode (texture wrapping).
package com.mojang.blaze3d.textures;

public enum AddressMode {
    REPEAT
}
