/*
 * Subclasses UmengMessageService so the Umeng push library can hand messages to this app through
 * onMessage, which receives each as an intent.
 */
package com.lorvidor.eatmelon.promote.pushService;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengMessageService;

public class PushIntentService extends UmengMessageService {

    @Override
    public void onMessage(Context context, Intent intent) {
        intent.getStringExtra("body");
    }
}
