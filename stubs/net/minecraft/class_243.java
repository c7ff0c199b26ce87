// Stand-in for Minecraft's Vec3d (intermediary class_243): vector maths.
package net.minecraft;

public class class_243 implements class_2374 {
    public static final class_243 field_1353 = new class_243(0, 0, 0);
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        field_1352 = x;
        field_1351 = y;
        field_1350 = z;
    }

    public class_243 method_1019(class_243 v) { return method_1031(v.field_1352, v.field_1351, v.field_1350); }
    public class_243 method_1020(class_243 v) { return method_1031(-v.field_1352, -v.field_1351, -v.field_1350); }

    public class_243 method_1031(double x, double y, double z) {
        return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
    }

    public class_243 method_1021(double k) { return new class_243(field_1352 * k, field_1351 * k, field_1350 * k); }

    public class_243 method_1029() {
        double d = method_1033();
        return d < 1.0E-5 ? field_1353 : new class_243(field_1352 / d, field_1351 / d, field_1350 / d);
    }

    public class_243 method_1036(class_243 v) {
        return new class_243(field_1351 * v.field_1350 - field_1350 * v.field_1351,
                field_1350 * v.field_1352 - field_1352 * v.field_1350,
                field_1352 * v.field_1351 - field_1351 * v.field_1352);
    }

    public double method_1026(class_243 v) {
        return field_1352 * v.field_1352 + field_1351 * v.field_1351 + field_1350 * v.field_1350;
    }

    public double method_1027() { return method_1026(this); }
    public double method_1033() { return Math.sqrt(method_1027()); }
    public double method_1025(class_243 v) { return method_1020(v).method_1027(); }
    public double method_1022(class_243 v) { return Math.sqrt(method_1025(v)); }

    public class_243 method_35590(class_243 to, double t) {
        return new class_243(field_1352 + (to.field_1352 - field_1352) * t,
                field_1351 + (to.field_1351 - field_1351) * t, field_1350 + (to.field_1350 - field_1350) * t);
    }

    /**
     * The game's rotations take sine and cosine from MathHelper's lookup table, while this stub
     * and the two rotations below use exact Math.cos and Math.sin, so results can differ slightly.
     */
    public class_243 method_1037(float rad) {
        double c = Math.cos(rad), s = Math.sin(rad);
        return new class_243(field_1352, field_1351 * c + field_1350 * s, field_1350 * c - field_1351 * s);
    }

    public class_243 method_1024(float rad) {
        double c = Math.cos(rad), s = Math.sin(rad);
        return new class_243(field_1352 * c + field_1350 * s, field_1351, field_1350 * c - field_1352 * s);
    }

    public class_243 method_31033(float rad) {
        double c = Math.cos(rad), s = Math.sin(rad);
        return new class_243(field_1352 * c + field_1351 * s, field_1351 * c - field_1352 * s, field_1350);
    }

    @Override
    public double method_10216() { return field_1352; }

    @Override
    public double method_10214() { return field_1351; }

    @Override
    public double method_10215() { return field_1350; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_243 v && Double.compare(v.field_1352, field_1352) == 0
                && Double.compare(v.field_1351, field_1351) == 0 && Double.compare(v.field_1350, field_1350) == 0;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(field_1352, field_1351, field_1350); }

    @Override
    public String toString() { return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")"; }
}
