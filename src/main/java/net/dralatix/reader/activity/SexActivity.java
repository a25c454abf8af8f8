/*
 * Reading-preference picker. Either button stores sex 1 (boy) or 2 (girl), clears the first-time
 * flag sextime and posts UpdateSexEnum, then closes.
 */
package net.dralatix.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dormetro.booklibrary.enumeration.UpdateSexEnum;

import net.dralatix.reader.MainActivity;
import net.dralatix.reader.R;
import net.dralatix.reader.utils.PreferenceHelper;

import de.greenrobot.event.EventBus;

/**
 * 选择阅读偏好（男/女）；第一次进入时选完去首页。
 */
public class SexActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex);
        findViewById(R.id.boy).setOnClickListener(this);
        findViewById(R.id.girl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read before the next lines clear it. It defaults to true, so a fresh install counts as
        // the first visit.
        boolean isFirstSex = PreferenceHelper.getBoolean("sextime", true);
        // Any view other than boy, which here means girl, stores 2.
        PreferenceHelper.putInt("sex", v.getId() == R.id.boy ? 1 : 2);
        PreferenceHelper.putBoolean("sextime", false);
        EventBus.getDefault().post(UpdateSexEnum.UpdateSexEnum);
        // Only the first choice opens MainActivity; later visits just finish and return to
        // whatever launched this screen.
        if (isFirstSex) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
