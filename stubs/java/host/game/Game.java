// Part of the stand-in host (not of the mod): the game side, loaded by the game class loader. Sets the loader up,
// constructs the mod's entry and JEI's starter, then runs the commands, one a line, echoing each ("> ...") and
// printing what it did (indented).
package host.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import dev.emi.emi.runtime.EmiReloadManager;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.common.Internal;
import mezz.jei.gui.recipes.RecipesGui;
import mezz.jei.library.startup.JeiStarter;
import net.milelor.jeioptimizations.jei.Load;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Game {
    private static final long WAIT_LIMIT_NANOS = 60_000_000_000L;
    private static final long FRAME_MILLIS = 16;

    private final Minecraft mc = Minecraft.getInstance();
    private final LoaderSide side;
    private final JeiStarter jei;
    private final boolean emi;
    private boolean operator;

    private Game(LoaderSide side, JeiStarter jei, boolean emi) {
        this.side = side;
        this.jei = jei;
        this.emi = emi;
    }

    public static void run(String loader, Path gameDir, Map<String, String> mods, String entryClassName,
            Reader commands) throws IOException, ReflectiveOperationException, InterruptedException {
        Thread.currentThread().setName("Render thread");
        System.setProperty("java.awt.headless", "true");
        Minecraft.getInstance().setGameThread(Thread.currentThread());
        LoaderSide side = LoaderSide.of(loader);
        side.fill(mods, gameDir);
        Object entry = Class.forName(entryClassName, true, Game.class.getClassLoader())
                .getDeclaredConstructor().newInstance();
        side.start(entry);
        Minecraft.getInstance().screenRendered = side::screenRendered;
        JeiStarter jei = mods.containsKey("jei") ? new JeiStarter(loader) : null;
        Game game = new Game(side, jei, mods.containsKey("emi"));
        game.frame(); // the title screen's frame, before any command
        game.commands(new BufferedReader(commands));
    }

    private void commands(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            String arg = words.length > 1 ? words[1].trim() : "";
            if (words[0].equals("quit")) break;
            Screen before = mc.screen;
            try {
                command(words[0], arg);
            } catch (IllegalArgumentException | IllegalStateException | IndexOutOfBoundsException e) {
                say("error: " + e.getMessage());
            } catch (Exception | LinkageError e) {
                say("error: " + e);
            }
            if (mc.screen != before && mc.screen instanceof RecipesGui gui
                    && !words[0].equals("recipes") && !words[0].equals("uses")) {
                say("the recipes screen opened:");
                lines(gui);
            }
            System.out.flush();
        }
    }

    private void command(String name, String arg) throws Exception {
        switch (name) {
            case "join" -> join();
            case "leave" -> leave();
            case "tick" -> tick(Integer.parseInt(arg));
            case "wait" -> waitForLoad();
            case "screen" -> screen(arg);
            case "hover" -> hover(Integer.parseInt(arg));
            case "key" -> taken("key " + arg, side.keyPressed(openScreen(), Integer.parseInt(arg)));
            case "click" -> taken("click", side.clicked(openScreen()));
            case "op" -> op(arg);
            case "search" -> search(arg);
            case "recipes" -> show(arg, RecipeIngredientRole.OUTPUT);
            case "uses" -> show(arg, RecipeIngredientRole.INPUT);
            case "screenshot" -> screenshot(arg);
            default -> say("error: unknown command " + name);
        }
    }

    private void join() {
        boolean again = mc.level != null;
        mc.level = new ClientLevel();
        mc.player = new LocalPlayer();
        mc.player.operator = operator;
        if (jei == null) {
            say("joined" + (again ? " a new world without leaving" : "") + "; JEI is not installed");
        } else {
            long start = System.nanoTime();
            jei.start();
            say(String.format("joined%s; JEI started in %d ms; %s", again ? " a new world without leaving" : "",
                    (System.nanoTime() - start) / 1_000_000, loadState()));
        }
        if (emi) {
            EmiReloadManager.start();
            say("EMI loading");
        }
    }

    private void leave() {
        if (mc.level == null) throw new IllegalStateException("not in a world");
        if (jei != null) jei.stop();
        if (emi) EmiReloadManager.stop();
        mc.setScreen(null);
        mc.level = null;
        mc.player = null;
        say("left the world" + (jei != null ? "; JEI stopped" : ""));
    }

    private void tick(int frames) throws InterruptedException {
        long start = System.nanoTime();
        for (int i = 0; i < frames; i++) frame();
        say(String.format("%d frames, %.1f s; %s", frames, (System.nanoTime() - start) / 1e9, loadState()));
    }

    private void waitForLoad() throws InterruptedException {
        long start = System.nanoTime();
        int frames = 0;
        Set<String> pool = new TreeSet<>(); // the mod's recipe threads seen meanwhile
        while (loading() && System.nanoTime() - start < WAIT_LIMIT_NANOS) {
            Thread[] threads = new Thread[Thread.activeCount() + 16];
            for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
                if (threads[i].getName().startsWith("JEI/EMI Optimizations recipes")) pool.add(threads[i].getName());
            }
            frame();
            frames++;
        }
        double seconds = (System.nanoTime() - start) / 1e9;
        say(loading() ? String.format("still loading after %d frames, %.1f s; %s", frames, seconds, loadState())
                : String.format("the load is over after %d frames, %.1f s; %d recipe pool threads", frames, seconds,
                        pool.size()));
    }

    /**
     * One frame: EMI's load moves on (it runs beside the game), then the loader's frame event, a client tick and
     * the drawing (with the loader's screen event), and the loader's event at the end of the tick.
     */
    private void frame() throws InterruptedException {
        if (emi) {
            String news = EmiReloadManager.tick();
            if (news != null) say(news);
        }
        side.frameStarted();
        // One client tick runs per frame here, whereas the game ticks twenty times a second
        // whatever the frame rate.
        mc.runTick(true);
        side.clientTickEnded();
        // The frame sleeps a fixed 16 ms after its work instead of pacing to a frame rate, so
        // "tick 60" takes at least 960 ms.
        Thread.sleep(FRAME_MILLIS);
    }

    private boolean loading() {
        return Load.loading() || emi && EmiReloadManager.busy();
    }

    private String loadState() {
        return Load.loading() ? String.format("JEI loading, %d%%", (int) (Load.progress() * 100))
                : "JEI not loading";
    }

    private void screen(String which) {
        switch (which) {
            case "inventory" -> {
                mc.setScreen(new InventoryScreen());
                say("inventory screen open");
            }
            case "creative" -> {
                if (mc.level == null) throw new IllegalStateException("not in a world");
                CreativeModeInventoryScreen screen =
                        new CreativeModeInventoryScreen(mc.player, mc.level.enabledFeatures(), true);
                mc.setScreen(screen);
                say("creative screen open; tabs " + (screen.rebuilt() ? "rebuilt"
                        : "not rebuilt (same features, permissions and world)"));
                List<String> counts = new ArrayList<>();
                for (CreativeModeTab tab : CreativeModeTabs.allTabs()) {
                    counts.add(tab.getDisplayName().getString() + " " + tab.getDisplayItems().size());
                }
                say("items per tab: " + String.join(", ", counts));
            }
            case "none" -> {
                mc.setScreen(null);
                say("screen closed");
            }
            default -> throw new IllegalArgumentException("screen inventory|creative|none, not " + which);
        }
    }

    private void hover(int index) {
        if (!(mc.screen instanceof AbstractContainerScreen<?> screen)) {
            throw new IllegalStateException("no container screen open");
        }
        Slot slot = screen.slots.get(index);
        screen.hoveredSlot = slot;
        mc.mouseX = screen.getGuiLeft() + slot.x + 8;
        mc.mouseY = screen.getGuiTop() + slot.y + 8;
        say("hovering slot " + index + ": " + (slot.hasItem() ? describe(slot.getItem()) : "empty"));
    }

    private Screen openScreen() {
        if (mc.screen == null) throw new IllegalStateException("no screen open");
        return mc.screen;
    }

    private void taken(String what, Boolean taken) {
        say(what + ": " + (taken == null ? "no screen input event on this loader" : taken ? "taken" : "not taken"));
    }

    private void op(String arg) {
        if (!arg.equals("on") && !arg.equals("off")) throw new IllegalArgumentException("op on|off, not " + arg);
        operator = arg.equals("on");
        if (mc.player != null) mc.player.operator = operator;
        say("operator " + arg);
    }

    private void search(String text) {
        IJeiRuntime runtime = runtime();
        if (runtime == null) return;
        IIngredientFilter filter = runtime.getIngredientFilter();
        filter.setFilterText(text);
        List<ItemStack> found = filter.getFilteredIngredients(VanillaTypes.ITEM_STACK);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < Math.min(10, found.size()); i++) names.add(found.get(i).getHoverName().getString());
        say(found.size() + " found" + (found.isEmpty() ? "" : ": " + String.join(", ", names))
                + (found.size() > 10 ? ", ..." : ""));
    }

    private void show(String id, RecipeIngredientRole role) {
        Identifier wanted = Identifier.parse(id);
        Item item = Item.REGISTRY.stream().filter(i -> i.getId().equals(wanted)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no item " + wanted));
        IJeiRuntime runtime = runtime();
        if (runtime == null) return;
        runtime.getRecipesGui().show(runtime.getJeiHelpers().getFocusFactory()
                .createFocus(role, VanillaTypes.ITEM_STACK, new ItemStack(item)));
        if (mc.screen instanceof RecipesGui gui) {
            lines(gui);
        } else {
            say("JEI shows nothing for " + wanted);
        }
    }

    /** JEI's runtime, or null after saying why there is none. */
    private IJeiRuntime runtime() {
        IJeiRuntime runtime = jei == null ? null : Internal.getJeiRuntime();
        if (runtime == null) say(jei == null ? "JEI is not installed" : "JEI is not shown yet");
        return runtime;
    }

    private void screenshot(String file) throws IOException {
        GuiGraphicsExtractor frame = mc.renderFrame();
        Path path = Path.of(file).toAbsolutePath();
        frame.save(path);
        say("saved " + path);
    }

    private void lines(RecipesGui gui) {
        for (String line : gui.lines()) say(line);
    }

    private static String describe(ItemStack stack) {
        return stack.getHoverName().getString() + " (" + stack.getItem().getId() + ")";
    }

    private static void say(String text) {
        System.out.println("  " + text);
    }
}
