// Stand-in for Minecraft's Entity (intermediary class_1297): position, motion, fire, damage and removal.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final class_1299<?> type;
    private final class_5819 random = class_5819.method_43047();
    class_1937 world;
    boolean removed;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private class_243 pos = class_243.field_1353;
    private class_243 lastPos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    private int fireTicks;
    public boolean field_6037;
    public int field_6012;
    /** The last damage this entity was dealt, for the stand-in game's checks. */
    public class_1282 lastDamageSource;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public int method_5628() { return id; }
    public void method_5838(int id) { this.id = id; }
    public UUID method_5667() { return uuid; }
    public void method_5826(UUID uuid) { this.uuid = uuid; }
    public class_1299<?> method_5864() { return type; }
    public class_5819 method_59922() { return random; }
    public class_243 method_73189() { return pos; }
    public double method_23317() { return method_73189().field_1352; }
    public double method_23318() { return method_73189().field_1351; }
    public double method_23321() { return method_73189().field_1350; }
    public class_243 method_30950(float partial) { return lastPos.method_35590(pos, partial); }
    public class_2338 method_24515() { return class_2338.method_49638(method_73189()); }
    public class_243 method_33571() { return method_73189().method_1031(0, type.eyeHeight, 0); }

    public void method_5814(double x, double y, double z) {
        pos = new class_243(x, y, z);
        // an entity placed before its first tick has not moved from anywhere
        if (field_6012 == 0) lastPos = pos;
    }

    public float method_36454() { return yaw; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public float method_36455() { return pitch; }
    public void method_36457(float pitch) { this.pitch = pitch; }

    /** Yaw 0 looks to +Z and 90 to -X; a positive pitch looks down. */
    public class_243 method_5720() {
        double p = Math.toRadians(method_36455()), y = Math.toRadians(-method_36454());
        return new class_243(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 velocity) { this.velocity = velocity; }

    public class_238 method_5829() {
        class_243 p = method_73189();
        double r = type.width / 2.0;
        return new class_238(p.field_1352 - r, p.field_1351, p.field_1350 - r,
                p.field_1352 + r, p.field_1351 + type.height, p.field_1350 + r);
    }

    public double method_5707(class_243 point) { return method_73189().method_1025(point); }
    public boolean method_5805() { return !removed; }
    public boolean method_31481() { return removed; }

    public void method_31472() {
        removed = true;
        if (world != null) world.remove(this);
    }

    /**
     * Always empty here, while the game's Entity returns its current passengers.
     */
    public List<class_1297> method_5685() { return List.of(); }
    /**
     * Always null here, while the game's Entity returns the entity it is riding.
     */
    public class_1297 method_5854() { return null; }

    public void method_5639(float seconds) {
        int ticks = class_3532.method_15357(seconds * 20.0F);
        if (fireTicks < ticks) fireTicks = ticks;
    }

    public void method_5646() { fireTicks = 0; }
    public int method_20802() { return fireTicks; }

    /** Only living entities take damage here. */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        lastDamageSource = source;
        return false;
    }

    public String method_5820() { return uuid.toString(); }
    public boolean method_7325() { return false; }

    /** One tick of ageing; movement is not simulated. */
    public void method_5773() {
        lastPos = pos;
        field_6012++;
        // Fire only counts down here, while the game also deals fire damage to a burning entity.
        if (fireTicks > 0) fireTicks--;
    }
}
