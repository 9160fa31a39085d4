package app.util.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class FileUtils {
    private static final int TIMEOUT = 30000;

    private FileUtils() {
    }

    /**
     * Copies until the end of the input. Neither stream is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
        out.flush();
    }

    /**
     * Opens a connection with timeouts; a non-empty userAgent is sent as User-Agent.
     */
    public static HttpURLConnection openConnection(URL url, String userAgent) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        if (userAgent != null && !userAgent.isEmpty())
            connection.setRequestProperty("User-Agent", userAgent);
        if (!(connection instanceof HttpURLConnection))
            throw new IOException("Not an http url: " + url);
        return (HttpURLConnection) connection;
    }

    /**
     * Opens the url for reading (http(s) through openConnection, other schemes such as file:
     * directly). An http status of 400 or above throws, 404 as FileNotFoundException.
     */
    public static BufferedInputStream openStream(URL url, String userAgent) throws IOException {
        String protocol = url.getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol))
            return new BufferedInputStream(url.openStream());
        return new BufferedInputStream(openConnection(url, userAgent).getInputStream());
    }

    /**
     * Downloads url into file unless the server answers 304 to If-Modified-Since
     * (ifModifiedSince 0 always downloads). Returns ifModifiedSince when nothing was downloaded,
     * else the new modification time given to the file: the server's Last-Modified, or now.
     */
    public static long downloadIfModified(File file, URL url, long ifModifiedSince) throws IOException {
        HttpURLConnection connection = openConnection(url, null);
        try {
            if (ifModifiedSince > 0)
                connection.setIfModifiedSince(ifModifiedSince);
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED)
                return ifModifiedSince;
            if (code >= 400)
                throw new IOException("HTTP " + code + " for " + url);
            long lastModified = connection.getLastModified();
            File tmp = new File(file.getPath() + ".tmp");
            try {
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(tmp)) {
                    copy(in, out);
                }
                if (!tmp.renameTo(file))
                    throw new IOException("Cannot replace " + file);
            } finally {
                tmp.delete();
            }
            long modified = lastModified > 0 ? lastModified : System.currentTimeMillis();
            file.setLastModified(modified);
            return modified;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Deletes a file or a directory with everything in it; returns false if anything remained.
     */
    public static boolean deleteRecursively(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        return file.delete() || !file.exists();
    }
}
