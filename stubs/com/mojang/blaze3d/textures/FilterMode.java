// Stand-in for blaze3d's FilterMode (texture filtering).
package com.mojang.blaze3d.textures;

public enum FilterMode {
    LINEAR
}
