/*
 * Offers independent emulator checks for a caller to combine; no check calls another and none
 * caches its result. The file checks test whether paths exist or read kernel text from /proc, the
 * build check compares android.os.Build fields, the telephony checks match identifiers against
 * fixed lists, and the address check walks every network interface. The only state is the Context
 * given to the constructor.
 */
package com.xy.lib.tools;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Separate heuristics that each suggest an emulator: known files, build properties, telephony
 * defaults and the emulator's network address. Every check answers false when it cannot tell.
 * The phone checks need READ_PHONE_STATE.
 */
public class EmulatorDetector {
    /**
     * Matched against getLine1Number by contains, ignoring case.
     */
    private static final String[] PHONE_NUMBERS = {
            "15555215554", "15555215556", "15555215558", "15555215560", "15555215562", "15555215564",
            "15555215566", "15555215568", "15555215570", "15555215572", "15555215574", "15555215576",
            "15555215578", "15555215580", "15555215582", "15555215584"};
    /**
     * Compared with getDeviceId; IMSI_IDS below is compared with getSubscriberId.
     */
    private static final String[] DEVICE_IDS = {"000000000000000", "e21833235b6eef10", "012345678912345"};
    private static final String[] IMSI_IDS = {"310260000000000"};
    /**
     * checkQEmuDriverFile reads only index 0, while checkQEmuDrivers reads both entries, so
     * reordering the array changes the first check.
     */
    private static final String[] QEMU_DRIVER_FILES = {"/proc/tty/drivers", "/proc/cpuinfo"};
    private static final String[] EMULATOR_FILES = {
            "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props",
            "/system/bin/qemu_props", "/dev/goldfish_pipe"};
    private static final String[] PIPES = {"/dev/socket/qemud", "/dev/qemu_pipe"};
    private static final String[] GENY_FILES = {"/dev/socket/genyd", "/dev/socket/baseband_genyd"};
    /**
     * Bare file names, which checkNoxFiles and checkAndyFiles resolve against the root folder.
     */
    private static final String[] NOX_FILES = {"fstab.nox", "init.nox.rc", "ueventd.nox.rc"};
    private static final String[] ANDY_FILES = {"fstab.andy", "ueventd.andy.rc"};
    /**
     * Paths relative to external storage; File(parent, child) joins them even with the leading
     * slash.
     */
    private static final String[] BLUESTACKS_FILES = {
            "/Android/data/com.bluestacks.home", "/Android/data/com.bluestacks.settings"};
    private static final String EMULATOR_IP = "10.0.2.15";

    /**
     * Used only to get TelephonyManager; the file, build and address checks do not need it.
     */
    private Context context;

    public EmulatorDetector(Context context) {
        this.context = context;
    }

    private TelephonyManager getTelephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * A null value, e.g. no SIM or no line number, gives false; the comparison ignores case, so
     * hex device ids match in upper or lower case.
     */
    private static boolean contains(String[] values, String value) {
        if (value == null) {
            return false;
        }
        for (String v : values) {
            if (v.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True at the first path that exists; an empty array gives false.
     */
    private static boolean anyExists(String[] paths) {
        for (String p : paths) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return false;
    }

    // Returns "" when the file cannot be read.
    private static String readFile(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            // Reads until end of stream instead of relying on a file length, so /proc files are
            // read in full in 4 KB chunks.
            byte[] buf = new byte[4096];
            StringBuilder sb = new StringBuilder();
            int n;
            while ((n = in.read(buf)) != -1) {
                sb.append(new String(buf, 0, n));
            }
            return sb.toString();
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // The goldfish kernel driver is named in /proc/tty/drivers.
    public boolean checkQEmuDriverFile() {
        return readFile(QEMU_DRIVER_FILES[0]).contains("goldfish");
    }

    // goldfish in /proc/tty/drivers or /proc/cpuinfo.
    public boolean checkQEmuDrivers() {
        // Stops at the first file whose text contains goldfish; an unreadable file reads as "" and
        // never matches.
        for (String path : QEMU_DRIVER_FILES) {
            if (readFile(path).contains("goldfish")) {
                return true;
            }
        }
        return false;
    }

    public boolean checkEmulatorFiles() {
        return anyExists(EMULATOR_FILES);
    }

    public boolean checkPipes() {
        return anyExists(PIPES);
    }

    public boolean checkGenyFiles() {
        return anyExists(GENY_FILES);
    }

    // Nox and Andy keep their init files in the root folder.
    public boolean checkNoxFiles() {
        for (String name : NOX_FILES) {
            if (new File("/", name).exists()) {
                return true;
            }
        }
        return false;
    }

    public boolean checkAndyFiles() {
        for (String name : ANDY_FILES) {
            if (new File("/", name).exists()) {
                return true;
            }
        }
        return false;
    }

    public boolean checkBlueStacksFiles() {
        File storage = Environment.getExternalStorageDirectory();
        for (String path : BLUESTACKS_FILES) {
            // With no external storage every path is skipped, so the check returns false.
            if (storage != null && new File(storage, path).exists()) {
                return true;
            }
        }
        return false;
    }

    public boolean checkEmulatorBuild() {
        // Any one clause is enough; && binds tighter than ||, so BRAND and DEVICE must both start
        // with generic for that clause to count.
        return "unknown".equals(Build.BOARD)
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT)
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    // x86 hosts: an Intel or AMD CPU in /proc/cpuinfo.
    public boolean checkCpu() {
        // Lowercased so that both "GenuineIntel" and "AuthenticAMD" match; an unreadable file
        // gives "" and so false.
        String cpu = readFile("/proc/cpuinfo").toLowerCase();
        return cpu.contains("intel") || cpu.contains("amd");
    }

    public boolean checkOperatorNameAndroid() {
        TelephonyManager tm = getTelephony();
        // A null operator name makes equalsIgnoreCase give false.
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }

    public boolean checkPhoneNumber() {
        // Without READ_PHONE_STATE getLine1Number can throw SecurityException; any exception is
        // treated as no match.
        try {
            TelephonyManager tm = getTelephony();
            return tm != null && contains(PHONE_NUMBERS, tm.getLine1Number());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same pattern as checkPhoneNumber: the device id is matched against DEVICE_IDS, and a refused
     * permission or any other exception gives false.
     */
    public boolean checkDeviceIDS() {
        try {
            TelephonyManager tm = getTelephony();
            return tm != null && contains(DEVICE_IDS, tm.getDeviceId());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The subscriber id is matched against IMSI_IDS; any exception gives false.
     */
    public boolean checkImsi() {
        try {
            TelephonyManager tm = getTelephony();
            return tm != null && contains(IMSI_IDS, tm.getSubscriberId());
        } catch (Exception e) {
            return false;
        }
    }

    // The emulator's virtual network gives the guest 10.0.2.15.
    public boolean checkIp() {
        try {
            // A SocketException, or a null enumeration failing inside Collections.list, lands in
            // the empty catch and the method returns false.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The textual form must match exactly, so IPv6 addresses never match.
                    if (EMULATOR_IP.equals(address.getHostAddress())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
