/*
 * Shows a help overlay without a title bar over a dimmed background, and closes it through its
 * close button, reporting RESULT_OK to the caller.
 */
package com.syverio.aux.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syverio.alarm.AlarmViewActivity;
import com.syverio.alarmrun.R;

public class HelpInstallTranslucentActivity extends Activity {

    ImageView iv_x;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // With the dim flag, dimAmount 0.7 darkens what lies behind this window by 70 percent.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.help_install_translucent_activity);

        //click events
        iv_x = (ImageView)findViewById(R.id.closebtn);
        // The intent naming AlarmViewActivity is only returned as result data; it is not started
        // here.
        iv_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HelpInstallTranslucentActivity.this, AlarmViewActivity.class);
                setResult(Activity.RESULT_OK,i);
                HelpInstallTranslucentActivity.this.finish();
            }
        });

    }



}
