/*
 * A bottom-anchored dialog for typing and sending barrage text, with quick phrases built from a
 * JSON template list stored in Prefs. show opens the keyboard and starts a TickTimer. Each tick
 * compares the window's on-screen y with hideBottom, the y recorded at the first global layout.
 * isFirstIn ignores the resting position until the window has been seen elsewhere once. After
 * that, a return to hideBottom passes the current text to onDanMuTextBack, or dismisses when there
 * is no listener.
 */
package com.pelrimex.hizhua.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.Base.BaseDialog;
import com.xy.lib.app.Prefs;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.input.KeyboardUtil;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.ListUtil;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.StringUtils;
import com.xy.lib.util.TickTimer;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.BarrageTemplateInfo;

import java.util.List;

/**
 * 弹幕对话框
 */
public class DialogDanMu extends BaseDialog implements TickTimer.TickListener {

    private final String TAG = getClass().getSimpleName();

    private LinearLayout ll_phrase;
    private EditText et_danmu;
    private Button view_send;
    private LinearLayout ll_2;
    private onDialogDanMuListener listener = null;

    private Context mContext;

    /**
     * Send gets text from the send button or a tapped phrase; back gets the unsent text when the
     * window returns to its resting position.
     */
    public interface onDialogDanMuListener {
        public void onDanMuTextSend(String content);

        public void onDanMuTextBack(String content);
    }

    public DialogDanMu(Context mContext) {
        super(mContext, R.style.dialog_no_border);
        this.mContext = mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        init();
    }

    private TickTimer timer;

    /**
     * Stops polling before the window goes away; show relies on this when it re-shows an open
     * dialog.
     */
    @Override
    public void dismiss() {
        if (timer != null)
            timer.stop();
        super.dismiss();
    }

    /**
     * Screen y of the decor view at rest; 0 means not measured yet.
     */
    private int hideBottom = 0;

    private void init() {

        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16, and older versions use the
                // older name. Removing the listener means only the first layout is measured.
                if (Build.VERSION.SDK_INT > 15) {
                    getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int[] location = new int[2];
                getWindow().getDecorView().getLocationOnScreen(location);
                hideBottom = location[1];
                LogUtils.error(TAG, "onGlobalLayout:hideBottom:" + hideBottom + "   " + location[1]);
            }
        });

        getWindow().setContentView(R.layout.dialog_send_danmu);
        // Clearing this flag lets the window interact with the input method for et_danmu.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setGravity(Gravity.BOTTOM);
        setDialogSize(DisplayUtil.getScreenWidth(), 0);

        ll_phrase = (LinearLayout) findViewById(R.id.ll_phrase);
        et_danmu = (EditText) findViewById(R.id.et_danmu);

        findViewById(R.id.view_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent text is cleared from the field; without a listener the button just closes
                // the dialog.
                if (listener != null) {
                    listener.onDanMuTextSend(ViewUtil.getText(et_danmu));
                    et_danmu.setText("");
                } else {
                    close();
                }
            }
        });

    }

    private boolean isFirstIn = true;

    public void show(onDialogDanMuListener l) {

        // mContext must be an Activity; nothing happens while it is finishing.
        if (((Activity) mContext).isFinishing())
            return;

        if (isShowing()) {
            dismiss();
        }
        show();

        // Reset after show so the new session waits for the window to move before treating the
        // resting position as a back event.
        isFirstIn = true;
        listener = l;
        addPhraseList();
        KeyboardUtil.showKeyboard(et_danmu, 100);
        // A new timer per show, calling onTimerRun on each tick.
        timer = new TickTimer();
        timer.start(this, 0, 300);
    }

    @Override
    public void hide() {
        if (isShow()) {
            dismiss();
        }
    }

    private void addPhraseList() {

        // Phrases are built once per dialog instance; later shows reuse the existing views.
        int count = ll_phrase.getChildCount();
        if (count > 0)
            return;

        ll_phrase.removeAllViews();

        String json = Prefs.getString2(ResourceUtil.getString4(R.string.p_barrage_template), null);
        if (!StringUtils.isBlank(json)) {
            List<BarrageTemplateInfo> list = JsonUtils.parseArray(json, BarrageTemplateInfo.class);
            // A list with no entries makes the stored template an empty string, which the blank
            // check skips next time.
            if (ListUtil.size(list) == 0) {
                Prefs.putString2(ResourceUtil.getString4(R.string.p_barrage_template), "");
                return;
            }

            for (BarrageTemplateInfo info : list) {
                TextView textView = new TextView(mContext);
                textView.setText(info.getName());
                // The label shows the name, and the tag carries the content that is sent.
                textView.setTag(info.getContent());
                textView.setPadding(DisplayUtil.dp2px(20), 0, DisplayUtil.dp2px(20), 0);
                textView.setOnClickListener(new phraseOnClick());
                ll_phrase.addView(textView);
            }
        }
    }

    class phraseOnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // A tap sends the phrase through the listener, or without one puts it into the input
            // field.
            if (view != null && view instanceof TextView) {
                String string = (String) ((TextView) view).getTag();
                if (listener != null) {
                    listener.onDanMuTextSend(string);
                } else {
                    et_danmu.setText(string);
                }
            }
        }
    }

    /**
     * Readings at rest are ignored while isFirstIn is true. The first reading away from rest
     * clears it, and from then on every tick at rest triggers the back handling again.
     */
    public void isBottom(boolean isBottom) {
        if (isFirstIn) {
            if (!isBottom)
                isFirstIn = false;
        } else {
            if (isBottom) {
                if (listener != null) {
                    listener.onDanMuTextBack(ViewUtil.getText(et_danmu));
                } else {
                    dismiss();
                }
            }
        }
    }

    /**
     * The first value becomes the resting position; later values are reported as matching it or
     * not.
     */
    private void bottom(int bottom) {
        if (hideBottom == 0) {
            hideBottom = bottom;
            return;
        }
        if (hideBottom != bottom) {
            isBottom(false);
        } else {
            isBottom(true);
        }
    }

    @Override
    public void onTimerRun(TickTimer tickTimer) {

        LogUtils.error(TAG, "hideBottom:" + hideBottom);
        // Skips ticks until the layout listener has recorded the resting y.
        if (hideBottom == 0)
            return;

        int[] location = new int[2];
        getWindow().getDecorView().getLocationOnScreen(location);
        int y = location[1];
        LogUtils.error(TAG, "y:" + y);
        if (y != hideBottom) {
            isBottom(false);
        } else {
            isBottom(true);
        }

    }
}
