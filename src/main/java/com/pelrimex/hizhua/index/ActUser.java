package com.pelrimex.hizhua;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.StatisticsUtil;
import com.pelrimex.util.AppInfoUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.util.DownloadTask;
import com.pelrimex.util.ApkInstaller;
import com.pelrimex.util.LogUtil;
import com.pelrimex.util.NetworkUtil;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.callback.InstallCallback;
import com.pelrimex.callback.DownloadDialogListener;
import com.pelrimex.info.MailingApplyInfo;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.UpgradeInfo;
import com.pelrimex.info.UserProfileInfo;
import com.pelrimex.view.ConfirmDialog;
import com.pelrimex.view.DownloadDialog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UserActivity extends BaseActivity implements View.OnClickListener {

    private final int Msg_UserDetail = 10001;
    private final int Msg_UserProfile = 10002;
    private final int Msg_MailingApply = 10003;
    private final int Msg_MailingPay = 10004;
    private final int Msg_Upgrade = 10005;

    @BindView(R.id.iv_user)
    ImageView iv_user;
    @BindView(R.id.tv_name)
    TextView tv_name;

    @BindView(R.id.tv_id)
    TextView tv_id;
    @BindView(R.id.tv_rank)
    TextView tv_rank;
    @BindView(R.id.tv_record)
    TextView tv_record;
    @BindView(R.id.tv_cp)
    TextView tv_cp;

    private UserProfileInfo mUserProfileInfo;
    private DownloadDialog dialogFileDown;
    private UpgradeInfo upgradeInfo;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult requestResult = null;
        if(msg.what > 10000){
            requestResult = (RequestResult) msg.obj;
            closeProgressDialog();
            if (requestResult.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }

        switch (msg.what) {
            case Msg_UserProfile://个人信息
                handleUserProfile(requestResult);
                break;
            case Msg_MailingApply://申请邮寄
                handleMailingApply(requestResult);
                break;
            case Msg_Upgrade:
                handleUpgrade(requestResult);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getRequest().getUserProfile(Msg_UserProfile, getApp().getUid());
    }

    private void init() {
        ButterKnife.bind(this);

        //获奖列表
        findViewById(R.id.rl_prizes_list).setOnClickListener(this);
        //充值列表
        findViewById(R.id.rl_recharge_list).setOnClickListener(this);
        //邮寄列表
        findViewById(R.id.rl_mailing_list).setOnClickListener(this);
        //优惠码
        findViewById(R.id.rl_recommend).setOnClickListener(this);
        //充值
        findViewById(R.id.view_recharge).setOnClickListener(this);
        //分享
        findViewById(R.id.rl_share).setOnClickListener(this);
        //cp列表
        findViewById(R.id.rl_cp_list).setOnClickListener(this);
        initMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_cp_list://cp 明细
                mIntent = new Intent();
                mIntent.setClass(this, CpActivity.class);
                startActivity(mIntent);
                StatisticsUtil.onEvent("on_click_user_cp");
                break;
            case R.id.rl_modify://个人资料
                mIntent = new Intent(this, UserInfoActivity.class);
                startActivity(mIntent);
                break;
            case R.id.rl_prizes_list://中奖列表
                StatisticsUtil.onEvent("on_click_user_prize_list");
                mIntent = new Intent(this, DataListActivity.class);
                mIntent.putExtra("Action_Activity_Data_List_Type", "3");
                startActivity(mIntent);
                break;
            case R.id.rl_mailing_list://邮寄列表
                StatisticsUtil.onEvent("on_click_user_mailing_list");
                mIntent = new Intent(this, DataListActivity.class);
                mIntent.putExtra("Action_Activity_Data_List_Type", "2");
                startActivity(mIntent);
                break;
            case R.id.rl_recharge_list://充值列表
                startActivity(ProductListActivity.class);
                break;
            case R.id.view_recharge://充值
                StatisticsUtil.onEvent("on_click_recharge_user");
                mIntent = new Intent(this, ProductListActivity.class);
                startActivity(mIntent);
                break;
            case R.id.rl_recommend://优惠码
                StatisticsUtil.onEvent("on_click_user_coupon_code");
                mIntent = new Intent(this, CouponCodeActivity.class);
                startActivity(mIntent);
                break;
            case R.id.rl_share://分享
                mIntent = new Intent();
                mIntent.setClass(this, ShareActivity.class);
                startActivity(mIntent);
                StatisticsUtil.onEvent("on_click_user_share");
                break;
            case R.id.rl_update://检查更新
                showProgressDialog();
                getRequest().checkUpgrade(Msg_Upgrade, AppInfoUtil.getVersionCode(), AppInfoUtil.getVersionName(), Build.MODEL, Build.VERSION.RELEASE + "");
                break;
            default:
                showToast(R.string.please_expect);
                break;
        }
    }

    @OnClick(R.id.rl_set)//设置
    public void onClickSet() {
        startActivity(SetActivity.class);
    }

    private void handleUserProfile(RequestResult requestResult) {
        closeProgressDialog();
        if (requestResult.status == 200) {
            try {
                mUserProfileInfo = parseJsonObject(requestResult.data, UserProfileInfo.class);
                if (mUserProfileInfo != null) {
                    if(!StringUtil.isEqual(mUserProfileInfo.getImgUrl(), UserManager.getCachedUser().getImgUrl())){
                        //缓存头像发生了变化
                        getApp().getNotificationCenter().post("Notification_User_Head_Change", "");
                    }
                    tv_name.setText(URLDecoder.decode(mUserProfileInfo.getNick(),"UTF-8"));
                    getImageLoader().display(mUserProfileInfo.getImgUrl(), iv_user,R.drawable.img_logo_round);

                    tv_id.setText("ID:"+mUserProfileInfo.getUid());
                    tv_rank.setText("排名："+mUserProfileInfo.getRanking());
                    tv_record.setText("战绩："+mUserProfileInfo.getTotalGrab()+"抓"+mUserProfileInfo.getSuccGrab()+"中");
                    tv_cp.setText(mUserProfileInfo.getPaidPoint()+"CP");
                } else {
                    showToast(R.string.bad_data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast("获取个人信息失败！" + requestResult.toErrorStr());
        }
    }

    private void handleMailingApply(RequestResult requestResult){
        closeProgressDialog();
        if (requestResult.status != 200) {
            showDialogTips(requestResult.toErrorStr());
        } else {
            final MailingApplyInfo mailingApplyInfo = JSON.parseObject(requestResult.data, MailingApplyInfo.class);
            if (mailingApplyInfo != null) {
                if (mailingApplyInfo.getFreeCount() > 0) {//有免费机会
                    showDialogTips("申请邮寄成功！");
                }else{
                    // 根据cp 点数 来判断信息
                    if(mailingApplyInfo.getCostPoint() <= mailingApplyInfo.getPaidPoint()){
                        //有足够cp 可以支付邮寄
                        showDialog("操作提示", "您的免费邮寄次数已经用完，完成当前邮寄需要支付"+mailingApplyInfo.getCostPoint()
                                        +"点数，您当前剩余"+mailingApplyInfo.getPaidPoint()+"CP"
                                ,"确定","取消", new ConfirmDialog.ButtonListener() {
                            @Override
                            public void onClose() {
                                closeAllDialog();
                            }
                            @Override
                            public void onClickLeftButton() {
                                //支付cp
                                showProgressDialog();
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("uid", getApp().getUid()+"");
                                map.put("mailingId", mailingApplyInfo.getMailingId());
                                getRequest().payMailing(Msg_MailingPay, map);
                            }
                            @Override
                            public void onClickRightButton() {
                                closeAllDialog();
                            }
                        });
                    }else{
                        showDialogTips("您的免费邮寄次数已经用完，完成当前邮寄需要支付"+mailingApplyInfo.getCostPoint()
                                +"点数，您当前剩余"+mailingApplyInfo.getPaidPoint()+"CP,请先充值！"
                        );
                    }
                }
            }else{
                showDialogTips("申请邮寄失败！error:500");
            }
        }
    }

    /**
     * app 升级
     */
    private void handleUpgrade(RequestResult requestResult) {
        if (requestResult.status == 200) {
            LogUtil.debug(TAG, requestResult.data);
            upgradeInfo = JSON.parseObject(requestResult.data, UpgradeInfo.class);
            if (upgradeInfo != null) {
                if (upgradeInfo.isNeedUpgrade()) {
                    if (NetworkUtil.isWifi()) {//wifi状态
                        download(upgradeInfo.getVersionUrl(), upgradeInfo.getVersionName(), upgradeInfo.getContent());
                    } else {//非wifi状态,询问是否下载
                        showDialog(R.string.upgrade_title, R.string.upgrade_hint, R.string.upgrade_yes, R.string.exit, new ConfirmDialog.ButtonListener() {
                            public void onClose() {
                                closeAllDialog();
                            }

                            public void onClickLeftButton() {
                                download(upgradeInfo.getVersionUrl(), upgradeInfo.getVersionName(), upgradeInfo.getContent());
                                closeAllDialog();
                            }

                            public void onClickRightButton() {
                                closeAllDialog();
                            }
                        });
                    }
                } else {
                    showToast("当前已经是最新版本");
                }
            }
        }
    }

    public void download(String url, String name, String message) {
        dialogFileDown = new DownloadDialog(this);
        dialogFileDown.show(name, message, new DownloadDialogListener() {

            @Override
            public void onClickLeftButton() {
            }

            @Override
            public void onClickRightButton() {
                showToast("取消！");
            }

            @Override
            public void onTimeOver() {

            }

            @Override
            public void onClose() {
                closeAllDialog();
            }

        });

        new DownloadTask(mContext, url, "hizhua"+name + ".apk", new DownloadTask.DownloadListener() {
            @Override
            public void onStart() {
                Log.i(TAG, "InstallUtils---onStart");
                dialogFileDown.onDownloadStart();
            }

            @Override
            public void onComplete(String path) {
                dialogFileDown.onDownloadComplete();
                Log.i(TAG, "InstallUtils---onComplete:" + path);
                ApkInstaller.install(mContext, path, new InstallCallback() {
                    @Override
                    public void onSuccess() {
                        showToast("正在安装程序");
                        System.exit(0);
                    }

                    @Override
                    public void onFail(Exception e) {
                        showToast("安装失败!");
                        LogUtil.debug(TAG, "安装失败:" + e.toString());
                    }
                });
            }

            @Override
            public void onLoading(long total, long current) {
                Log.e(TAG, "InstallUtils----onLoading:" + "-----total:" + total + ",current:" + current);
                dialogFileDown.updateProgress(current, total);
            }

            @Override
            public void onFail(Exception e) {
                Log.e(TAG, "InstallUtils---onFail:" + e.getMessage());
                dialogFileDown.onDownloadFail();
                showDialogTips("下载失败！请稍后重试！");
            }
        }).startDownload();
    }
}
