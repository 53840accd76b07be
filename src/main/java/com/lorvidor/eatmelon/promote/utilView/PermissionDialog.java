/*
 * A dialog with no title that asks the user to cancel or go to settings. A click stores the answer
 * and dismisses the dialog, and the caller reads getChoice() afterwards. The dialog is built
 * non-cancelable, so only the two buttons close it.
 */
package com.lorvidor.eatmelon.promote.utilView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lorvidor.eatmelon.promote.R;

public class PermissionDialog extends Dialog implements View.OnClickListener {
    public enum PermissionChoice {
        Cancel, OK
    };

    private Button cancelButton;
    private Button goSettingButton;

    private PermissionChoice choice;

    public PermissionDialog(Context context) {
        super(context, false, (DialogInterface.OnCancelListener) null);

        // The no-title feature has to be requested before setContentView, because the window
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);

        // The choice is set to null only here. Showing the same instance again keeps the earlier
        // answer until a new click replaces it.
        choice = null;
        bindButtons();
    }

    private void bindButtons() {
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        goSettingButton = findViewById(R.id.btn_go_setting);
        goSettingButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                choice = PermissionChoice.Cancel;
                break;
            case R.id.btn_go_setting:
                choice = PermissionChoice.OK;
                break;
            default:
                break;
        }
        // Once a button has set the choice, any later click also dismisses the dialog, even one
        // from an unknown view.
        if (choice != null) {
            dismiss();
        }
    }

    public PermissionChoice getChoice() {
        return choice;
    }
}
