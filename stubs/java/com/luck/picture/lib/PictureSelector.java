// Stand-in for PictureSelector (com.luck.picture.lib.PictureSelector), written from its callers in this
// project (UploadCommentImgActivity, SetUserDataActivity). It picks through the system picker.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point: create(activity).openGallery(type)...forResult(code) opens the system picker
 * (ACTION_GET_CONTENT, image/*); in onActivityResult, obtainMultipleResult(data) turns the picked
 * uris into LocalMedia with local file paths, compressed (and cropped) as the last request asked.
 */
public final class PictureSelector {
    private static final String TAG = "PictureSelector";
    private static final int MAX_SIDE = 1280;

    // The last request's settings and the app context, read back by obtainMultipleResult.
    private static PictureSelectionModel sLastRequest;
    private static Context sAppContext;

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        sAppContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /** Starts a request for the given gallery type (PictureMimeType.ofImage()). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mActivity, mimeType);
    }

    static void onRequestStarted(PictureSelectionModel request) {
        sLastRequest = request;
    }

    /**
     * The pictures handed back by the picker in data, at most maxSelectNum of them. Each has the
     * path of a local file (content the picker gives as a uri is copied into the cache directory);
     * with compress(true) each also has a compressed path. GIFs are skipped unless isGif(true), and
     * are never re-encoded.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        // The settings come from the last forResult call and not from data, whereas
        // PictureSelector reads the list that its own gallery put into the result intent.
        PictureSelectionModel request = sLastRequest;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // With no recorded request there is no cap, and GIFs and uncompressed picks all pass.
        int max = request == null ? Integer.MAX_VALUE : request.getMaxCount();
        for (Uri uri : uris) {
            if (uri == null || result.size() >= max) {
                continue;
            }
            try {
                String mime = mimeTypeOf(uri);
                String path = toLocalPath(uri, mime);
                if (path == null) {
                    continue;
                }
                boolean gif = PictureMimeType.isImageGif(mime) || PictureMimeType.isImageGif(path);
                if (gif && request != null && !request.isGifAllowed()) {
                    continue;
                }
                LocalMedia media = new LocalMedia(path);
                if (request != null && request.isCompress()) {
                    String compressed = gif ? null : compress(path, request.isCrop());
                    media.setCompressPath(compressed != null ? compressed : path);
                    media.setCompressed(compressed != null);
                }
                result.add(media);
            } catch (IOException e) {
                Log.w(TAG, "could not read picked picture " + uri, e);
            }
        }
        return result;
    }

    private static String mimeTypeOf(Uri uri) {
        String mime = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && sAppContext != null) {
            mime = sAppContext.getContentResolver().getType(uri);
        }
        if (mime == null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (!TextUtils.isEmpty(ext)) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            }
        }
        return mime == null ? "image/jpeg" : mime;
    }

    // A file uri is used as it is; other content is copied into cache/picture_selector.
    private static String toLocalPath(Uri uri, String mime) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (sAppContext == null) {
            return null;
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        File out = new File(cacheDir(), "pick_" + System.currentTimeMillis() + "_"
                + Math.abs(uri.hashCode()) + "." + (ext == null ? "jpg" : ext));
        InputStream in = sAppContext.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            } finally {
                os.close();
            }
        } finally {
            in.close();
        }
        return out.getAbsolutePath();
    }

    /**
     * Writes a JPEG copy whose longer side is at most MAX_SIDE (cropped to the centre square when
     * crop is set) and returns its path, or null when the file does not decode as a picture.
     */
    private static String compress(String path, boolean crop) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // A fixed centre square replaces the user's own framing, which PictureSelector lets the
        // user set on its crop screen.
        if (crop && bitmap.getWidth() != bitmap.getHeight()) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
        }
        File out = new File(cacheDir(), "compress_" + System.currentTimeMillis() + "_"
                + Math.abs(path.hashCode()) + ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            // The fixed JPEG quality of 80 and the power-of-two downsampling replace
            // PictureSelector's own compression step.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os)) {
                return null;
            }
        } finally {
            os.close();
        }
        return out.getAbsolutePath();
    }

    private static File cacheDir() {
        File dir = new File(sAppContext.getCacheDir(), "picture_selector");
        dir.mkdirs();
        return dir;
    }
}
