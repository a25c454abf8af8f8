/*
 * Initialises shared state at process start: AppUtil and the LitePal database first, then one
 * ChannelListener registered both as the SDK's channel listener and as the pay callback.
 */
package net.dralatix.reader;

import android.app.Application;

import com.dormetro.booklibrary.config.HuaXiSDK;
import com.dormetro.booklibrary.listener.ListenerManager;
import com.dormetro.booklibrary.util.AppUtil;

import net.dralatix.reader.listener.ChannelListener;

import org.litepal.LitePal;

public class ReaderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.init(this);
        LitePal.initialize(this);
        // A single object serves both roles and keeps the Application as its context.
        ChannelListener listener = new ChannelListener(this);
        HuaXiSDK.getInstance().setChannelListener(listener);
        ListenerManager.getInstance().setHuaWeiPayCallBack(listener);
    }
}
