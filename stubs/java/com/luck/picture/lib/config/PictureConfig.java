// Stand-in for PictureSelector (com.luck.picture.lib.config.PictureConfig), written from its callers in
// this project (UploadCommentImgActivity, SetUserDataActivity).
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** selectionMode: one picture. SetUserDataActivity passes the same value as 1. */
    public static final int SINGLE = 1;
    /** The request code callers pass to forResult; SetUserDataActivity uses the same value as 188. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
