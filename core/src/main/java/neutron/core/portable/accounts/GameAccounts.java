/*
 * The game accounts the player can switch between. They come from the account folder (one
 * properties file per account: name, uuid, token) and from the bundle file the companion hands over
 * (account.N.name / .uuid / .token). Switching signs the game in as that account on the client
 * thread. The active account's head (the 8x8 face of heads/NAME.png in the account folder, a skin
 * image) is what the title menu shows. close drops the tokens; no switch happens afterwards.
 */
package neutron.core.portable.accounts;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/** Saved accounts and switching between them. */
public final class GameAccounts {
    private final Path directory;
    private final Game game;
    private final Function<Runnable, Future<?>> clientThread;
    private final List<Account> accounts = new ArrayList<>();
    private volatile boolean closed;

    /** What accounts need from the game. */
    public interface Game {
        /** The name the game is signed in with. */
        String username();

        /** Signs the game in as the account. */
        void signIn(String name, String uuid, String token);

        /** True while the title menu shows (no world is loaded). */
        boolean atTitleMenu();
    }

    /** One account. */
    public record Account(String name, String uuid, String token) {
    }

    public GameAccounts(Path directory, Path bundle, Game game, Function<Runnable, Future<?>> clientThread)
            throws IOException {
        this.directory = directory;
        this.game = game;
        this.clientThread = clientThread;
        Files.createDirectories(directory);
        try (Stream<Path> files = Files.list(directory)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                if (file.toString().endsWith(".properties")) {
                    Properties values = read(file);
                    add(values, "");
                }
            }
        }
        if (Files.exists(bundle)) {
            Properties values = read(bundle);
            for (int i = 0; values.containsKey("account." + i + ".name"); i++) {
                add(values, "account." + i + ".");
            }
        }
    }

    private static Properties read(Path file) throws IOException {
        Properties values = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            values.load(reader);
        }
        return values;
    }

    private void add(Properties values, String prefix) {
        String name = values.getProperty(prefix + "name", "");
        if (!name.isEmpty()) {
            accounts.add(new Account(name, values.getProperty(prefix + "uuid", ""),
                    values.getProperty(prefix + "token", "0")));
        }
    }

    /** The known accounts. */
    public List<Account> accounts() {
        return closed ? List.of() : List.copyOf(accounts);
    }

    /** The account the game is signed in with, by name. */
    public String activeName() {
        return game.username();
    }

    /** Signs the game in as account, on the client thread. */
    public Future<?> activate(Account account) {
        if (closed) {
            throw new IllegalStateException("Accounts are closed");
        }
        return clientThread.apply(() -> game.signIn(account.name(), account.uuid(), account.token()));
    }

    /**
     * The active account's face as 64 ARGB pixels (8 rows of 8), or null when its skin image is
     * not in heads/.
     */
    public Object activeHead() {
        Path skin = directory.resolve("heads").resolve(game.username() + ".png");
        try {
            BufferedImage image = Files.exists(skin) ? ImageIO.read(skin.toFile()) : null;
            if (image == null || image.getWidth() < 16 || image.getHeight() < 16) {
                return null;
            }
            return image.getRGB(8, 8, 8, 8, null, 0, 8);
        } catch (IOException unreadable) {
            return null;
        }
    }

    /**
     * True when the menu key is to open the click GUI on its account page: the title menu shows
     * and accounts are open.
     */
    public boolean title() {
        return !closed && game.atTitleMenu();
    }

    /** Forgets the accounts and their tokens. */
    public void close() {
        closed = true;
        accounts.clear();
    }
}
