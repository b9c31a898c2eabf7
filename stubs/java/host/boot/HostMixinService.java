// Part of the stand-in host (not of the mod): the Mixin service, playing the loader's part.
// Classes are found and loaded through the host's GameClassLoader; raw class bytes come from the class path.
package host.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class HostMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    private final IContainerHandle container = new ContainerHandleVirtual("host");
    private IMixinTransformerFactory transformerFactory;
    private IMixinTransformer transformer;

    @Override public String getName() { return "Host"; }
    @Override public boolean isValid() { return true; }

    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return container; }

    @Override public InputStream getResourceAsStream(String name) { return Boot.gameLoader().getResourceAsStream(name); }

    @Override protected ILogger createLogger(String name) { return new ConsoleLogger(name); }

    /**
     * Mixin's messages from INFO up on standard error (standard output is the game's transcript); the stack trace
     * of a caught exception only from ERROR up, so each missing optional target stays one line.
     */
    private static final class ConsoleLogger extends LoggerAdapterAbstract {
        ConsoleLogger(String id) { super(id); }

        @Override public String getType() { return "Host console"; }

        @Override public void catching(Level level, Throwable t) { log(level, "Caught {}", t.toString()); }

        @Override public void log(Level level, String message, Object... params) {
            FormattedMessage m = new FormattedMessage(message, params);
            log(level, m.getMessage(), m.getThrowable());
        }

        @Override public void log(Level level, String message, Throwable t) {
            if (level.compareTo(Level.INFO) > 0) return;
            boolean trace = t != null && level.compareTo(Level.ERROR) <= 0;
            synchronized (System.err) {
                System.err.println("[" + getId() + "/" + level + "] " + message + (t != null && !trace ? " (" + t + ")" : ""));
                if (trace) t.printStackTrace();
            }
        }

        @Override public <T extends Throwable> T throwing(T t) {
            log(Level.WARN, "Throwing {}", t.toString());
            return t;
        }
    }

    @Override public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) {
            transformerFactory = factory;
        }
        super.offer(internal);
    }

    /** The one transformer of this run, made by the factory Mixin offered (or Mixin's active one). */
    synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            transformer = transformerFactory != null ? transformerFactory.createTransformer()
                    : (IMixinTransformer) MixinEnvironment.getCurrentEnvironment().getActiveTransformer();
            if (transformer == null) throw new IllegalStateException("Mixin offered no transformer");
        }
        return transformer;
    }

    // IClassProvider: the game's classes are the game class loader's.

    @Override @Deprecated public URL[] getClassPath() { return new URL[0]; }

    @Override public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, false, Boot.gameLoader());
    }

    @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, Boot.gameLoader());
    }

    @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, HostMixinService.class.getClassLoader());
    }

    // IClassBytecodeProvider: raw class files from the class path, read without loading the class.

    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * runTransformers is ignored: the node is always read from the raw class file on the class
     * path, whereas Mixin's IClassBytecodeProvider contract uses it to ask for the class as the
     * platform's other transformers leave it.
     */
    @Override public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        byte[] bytes = Boot.gameLoader().classBytes(name.replace('/', '.'));
        if (bytes == null) throw new ClassNotFoundException(name);
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }
}
