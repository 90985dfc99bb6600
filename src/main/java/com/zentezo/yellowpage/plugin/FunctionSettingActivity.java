/*
 * Settings screen that shows every quick-service plugin from the shared PlugInsManager in one
 * list, fetched once in onCreate and handed to PlugInStateAdapter. It closes with the same exit
 * animation as the other yellow-page screens.
 */
package com.zentezo.yellowpage.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.plugin.view.PlugInStateAdapter;

/**
 * 快捷管理：列出全部快捷服务，逐个启用或停用
 */
public class FunctionSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asp_plugins_setting_layout);
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls finish directly, so the overridden finish still applies the exit
                // animation.
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_plugins_setting);
        listView.setAdapter(new PlugInStateAdapter(this, PlugInsManager.getInstance().getAllPlugInList()));
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the custom animation replaces the default one.
        overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
    }
}
