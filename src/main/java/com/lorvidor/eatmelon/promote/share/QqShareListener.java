/*
 * Receives QQ share results through IUiListener; completion, error and cancel are all ignored.
 */
package com.lorvidor.eatmelon.promote.share;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

 class QqShareListener implements IUiListener {

	@Override
	public void onComplete(Object o) {

	}

	@Override
	public void onError(UiError e) {

	}

	@Override
	public void onCancel() {

	}
}
