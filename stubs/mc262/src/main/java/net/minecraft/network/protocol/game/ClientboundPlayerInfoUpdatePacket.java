/*
 * Stand-in of the game's player list packet: a set of actions and, for each listed player, an entry
 * of which every action carries its own part. Built from a buffer written action by action (each
 * action's writer), as a server writes it.
 */
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.RemoteChatSession;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.GameType;

/** Stand-in: player list updates. */
public record ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, List<Entry> entries)
        implements Packet<ClientPacketListener> {

    public ClientboundPlayerInfoUpdatePacket(RegistryFriendlyByteBuf buffer) {
        this(buffer.readEnumSet(Action.class), buffer);
    }

    private ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, RegistryFriendlyByteBuf buffer) {
        this(actions, read(actions, buffer));
    }

    private static List<Entry> read(EnumSet<Action> actions, RegistryFriendlyByteBuf buffer) {
        List<Entry> entries = new ArrayList<>();
        for (int count = buffer.readVarInt(); count > 0; count--) {
            UUID id = buffer.readUUID();
            Object[] parts = {id, new GameProfile(id, ""), false, 0, GameType.SURVIVAL, null, true, 0, null};
            for (Action action : actions) action.reader.read(buffer, parts);
            entries.add(new Entry(id, (GameProfile) parts[1], (Boolean) parts[2], (Integer) parts[3],
                    (GameType) parts[4], (Component) parts[5], (Boolean) parts[6], (Integer) parts[7], null));
        }
        return entries;
    }

    /** Stand-in: what an update carries. */
    public enum Action {
        /**
         * For a new player only the name goes on the wire, unlike the game, which writes the
         * profile's properties after it.
         */
        ADD_PLAYER((buffer, entry) -> buffer.writeUtf(entry.profile.name()),
                (buffer, parts) -> parts[1] = new GameProfile((UUID) parts[0], buffer.readUtf())),
        UPDATE_LISTED((buffer, entry) -> buffer.writeBoolean(entry.listed),
                (buffer, parts) -> parts[2] = buffer.readBoolean()),
        UPDATE_LATENCY((buffer, entry) -> buffer.writeVarInt(entry.latency),
                (buffer, parts) -> parts[3] = buffer.readVarInt()),
        UPDATE_GAME_MODE((buffer, entry) -> buffer.writeVarInt(entry.gameMode.ordinal()),
                (buffer, parts) -> parts[4] = GameType.values()[buffer.readVarInt()]),
        /**
         * The display name travels as its plain text behind a presence flag and loses its style,
         * unlike the game, which sends the whole component.
         */
        UPDATE_DISPLAY_NAME((buffer, entry) -> {
            buffer.writeBoolean(entry.displayName != null);
            if (entry.displayName != null) buffer.writeUtf(entry.displayName.getString());
        }, (buffer, parts) -> parts[5] = buffer.readBoolean() ? Component.literal(buffer.readUtf()) : null),
        UPDATE_HAT((buffer, entry) -> buffer.writeBoolean(entry.showHat),
                (buffer, parts) -> parts[6] = buffer.readBoolean()),
        UPDATE_LIST_ORDER((buffer, entry) -> buffer.writeVarInt(entry.listOrder),
                (buffer, parts) -> parts[7] = buffer.readVarInt());

        final Writer writer;
        final Reader reader;

        Action(Writer writer, Reader reader) {
            this.writer = writer;
            this.reader = reader;
        }

        /** Stand-in: writes an action's part of an entry. */
        public interface Writer {
            void write(RegistryFriendlyByteBuf buffer, Entry entry);
        }

        interface Reader {
            void read(RegistryFriendlyByteBuf buffer, Object[] parts);
        }
    }

    /** Stand-in: one player's entry. */
    public record Entry(UUID profileId, GameProfile profile, boolean listed, int latency, GameType gameMode,
            Component displayName, boolean showHat, int listOrder, RemoteChatSession.Data chatSession) {
    }
}
