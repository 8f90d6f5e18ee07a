/*
 * Stand-in of the game's packet buffer: a netty buffer with the game's encodings on top (VarInts,
 * length-prefixed UTF-8, UUIDs, enum sets), and the netty reads the adapter peeks through.
 */
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.UUID;

import io.netty.buffer.ByteBuf;

/** Stand-in: a packet buffer. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public ByteBuf unwrap() {
        return source;
    }

    public int readerIndex() {
        return source.readerIndex();
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public ByteBuf getBytes(int index, byte[] into) {
        return source.getBytes(index, into);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift > 28) throw new IllegalArgumentException("VarInt too big");
            byte next = source.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /**
     * No length limit is checked here, unlike the game, whose readUtf refuses a string longer than
     * 32767 characters with a DecoderException.
     */
    public String readUtf() {
        byte[] bytes = new byte[readVarInt()];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    /** One bit a constant of the enum, in declaration order. */
    public <E extends Enum<E>> void writeEnumSet(EnumSet<E> set, Class<E> type) {
        // This always writes an 8-byte long, unlike the game, which writes a fixed bit set of one
        // bit per constant rounded up to whole bytes: for three constants that is 1 byte there and
        // 8 here.
        long bits = 0;
        for (E each : set) bits |= 1L << each.ordinal();
        source.writeLong(bits);
    }

    public <E extends Enum<E>> EnumSet<E> readEnumSet(Class<E> type) {
        long bits = source.readLong();
        EnumSet<E> set = EnumSet.noneOf(type);
        for (E each : type.getEnumConstants()) if ((bits & 1L << each.ordinal()) != 0) set.add(each);
        return set;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        source.writeBytes(bytes);
        return this;
    }

    public FriendlyByteBuf readBytes(byte[] into) {
        source.readBytes(into);
        return this;
    }

    public FriendlyByteBuf skipBytes(int length) {
        source.skipBytes(length);
        return this;
    }
}
