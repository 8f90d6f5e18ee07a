/*
 * Stand-in of the game's container screen: a menu whose slots it shows; the slot under the pointer
 * is the hovered one, and its stack's tooltip is drawn there (on 26.4 through the hovered slot's
 * widget and its tooltip; under Forge and NeoForge, as LoaderHooks tell, with the item). In a
 * level the screen is drawn over a dimmed world.
 */
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.inventory.SlotWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.main.LoaderHooks;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Stand-in: a container screen. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (Minecraft.getInstance().level != null) extractTransparentBackground(graphics);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (mouseX >= slot.x && mouseX < slot.x + 16 && mouseY >= slot.y && mouseY < slot.y + 16) hoveredSlot = slot;
        }
        if (hoveredSlot != null && hoveredSlot.hasItem()) {
            List<Component> lines = getTooltipFromContainerItem(hoveredSlot.getItem());
            Font font = Minecraft.getInstance().font;
            switch (Minecraft.RELEASE) {
                case "26.3" -> graphics.tooltip(font, lines, mouseX, mouseY, DefaultTooltipPositioner.INSTANCE, null, false);
                case "26.4" -> {
                    SlotWidget widget = getHoveredSlot();
                    widget.tooltip.set(new Tooltip(lines));
                    graphics.tooltip(font, widget.tooltip.get().toCharSequence(Minecraft.getInstance()), mouseX, mouseY,
                            DefaultTooltipPositioner.INSTANCE, null, 0);
                }
                default -> {
                    if (LoaderHooks.loader().tooltipsWithItem()) {
                        graphics.tooltip(font, lines, mouseX, mouseY, DefaultTooltipPositioner.INSTANCE, null,
                                hoveredSlot.getItem());
                    } else {
                        graphics.tooltip(font, lines, mouseX, mouseY, DefaultTooltipPositioner.INSTANCE, null);
                    }
                }
            }
        }
    }

    private final Map<Slot, SlotWidget> slotWidgets = new ConcurrentHashMap<>();

    /** 26.4: the hovered slot's widget, or null. */
    public SlotWidget getHoveredSlot() {
        Slot slot = hoveredSlot;
        return slot == null ? null : slotWidgets.computeIfAbsent(slot, SlotWidget::new);
    }

    /** The stack's name. */
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        return lines;
    }
}
