// Stand-in for Minecraft's EntityAttributes: the player attributes the mod changes, with a player's base values.
package net.minecraft;

public class class_5134 {
    public static final class_6880<class_1320> field_23716 = new class_6880<>(new class_1320(20.0, 1.0, 1024.0));
    public static final class_6880<class_1320> field_23721 = new class_6880<>(new class_1320(1.0, 0.0, 2048.0));
    public static final class_6880<class_1320> field_23719 = new class_6880<>(new class_1320(0.1, 0.0, 1024.0));
    public static final class_6880<class_1320> field_23723 = new class_6880<>(new class_1320(4.0, 0.0, 1024.0));
}
