// Stand-in for Minecraft's NbtCompound: values put by key and read back; a missing key reads as empty.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_2487 {
    private final Map<String, Object> values = new HashMap<>();

    public void method_10556(String key, boolean value) { values.put(key, value); }

    public void method_10569(String key, int value) { values.put(key, value); }

    public void method_10548(String key, float value) { values.put(key, value); }

    public void method_10582(String key, String value) { values.put(key, value); }

    /**
     * Only a stored boolean reads back here; Minecraft keeps booleans as bytes, so any stored
     * number reads as a boolean there.
     */
    public Optional<Boolean> method_10577(String key) { return read(key, Boolean.class); }

    public Optional<Integer> method_10550(String key) { return read(key, Number.class).map(Number::intValue); }

    /**
     * A stored boolean reads as empty here, but as 0 or 1 in Minecraft.
     */
    public Optional<Float> method_10583(String key) { return read(key, Number.class).map(Number::floatValue); }

    public Optional<String> method_10558(String key) { return read(key, String.class); }

    private <T> Optional<T> read(String key, Class<T> type) {
        return Optional.ofNullable(values.get(key)).filter(type::isInstance).map(type::cast);
    }
}
