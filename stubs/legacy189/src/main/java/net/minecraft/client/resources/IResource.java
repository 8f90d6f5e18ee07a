/*
 * Stand-in of the 1.8.9 game's resource: its bytes.
 */
package net.minecraft.client.resources;

import java.io.InputStream;

/** Stand-in: one resource. */
public interface IResource {
    InputStream getInputStream();
}
