/*
 * Stand-in of the 1.8.9 game's packet buffer: a big-endian view over a netty buffer (sharing its
 * content and indices, so what a packet writes lands in the wrapped buffer) with the game's
 * var-int and string encodings.
 */
package net.minecraft.network;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;

/** Stand-in: a ByteBuf with the protocol's encodings. */
public class PacketBuffer extends SwappedByteBuf {
    public PacketBuffer(ByteBuf wrapped) {
        // netty swaps a little-endian view back to the buffer's own big-endian order
        super(wrapped.order(ByteOrder.LITTLE_ENDIAN));
    }

    public int readVarIntFromBuffer() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0 && shift < 35);
        return value;
    }

    public void writeVarIntToBuffer(int input) {
        int value = input;
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public String readStringFromBuffer(int maxLength) {
        byte[] bytes = new byte[readVarIntFromBuffer()];
        readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public PacketBuffer writeString(String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        writeVarIntToBuffer(bytes.length);
        writeBytes(bytes);
        return this;
    }
}
