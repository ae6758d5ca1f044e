// Stand-in for Forge's ForgeHooks: loads the global loot modifiers from data files and applies them to loot.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForgeHooks {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForgeHooks.class);
    private static final String INDEX = "data/forge/loot_modifiers/global_loot_modifiers.json";
    private static List<IGlobalLootModifier> lootModifiers;

    /**
     * Host: reads data/forge/loot_modifiers/global_loot_modifiers.json ({"replace": bool,
     * "entries": ["ns:name", ...]}) from every class-path root in order, then decodes each
     * data/ns/loot_modifiers/name.json with the codec registered under its "type".
     */
    public static synchronized List<IGlobalLootModifier> loadLootModifiers(ClassLoader loader) {
        Set<ResourceLocation> entries = new LinkedHashSet<>();
        try {
            Enumeration<URL> indexes = loader.getResources(INDEX);
            while (indexes.hasMoreElements()) {
                JsonObject index = readJson(indexes.nextElement()).getAsJsonObject();
                if (index.has("replace") && index.get("replace").getAsBoolean()) {
                    entries.clear();
                }
                if (index.has("entries")) {
                    for (JsonElement entry : index.getAsJsonArray("entries")) {
                        entries.add(new ResourceLocation(entry.getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + INDEX, e);
        }

        ForgeRegistry<Codec<? extends IGlobalLootModifier>> codecs =
                ForgeRegistries.byKey(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        for (ResourceLocation id : entries) {
            // As Forge does, a modifier that cannot be read or decoded is logged and skipped.
            try {
                loaded.add(decodeModifier(loader, codecs, id));
            } catch (RuntimeException e) {
                LOGGER.error("Could not load global loot modifier {}: {}", id, e.getMessage());
            }
        }
        lootModifiers = loaded;
        return Collections.unmodifiableList(loaded);
    }

    private static IGlobalLootModifier decodeModifier(ClassLoader loader,
            ForgeRegistry<Codec<? extends IGlobalLootModifier>> codecs, ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/loot_modifiers/" + id.m_135815_() + ".json";
        URL url = loader.getResource(path);
        if (url == null) {
            throw new IllegalStateException("Missing loot modifier file " + path);
        }
        JsonObject json;
        try {
            json = readJson(url).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
        if (!json.has("type")) {
            throw new IllegalStateException("Loot modifier " + id + " has no \"type\"");
        }
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        Codec<? extends IGlobalLootModifier> codec = codecs.getValue(type);
        if (codec == null) {
            throw new IllegalStateException("Loot modifier " + id + " uses unregistered type " + type);
        }
        return codec.decodeJson(json);
    }

    /** Host: the loaded global loot modifiers (loaded from the class path on first use). */
    public static synchronized List<IGlobalLootModifier> getLootModifiers() {
        if (lootModifiers == null) {
            loadLootModifiers(ForgeHooks.class.getClassLoader());
        }
        return Collections.unmodifiableList(lootModifiers);
    }

    /** Host: applies every global loot modifier, in load order, and returns the resulting loot. */
    public static ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // No loot table id is taken here, unlike Forge's modifyLoot, which takes one and records
        // it on the context before running the modifiers.
        ObjectArrayList<ItemStack> loot = generatedLoot;
        for (IGlobalLootModifier modifier : getLootModifiers()) {
            loot = modifier.apply(loot, context);
        }
        return loot;
    }

    private static JsonElement readJson(URL url) throws IOException {
        try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }
}
