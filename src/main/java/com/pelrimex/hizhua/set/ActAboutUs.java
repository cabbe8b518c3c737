/*
 * Shows the about-us screen with its title bar and a version line built from the app's version
 * name, and ignores handler messages.
 */
package com.pelrimex.hizhua.set;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.AppInfo;
import com.xy.lib.app.ResourceUtil;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.hizhua.R;

/**
 * About-us screen: the app's version and the contact texts.
 */
public class ActAboutUs extends BaseActivity {

    @BindView(R.id.tv_version)
    TextView tv_version;

    /**
     * No message is acted on here.
     */
    @Override
    protected void receiveMessage(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about_us);
        init();
    }

    private void init() {
        // Binding must follow setContentView, since tv_version is looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        initTopBar(R.string.t_about_us);
        // about_version is a format string whose argument is the version name.
        tv_version.setText(ResourceUtil.formatString(R.string.about_version, AppInfo.getVersionName()));
    }
}
