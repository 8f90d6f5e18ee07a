/*
 * Stand-in of the sign-in library's environment setting: the environment the standin.authEnvironment
 * setting names (a MinecraftServicesEnvironment's name), none unless told.
 */
package com.mojang.authlib;

import java.util.Optional;

/** Stand-in: the configured environment. */
public final class EnvironmentParser {
    private EnvironmentParser() {
    }

    public static Optional<String> getEnvironmentFromProperties() {
        return Optional.ofNullable(System.getProperty("standin.authEnvironment"));
    }
}
