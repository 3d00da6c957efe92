// Stand-in for Minecraft's CommandRegistryAccess, handed to the command manager.
package net.minecraft;

public interface class_7157 {
}
