// Stand-in for Minecraft's EntityAttribute: a player's base value and the range its value is kept in.
package net.minecraft;

public record class_1320(double base, double min, double max) {
}
