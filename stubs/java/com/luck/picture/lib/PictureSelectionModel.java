// Stand-in for PictureSelector (com.luck.picture.lib.PictureSelectionModel), the request builder that
// PictureSelector.openGallery returns; written from its callers in this project (UploadCommentImgActivity,
// SetUserDataActivity).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * The settings of one pick. forResult opens the system picker; the settings that shape the
 * result (count, GIFs, compress, crop) are applied by PictureSelector.obtainMultipleResult.
 * The crop frame, grid, circle, preview and gesture settings belong to a crop and preview screen
 * that the system picker does not have; they are taken and not used.
 */
public class PictureSelectionModel {
    private static final int MULTIPLE = 2;

    private final Activity mActivity;
    private boolean mGif;
    private boolean mCompress;
    private boolean mCrop;
    private int mMaxSelectNum = 9;
    private int mSelectionMode = MULTIPLE;

    // The only gallery type callers ask for is PictureMimeType.ofImage(), so the picker is image/*.
    PictureSelectionModel(Activity activity, int mimeType) {
        mActivity = activity;
    }

    /** Whether GIFs may be picked. */
    public PictureSelectionModel isGif(boolean isGif) {
        mGif = isGif;
        return this;
    }

    /** The earlier pick; the system picker cannot preselect, so it is not shown. */
    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        mCompress = compress;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        mMaxSelectNum = maxSelectNum;
        return this;
    }

    /** PictureConfig.SINGLE for one picture, otherwise several up to maxSelectNum. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
        return this;
    }

    /** With compress, the compressed copy is cut to its centre square. */
    public PictureSelectionModel enableCrop(boolean enableCrop) {
        mCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean showCropFrame) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean showCropGrid) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circleDimmedLayer) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean previewEggs) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean freeStyleCropEnabled) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean rotateEnabled) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean scaleEnabled) {
        return this;
    }

    /** Opens the system picker; its answer comes to the activity's onActivityResult with requestCode. */
    public void forResult(int requestCode) {
        // This opens the system content picker, whereas PictureSelector opens its own gallery
        // screen, which has preview and crop.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The system picker cannot cap the count, so obtainMultipleResult drops extra picks
        // afterwards; PictureSelector's gallery stops the user at maxSelectNum.
        if (getMaxCount() > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        PictureSelector.onRequestStarted(this);
        try {
            mActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "没有可以选择图片的应用", Toast.LENGTH_SHORT).show();
        }
    }

    int getMaxCount() {
        return mSelectionMode == PictureConfig.SINGLE ? 1 : Math.max(1, mMaxSelectNum);
    }

    boolean isGifAllowed() {
        return mGif;
    }

    boolean isCompress() {
        return mCompress;
    }

    boolean isCrop() {
        return mCrop;
    }
}
