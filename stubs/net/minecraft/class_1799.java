// Stand-in for Minecraft's ItemStack: an item and a count; a count of 0 leaves it empty.
package net.minecraft;

public class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null, 0);
    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public void method_7939(int count) { this.count = count; }

    public boolean isEmpty() { return item == null || count <= 0; }

    public class_1792 getItem() { return item; }

    public int getCount() { return count; }
}
