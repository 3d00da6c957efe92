// Stand-in for Minecraft's Entity: its UUID, name, world and fall distance.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private final class_1937 world;
    public double field_6017;

    public class_1297(class_1937 world, String name) {
        this.world = world;
        this.name = name;
    }

    public UUID method_5667() { return uuid; }

    public class_2561 method_5477() { return class_2561.method_43470(name); }

    public class_1937 method_37908() { return world; }
}
