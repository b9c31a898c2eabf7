// Part of the stand-in host (not of the mod): the game class loader. Child-first over the application class path:
// it defines the mod's, Minecraft's, JEI's, the loaders' and EMI's classes itself (bytes passed through Mixin);
// the JDK, Mixin, ASM, the libraries and the host's boot come from the parent.
package host.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends ClassLoader {
    static { registerAsParallelCapable(); }

    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.", "com.google.", "it.unimi.", "org.slf4j.", "net.jodah.",
            "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.checkerframework.", "host.boot.");
    /** Classes Mixin makes up (no class file): defined here from {@link IMixinTransformer#generateClass}. */
    private static final String SYNTHETIC = "org.spongepowered.asm.synthetic.";

    private static final ThreadLocal<List<String>> NESTED = new ThreadLocal<>();

    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    private volatile IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent) { super("game", parent); }

    void setTransformer(IMixinTransformer transformer) { this.transformer = transformer; }

    static boolean isParentFirst(String name) {
        if (name.startsWith(SYNTHETIC)) return false;
        for (String prefix : PARENT_FIRST) if (name.startsWith(prefix)) return true;
        return false;
    }

    @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = isParentFirst(name) ? getParent().loadClass(name) : findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override protected Class<?> findClass(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(path);
        IMixinTransformer t = transformer;
        byte[] bytes;
        if (url != null && ("file".equals(url.getProtocol()) || "jar".equals(url.getProtocol()))) {
            try (InputStream in = url.openStream()) {
                bytes = in.readAllBytes();
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
            if (t != null) bytes = transform(t, name, bytes);
        } else if (url == null && t != null
                && (bytes = t.generateClass(MixinEnvironment.getCurrentEnvironment(), name)) != null) {
            path = null;
        } else {
            return getParent().loadClass(name); // a JDK module's class (jrt:), or not found at all
        }
        return defineClass(name, bytes, 0, bytes.length, domain(url, path));
    }

    /**
     * Passes a class through Mixin. A class loaded while Mixin is busy with another (e.g. from a mixin config
     * plugin, while Mixin reads the configs) comes back untransformed; say so if it is a mixin target.
     */
    private static byte[] transform(IMixinTransformer t, String name, byte[] bytes) {
        List<String> nested = NESTED.get();
        if (nested != null) {
            nested.add(name);
            return t.transformClassBytes(name, name, bytes);
        }
        NESTED.set(nested = new ArrayList<>());
        try {
            return t.transformClassBytes(name, name, bytes);
        } finally {
            NESTED.remove();
            for (String early : nested) {
                if (t.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), early)) {
                    System.err.println("[host/WARN] " + early + " was loaded while Mixin was busy with " + name
                            + " (e.g. from a mixin config plugin): its mixins were not applied");
                }
            }
        }
    }

    /** The raw class file of {@code name} from the class path (JDK classes included), or null. */
    byte[] classBytes(String name) throws IOException {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** One protection domain per class path root, so getCodeSource() names the folder or jar. */
    private ProtectionDomain domain(URL url, String path) {
        String s = url == null || path == null ? "" : url.toString();
        String root = !s.isEmpty() && s.endsWith(path) ? s.substring(0, s.length() - path.length()) : "";
        if (root.startsWith("jar:") && root.endsWith("!/")) root = root.substring(4, root.length() - 2);
        return domains.computeIfAbsent(root, r -> {
            URL location = null;
            try {
                if (!r.isEmpty()) location = new URL(r);
            } catch (MalformedURLException e) {
                // no location then
            }
            return new ProtectionDomain(new CodeSource(location, (CodeSigner[]) null), null, this, null);
        });
    }
}
