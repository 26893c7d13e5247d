/*
 * Copies one stream into another in 8 KiB chunks.
 */
package common.util.io.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    /**
     * Copies everything left in the input to the output; neither stream is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int n;
        // Runs until read returns -1 at end of stream, blocking whenever the input waits for data.
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
    }
}
