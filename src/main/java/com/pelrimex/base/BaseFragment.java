/*
 * Gives fragments the same request-and-message loop as the activities, in a smaller form. Results
 * posted through sendMessage reach the anonymous handler, which passes them straight to
 * receiveMessage while the host activity is present and not finishing. Here, unlike the activity,
 * there is no result screening, so subclasses check status and auth themselves. Dialogs and the
 * RemoteApi are built lazily, and closeAllDialog throws away the loading dialog so the next call
 * builds it again.
 */
package com.pelrimex.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import butterknife.Unbinder;

import com.xy.lib.util.LogUtils;
import com.xy.lib.listener.DataServiceListener;
import com.pelrimex.api.RemoteApi;
import com.pelrimex.app.HzApplication;
import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.view.DialogFactory;
import com.pelrimex.listener.DialogListener;
import com.pelrimex.view.dialog.LoadingDialog;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements DataServiceListener {
    /**
     * Runtime simple class name, used as the log tag.
     */
    public String TAG  = this.getClass().getSimpleName();
    protected final int Msg_Base = 10000;

    protected Handler _handler;
    LoadingDialog _progressDialog;
    private DialogFactory mDialogFactory;
    protected Intent mIntent;
    private RemoteApi request = null;

    public HzApplication getApp() {
        return (HzApplication) getActivity().getApplication();
    }

    public BaseFragment() {
        // Drops messages once the fragment has no activity or the activity is finishing, so
        // receiveMessage can rely on getActivity.
        _handler = new Handler() {
            public void handleMessage(Message msg) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                receiveMessage(msg);
            }
        };
    }

    /**
     * 处理消息
     */
    protected abstract void receiveMessage(Message msg);

    @Override
    public void sendMessage(Message message) {
        if (_handler != null) {
            _handler.sendMessage(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes a fixed entry and marks the fragment as user-visible before the state is saved.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        setUserVisibleHint(true);
        super.onSaveInstanceState(outState);
    }

    protected Unbinder unbinder;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set by subclasses that bind views; it is released here once the view is gone.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public boolean isShowing = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reflects show/hide calls only; it starts false and is not set by resume or pause.
        isShowing = !hidden;
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showProgressDialog(String text, DialogInterface.OnCancelListener OnCancelListener) {
        // Needs the fragment to be attached, since getActivity is used without a null check.
        if (getActivity().isFinishing())
            return;
        if (_progressDialog == null) {
            _progressDialog = new LoadingDialog(getActivity());
        }
        _progressDialog.show(text, OnCancelListener);
    }

    public void showProgressDialog() {
        // Falls back to a fixed Chinese "requesting data" text rather than a string resource.
        showProgressDialog("正在请求数据...", null);
    }

    public void showProgressDialog(String text) {
        showProgressDialog(text, null);
    }

    public void showToast(String msg) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void closeProgressDialog() {
        if (_progressDialog != null)
            _progressDialog.close();
    }

    public void showToast(int resId) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    protected DialogFactory showDialog(Object title, Object content, Object l, Object r, int style, DialogListener listener) {
        // Returns the current factory, possibly null, when no activity is available, so callers
        // must check the result before chaining.
        if (getActivity() == null || getActivity().isFinishing()) return mDialogFactory;
        if (mDialogFactory == null) {
            mDialogFactory = new DialogFactory(getActivity());
        }
        closeAllDialog();
        mDialogFactory.show(title, content, l, r, style, listener);
        return mDialogFactory;
    }

    public DialogFactory showDialogTips(Object tips) {
        return showDialog(null, tips, null, null, 1, null);
    }

    protected void closeAllDialog() {
        if(mDialogFactory != null && mDialogFactory.isShowing()){
            mDialogFactory.close();

        }
        if (_progressDialog != null && _progressDialog.isShowing()) {
            // The dialog is dropped after dismissal, so showProgressDialog creates a new one next
            // time.
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    protected RemoteApi getRequest() {
        if (request == null) {
            // Built once per fragment and never cancelled here.
            request = new RemoteApi(this);
        }
        return request;
    }

    /**
     * 用户是否登录
     */
    protected boolean isLogin() {
        return SessionManager.getInstance().getUid() != 0;
    }

    protected void log(String msg) {
        LogUtils.error(TAG, msg);
    }
}
