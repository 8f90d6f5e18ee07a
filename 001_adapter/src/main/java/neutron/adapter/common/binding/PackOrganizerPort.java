/*
 * Pack Organizer: the resource packs as the pack screen the GUI currently shows lists them. packs
 * answers the titles of the selected or of the available (unselected) packs in the order the
 * screen's model holds them, with the choices made on the screen and not yet applied. Without an
 * open pack screen the client's pack repository answers instead, with what is applied. Packs the
 * game requires (always selected, never movable) are listed only when the port is built with
 * required set.
 */
package neutron.adapter.common.binding;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import neutron.spi.port.PackOrganizerAccess;

/** Titles of the selected and available packs, from the pack screen or the repository. */
public final class PackOrganizerPort implements PackOrganizerAccess {
    private static final String SCREENS = "net/minecraft/client/gui/screens/packs/";
    private static final String REPOSITORY = "net/minecraft/server/packs/repository/";
    private static final String COMPONENT = "Lnet/minecraft/network/chat/Component;";

    private final Object client;
    private final Supplier<Object> screen;
    private final boolean required;
    private final Class<?> packScreen;
    private final MethodHandle model, selectedEntries, unselectedEntries, entryTitle, entryRequired;
    private final MethodHandle repository, selectedPacks, availablePacks, packTitle, packRequired, text;

    public PackOrganizerPort(MemberBindings bindings, Object client, Supplier<Object> screen, boolean required) {
        this.client = client;
        this.screen = screen;
        this.required = required;
        packScreen = bindings.type(SCREENS + "PackSelectionScreen");
        model = bindings.bind(SCREENS + "PackSelectionScreen#model", MemberBindings.Kind.GET);
        selectedEntries = bindings.bind(SCREENS + "PackSelectionModel#getSelected()Ljava/util/stream/Stream;",
                MemberBindings.Kind.VIRTUAL);
        unselectedEntries = bindings.bind(SCREENS + "PackSelectionModel#getUnselected()Ljava/util/stream/Stream;",
                MemberBindings.Kind.VIRTUAL);
        entryTitle = bindings.bind(SCREENS + "PackSelectionModel$Entry#getTitle()" + COMPONENT,
                MemberBindings.Kind.VIRTUAL);
        entryRequired = bindings.bind(SCREENS + "PackSelectionModel$Entry#isRequired()Z", MemberBindings.Kind.VIRTUAL);
        repository = bindings.bind("net/minecraft/client/Minecraft#getResourcePackRepository()L"
                + REPOSITORY + "PackRepository;", MemberBindings.Kind.VIRTUAL);
        selectedPacks = bindings.bind(REPOSITORY + "PackRepository#getSelectedPacks()Ljava/util/Collection;",
                MemberBindings.Kind.VIRTUAL);
        availablePacks = bindings.bind(REPOSITORY + "PackRepository#getAvailablePacks()Ljava/util/Collection;",
                MemberBindings.Kind.VIRTUAL);
        packTitle = bindings.bind(REPOSITORY + "Pack#getTitle()" + COMPONENT, MemberBindings.Kind.VIRTUAL);
        packRequired = bindings.bind(REPOSITORY + "Pack#isRequired()Z", MemberBindings.Kind.VIRTUAL);
        text = bindings.bind("net/minecraft/network/chat/Component#getString()Ljava/lang/String;",
                MemberBindings.Kind.VIRTUAL);
    }

    @Override
    public boolean isOpen() {
        return packScreen.isInstance(screen.get());
    }

    @Override
    public List<String> packs(boolean selected) {
        Object shown = screen.get();
        if (packScreen.isInstance(shown)) {
            Object entries = MemberBindings.call(model, shown);
            return titles(((Stream<?>) MemberBindings.call(selected ? selectedEntries : unselectedEntries, entries))
                    .toList(), entryTitle, entryRequired);
        }
        Object packs = MemberBindings.call(repository, client);
        List<Object> listed = new ArrayList<>(
                (Collection<?>) MemberBindings.call(selected ? selectedPacks : availablePacks, packs));
        if (!selected) listed.removeAll((Collection<?>) MemberBindings.call(selectedPacks, packs));
        return titles(listed, packTitle, packRequired);
    }

    private List<String> titles(List<?> packs, MethodHandle title, MethodHandle isRequired) {
        List<String> titles = new ArrayList<>();
        for (Object pack : packs) {
            if (required || !(Boolean) MemberBindings.call(isRequired, pack)) {
                titles.add((String) MemberBindings.call(text, MemberBindings.call(title, pack)));
            }
        }
        return titles;
    }
}
