/*
 * Stand-in of the sign-in library's services, as its discovery names them.
 */
package com.mojang.authlib.services.response.discovery;

/** Stand-in: a service. */
public enum Service {
    SESSION
}
