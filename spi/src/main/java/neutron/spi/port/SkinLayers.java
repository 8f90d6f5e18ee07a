/*
 * Skin layers: the hat, jacket, sleeve and trouser layers of player skins drawn as meshes from a
 * Source, which is given the layer's alpha mask and decides per draw whether and what to draw.
 */
package neutron.spi.port;

/** 3D skin layer meshes. */
public interface SkinLayers {

    /** Installs the render hooks. */
    void install() throws Exception;

    /** Unbinds the source and restores the hooks. */
    void restore() throws Exception;

    /** Sets the mesh source; null draws vanilla layers. */
    void setSource(Source source);

    /** Drops the cached skin masks, after a skin or resource change. */
    void invalidate();

    /** The skin layer parts. */
    enum Part { HAT, JACKET, LEFT_PANTS, RIGHT_PANTS, LEFT_SLEEVE, RIGHT_SLEEVE }

    /** Supplies the layer meshes. */
    interface Source {

        /** Whether to draw the layers of this player: hand in first person, local the own player. */
        boolean accepts(boolean hand, boolean local, double distance);

        /**
         * The mesh of a layer, built from the skin's alpha mask (64 wide, row by row), or null for
         * the vanilla layer.
         */
        Geometry mesh(Part part, byte[] alpha, boolean slim, boolean hand, boolean local,
                double distance);
    }

    /** A layer mesh, in model pixels. */
    interface Geometry {

        /** Writes every vertex to the sink. */
        void emit(CosmeticGeometry.VertexSink sink);
    }
}
