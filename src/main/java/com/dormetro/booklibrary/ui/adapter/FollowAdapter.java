/*
 * Shows a list of users, each with an avatar, a nickname, a fan count and a follow button, and
 * sends follow or unfollow requests when the button is tapped. Binding reads each entry's
 * follow_status to pick the button label and selected state. A tap on status 0 calls setAddFollow
 * at once; any other status builds a CancelFollowDialog whose confirm action calls
 * setCancelFollow. Both requests deliver on the main thread, change the shared list, refresh every
 * row and let a hosting MyFollowActivity update its empty view. The type field decides whether an
 * unfollowed user stays in the list or is removed.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.FansBean;
import com.dormetro.booklibrary.ui.activity.MyFollowActivity;
import com.dormetro.booklibrary.ui.dialog.CancelFollowDialog;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.NetworkUtil;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.util.Util;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    private List<FansBean> list;
    /**
     * Read only by setCancelFollow: 0 keeps an unfollowed row and resets its status, 1 removes the
     * row and updates the title count, and any other value changes no data but still refreshes.
     */
    private int type;//粉丝，关注

    public FollowAdapter(Activity context, List<FansBean> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.my_fans_item_layout, parent, false);
        return new FollowViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FollowViewHolder) {
            // The list cannot be null here, because getItemCount returns 0 for a null list and no
            // row is bound then.
            FansBean fansBean = list.get(position);
            if (fansBean != null) {
                FollowViewHolder followViewHolder = (FollowViewHolder) holder;
                GlideUtils.loadAvatar(followViewHolder.user_avatar, fansBean.getAvatar(), context);
                followViewHolder.nick_name.setText(fansBean.getNickname());
                followViewHolder.fans_num.setText(Util.getTenFloat(fansBean.getFans_num()) + "粉丝");
                // Status 0 means not followed, 1 followed, 2 mutual; any other value sets no
                // label, so the button keeps whatever a recycled view last showed.
                if (fansBean.getFollow_status() == 0) {
                    followViewHolder.add_follow.setText("+关注");
                    followViewHolder.add_follow.setSelected(false);
                } else if (fansBean.getFollow_status() == 1) {
                    followViewHolder.add_follow.setText("√已关注");
                    followViewHolder.add_follow.setSelected(true);
                } else if (fansBean.getFollow_status() == 2) {
                    followViewHolder.add_follow.setText("√互相关注");
                    followViewHolder.add_follow.setSelected(true);
                }

                // The listener is replaced on every bind so that it captures this row's position
                // and bean rather than those of the row the holder last showed.
                followViewHolder.add_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The status is read at tap time, so after a successful follow has set it
                        // to 2 the next tap takes the cancel path.
                        if (fansBean.getFollow_status() == 0) {
                            setAddFollow(position, fansBean);
                        } else {
                            // The dialog goes in a field so that its own confirm listener can
                            // dismiss it; a later tap replaces the reference.
                            cancelFollowDialog = new CancelFollowDialog(context, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The request is asynchronous, so the dialog closes before any
                                    // reply arrives.
                                    setCancelFollow(position, fansBean);
                                    if (cancelFollowDialog != null) {
                                        cancelFollowDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    private void setAddFollow(final int pos, final FansBean fansBean){
        // When the user is not logged in or no network is available, the method returns without a
        // request or any message.
        if (!AppUtil.isLogin() || !NetworkUtil.isAvailable(context)) {
            return;
        }
        // The io scheduler runs the call off the main thread, and the result is observed on the
        // main thread so the list change and notify happen on the UI thread.
        BookApi.getInstance().service.user_addFollow("json", fansBean.getUser_id()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Base result) {
                        // A null result is ignored, and onError is empty, so a failed request
                        // leaves the row unchanged.
                        if (result != null) {
                            if (result.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                // A successful follow sets status 2, which shows the mutual label;
                                // the index is the position captured when the row was bound.
                                list.get(pos).setFollow_status(2);
                                // Every row is rebound, so this row's label and listener take the
                                // new status at once.
                                notifyDataSetChanged();
                                showOrHideEmpty();
                            } else {
                                if (result.getMessage() != null) {
                                    ToastUtil.showToast(result.getMessage());
                                }
                            }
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

    private CancelFollowDialog cancelFollowDialog;
    private void setCancelFollow(final int pos, final FansBean fansBean){
        if (!AppUtil.isLogin() || !NetworkUtil.isAvailable(context)) {
            return;
        }
        BookApi.getInstance().service.user_cancelFollow("json", fansBean.getUser_id()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Base result) {
                        if (result != null) {
                            if (result.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                // Type 0 keeps the row and sets status 0, so it shows "+关注" again
                                // after the refresh.
                                if (type == 0) {
                                    list.get(pos).setFollow_status(0);
                                } else {
                                    if (type == 1) {
                                        // The entry clicked is removed, not the index captured at
                                        // bind time, which an earlier removal may have moved.
                                        list.remove(fansBean);
                                        setTitleNum();
                                    }
                                }
                                // Both branches refresh, and the host may show its empty view once
                                // the last row has been removed.
                                notifyDataSetChanged();
                                showOrHideEmpty();
                            } else {
                                if (result.getMessage() != null) {
                                    ToastUtil.showToast(result.getMessage());
                                }
                            }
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

    /**
     * Looks up the four child views once per inflated row so that binding does not search the
     * layout again.
     */
    private class FollowViewHolder extends RecyclerView.ViewHolder{
        private ImageView user_avatar;
        private TextView nick_name, fans_num;
        private TextView add_follow;
        public FollowViewHolder(View itemView) {
            super(itemView);
            user_avatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            nick_name = (TextView) itemView.findViewById(R.id.nick_name);
            fans_num = (TextView) itemView.findViewById(R.id.fans_num);
            add_follow = (TextView) itemView.findViewById(R.id.add_follow);
        }
    }

    /**
     * Has an effect only when the adapter lives in MyFollowActivity; under any other activity it
     * does nothing.
     */
    private void showOrHideEmpty() {
        if (context instanceof MyFollowActivity) {
            MyFollowActivity followActivity = (MyFollowActivity) context;
            followActivity.showOrHide();
        }
    }

    private void setTitleNum() {
        if (context instanceof MyFollowActivity) {
            MyFollowActivity followActivity = (MyFollowActivity) context;
            followActivity.setTitleNum();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }
}
