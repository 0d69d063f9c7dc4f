/*
 * An open response stream and its declared length, -1 when unknown as HttpClient.downloadUrl fills
 * it.
 */
package app.ads.provider.api;

import java.io.InputStream;

public class Download {
    public final long length;
    public final InputStream stream;

    public Download(long length, InputStream stream) {
        this.length = length;
        this.stream = stream;
    }
}
