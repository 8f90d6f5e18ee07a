/*
 * Server connections: keeps the list of the servers the game connected to in this session, can let
 * the game ignore its blocked-server check, and can route connections through a SOCKS5 proxy. The
 * proxy needs netty's proxy handler package, which the game does not ship; isPackageInstalled
 * tells whether the game's class loader can see it, and without it connections stay direct.
 */
package neutron.core.module.mods.connections;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import neutron.core.module.Module;
import neutron.core.module.config.Config;

/** "Server Connections": connection log, blocked-server bypass and SOCKS5 proxy. */
public final class ServerConnectionsModule extends Module {
    private static final String PROXY_HANDLER = "io.netty.handler.proxy.Socks5ProxyHandler";
    public final Config.Toggle bypassBlocked;
    public final Config.Toggle proxy;
    public final Config.Text proxyHost;
    public final Config.Slider proxyPort;
    private final ClassLoader gameLoader;
    private final List<String> recent = new ArrayList<>();

    public ServerConnectionsModule(Config config, ClassLoader gameLoader) {
        super(config, "Server Connections");
        this.gameLoader = gameLoader;
        bypassBlocked = toggle("Bypass blocked servers", false);
        proxy = toggle("SOCKS5 proxy", false);
        proxyHost = text("Proxy host", "127.0.0.1");
        proxyPort = slider("Proxy port", 1080, 1, 65535, 1);
    }

    /** True when netty's SOCKS5 proxy handler is loadable from the game's class loader. */
    public boolean isPackageInstalled() {
        try {
            Class.forName(PROXY_HANDLER, false, gameLoader);
            return true;
        } catch (ClassNotFoundException | LinkageError missing) {
            return false;
        }
    }

    /** Records a connection attempt (newest first, at most 20). */
    public synchronized void connecting(InetAddress address) {
        recent.remove(address.getHostAddress());
        recent.add(0, address.getHostAddress());
        if (recent.size() > 20) {
            recent.remove(20);
        }
    }

    /** The addresses connected to in this session, newest first. */
    public synchronized List<String> recent() {
        return new ArrayList<>(recent);
    }

    /**
     * Puts the SOCKS5 handler first in the pipeline of the channel reached from source (a netty
     * channel or channel future) when the proxy is on and the package is installed.
     */
    public void channel(Object source) throws ReflectiveOperationException {
        if (!on(proxy) || !isPackageInstalled()) {
            return;
        }
        Object channel = source;
        if (!hasMethod(channel, "pipeline")) {
            channel = source.getClass().getMethod("channel").invoke(source);
        }
        Object pipeline = channel.getClass().getMethod("pipeline").invoke(channel);
        Class<?> handlerType = Class.forName(PROXY_HANDLER, true, gameLoader);
        Object handler = handlerType.getConstructor(SocketAddress.class)
                .newInstance(new InetSocketAddress(proxyHost.get(), proxyPort.getInt()));
        Class<?> handlerInterface = Class.forName("io.netty.channel.ChannelHandler", false, gameLoader);
        pipeline.getClass().getMethod("addFirst", String.class, handlerInterface)
                .invoke(pipeline, "neutron-proxy", handler);
    }

    private static boolean hasMethod(Object target, String name) {
        try {
            target.getClass().getMethod(name);
            return true;
        } catch (NoSuchMethodException missing) {
            return false;
        }
    }
}
