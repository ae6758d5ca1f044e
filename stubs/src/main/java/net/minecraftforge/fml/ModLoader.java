// Stand-in for Forge's ModLoader: boots the mod as Forge does (construct, subscribe, configs, registries, setup).
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    /** Vanilla and Iron's content holders, initialized before the mod so their registry entries exist. */
    private static final List<String> CONTENT_HOLDERS = List.of(
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.item.alchemy.Potions",
            "net.minecraft.world.entity.EntityType",
            "io.redspace.ironsspellbooks.api.registry.SpellRegistry",
            "io.redspace.ironsspellbooks.api.registry.AttributeRegistry",
            "io.redspace.ironsspellbooks.registries.MobEffectRegistry",
            "io.redspace.ironsspellbooks.registries.EntityRegistry");

    private static final String MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private static boolean booted;
    private static Dist dist;
    private static Path runDir;
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final Map<String, Object> MOD_INSTANCES = new LinkedHashMap<>();
    private static MinecraftServer server;

    private ModLoader() {
    }

    /**
     * Boots every @Mod found on the class path, once (a second call does nothing): content holders,
     * mod construction with its own mod bus, @EventBusSubscriber classes, configs from
     * runDir/config (ModConfigEvent.Loading), the registry phase, EntityAttributeCreationEvent,
     * common setup, and on a client FMLClientSetupEvent and EntityRenderersEvent.RegisterRenderers.
     */
    public static synchronized void boot(Dist dist, Path runDir) {
        if (booted) {
            return;
        }
        booted = true;
        ModLoader.dist = dist;
        ModLoader.runDir = runDir;
        ClassLoader loader = ModLoader.class.getClassLoader();

        for (String holder : CONTENT_HOLDERS) {
            try {
                Class.forName(holder, true, loader);
            } catch (ClassNotFoundException ignored) {
                // Not every stand-in library has every holder.
            }
        }

        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        scanClassPath(loader, modClasses, subscribers);
        if (modClasses.isEmpty()) {
            throw new IllegalStateException("No @Mod class found on the class path");
        }

        for (Class<?> modClass : modClasses) {
            String modId = modClass.getAnnotation(Mod.class).value();
            IEventBus modBus = new EventBus("mod:" + modId);
            MOD_BUSES.put(modId, modBus);
            FMLJavaModLoadingContext.get().setModEventBus(modBus);
            ModLoadingContext.get().setActiveModId(modId);
            try {
                var constructor = modClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                MOD_INSTANCES.put(modId, constructor.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + modId, e.getCause() != null ? e.getCause() : e);
            }
            for (Class<?> subscriber : subscribers) {
                Mod.EventBusSubscriber annotation = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
                String owner = annotation.modid().isEmpty() ? modId : annotation.modid();
                if (!owner.equals(modId) || !Arrays.asList(annotation.value()).contains(dist)) {
                    continue;
                }
                IEventBus bus = annotation.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS;
                bus.register(subscriber);
            }
        }

        // Every config, whatever its type, is read here from runDir/config at boot; in Forge only
        // client and common configs load at startup from the config folder, while server configs
        // load per world from that world's serverconfig folder when a server starts.
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.getSpec().load(runDir.resolve("config").resolve(config.getFileName()));
            busOf(config).post(new ModConfigEvent.Loading(config));
        }

        // Each mod bus gets one RegisterEvent built with no arguments, whereas Forge posts a
        // separate RegisterEvent for each registry, each carrying that registry's key.
        for (IEventBus bus : MOD_BUSES.values()) {
            bus.post(new RegisterEvent());
        }
        for (IEventBus bus : MOD_BUSES.values()) {
            bus.post(new EntityAttributeCreationEvent());
        }
        for (IEventBus bus : MOD_BUSES.values()) {
            bus.post(new FMLCommonSetupEvent());
        }
        if (dist == Dist.CLIENT) {
            for (IEventBus bus : MOD_BUSES.values()) {
                bus.post(new FMLClientSetupEvent());
                bus.post(new EntityRenderersEvent.RegisterRenderers());
            }
        }
        // Loot modifiers are loaded once, at boot, given the class loader; Forge reads them from
        // data packs as a reload listener, so they are read again on each data reload.
        ForgeHooks.loadLootModifiers(loader);
    }

    /** Creates the server (booting as a dedicated server first if needed) and posts RegisterCommandsEvent. */
    public static synchronized MinecraftServer startServer(Path runDir) {
        boot(Dist.DEDICATED_SERVER, runDir);
        server = new MinecraftServer(runDir);
        // Posted once, as the server is made; in Forge the event fires whenever a Commands
        // instance is built, which also happens on each data-pack reload.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        return server;
    }

    /** Host: re-reads every config file and posts ModConfigEvent.Reloading for each. */
    public static synchronized void reloadConfigs() {
        // Every config is reloaded together, on demand; Forge reloads a single config when its
        // file watcher sees that file change, and posts Reloading only for that config.
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.getSpec().reloadFromFile();
            busOf(config).post(new ModConfigEvent.Reloading(config));
        }
    }

    /** Host: the server made by the last startServer, or null. */
    public static synchronized MinecraftServer getServer() {
        return server;
    }

    private static IEventBus busOf(ModConfig config) {
        IEventBus bus = MOD_BUSES.get(config.getModId());
        return bus != null ? bus : MOD_BUSES.values().iterator().next();
    }

    /**
     * Finds @Mod and @Mod.EventBusSubscriber classes in every class-path folder, and in class-path
     * jars that carry META-INF/mods.toml. Class files are first matched on the annotation's
     * descriptor bytes, then loaded without initialization and checked by reflection.
     */
    private static void scanClassPath(ClassLoader loader, List<Class<?>> modClasses, List<Class<?>> subscribers) {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (!entry.isEmpty()) {
                addRoot(Paths.get(entry).toAbsolutePath().normalize(), roots);
            }
        }
        try {
            Enumeration<URL> dirs = loader.getResources("");
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if ("file".equals(url.getProtocol())) {
                    addRoot(Paths.get(url.toURI()).toAbsolutePath().normalize(), roots);
                }
            }
            // The folder or jar holding the mod loader's own classes.
            URL self = ModLoader.class.getProtectionDomain().getCodeSource() == null ? null
                    : ModLoader.class.getProtectionDomain().getCodeSource().getLocation();
            if (self != null && "file".equals(self.getProtocol())) {
                addRoot(Paths.get(self.toURI()).toAbsolutePath().normalize(), roots);
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list class-path folders", e);
        }

        Set<String> seen = new LinkedHashSet<>();
        for (Path root : roots) {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                        String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                        inspect(name.substring(0, name.length() - ".class".length()), Files.readAllBytes(file),
                                loader, seen, modClasses, subscribers);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot scan " + root, e);
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    if (jar.getEntry("META-INF/mods.toml") == null) {
                        continue;
                    }
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        if (entry.getName().endsWith(".class") && !entry.getName().startsWith("META-INF/")) {
                            byte[] bytes;
                            try (InputStream in = jar.getInputStream(entry)) {
                                bytes = in.readAllBytes();
                            }
                            String name = entry.getName().replace('/', '.');
                            inspect(name.substring(0, name.length() - ".class".length()), bytes, loader, seen,
                                    modClasses, subscribers);
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot scan " + root, e);
                }
            }
        }
    }

    /** Adds a class-path root; a jar's manifest Class-Path entries are followed (e.g. a launcher jar). */
    private static void addRoot(Path root, Set<Path> roots) {
        if (!roots.add(root) || !Files.isRegularFile(root)) {
            return;
        }
        try (JarFile jar = new JarFile(root.toFile())) {
            Manifest manifest = jar.getManifest();
            String classPath = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
            if (classPath == null) {
                return;
            }
            for (String item : classPath.trim().split("\\s+")) {
                URL url = new URL(root.toUri().toURL(), item);
                if ("file".equals(url.getProtocol())) {
                    addRoot(Paths.get(url.toURI()).toAbsolutePath().normalize(), roots);
                }
            }
        } catch (IOException | URISyntaxException | IllegalArgumentException e) {
            // Not a readable jar: nothing to follow.
        }
    }

    private static void inspect(String className, byte[] bytes, ClassLoader loader, Set<String> seen,
            List<Class<?>> modClasses, List<Class<?>> subscribers) {
        boolean maybeMod = contains(bytes, MOD_DESCRIPTOR);
        boolean maybeSubscriber = contains(bytes, SUBSCRIBER_DESCRIPTOR);
        if ((!maybeMod && !maybeSubscriber) || !seen.add(className)) {
            return;
        }
        Class<?> type;
        try {
            type = Class.forName(className, false, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            return;
        }
        if (type.isAnnotationPresent(Mod.class)) {
            modClasses.add(type);
        }
        if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
            subscribers.add(type);
        }
    }

    private static boolean contains(byte[] bytes, String text) {
        byte[] needle = text.getBytes(StandardCharsets.UTF_8);
        outer:
        for (int i = 0; i <= bytes.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (bytes[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
