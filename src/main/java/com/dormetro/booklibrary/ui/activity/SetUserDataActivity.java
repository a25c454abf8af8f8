/*
 * Shows the signed-in user's profile from the UserBean singleton and lets the user change the
 * avatar, sex and birthday on this screen, while nickname, phone and QQ edits go to other screens
 * through ActivityUtil. setUserData fills the labels from UserBean at start and again on every
 * resume. An avatar change runs from the PictureSelector picker through onActivityResult into
 * setImage. Sex and birthday share one EditDataDialog, built by initSexDialog, whose confirm
 * button calls setSex or setBirth. Each upload runs on the RxJava io scheduler, shows a progress
 * dialog until it completes or fails, and on a success code writes the new value into UserBean and
 * commits it.
 */
package com.dormetro.booklibrary.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.ui.dialog.EditDataDialog;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.TimeUtil;
import com.dormetro.booklibrary.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 修改用户资料
 *
 */
public class SetUserDataActivity extends TitleActivity {

    private TextView edit_name, edit_head, edit_sex, edit_birth, edit_autograph, edit_id, edit_phone, edit_wechat, edit_qq, username;
    private ImageView userhead;
    private Uri avatarUri;
    /**
     * Gender picked in the dialog. It is reset from UserBean each time the sex dialog opens,
     * changed by the radio listeners, and sent by setSex on confirm; 1 and 2 are the two choices
     * and 0 means none.
     */
    private int user_gender;
    private TextView show_userId, show_userBirth, show_userSex, show_userPhone, show_userQQ, show_user_autograph;
    private RelativeLayout phone_layout, qq_layout;
    private View phone_line, qq_line;
    private String stringToDate = null;
    /**
     * Set while the birthday dialog is built and cleared on its confirm, so it is only non-null
     * between those two steps.
     */
    private DatePicker datePicker = null;
    private String author_name = "";
    private TextView title_name;
    /**
     * Created lazily in initSexDialog and set to null after each confirm, so the next opening
     * builds a new dialog with fresh listeners.
     */
    private EditDataDialog editDataDialog;
    /**
     * Replaced by each picker result and handed back to the picker as its current selection the
     * next time it opens.
     */
    List<LocalMedia> selectList = new ArrayList<>();

    @Override
    public void initData() throws Exception {
        setTitle("个人资料");
        listener();
        // listener and setUserData use the views bound in findViewId, so they rely on that binding
        // having run first; otherwise these setters hit null fields.
        setUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the labels from UserBean each time the screen returns to the front, so values
        // saved by the screens opened from onClick show up here.
        setUserData();
    }

    @Override
    public void addContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_set_user_data, null);
        // Inflated without a parent, then added to the inherited mContainerLayout at full width
        // and height.
        mContainerLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void findViewId() throws Exception {
        // Each cast below must match the view type in activity_set_user_data, or a
        // ClassCastException is thrown.
        super.findViewId();
        show_userId = (TextView) findViewById(R.id.show_userId);
        phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
        qq_layout = (RelativeLayout) findViewById(R.id.qq_layout);
        userhead = (ImageView) findViewById(R.id.user_userhead);
        username = (TextView) findViewById(R.id.user_username);
        edit_name = (TextView) findViewById(R.id.edit_user_name);
        edit_head = (TextView) findViewById(R.id.edit_user_head);
        edit_sex = (TextView) findViewById(R.id.edit_user_sex);
        edit_birth = (TextView) findViewById(R.id.edit_user_birth);
        edit_autograph = (TextView) findViewById(R.id.edit_user_autograph);
        edit_id = (TextView) findViewById(R.id.edit_user_id);
        edit_phone = (TextView) findViewById(R.id.edit_user_phone);
        edit_wechat = (TextView) findViewById(R.id.edit_user_wechat);
        edit_qq = (TextView) findViewById(R.id.edit_user_qq);
        show_userBirth = (TextView) findViewById(R.id.show_userBirth);
        show_userSex = (TextView) findViewById(R.id.show_userSex);
        show_userPhone = (TextView) findViewById(R.id.show_userPhone);
        show_userQQ = (TextView) findViewById(R.id.show_userQQ);
        show_user_autograph = (TextView) findViewById(R.id.show_user_autograph);
        phone_line = findViewById(R.id.phone_line);
        qq_line = findViewById(R.id.qq_line);
    }

    private void listener() {
        edit_name.setOnClickListener(this);
        edit_head.setOnClickListener(this);
        edit_sex.setOnClickListener(this);
        edit_birth.setOnClickListener(this);
        edit_autograph.setOnClickListener(this);
        edit_id.setOnClickListener(this);
        edit_phone.setOnClickListener(this);
        edit_wechat.setOnClickListener(this);
        edit_qq.setOnClickListener(this);
        edit_phone.setOnClickListener(this);
        edit_qq.setOnClickListener(this);
        // The title bar's left button takes the same exit as the hardware back key.
        mLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backTop();
            }
        });
    }

    @Override
    public void onBackPressed() {
        backTop();
    }

    private void backTop(){
        // Both exits report RESULT_OK to the caller, whether or not anything was changed.
        setResult(Activity.RESULT_OK);
        finish();
    }


    private void setUserData() {
        username.setText(UserBean.getInstance().getUser_nickname());
        // The avatar is loaded from the URL cached in UserBean, which setImage updates after a
        // successful upload.
        GlideUtils.loadImage(userhead, UserBean.getInstance().getUser_avatar(), this);
        show_userId.setText(UserBean.getInstance().getUser_id() + "");
        // Gender codes: 1 shows 男, 2 shows 女, and any other value, 0 included, shows 未知.
        if (UserBean.getInstance().getUser_gender() == 1) {
            show_userSex.setText("男");
        } else if (UserBean.getInstance().getUser_gender() == 2) {
            show_userSex.setText("女");
        } else {
            show_userSex.setText("未知");
        }

        // A QQ of 0 counts as unbound. The row is only ever made visible here and never hidden, so
        // it appears once a value exists.
        if (UserBean.getInstance().getUser_qq() != 0) {
            qq_layout.setVisibility(View.VISIBLE);
            show_userQQ.setText("QQ:" + UserBean.getInstance().getUser_qq());
        } else {
            show_userQQ.setText("绑定QQ");
        }
        // An empty or null mobile counts as unbound, and the label then prompts the user to bind a
        // number.
        if (!TextUtils.isEmpty(UserBean.getInstance().getUser_mobile())) {
            phone_layout.setVisibility(View.VISIBLE);
            show_userPhone.setText("手机:" + UserBean.getInstance().getUser_mobile());
        } else {
            show_userPhone.setText("绑定手机号");
        }
        // The birthday is stored in seconds; appending "000" to its text multiplies it by 1000 for
        // the millisecond formatter, e.g. 86400 becomes 86400000. A value of 0 shows 未知 instead.
        if (UserBean.getInstance().getUser_birthday() != 0) {
            show_userBirth.setText(TimeUtil.getDateToString(Long.parseLong(UserBean.getInstance().getUser_birthday() + "000")));
        } else {
            show_userBirth.setText("未知");
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the view is matched by identity against the
        // edit rows.
        super.onClick(view);
        if (view == edit_head) {
            Log.d("edit_head", "修改头像");
            selectPicture();
        } else if (view == edit_name) {
            // The nickname can be edited only while getUser_oldnickname() is 0; any other value
            // shows a toast instead of opening the edit screen.
            if (UserBean.getInstance().getUser_oldnickname() == 0) {
                ActivityUtil.toEditUserDataActivity(this, "修改昵称");
            } else {
                ToastUtil.showToast("昵称已经修改过");
            }
        } else if (view == edit_sex) {
            // initSexDialog picks its layout by matching this label text against 性别 or 生日. Text
            // matching neither opens the dialog with only its title set.
            initSexDialog(edit_sex.getText().toString());
        } else if (view == edit_birth) {
            // 生日
            initSexDialog(edit_birth.getText().toString());
        } else if (view == edit_phone) {
            // Phone binding has its own screen, while QQ reuses the edit screen with a different
            // title.
            ActivityUtil.toBindPhoneActivity(this);
        } else if (view == edit_qq) {
            ActivityUtil.toEditUserDataActivity(this, "修改QQ");
        }
    }

    /**
     * 打开文件选择器
     */
    private void selectPicture() {
        // The picker allows one image, cropped in a circle and compressed. Request code
        // CHOOSE_REQUEST must match the case in onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .isGif(true)
                .selectionMedia(selectList)
                .compress(true)
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .enableCrop(true)// 是否裁剪 true or false
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                .previewEggs(true)
                .freeStyleCropEnabled(true)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Only a RESULT_OK from the picker's request code gets here, so cancelling the
                // picker uploads nothing.
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                    for (int i = 0; i < selectList.size(); i++) {
                        // When the compressed path is a GIF, the item is marked uncompressed and
                        // its original path takes the compressed slot, so the original file is
                        // uploaded.
                        if (selectList.size() != 0 && (selectList.get(i).getCompressPath() != null && PictureMimeType.isImageGif(selectList.get(i).getCompressPath()))) {
                            selectList.get(i).setCompressed(false);
                            selectList.get(i).setCompressPath(selectList.get(i).getPath());
                        }
                        // This is either the compressed path or, for a GIF, the original path. A
                        // null or empty path skips the upload for that item.
                        String imagePath = selectList.get(i).getCompressPath();
                        if (!TextUtils.isEmpty(imagePath)) {
                            Map<String, RequestBody> part = new LinkedHashMap<>();
                            File file = new File(imagePath);
                            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                            // The file name is the text after the last slash, e.g. "/a/b/c.jpg"
                            // gives "c.jpg". With no slash, lastIndexOf returns -1, so the whole
                            // path is kept.
                            String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                            // The key closes the name's quote and adds a filename attribute. If it
                            // is written into a part header as name="key", that header reads
                            // name="imgfile"; filename="c.jpg".
                            part.put("imgfile\"; filename=\"" + fileName, requestBody);
                            // Each selected item starts its own upload, and the picker is set to a
                            // single image.
                            setImage(imagePath, part);
                            avatarUri = null;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 修改头像
     *
     * @param path
     * @param imageFile
     */
    private void setImage(final String path, Map<String, RequestBody> imageFile) {
        // An empty path returns without showing the progress dialog or sending anything.
        if (!TextUtils.isEmpty(path)) {
            showDialog();
            // The request runs on the io scheduler, and its result is delivered on the main thread
            // so the callbacks can touch views.
            BookApi.getInstance().service.user_avatar("imgfile", imageFile).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base>() {
                        @Override
                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull Base base) {
                            if (base != null) {
                                // A non-null response with any code other than SUCCESS leaves the
                                // shown avatar and UserBean unchanged.
                                if (base.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                    // On success the local file is shown, and the answered URL is
                                    // cached so the onResume refresh shows the new avatar too.
                                    GlideUtils.loadLocalImage(SetUserDataActivity.this, userhead, path);
                                    UserBean.getInstance().setUser_avatar(String.valueOf(base.getData()));
                                    UserBean.getInstance().commit();
                                } else {
                                    // The server's message is shown. The progress dialog stays
                                    // until onComplete closes it.
                                    ToastUtil.showToast(base.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                            // RxJava ends a stream with either onError or onComplete, never both,
                            // so each closes the progress dialog.
                            dismissDialog();
                            ToastUtil.showToast("保存失败");
                        }

                        @Override
                        public void onComplete() {
                            dismissDialog();
                        }
                    });
        }
    }

    /**
     * 设置性别
     *
     * @param user_gender
     */
    private void setSex(final int user_gender) {
        showDialog();
        // The gender travels as an int to user_info, with "json" as its second argument.
        BookApi.getInstance().service.user_info(user_gender, "json").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Base base) {
                        if (base != null) {
                            if (base.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                // The label is set from the sent value rather than reloaded: 1
                                // shows 男, 2 shows 女, and any other value shows 未知.
                                if (user_gender == 1) {
                                    show_userSex.setText("男");
                                } else if (user_gender == 2) {
                                    show_userSex.setText("女");
                                } else {
                                    show_userSex.setText("未知");
                                }
                                // UserBean is updated and committed, so later refreshes and the
                                // next dialog opening start from the new value.
                                UserBean.getInstance().setUser_gender(user_gender);
                                UserBean.getInstance().commit();
                            } else {
                                ToastUtil.showToast(base.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        dismissDialog();
                        ToastUtil.showToast("保存失败");
                    }

                    @Override
                    public void onComplete() {
                        dismissDialog();
                    }
                });
    }

    /**
     * 设置生日
     * @param stringToDate
     */
    private void setBirth(final String stringToDate) {
        showDialog();
        // The same user_info call takes the birthday as a string of seconds, the form
        // TimeUtil.getStringToDate returns on confirm.
        BookApi.getInstance().service.user_info(stringToDate, "json").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Base base) {
                        if (base != null) {
                            if (base.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                // Appending "000" turns seconds into milliseconds for display,
                                // e.g. "86400" becomes 86400000.
                                show_userBirth.setText(TimeUtil.getDateToString(Long.parseLong(stringToDate + "000")));
                                // stringToDate must be a plain decimal string; otherwise parseLong
                                // throws NumberFormatException here.
                                UserBean.getInstance().setUser_birthday(Long.parseLong(stringToDate));
                                UserBean.getInstance().commit();
                            } else {
                                ToastUtil.showToast(base.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        dismissDialog();
                        ToastUtil.showToast("保存失败");
                    }

                    @Override
                    public void onComplete() {
                        dismissDialog();
                    }
                });
    }

    public void initSexDialog(String dialogTitle) {
        // The dialog is reused while it exists. A confirm nulls it, so the next opening builds a
        // new one.
        if (editDataDialog == null) {
            editDataDialog = new EditDataDialog(this);
        }
        editDataDialog.show();
        TextView title_name = (TextView) editDataDialog.getDialog().findViewById(R.id.dialog_name);
        title_name.setText(dialogTitle);

        if (dialogTitle.equals("性别")) {
            // The sex branch hides the date picker and shows the radio group; the birthday branch
            // does the reverse.
            editDataDialog.getDialog().findViewById(R.id.datepicket_layout).setVisibility(View.GONE);
            RadioButton btn_man = (RadioButton) editDataDialog.getDialog().findViewById(R.id.radio_man);
            RadioButton btn_women = (RadioButton) editDataDialog.getDialog().findViewById(R.id.radio_women);
            //更新RadioGroup选中哪个RadioButton
            editDataDialog.getDialog().findViewById(R.id.radio_group).setVisibility(View.VISIBLE);
            // The working value restarts from the stored gender, so confirming without touching a
            // button resends it.
            user_gender = UserBean.getInstance().getUser_gender();
            // 0 clears both buttons. Values other than 0, 1 and 2 leave the buttons as they were.
            if (user_gender == 0) {
                btn_women.setChecked(false);
                btn_man.setChecked(false);
            } else if (user_gender == 1) {
                btn_man.setChecked(true);
            } else if (user_gender == 2) {
                btn_women.setChecked(true);
            }

            // The listeners record a value only on check. Unchecking is ignored, because the group
            // checks the other button at the same moment.
            btn_man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        user_gender = 1;
                    }
                }
            });

            btn_women.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        user_gender = 2;
                    }
                }
            });

            editDataDialog.getDialog().findViewById(R.id.edit_dialog_determine).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The dialog is dismissed and dropped before the request starts. setSex sends
                    // whatever user_gender holds, which is 0 if nothing was ever checked.
                    editDataDialog.getDialog().dismiss();
                    editDataDialog = null;
                    setSex(user_gender);
                }
            });

        } else if (dialogTitle.equals("生日")) {
            editDataDialog.getDialog().findViewById(R.id.radio_group).setVisibility(View.GONE);
            datePicker = (DatePicker) editDataDialog.getDialog().findViewById(R.id.datepicket_layout);
            datePicker.setVisibility(View.VISIBLE);

            // The stored seconds are formatted the same way as in setUserData, and the result is
            // expected to split on "-" into year, month and day.
            String data = TimeUtil.getDateToString(Long.parseLong(UserBean.getInstance().getUser_birthday() + "000"));
            String[] dateArray = data.split("-");
            // If the text does not give exactly three parts, the picker keeps its own default
            // date.
            if (dateArray.length == 3) {
                int startYear = Integer.parseInt(dateArray[0]);
                // DatePicker months run from 0 to 11, so the month is lowered by one here and
                // raised by one again on confirm.
                int startMonth = Integer.parseInt(dateArray[1]) - 1;
                int startDay = Integer.parseInt(dateArray[2]);

                // The change listener is empty. The chosen date is read from the picker only when
                // the confirm button is clicked.
                datePicker.init(startYear, startMonth, startDay, new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                    }
                });
            }
            editDataDialog.getDialog().findViewById(R.id.edit_dialog_determine).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, year 2000, month index 0 and day 5 build the text "2000-1-5",
                    // without zero padding. That text is converted to seconds and then sent by
                    // setBirth.
                    stringToDate = TimeUtil.getStringToDate(
                            datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth());
                    Log.d("setUserBirthday", "stringToDate===" + stringToDate);

                    setBirth(stringToDate);

                    // The picker is read before it is nulled. The dialog closes right after the
                    // request starts, without waiting for its result.
                    editDataDialog.getDialog().dismiss();
                    editDataDialog = null;
                    datePicker = null;
                }
            });
        }
    }

}
