// Stand-in for the analytics SDK that core/StatsHelper calls under its minified names (com.b.a.*), not the real library.
package com.b.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reporting side of the analytics SDK: records each call as "name(args)" and sends nothing.
 */
public class a_2 {

    private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void c(boolean value) {
        record("c(" + value + ")");
    }

    public static void c(Context context) {
        record("c(context)");
    }

    /** An error text. */
    public static void a(Context context, String error) {
        record("a(" + error + ")");
    }

    /** A payment: money, item, count, price, source. */
    public static void a(double money, String item, int count, double price, int source) {
        record("a(" + money + "," + item + "," + count + "," + price + "," + source + ")");
    }

    /** Sign-in of an account. */
    public static void a(String uid) {
        record("a(" + uid + ")");
    }

    /** Sign-in of an account through a provider. */
    public static void a(String provider, String uid) {
        record("a(" + provider + "," + uid + ")");
    }

    /** Sign-out. */
    public static void b() {
        record("b()");
    }

    /** An event. */
    public static void b(Context context, String event) {
        record("b(" + event + ")");
    }

    /** An event with attributes and a value. */
    public static void a(Context context, String event, Map<String, String> attributes, int value) {
        record("a(" + event + "," + attributes + "," + value + ")");
    }

    public static List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    private static void record(String call) {
        calls.add(call);
    }
}
