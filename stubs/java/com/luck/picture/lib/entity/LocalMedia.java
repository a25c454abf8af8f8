// Stand-in for PictureSelector (com.luck.picture.lib.entity.LocalMedia), written from its callers in this
// project (UploadCommentImgActivity, SetUserDataActivity).
package com.luck.picture.lib.entity;

/**
 * One picked picture: the local file path of the original and, when the pick was compressed, the
 * path of the compressed copy.
 */
public class LocalMedia {
    private String path;
    private String compressPath;
    /**
     * Set but never read here; PictureSelector's LocalMedia exposes this flag through
     * isCompressed.
     */
    private boolean compressed;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }
}
