/*
 * Stand-in for the hosts the app talks to: the Wi-Fi dash camera (one family at a time) and the outside
 * servers (firmware, parameter sync, GPS record, help pictures). It is not the real device or servers: a
 * small program on loopback (127.0.0.1) that keeps its own state and answers every request the app's
 * client code sends, as that code parses it. The app reaches it through the address setting
 * (system property gekogear.host = 127.0.0.1); ports are those the code names.
 *
 * Run from the tests and the start harness, or alone: StandIn <ly|mstart|m8629|qz> <card folder>
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandIn {
    public static final String HOST = "127.0.0.1";
    private static final Map<Integer, HttpServer> servers = new HashMap<>();
    /** The LY camera start() last started: tests read and set its state. */
    public static LyCamera ly;

    private StandIn() {
    }

    /** The HTTP server on this loopback port, started on first use; callers add their contexts. */
    public static synchronized HttpServer http(int port) {
        HttpServer server = servers.get(port);
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(HOST, port), 16);
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on " + HOST + ":" + port, e);
            }
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.put(port, server);
        }
        return server;
    }

    /** Stops every HTTP server (families stop their own sockets). */
    public static synchronized void stopHttp() {
        for (HttpServer server : servers.values()) {
            server.stop(0);
        }
        servers.clear();
    }

    private static ServerSocket acceptAndClose(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(HOST, port));
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    server.accept().close();
                } catch (IOException ignored) {
                }
            }
        }, "stand-in stream " + port);
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StandIn <ly|mstart|m8629|qz> <card folder>");
            System.exit(2);
        }
        start(args[0], new File(args[1]));
        System.out.println("stand-in " + args[0] + " on " + HOST);
    }

    /** Starts the camera of this family with its card folder, and the outside servers. */
    public static Runnable start(String family, File card) throws IOException {
        card.mkdirs();
        Runnable stopCamera;
        switch (family) {
            case "ly":
                ly = new LyCamera(card);
                stopCamera = ly.start();
                break;
            case "mstart":
                stopCamera = new MStartCamera(card, false).start();
                break;
            case "m8629":
                stopCamera = new MStartCamera(card, true).start();
                break;
            case "qz":
                stopCamera = new QzCamera(card).start();
                break;
            default:
                throw new IllegalArgumentException("unknown family " + family);
        }
        OutsideServers.start(new File(card.getParentFile(), "servers"));
        // the live-view ports: the player stand-ins only check that the camera answers there
        List<ServerSocket> streams = new ArrayList<>();
        for (int port : family.equals("qz") ? new int[]{8554} : family.equals("ly") ? new int[]{554, 8192} : new int[]{554}) {
            streams.add(acceptAndClose(port));
        }
        return () -> {
            for (ServerSocket stream : streams) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            stopCamera.run();
            stopHttp();
        };
    }
}
