// Stand-in for Forge's Event: base of every posted event, with the cancel flag.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** Subclasses that Forge marks @Cancelable return true. */
    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Event " + getClass().getName() + " is not cancelable");
        }
        this.canceled = cancel;
    }
}
