/*
 * Logs how the app was started and how long it has been since process start. It then forwards
 * every launch extra to the feed screen, logs a start-complete event and finishes itself.
 */
package com.lorvidor.eatmelon.promote;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.lorvidor.eatmelon.promote.param.event.AppStartCompleteEvent;
import com.lorvidor.eatmelon.promote.param.event.AppStartEvent;
import com.lorvidor.eatmelon.promote.util.Constants;
import com.lorvidor.eatmelon.promote.util.LogSender;

/**
 * The launcher: hands its launch extras (a push's vid, cid and from among them) on to the feed.
 */
public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long startTime = System.currentTimeMillis();

        LogSender logSender = LogSender.getInstance(context);
        Constants.LaunchSource source = "Push".equals(getIntent().getStringExtra("from"))
                ? Constants.LaunchSource.Push : Constants.LaunchSource.Normal;
        // Milliseconds of elapsedRealtime since MainApplication.onCreate recorded its start.
        logSender.send(new AppStartEvent(source, SystemClock.elapsedRealtime() - MainApplication.startElapsedRealtime));

        Intent intent = new Intent(this, PlayVideoActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);

        // Integer division truncates to whole seconds, so 1999 ms becomes 1.
        logSender.send(new AppStartCompleteEvent((int) ((System.currentTimeMillis() - startTime) / 1000)));
        finish();
    }
}
