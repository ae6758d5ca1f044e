// Stand-in for Forge's ForgeConfigSpec: typed config values kept in memory and stored in a night-config TOML file.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, Object> current = new HashMap<>();
    private Path file;
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> value : values) {
            current.put(value.path, copyValue(value.defaultValue));
        }
    }

    /** Writes the current values to the config file (does nothing before the file is loaded). */
    public synchronized void save() {
        // Returns quietly while no file has been loaded, unlike Forge, which fails a null check
        // when the spec has no config yet.
        if (file == null) {
            return;
        }
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create config folder for " + file, e);
        }
        try (CommentedFileConfig out = CommentedFileConfig.builder(file, TomlFormat.instance())
                .preserveInsertionOrder().sync().writingMode(WritingMode.REPLACE).build()) {
            for (ConfigValue<?> value : values) {
                out.set(value.path, current.get(value.path));
                if (!value.comment.isEmpty()) {
                    out.setComment(value.path, String.join("\n", value.comment));
                }
            }
            out.save();
        }
    }

    /**
     * Host: reads the values from the TOML file. Missing entries and entries that fail their
     * check (wrong type, out of range, list element rejected) get their defaults, and the file is
     * then written back in full.
     */
    public synchronized void load(Path configFile) {
        this.file = configFile;
        reloadFromFile();
    }

    /** Host: reads the same file again (the reload path). */
    public synchronized void reloadFromFile() {
        if (file == null) {
            throw new IllegalStateException("Config has no file yet");
        }
        boolean exists = Files.exists(file);
        boolean corrected = !exists;
        Map<List<String>, Object> read = new HashMap<>();
        if (exists) {
            try (CommentedFileConfig in = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build()) {
                in.load();
                for (ConfigValue<?> value : values) {
                    read.put(value.path, readPath(in, value.path));
                }
            } catch (ParsingException e) {
                corrected = true;
                read.clear();
            }
        }
        for (ConfigValue<?> value : values) {
            Object raw = read.get(value.path);
            if (raw != null && value.validator.test(raw)) {
                current.put(value.path, copyValue(value.normalize(raw)));
            } else {
                current.put(value.path, copyValue(value.defaultValue));
                corrected = true;
            }
        }
        loaded = true;
        if (corrected) {
            save();
        }
    }

    /** Host: the file this spec was loaded from, or null. */
    public synchronized Path getConfigFile() {
        return file;
    }

    private static Object readPath(CommentedFileConfig config, List<String> path) {
        try {
            return config.get(path);
        } catch (ClassCastException e) {
            // A parent path element holds a plain value instead of a table.
            return null;
        }
    }

    private static Object copyValue(Object value) {
        return value instanceof List<?> list ? new ArrayList<>(list) : value;
    }

    synchronized Object getRaw(List<String> path) {
        return current.get(path);
    }

    synchronized void setRaw(List<String> path, Object value) {
        current.put(path, copyValue(value));
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final Deque<String> sections = new ArrayDeque<>();
        private final List<ConfigValue<?>> defined = new ArrayList<>();
        private List<String> pendingComment = List.of();

        public Builder comment(String... comment) {
            this.pendingComment = List.of(comment);
            return this;
        }

        public Builder push(String path) {
            sections.addAll(split(path));
            return this;
        }

        public Builder pop() {
            if (sections.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop more elements than pushed");
            }
            sections.removeLast();
            return this;
        }

        private List<String> fullPath(String name) {
            List<String> path = new ArrayList<>(sections);
            path.addAll(split(name));
            return Collections.unmodifiableList(path);
        }

        private <V extends ConfigValue<?>> V add(V value, String rangeComment) {
            for (ConfigValue<?> existing : defined) {
                if (existing.path.equals(value.path)) {
                    throw new IllegalArgumentException("Config value defined twice: " + String.join(".", value.path));
                }
            }
            List<String> comment = new ArrayList<>(pendingComment);
            if (rangeComment != null) {
                comment.add(rangeComment);
            }
            value.comment = comment;
            pendingComment = List.of();
            defined.add(value);
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, o -> o instanceof Boolean), null);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(fullPath(path), defaultValue, o -> o != null && type.isInstance(o)), null);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(path), defaultValue, validator), null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            Predicate<Object> inRange = o -> (o instanceof Integer || o instanceof Long)
                    && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max;
            // The range comment is always "Range: min ~ max", unlike Forge, which writes "> min"
            // when max is Integer.MAX_VALUE and "< max" when min is Integer.MIN_VALUE.
            return add(new IntValue(fullPath(path), defaultValue, inRange), "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            Predicate<Object> inRange = o -> o instanceof Number number
                    && number.doubleValue() >= min && number.doubleValue() <= max;
            return add(new DoubleValue(fullPath(path), defaultValue, inRange), "Range: " + min + " ~ " + max);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            Predicate<Object> listCheck = o -> o instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<List<? extends T>>(fullPath(path), defaultValue, listCheck), null);
        }

        public ForgeConfigSpec build() {
            if (!sections.isEmpty()) {
                throw new IllegalStateException("Config built with unpopped sections: " + sections);
            }
            ForgeConfigSpec spec = new ForgeConfigSpec(new ArrayList<>(defined));
            for (ConfigValue<?> value : defined) {
                value.spec = spec;
            }
            return spec;
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final Predicate<Object> validator;
        List<String> comment = List.of();
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        /** The stored form of a valid raw value (numbers get the value's own number type). */
        Object normalize(Object raw) {
            return raw;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        protected Object raw() {
            if (spec == null) {
                throw new IllegalStateException("Cannot get config value before spec is built");
            }
            Object raw = spec.getRaw(path);
            return raw == null ? defaultValue : raw;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            return (T) raw();
        }

        public void set(T value) {
            if (spec == null) {
                throw new IllegalStateException("Cannot set config value before spec is built");
            }
            // Stores the value even before any file is loaded, unlike Forge, which rejects a set
            // while the spec has no config object.
            spec.setRaw(path, value);
        }

        public void save() {
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue, Predicate<Object> validator) {
            super(path, defaultValue, validator);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer defaultValue, Predicate<Object> validator) {
            super(path, defaultValue, validator);
        }

        @Override
        Object normalize(Object raw) {
            return ((Number) raw).intValue();
        }

        @Override
        public Integer get() {
            return ((Number) raw()).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Double defaultValue, Predicate<Object> validator) {
            super(path, defaultValue, validator);
        }

        @Override
        Object normalize(Object raw) {
            return ((Number) raw).doubleValue();
        }

        @Override
        public Double get() {
            return ((Number) raw()).doubleValue();
        }
    }
}
