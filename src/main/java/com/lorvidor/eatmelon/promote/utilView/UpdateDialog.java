/*
 * Dialog that offers a newer app version, filled from the CheckLatestRsp given to the constructor.
 * onCreate inflates the layout, widens the window to the screen width, and writes the version,
 * size, update time and release notes into their views. One listener serves both buttons. Close
 * only dismisses. Install builds an AppUpdateDialog from the same info and then dismisses this
 * dialog.
 */
package com.lorvidor.eatmelon.promote.utilView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorvidor.eatmelon.promote.R;
import com.lorvidor.eatmelon.promote.network.app.CheckLatestRsp;
import com.lorvidor.eatmelon.promote.update.AppUpdateDialog;

/**
 * @Description App更新提示框
 */
public class UpdateDialog extends Dialog {

    private Context        context;
    private ImageButton    closeButton;
    private TextView       versionView;
    private TextView       sizeView;
    private TextView       timeView;
    private TextView       contentView;
    private Button         installButton;
    private AppUpdateDialog         installer;

    private CheckLatestRsp latestInfo;

    public UpdateDialog(Context context, CheckLatestRsp latestInfo) {
        super(context);
        // requestWindowFeature has to come before setContentView, which only happens later in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.latestInfo = latestInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(LayoutInflater.from(context).inflate(R.layout.view_dialog_update_app, null));
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Only the width is forced to the screen width; the height keeps whatever the window
        // attributes already held.
        lp.width = d.widthPixels; // 宽度为屏幕宽度
        dialogWindow.setAttributes(lp);
        closeButton = findViewById(R.id.close_update_dialog_button);
        closeButton.setOnClickListener(clickListener);

        versionView = findViewById(R.id.version_new_version);
        // The version is appended directly after the localized prefix string, with nothing
        // inserted between them.
        versionView.setText(context.getResources().getString(R.string.app_find_new_version) + latestInfo.getVersion());
        sizeView = findViewById(R.id.version_new_size);
        // The size is shown as getAppSize's value followed by an M suffix.
        sizeView.setText(latestInfo.getAppSize() + "M");
        timeView = findViewById(R.id.version_new_update_time);
        timeView.setText(latestInfo.getUpdateTimeStr());
        contentView = findViewById(R.id.version_new_content);
        contentView.setText(latestInfo.getDocument());
        installButton = findViewById(R.id.btn_install_new_app);
        installButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both buttons share this listener, so it tells them apart by view id; any other id is
            // ignored.
            switch (v.getId()) {
                case R.id.close_update_dialog_button:
                    dismiss();
                    break;
                case R.id.btn_install_new_app:

                    // The AppUpdateDialog is created before this dialog is dismissed, and the
                    // field keeps a reference to it.
                    installer = new AppUpdateDialog(context, latestInfo);
                    dismiss();

                    break;
                default:
                    break;

            }
        }
    };

}
