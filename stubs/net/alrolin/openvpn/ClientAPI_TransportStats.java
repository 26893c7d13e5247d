package net.alrolin.openvpn;

/**
 * Stand-in for the native tunnel core's transport statistics. It makes no tun device: the counts
 * are those of the plain TCP connection that ClientAPI_OpenVPNClient opens.
 */
public class ClientAPI_TransportStats {
    private final long bytesIn;
    private final long bytesOut;
    private final long lastPacketReceived;

    public ClientAPI_TransportStats(long bytesIn, long bytesOut, long lastPacketReceived) {
        this.bytesIn = bytesIn;
        this.bytesOut = bytesOut;
        this.lastPacketReceived = lastPacketReceived;
    }

    public long getBytesIn() {
        return bytesIn;
    }

    public long getBytesOut() {
        return bytesOut;
    }

    /**
     * Wall-clock time (ms) when bytes last came in; 0 when none did.
     */
    public long getLastPacketReceived() {
        return lastPacketReceived;
    }
}
