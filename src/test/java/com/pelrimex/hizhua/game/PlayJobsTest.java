package com.pelrimex.hizhua.game;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
    static final String PHONE = "13800000001";

    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServers();
    }

    /** Watch, log in at the start button, queue, take control, steer, grab, fail, play again, leave. */
    @Test
    public void playARound() throws Exception {
        long uid = GameFlow.freshUser(PHONE, 100);
        GameServer server = GameServer.ensureStarted();
        ActMachineWatch guest = GameFlow.openMachine("M1001");
        View start = guest.findViewById(R.id.view_operate);
        GameFlow.await("live video", 10000, start::isEnabled);
        GameFlow.click(start);
        ActMachineWatch watch = (ActMachineWatch) GameFlow.login(GameFlow.nextStarted(3000), PHONE);
        View start2 = watch.findViewById(R.id.view_operate);
        GameFlow.await("live video", 10000, start2::isEnabled);
        GameFlow.click(start2);
        ActMachineOperate op = (ActMachineOperate) AppHarness.follow(GameFlow.nextStarted(10000));
        TextView marquee = op.findViewById(R.id.tv_marqueeView);
        String grabNow = op.getString(R.string.tip_machine_user_grab);
        GameFlow.await("the round", 10000, () -> grabNow.equals(marquee.getText().toString()));
        assertEquals(90, server.points(uid));

        View right = op.findViewById(R.id.iv_operate_right);
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppHarness.runFor(600);
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        server.setNextGrabResult("M1001", false);
        GameFlow.click(op.findViewById(R.id.iv_grab_click));
        Dialog fail = GameFlow.dialogWith("", 10000);
        System.out.println("FAIL DIALOG " + GameFlow.texts(fail.getWindow().getDecorView()));
        GameFlow.click(fail.findViewById(R.id.bt_right));
        GameFlow.await("second round", 10000, () -> server.points(uid) == 80);
        assertTrue(op.isFinishing() == false);
    }
}
