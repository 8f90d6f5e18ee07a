/*
 * Stand-in of the game's creative inventory: in the search tab, an item's tooltip also names the
 * tab.
 */
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** Stand-in: the creative inventory. */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    /** Stand-in: the creative menu. */
    public static class ItemPickerMenu extends AbstractContainerMenu {
        public ItemPickerMenu() {
            super(0);
        }
    }

    public boolean searchTab;

    public CreativeModeInventoryScreen() {
        super(new ItemPickerMenu(), Component.empty());
    }

    @Override
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        if (!searchTab) return lines;
        if (stack.isEmpty()) return lines;
        lines.add(Component.translatable("itemGroup.search"));
        return lines;
    }
}
