/*
 * One wearable mesh ready to draw: its geometry with the game texture identifiers resolved for it,
 * the texture of its textured vertices and the one-pixel white texture its untextured (coloured)
 * vertices are drawn with, and whether its texture has partly transparent pixels.
 */
package neutron.adapter.common.cosmetics.v3;

import neutron.spi.port.CosmeticGeometry;

/** A mesh and the textures it is drawn with. */
public record WearableMesh(CosmeticGeometry geometry, Object texture, Object white, boolean translucent) {}
