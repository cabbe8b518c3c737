// Stand-in for the analytics SDK that core/StatsHelper calls under its minified names (com.b.a.*), not the real library.
package com.b.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings side of the analytics SDK: records each call as "name(args)".
 */
public class b_2 {

    /** Scenario types. */
    public enum a_2 {
        E_UM_NORMAL, E_UM_GAME
    }

    private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void a(boolean value) {
        calls.add("a(" + value + ")");
    }

    public static void b(boolean value) {
        calls.add("b(" + value + ")");
    }

    public static void a(Context context, a_2 type) {
        calls.add("a(" + type + ")");
    }

    public static List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }
}
