/*
 * Builds the update and archive URLs from one base server value and supplies the archive key. Each
 * call reads the system properties again, so a property set before a call applies to that call.
 * With neither property set, both URLs share the default base and differ only in the file name.
 */
package net.alrolin.openvpn;

/**
 * Where the config server is. The Java system properties "ovpnapi.server" (base URL, with its
 * port) and "ovpnapi.key" (16-character AES key of the config archive) override the defaults,
 * which name the stand-in config server on this machine.
 */
public final class ovpnapi {
    /**
     * The update file: first line the latest config version, then the release notes.
     */
    public static String updateUrl() {
        return server() + "/update.txt";
    }

    /**
     * The config archive.
     */
    public static String configUrl() {
        return server() + "/config.txt";
    }

    public static String key() {
        return System.getProperty("ovpnapi.key", "ovpnapi-test-key");
    }

    private static String server() {
        return System.getProperty("ovpnapi.server", "http://localhost:8089");
    }
}
