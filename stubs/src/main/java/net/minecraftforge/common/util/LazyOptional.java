// Stand-in for Forge's LazyOptional: a lazily resolved, invalidatable capability value.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private T resolved;
    private boolean valid = true;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    /** The same optional seen as another type (the caller vouches for the type). */
    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    private T getValue() {
        if (!valid || supplier == null) {
            return null;
        }
        if (resolved == null) {
            // A null result is retried every call, giving empty or other; Forge throws.
            resolved = supplier.get();
        }
        return resolved;
    }

    public boolean isPresent() {
        return valid && supplier != null;
    }

    public Optional<T> resolve() {
        return isPresent() ? Optional.ofNullable(getValue()) : Optional.empty();
    }

    public T orElse(T other) {
        T value = getValue();
        return value != null ? value : other;
    }

    /** Marks this optional as gone; later lookups see nothing. */
    public void invalidate() {
        if (supplier != null) {
            valid = false;
        }
    }
}
