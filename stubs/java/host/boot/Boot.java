// Part of the stand-in host (not of the mod): boots Mixin with the host's service and makes the game class loader.
package host.boot;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.service.MixinService;

public final class Boot {
    private static final GameClassLoader GAME_LOADER = new GameClassLoader(Boot.class.getClassLoader());
    private static boolean started;

    private Boot() {}

    /** The one game class loader of this JVM (Mixin is one per JVM too). */
    public static GameClassLoader gameLoader() { return GAME_LOADER; }

    /**
     * Boots Mixin once: the host's service, the given mixin configs (resources on the class path), the DEFAULT
     * phase, side CLIENT and the transformer the game class loader passes each class through; Mixin's messages
     * name {@code modId} as the configs' source; {@code others} are other mods' configs. No class may be loaded
     * through the game class loader before this.
     */
    public static synchronized GameClassLoader start(String modId, List<String> mixinConfigs, List<String> others) {
        if (started) throw new IllegalStateException("Mixin is already booted");
        for (String config : concat(mixinConfigs, others)) {
            if (GAME_LOADER.getResource(config) == null) {
                throw new IllegalArgumentException("mixin config not found on the class path: " + config);
            }
        }
        started = true;
        MixinBootstrap.init();
        if (!(MixinService.getService() instanceof HostMixinService service)) {
            throw new IllegalStateException("Mixin picked the service " + MixinService.getService().getName());
        }
        if (!(MixinService.getGlobalPropertyService() instanceof HostGlobalProperties)) {
            throw new IllegalStateException("Mixin picked the property service "
                    + MixinService.getGlobalPropertyService().getClass().getName());
        }
        for (Phase phase : List.of(Phase.PREINIT, Phase.INIT, Phase.DEFAULT)) {
            MixinEnvironment.getEnvironment(phase).setSide(Side.CLIENT);
        }
        // Every config before the first class is transformed: Mixin ignores later ones without a word.
        for (String config : concat(mixinConfigs, others)) Mixins.addConfiguration(config);
        for (Config config : Mixins.getConfigs()) { // queued, not yet read by the transformer
            if (modId != null && mixinConfigs.contains(config.getName())) {
                config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
            }
        }
        // Mixin selects configs only once the environment has reached DEFAULT; it has no public way there.
        gotoPhase(Phase.INIT);
        gotoPhase(Phase.DEFAULT);
        GAME_LOADER.setTransformer(service.transformer());
        return GAME_LOADER;
    }

    private static void gotoPhase(Phase phase) {
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to phase " + phase, e);
        }
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }
}
