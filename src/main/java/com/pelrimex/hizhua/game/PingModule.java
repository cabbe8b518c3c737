/*
 * Measures network delay to the video stream's host on a background thread and shows it on screen.
 * setPingIp takes the host and starts a PingClient thread, each ping result is posted to the UI
 * thread, and setDelay turns it into a delay icon and label. The activity's onResume and onPause
 * start and stop the pinging. When the host activity is ActMachineOperate, each positive result
 * also updates min, max and mean figures in Report, and report() hands these to that activity.
 * isRun and thread are shared between start, stop and the posted callbacks, so a result that
 * arrives after stopPing is dropped.
 */
package com.pelrimex.hizhua.game;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.PermissionHelper;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.ping.PingClient;
import com.xy.lib.network.NetworkUtils;
import com.xy.lib.util.DeviceId;
import com.xy.lib.util.StringUtils;
import com.pelrimex.app.SessionManager;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.ReportInfo;

public class PingModule {
    public static final String TAG = UserWatchModule.class.getSimpleName();
    @BindView(R.id.iv_delay)
    ImageView iv_delay;
    @BindView(R.id.tv_delay)
    TextView tv_delay;
    /**
     * Runs on its own thread; stopPing asks it to stop, and the next start creates a new client.
     */
    private PingClient pingClient;
    private Activity act;
    /**
     * Non-null only when the host is ActMachineOperate; it gates the ping statistics and receives
     * report().
     */
    private ActMachineOperate actOpt;
    /**
     * Read by setDelay on the UI thread; set false by stopPing, so callbacks still queued after a
     * pause are ignored.
     */
    private boolean isRun = true;
    private String pingIp;
    /**
     * Non-null once a ping thread has been started; startPing checks it so at most one thread runs
     * per start/stop cycle.
     */
    private Thread thread;
    private final PingClient.PingListener listener = new PingClient.PingListener() {
            @Override
            public void onPingBack(final int i) {
                // The callback arrives on the ping thread, so the view update is posted to the UI
                // thread.
                act.runOnUiThread(new Runnable() {
                        public void run() {
                            setDelay(i);
                        }
                    });
            }
        };
        Report report = new Report();

        /**
         * Binds iv_delay and tv_delay from the activity's window, so the activity's layout must
         * already be set.
         */
        public PingModule(Activity act) {
            ButterKnife.bind(this, act.getWindow().getDecorView());
            this.act = act;

            if (act instanceof ActMachineOperate) {
                actOpt = (ActMachineOperate)act;
            }
        }

        /**
         * Picks one of three icons by delay: above 0 and under 100 is level 1, 100 to 299 is level
         * 2, 300 and above is level 3, and 0 or less also shows level 1. For example, 150 on Wi-Fi
         * loads img_delay_wifi_2 and shows 150 in the label.
         */
        private void setDelay(int i) {
            if (!isRun) {
                return;
            }

            if (act.isFinishing()) {
                return;
            }

            if (NetworkUtils.isWifi()) { //wifi模式
                if ((i > 0) && (i < 100)) {
                    ImageLoader.loadResImage(act, R.drawable.img_delay_wifi_1, iv_delay);
                } else if ((i >= 100) && (i < 300)) {
                    ImageLoader.loadResImage(act, R.drawable.img_delay_wifi_2, iv_delay);
                } else if (i >= 300) {
                    ImageLoader.loadResImage(act, R.drawable.img_delay_wifi_3, iv_delay);
                } else {
                    ImageLoader.loadResImage(act, R.drawable.img_delay_wifi_1, iv_delay);
                }
            } else { //流量模式
                if ((i > 0) && (i < 100)) {
                    ImageLoader.loadResImage(act, R.drawable.img_delay_flow_1, iv_delay);
                } else if ((i >= 100) && (i < 300)) {
                    ImageLoader.loadResImage(act, R.drawable.img_delay_flow_2, iv_delay);
                } else if (i >= 300) {
                    ImageLoader.loadResImage(act, R.drawable.img_delay_flow_3, iv_delay);
                } else {
                    ImageLoader.loadResImage(act, R.drawable.img_delay_flow_1, iv_delay);
                }
            }

            // Only a positive value counts as a measurement; 0 or a negative result shows -- and
            // is kept out of the statistics.
            if (i > 0) {
                tv_delay.setText(ResourceUtil.formatString(R.string.delay, i));

                if (actOpt != null) {
                    report.updatePing(i);
                }
            } else {
                tv_delay.setText(ResourceUtil.formatString(R.string.delay, "--"));
            }

            tv_delay.requestLayout();
        }

        /**
         * With no host yet this only sets isRun; setPingIp calls it again once the host is known.
         */
        private void startPing() {
            isRun = true;

            if (StringUtils.isEmpty(pingIp)) {
                return;
            }

            // The null check stops a second resume or a repeated setPingIp from starting another
            // thread. A new host given while a thread runs is not used until a stop and start.
            if (thread == null) {
                pingClient = new PingClient(listener, pingIp);
                thread = new Thread(pingClient);
                thread.start();
            }
        }

        private void stopPing() {
            isRun = false;

            if (pingClient != null) {
                pingClient.stop();
            }

            // Dropping the reference lets the next startPing create a new client and thread.
            thread = null;
        }

        private String getIpFromUrl(String url) {
            if (StringUtils.isEmpty(url)) {
                return null;
            }

            int start = 0;
            start = url.indexOf("//");

            if (start >= 0) {
                start += 2;
            } else {
                return null;
            }

            if (start > (url.length())) {
                return null;
            }

            String tmpUrl = url.substring(start);
            int endIndex = tmpUrl.indexOf(":");

            if (endIndex < 0) {
                return null;
            }

            String ip = tmpUrl.substring(0, endIndex);

            return ip;
        }

        public void onResume() {
            startPing();
        }

        public void onPause() {
            stopPing();
        }

        public void report() {
            report.report();
        }

        protected void setPingIp(String rtmpUrl) {
            Uri uri = Uri.parse(rtmpUrl);
            this.pingIp = uri.getHost();

            startPing();
        }

        /**
         * Holds ping statistics for one session; nothing is recorded until init creates
         * reportInfo.
         */
        protected class Report {
            ReportInfo reportInfo;

            /**
             * Builds a new record with zeroed statistics. The carrier name is read only when
             * READ_PHONE_STATE is granted; otherwise the unknown string is used. If no ping host
             * is set yet, the host from the previous record, if any, is carried over.
             */
            public void init(String machineCode) {
                String deviceId = new DeviceId().getDeviceId();
                String carrieroperator = null;
                PermissionHelper permissionHelper = new PermissionHelper(actOpt);

                if (permissionHelper.isGranted(Manifest.permission.READ_PHONE_STATE)) {
                    carrieroperator = NetworkUtils.getOperator();
                }

                if (StringUtils.isEmpty(carrieroperator)) {
                    carrieroperator = ResourceUtil.getString(R.string.unknown);
                }

                String wanType = NetworkUtils.getNetworkType().name();
                String pingServer = pingIp;

                if (StringUtils.isEmpty(pingServer)) {
                    if (reportInfo != null) {
                        pingServer = reportInfo.getPingServer();
                    }
                }

                String userId = SessionManager.getInstance().getUid() + "";

                reportInfo = new ReportInfo(deviceId, userId, pingServer, wanType);
                reportInfo.setToken(machineCode);
                reportInfo.setProviders(carrieroperator);

                reportInfo.setPingMean(0);
                reportInfo.setPingMin(0);
                reportInfo.setPingMax(0);
            }

            /**
             * Zero marks min and mean as not yet set. The mean moves halfway toward each new value
             * instead of averaging all samples: pings 80, 120, 40 give a mean of 80, 100, 70, a
             * min of 80, 80, 40 and a max of 80, 120, 120.
             */
            public void updatePing(int ping) {
                if (reportInfo != null) {
                    if (reportInfo.getPingMax() < ping) {
                        reportInfo.setPingMax(ping);
                    }

                    if (reportInfo.getPingMin() == 0) {
                        reportInfo.setPingMin(ping);
                    } else if (reportInfo.getPingMin() > ping) {
                        reportInfo.setPingMin(ping);
                    }

                    if (reportInfo.getPingMean() == 0) {
                        reportInfo.setPingMean(ping);
                    } else {
                        reportInfo.setPingMean((reportInfo.getPingMean() + ping) / 2);
                    }
                }
            }

            /**
             * Does nothing before init; otherwise hands the record to the operate activity.
             */
            public void report() {
                if (reportInfo != null) {
                    actOpt.report(reportInfo);
                }
            }
        }
}
