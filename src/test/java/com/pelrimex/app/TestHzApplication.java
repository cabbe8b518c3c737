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
        super.onCreate();
    }
}
