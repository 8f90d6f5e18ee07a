/*
 * Stand-in of the serialization library's data format: it turns a value's text into the format's
 * own representation.
 */
package com.mojang.serialization;

/** Stand-in: a serialized data format. */
public interface DynamicOps<T> {
    T createString(String value);
}
