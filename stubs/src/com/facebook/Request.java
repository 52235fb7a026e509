// Stand-in for the Facebook SDK's Request: a photo upload. There is no Facebook service here, so
// executeAsync writes the photo as a PNG into the session's activity's cache folder on a
// background thread and then calls the callback on the main thread.
package com.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Request {
    private final Session session;
    private final Bitmap bitmap;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    private Request(Session session, Bitmap bitmap, Callback callback) {
        this.session = session;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, image, callback);
    }

    /**
     * Returns at once. The callback is posted to the main looper once the file is written or
     * writing failed; the Response's error is null only when the PNG was written.
     */
    public void executeAsync() {
        // Returns nothing here, while the real executeAsync returns the RequestAsyncTask it
        // starts.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = new Response(writePhoto());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
        }, "Request-upload");
        uploadThread.setDaemon(true);
        uploadThread.start();
    }

    /**
     * Returns null on success, otherwise the reason the photo could not be written.
     */
    private Exception writePhoto() {
        Activity activity = (session != null) ? session.getActivity() : null;
        if (activity == null) {
            return new IllegalStateException("Session is not open");
        }
        if (bitmap == null) {
            return new IllegalArgumentException("No photo to upload");
        }
        try {
            File photoFile = File.createTempFile("upload_photo", ".png", activity.getCacheDir());
            FileOutputStream outputStream = new FileOutputStream(photoFile);
            boolean written;
            try {
                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
            finally {
                outputStream.close();
            }
            if (!written) {
                photoFile.delete();
                return new IOException("Photo could not be written as PNG");
            }
            return null;
        }
        catch (IOException | RuntimeException ex) {
            // A RuntimeException (e.g. from a recycled bitmap) is reported too, so the callback
            // always runs.
            return ex;
        }
    }
}
