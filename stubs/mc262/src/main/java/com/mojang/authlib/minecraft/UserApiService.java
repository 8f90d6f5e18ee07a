/*
 * Stand-in of the sign-in library's user service: OFFLINE is the service of a client that is not
 * signed in.
 */
package com.mojang.authlib.minecraft;

/** Stand-in: the signed-in user's service. */
public interface UserApiService {
    UserApiService OFFLINE = new UserApiService() {
    };
}
