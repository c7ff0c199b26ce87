// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the client's copy of a player, mirroring the server player.
package net.minecraft;

public class class_746 extends class_1657 {
    private final class_1657 mirror;

    /** Same network id, uuid and profile as the server's player; position and look are read from it. */
    public class_746(class_638 world, class_1657 mirror) {
        super(world, mirror.method_7334());
        this.mirror = mirror;
        method_5838(mirror.method_5628());
    }

    @Override
    public class_243 method_73189() { return mirror.method_73189(); }

    @Override
    public class_243 method_30950(float partial) { return mirror.method_30950(partial); }

    @Override
    public float method_36454() { return mirror.method_36454(); }

    @Override
    public float method_36455() { return mirror.method_36455(); }

    @Override
    public class_243 method_18798() { return mirror.method_18798(); }

    @Override
    public boolean method_68878() { return mirror.method_68878(); }

    @Override
    public boolean method_7325() { return mirror.method_7325(); }
}
