/*
 * Tests the app's upgrade flow on launch and from settings, against a GameServer told which
 * upgrade to offer. In setUp, a SecurityManager records each System.exit status in exits and
 * throws instead of exiting, so the test JVM survives and tests can wait on or catch the exit.
 * setUp also clears the session, skips the guide and grants storage writes; tearDown removes the
 * manager. awaitInstaller and assertIsApk check the hand-off: the downloaded file opens as a zip,
 * and a VIEW intent carries it through the app's FileProvider.
 */
package com.pelrimex.hizhua;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.hizhua.set.ActSet;
import com.pelrimex.hizhua.view.DialogFileDown;
import com.xy.lib.app.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import stubserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's upgrade. The code leaves with System.exit(0); a security manager turns that call into an
 * exception here (recorded), so the test JVM lives on.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private GameServer server;
    /**
     * A thread-safe list, because checkExit runs on whatever thread calls System.exit while the
     * test thread polls the list.
     */
    private final List<Integer> exits = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServers();
    }

    @Before
    public void setUp() {
        server = GameServer.ensureStarted();
        server.reset();
        SessionManager.getInstance().clearUserInfo();
        Prefs.putBoolean2("isFirstInstall", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.setSecurityManager(new SecurityManager() {
            // The empty permission checks allow everything else, including the
            // setSecurityManager(null) in tearDown.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Records the status, then throws so the exit never happens; in the refusal test
                // the exception surfaces from the click.
                exits.add(status);
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
    }

    @After
    public void tearDown() {
        // Removing the manager restores normal System.exit for later tests and for the JVM.
        System.setSecurityManager(null);
    }

    // The installer the app started: the downloaded APK, handed over through the FileProvider.
    private Intent awaitInstaller() {
        Intent[] found = new Intent[1];
        // Discards non-VIEW starts until the installer intent appears; the array carries the match
        // out of the lambda.
        AppHarness.waitUntil("installer", 15000, () -> {
            Intent i = AppHarness.nextStarted();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) found[0] = i;
            return found[0] != null;
        });
        Intent i = found[0];
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals("content", i.getData().getScheme());
        assertEquals("com.pelrimex.hizhua.fileprovider", i.getData().getAuthority());
        // The APK must be named from the offered version, so offering 3.2.0 gives hizhua3.2.0.apk.
        assertTrue(i.getData().getPath(), i.getData().getPath().endsWith("/hizhua3.2.0.apk"));
        return i;
    }

    private static void assertIsApk(String name) throws Exception {
        // The path is the concatenation of getDeviceId() and the name. ZipFile throws on a missing
        // or broken file, and size > 0 requires at least one entry.
        File apk = new File(SessionManager.getInstance().getDeviceId() + name);
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.size() > 0);
        }
    }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it is showing; otherwise null.
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void forcedUpgradeOnLaunchDownloadsAndHandsTheApkToTheInstaller() throws Exception {
        // A forced offer on launch shows the progress dialog with the version and notes,
        // downloads, hands over to the installer, then exits with status 0.
        server.setUpgrade(43, "3.2.0", true, "必须更新的内容");
        Activity loading = AppHarness.launchApp();
        AppHarness.waitUntil("progress dialog", 10000, () -> shownDialog() instanceof DialogFileDown);
        assertTrue(AppHarness.dialogTexts().containsAll(Arrays.asList("3.2.0", "必须更新的内容")));
        awaitInstaller();
        assertIsApk("hizhua3.2.0.apk");
        AppHarness.waitUntil("exit", 5000, () -> exits.equals(Arrays.asList(0)));
        // The 2100 ms covers the splash pause. During a forced upgrade no home screen starts and
        // the loading screen stays open.
        AppHarness.runFor(2100);
        assertNull("no home during a forced upgrade", AppHarness.nextStarted());
        assertFalse(loading.isFinishing());
    }

    @Test
    public void refusingAForcedUpgradeExits() {
        server.setUpgrade(43, "3.2.0", true, "必须更新的内容");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the forced offer shows a dialog that offers only leaving.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHarness.launchApp();
        AppHarness.waitUntil("upgrade dialog", 10000, () -> AppHarness.dialogTexts().contains("必须更新后才能继续使用"));
        try {
            // bt_right ends the app; the SecurityException thrown by checkExit escapes
            // performClick, so fail runs only if no exit was attempted.
            shownDialog().findViewById(R.id.bt_right).performClick();
            fail("the exit button should leave the app");
        } catch (SecurityException expected) {
            assertEquals(Arrays.asList(0), exits);
        }
    }

    @Test
    public void optionalUpgradeOfferedOnHomeAndInSettings() throws Exception {
        server.setUpgrade(43, "3.2.0", false, "修复已知问题");
        AppHarness.launchApp();
        // An optional offer does not hold the loading screen, which routes home after the usual
        // pause.
        AppHarness.runFor(2100);
        Intent next = AppHarness.nextStarted();
        assertEquals(ActIndex.class.getName(), next.getComponent().getClassName());
        AppHarness.follow(next);
        AppHarness.waitUntil("upgrade offer", 10000,
                () -> AppHarness.dialogTexts().containsAll(Arrays.asList("发现新版本 3.2.0，是否更新？", "立即升级", "残忍拒绝")));
        // Tapping bt_right closes the offer and stores the offered version under
        // p_upgrade_code_tip.
        shownDialog().findViewById(R.id.bt_right).performClick();
        assertNull(shownDialog());
        assertEquals("3.2.0", Prefs.getString3(RuntimeEnvironment.getApplication().getString(R.string.p_upgrade_code_tip)));

        AppHarness.storeLogin("13800000005", "secret5");
        // Settings needs a logged-in user and install permission; its update row then shows
        // tip_has_new_version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Activity set = AppHarness.launch(ActSet.class, new Intent(RuntimeEnvironment.getApplication(), ActSet.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_has_new_version),
                ((TextView) set.findViewById(R.id.tv_update)).getText().toString());
        set.findViewById(R.id.rl_update).performClick();
        awaitInstaller();
        // The download dialog may be closed by now, so all dialogs shown are searched rather than
        // the latest one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DialogFileDown));
        assertIsApk("hizhua3.2.0.apk");
        AppHarness.waitUntil("exit", 5000, () -> exits.equals(Arrays.asList(0)));
    }
}
