/*
 * Downloads a creative URL into the app's cache directory and returns the file, or null on
 * failure. The file name is built from the URL, so a URL already on disk is reused without a
 * network call. Fetching goes through the repository's API client. The bytes are streamed to disk,
 * and any partial file is removed after a write error.
 */
package app.ads.provider;

import app.ads.log.Logger;
import app.ads.provider.api.AdCache;
import app.ads.provider.api.Download;
import app.ads.provider.api.Offer;
import app.ads.provider.impl.AdRepository;
import app.render.FileUtils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CreativeDownloader {
    public final AdCache dataSource;

    public CreativeDownloader(AdCache dataSource) {
        this.dataSource = dataSource;
    }

    public File downloadCreative(Context context, Offer offer, String url) {
        final String fileName = url.replaceAll("[^a-zA-Z0-9.\\-]", "_");
        final File file = new File(context.getCacheDir(), fileName);
        if (FileUtils.isCached(file)) {
            return file;
        }

        // Casts the data source to AdRepository to reach its API client; a null download means the
        // request failed.
        Download download = ((AdRepository) dataSource).apiClient.downloadUrl(url);
        if (download == null) {
            Logger.log(Log.ERROR, "error downloading creative, url=" + url + ", offer=" + offer);
            return null;
        }

        boolean succeeded = false;
        Logger.log(Log.INFO, "starting creative download from url=" + url);

        long size = download.length;
        InputStream inputStream = download.stream;
        // A length of zero or less counts as failure: the stream is closed and nothing is written.
        if (size > 0) {
            OutputStream outputStream = null;
            try {
                final byte[] data = new byte[8192];
                long downloaded = 0;
                int count;
                outputStream = new FileOutputStream(file);
                // Copies in 8 KB chunks until the end of the stream, logging progress after each
                // chunk.
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                    downloaded += count;
                    Logger.log(Log.DEBUG, "file download: " + downloaded + " of " + size);
                }

                outputStream.flush();
                succeeded = true;
            } catch (IOException e) {
                Logger.log(Log.ERROR, "error saving file, file=" + file + ", size=" + size);
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(inputStream);
                FileUtils.closeQuietly(outputStream);
            }

            // remove a partially written file
            if (!succeeded && file.exists()) {
                boolean deleted = file.delete();
                String message;
                if (deleted) {
                    message = new StringBuilder("file ").append(file.getName()).append(" deleted successfully").toString();
                } else {
                    message = new StringBuilder("error deleting ").append(file.getName()).toString();
                }
                Logger.log(Log.DEBUG, message);
            }
        } else {
            FileUtils.closeQuietly(inputStream);
        }

        if (!succeeded) {
            Logger.log(Log.ERROR, "error saving fetched creative, url=" + url + ", offer=" + offer);
            return null;
        }

        return file;
    }
}
