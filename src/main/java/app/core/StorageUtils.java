/*
 * Static helpers shared across the SDK. They cover process-wide request metadata (token id, API
 * key, website id), small text files in the app's internal files directory or at plain paths, a
 * permission check, and a read of the advertising id from Google Play services. The static fields
 * are globals set by the setters and read by getMetaData, so they must be set before a request map
 * is built from them. The file helpers swallow I/O errors, returning null or writing nothing
 * instead of throwing.
 */
package app.core;

import app.device.ads.AdIdService;
import app.device.ads.AdInfo;
import app.device.ads.BinderQueue;
import app.device.config.Logger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.internal.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class StorageUtils {
    public static String tokenId;
    public static String apiKey;
    public static int websiteId;

    /**
     * Stores the key in the "name" preferences and also updates the static copy. apply() writes to
     * disk asynchronously, but the in-memory copy changes at once.
     */
    public static void saveApiKey(@NonNull Context context, String newKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("api_key", newKey).apply();
        apiKey = newKey;
    }

    public static void setTokenId(String token) {
        tokenId = token;
    }

    public static void setWebsiteId(int id) { websiteId = id; }

    /**
     * Builds a new map on each call. Unset strings appear as null values, and an unset website id
     * appears as "0". Only the key names are logged, not the values.
     */
    public static HashMap<String, String> getMetaData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("token_id", tokenId);
        map.put("api_key", apiKey);
        map.put("website_id", String.valueOf(websiteId));
        Logger.debug("MetaData", map.keySet().toString());
        return map;
    }


    /**
     * Resolves filename under the app's files directory, so a name containing slashes lands in a
     * subdirectory. With create true, a missing file is created empty together with its parent
     * directories. With create false, the File is returned whether or not it exists. The method
     * returns null only if file creation throws IOException.
     */
    public static File getFile(Context context, String filename, boolean create) {

        Uri fileUri = Uri.fromFile(context.getFilesDir()).buildUpon()
                .appendPath(filename)
                .build();

        File file = new File(fileUri.getPath());

        try {
            if (!file.exists() && create) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            return file;
        } catch (IOException e) {
            return null;
        }


    }


    /**
     * Same as the context variant, except that filename is used as a path as given: absolute, or
     * relative to the process working directory.
     */
    public static File getFile(String filename, boolean create) {

        File file = new File(filename);

        try {
            if (!file.exists() && create) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            return file;
        } catch (IOException e) {
            return null;
        }


    }



    /**
     * Overwrites the whole file with content, encoded in the platform default charset. If opening
     * the stream throws FileNotFoundException, it tries once more to create the parent directories
     * and the file. It retries the write only when both calls report that something was newly
     * made; all other I/O errors are dropped silently.
     */
    public static void writeFile(@NonNull Context context, @NonNull String filename, @NonNull String content) {


        try (FileOutputStream fileOutputStream = new FileOutputStream(StorageUtils.getFile(context, filename, true))) {

            fileOutputStream.write(content.getBytes());
            fileOutputStream.flush();

        } catch (
                FileNotFoundException e) {

            File file = getFile(context, filename, true);

            try {
                if (file.getParentFile().mkdirs() && file.createNewFile()) {
                    writeFile(context, filename, content);
                }
            } catch (IOException ignored) {

            }

        } catch (IOException ignored) {

        }


    }


    /**
     * Path-based twin of the method above, with the same retry and silent-failure behaviour.
     */
    public static void writeFile(@NonNull String filename, @NonNull String content) {


        try (FileOutputStream fos = new FileOutputStream(StorageUtils.getFile(filename, true))) {

            fos.write(content.getBytes());
            fos.flush();

        } catch (
                FileNotFoundException e) {

            File file = getFile(filename, true);

            try {
                if (file.getParentFile().mkdirs() && file.createNewFile()) {
                    writeFile(filename, content);
                }
            } catch (IOException ignored) {


            }

        } catch (IOException ignored) {

        }


    }



    /**
     * Reads the whole file as one string in the default charset, sizing the buffer from
     * available(). A missing file raises FileNotFoundException, which is an IOException, so the
     * method returns null. DeviceInfo relies on that null meaning "no file".
     */
    public static String readFile(Context context, String filename) {

        try (FileInputStream fin = new FileInputStream(StorageUtils.getFile(context , filename, false))) {

            byte[] buffer = new byte[fin.available()];

            fin.read(buffer);

            return new String(buffer);



        } catch (IOException e) {

            return null;

        }




    }


    /**
     * Preconditions throws NullPointerException for a null argument before the permission is
     * looked up.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(permission);
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Binds to the Play services advertising id service, waits for its binder, and reads the id
     * and the limit-ad-tracking flag through two raw binder transactions. It must run off the main
     * thread because queue.take() blocks until the service connection arrives.
     */
    public static AdInfo getAdvertisingInfo(@NonNull Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        PackageManager packageManager = context.getPackageManager();
        // Throws NameNotFoundException when the Play Store package is absent, so the method ends
        // before any binding.
        packageManager.getPackageInfo("com.android.vending", 0);
        BinderQueue binderQueue = new BinderQueue(null);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, binderQueue, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play connection failed");
        }
        try {
            // The consumed flag stops the same queue from being taken twice; a second attempt
            // falls through to IllegalStateException.
            if (!binderQueue.consumed) {
                binderQueue.consumed = true;
                AdIdService adIdService = new AdIdService(binderQueue.queue.take());

                // transaction 1 returns the advertising id
                String id;
                Parcel idRequest = Parcel.obtain();
                Parcel idReply = Parcel.obtain();
                try {
                    idRequest.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    adIdService.binder.transact(1, idRequest, idReply, 0);
                    // readException rethrows any exception the remote side wrote into the reply,
                    // before the result itself is read.
                    idReply.readException();
                    id = idReply.readString();
                } finally {
                    idReply.recycle();
                    idRequest.recycle();
                }

                // transaction 2 returns the limit-ad-tracking flag
                boolean limitAdTracking;
                Parcel flagRequest = Parcel.obtain();
                Parcel flagReply = Parcel.obtain();
                try {
                    flagRequest.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    flagRequest.writeInt(1);
                    adIdService.binder.transact(2, flagRequest, flagReply, 0);
                    flagReply.readException();
                    // Any nonzero reply counts as tracking limited.
                    limitAdTracking = flagReply.readInt() != 0;
                } finally {
                    flagReply.recycle();
                    flagRequest.recycle();
                }

                return new AdInfo(id, limitAdTracking);
            }

            throw new IllegalStateException();
        } finally {


            // Unbinding in finally releases the connection on the success path and on every
            // exception path after a successful bind.
            context.unbindService(binderQueue);

        }

    }


}
