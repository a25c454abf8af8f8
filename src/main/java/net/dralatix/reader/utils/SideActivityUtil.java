/*
 * Opens SideWebViewActivity for a URL and builds TextView text in which chosen substrings are
 * colored and made into tappable links. Each getSpannableTextColor overload makes two passes over
 * msg: first it colors every indicator that occurs, then, for each title that occurs, it lays a
 * ClickableSpan over the matching indicator's range. At tap time each link checks connectivity and
 * calls one of the two launchers, either with a remote agreement page or with a local page flagged
 * as local. The finished text goes onto the TextView with LinkMovementMethod, and any exception is
 * caught and printed.
 */
package net.dralatix.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import net.dralatix.reader.activity.SideWebViewActivity;

/**
 * 界面跳转辅助类
 */
public class SideActivityUtil {


    /**
     * Sends only the URL extra, so SideWebViewActivity sees no IS_LOCAL value and falls back on
     * whatever default it reads for that flag.
     */
    public static void toSideWevViewActivity(Context context, String url) {
        Log.d("toSideWevViewActivity", "url=" + url);
        Intent webActivity = new Intent(context, SideWebViewActivity.class);
        webActivity.putExtra(SideWebViewActivity.URL, url);
        context.startActivity(webActivity);
    }

    /**
     * Adds the IS_LOCAL flag to the same launch; the link handlers below pass true only for their
     * offline pages, an android_asset file or a library constant.
     */
    public static void toSideWevViewActivity(Context context, String url, boolean isLocal) {
        Log.d("toSideWevViewActivity", "url=" + url);
        Intent intent = new Intent(context, SideWebViewActivity.class);
        intent.putExtra(SideWebViewActivity.URL, url);
        intent.putExtra(SideWebViewActivity.IS_LOCAL, isLocal);
        context.startActivity(intent);
    }


    /**
     * 分别对字符串中指定位置的文字变色
     *
     * @param msg         文本
     * @param indicatorOne 第一个指定字符串
     * @param indicatorTwo 第二个指定字符串
     * @param title        标题
     * @param titleTwo   2标题
     * @param color       颜色
     */
    public static void getSpannableTextColor(final Activity context, final TextView tv, String msg, String indicatorOne,
                                             String indicatorTwo, final String title, final String titleTwo, final int color) {
        // Everything from the guard to setText sits inside the try, so a failure at any step
        // leaves tv showing its previous text.
        try {
            // Empty or null msg, or a null tv, returns without touching the view; context is not
            // checked here.
            if (TextUtils.isEmpty(msg) || tv == null) {
                return;
            }
            // The builder holds the same characters as msg and is never edited, so offsets found
            // with msg.indexOf stay valid for setSpan.
            SpannableStringBuilder styledText = new SpannableStringBuilder(msg);
            //第一个
            if (!TextUtils.isEmpty(indicatorOne) && msg.contains(indicatorOne)) {
                // indexOf finds only the first match: with msg "Read A and A" and indicatorOne
                // "A", the span covers index 5 to 6 and the later A stays uncolored.
                int startIndexOne = msg.indexOf(indicatorOne);
                int indexEndOne = startIndexOne + indicatorOne.length();
                // color is treated as a color resource id and resolved through the Activity's
                // resources, so a raw ARGB value would throw Resources.NotFoundException and land
                // in the catch. EXCLUSIVE_INCLUSIVE would only matter if text were inserted later,
                // which never happens here.
                styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)),
                        startIndexOne, indexEndOne, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            //第二个
            if (!TextUtils.isEmpty(indicatorTwo) && msg.contains(indicatorTwo)) {
                // If indicatorTwo equals indicatorOne, both spans land on the same first
                // occurrence.
                int startIndexTwo = msg.indexOf(indicatorTwo);
                int indexEndTwo = startIndexTwo + indicatorTwo.length();
                styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)),
                        startIndexTwo, indexEndTwo, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            //第1个变色
            if (!TextUtils.isEmpty(title) && msg.contains(title)) {
                // Only title is checked here; the range still needs indicatorOne to occur in msg.
                // If it does not, indexOf returns -1 and setSpan throws, while a null indicatorOne
                // makes indexOf throw, and either way the catch skips setText.
                int linkStartOne = msg.indexOf(indicatorOne);
                int linkEndOne = linkStartOne + indicatorOne.length();
                // EXCLUSIVE_EXCLUSIVE keeps the clickable range fixed to exactly the indicator's
                // characters.
                styledText.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The super call applies the default link color and underline; the next
                        // line replaces that color so the link matches the foreground span set in
                        // the first pass.
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(color));
                        /**设置文本下划线*/
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View view) {
                        // Connectivity is checked on each tap, not when the text is built, so the
                        // page chosen follows the network state at the moment of the click.
                        if (com.dormetro.booklibrary.util.Util.getNetConnectState(context)) {
                            toSideWevViewActivity(context, "https://s.bookserver.example/server_agreement?p=3&format=html");
                        } else {
                            // Passing true marks the bundled asset page as local for the web view
                            // activity.
                            toSideWevViewActivity(context, "file:///android_asset/service_agreement.html", true);
                        }

                    }
                }, linkStartOne, linkEndOne, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            //第二个变色
            if (!TextUtils.isEmpty(titleTwo) && msg.contains(titleTwo)) {
                // titleTwo only gates the link; the range comes from indicatorTwo, with the same
                // rule that it must occur in msg.
                int linkStartTwo = msg.indexOf(indicatorTwo);
                int linkEndTwo = linkStartTwo + indicatorTwo.length();
                styledText.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(color));
                        /**设置文本下划线*/
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View view) {
                        if (com.dormetro.booklibrary.util.Util.getNetConnectState(context)) {
                            toSideWevViewActivity(context, "https://s.bookserver.example/server_agreement?p=1&format=html");
                        } else {
                            toSideWevViewActivity(context, com.dormetro.booklibrary.util.Constants.PRIVACY_POLICY_LOCAL, true);
                        }

                    }
                }, linkStartTwo, linkEndTwo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (null != styledText) {
                tv.setText(styledText);
                // Without LinkMovementMethod, ClickableSpan.onClick never fires: the links are
                // drawn, but taps do nothing.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            // Catches index errors from a missing indicator, a NullPointerException from a null
            // indicator, and unknown color ids alike; none of these reach the caller.
            e.printStackTrace();
        }
    }

    /**
     * 每个字符串中指定位置的文字变色
     *
     * @param msg         文本
     * @param indicatorOne 第一个指定字符串
     * @param indicatorTwo 第二个指定字符串
     * @param indicatorThree 第三个指定字符串
     * @param title        1标题
     * @param titleTwo   2标题
     * @param titleThree 3标题
     * @param color       颜色
     */
    public static void getSpannableTextColor(final Activity context, final TextView tv, String msg, String indicatorOne,
                                             String indicatorTwo, String indicatorThree, final String title, final String titleTwo,
                                             final String titleThree, final int color) {
        // Uses the same two-pass scheme with a third indicator and title pair, whose link opens a
        // third remote agreement page or the permission-specification local page.
        try {
            if (TextUtils.isEmpty(msg) || tv == null) {
                return;
            }
            SpannableStringBuilder styledText = new SpannableStringBuilder(msg);
            //第一个
            if (!TextUtils.isEmpty(indicatorOne) && msg.contains(indicatorOne)) {
                int startIndexOne = msg.indexOf(indicatorOne);
                int indexEndOne = startIndexOne + indicatorOne.length();
                styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)),
                        startIndexOne, indexEndOne, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            //第二个
            if (!TextUtils.isEmpty(indicatorTwo) && msg.contains(indicatorTwo)) {
                int startIndexTwo = msg.indexOf(indicatorTwo);
                int indexEndTwo = startIndexTwo + indicatorTwo.length();
                styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)),
                        startIndexTwo, indexEndTwo, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            //第三个
            if (!TextUtils.isEmpty(indicatorThree) && msg.contains(indicatorThree)) {
                // Colored on its own, whether or not titleThree is present in msg.
                int startIndexThree = msg.indexOf(indicatorThree);
                int indexEndThree = startIndexThree + indicatorThree.length();
                styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)),
                        startIndexThree, indexEndThree, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            //第1个变色
            if (!TextUtils.isEmpty(title) && msg.contains(title)) {
                // As in the first pass, only title gates this link, and the range still depends on
                // indicatorOne occurring in msg.
                int linkStartOne = msg.indexOf(indicatorOne);
                int linkEndOne = linkStartOne + indicatorOne.length();
                styledText.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(color));
                        /**设置文本下划线*/
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View view) {
                        if (com.dormetro.booklibrary.util.Util.getNetConnectState(context)) {
                            toSideWevViewActivity(context, "https://s.bookserver.example/server_agreement?p=3&format=html");
                        } else {
                            toSideWevViewActivity(context, "file:///android_asset/service_agreement.html", true);
                        }

                    }
                }, linkStartOne, linkEndOne, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //第二个变色
            if (!TextUtils.isEmpty(titleTwo) && msg.contains(titleTwo)) {
                // The range comes from indicatorTwo; titleTwo only decides whether the link is
                // added.
                int linkStartTwo = msg.indexOf(indicatorTwo);
                int linkEndTwo = linkStartTwo + indicatorTwo.length();
                styledText.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(color));
                        /**设置文本下划线*/
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View view) {
                        if (com.dormetro.booklibrary.util.Util.getNetConnectState(context)) {
                            toSideWevViewActivity(context, "https://s.bookserver.example/server_agreement?p=1&format=html");
                        } else {
                            toSideWevViewActivity(context, com.dormetro.booklibrary.util.Constants.PRIVACY_POLICY_LOCAL, true);
                        }

                    }
                }, linkStartTwo, linkEndTwo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //第三个变色
            if (!TextUtils.isEmpty(titleThree) && msg.contains(titleThree)) {
                // titleThree only decides whether this link is added; the range comes from
                // indicatorThree, which must occur in msg or setSpan throws.
                int linkStartThree = msg.indexOf(indicatorThree);
                int linkEndThree = linkStartThree + indicatorThree.length();
                styledText.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(color));
                        /**设置文本下划线*/
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View view) {
                        // Util has no import and no package qualifier, so it resolves to a class
                        // in this package, not to the library Util that the other handlers name in
                        // full.
                        if (Util.getNetConnectState(context)) {
                            toSideWevViewActivity(context, "https://s.bookserver.example/server_agreement?p=2&format=html");
                        } else {
                            // The local fallback comes from the library's Constants rather than an
                            // asset path written inline.
                            toSideWevViewActivity(context, com.dormetro.booklibrary.util.Constants.PERMISSTION_SPECIFIATION_LOCAL, true);
                        }

                    }
                }, linkStartThree, linkEndThree, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            if (null != styledText) {
                tv.setText(styledText);
                // As in the first overload, this must follow setText for the links to respond to
                // taps.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            // Only printed, so the caller cannot tell whether the styled text was applied.
            e.printStackTrace();
        }
    }
}
