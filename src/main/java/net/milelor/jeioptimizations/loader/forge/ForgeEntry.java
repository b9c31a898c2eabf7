/*
 * Sets the mod up on the physical client only and connects it to the Forge event bus. The
 * constructor collects every loaded mod's id and version, passes them with the loader name and
 * game directory to JeiOptimizations.init, then reads the active and jei flags that init leaves
 * behind to decide which listeners to add. Tick and frame listeners are added whenever the mod is
 * active; key, mouse and screen-render listeners are added only when jei is also set. The screen
 * listeners recheck active on each event and pass any LinkageError to switchOff, so a later
 * switch-off turns them into no-ops.
 */
package net.milelor.jeioptimizations.loader.forge;

import java.util.HashMap;
import java.util.Map;

import net.milelor.jeioptimizations.JeiOptimizations;
import net.milelor.jeioptimizations.client.Finishing;
import net.milelor.jeioptimizations.client.LoadingBar;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModInfo;

@Mod("jeioptimizations")
public class ForgeEntry {

    public ForgeEntry() {
        // On a dedicated server the constructor returns before init, so nothing is set up and no
        // listener is added.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }

        // Keyed by mod id; HashMap.put keeps the last version if an id were listed twice.
        Map<String, String> mods = new HashMap<>();
        for (IModInfo mod : ModList.get().getMods()) {
            mods.put(mod.getModId(), mod.getVersion().toString());
        }

        JeiOptimizations.init("Forge", FMLPaths.GAMEDIR.get(), mods, true);

        if (!JeiOptimizations.active) {
            return;
        }

        MinecraftForge.EVENT_BUS.addListener(ForgeEntry::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ForgeEntry::onFrame);
        if (!JeiOptimizations.jei) {
            return;
        }

        // HIGHEST lets a cancel happen before lower-priority listeners run, since Forge by default
        // skips canceled events for them; LOWEST for render draws after other Post listeners, so
        // the overlay ends up on top.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ForgeEntry::onKey);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ForgeEntry::onMouse);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, ForgeEntry::onRender);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires at both START and END of each tick, so filtering on END calls
        // clientTick once per tick.
        if (event.phase == TickEvent.Phase.END) {
            JeiOptimizations.clientTick();
        }
    }

    private static void onFrame(TickEvent.RenderTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            JeiOptimizations.frame();
        }
    }

    private static void onKey(ScreenEvent.KeyPressed.Pre event) {
        if (!JeiOptimizations.active) {
            return;
        }

        // A LinkageError thrown while calling into Finishing is handed to switchOff instead of
        // being thrown out of the event bus.
        try {
            // A true result cancels the key press, so the screen underneath never receives it.
            if (Finishing.keyPressed(event.getKeyCode(), event.getScanCode(), hovered(event.getScreen()))) {
                event.setCanceled(true);
            }
        } catch (LinkageError e) {
            JeiOptimizations.switchOff(e);
        }
    }

    private static void onMouse(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!JeiOptimizations.active) {
            return;
        }

        try {
            // While Finishing.active() is true, every mouse press on any screen is swallowed.
            if (Finishing.active()) {
                event.setCanceled(true);
            }
        } catch (LinkageError e) {
            JeiOptimizations.switchOff(e);
        }
    }

    private static void onRender(ScreenEvent.Render.Post event) {
        if (!JeiOptimizations.active) {
            return;
        }

        try {
            render(event);
        } catch (LinkageError e) {
            JeiOptimizations.switchOff(e);
        }
    }

    private static void render(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        GuiGraphicsExtractor g = event.getGuiGraphics();

        if (screen instanceof AbstractContainerScreen<?> inventory) {
            // The x passed is the right edge of the container panel, e.g. guiLeft 88 plus xSize
            // 176 gives 264.
            LoadingBar.render(g, inventory.getGuiLeft() + inventory.getXSize(), screen.width, 4);
        }

        // Unlike the loading bar, this is drawn on every screen, container or not.
        Finishing.render(g, screen.getMinecraft().font, screen.width, screen.height);
    }

    private static ItemStack hovered(Screen screen) {
        // Non-container screens yield EMPTY, so keyPressed always gets a non-null stack.
        if (!(screen instanceof AbstractContainerScreen)) {
            return ItemStack.EMPTY;
        }

        Slot slot = ((AbstractContainerScreen<?>) screen).getSlotUnderMouse();
        return slot != null && slot.hasItem() ? slot.getItem() : ItemStack.EMPTY;
    }
}
