/*
 * Explains an account block by showing one of two prepared layout sections, chosen from the status
 * and times extras of the starting intent.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvolix.poppy.lib.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppForbiddenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_forbidden_layout);

		View forbiddenL3 = findViewById(R.id.app_forbidden_l3);
		View forbiddenL4 = findViewById(R.id.app_forbidden_l4);
		
		Bundle args = getIntent().getExtras();

		int reson_type = args.getInt("status");
		long times = args.getLong("times");
		
		// Status 203 shows the dated one-week ban section. Any other status shows the l4 section.
		if (reson_type == 203) {
			forbiddenL3.setVisibility(View.VISIBLE);
			
			TextView forbiddenDate = (TextView) findViewById(R.id.app_forbidden_l3_date);
			Date echo_date;
			// times is an epoch-millisecond end date. A value of 0 or less, including an absent
			// extra read through getLong's default of 0, falls back to the current date.
			if (times > 0) 
				echo_date = new Date(times);
			else 
				echo_date = new Date();
			
			forbiddenDate.setText(String.format("因此将你的账号封禁1周（到%s），在此期间，你将无法登录和使用咔嚓。",  
					new SimpleDateFormat("yyyy年MM月dd日").format(echo_date)));
		} else {
			forbiddenL4.setVisibility(View.VISIBLE);
		}
	}
}
