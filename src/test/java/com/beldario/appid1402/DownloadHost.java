package com.beldario.appid1402;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * The host's part of Android's DownloadManager, which Robolectric only records: each pending
 * request's URI is fetched (from the stand-in server), written to its destination and marked done,
 * and ACTION_DOWNLOAD_COMPLETE is sent with its id.
 */
public final class DownloadHost {

    private DownloadHost() {
    }

    /**
     * The device keeps the old external storage for this app (target SDK 22), so its download
     * manager saves into any public folder, such as "/mobotex/", not only into the standard ones
     * that Robolectric allows from SDK 29. Call before the app enqueues into that folder.
     */
    public static void allowPublicFolder(String dirType) {
        String[] folders = Environment.STANDARD_DIRECTORIES;
        if (!Arrays.asList(folders).contains(dirType)) {
            folders = Arrays.copyOf(folders, folders.length + 1);
            folders[folders.length - 1] = dirType;
            ReflectionHelpers.setStaticField(Environment.class, "STANDARD_DIRECTORIES", folders);
        }
    }

    /**
     * Where the device saves a public-folder download: under the external storage directory.
     * Robolectric puts the public folders in another temp folder, and a folder named with a
     * leading slash ("/mobotex/") at the file system root.
     */
    private static File deviceFile(String destination) {
        File storage = Environment.getExternalStorageDirectory();
        if (destination.startsWith(storage.getPath() + File.separator)) {
            return new File(destination);
        }
        String publicBase = Environment.getExternalStoragePublicDirectory(null).getPath();
        if (destination.startsWith(publicBase + File.separator)) {
            destination = destination.substring(publicBase.length());
        }
        return new File(storage, destination);
    }

    /** Completes every pending download; returns how many there were. */
    public static int completeAll(Context context) throws Exception {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        int done = 0;
        for (long id = 0; id <= shadow.getRequestCount() + 1; id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            // Robolectric leaves a new request's status at 0: that is pending too.
            int status = request == null ? -1 : shadowOf(request).getStatus();
            if (status != 0 && status != DownloadManager.STATUS_PENDING) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
            long size = fetch(shadowRequest.getUri().toString(), deviceFile(shadowRequest.getDestination().getPath()));
            shadowRequest.setStatus(size >= 0 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            shadowRequest.setTotalSize(Math.max(size, 0));
            shadowRequest.setBytesSoFar(Math.max(size, 0));
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            done++;
        }
        return done;
    }

    /** @return the bytes written, or -1 when the server does not answer 200 */
    private static long fetch(String uri, File destination) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                return -1;
            }
            destination.getParentFile().mkdirs();
            long size = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(destination);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; size += n) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return size;
        } catch (java.io.IOException e) {
            return -1;
        } finally {
            connection.disconnect();
        }
    }
}
