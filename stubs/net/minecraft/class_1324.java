// Stand-in for Minecraft's EntityAttributeInstance: a base value plus add-value modifiers, kept in range.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final class_1320 attribute;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
    private double base;

    public class_1324(class_1320 attribute) {
        this.attribute = attribute;
        this.base = attribute.base();
    }

    public void method_6200(class_2960 id) { modifiers.remove(id); }

    /**
     * Adding under an id already present replaces the old modifier here, where Minecraft throws
     * instead.
     */
    public void method_26835(class_1322 modifier) { modifiers.put(modifier.id(), modifier); }

    public void method_6192(double base) { this.base = base; }

    public double method_6201() { return base; }

    public double method_6194() {
        double value = base;
        // Every modifier's amount is added whatever its operation, unlike Minecraft, which also
        // applies multiplying operations.
        for (class_1322 modifier : modifiers.values()) {
            value += modifier.amount();
        }
        return Math.max(attribute.min(), Math.min(attribute.max(), value));
    }
}
