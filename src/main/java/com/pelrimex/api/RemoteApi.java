/*
 * Builds the app's requests to the remote /v1 service and hands them to the inherited BaseApi
 * methods, which take the caller's msgId along with each request and hold the DataServiceListener
 * given to the constructor. Every endpoint address is a static constant built once from
 * SessionManager's baseUrl when the class loads. Calls that need a login first go through
 * getValidUser, which reads the current UserInfo from SessionManager. When that user has no uid or
 * session string, getValidUser sends a fixed failure message to the listener and no request is
 * made. Parameters for the login, listing and ranking calls go through SignUtils.signParams, while
 * many session-based calls put the session string straight into the query or form without signing.
 */
package com.pelrimex.api;

import android.os.Message;

import com.xy.lib.app.AppInfo;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.net.BaseApi;
import com.xy.lib.util.DeviceId;
import com.xy.lib.util.ObjectConverter;
import com.xy.lib.util.StringUtils;
import com.xy.lib.info.RequestResult;
import com.xy.lib.listener.DataServiceListener;
import com.pelrimex.app.SessionManager;
import com.pelrimex.core.SignUtils;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.MailingAddress;
import com.pelrimex.info.UserInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RemoteApi extends BaseApi {
    /**
     * Read once, when the class is initialised; a later change to SessionManager's baseUrl never
     * reaches the addresses below, because they are all static final strings built from this
     * value.
     */
    private static final String baseUrl = SessionManager.getInstance().baseUrl;
    /**
     * Every endpoint is this prefix plus a path, so for a baseUrl B the field loginAccountUrl
     * becomes B + "/v1/login/account".
     */
    private static final String apiBaseUrl = baseUrl + "/v1/";
    private static final String loginAccountUrl = apiBaseUrl + "login/account";
    private static final String loginPhoneUrl = apiBaseUrl + "login/phone";
    private static final String loginSmsUrl = apiBaseUrl + "login/sms";
    private static final String loginWxUrl = apiBaseUrl + "login/wx";
    private static final String resetPwdUrl = apiBaseUrl + "user/reset_pwd";
    private static final String tokenRefreshUrl = apiBaseUrl + "token/refresh";
    private static final String networkInfoUrl = apiBaseUrl + "report/network_info";
    private static final String configCodeUrl = apiBaseUrl + "config/code";
    private static final String machineListUrl = apiBaseUrl + "machine";
    private static final String machineHotUrl = apiBaseUrl + "machine/hot";
    private static final String machineRandomUrl = apiBaseUrl + "machine/random";
    private static final String machineApplyUrl = apiBaseUrl + "machine/apply";
    /**
     * Same string as machineListUrl; getMachineDetail adds "/" and the machine id, so mid "12"
     * gives B + "/v1/machine/12" while getMachineList queries B + "/v1/machine" itself.
     */
    private static final String machineDetailUrl = apiBaseUrl + "machine";
    private static final String machineRecordUrl = apiBaseUrl + "machine/record";
    private static final String rankUrl = apiBaseUrl + "rank";
    private static final String rankMonthUrl = apiBaseUrl + "rank/month";
    private static final String rankWeekUrl = apiBaseUrl + "rank/week";
    private static final String machineVideosUrl = apiBaseUrl + "machine/videos";
    private static final String configBannerUrl = apiBaseUrl + "config/banner";
    private static final String productUrl = apiBaseUrl + "product";
    private static final String barrageTemplateUrl = apiBaseUrl + "config/barrage_template";
    private static final String grabAppealUrl = apiBaseUrl + "report/grab_appeal";
    private static final String profileUrl = apiBaseUrl + "profile";
    private static final String profilePromoUrl = apiBaseUrl + "profile/promo";
    private static final String cpUrl = apiBaseUrl + "cp";
    private static final String profileLittleUrl = apiBaseUrl + "profile/little";
    private static final String reportInstallUrl = apiBaseUrl + "report/install";
    private static final String mailingFeeUrl = apiBaseUrl + "mailing/fee";
    private static final String mailingUrl = apiBaseUrl + "mailing";
    private static final String mailingApplyUrl = apiBaseUrl + "mailing/apply";
    private static final String mailingCashApplyUrl = apiBaseUrl + "mailing/cash/apply";
    private static final String prizeRecycleUrl = apiBaseUrl + "prize/recycle";
    private static final String mailingPayUrl = apiBaseUrl + "mailing/pay";
    private static final String userSmsUrl = apiBaseUrl + "user/sms";
    private static final String userUrl = apiBaseUrl + "user";
    private static final String userPhoneUrl = apiBaseUrl + "user/phone";
    private static final String userGenderUrl = apiBaseUrl + "user/gender";
    private static final String userEmailUrl = apiBaseUrl + "user/email";
    private static final String userNickUrl = apiBaseUrl + "user/nick";
    private static final String userHeadImgUrl = apiBaseUrl + "user/head_img";
    private static final String uploadHeadImgUrl = apiBaseUrl + "upload/head_img";
    private static final String userPointUrl = apiBaseUrl + "user/point";
    private static final String userAddressUrl = apiBaseUrl + "user/address";
    /**
     * Identical to userAddressUrl: getUserAddress reads it through request with a session query,
     * and saveUserAddress sends a form to the same address through requestForm.
     */
    private static final String userAddressSaveUrl = apiBaseUrl + "user/address";
    private static final String prizeUrl = apiBaseUrl + "prize";
    private static final String aliPayAppUrl = apiBaseUrl + "ali/pay/app";
    private static final String wxPayAppUrl = apiBaseUrl + "wx/pay/app";
    private static final String orderDetailsUrl = apiBaseUrl + "order/details";
    private static final String orderListUrl = apiBaseUrl + "order/list";

    private static final String appUpgradeUrl = apiBaseUrl + "app/upgrade";

    private static final String noticeUrl = apiBaseUrl + "notice";

    /**
     * The listener goes to BaseApi, and sendFailureMessage later reaches it again through
     * getListenerRef.
     */
    public RemoteApi(DataServiceListener dataListener) {
        super(dataListener);
    }


    /* ***************** Helpers -----------------------------------------------------------------*/
    private UserInfo getValidUser() {
        // Gate for every session-based call: it returns null after notifying the listener when
        // there is no user, the uid is 0, the session object is null or its session string is
        // empty.
        UserInfo userInfo = SessionManager.getInstance().getUserInfo();
        if (userInfo == null || userInfo.getUid() == 0 || userInfo.getSession() == null
                || StringUtils.isEmpty(userInfo.getSession().getSession())) {
            // Each caller returns at once on null, so a call without a valid login produces this
            // one failure message and no network request.
            sendFailureMessage();
            return null;
        }
        return userInfo;
    }

    /* ******************** 详情相关  ************************************************************************ */

    public void getMachineDetail(int msgId,String mid) {
        Map<String,String> map = new HashMap<>();
        // Only what signParams puts in the map is sent as parameters; the machine id travels in
        // the path instead.
        map=SignUtils.signParams(map);
        request(buildQueryUrl(machineDetailUrl+"/"+mid,map),msgId);
    }

    public void applyMachine(int msgId,String mid){
        UserInfo userInfo=getValidUser();
        if (userInfo != null) {
            // The session and machine id are joined directly into the query string, and nothing in
            // this request is signed.
            String url=machineApplyUrl+"?session="+userInfo.getSession().getSession()+"&mid="+mid;
            request(url, msgId);
        }

    }
    /* ************************ 登录相关 ******************************************************** */
    public void sendSmsCode(int msgId, String phone) {
        Map<String, String> params = new HashMap<>();
        // Unlike getRegisterSmsCode, this adds no device or install id and targets user/sms
        // instead of login/sms.
        params.put("phone", phone);
        SignUtils.signParams(params);
        requestForm(userSmsUrl,msgId,params);
    }

    public void resetPassword(int msgId, Map<String, String> params) {
        // The caller's map is sent as given; this method adds no session and no signature.
        requestForm(resetPwdUrl, msgId, params);
    }


    /* ***************** 支付相关 ----------------------------------------------------------------*/

    public void getWxPayOrder(int msgId, HashMap<String, String> params) {
        // Like getAliPayOrder, the caller's map is posted unchanged, without a session or signature.
        requestForm(wxPayAppUrl, msgId, params);
    }

    public void getAliPayOrder(int msgId, HashMap<String, String> params) {
        requestForm(aliPayAppUrl, msgId, params);
    }

    /* ***************** Mine --------------------------------------------------------------------*/
    public void getPlayerPoint(int msgId) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        // The session string is the only query value; getProfile, getUserAddress, getProductList
        // and requestUserBaseInfo build their addresses the same way.
        String url = userPointUrl + "?session=" + userInfo.getSession().getSession();

        request(url, msgId);

    }

    public void getProfile(int msgId) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        String url = profileUrl + "?session=" + userInfo.getSession().getSession();

        request(url, msgId);

    }

    public void getUserAddress(int msgId) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        String url = userAddressUrl + "?session=" + userInfo.getSession().getSession();

        request(url, msgId);
    }

    public void saveUserAddress(int msgId, MailingAddress address) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        // Each field that ObjectConverter extracts from the address becomes a form field, and the
        // put below then sets "session", replacing any entry of that name from the conversion.
        Map<String, String> params = ObjectConverter.toMap(address);
        params.put("session", userInfo.getSession().getSession());
        requestForm(userAddressSaveUrl, msgId, params);
    }


    /* ***************** Notices ------------------------------------------------------------*/
    public void getNotice(int msgId) {
        // Signed parameters are built without any caller values and turned into the address with
        // buildUrl, whereas getMachineDetail and fetchVideos use buildQueryUrl.
        Map<String, String> params = SignUtils.buildSignedParams();

        String url = buildUrl(noticeUrl, params);

        request(url, msgId);
    }

    public void applyMailing(int msgId, String prizes, int payType) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("session", userInfo.getSession().getSession());
        params.put("prizes", prizes);
        params.put("payType", ObjectConverter.toString(payType));
        // Pay type 1 adds the app id read from R.string.s_wx_app_id; for payType 1 the form holds
        // session, prizes, payType "1" and appId, and any other value leaves appId out.
        if (payType == 1) {
            params.put("appId", ResourceUtil.getString4(R.string.s_wx_app_id));
        }

        // The form goes to mailing/cash/apply.
        requestForm(mailingCashApplyUrl, msgId, params);
    }

    public void exchangePrizes(int msgId, String tokens) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("session", userInfo.getSession().getSession());
        // The tokens string is forwarded as a single form field; its format is whatever the caller
        // built.
        params.put("tokens", tokens);

        requestForm(prizeRecycleUrl, msgId, params);
    }

    /* ********************************** Order *****************************************************/
    public void getRechargeList(int msgId, int start, int length) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        // Paging values are passed as given: start 20 and length 10 give orderListUrl +
        // "?session=S&start=20&length=10".
        String url = orderListUrl + "?session=" + userInfo.getSession().getSession()
                + "&start=" + start + "&length=" + length;

        request(url, msgId);
    }

    /* ***************************** Prizes ********************************************************/
    public void getPrizesList(int msgId, int start, int length, int status) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        // Status comes before the paging values, so status 1, start 0 and length 20 give prizeUrl
        // + "?session=S&status=1&start=0&length=20".
        String url = prizeUrl + "?session=" + userInfo.getSession().getSession() + "&status=" + status
                + "&start=" + start + "&length=" + length;

        request(url, msgId);
    }

    public void getPayOrderDetail(int msgId, String orderId) {
        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        // The order id is appended as given after the session.
        String url = orderDetailsUrl + "?session=" + userInfo.getSession().getSession()
                + "&orderId=" + orderId;

        request(url, msgId);
    }

    /* ******************************** Mailings ******************************************************/

    public void getMailingList(int msgId, int start, int length) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        String url = mailingUrl + "?session=" + userInfo.getSession().getSession()
                + "&start=" + start + "&length=" + length;

        request(url, msgId);
    }

    public void getMailingFee(int msgId, String items) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        // The caller's items string is sent under the query name "ids".
        String url = mailingFeeUrl + "?session=" + userInfo.getSession().getSession()
                + "&ids=" + items;

        request(url, msgId);
    }


    /* ************ Upgrade ****************************************************/

    public void checkUpgrade(int msgId) {
        // The installed version code is sent through requestUpgrade, where string concatenation
        // turns 57 into "57".
        int versionCode = AppInfo.getVersionCode();
        requestUpgrade(msgId, versionCode);
    }

    private void requestUpgrade(int msgId, int versionCode) {
        Map<String, String> map = new HashMap<>();
        map.put("versionCode", "" + versionCode);
        // Only versionCode and what signParams adds go into the address built by buildUrl.
        Map<String, String> params = SignUtils.signParams(map);

        String url = buildUrl(appUpgradeUrl, params);

        request(url, msgId);
    }

    /* ******************************** Videos ******************************************************/
    public void requestHotVideos(int msgId, int start, int length) {
        // No session and no machine id, so the query carries only paging and whatever signing
        // adds; this works without a login.
        fetchVideos(msgId,null,null,start,length);
    }

    public void requestMyVideos(int msgId, int start, int length) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        // This is the same query as requestHotVideos with the session added. It fails through
        // getValidUser when there is no login.
        fetchVideos(msgId,userInfo.getSession().getSession(), null, start, length);
    }

    /**
     * Shared by both video requests; optional values are added only when non-empty, so a null or
     * "" session is simply absent. Both callers pass a null mid, so no mid reaches the query from
     * this class.
     */
    private void fetchVideos(int msgId, String session, String mid, int start, int length) {

        Map<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(session)) {
            map.put("session", session);
        }

        if (!StringUtils.isEmpty(mid)) {
            map.put("mid", mid);
        }

        // Paging is always sent: start 0 and length 20 become "0" and "20" before the map is
        // signed.
        map.put("start", ObjectConverter.toString(start));
        map.put("length", ObjectConverter.toString(length));

        Map<String, String> params = SignUtils.signParams(map);
        // The signed map becomes the query of machine/videos through buildQueryUrl.
        String url = buildQueryUrl(machineVideosUrl, params);
        request(url, msgId);
    }

    /* ****************** 上传图片 ****************************************************************/

    public void uploadImage(int msgId, File img) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        Map<String, String> map = new HashMap<>();
        map.put("session", userInfo.getSession().getSession());
        // The file goes in the upload field named "image", next to the session field; updateImgUrl
        // is the separate call that sends a head image address to user/head_img.
        uploadFile(uploadHeadImgUrl, msgId, map, "image", img);
    }


    /* ****************** Account and authentication ---------------------------------------------------------*/

    public void loginByAccount(int msgId, String phone, String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", pwd);
        // Two separate DeviceId instances supply the device id and the install id; loginBySms,
        // loginByWx and getRegisterSmsCode add the same pair.
        params.put("deviceId", new DeviceId().getDeviceId());
        params.put("installId", new DeviceId().getInstallId());

        // The password travels inside the signed form sent to login/account.
        Map<String, String> signedParams = SignUtils.signParams(params);
        requestForm(loginAccountUrl, msgId, signedParams);
    }

    public void loginBySms(int msgId, String phone, String smsCode, String promoCode) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("smsCode", smsCode);
        params.put("deviceId", new DeviceId().getDeviceId());
        params.put("installId", new DeviceId().getInstallId());


        // The promo code is optional and goes out under the name recommendCode only when
        // non-empty; loginByWx and perfectProfile handle it the same way.
        if (!StringUtils.isEmpty(promoCode)) {
            params.put("recommendCode", promoCode);
        }

        Map<String, String> signedParams = SignUtils.signParams(params);
        // SMS login goes to login/phone, while getRegisterSmsCode targets login/sms.
        requestForm(loginPhoneUrl, msgId, signedParams);
    }

    public void loginByWx(int msgId, String code, String promoCode) {
        Map<String, String> params = new HashMap<>();
        // The caller's code is the only credential in this form, next to the device and install
        // ids.
        params.put("code", code);
        params.put("deviceId", new DeviceId().getDeviceId());
        params.put("installId", new DeviceId().getInstallId());

        if (!StringUtils.isEmpty(promoCode)) {
            params.put("recommendCode", promoCode);
        }

        Map<String, String> signedParams = SignUtils.signParams(params);
        requestForm(loginWxUrl, msgId, signedParams);
    }

    public void getRegisterSmsCode(int msgId, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("deviceId", new DeviceId().getDeviceId());
        params.put("installId", new DeviceId().getInstallId());


        Map<String, String> signedParams = SignUtils.signParams(params);
        // Unlike sendSmsCode, this request carries the device and install ids and is signed.
        requestForm(loginSmsUrl, msgId, signedParams);
    }


    public void refreshToken(int msgId, String refreshToken) {

        // Needs only a user object, not a valid session string, so it does not go through
        // getValidUser; with no user it returns without any message to the listener.
        UserInfo userInfo = SessionManager.getInstance().getUserInfo();
        if (userInfo == null)
            return;

        Map<String, String> params = new HashMap<>();
        // The uid is sent as decimal text without a check, so a uid of 0 would go out as "0".
        params.put("uid", "" + userInfo.getUid());
        params.put("refreshSession", refreshToken);


        Map<String, String> signedParams = SignUtils.signParams(params);
        requestForm(tokenRefreshUrl, msgId, signedParams);
    }

    public void perfectProfile(int msgId, String nickName, String password, String promoCode) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        Map<String, String> params = new HashMap<>();
        // Each optional field is added only when non-empty, so a call with only a nickname sends
        // nick and session; this form is not signed.
        if (!StringUtils.isEmpty(nickName)) {
            params.put("nick", nickName);
        }

        if (!StringUtils.isEmpty(password)) {
            params.put("password", password);
        }

        if (!StringUtils.isEmpty(promoCode)) {
            params.put("recommendCode", promoCode);
        }

        // The session is put last and always present, since the call has passed getValidUser.
        params.put("session", userInfo.getSession().getSession());

        requestForm(profileLittleUrl, msgId, params);
    }

    public void recmdCode(int msgId, String code) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        Map<String, String> params = new HashMap<>();

        // The code is sent as recommendCode, the same name the login calls use for a promo code,
        // but to profile/promo and unsigned.
        params.put("session", userInfo.getSession().getSession());
        params.put("recommendCode", code);

        requestForm(profilePromoUrl, msgId, params);
    }

    /* **************************** 统计和上报 **************************************************
    */

    public void report(String networkInfo) {

        // This only checks for a user and its session object, not the session string. A missing
        // user or session object ends silently, with no failure message.
        UserInfo userInfo = SessionManager.getInstance().getUserInfo();
        if (userInfo == null || userInfo.getSession() == null)
            return;

        String url = networkInfoUrl + "?session=" + userInfo.getSession().getSession();

        // Uses msgId 0 and sends the network info string as the body, so this report has no
        // caller-chosen id for its result.
        requestBody(url, 0, networkInfo);
    }


    /* ****************国际化相关****************国际化相关****************国际化相关****************
    */
    public void getCodeConfig(int msgId, String version) {
        Map<String, String> params = new HashMap<>();
        params.put("version", version);
        // Only the version and what signing adds are sent, through requestForm.
        Map<String, String> signedParams = SignUtils.signParams(params);

        requestForm(configCodeUrl, msgId, signedParams);
    }


    /*****************机器相关*****************机器相关*****************机器相关*****************/
    public void getHotMachineList(int msgId) {
        Map<String, String> params = new HashMap<>();
        // Fixed to the first ten entries, sent as the strings "0" and "10".
        params.put("start","0");
        params.put("length","10");

        Map<String, String> signedParams = SignUtils.signParams(params);

        requestQuery(machineHotUrl, msgId, signedParams);
    }

    public void getCpList(int msgId, int start, int length) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        Map<String, String> params = new HashMap<>();

        // Like requestMyVideos, this puts the session among the signed parameters instead of
        // appending it to the address.
        params.put("start", "" + start);
        params.put("length", "" + length);
        params.put("session", userInfo.getSession().getSession());

        Map<String, String> signedParams = SignUtils.signParams(params);

        requestQuery(cpUrl, msgId, signedParams);

    }

    public void getMachineList(int msgId, int start, int length) {
        Map<String, String> params = new HashMap<>();

        // Unlike getCpList, this list needs no login and sends only paging plus signing.
        params.put("start", "" + start);
        params.put("length", "" + length);

        Map<String, String> signedParams = SignUtils.signParams(params);
        requestQuery(machineListUrl, msgId, signedParams);
    }

    /*******************banner相关******************banner相关******************banner相关*******************/
    public void getBannerList(int msgId) {

        // Signs an empty map, so only what signParams adds is sent; this goes through requestForm,
        // while the ranking requests send the same kind of map through requestQuery.
        Map<String, String> params = SignUtils.signParams(new HashMap<String, String>());

        requestForm(configBannerUrl, msgId, params);

    }
    /***************礼品详情相关***************礼品详情相关***************礼品详情相关***************/
    public void getProductList(int msgId) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        String url = productUrl + "?session=" + userInfo.getSession().getSession();
        request(url, msgId);
    }

    /***************弹幕相关***************弹幕相关***************弹幕相关***************/
    public void getBarrageTemplate(int msgId) {

        // Same pattern as getBannerList: an empty signed map sent with requestForm.
        Map<String, String> params = SignUtils.signParams(new HashMap<String, String>());

        requestForm(barrageTemplateUrl, msgId, params);

    }

    /***************投诉相关***************投诉相关***************投诉相关***************/
    public void submitAppeal(int msgId, Map<String, String> params) {
        // The appeal fields are sent exactly as the caller built them, with no session or
        // signature added here.
        requestForm(grabAppealUrl, msgId, params);
    }

    /******************抓中排行榜******************抓中排行榜******************抓中排行榜******************/
    public void requestWinning(int msgId, String mid) {
        Map<String, String> params = new HashMap<>();

        // Only the machine id and a fixed length of 10 are sent to machine/record; there is no
        // start offset or session.
        params.put("mid", mid);
        params.put("length", "10");

        Map<String, String> signedParams = SignUtils.signParams(params);


        requestQuery(machineRecordUrl, msgId, signedParams);
    }

    public void requestTotalRanking(int msgId) {
        // The total, month and week rankings each send an empty signed map by requestQuery and
        // differ only in their address.
        Map<String, String> params = SignUtils.signParams(new HashMap<String, String>());
        requestQuery(rankUrl, msgId, params);
    }
    /**************月排行******************月排行******************月排行******************/
    public void requestMonthRanking(int msgId) {
        Map<String, String> params = SignUtils.signParams(new HashMap<String, String>());
        requestQuery(rankMonthUrl, msgId, params);
    }
    /**************周排行******************周排行******************周排行******************/
    public void requestWeekRanking(int msgId) {
        Map<String, String> params = SignUtils.signParams(new HashMap<String, String>());
        requestQuery(rankWeekUrl, msgId, params);
    }
    /***************统计激活***************统计激活**************统计激活***************/
    public void reportInstall(int msgId, String phone) {
        // The phone string is the whole request body, with no session, signature or other field.
        requestBody(reportInstallUrl, msgId, phone);
    }


    /* ****************************个人相关****************************个人相关****************************个人相关********/
    public void modifyPhone(int msgId, String phone, String sessionId) {
        // The session comes from the caller, not from SessionManager, so no getValidUser check
        // runs and an empty or stale session produces no failure message here.
        Map<String, String> map = new HashMap<>();
        map.put("session", sessionId);
        map.put("phone", phone);
        requestForm(userPhoneUrl, msgId, map);
    }


    public void modifyGender(int msgId, int gender, String sessionId) {
        // As in modifyPhone, the caller's session is used unchecked. The gender is sent as decimal
        // text.
        Map<String, String> map = new HashMap<>();
        map.put("session", sessionId);
        map.put("gender", "" + gender);
        requestForm(userGenderUrl, msgId, map);
    }

    public void modifyEmail(int msgId, String email, String sessionId) {
        // As in modifyPhone, the caller's session is used unchecked.
        Map<String, String> map = new HashMap<>();
        map.put("session", sessionId);
        map.put("email", email);
        requestForm(userEmailUrl, msgId, map);

    }

    public void modifyNick(int msgId, String nick, String sessionId) {
        // As in modifyPhone, the caller's session is used unchecked.
        Map<String, String> map = new HashMap<>();
        map.put("session", sessionId);
        map.put("nick", nick);
        requestForm(userNickUrl, msgId, map);
    }
    public void updateImgUrl(int msgId, String headImg) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;
        Map<String, String> map = new HashMap<>();
        map.put("session", userInfo.getSession().getSession());
        // The given address goes out as imgUrl to user/head_img, a different endpoint from the
        // upload/head_img that uploadImage uses.
        map.put("imgUrl", headImg);
        requestForm(userHeadImgUrl, msgId, map);
    }

    public void requestUserBaseInfo(int msgId) {

        UserInfo userInfo = getValidUser();
        if (userInfo == null)
            return;

        // Same session-only query as getProfile, sent to user.
        String url = userUrl + "?session=" + userInfo.getSession().getSession();
        request(url, msgId);
    }
    /***************登录信息无效时的回调***************登录信息无效时的回调*************登录信息无效时的回调***********************/
    protected void sendFailureMessage() {
            // Stands in for a finished exchange: both status fields are 200, so the listener sees
            // a normal HTTP result whose business code is 33333.
            RequestResult result = new RequestResult();
            result.status = 200;
            result.httpStatus = 200; // http 状态正常
            result.code = 33333; // 业务错误码
            // Only obj is set, so what stays 0 and the message does not carry the msgId of the
            // refused call.
            Message msg = new Message();
            msg.obj = result;
            // Delivered only when a listener reference exists and still yields a listener;
            // otherwise the failure is dropped without notice.
            if (getListenerRef() != null && getListenerRef().get() != null) {
                ((DataServiceListener) getListenerRef().get()).sendMessage(msg);
            }
    }

}
