/*
 * A modal dialog asking whether to keep playing without Wi-Fi, with one button to continue and one
 * to stop. It cannot be cancelled by Back or by an outside touch, so it only closes after a button
 * click records a choice. Callers read getChoice() from a dismiss listener. A static flag
 * remembers that any instance has been shown.
 */
package com.lorvidor.eatmelon.promote.utilView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;

import com.lorvidor.eatmelon.promote.R;

public class NoWifiDialog extends Dialog implements View.OnClickListener {

    private PlayChoice choice;
    /**
     * Shared by all instances and never reset in this class, so once any instance is shown it
     * stays true for the rest of the process.
     */
    private static boolean shown = false;

    public enum PlayChoice {StopPlay, ContinuePlay}

    public NoWifiDialog(@NonNull Context context) {
        super(context, false, (DialogInterface.OnCancelListener) null);
        setContentView(R.layout.dialog_no_wifi);
        findViewById(R.id.btn_continue_play).setOnClickListener(this);
        findViewById(R.id.btn_stop_play).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        shown = true;
        // Clearing the choice after each show means getChoice() returns null until a button is
        // pressed, so an answer from an earlier showing is not reused.
        choice = null;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue_play:
                choice = PlayChoice.ContinuePlay;
                break;
            case R.id.btn_stop_play:
                choice = PlayChoice.StopPlay;
                break;
            default:
                break;
        }
        // Clicks on any other view leave the choice null, and the dialog stays open.
        if (choice != null) {
            dismiss();
        }
    }

    public PlayChoice getChoice() {
        return choice;
    }

    public static boolean isShownAlready(){
        return shown;
    }
}
