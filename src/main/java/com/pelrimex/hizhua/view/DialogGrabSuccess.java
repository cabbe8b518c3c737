/*
 * A "grab succeeded" dialog that sizes its images from the screen width and shows a highlighted
 * item name. init() computes the image sizes and margins from one width and wires the close view
 * and the operate button to the TimeOverDialogListener, or to close() when there is none. show()
 * loads the images, builds the text and starts a blink animation, and it needs mContext to be an
 * Activity.
 */
package com.pelrimex.hizhua.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.Base.BaseDialog;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.HtmlUtils;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.core.AnimationHelper;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.hizhua.R;
import com.pelrimex.listener.TimeOverDialogListener;

/**
 * 抓取成功
 */
public class DialogGrabSuccess extends BaseDialog {

    private TextView tv_content;
    private Button bt_operate;
    private View view_top;
    private ImageView iv_twinkle;
    private ImageView iv_bar;

    private TimeOverDialogListener listener = null;

    public DialogGrabSuccess(Context mContext) {
        super(mContext, R.style.dialog_my);
        this.mContext = mContext;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(true);
        // Back cannot cancel it, but an outside touch can.
        setCancelable(false);
        getWindow().setContentView(R.layout.dialog_grab_success);//设置弹出的内容布局
        init();
    }

    private void init() {

        int width = DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(60);
        setDialogSize(width, 0);

        bt_operate = (Button) findViewById(R.id.bt_operate);
        tv_content = (TextView) findViewById(R.id.tv_content);

        iv_twinkle = (ImageView) findViewById(R.id.iv_twinkle);
        iv_bar = (ImageView) findViewById(R.id.iv_bar);

        view_top  = findViewById(R.id.view_top);

        // Both images are scaled from the dialog width. For a width of 900, iv_twinkle gets
        // 900*626/943 = 597 after integer division.
        int w = width  * 626/ 943;

        // The bar width first removes 100dp; if dp2px(100) were 300 with a width of 900, this is
        // 600*378/642 = 353.
        int w_bar = ( width - DisplayUtil.dp2px(100))*378/642;

        ViewUtil.setSize(iv_bar,  w_bar);
        ViewUtil.setSize(iv_twinkle, w);


        // The "- +" is a subtraction of dp2px(80) from w. With w = 597 and dp2px(80) = 240, the
        // second margin argument is 357.
        ViewUtil.setMargin(view_top,0,w - + DisplayUtil.dp2px(80), 0, 0 );
        // Half the twinkle width is passed as the bar's second margin argument, e.g. 597/2 = 298.
        ViewUtil.setMargin(iv_bar, DisplayUtil.dp2px(50), w/2 , DisplayUtil.dp2px(50), 0 );

        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                } else close();
            }
        });

        bt_operate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickRightButton();
                } else close();

            }
        });

    }


    /**
     * @param content  内容
     * @param listener
     */
    public void show(String content, TimeOverDialogListener listener) {

        // Stops early when showDialog() reports failure, so nothing is loaded and the listener is
        // not replaced.
        if (!showDialog()) {
            return;
        }

        ImageLoader.loadResImageWithOption((Activity)mContext, R.drawable.img_dialog_grab_twinkle , iv_twinkle);
        ImageLoader.loadResImageWithOption((Activity)mContext, R.drawable.img_dialog_grab_title , iv_bar);

        // The content is wrapped in Chinese quotation marks and coloured with font_red as HTML,
        // then parsed back into styled text below.
        String content_ = HtmlUtils.colorText( R.color.font_red, "“"+ content +"”");

        // Clearing first keeps a repeated show() from appending onto the previous message before
        // the fixed string, a line break and the item are added.
        tv_content.setText("");
        tv_content.append(ResourceUtil.getString(R.string.text_grab_content));
        tv_content.append("\r\n");
        tv_content.append(HtmlUtils.fromHtml(content_));


        this.listener = listener;

        // The 200 is passed to AnimationHelper.startBlink together with the twinkle image.
        AnimationHelper.startBlink(iv_twinkle, 200);

    }

}
