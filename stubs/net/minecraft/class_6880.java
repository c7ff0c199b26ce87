// Stand-in for Minecraft's RegistryEntry (intermediary class_6880): a registered value with its key.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    final class class_6883<T> implements class_6880<T> {
        private final T value;

        public class_6883(class_5321<T> key, T value) {
            // The key is dropped, unlike the game's.
            this.value = value;
        }

        @Override
        public T comp_349() { return value; }
    }
}
