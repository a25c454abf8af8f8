// Stand-in for PictureSelector (com.luck.picture.lib.config.PictureMimeType), written from its callers in
// this project (UploadCommentImgActivity, SetUserDataActivity).
package com.luck.picture.lib.config;

import java.util.Locale;

public final class PictureMimeType {
    private static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    /** The gallery type for openGallery: images only. */
    public static int ofImage() {
        return TYPE_IMAGE;
    }

    /** True for a GIF, told by a mime type ("image/gif") or by a file path or name ending in .gif. */
    public static boolean isImageGif(String pictureType) {
        if (pictureType == null) {
            return false;
        }
        String s = pictureType.trim().toLowerCase(Locale.US);
        return s.equals("image/gif") || s.endsWith(".gif");
    }
}
