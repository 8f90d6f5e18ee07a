/*
 * Title styling: a Policy restyles the on-screen titles and subtitles, offered while the titles
 * hook is active.
 */
package neutron.spi.port;

/** Title styling. */
public interface TitleStyleAccess {

    /** Sets the policy; null restores vanilla titles. */
    void policy(Policy policy);

    /** How titles are drawn. */
    interface Policy { }
}
