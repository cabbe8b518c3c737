/*
 * A bottom-anchored download progress dialog that the user cannot dismiss. It shows a version and
 * description, then takes byte counts through updateView() and turns them into a 0–100 percentage
 * on a progress bar. Views are looked up in onCreate, which runs on the first show(), so show()
 * must come before any update. Each public entry point first checks that the hosting Activity is
 * not finishing, so mContext must be an Activity.
 */
package com.pelrimex.hizhua.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.util.StringUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.listener.TimeOverDialogListener;

public class DialogFileDown extends AlertDialog {

    private final String TAG = "DialogFileDown";
    private Context mContext;
    private RelativeLayout rl_main;

    private TimeOverDialogListener listener = null;
    private TextView tv_version;
    private Button bt_right;
    private TextView tv_content;
    private ProgressBar progressBar;

    /**
     * Holds the first non-zero total seen by updateView(). The size label is written only while
     * this is still 0.
     */
    private long finishedSize = 0;
    private long totalSize = 0;
    /**
     * Last percentage pushed to the bar, so an unchanged value is not set again.
     */
    int progress = 0;

    private TextView tv_size;

    public DialogFileDown(Context context) {
        super(context, R.style.dialog_my);
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Neither back nor outside touches can close it; only closeSlef() or code elsewhere can.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        getWindow().setContentView(R.layout.dialog_file_down);//设置弹出的内容布局
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayUtil.getScreenWidth();
        // Height keeps a 420:300 ratio to the full screen width, e.g. 1080 wide gives 1080*300/420
        // = 771 after integer division.
        params.height = params.width * 300 / 420;

        LogUtils.error(TAG, "width:" + params.width + "   height:" + params.height);
        getWindow().setAttributes(params);

        init();
    }

    private void init() {

        bt_right = (Button) findViewById(R.id.bt_right);
        tv_size = (TextView) findViewById(R.id.tv_size);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        this.tv_version = (TextView) findViewById(R.id.tv_version);
        this.tv_content = (TextView) findViewById(R.id.tv_content);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    public void show(String version, String content, TimeOverDialogListener listener) {
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        // A visible dialog is dismissed and shown again, so a repeated call restarts it with the
        // new texts.
        if (isShow()) {
            this.dismiss();
        }

        // show() must run first: it triggers onCreate on the first call, and the text views are
        // null until then.
        this.show();


        // An empty or null version or content is shown as the fixed placeholder text instead.
        if (StringUtils.isEmpty(version)) {
            tv_version.setText("未知");
        } else {
            tv_version.setText(version);
        }

        if (StringUtils.isEmpty(content)) {
            tv_content.setText("未知");
        } else {
            tv_content.setText(content);
        }

        this.listener = listener;

    }


    public void closeSlef() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }


    /**
     * 设置大小
     *
     * @param finishedSize
     * @param totalSize
     */
    public void updateView(long finishedSize, long totalSize) {

        // Updates are ignored while the dialog is hidden or its Activity is finishing.
        if (!isShow()) return;

        if (this.totalSize == 0) {
            this.totalSize = totalSize;
            if (tv_size != null)
                tv_size.setText(ObjectConverter.formatSize(totalSize));
        }

        // Returns before the division so a zero total cannot cause a divide-by-zero; the bar then
        // stays where it was.
        if (totalSize == 0)
            return;

        // The multiply by 100 happens first so integer division keeps the precision, e.g. 512 of
        // 2048 bytes gives 51200/2048 = 25.
        int p = (int) ((finishedSize * 100) / (totalSize));
        if (this.progress != p) {
            this.progress = p;
            if (progressBar != null)
                progressBar.setProgress(p);
        }

    }

    private boolean isShow() {
        if (((Activity) mContext).isFinishing()) {
            return false;
        }

        if (!this.isShowing()) {
            return false;
        }
        return true;
    }

    /**
     * 开始下载
     */
    public void start() {
        // Moves the bar only; the cached progress and totalSize keep their values.
        if (progressBar != null)
            progressBar.setProgress(0);
    }

    /**
     * 下载完成
     */
    public void complete() {
        if (progressBar != null)
            progressBar.setProgress(100);
    }
}
