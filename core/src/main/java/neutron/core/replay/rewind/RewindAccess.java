/*
 * Rewind support of replay recording: a release's packet tap offers it as a feature when the hooks
 * it needs are installed.
 */
package neutron.core.replay.rewind;

/** Marks the adapter object that gives replay rewind its access. */
public interface RewindAccess {
}
