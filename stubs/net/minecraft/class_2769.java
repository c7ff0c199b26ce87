// Stand-in for Minecraft's Property (intermediary class_2769): a block state property.
package net.minecraft;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    final Class<T> type;

    protected class_2769(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Gives just the name; the game's Property.toString also lists the class and values.
     */
    @Override
    public String toString() { return name; }
}
