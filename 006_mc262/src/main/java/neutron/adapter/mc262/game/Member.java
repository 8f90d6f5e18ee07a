/*
 * The game symbols Mc262Game binds, each with whether it is static. A symbol without "(" is a
 * field and is read; one with "(" is a method and is called. Mc262Game picks the binding kind from
 * these two facts and re-homes BIOME on 26.4, so every symbol here is written once, as the 26.2
 * game names it.
 */
package neutron.adapter.mc262.game;

/** Symbols of the 26.2–26.4 game adapter. */
enum Member {
    // Required core: client, world, screen and window.
    INSTANCE("net/minecraft/client/Minecraft#getInstance()Lnet/minecraft/client/Minecraft;", true),
    PLAYER("net/minecraft/client/Minecraft#player"),
    LEVEL("net/minecraft/client/Minecraft#level"),
    GUI("net/minecraft/client/Minecraft#gui"),
    SCREEN("net/minecraft/client/gui/Gui#screen()Lnet/minecraft/client/gui/screens/Screen;"),
    FPS("net/minecraft/client/Minecraft#getFps()I"),
    LOCAL("net/minecraft/client/Minecraft#hasSingleplayerServer()Z"),
    WINDOW("net/minecraft/client/Minecraft#getWindow()Lcom/mojang/blaze3d/platform/Window;"),
    SCALE("com/mojang/blaze3d/platform/Window#getGuiScale()I"),
    WIDTH("com/mojang/blaze3d/platform/Window#getWidth()I"),
    HEIGHT("com/mojang/blaze3d/platform/Window#getHeight()I"),
    GUI_WIDTH("com/mojang/blaze3d/platform/Window#getGuiScaledWidth()I"),
    GUI_HEIGHT("com/mojang/blaze3d/platform/Window#getGuiScaledHeight()I"),
    /** Bound only by controlsInvalidator. */
    SET_SCREEN("net/minecraft/client/gui/Gui#setScreen(Lnet/minecraft/client/gui/screens/Screen;)V"),

    // Player name.
    NAME("net/minecraft/world/entity/Entity#getScoreboardName()Ljava/lang/String;"),

    // Latency: connection, player id, player list entry, its latency.
    CONNECTION("net/minecraft/client/Minecraft#getConnection()"
            + "Lnet/minecraft/client/multiplayer/ClientPacketListener;"),
    UUID("net/minecraft/world/entity/Entity#getUUID()Ljava/util/UUID;"),
    INFO("net/minecraft/client/multiplayer/ClientPacketListener#getPlayerInfo(Ljava/util/UUID;)"
            + "Lnet/minecraft/client/multiplayer/PlayerInfo;"),
    LATENCY("net/minecraft/client/multiplayer/PlayerInfo#getLatency()I"),

    // Server address.
    SERVER("net/minecraft/client/Minecraft#getCurrentServer()"
            + "Lnet/minecraft/client/multiplayer/ServerData;"),
    ADDRESS("net/minecraft/client/multiplayer/ServerData#ip"),

    // Biome name: position, loaded check, biome holder, translated name.
    POS("net/minecraft/world/entity/Entity#blockPosition()Lnet/minecraft/core/BlockPos;"),
    LOADED("net/minecraft/world/level/Level#isLoaded(Lnet/minecraft/core/BlockPos;)Z"),
    /** Owned by LevelReader up to 26.3; Mc262Game swaps the owner for BiomeResolver on 26.4. */
    BIOME("net/minecraft/world/level/LevelReader#getBiome(Lnet/minecraft/core/BlockPos;)"
            + "Lnet/minecraft/core/Holder;"),
    LANGUAGE_KEY("net/minecraft/resources/Identifier#toLanguageKey(Ljava/lang/String;)"
            + "Ljava/lang/String;"),
    TRANSLATE("net/minecraft/network/chat/Component#translatable(Ljava/lang/String;)"
            + "Lnet/minecraft/network/chat/MutableComponent;", true),
    TEXT("net/minecraft/network/chat/Component#getString()Ljava/lang/String;"),

    // Resource ids: holder to key to id to string; the level's dimension key.
    KEY("net/minecraft/core/Holder#unwrapKey()Ljava/util/Optional;"),
    ID("net/minecraft/resources/ResourceKey#identifier()Lnet/minecraft/resources/Identifier;"),
    ID_STRING("net/minecraft/resources/Identifier#toString()Ljava/lang/String;"),
    DIMENSION("net/minecraft/world/level/Level#dimension()Lnet/minecraft/resources/ResourceKey;"),

    // Armor: the four slots, in Mc262Game's slot order, and the stack in a slot.
    HEAD("net/minecraft/world/entity/EquipmentSlot#HEAD", true),
    CHEST("net/minecraft/world/entity/EquipmentSlot#CHEST", true),
    LEGS("net/minecraft/world/entity/EquipmentSlot#LEGS", true),
    FEET("net/minecraft/world/entity/EquipmentSlot#FEET", true),
    EQUIPPED("net/minecraft/world/entity/LivingEntity#getItemBySlot("
            + "Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"),
    ITEM_HOLDER("net/minecraft/world/item/ItemStack#typeHolder()Lnet/minecraft/core/Holder;"),
    HOVER("net/minecraft/world/item/ItemStack#getHoverName()Lnet/minecraft/network/chat/Component;"),

    // Effects: the effect holder of an instance, its value and display name.
    EFFECT("net/minecraft/world/effect/MobEffectInstance#getEffect()Lnet/minecraft/core/Holder;"),
    VALUE("net/minecraft/core/Holder#value()Ljava/lang/Object;"),
    EFFECT_NAME("net/minecraft/world/effect/MobEffect#getDisplayName()"
            + "Lnet/minecraft/network/chat/Component;");

    /** The symbol as the other files write it. */
    final String symbol;
    /** Whether the member is static (bound as STATIC or GET_STATIC). */
    final boolean isStatic;

    Member(String symbol) {
        this(symbol, false);
    }

    Member(String symbol, boolean isStatic) {
        this.symbol = symbol;
        this.isStatic = isStatic;
    }
}
