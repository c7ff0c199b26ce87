// Stand-in for Minecraft's ClientWorld (intermediary class_638): the client's view of the same chunks and entities.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_3218 server;
    private final class_631 chunkManager = new class_631(this);

    /** A single-process game: the client sees the server world's chunks, entities and time. */
    public class_638(class_3218 server) {
        super(server.method_27983(), server.chunks, server.entities);
        this.server = server;
    }

    @Override
    public long method_75260() { return server.method_75260(); }
    public class_631 method_2935() { return chunkManager; }
}
