/*
 * Lets the user upload a screenshot as proof for one of two tasks, chosen by the "type" intent
 * extra: 0 for a store review, 1 for sharing a work. initData loads any earlier upload URL for
 * that type from preferences, and configViews shows it with a review hint. The upload button opens
 * PictureSelector for one compressed image; onActivityResult builds a multipart part and
 * setDataImg posts it through BookApi. On success the returned URL is saved under the type's key
 * and configViews runs again. Any MessageJumpEnum event over EventBus closes the screen.
 */
package com.dormetro.booklibrary.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.enumeration.MessageJumpEnum;
import com.dormetro.booklibrary.model.UpLoadImgBean;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.PreferenceHelper;
import com.dormetro.booklibrary.util.ToastUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UploadCommentImgActivity extends TitleActivity {

    private ImageView image;
    private TextView examine_hint;
    private TextView comment;
    private ImageView comment_hint;
    private TextView upload_img;
    /**
     * Passed back to the picker so the last chosen image appears pre-selected; each picker result
     * replaces it.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private Uri avatarUri;
    /**
     * Only the URL that matches type is used. TextUtils.isEmpty decides whether an earlier upload
     * exists.
     */
    String comment_image_url = null;
    String share_image_url = null;
    private int type = 0; //0 为市场好评  1 为 分享作品

    @Override
    public void configViews() throws Exception {
        super.configViews();
        // With an earlier upload: the image is shown, the review hint appears, the comment button
        // is made INVISIBLE so it keeps its space, and the upload button is relabelled. This runs
        // again after each successful upload.
        if (!TextUtils.isEmpty(type == 0 ? comment_image_url :share_image_url)){
            GlideUtils.loadImage(image,type == 0 ? comment_image_url : share_image_url,this);
            examine_hint.setVisibility(View.VISIBLE);
            findViewById(R.id.comment).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.upload_img)).setText("更新截图");
        }
    }

    @Override
    public void addContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_upload_comment_img, null);
        mContainerLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        EventBus.getDefault().register(this);
        // Defaults to 0 when the extra is missing. The title, button label, hint image, preference
        // key and upload type all depend on it.
        type = getIntent().getIntExtra("type",0);
        mTitleTextView.setText(type == 0 ? "市场好评" : "分享作品");
        image = (ImageView) findViewById(R.id.image);
        examine_hint = (TextView) findViewById(R.id.examine_hint);
        comment = (TextView) findViewById(R.id.comment);
        comment_hint = ((ImageView) findViewById(R.id.comment_hint));
        upload_img = (TextView) findViewById(R.id.upload_img);
        comment.setText(type == 0 ? "去评论" : "去分享"); //0 为市场好评  1 为 分享作品
        if (type == 1) comment_hint.setImageResource(R.mipmap.task_share_book);
        comment.setOnClickListener(this);
        upload_img.setOnClickListener(this);
    }

    @Override
    public void initData() throws Exception {
        if (type == 0){  //0 为市场好评  1 为 分享作品
           // The preference key differs by type. A missing key returns the default, which
           // configViews treats as no upload.
           comment_image_url = PreferenceHelper.getString("good_comment_image","");
        }else {
            share_image_url = PreferenceHelper.getString("task_share_book","");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == comment){
            if (type == 0){ //0 为市场好评  1 为 分享作品
                // Opens this app's own store listing.
                goToMarket(this, getPackageName());
            }else if (type == 1){
                // EventBus delivers this to every registered subscriber, including this activity's
                // own onEventMainThread, so the screen finishes as well.
                EventBus.getDefault().post(MessageJumpEnum.MESSAGE_JUMP_STORE);
            }
        }else if (v == upload_img){
            // Single selection with compression, so the result carries a compressed path. It comes
            // back to onActivityResult under CHOOSE_REQUEST.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMedia(selectList)  // 是否传入已选图片
                    .compress(true)// 是否压缩
                    .maxSelectNum(1)// 最大图片选择数量
                    .selectionMode(PictureConfig.SINGLE)//多选 or 单选
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case PictureConfig.CHOOSE_REQUEST:
                selectList = PictureSelector.obtainMultipleResult(data);
                // Only the compressed path is used; if it is empty, nothing is uploaded.
                String imagePath = selectList.get(0).getCompressPath();
                if(!TextUtils.isEmpty(imagePath)){
                    Map<String, RequestBody> part = new LinkedHashMap<>();
                    File file = new File(imagePath);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    // Keeps the text after the last slash: /sdcard/x/a.jpg gives a.jpg. With no
                    // slash, lastIndexOf returns -1 and the whole path is kept.
                    String fileName = imagePath.substring(imagePath.lastIndexOf("/")+1);
                    // The key embeds a quoted filename after the part name. Wrapped in the quotes
                    // of a name="..." header, it reads name="imgfile"; filename="a.jpg".
                    part.put("imgfile\"; filename=\"" + fileName , requestBody);
                    setDataImg(imagePath, part);
                    avatarUri = null;
                }
                break;
            }
        }
    }

    private void setDataImg(String path, Map<String, RequestBody> imageFile) {
        if(!TextUtils.isEmpty(path)){
            showDialog();
            // The upload kind sent to the server is 1 for a review and 2 for a share.
            BookApi.getInstance().service.uploadfile_create("imgfile",
                    type == 0 ? 1:2,imageFile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Base base) {
                            // A non-success code shows the server's message. The dialog is closed
                            // in onComplete or onError, not here.
                            if (base != null) {
                                if (base.getCode()==ApiCodeEnum.SUCCESS.getValue()){
                                    try{
                                        // Expects the payload to be an UpLoadImgBean; a failed
                                        // cast is caught and printed, and nothing is stored.
                                        UpLoadImgBean data = (UpLoadImgBean) base.getData();
                                        if (data != null){
                                            if (type == 0){  //0 为市场好评  1 为 分享作品
                                                comment_image_url = data.getSrc();
                                            }else {
                                               share_image_url  = data.getSrc();
                                            }
                                            if (!TextUtils.isEmpty(type == 0 ?
                                                    comment_image_url :
                                                    share_image_url)){
                                                // Saved under the type's key so initData shows it
                                                // the next time the screen opens.
                                                PreferenceHelper.putString(
                                                        type == 0?"good_comment_image" :
                                                                "task_share_book",
                                                        type == 0 ?
                                                                comment_image_url :
                                                                share_image_url);
                                                ToastUtil.showToast("上传成功，待审核");
                                                // Runs configViews again to show the new image and
                                                // switch the buttons to the uploaded state.
                                                configViews();
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }else {
                                    ToastUtil.showToast(base.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // The dialog is closed on error here and on normal completion in
                            // onComplete.
                            dismissDialog();
                            ToastUtil.showToast("上传失败");
                        }

                        @Override
                        public void onComplete() {
                            dismissDialog();
                        }
                    });
        }
    }
    /**
     * On a success code, stores comment_image_url under the review key and shows the
     * pending-review toast.
     */
    private void voiced_completeCommentTask(String imageUrl){
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("img",imageUrl);
        BookApi.getInstance().service.
                voiceduser_completeCommentTask("json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }
                    @Override
                    public void onNext(@NonNull Base  bean) {
                        if(bean == null){
                            return;
                        }
                        if(bean.getCode() == ApiCodeEnum.SUCCESS.getValue()){
                            PreferenceHelper.putString("good_comment_image",comment_image_url);
                            ToastUtil.showToast("上传成功，待审核");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    public static void goToMarket(Context context, String packageName) {
        try {
            Uri marketUri = Uri
                    .parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT)
                    .show();
        }
    }
    public void onEventMainThread(MessageJumpEnum messageJumpEnum){
        // Any MessageJumpEnum value finishes this screen, including the one this activity posts
        // from its own comment button.
        Log.d("messageJumpEnum","销毁上传截图activity");
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in findViewId.
        EventBus.getDefault().unregister(this);
    }
}
