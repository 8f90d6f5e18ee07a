/*
 * The adapter opened on the stand-in inside the test JVM, the way Boot opens it (OpenedGame, from
 * the boot module's test jar), for the release in the stand-in's version.json (26.2 here;
 * stubs/mc261 and stubs/mc263 run these classes under 26.1 and 26.3): the stand-in client runs its
 * frames (without the script) on a "Render thread", the factory that accepts the release opens it
 * and its hooks are installed. One game is opened per test JVM and shared by the test classes that ask for it; it
 * stays open until the JVM exits.
 */
package neutron.boot;

import net.minecraft.client.Minecraft;

/** The stand-in with its adapter open and hooks installed, shared by the tests of one JVM. */
public final class StandInGame extends OpenedGame<Minecraft> {
    private static StandInGame opened;

    /** The stand-in client; its state is what the adapter reads. */
    public final Minecraft minecraft = client;

    private StandInGame() throws Exception {
        super(Minecraft.RELEASE, Minecraft::new, Minecraft::frame);
    }

    /** The game, opened on first use. */
    public static synchronized StandInGame get() throws Exception {
        if (opened == null) opened = new StandInGame();
        return opened;
    }
}
