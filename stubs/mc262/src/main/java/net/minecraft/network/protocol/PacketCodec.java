/*
 * The stand-in's own wire form of a protocol's packets, used in place of the game's codecs: a
 * packet is its VarInt index in the protocol's list of packet types, then its body. A type with a
 * static STREAM_CODEC writes its body with it; every other packet is a record, written component by
 * component after its declared type: numbers, booleans, strings, UUIDs and enums directly, records
 * component by component, optionals, lists, sets and maps element by element, text components as
 * their text and registry holders as their key, each reference behind a presence flag. decode
 * rebuilds a record through its canonical constructor.
 */
package net.minecraft.network.protocol;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.Holder;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;

/** Stand-in: the packet codec of one protocol. */
public final class PacketCodec implements StreamCodec<ByteBuf, Packet<?>> {
    private final List<Class<?>> types;

    public PacketCodec(List<Class<?>> types) {
        this.types = types;
    }

    @Override
    public Packet<?> decode(ByteBuf raw) {
        FriendlyByteBuf buf = new FriendlyByteBuf(raw);
        int id = buf.readVarInt();
        if (id < 0 || id >= types.size()) throw new IllegalArgumentException("Unknown packet id " + id);
        return (Packet<?>) body(buf, types.get(id));
    }

    @Override
    public void encode(ByteBuf raw, Packet<?> packet) {
        int id = types.indexOf(packet.getClass());
        if (id < 0) throw new IllegalArgumentException(packet.getClass().getName() + " is not in this protocol");
        FriendlyByteBuf buf = new FriendlyByteBuf(raw);
        buf.writeVarInt(id);
        body(buf, packet.getClass(), packet);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void body(FriendlyByteBuf buf, Type type, Object value) {
        StreamCodec custom = custom(raw(type));
        if (custom != null) custom.encode(buf, value);
        else write(buf, type, value);
    }

    private static Object body(FriendlyByteBuf buf, Type type) {
        StreamCodec<FriendlyByteBuf, ?> custom = custom(raw(type));
        return custom != null ? custom.decode(buf) : read(buf, type);
    }

    @SuppressWarnings("unchecked")
    private static StreamCodec<FriendlyByteBuf, Object> custom(Class<?> type) {
        try {
            Field field = type.getDeclaredField("STREAM_CODEC");
            field.setAccessible(true);
            return (StreamCodec<FriendlyByteBuf, Object>) field.get(null);
        } catch (NoSuchFieldException none) {
            return null;
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException(failure);
        }
    }

    private static void write(FriendlyByteBuf buf, Type type, Object value) {
        Class<?> raw = raw(type), primitive = MethodType.methodType(raw).unwrap().returnType();
        if (primitive.isPrimitive() && (raw.isPrimitive() || value != null)) {
            if (!raw.isPrimitive()) buf.writeBoolean(true);
            switch (primitive.getName()) {
                case "int" -> buf.writeInt((Integer) value);
                case "long" -> buf.writeLong((Long) value);
                case "float" -> buf.writeFloat((Float) value);
                case "double" -> buf.writeDouble((Double) value);
                case "boolean" -> buf.writeBoolean((Boolean) value);
                // A byte takes four bytes on the wire here, unlike the game's byte codec, which
                // writes one.
                case "byte" -> buf.writeInt((Byte) value);
                default -> throw new IllegalArgumentException("No wire form for " + raw);
            }
            return;
        }
        buf.writeBoolean(value != null);
        if (value == null) return;
        if (custom(raw) != null) body(buf, type, value);
        else if (value instanceof String text) buf.writeUtf(text);
        else if (value instanceof UUID id) buf.writeUUID(id);
        else if (value instanceof Enum<?> constant) buf.writeVarInt(constant.ordinal());
        else if (value instanceof byte[] bytes) buf.writeVarInt(bytes.length).writeBytes(bytes);
        else if (value instanceof Component text) buf.writeUtf(text.getString());
        else if (value instanceof Holder<?> holder) write(buf, ResourceKey.class, holder.unwrapKey().orElseThrow());
        else if (value instanceof Optional<?> optional) write(buf, argument(type, 0), optional.orElse(null));
        else if (value instanceof Map<?, ?> map) {
            buf.writeVarInt(map.size());
            map.forEach((key, each) -> {
                write(buf, argument(type, 0), key);
                write(buf, argument(type, 1), each);
            });
        } else if (value instanceof Collection<?> all) {
            buf.writeVarInt(all.size());
            for (Object each : all) write(buf, argument(type, 0), each);
        } else if (raw.isRecord()) {
            for (RecordComponent component : raw.getRecordComponents()) {
                try {
                    component.getAccessor().setAccessible(true);
                    write(buf, resolve(component.getGenericType(), type), component.getAccessor().invoke(value));
                } catch (ReflectiveOperationException failure) {
                    throw new IllegalStateException(failure);
                }
            }
        } else throw new IllegalArgumentException("No wire form for " + raw);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(FriendlyByteBuf buf, Type type) {
        Class<?> raw = raw(type), primitive = MethodType.methodType(raw).unwrap().returnType();
        if (!(raw.isPrimitive() || buf.readBoolean())) return null;
        if (primitive.isPrimitive()) {
            return switch (primitive.getName()) {
                case "int" -> buf.readInt();
                case "long" -> buf.readLong();
                case "float" -> buf.readFloat();
                case "double" -> buf.readDouble();
                case "boolean" -> buf.readBoolean();
                case "byte" -> (byte) buf.readInt();
                default -> throw new IllegalArgumentException("No wire form for " + raw);
            };
        }
        if (custom(raw) != null) return body(buf, type);
        if (raw == String.class) return buf.readUtf();
        if (raw == UUID.class) return buf.readUUID();
        if (raw.isEnum()) return raw.getEnumConstants()[buf.readVarInt()];
        if (raw == byte[].class) {
            byte[] bytes = new byte[buf.readVarInt()];
            buf.readBytes(bytes);
            return bytes;
        }
        // Only the plain text comes back, as a literal, because encode writes a component's
        // getString; the game's component codec also keeps the style and translatable contents.
        if (raw == Component.class) return Component.literal(buf.readUtf());
        if (raw == Holder.class) return new Holder.Reference<>((ResourceKey<Object>) read(buf, ResourceKey.class), null);
        if (raw == Optional.class) return Optional.ofNullable(read(buf, argument(type, 0)));
        int size = Map.class.isAssignableFrom(raw) || Collection.class.isAssignableFrom(raw) ? buf.readVarInt() : 0;
        if (Map.class.isAssignableFrom(raw)) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < size; i++) map.put(read(buf, argument(type, 0)), read(buf, argument(type, 1)));
            return map;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Collection all = raw == EnumSet.class ? EnumSet.noneOf((Class) raw(argument(type, 0)))
                    : Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
            for (int i = 0; i < size; i++) all.add(read(buf, argument(type, 0)));
            return all;
        }
        if (!raw.isRecord()) throw new IllegalArgumentException("No wire form for " + raw);
        RecordComponent[] components = raw.getRecordComponents();
        Class<?>[] shape = new Class<?>[components.length];
        Object[] values = new Object[components.length];
        for (int i = 0; i < components.length; i++) {
            shape[i] = components[i].getType();
            values[i] = read(buf, resolve(components[i].getGenericType(), type));
        }
        try {
            Constructor<?> canonical = raw.getDeclaredConstructor(shape);
            canonical.setAccessible(true);
            return canonical.newInstance(values);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** A record component's type with the record's own type variables replaced by its arguments. */
    private static Type resolve(Type component, Type owner) {
        if (component instanceof TypeVariable<?> variable && owner instanceof ParameterizedType parameterized) {
            TypeVariable<?>[] declared = raw(owner).getTypeParameters();
            for (int i = 0; i < declared.length; i++) {
                if (declared[i].getName().equals(variable.getName())) return parameterized.getActualTypeArguments()[i];
            }
        }
        return component;
    }

    private static Type argument(Type type, int index) {
        return type instanceof ParameterizedType parameterized ? parameterized.getActualTypeArguments()[index] : Object.class;
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class<?> plain) return plain;
        if (type instanceof ParameterizedType parameterized) return raw(parameterized.getRawType());
        if (type instanceof WildcardType wildcard) return raw(wildcard.getUpperBounds()[0]);
        if (type instanceof TypeVariable<?> variable) return raw(variable.getBounds()[0]);
        return Object.class;
    }
}
