/*
 * Base activity that is on the T event bus from onCreate until onDestroy.
 */
package com.lanreto.frame.base;

import android.app.Activity;
import android.os.Bundle;

import com.lanreto.frame.T;

import org.greenrobot.eventbus.Subscribe;

public class TBaseActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects a subscriber with no @Subscribe method. The empty rec gives every
        // subclass one.
        T.evenbus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        T.evenbus().unRegisterTagForObj(this);
    }


    /**
     * 请选择对应的事件TAG
     *
     * @param msg
     */
    @Subscribe
    public void rec(String msg) {
    }
}
