/*
 * A screen with no view of its own that WeChat opens with a result, either fresh or reused. In
 * both cases it passes the intent and itself as the event handler to the WeChatShare singleton,
 * then closes straight away. onResp turns the answer's error code into a success flag for the
 * share.
 */
package com.lorvidor.eatmelon.promote.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvidor.eatmelon.promote.share.WeChatShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this screen with its answer to a share; the answer goes to WeChatShare's callback.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatShare.getInstance().handleResponse(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one the
        // screen was created with.
        setIntent(intent);
        WeChatShare.getInstance().handleResponse(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK counts as success; a cancel, a denial or any other code reports false.
        WeChatShare.getInstance().onShareResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
    }
}
