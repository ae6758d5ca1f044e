// Stand-in for Minecraft's MutableComponent: literal or translatable text with colours and appended siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formatting = new ArrayList<>();

    private MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(Objects.requireNonNull(text), null, null);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, Objects.requireNonNull(key), args == null ? new Object[0] : args.clone());
    }

    /** append: adds a sibling shown after this component's own text. */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** withStyle: adds a colour or format. */
    public MutableComponent m_130940_(ChatFormatting format) {
        // Formats are only recorded here and compared in equals, never merged; Minecraft applies
        // each format to the style, where a later colour replaces an earlier one, so RED then BLUE
        // equals plain BLUE there but not here.
        formatting.add(format);
        return this;
    }

    /** The translation key, or null for literal text. */
    public String getKey() {
        return key;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : translate());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private String translate() {
        String pattern = Language.get(key);
        StringBuilder out = new StringBuilder();
        Matcher matcher = FORMAT.matcher(pattern);
        int next = 0;
        int last = 0;
        while (matcher.find()) {
            out.append(pattern, last, matcher.start());
            last = matcher.end();
            String type = matcher.group(2);
            if (type.equals("%") && matcher.group(1) == null) {
                out.append('%');
                continue;
            }
            // Any type other than s returns the raw pattern; Minecraft rewrites %d and %f forms
            // such as %.1f into %s when it loads a language file, so "%d items" with argument 3
            // reads "3 items" there but stays "%d items" here.
            if (!type.equals("s")) {
                return pattern;
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) {
                return pattern;
            }
            Object arg = args[index];
            out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
        }
        out.append(pattern.substring(last));
        return out.toString();
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(literal, key, args);
        copy.siblings.addAll(siblings);
        copy.formatting.addAll(formatting);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && Objects.equals(literal, other.literal)
                && Objects.equals(key, other.key) && Arrays.equals(args, other.args)
                && siblings.equals(other.siblings) && formatting.equals(other.formatting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), siblings, formatting);
    }

    @Override
    public String toString() {
        // Gives the plain text; Minecraft's toString gives a debug form that names the contents
        // kind, the siblings and the style.
        return getString();
    }

    /** The en_us translations of every assets/<namespace>/lang/en_us.json on the class path, loaded once. */
    private static final class Language {
        private static final Map<String, String> TRANSLATIONS = load();

        static String get(String key) {
            return TRANSLATIONS.getOrDefault(key, key);
        }

        /**
         * Merges every en_us.json found through the class loader and then through the
         * java.class.path list into one table, and a key in two files keeps the value read last;
         * Minecraft's client instead builds its table from the chosen language and the resource
         * packs.
         */
        private static Map<String, String> load() {
            Map<String, String> map = new HashMap<>();
            List<String> seen = new ArrayList<>();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = MutableComponent.class.getClassLoader();
            }
            try {
                Enumeration<URL> roots = loader.getResources("assets");
                while (roots.hasMoreElements()) {
                    readRoot(roots.nextElement(), map, seen);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not list language files", e);
            }
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (entry.isEmpty()) {
                    continue;
                }
                File file = new File(entry);
                if (file.isDirectory()) {
                    readDirectory(file.toPath().resolve("assets"), map, seen);
                } else if (file.isFile() && entry.endsWith(".jar")) {
                    readJar(file, map, seen);
                }
            }
            return map;
        }

        private static void readRoot(URL url, Map<String, String> map, List<String> seen) throws IOException {
            try {
                if ("file".equals(url.getProtocol())) {
                    readDirectory(Path.of(url.toURI()), map, seen);
                } else if ("jar".equals(url.getProtocol())) {
                    URLConnection connection = url.openConnection();
                    if (connection instanceof JarURLConnection jarConnection) {
                        readJar(new File(jarConnection.getJarFileURL().toURI()), map, seen);
                    }
                }
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }

        private static void readDirectory(Path assets, Map<String, String> map, List<String> seen) {
            if (!Files.isDirectory(assets)) {
                return;
            }
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path namespace : namespaces.sorted().toList()) {
                    Path lang = namespace.resolve("lang").resolve("en_us.json");
                    String id = lang.toAbsolutePath().normalize().toString();
                    if (Files.isRegularFile(lang) && !seen.contains(id)) {
                        seen.add(id);
                        try (Reader reader = Files.newBufferedReader(lang, StandardCharsets.UTF_8)) {
                            merge(reader, map, id);
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not read language files under " + assets, e);
            }
        }

        private static void readJar(File jar, Map<String, String> map, List<String> seen) {
            try (JarFile file = new JarFile(jar)) {
                for (JarEntry entry : Collections.list(file.entries())) {
                    String name = entry.getName();
                    String id = jar.getAbsolutePath() + "!" + name;
                    if (name.matches("assets/[^/]+/lang/en_us\\.json") && !seen.contains(id)) {
                        seen.add(id);
                        try (InputStream in = file.getInputStream(entry);
                             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                            merge(reader, map, id);
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not read language files in " + jar, e);
            }
        }

        private static void merge(Reader reader, Map<String, String> map, String source) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject()) {
                throw new IllegalStateException("Language file is not a JSON object: " + source);
            }
            JsonObject object = root.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }
}
