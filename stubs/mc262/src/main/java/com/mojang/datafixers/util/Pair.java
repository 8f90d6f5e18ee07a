/*
 * Stand-in of the data-fixer library's pair of two values.
 */
package com.mojang.datafixers.util;

/** Stand-in: two values. */
public record Pair<F, S>(F first, S second) {
    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
