/*
 * Builds a monthly package page as one list: position 0 is a banner carousel fed from the
 * recommand list and positions 1 onward are book cards from data. getItemCount adds one row for
 * the banner, and binding subtracts one again to index data. If data is null or empty the count is
 * 0, so the banner is not shown even when recommand has entries. Banner pages and book cards both
 * open a web view with the "url" query parameter of the book link, stored in the shared jumpUrl.
 * Binding the banner also labels its VIP button from the login state and the user's monthly type.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.model.ChoiceBean;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.activity.OpenVipActivity;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.Util;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;

import java.util.ArrayList;
import java.util.List;

public class MonthlyPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Instance fields used as the view type values returned by getItemViewType.
     */
    private int BANNER_ONE = 0;//轮播图
    private int DETAILS_OTHER = 1;//书籍详情
    private Context context;
    private List<BookDetailResponse> recommand;//轮播图数据
    private List<BookDetailResponse> data;//书籍详情数据
    /**
     * Rebuilt from the recommand covers on each banner bind; initBanner reads it, so it must be
     * filled before initBanner is called.
     */
    private List<String> images;

    //书籍链接中url参数的值，用于跳转
    private String jumpUrl = "";
    public MonthlyPackageAdapter(Context context, List<BookDetailResponse> recommand, List<BookDetailResponse> data) {
        this.context = context;
        this.recommand = recommand;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View convertView = null;
        if (viewType == BANNER_ONE) {
            convertView = LayoutInflater.from(context).inflate(R.layout.monthly_banner_layout, parent, false);
            viewHolder = new BannerViewHolder(convertView);
        }else if (viewType == DETAILS_OTHER) {
            convertView = LayoutInflater.from(context).inflate(R.layout.store_details_layout, parent, false);
            viewHolder = new DetailsViewHolder(convertView);
        }else {
            convertView = LayoutInflater.from(context).inflate(R.layout.store_details_layout, parent, false);
            viewHolder = new DetailsViewHolder(convertView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BannerViewHolder) {
            final BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            // With a null or empty recommand list the banner row is left unbound.
            if (recommand != null && recommand.size() != 0) {
                if (images == null) {
                    images = new ArrayList<String>();
                }
                // Cleared before refilling so that rebinding the banner does not add the covers
                // twice.
                images.clear();
                for (int i = 0; i <recommand.size() ; i++) {
                    images.add(recommand.get(i).getHorizontal_cover());
                }
                // The label is chosen again on every banner bind, so a login or subscription
                // change shows once the row is rebound.
                IsVip(bannerViewHolder.gotoMonthly_text);
                initBanner(bannerViewHolder.banner, recommand, bannerViewHolder.book_name);
            }
        }else if (holder instanceof DetailsViewHolder) {
            DetailsViewHolder detailsViewHolder = (DetailsViewHolder) holder;
            // Row 1 maps to data index 0, because row 0 is the banner.
            final BookDetailResponse response = data.get(position - 1);
            detailsViewHolder.author_name.setText(response.getAuthor_name());
            detailsViewHolder.book_name.setText(response.getBook_name());
            detailsViewHolder.book_describe.setText(response.getBook_intro());
            // The card shows the class name of the first entry of the book's category list.
            detailsViewHolder.book_cate.setText(((ChoiceBean.BookCategoryBean) response.getBook_category().get(0)).getClass_name());
            // A true finish flag shows "完本", otherwise "连载".
            detailsViewHolder.book_state.setText(response.getBook_finish_flag()?"完本":"连载");
            // The byte count of the content is shown as formatted by Util.getFloat.
            detailsViewHolder.book_num.setText(Util.getFloat(response.getBook_content_byte()));
            GlideUtils.loadImage(detailsViewHolder.book_cover, response.getBook_image(), context);

            // Rows 4, 8, 12 and so on show line2 instead of line1; rows 1 to 3 show line1.
            if (position % 4 == 0) {
                detailsViewHolder.line1.setVisibility(View.GONE);
                detailsViewHolder.line2.setVisibility(View.VISIBLE);
            }else {
                detailsViewHolder.line1.setVisibility(View.VISIBLE);
                detailsViewHolder.line2.setVisibility(View.GONE);
            }
            // Only the first card shows the title bar, with the heading "编辑推荐" and the small
            // subtitle hidden; every later card hides the whole bar.
            if (position == 1) {
                detailsViewHolder.store_title_bar.setVisibility(View.VISIBLE);
                detailsViewHolder.cate_title_small.setVisibility(View.GONE);
                detailsViewHolder.cate_title.setText("编辑推荐");
            } else {
                detailsViewHolder.store_title_bar.setVisibility(View.GONE);
            }
            detailsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //如果url不为空，就跳转
                    if (!TextUtils.isEmpty(response.getBook_url())) {
                        Uri uri = Uri.parse(response.getBook_url());
                        // Only the "url" query parameter of the book link is opened; if the link
                        // has none, getQueryParameter returns null and that null is passed on.
                        jumpUrl = uri.getQueryParameter("url");
                        ActivityUtil.toWebViewActivity(context, jumpUrl);
                    }
                }
            });
        }
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder{
        private MZBannerView banner;
        private TextView gotoMonthly_text;//点击，去充值，或续费
        private TextView book_name;
        public BannerViewHolder(View itemView) {
            super(itemView);
            banner = (MZBannerView) itemView.findViewById(R.id.banner);
            gotoMonthly_text = (TextView) itemView.findViewById(R.id.gotoMonthly_text);
            book_name = (TextView) itemView.findViewById(R.id.book_name);

            // The listener is set once per holder, not per bind; AppUtil.isLogin(context) decides
            // whether the open-VIP screen starts.
            gotoMonthly_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //已登录时跳转到开通包月页面
                    if (AppUtil.isLogin(context)) {
                        ActivityUtil.toCommonActivity(context, OpenVipActivity.class);
                    }
                }
            });
        }
    }

    private void IsVip(TextView textView){
        // A logged-in user with a non-zero monthly type gets "续费包月" (renew); everyone else gets
        // "立即开通".
        if (AppUtil.isLogin() && UserBean.getInstance().getMonthly_type() != 0) {
            textView.setText("续费包月");
        }else {
            textView.setText("立即开通");
        }
    }

    private class DetailsViewHolder extends RecyclerView.ViewHolder{
        private ImageView book_cover;//封面
        private TextView book_name, book_describe, author_name, book_state, book_cate, book_num;
        private TextView cate_title, cate_title_small;
        private View line1, line2;
        private LinearLayout store_title_bar;//分类标题
        public DetailsViewHolder(View itemView) {
            super(itemView);
            book_cover = (ImageView) itemView.findViewById(R.id.book_cover);
            store_title_bar = (LinearLayout) itemView.findViewById(R.id.store_title_bar);
            book_name = (TextView) itemView.findViewById(R.id.book_name);
            book_describe = (TextView) itemView.findViewById(R.id.book_describe);
            author_name = (TextView) itemView.findViewById(R.id.author_name);
            book_state = (TextView) itemView.findViewById(R.id.book_state);
            book_cate = (TextView) itemView.findViewById(R.id.book_cate);
            book_num = (TextView) itemView.findViewById(R.id.book_num);
            cate_title = (TextView) itemView.findViewById(R.id.cate_title);
            cate_title_small = (TextView) itemView.findViewById(R.id.cate_title_small);
            line1 = itemView.findViewById(R.id.line1);
            line2 = itemView.findViewById(R.id.line2);
        }
    }

    /**
     * Runs on every banner bind: it keeps 3 pages off screen, advances every 3000 ms, shows the
     * indicator and adds listeners, all inside a try block so that an exception is printed rather
     * than stopping the bind.
     */
    public void initBanner(MZBannerView banner, final List<BookDetailResponse> recommand, TextView book_name) {
        try {
            banner.getViewPager().setOffscreenPageLimit(3);
            banner.setDelayedTime(3000);
            banner.setIndicatorVisible(true);
            banner.addPageChangeLisnter(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            //banner的点击监听事件，如果存在url，就跳转
            banner.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
                @Override
                public void onPageClick(View view, int position) {
                    // Positions beyond the recommand list, or entries without a link, are ignored.
                    if (position < recommand.size() && !TextUtils.isEmpty(recommand.get(position).getBook_url())) {
                        Uri uri = Uri.parse(recommand.get(position).getBook_url());
                        jumpUrl = uri.getQueryParameter("url");
                        ActivityUtil.toWebViewActivity(context, jumpUrl);
                    }
                 }
            });
            // With no covers, no pages are set and the carousel is not started.
            if (images != null && images.size() > 0) {
                banner.setPages(images, new MZHolderCreator<com.dormetro.booklibrary.ui.adapter.holder.BannerViewHolder>() {
                    @Override
                    public com.dormetro.booklibrary.ui.adapter.holder.BannerViewHolder createViewHolder() {
                        return new com.dormetro.booklibrary.ui.adapter.holder.BannerViewHolder(2);
                    }
                });
                banner.start();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // Null or empty data gives 0 rows; otherwise one more than data, so 10 books give 11 rows.
        return data == null || data.size() == 0 ? 0 : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the banner; every other position is a book card.
        if (position == 0) {
            return BANNER_ONE;
        }else {
            return DETAILS_OTHER;
        }
    }
}
