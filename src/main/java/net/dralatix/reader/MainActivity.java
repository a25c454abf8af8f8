/*
 * Host home screen built on the library's HomeActivity. When it is launched with the advertisement
 * extra set to 1, it also opens the web page whose address is stored under splash_img_url.
 */
package net.dralatix.reader;

import android.os.Bundle;

import com.dormetro.booklibrary.ui.activity.HomeActivity;

import net.dralatix.reader.utils.PreferenceHelper;
import net.dralatix.reader.utils.SideActivityUtil;

/**
 * 宿主首页。点了启动图（advertisement=1）时打开启动图的 H5 页。
 */
public class MainActivity extends HomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other value, or a missing extra (default 0), just shows the home screen.
        if (getIntent().getIntExtra("advertisement", 0) == 1) {
            SideActivityUtil.toSideWevViewActivity(this, PreferenceHelper.getString("splash_img_url", ""));
        }
    }
}
