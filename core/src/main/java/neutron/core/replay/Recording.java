/*
 * A recording the Replay module writes (.nrp), read back for playback. The file is a run of
 * packets, each written as the time since the recording started in milliseconds (int), whether the
 * client sent it (boolean), its id in the game's play state (int), then the length (int) and the
 * bytes of the packet as the game encodes it, up to the end of the file. A packet cut short at the
 * end (a recording the game did not close) is left out.
 */
package neutron.core.replay;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The packets of a replay recording. */
public final class Recording {
    private Recording() {
    }

    /** One recorded packet. */
    public record Packet(int time, boolean outbound, int id, byte[] bytes) {
    }

    /** The packets of the recording in file, in the order they were written. */
    public static List<Packet> read(Path file) throws IOException {
        List<Packet> packets = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            while (true) {
                try {
                    int time = in.readInt();
                    boolean outbound = in.readBoolean();
                    int id = in.readInt();
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    packets.add(new Packet(time, outbound, id, bytes));
                } catch (EOFException end) {
                    return packets;
                }
            }
        }
    }
}
