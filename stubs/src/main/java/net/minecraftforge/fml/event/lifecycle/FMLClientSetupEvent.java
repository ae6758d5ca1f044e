// Stand-in for Forge's FMLClientSetupEvent: client setup; enqueued work runs at once on the calling thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

public class FMLClientSetupEvent extends net.minecraftforge.eventbus.api.Event {
    public FMLClientSetupEvent() {
    }

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Forge queues this work for the main thread instead.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
