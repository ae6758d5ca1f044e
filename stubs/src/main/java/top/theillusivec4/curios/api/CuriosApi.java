// Stand-in for Curios's CuriosApi: curio slots per entity type and curio item tags read from data files, inventories kept per entity.
package top.theillusivec4.curios.api;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Multimap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.api.type.util.ICuriosHelper;

public final class CuriosApi {
    private static final Pattern DATA_FILE = Pattern.compile("data/([^/]+)/curios/(slots|entities)/([^/]+)\\.json");
    /** Item tag curios:<slot id>: the items that slot accepts (curios:curio ones go in any slot). */
    private static final Pattern TAG_FILE = Pattern.compile("data/curios/tags/items/([^/]+)\\.json");
    private static final ResourceLocation DEFAULT_ICON = new ResourceLocation("curios", "slot/empty_curio_slot");
    /**
     * Inventories here live only in memory, keyed by the entity object, and are never written to
     * the entity's NBT, whereas Curios keeps them in a capability that saves with the entity.
     */
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new MapMaker().weakKeys().makeMap();
    private static final ICuriosHelper HELPER = CuriosApi::readAttributeModifiers;
    private static Data data;

    private CuriosApi() {
    }

    /** The entity's curio inventory, or empty when its type has no curio slots. */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        Set<String> slots = data().entitySlots.get(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()) + "");
        if (slots == null || slots.isEmpty()) {
            return LazyOptional.empty();
        }
        ICuriosItemHandler handler = INVENTORIES.computeIfAbsent(entity, wearer -> new CuriosInventory(slots));
        return LazyOptional.of(() -> handler);
    }

    /** The slot type of that identifier, if any data file declares or uses it. */
    public static Optional<ISlotType> getSlot(String identifier, Level level) {
        // The level is ignored here, whereas Curios uses it to choose between the client and the
        // server slot data.
        return Optional.ofNullable(data().slotTypes.get(identifier));
    }

    public static ICuriosHelper getCuriosHelper() {
        return HELPER;
    }

    /** A curio slot type. */
    private record SlotType(int size, ResourceLocation icon) implements ISlotType {
        @Override
        public ResourceLocation getIcon() {
            return this.icon;
        }
    }

    /** Whether the stack fits the slot: only items tagged for its slot type (or curios:curio). */
    public static boolean isStackValid(SlotContext slotContext, ItemStack stack) {
        String item = String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        return data().itemTags.getOrDefault(slotContext.identifier(), Set.of()).contains(item)
                || data().itemTags.getOrDefault("curio", Set.of()).contains(item);
    }

    /** The stacks of one slot type; like Curios' own handler, it takes any item (slots check validity). */
    private static final class DynamicStacks extends ItemStackHandler implements IDynamicStackHandler {
        private DynamicStacks(int size) {
            super(size);
        }
    }

    private record StacksHandler(DynamicStacks stacks) implements ICurioStacksHandler {
        @Override
        public IDynamicStackHandler getStacks() {
            return this.stacks;
        }

        @Override
        public int getSlots() {
            return this.stacks.getSlots();
        }
    }

    private static final class CuriosInventory implements ICuriosItemHandler {
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

        private CuriosInventory(Set<String> slotIds) {
            for (String id : slotIds) {
                SlotType type = data().slotTypes.get(id);
                this.curios.put(id, new StacksHandler(new DynamicStacks(type.size())));
            }
        }

        @Override
        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
            return Optional.ofNullable(this.curios.get(identifier));
        }
    }

    /**
     * Reads the list "CurioAttributeModifiers" of the stack's tag. Each entry: "Slot" (empty or
     * missing = any slot, else the slot identifier it applies in), the attribute id in
     * "AttributeName" (or "Attribute" / "attribute"), "Amount", "Operation" (0/1/2 or a name such
     * as "multiply_base"), optional "Name" and "UUID" (else derived from {@code uuid}, attribute
     * and index). Unknown attributes are skipped.
     */
    private static Multimap<Attribute, AttributeModifier> readAttributeModifiers(SlotContext context, UUID uuid, ItemStack stack) {
        // Only the stack's NBT list is read here, whereas Curios falls back to the item's own
        // curio modifiers when the list is absent and posts an event that can change them.
        Multimap<Attribute, AttributeModifier> modifiers = LinkedHashMultimap.create();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return modifiers;
        }
        ListTag list = tag.m_128437_("CurioAttributeModifiers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            String slot = entry.m_128461_("Slot");
            if (!slot.isEmpty() && !slot.equals(context.identifier())) {
                continue;
            }
            String attributeName = firstString(entry, "AttributeName", "Attribute", "attribute");
            ResourceLocation attributeId = ResourceLocation.m_135820_(attributeName);
            Attribute attribute = attributeId == null ? null : ForgeRegistries.ATTRIBUTES.getValue(attributeId);
            if (attribute == null) {
                continue;
            }
            UUID id = entry.m_128403_("UUID") ? entry.m_128342_("UUID")
                    : UUID.nameUUIDFromBytes((uuid + "|" + attributeId + "|" + i).getBytes(StandardCharsets.UTF_8));
            String name = entry.m_128425_("Name", 8) ? entry.m_128461_("Name") : "curio_modifier";
            modifiers.put(attribute, new AttributeModifier(id, name, entry.m_128459_("Amount"), operation(entry)));
        }
        return modifiers;
    }

    private static String firstString(CompoundTag tag, String... keys) {
        for (String key : keys) {
            if (tag.m_128425_(key, 8)) {
                return tag.m_128461_(key);
            }
        }
        return "";
    }

    private static AttributeModifier.Operation operation(CompoundTag entry) {
        int value;
        if (entry.m_128425_("Operation", 8)) {
            String name = entry.m_128461_("Operation").toLowerCase(Locale.ROOT).replace(' ', '_');
            value = name.contains("multiply_total") || name.equals("2") ? 2
                    : name.contains("multiply_base") || name.equals("1") ? 1 : 0;
        } else {
            value = entry.m_128451_("Operation");
        }
        return switch (value) {
            case 1 -> AttributeModifier.Operation.MULTIPLY_BASE;
            case 2 -> AttributeModifier.Operation.MULTIPLY_TOTAL;
            default -> AttributeModifier.Operation.ADDITION;
        };
    }

    // ---- data files on the class path ----

    /** Slot types by identifier and, per entity type id, the slot identifiers it gets. */
    private static final class Data {
        final Map<String, SlotType> slotTypes = new LinkedHashMap<>();
        final Map<String, Set<String>> entitySlots = new LinkedHashMap<>();
        final Map<String, Set<String>> itemTags = new LinkedHashMap<>();
    }

    private static synchronized Data data() {
        if (data == null) {
            // The data is read once per JVM from the class path and never reloaded, whereas Curios
            // loads slots and entity assignments from datapacks on each resource reload.
            data = loadData();
        }
        return data;
    }

    private static Data loadData() {
        Map<String, JsonObject> slotFiles = new LinkedHashMap<>();
        Map<String, JsonObject> entityFiles = new LinkedHashMap<>();
        Data result = new Data();
        forEachDataFile((path, json) -> {
            Matcher m = DATA_FILE.matcher(path);
            Matcher tag = TAG_FILE.matcher(path);
            if (tag.matches() && json.has("values")) {
                Set<String> items = result.itemTags.computeIfAbsent(tag.group(1), k -> new LinkedHashSet<>());
                // Tag entries are kept as literal strings, so a #tag reference is never expanded
                // into its items and "replace" has no effect, unlike Minecraft's tag loading.
                json.getAsJsonArray("values").forEach(value -> items.add(value.getAsString()));
            } else if (m.matches()) {
                (m.group(2).equals("slots") ? slotFiles : entityFiles).put(path, json);
            }
        });
        Map<String, Integer> sizes = new LinkedHashMap<>();
        Map<String, ResourceLocation> icons = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> file : slotFiles.entrySet()) {
            Matcher m = DATA_FILE.matcher(file.getKey());
            m.matches();
            String id = m.group(3);
            JsonObject json = file.getValue();
            // Only size and icon are read, and duplicate files keep the largest size; Curios'
            // other slot fields, such as operation, order and drop_rule, have no effect here.
            int size = json.has("size") ? json.get("size").getAsInt() : 1;
            sizes.merge(id, size, Math::max);
            if (json.has("icon")) {
                icons.put(id, new ResourceLocation(json.get("icon").getAsString()));
            }
        }
        for (JsonObject json : entityFiles.values()) {
            Set<String> slots = new LinkedHashSet<>();
            if (json.has("slots")) {
                json.getAsJsonArray("slots").forEach(slot -> slots.add(slot.getAsString()));
            }
            if (json.has("entities")) {
                for (JsonElement entity : json.getAsJsonArray("entities")) {
                    String id = entity.getAsString();
                    String key = id.contains(":") ? id : "minecraft:" + id;
                    // Entity files only ever add slots here; a "replace" field is ignored, unlike
                    // in Curios.
                    result.entitySlots.computeIfAbsent(key, k -> new LinkedHashSet<>()).addAll(slots);
                }
            }
            slots.forEach(slot -> sizes.putIfAbsent(slot, 1));
        }
        sizes.forEach((id, size) -> result.slotTypes.put(id, new SlotType(size, icons.getOrDefault(id, DEFAULT_ICON))));
        return result;
    }

    /** Calls the consumer with (path inside the class path, parsed JSON) for every data/ JSON file found. */
    private static void forEachDataFile(BiConsumer<String, JsonObject> consumer) {
        Set<String> seen = new HashSet<>();
        BiConsumer<String, InputStreamOpener> visit = (path, opener) -> {
            if (!path.endsWith(".json") || !DATA_FILE.matcher(path).matches() && !TAG_FILE.matcher(path).matches()
                    || !seen.add(path)) {
                return;
            }
            try (InputStream in = opener.open(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonElement json = JsonParser.parseReader(reader);
                if (json.isJsonObject()) {
                    consumer.accept(path, json.getAsJsonObject());
                }
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Could not read curios data " + path, e);
            }
        };
        Set<String> roots = new LinkedHashSet<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = CuriosApi.class.getClassLoader();
            }
            Enumeration<URL> urls = loader.getResources("data");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    roots.add(Paths.get(url.toURI()).getParent().toString());
                } else if (url.getProtocol().equals("jar")) {
                    roots.add(Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()).toString());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not list curios data", e);
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                roots.add(entry);
            }
        }
        for (String root : roots) {
            Path rootPath = Paths.get(root);
            if (Files.isDirectory(rootPath)) {
                Path dataDir = rootPath.resolve("data");
                if (!Files.isDirectory(dataDir)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(dataDir)) {
                    files.filter(Files::isRegularFile).forEach(file -> visit.accept(
                            rootPath.relativize(file).toString().replace(File.separatorChar, '/'),
                            () -> Files.newInputStream(file)));
                } catch (IOException e) {
                    throw new IllegalStateException("Could not list " + dataDir, e);
                }
            } else if (Files.isRegularFile(rootPath) && root.endsWith(".jar")) {
                try (JarFile jar = new JarFile(rootPath.toFile())) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        JarEntry entry = entries.nextElement();
                        visit.accept(entry.getName(), () -> jar.getInputStream(entry));
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Could not read " + rootPath, e);
                }
            }
        }
    }

    @FunctionalInterface
    private interface InputStreamOpener {
        InputStream open() throws IOException;
    }
}
