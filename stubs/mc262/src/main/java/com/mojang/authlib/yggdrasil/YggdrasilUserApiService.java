/*
 * Stand-in of the sign-in library's user service of a signed-in client; it reaches no service.
 */
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.minecraft.UserApiService;

/** Stand-in: the service of a signed-in user. */
public class YggdrasilUserApiService implements UserApiService {
}
