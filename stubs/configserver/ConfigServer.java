package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.alrolin.openvpn.ovpnapi;

/**
 * Stand-in for the config server, run on this machine (JDK only). It serves, at the URLs and with
 * the key that ovpnapi names (system properties "ovpnapi.server" and "ovpnapi.key"):
 * /update.txt, the version on the first line and then the notes, and /config.txt, the config
 * archive as ConfigUpdater reads it: Base64 text of the AES ("AES", ovpnapi.key()) encrypted zip
 * of the folder's .ovpn files, each entry "name.ovpn" holding Base64 text of the file.
 * Run: java configserver.ConfigServer dir version notes...
 */
public final class ConfigServer {
    public static void main(String[] args) throws Exception {
        final String notes = String.join("\n", Arrays.copyOfRange(args, 2, args.length));
        start(new File(args[0]), args[1], notes);
        System.out.println("Serving " + ovpnapi.updateUrl() + " and " + ovpnapi.configUrl());
    }

    /**
     * Starts serving; the archive is made once, from the folder's .ovpn files at this call.
     */
    public static HttpServer start(File dir, String version, String notes)
            throws IOException, GeneralSecurityException {
        final byte[] update = (version + "\n" + notes).getBytes(StandardCharsets.UTF_8);
        final byte[] config = archive(dir);
        final URI uri = URI.create(ovpnapi.updateUrl());
        final HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/update.txt", exchange -> send(exchange, update));
        server.createContext("/config.txt", exchange -> send(exchange, config));
        server.start();
        return server;
    }

    static byte[] archive(File dir) throws IOException, GeneralSecurityException {
        final File[] files = dir.listFiles((folder, name) -> name.endsWith(".ovpn"));
        Arrays.sort(files);
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Base64.getEncoder().encode(Files.readAllBytes(file.toPath())));
                out.closeEntry();
            }
        }
        final Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ovpnapi.key().getBytes(), "AES"));
        return Base64.getEncoder().encode(cipher.doFinal(zip.toByteArray()));
    }

    static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
