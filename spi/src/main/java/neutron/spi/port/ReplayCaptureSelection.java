/*
 * Chooses what a replay recording captures; the same packet tap object as ReplayPacketTap,
 * offered while the tap's hooks are active.
 */
package neutron.spi.port;

/** Capture selection for replay recording. */
public interface ReplayCaptureSelection { }
