/*
 * Keeps at most one short toast alive, cancelling the previous one before each new message so that
 * messages replace each other instead of queuing.
 */
package com.lorvidor.eatmelon.promote.utilView;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    public static void show(Context context,String str){
        cancel();
        // cancel() has just cleared the field, so this branch always runs and every call builds a
        // new toast with the current text.
        if (toast == null) {
            toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void cancel(){
        if (toast != null) {
            toast.cancel();
            toast =null;
        }
    }
}
