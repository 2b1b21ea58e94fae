package com.beldario.appid1402;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The host's part of Android's DownloadManager, which Robolectric only records: each pending
 * request's URI is fetched (from the stand-in server), written to its destination and marked done
 * with its size, and ACTION_DOWNLOAD_COMPLETE is sent with its id.
 */
public final class DownloadHost {

    private DownloadHost() {
    }

    /**
     * DownloadManager.Request as a device gives it to an app with legacy external storage (target
     * below Q, like this one): any folder there may take the download, where Robolectric applies the
     * Q rule (standard folders only) to every app, and the folder is under external storage; its
     * total size is unknown (-1) until the download is done, where Robolectric gives 0.
     * Listed in robolectric.properties.
     */
    @Implements(DownloadManager.Request.class)
    public static class DeviceRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject DownloadManager.Request real;

        public DeviceRequest() {
            // Until a download completes its size reads -1, as on a device.
            setTotalSize(-1);
        }

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
            // Apps targeting Q or later keep Robolectric's rule unchanged.
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                return super.setDestinationInExternalPublicDir(dirType, subPath);
            }
            // the device's getExternalStoragePublicDirectory; Robolectric's takes "/mobotex/" from the file system root
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            // An existing folder is used as it is; one that cannot be created fails the request,
            // as on a device.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("Unable to create directory: " + dir.getAbsolutePath());
            }
            setDestinationFromBase(dir, subPath);
            // Returns the request itself so the app's chained calls keep working.
            return real;
        }
    }

    /**
     * DownloadManager as a device gives it: the query's cursor reads the sizes as ints too (a
     * device's is an SQLite cursor), where Robolectric's answers 0 to getInt for every column but
     * the status. Listed in robolectric.properties.
     */
    @Implements(DownloadManager.class)
    public static class DeviceManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // The status stays as Robolectric reports it; every other column goes through
                    // getLong so sizes are not 0.
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    /**
     * SystemClock as a device gives it to the app's download progress pollers: sleep on a thread
     * other than the main one waits for real, where Robolectric only moves its clock on (and a
     * poller would spin). Listed in robolectric.properties.
     */
    @Implements(SystemClock.class)
    public static class DeviceClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // On the main thread Robolectric's paused clock is kept, so the looper's time stays
            // under the test's control.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the poller's thread can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The device around the DownloadManager: its provider package is installed (and so enabled) and
     * external storage has 1 GiB free. Robolectric resets both for each test.
     */
    public static void install(Context context) {
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        shadowOf(context.getPackageManager()).installPackage(provider);
        // 262144 blocks of 4 KiB each make the 1 GiB, for total, free and available space alike.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
    }

    /** Completes every pending download; returns how many there were. */
    public static int completeAll(Context context) throws Exception {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        int done = 0;
        // Ids are scanned from 0 to the request count plus 1; an id with no request reads as
        // failed and is skipped.
        for (long id = 0; id <= shadow.getRequestCount() + 1; id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            // a new request has status 0 under Robolectric (STATUS_PENDING on a device)
            int status = request == null ? DownloadManager.STATUS_FAILED : shadowOf(request).getStatus();
            // Finished requests are skipped, so a second call does not fetch them again.
            if (status != 0 && status != DownloadManager.STATUS_PENDING) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
            long size = fetch(shadowRequest.getUri().toString(), new File(shadowRequest.getDestination().getPath()));
            // A failed fetch still gets its status, its broadcast and a place in the count.
            shadowRequest.setStatus(size >= 0 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            if (size >= 0) {
                shadowRequest.setTotalSize(size);
                shadowRequest.setBytesSoFar(size);
            }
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
            // The destination folder may not exist yet.
            destination.getParentFile().mkdirs();
            long size = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(destination);
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream; size adds up the bytes of each chunk.
            for (int n; (n = in.read(buffer)) > 0; size += n) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return size;
        } catch (java.io.IOException e) {
            // A connection or read error counts like a non-200 answer.
            return -1;
        } finally {
            connection.disconnect();
        }
    }
}
