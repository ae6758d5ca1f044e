// Stand-in for GeckoLib's GeoModel: names a model's files, keeps its bones and runs its animation frame.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private ResourceLocation loadedModel;
    private final Map<String, Map<String, Double>> animationLengthsByFile = new HashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** Hook run after the controllers each frame, to move bones by code. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return this.processor;
    }

    /**
     * Host: one animation frame. Loads the model's bones (names from its .geo.json on the class
     * path, none if absent), rests them, runs every controller of the animatable, then
     * {@link #setCustomAnimations}.
     */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        // A model file missing from the class path gives no bones here and no error, whereas
        // GeckoLib throws on a model it has not loaded; files are read once and never reloaded.
        ResourceLocation model = getModelResource(animatable);
        if (model != null && !model.equals(this.loadedModel)) {
            this.processor.setBones(readBoneNames(model));
            this.loadedModel = model;
        }
        this.processor.resetBones();
        ResourceLocation animationFile = getAnimationResource(animatable);
        Map<String, Double> lengths = animationFile == null ? Map.of()
                : this.animationLengthsByFile.computeIfAbsent(animationFile.toString(), key -> readAnimationLengths(animationFile));
        // Controllers here only step through stages and apply no keyframes, so every bone stays at
        // zero rotation unless setCustomAnimations moves it; GeckoLib sets bone rotations from the
        // animation file.
        for (AnimationController<T> controller : AnimatableManager.of(animatable).getAnimationControllers().values()) {
            controller.process(animationState, name -> lengths.getOrDefault(name, -1.0D));
        }
        animationState.setController(null);
        setCustomAnimations(animatable, instanceId, animationState);
    }

    /** Reads assets/<namespace>/<path> from the class path, or null if it is not there. */
    private static JsonElement readAsset(ResourceLocation location) {
        String id = location.toString();
        int colon = id.indexOf(':');
        String path = "assets/" + id.substring(0, colon) + "/" + id.substring(colon + 1);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = GeoModel.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + path, e);
        }
    }

    private static List<String> readBoneNames(ResourceLocation model) {
        List<String> names = new ArrayList<>();
        JsonElement root = readAsset(model);
        if (root == null || !root.isJsonObject() || !root.getAsJsonObject().has("minecraft:geometry")) {
            return names;
        }
        for (JsonElement geometry : root.getAsJsonObject().getAsJsonArray("minecraft:geometry")) {
            JsonObject geo = geometry.getAsJsonObject();
            if (!geo.has("bones")) {
                continue;
            }
            for (JsonElement bone : geo.getAsJsonArray("bones")) {
                names.add(bone.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }

    /** Length in ticks of each animation in the file: its animation_length, else its last keyframe. */
    private static Map<String, Double> readAnimationLengths(ResourceLocation file) {
        Map<String, Double> lengths = new HashMap<>();
        JsonElement root = readAsset(file);
        if (root == null || !root.isJsonObject() || !root.getAsJsonObject().has("animations")) {
            return lengths;
        }
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().getAsJsonObject("animations").entrySet()) {
            JsonObject animation = entry.getValue().getAsJsonObject();
            double seconds = animation.has("animation_length") ? animation.get("animation_length").getAsDouble() : lastKeyframe(animation);
            lengths.put(entry.getKey(), seconds * 20.0D);
        }
        return lengths;
    }

    private static double lastKeyframe(JsonObject animation) {
        double last = 0.0D;
        if (!animation.has("bones")) {
            return last;
        }
        for (Map.Entry<String, JsonElement> bone : animation.getAsJsonObject("bones").entrySet()) {
            for (Map.Entry<String, JsonElement> channel : bone.getValue().getAsJsonObject().entrySet()) {
                if (!channel.getValue().isJsonObject()) {
                    continue;
                }
                for (String time : channel.getValue().getAsJsonObject().keySet()) {
                    try {
                        last = Math.max(last, Double.parseDouble(time));
                    } catch (NumberFormatException ignored) {
                        // not a keyframe time
                    }
                }
            }
        }
        return last;
    }
}
