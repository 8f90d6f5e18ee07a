/*
 * Stand-in of the sign-in library's service environments: the production one, by its name.
 */
package com.mojang.authlib.services;

/** Stand-in: a service environment. */
public enum MinecraftServicesEnvironment {
    PROD;

    public String getEnvironment() {
        return name();
    }
}
