/*
 * Displays the agreement text from a parcelable extra, below a title bar padded for the status
 * bar, with a back control.
 */
package com.lorvidor.eatmelon.promote;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.eatmelon.promote.network.agreement.UserAgreementData;

/**
 * Shows the user agreement that the settings screen fetched, handed over as the "data" extra.
 */
public class UserAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);

		RelativeLayout titleLayout = findViewById(R.id.layout_setting_title);
		// Pushes the title below the status bar; statusBarHeight is inherited from BaseActivity.
		titleLayout.setPadding(0, statusBarHeight, 0, 0);
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen as the system back key would.
				onBackPressed();
			}
		});

		UserAgreementData data = getIntent().getParcelableExtra("data");
		((TextView) findViewById(R.id.user_agreement_text)).setText(data.getAgreement());
	}
}
