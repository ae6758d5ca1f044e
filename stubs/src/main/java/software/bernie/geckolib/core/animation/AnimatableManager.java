// Stand-in for GeckoLib's AnimatableManager: the controllers one animatable registered, kept per animatable.
package software.bernie.geckolib.core.animation;

import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    /**
     * Managers are kept here in a weak-keyed identity map by animatable; GeckoLib keeps them in
     * each animatable's own instance cache, looked up by instance id.
     */
    private static final Map<GeoAnimatable, AnimatableManager<?>> MANAGERS = new MapMaker().weakKeys().makeMap();

    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    /** Collects controllers from {@link GeoAnimatable#registerControllers}. */
    public static final class ControllerRegistrar {
        private final List<AnimationController<?>> controllers = new ArrayList<>();

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            Collections.addAll(this.controllers, controllers);
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar();
        animatable.registerControllers(registrar);
        for (AnimationController<?> controller : registrar.controllers) {
            this.controllers.put(controller.getName(), (AnimationController<T>) controller);
        }
    }

    /** Host: the manager of an animatable, created (registering its controllers) on first use. */
    @SuppressWarnings("unchecked")
    public static <T extends GeoAnimatable> AnimatableManager<T> of(T animatable) {
        return (AnimatableManager<T>) MANAGERS.computeIfAbsent(animatable, AnimatableManager::new);
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return Collections.unmodifiableMap(this.controllers);
    }
}
