/*
 * Stand-in of the sign-in library's user service of a signed-in client: it holds the access token
 * it was made with and reaches no service.
 */
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.minecraft.UserApiService;

/** Stand-in: the service of a signed-in user. */
public class YggdrasilUserApiService implements UserApiService {
    private final String accessToken;

    public YggdrasilUserApiService(String accessToken) {
        this.accessToken = accessToken;
    }

    public String accessToken() {
        return accessToken;
    }
}
