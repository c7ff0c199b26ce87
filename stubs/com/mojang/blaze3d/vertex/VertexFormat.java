// Stand-in for blaze3d's VertexFormat with its draw modes (class_5596) and index types (class_5595).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    /** DrawMode. */
    public enum class_5596 {
        field_27379, // TRIANGLES
        field_27382 // QUADS
    }

    /** IndexType. */
    public enum class_5595 {
        field_27372, // SHORT
        field_27373 // INT
    }
}
