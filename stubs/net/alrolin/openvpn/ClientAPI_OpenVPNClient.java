package net.alrolin.openvpn;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

/**
 * Stand-in for the native tunnel core. It makes no tun device and carries no traffic: connect
 * opens a plain TCP connection to the chosen server, else the profile's first remote (through the
 * HTTP proxy when one is set), writes one line and counts the bytes on that connection until stop() or the peer closes.
 * Steps are reported through event(), which the caller overrides.
 */
public class ClientAPI_OpenVPNClient {

    /**
     * What a profile's text asks for.
     */
    public static class EvalConfig {
        // {host, port} of each "remote" line, in order
        public final ArrayList<String[]> remotes = new ArrayList<>();
        public boolean userPass;
        public String staticChallenge;
        public boolean staticChallengeEcho;
        public boolean clientCert;
    }

    // Connect settings, set before connect()
    public String content;
    public String server;
    public String username;
    public String proxyHost;
    public String proxyPort;
    public String proxyUsername;
    public String proxyPassword;
    public int timeoutSeconds;

    private Socket socket;
    private volatile boolean stopped;
    private volatile long bytesIn;
    private volatile long bytesOut;
    private volatile long lastPacketReceived;

    /**
     * Never reports a parse error, unlike the real core's eval_config, which flags an invalid
     * profile; here a profile without a remote only fails at connect.
     */
    public static EvalConfig eval_config(String content) {
        final EvalConfig config = new EvalConfig();
        for (String line : content.split("\n")) {
            line = line.trim();
            final String[] words = line.split("\\s+");
            // Only the host and port are taken from a remote line, and proto lines are ignored, so
            // every connection here is TCP, where the real core uses UDP when the profile asks for
            // it.
            if (words[0].equals("remote") && words.length > 1) {
                config.remotes.add(new String[]{words[1], words.length > 2 ? words[2] : "1194"});
            } else if (words[0].equals("auth-user-pass")) {
                config.userPass = true;
            } else if (words[0].equals("cert") || words[0].equals("<cert>")) {
                config.clientCert = true;
            } else if (words[0].equals("static-challenge") && words.length > 1) {
                // static-challenge <text> <echo 0|1>; the text may be quoted
                String text = line.substring(words[0].length()).trim();
                final int cut = text.lastIndexOf(' ');
                if (cut > 0) {
                    config.staticChallengeEcho = text.substring(cut + 1).equals("1");
                    text = text.substring(0, cut).trim();
                }
                if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\""))
                    text = text.substring(1, text.length() - 1);
                config.staticChallenge = text;
            }
        }
        return config;
    }

    /**
     * Called on the connect thread with CONNECTING, CONNECTED (info: host:port), ERROR (info: the
     * reason) and DISCONNECTED.
     */
    public void event(String name, String info) {
    }

    /**
     * Blocks until the connection ends; DISCONNECTED is always the last event.
     */
    public void connect() {
        final EvalConfig config = eval_config(content);
        // Remotes other than the first are used only when their host equals server, never as
        // fallbacks; the real core moves on through the remote list when a connection fails.
        String[] remote = config.remotes.isEmpty() ? null : config.remotes.get(0);
        for (String[] r : config.remotes) {
            if (r[0].equals(server))
                remote = r;
        }
        event("CONNECTING", "");
        final Socket s = new Socket();
        try {
            synchronized (this) {
                if (stopped)
                    throw new IOException("stopped");
                socket = s;
            }
            if (remote == null)
                throw new IOException("no remote in the profile");
            final boolean viaProxy = proxyHost != null && proxyHost.length() > 0;
            s.connect(viaProxy
                    ? new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort))
                    : new InetSocketAddress(remote[0], Integer.parseInt(remote[1])), timeoutSeconds * 1000);
            final StringBuilder hello = new StringBuilder();
            if (viaProxy) {
                hello.append("CONNECT ").append(remote[0]).append(':').append(remote[1]).append(" HTTP/1.0\r\n");
                if (proxyUsername != null && proxyUsername.length() > 0)
                    hello.append("Proxy-Authorization: Basic ").append(Base64.getEncoder().encodeToString(
                            (proxyUsername + ":" + proxyPassword).getBytes(StandardCharsets.UTF_8))).append("\r\n");
                hello.append("\r\n");
            }
            hello.append(username != null && username.length() > 0 ? username : "hello").append('\n');
            final byte[] data = hello.toString().getBytes(StandardCharsets.UTF_8);
            s.getOutputStream().write(data);
            bytesOut += data.length;
            event("CONNECTED", remote[0] + ":" + remote[1]);
            final InputStream in = s.getInputStream();
            final byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytesIn += n;
                lastPacketReceived = System.currentTimeMillis();
            }
        } catch (Exception e) {
            if (!stopped)
                event("ERROR", e.toString());
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        event("DISCONNECTED", "");
    }

    public synchronized void stop() {
        stopped = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public ClientAPI_TransportStats transport_stats() {
        return new ClientAPI_TransportStats(bytesIn, bytesOut, lastPacketReceived);
    }
}
