/*
 * Supplies the shared behaviour of every screen: a message loop, dialogs, toasts, the top bar and
 * login-session upkeep. Callbacks reach the screen through the weakly held ActivityHandler into
 * handleMessage. That method handles barrage MQTT pushes itself and screens request results (what
 * above Msg_Base) for session refresh, error-code config, auth failure and bad HTTP status.
 * Anything left goes to the subclass's receiveMessage. onResume refreshes the session through the
 * lazily built RemoteApi, and onPause cancels that RemoteApi and drops it, so the next getRequest
 * call builds a fresh one. isShowIng follows onResume and onPause, and it gates the pop-ups that
 * should only appear on a visible screen.
 */
package com.pelrimex.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.analytics.agent.page.PageTracker;
import com.xy.lib.app.Prefs;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.ui.StatusBarUtil;
import com.xy.lib.info.RequestResult;
import com.xy.lib.listener.DataServiceListener;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.ListUtil;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.ToastHelper;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.api.RemoteApi;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.app.HzApplication;
import com.pelrimex.app.SessionManager;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.account.ActLogin;
import com.pelrimex.hizhua.view.DialogFactory;
import com.pelrimex.info.DanmuInfo;
import com.pelrimex.info.ErrorInfo;
import com.pelrimex.info.MqttInfo;
import com.pelrimex.info.SessionInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.listener.DialogListener;
import com.pelrimex.listener.MediaListener;
import com.pelrimex.view.dialog.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements DataServiceListener {
    /**
     * Holds the runtime simple class name; onCreate and go2LoginActivity switch on it to pick
     * status-bar styling and whether to finish.
     */
    protected String TAG = this.getClass().getSimpleName();
    /**
     * Lies below Msg_Base, so an MQTT message that is not a barrage skips the result handling and
     * reaches receiveMessage unchanged.
     */
    protected final int Msg_Mqtt_Message = 1111;
    /**
     * Request results must use a what strictly above this value; only then does the base class
     * close the progress dialog and check auth and HTTP status.
     */
    protected final int Msg_Base = 10000;
    protected final int Msg_RefreshSession = 20000;
    protected final int Msg_GetErrorCode = 20001;

    /**
     * Built in the constructor, so messages can be posted before onCreate runs.
     */
    protected Handler _handler;
    ToastHelper mToastFactory;
    Toast mGrabToast;
    LoadingDialog _progressDialog;
    protected DialogFactory mDialogFactory;
    private RemoteApi _request = null;

    protected Intent mIntent;
    protected Context mContext = this;

    protected boolean isPlayMusic = false;
    protected boolean isVideoPlayIng = false;

    /**
     * Set true in onResume and false in onPause; showGrabToast and showFinishDialog do nothing
     * while it is false.
     */
    public boolean isShowIng = false;

    public BaseActivity() {
        _handler = new ActivityHandler(this);
    }

    public HzApplication getApp() {
        return (HzApplication) getApplication();
    }

    /**
     * Messages are checked in a set order: barrage push, then request-result screening, then the
     * subclass. Example: what=20001 with a non-null result closes the progress dialog, goes to
     * handleErrorCode and never reaches receiveMessage.
     */
    private void handleMessage(Message msg) {
        // Drops messages that arrive after the screen has started finishing, so no UI is touched
        // on a closing activity.
        if (this.isFinishing()) return;

        if (msg.what == Msg_Mqtt_Message && msg.obj instanceof MqttInfo) {
            MqttInfo info = (MqttInfo) msg.obj;
            if ("$machine/grab/success/barrage".equals(info.getTopic())) {
                DanmuInfo danmuInfo = JsonUtils.parseObject(info.getMessage(), DanmuInfo.class);
                if (danmuInfo != null) {
                    showGrabToast(danmuInfo.getSay());
                }
                return;
            }
        }

        if (msg.what > Msg_Base) {
            closeProgressDialog();

            // With what above Msg_Base, obj is cast to RequestResult, so senders of such codes
            // must attach one; a null result is dropped silently.
            RequestResult result = (RequestResult) msg.obj;
            if (result == null) return;
            if (msg.what == Msg_RefreshSession) {
                handleRefreshSession(result);
                return;
            } else if (msg.what == Msg_GetErrorCode) {
                handleErrorCode(result);
                return;
            } else if (ErrorMessages.isAuthError(result.code)) {
                LogUtils.error(TAG, result.toErrorLog());
                go2LoginActivity();
                return;
            } else if (result.httpStatus != 200) {
                showToast(R.string.bad_request);
                closeProgressDialog();
                receiveBadRequest(msg);
                return;
            }
        }
        receiveMessage(msg);
    }

    /**
     * A result whose HTTP status is not 200 ends here instead of in receiveMessage, after the
     * toast; a screen overrides this to undo what it did when it sent the request.
     */
    protected void receiveBadRequest(Message msg) {
    }

    protected abstract void receiveMessage(Message msg);

    @Override
    public void sendMessage(Message message) {
        if (_handler != null) {
            _handler.sendMessage(message);
        }
    }

    public void sendMessage(int what, Object object) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        sendMessage(message);
    }

    public void sendMessage(int what) {
        sendMessage(what, null);
    }

    protected void sendMessageDelayed(Message message, int delayed) {
        if (_handler != null) {
            _handler.sendMessageDelayed(message, delayed);
        }
    }

    protected void sendMessageDelayed(int what, int delayed) {
        Message message = Message.obtain();
        message.what = what;
        sendMessageDelayed(message, delayed);
    }

    protected void sendMessageDelayed(int what) {
        // Falls back to a one-second delay and a message that carries no obj.
        sendMessageDelayed(what, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Screens matched here get a light status bar; the machine list gets its own colour and
        // all others get the default colour.
        switch (TAG){
            case "ActIndex":
            case "ActGrabAppeal":
            case "ActLoading":
            case "ActUser":
            case "ActLogin":
            case "ActRegister":
            case "ActPerfectData":
            case "ActGuide":
                StatusBarUtil.setLightStatusBar(this);
                break;
            case "ActMachineList":
                StatusBarUtil.setStatusBarColor(this, R.color.bk_system_bar_t);
                break;
            default:
                StatusBarUtil.setStatusBarColor(this, R.color.bk_system_bar);
                break;
        }
        // Registers before super.onCreate, with the callback name matching the public method
        // onBackMqttMessage below.
        addNotification(ResourceUtil.getString(R.string.n_mqtt_message),"onBackMqttMessage");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowIng = true;
        PageTracker.onResume(this);
        // Runs on every resume, but refreshSession only sends a request when the session is close
        // to expiring.
        refreshSession(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowIng = false;
        closeAllDialog();
        PageTracker.onPause(this);
        // Cancels in-flight requests so their results do not arrive for a paused screen; setting
        // the field to null makes getRequest build a new RemoteApi.
        if (_request != null) {
            _request.cancel();
            _request = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        _request = new RemoteApi(this);
    }

    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);
    }

    public void showProgressDialog(String content, DialogInterface.OnCancelListener cancelListener) {
        if (this.isFinishing()) return;
        // Only one dialog is shown at a time; a confirm dialog open before this call is closed.
        closeAllDialog();

        if (_progressDialog == null) {
            _progressDialog = new LoadingDialog(this);
        }
        _progressDialog.show(content, cancelListener);
    }

    public void showProgressDialog() {
        showProgressDialog(ResourceUtil.getString(R.string.requesting), null);
    }

    public void showProgressDialog(String content) {
        showProgressDialog(content, null);
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(ResourceUtil.getString(resId));
    }

    public void showToast(String msg) {
        if (mToastFactory == null) {
            mToastFactory = new ToastHelper(this);
        }
        mToastFactory.show(msg);
    }

    public void showToast(int resId) {
        showToast(ResourceUtil.getString(resId));
    }

    protected void startActivity(Class<?> target) {
        mIntent = new Intent(this, target);
        startActivity(mIntent);
    }

    protected DialogFactory showDialog(Object title, Object content, Object l, Object r, int style, DialogListener listener) {
        if (mDialogFactory == null) {
            mDialogFactory = new DialogFactory(BaseActivity.this);
        }
        // The factory is built before the finishing check, so the return value is never null and
        // callers such as showDialogByCode can chain on it safely.
        if (this.isFinishing()) return mDialogFactory;
        closeAllDialog();
        mDialogFactory.show(title, content, l, r, style, listener);
        return mDialogFactory;
    }

    protected DialogFactory showDialog(Object content, Object l, Object r, DialogListener listener) {
        // Style 1 with no title; the content and left/right button labels are passed through as
        // given.
        return showDialog(null, content, l, r, 1, listener);
    }

    protected DialogFactory showDialog(Object content, Object l, DialogListener listener) {
        return showDialog(null, content, l, null, 1, listener);
    }

    public DialogFactory showDialogTips(Object tips) {
        return showDialog(null, tips, null, null, 1, null);
    }

    protected DialogFactory showDialogTips(Object tips, DialogListener listener) {
        // Unlike the one-argument version, this variant adds the important-note title.
        return showDialog(ResourceUtil.getString(R.string.important_note), tips, null, null, 1, listener);
    }

    protected void showDialogByCode(int code) {
        showDialogTips(ErrorMessages.getErrorMessage(code)).setCanceledOnTouchOutside(false);
    }

    protected void closeAllDialog() {
        if (_progressDialog != null) {
            _progressDialog.close();
        }
        if (mDialogFactory != null) {
            mDialogFactory.close();
        }
    }

    /**
     * Exceptions thrown by dismiss are caught and printed, so closing a dialog never crashes the
     * screen.
     */
    protected void closeDialog(AlertDialog alertDialog) {
        if (this.isFinishing()) return;
        if (alertDialog == null) return;
        try {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    protected void closeProgressDialog() {
        // The loading dialog is passed as an AlertDialog, so it gets the same finishing, null and
        // exception guards.
        closeDialog(_progressDialog);
    }

    protected RemoteApi getRequest() {
        if (_request == null) {
            _request = new RemoteApi(this);
        }
        return _request;
    }

    /**
     * 刷新session
     */
    protected void refreshSession(boolean isForce) {
        // Without a stored user there is nothing to refresh, so nothing is sent.
        UserInfo info = SessionManager.getInstance().getUserInfo();
        if (info == null) return;

        if (!isForce) {
            //session剩余超过30分钟，无需刷新
            long expired = info.getLoginTime() + info.getSession().getExpire() * 1000L;
            if (System.currentTimeMillis() + 1800000 < expired) return;
        }

        //刷新session
        getRequest().refreshToken(Msg_RefreshSession, info.getSession().getRefreshSession());
    }

    /**
     * 用户是否登录
     */
    protected boolean isUerLogin() {
        // A uid of 0 counts as logged out.
        return SessionManager.getInstance().getUid() != 0;
    }

    protected void initTopBar(int resTitle, boolean isNeedBack) {
        ((TextView) findViewById(R.id.tv_title)).setText(ResourceUtil.getString(resTitle));
        ViewUtil.bold((TextView) findViewById(R.id.tv_title));
        if (isNeedBack) {
            findViewById(R.id.view_back).setVisibility(View.VISIBLE);
            findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            findViewById(R.id.view_back).setVisibility(View.GONE);
        }
    }

    protected void initTopBar(int resTitle) {
        initTopBar(resTitle, true);
    }

    /**
     * On success, storing the new session together with the current time restarts the expiry
     * window that refreshSession measures.
     */
    private void handleRefreshSession(RequestResult result) {
        if (result.isOk()) {
            UserInfo info = SessionManager.getInstance().getUserInfo();
            if (info == null) return;

            SessionInfo sessionInfo = JsonUtils.parseObject(result.data, SessionInfo.class);
            if (sessionInfo == null) return;
            info.setSession(sessionInfo);
            info.setLoginTime(System.currentTimeMillis());

            SessionManager.getInstance().saveUserInfo(info);
        } else {
            // For these three codes the user is sent to login, except on the loading screen, which
            // only reports the failure; every other code is just logged and reported.
            if (result.code == 1002 ||
                    result.code == 1009 ||
                    result.code == 1012) {
                if (TAG.equals("ActLoading")) {
                    StatsHelper.logAndReport(this, TAG, ResourceUtil.getString(R.string.error_refresh_session) + JSON.toJSONString(result));
                } else {
                    go2LoginActivity();
                }
            } else {
                StatsHelper.logAndReport(this, TAG, ResourceUtil.getString(R.string.error_refresh_session) + JSON.toJSONString(result));
            }
        }
    }

    protected void go2LoginActivity() {
        // Clears the stored user after starting login, so isUerLogin is false from here on. The
        // three listed screens stay open behind the login screen; any other screen finishes.
        showToast(R.string.toast_login_error_please_login);
        mIntent = new Intent(this, ActLogin.class);
        mIntent.putExtra("Action_From_To", "Login_Again");
        startActivity(mIntent);
        SessionManager.getInstance().clearUserInfo();

        switch (TAG) {
            case "ActMachineWatch":
            case "ActIndex":
            case "ActMachineList":
                break;
            default:
                finish();
                break;
        }
    }

    protected void log(String msg) {
        LogUtils.error(TAG, msg);
    }

    protected void reportError(String msg) {
        StatsHelper.logAndReport(this, TAG, msg);
    }

    protected void playBackMusic(MediaListener mediaListener, String url) {
        // Music plays only when both isPlayMusic and isVideoPlayIng are true.
        if (!isPlayMusic || !isVideoPlayIng) {
            return;
        } else {
            getApp().getSessionManager().playMusic(url);
        }
    }

    /**
     * 回收view资源,避免内存泄露
     */
    protected void loopRecycleMemory(ViewGroup vg) {
        // Walks the tree depth-first. ImageViews lose their drawable and its callback. Linear,
        // frame and relative layouts have a BitmapDrawable background bitmap recycled, or the
        // callback of any other background cleared. Every ViewGroup is then entered.
        for (int index = 0; index < vg.getChildCount(); ++index) {
            View child = vg.getChildAt(index);

            if (child instanceof ImageView) {
                ImageView iv = (ImageView) child;
                Drawable bd = iv.getDrawable();
                if (bd != null) {
                    bd.setCallback(null);
                }
                iv.setImageDrawable(null);
            } else if (child instanceof ViewGroup) {
                if (child instanceof LinearLayout || child instanceof FrameLayout || child instanceof RelativeLayout) {
                    Bitmap bitmap = null;
                    if (child.getBackground() != null) {
                        try {
                            bitmap = ((BitmapDrawable) child.getBackground()).getBitmap();
                        } catch (ClassCastException e) {
                            child.getBackground().setCallback(null);
                        }
                    }

                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }

                loopRecycleMemory((ViewGroup) child);
            }
        }
    }

    private void recycleMemory() {
        log("回收资源------------------");
        // Begins at the first child of the content frame, which is the root of the screen's own
        // layout.
        View vg = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        if (vg instanceof ViewGroup) {
            loopRecycleMemory((ViewGroup) vg);
        }
    }

    protected void requestErrorCode(){
        // Sends the stored config version, 0 when none is saved, so the server can tell how stale
        // the local error table is.
        getRequest().getCodeConfig(Msg_GetErrorCode, "" + Prefs.getInt3(ResourceUtil.getString(R.string.p_error_code_version), 0));
    }

    private void handleErrorCode(RequestResult result) {
        if(result.isOk()){
            ErrorInfo info = JsonUtils.parseObject(result.data,ErrorInfo.class);
            if(info == null) return;
            // A matching version means the stored error texts are current, so nothing is written.
            if(info.getVersion() == Prefs.getInt2(ResourceUtil.getString(R.string.p_error_code_version))) return;

            List<com.pelrimex.info.Error> list = JsonUtils.parseArray(info.getConfig(),com.pelrimex.info.Error.class);
            // The version is saved only together with a non-empty list, so an empty config never
            // marks the stored table as up to date.
            if(!ListUtil.isEmpty(list)){
                Prefs.put(ResourceUtil.getString(R.string.p_error_code_version),info.getVersion());
                ErrorMessages.saveErrors(list);
            }
        }
    }

    /**
     * Reached through the callback name registered in onCreate; handing the object to the handler
     * moves it to handleMessage's thread.
     */
    public void onBackMqttMessage(Object object){
        Message msg = Message.obtain();
        msg.what = Msg_Mqtt_Message;
        msg.obj = object;
        sendMessage(msg);
    }

    protected void showGrabToast(String msg){
        if(!isShowIng) return;
        View layout = LayoutInflater.from(this).inflate(R.layout.toast_grab_success, null);
        ((TextView) layout.findViewById(R.id.tv_content)).setText(msg);
        // Cancels the previous grab toast so only one is on screen at a time.
        if(mGrabToast != null){
            mGrabToast.cancel();
        }
        mGrabToast = new Toast(this);
        mGrabToast.setGravity(Gravity.TOP|Gravity.LEFT, offsetX, offsetY);
        mGrabToast.setDuration(Toast.LENGTH_LONG);
        mGrabToast.setView(layout);
        mGrabToast.show();
    }

    /**
     * These are set when the instance is built and used as the top-left offsets of the grab toast.
     */
    int offsetX = DisplayUtil.dp2px(10);
    int offsetY = DisplayUtil.dp2px(50);

    /**
     * Holds the activity weakly so pending messages do not keep it reachable; once it is
     * collected, messages are dropped.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<BaseActivity> activityRef;

        ActivityHandler(BaseActivity activity) {
            this.activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = null;
            if (activityRef != null) {
                activity = activityRef.get();
            }
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    protected void showFinishDialog(String tips,String confirm){
        // All three exits finish the screen, so the user can only leave, not stay; the dialog
        // appears only while the screen is visible.
        closeAllDialog();
        if(isShowIng){
            showDialog(tips, confirm, new DialogListener() {
                @Override
                public void onClickLeftButton() {
                    closeAllDialog();
                    finish();
                }

                @Override
                public void onClickRightButton() {
                    closeAllDialog();
                    finish();
                }

                @Override
                public void onClose() {
                    finish();
                }
            });
        }
    }

    public void showFinishDialog(String tips) {
        showFinishDialog(tips, ResourceUtil.getString(R.string.sure));
    }

    /**
     * Registers the same name twice with the cache manager, the second time with the callback
     * name.
     */
    public void addNotification(String name, String callBack){
        getApp().getCacheManager().init(this, name);
        getApp().getCacheManager().init(this, name, callBack);
    }
}
