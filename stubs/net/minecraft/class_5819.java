// Stand-in for Minecraft's Random (intermediary class_5819): random numbers over java.util.Random.
package net.minecraft;

/**
 * Only four draws here; the game's Random also seeds, splits and more.
 */
public interface class_5819 {
    static class_5819 method_43047() { return of(new java.util.Random()); }

    private static class_5819 of(java.util.Random r) {
        return new class_5819() {
            @Override
            public int method_43048(int bound) { return r.nextInt(bound); }

            @Override
            public float method_43057() { return r.nextFloat(); }

            @Override
            public double method_43058() { return r.nextDouble(); }

            @Override
            public long method_43055() { return r.nextLong(); }
        };
    }

    int method_43048(int bound);

    float method_43057();

    double method_43058();

    long method_43055();
}
