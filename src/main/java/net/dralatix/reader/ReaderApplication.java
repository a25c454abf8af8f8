package net.dralatix.reader;

import android.app.Application;

import com.dormetro.booklibrary.config.HuaXiSDK;
import com.dormetro.booklibrary.util.AppUtil;

import net.dralatix.reader.listener.ChannelListener;

public class ReaderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.init(this);
        HuaXiSDK.getInstance().setChannelListener(new ChannelListener(this));
    }
}
