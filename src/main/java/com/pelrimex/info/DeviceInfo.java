/*
 * Collects a one-time snapshot of the device and the app: ids, operator name, model, OS release,
 * channel, build and first-start times, an emulator score with its details, and RAM and storage
 * sizes. The snapshot is stored as JSON in preferences. getDeviceInfo first tries to return the
 * stored snapshot. Only when none is stored, or it does not parse, does it gather fresh values,
 * using readSDCard, readSystem and formatSize for the size fields, and then it saves the result.
 * Later calls therefore return the stored values rather than measuring again.
 */
package com.pelrimex.info;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.xy.lib.app.AppInfo;
import com.xy.lib.app.PermissionHelper;
import com.xy.lib.app.Prefs;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.phone.PhoneInfo;
import com.xy.lib.time.DateUtil;
import com.xy.lib.tools.EmulatorDetector;
import com.xy.lib.tools.MemoryUtils;
import com.xy.lib.util.DeviceId;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.StringUtils;
import com.pelrimex.app.AppConfig;
import com.pelrimex.core.MachineUtils;
import com.pelrimex.hizhua.R;

import java.io.File;

public class DeviceInfo {
    private String deviceId;//设备唯一标识
    private String installId;//app安装后创建
    /**
     * 运营商
     */
    private String providers;
    private String model;
    /**
     * Holds Build.VERSION.RELEASE, which is the release string, not the numeric API level.
     */
    private String sdk;


    private String os;//操作系统

    /**
     * app基本信息
     */
    private String channel;//渠道
    private String version;
    /**
     * 模拟器判断指标:0~100
     */
    private int virtualIndex;//模拟器判断指标:0~100
    private String virtualDetail;//模拟器判断指标详细情况
    private String buildTime;//构建时间
    private String firstStartTime;//首次启动时间
    private String reportTime;//上报时间
    /**
     * All six size fields hold whole units of 1024*1024 bytes from formatSize. The external pair
     * is 0 when storage is not mounted or cannot be measured.
     */
    private int totalMemory;//总内存
    private int freeMemory;//可用内存


    private int sysTotalMemory;//系统存储总大小
    private int sysFreeMemory;//系统存储可用大小


    private int externalTotalMemory;//外部存储总大小
    private int externalFreeMemory;//外部存储可用大小

    /**
     * hasManagePhoneStatePermission adds three phone-based emulator checks. The activity is used
     * for the permission test, the emulator detector and the reading of available memory.
     */
    public static DeviceInfo getDeviceInfo(Activity mActivity, boolean hasManagePhoneStatePermission) {
        String p_install_device_info = ResourceUtil.getString(R.string.p_install_device_info);
        // A stored snapshot ends the method here, so its values, including firstStartTime, come
        // from the first collection that succeeded.
        String p_info = Prefs.getString2(p_install_device_info, null);
        if (!StringUtils.isEmpty(p_info)) {
            DeviceInfo deviceInfo = null;
            try {
                deviceInfo = JsonUtils.parseObject(p_info, DeviceInfo.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (deviceInfo != null) {
                return deviceInfo;
            }
        }
        String providers = null;
        PermissionHelper permissionHelper = new PermissionHelper(mActivity);
        // Without READ_PHONE_STATE the operator name stays null, and it is then replaced by the
        // resource's unknown text.
        if (permissionHelper.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            providers = PhoneInfo.getProviders();
        }
        if (StringUtils.isEmpty(providers)) {
            providers = ResourceUtil.getString(R.string.unknown);
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(new DeviceId().getDeviceId());
        deviceInfo.setChannel(MachineUtils.getUmengChannel());
        deviceInfo.setInstallId(new DeviceId().getInstallId());
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setProviders(providers);
        deviceInfo.setSdk(Build.VERSION.RELEASE);
        deviceInfo.setVersion(AppInfo.getVersionName());
        // Build.TIME is the system build time in milliseconds; it is formatted the same way as
        // firstStartTime below.
        deviceInfo.setBuildTime(DateUtil.format("yyyy-MM-dd HH:mm:ss", Build.TIME));
        deviceInfo.setFirstStartTime(DateUtil.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        deviceInfo.setOs(AppConfig.platform);
        EmulatorDetector detector = new EmulatorDetector(mActivity);
        StringBuilder virtualInfo = new StringBuilder();
        // iVirtual counts the checks that return true, and each check adds at most one.
        int iVirtual = 0;
        int iTotal = 2;
        boolean b0 = detector.checkQEmuDriverFile();
        iVirtual = b0 ? iVirtual + 1 : iVirtual;
        virtualInfo.append("checkQEmuDriverFile:" + (b0 ? true : false));
        boolean b1 = detector.checkEmulatorFiles();
        virtualInfo.append(" ").append("checkEmulatorFiles:" + b1);
        iVirtual = b1 ? iVirtual + 1 : iVirtual;
        // These three checks run only when the phone-state permission was reported, so the count
        // can reach at most 12 without the permission and 15 with it.
        if (hasManagePhoneStatePermission) {
            iTotal += 3;
            boolean b2 = detector.checkPhoneNumber();
            virtualInfo.append(" ").append("checkPhoneNumber:" + b2);
            iVirtual = b2 ? iVirtual + 1 : iVirtual;
            boolean b3 = detector.checkDeviceIDS();
            virtualInfo.append(" ").append("checkDeviceIDS:" + b3);
            iVirtual = b3 ? iVirtual + 1 : iVirtual;
            boolean b4 = detector.checkImsi();
            virtualInfo.append(" ").append("checkImsi:" + b4);
            iVirtual = b4 ? iVirtual + 1 : iVirtual;
        }
        boolean b6 = detector.checkEmulatorBuild();
        iTotal += 1;
        virtualInfo.append(" ").append("checkEmulatorBuild:" + b6);
        iVirtual = b6 ? iVirtual + 1 : iVirtual;
        boolean b7 = detector.checkOperatorNameAndroid();
        iTotal += 1;
        virtualInfo.append(" ").append("checkOperatorNameAndroid:" + b7);
        iVirtual = b7 ? iVirtual + 1 : iVirtual;
        boolean b8 = detector.checkCpu();
        iTotal += 1;
        virtualInfo.append(" ").append("checkCpu:" + b8);
        iVirtual = b8 ? iVirtual + 1 : iVirtual;
        boolean b9 = detector.checkBlueStacksFiles();
        iTotal += 1;
        virtualInfo.append(" ").append("checkBlueStacksFiles:" + b9);
        iVirtual = b9 ? iVirtual + 1 : iVirtual;
        boolean b10 = detector.checkIp();
        iTotal += 1;
        virtualInfo.append(" ").append("checkIp:" + b10);
        iVirtual = b10 ? iVirtual + 1 : iVirtual;
        iTotal += 1;
        boolean b13 = detector.checkGenyFiles();
        virtualInfo.append(" ").append("checkFiles.Geny:" + b13);
        iVirtual = b13 ? iVirtual + 1 : iVirtual;
        boolean b14 = detector.checkNoxFiles();
        virtualInfo.append(" ").append("checkFiles.Nox:" + b14);
        iVirtual = b14 ? iVirtual + 1 : iVirtual;
        boolean b15 = detector.checkAndyFiles();
        virtualInfo.append(" ").append("checkFiles.Andy:" + b15);
        iVirtual = b15 ? iVirtual + 1 : iVirtual;
        boolean b16 = detector.checkPipes();
        virtualInfo.append(" ").append("checkFiles.Pipes:" + b16);
        iVirtual = b16 ? iVirtual + 1 : iVirtual;
        boolean b12 = detector.checkQEmuDrivers();
        iTotal += 1;
        virtualInfo.append(" ").append("checkQEmuDrivers:" + b12);
        iVirtual = b12 ? iVirtual + 1 : iVirtual;
        // Integer division by a fixed 6: 1 hit gives 16, 3 hits give 50 and 4 hits give 66. Six or
        // more hits reach 100 only through the cap below, since 15 hits would give 250.
        int per = iVirtual * 100 / 6;//6分构成总值
        LogUtils.error("per:" + per + " iVirtual:" + iVirtual + " iTotal:" + iTotal);
        per = per > 100 ? 100 : per;
        deviceInfo.setVirtualIndex(per);
        // The detail string reads like "checkQEmuDriverFile:false checkEmulatorFiles:true ...",
        // with one name:value pair per check in the order they ran, separated by spaces.
        deviceInfo.setVirtualDetail(virtualInfo.toString());

        readSDCard(deviceInfo);

        readSystem(deviceInfo);

        long totalTroomMemorySize = MemoryUtils.getTotalMemory();
        // Both memory values go through formatSize, which truncates to whole units of 1024*1024
        // and turns a negative value into 0.
        deviceInfo.setTotalMemory(formatSize(totalTroomMemorySize));
        long freeTroomMemorySize = MemoryUtils.getAvailMemory(mActivity);
        deviceInfo.setFreeMemory(formatSize(freeTroomMemorySize));

        // The snapshot is saved under the same key that is read at the top, so the next call
        // returns this object.
        Prefs.put(ResourceUtil.getString(R.string.p_install_device_info), JSON.toJSONString(deviceInfo));
        return deviceInfo;
    }

    /**
     * Fills the external pair from the primary external storage. When that storage is not mounted,
     * both values are set to 0. When StatFs cannot be built, the method returns early and the
     * values keep their default of 0.
     */
    private static void readSDCard(DeviceInfo deviceInfo) {
        String sdcard = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdcard)) {//判断sdcard是否存在
            StatFs statFs;
            File sdcardDir = Environment.getExternalStorageDirectory();//得到sdcard的目录作为一个文件对象
            try {

                statFs = new StatFs(sdcardDir.getPath());//得到一个文件系统的高级操作类来读取sdcard的信息

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            long blocSize = statFs.getBlockSize();//得到block的大小
            long totalBlocks = statFs.getBlockCount();//得到block的数目
            long blockAvailable = statFs.getAvailableBlocks();//得到可以的block数目
            // The products are computed as long. For example, 4096-byte blocks times 1,000,000
            // blocks gives 4,096,000,000 bytes, which formatSize turns into 3906.
            long availableSpare = (blocSize * blockAvailable);//计算空余大小

            long allCapacity = (blocSize * totalBlocks);//计算总大小

            deviceInfo.setExternalTotalMemory(formatSize(allCapacity));
            deviceInfo.setExternalFreeMemory(formatSize(availableSpare));

            LogUtils.error("", "block大小:" + blocSize + ",block数目:" + totalBlocks + ",总大小:" + allCapacity / 1024 + "KB");//打印总大小KB
            LogUtils.error("", "可用的block数目：:" + blockAvailable + ",剩余空间:" + availableSpare / 1024 + "KB");
        } else {
            deviceInfo.setExternalTotalMemory(0);
            deviceInfo.setExternalFreeMemory(0);
        }
    }

    /**
     * Measures the partition that holds Environment.getDataDirectory() with the same block
     * arithmetic as readSDCard. Unlike there, a failure to build StatFs is not caught here, so it
     * propagates out of getDeviceInfo before the snapshot is saved.
     */
    private static void readSystem(DeviceInfo deviceInfo) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

        long blockSize = statFs.getBlockSize();//得到block的大小
        long totalBlocks = statFs.getBlockCount();//得到block的数目
        long blockAvailable = statFs.getAvailableBlocks();//得到可以的block数目
        long availableSpare = (blockSize * blockAvailable);//计算空余大小

        long allCapacity = (blockSize * totalBlocks);//计算总大小

        deviceInfo.setSysTotalMemory(formatSize(allCapacity));
        deviceInfo.setSysFreeMemory(formatSize(availableSpare));

        LogUtils.error("", "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + allCapacity / 1024 + "KB");//打印总大小KB
        LogUtils.error("", "可用的block数目：:" + blockAvailable + ",可用大小:" + availableSpare / 1024 + "KB");
    }

    /**
     * 单位是MB
     */
    private static int formatSize(long size) {
        // Negative input returns 0. Otherwise the quotient is truncated, so 1,572,864 bytes (1.5
        // times 1024*1024) gives 1, and anything under 1,048,576 gives 0.
        if (size < 0)
            return 0;
        return (int) (size / (1024 * 1024));
    }

    /**
     * JSON.toJSONString in getDeviceInfo writes one key per getter. Renaming an accessor therefore
     * changes the key written to preferences, and snapshots stored earlier will not match the new
     * key.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getInstallId() {
        return installId;
    }

    public void setInstallId(String installId) {
        this.installId = installId;
    }

    public String getProviders() {
        return providers;
    }

    public void setProviders(String providers) {
        this.providers = providers;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVirtualIndex() {
        return virtualIndex;
    }

    /**
     * There is no range check here; getDeviceInfo caps the value at 100 before it calls this
     * setter.
     */
    public void setVirtualIndex(int virtualIndex) {
        this.virtualIndex = virtualIndex;
    }

    public String getVirtualDetail() {
        return virtualDetail;
    }

    public void setVirtualDetail(String virtualDetail) {
        this.virtualDetail = virtualDetail;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    public String getFirstStartTime() {
        return firstStartTime;
    }

    public void setFirstStartTime(String firstStartTime) {
        this.firstStartTime = firstStartTime;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public int getTotalMemory() {
        return totalMemory;
    }

    /**
     * Set from formatSize, like the other size setters, so the value is already whole units and
     * never negative when it comes from getDeviceInfo.
     */
    public void setTotalMemory(int totalMemory) {
        this.totalMemory = totalMemory;
    }

    public int getFreeMemory() {
        return freeMemory;
    }

    public void setFreeMemory(int freeMemory) {
        this.freeMemory = freeMemory;
    }

    public int getSysTotalMemory() {
        return sysTotalMemory;
    }

    public void setSysTotalMemory(int sysTotalMemory) {
        this.sysTotalMemory = sysTotalMemory;
    }

    public int getSysFreeMemory() {
        return sysFreeMemory;
    }

    public void setSysFreeMemory(int sysFreeMemory) {
        this.sysFreeMemory = sysFreeMemory;
    }

    public int getExternalTotalMemory() {
        return externalTotalMemory;
    }

    public void setExternalTotalMemory(int externalTotalMemory) {
        this.externalTotalMemory = externalTotalMemory;
    }

    public int getExternalFreeMemory() {
        return externalFreeMemory;
    }

    public void setExternalFreeMemory(int externalFreeMemory) {
        this.externalFreeMemory = externalFreeMemory;
    }
}
