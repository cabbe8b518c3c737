package com.pelrimex.app;

import com.pelrimex.hizhua.AppHarness;

/**
 * The application Robolectric creates in tests (its Test-prefixed name): HzApplication, with Paho's MqttService
 * made bindable first, since the app connects to the broker in onCreate and Robolectric binds no service itself.
 */
public class TestHzApplication extends HzApplication {
    @Override
    public void onCreate() {
        AppHarness.bindMqttService(this);
        AppHarness.resetMqtt();
        // A new process: no user in memory (the previous test's would connect to the broker under its uid).
        try {
            java.lang.reflect.Field session = SessionManager.class.getDeclaredField("instance");
            session.setAccessible(true);
            session.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A device always has an ANDROID_ID (DeviceId derives the device id from it); Robolectric has none.
        android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // A new process: FileProvider's static path cache must not keep the previous test's data folder.
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A new process: ButterKnife's click guard starts enabled (a test may end before it is re-enabled).
        try {
            AppHarness.enableButterKnifeClicks();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
