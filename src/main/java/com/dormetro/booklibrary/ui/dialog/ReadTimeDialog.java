/*
 * Shows a reading-time dialog: type 1 uses the trophy layout and trophy images, and any other type
 * uses the second layout and star images. init looks up two parallel sets of views, starts an
 * asynchronous request for the user's reading durations and shows the dialog at once. setData
 * later fills both view sets with the same values. Sharing renders goneScroll to an image and
 * opens the SDK share dialog.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.BaseActivity;
import com.dormetro.booklibrary.config.HuaXiSDK;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.BookShelfShareBean;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.Util;
import com.dormetro.booklibrary.widget.readview.util.BitmapUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ReadTimeDialog extends BaseDialog implements View.OnClickListener{
    private Activity context;
    private int type;//type1 获勋章  type2 只星星
    private ImageView close,trophyImg,close1,trophyImg1;
    private TextView weekReadTime,totalReadTime,title,toShare,weekReadTime1,totalReadTime1,title1,toShare1;
    private ScrollView showScroll,goneScroll;
    private LinearLayout centerLayout;
    private BookShelfShareBean shelfShareBean;

    public ReadTimeDialog(Activity context,int type){
        this.context=context;
        this.type=type;
        // Any exception from init is printed and swallowed, so the constructor never throws; if
        // init fails before show(), no dialog appears.
        try {
            init();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init()throws Exception{
        // The layout decides which of the ids below exist, and the same ids are looked up for both
        // types.
        initDialog(context,null,type==1?R.layout.read_time_layout:R.layout.read_time_layout2,0,true);
        close= (ImageView) mDialog.findViewById(R.id.close);
        trophyImg= (ImageView) mDialog.findViewById(R.id.trophyImg);
        weekReadTime= (TextView) mDialog.findViewById(R.id.weekReadTime);
        totalReadTime= (TextView) mDialog.findViewById(R.id.totalReadTime);
        title= (TextView) mDialog.findViewById(R.id.title);
        toShare= (TextView) mDialog.findViewById(R.id.toShare);
        centerLayout= (LinearLayout) mDialog.findViewById(R.id.centerLayout);
        showScroll= (ScrollView) mDialog.findViewById(R.id.showScroll);
        goneScroll= (ScrollView) mDialog.findViewById(R.id.goneScroll);

        // The views with the 1 suffix mirror the first set and get the same values in setData;
        // only close and toShare get listeners.
        close1= (ImageView) mDialog.findViewById(R.id.close1);
        trophyImg1= (ImageView) mDialog.findViewById(R.id.trophyImg1);
        weekReadTime1= (TextView) mDialog.findViewById(R.id.weekReadTime1);
        totalReadTime1= (TextView) mDialog.findViewById(R.id.totalReadTime1);
        title1= (TextView) mDialog.findViewById(R.id.title1);
        toShare1= (TextView) mDialog.findViewById(R.id.toShare1);

        close.setOnClickListener(this);
        toShare.setOnClickListener(this);
        // Although the request starts before show(), its result is delivered on the main thread
        // afterwards, so the dialog first appears with the layout's default texts.
        getData();
        show();
    }

    @Override
    public void onClick(View v) {
        if(v==close){
            dismiss();
        }else if(v==toShare) {
              // The image is rendered when the button is tapped; an empty path means nothing is
              // shared and the dialog stays open.
              String imagePath=BitmapUtil.loadBitmapFromView(context,goneScroll);
            if(!TextUtils.isEmpty(imagePath)){
                // Passes 6 as the last argument, where the book share sheet passes 4; what the
                // value selects is decided inside showShareDialog.
                HuaXiSDK.getInstance().showShareDialog(context,null,imagePath,false,6);
                dismiss();
            }
        }
    }

    /**
     * A null bean is ignored. Otherwise the bean is kept in shelfShareBean and the same values are
     * written to both view sets.
     */
    private void setData(BookShelfShareBean bean) {
        if(bean!=null){
            shelfShareBean=bean;
            weekReadTime.setText(Util.secondToMinute(bean.getCurrent_week_duration())+"分钟");
            weekReadTime1.setText(Util.secondToMinute(bean.getCurrent_week_duration())+"分钟");
            totalReadTime.setText(Util.secondToMinute(bean.getTotal_duration())+"分钟");
            totalReadTime1.setText(Util.secondToMinute(bean.getTotal_duration())+"分钟");
            // The image size is picked from BaseActivity.deviceHeight: 1080 or more selects the 3x
            // asset, so 1920 picks 3x and 800 picks 2x.
            int deviceHeight= BaseActivity.deviceHeight;
            if(type==1){
                GlideUtils.loadImage(trophyImg,deviceHeight>=1080?bean.getTrophy_img_3x():bean.getTrophy_img_2x(),context);
                GlideUtils.loadImage(trophyImg1,deviceHeight>=1080?bean.getTrophy_img_3x():bean.getTrophy_img_2x(),context);
            }else {
                GlideUtils.loadImage(trophyImg,deviceHeight>=1080?bean.getStar_img_3x():bean.getStar_img_2x(),context);
                GlideUtils.loadImage(trophyImg1,deviceHeight>=1080?bean.getStar_img_3x():bean.getStar_img_2x(),context);
            }
            title.setText(bean.getTitle());
            title1.setText(bean.getTitle());
        }

    }
    /**
     * Subscribes on the io scheduler and observes on the main thread, so setData updates views on
     * the UI thread. Only a response whose code equals SUCCESS fills the dialog; other codes and
     * errors leave it unchanged.
     */
    private void getData(){
        try {
            BookApi.getInstance().service.user_shareReadDuration("json").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BookShelfShareBean>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(BookShelfShareBean result) {
                    if(result.getCode()==ApiCodeEnum.SUCCESS.getValue()){
                        setData(result);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


    }

}
