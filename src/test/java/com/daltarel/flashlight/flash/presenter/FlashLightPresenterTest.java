/*
 * Drives FlashLightPresenter on a Robolectric phone, with or without a back torch, and checks its
 * timing by advancing the main looper's fake clock. The state listener turns every change of
 * torchOn into a phase length in Morse units, appended to torch. This lets a blink pattern be
 * compared as one string, while changedAt keeps the time of the previous change across callbacks.
 */
package com.daltarel.flashlight.flash.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;

import com.daltarel.flashlight.flash.device.FlashDeviceFactory;
import com.daltarel.flashlight.flash.device.FlashParams;
import com.daltarel.flashlight.service.FlashControlServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlashLightPresenterTest {
    private final StringBuilder torch = new StringBuilder();
    private long changedAt;

    private FlashLightPresenter presenter(boolean withTorch) {
        Context context = RuntimeEnvironment.getApplication();
        if (withTorch) {
            FlashControlServiceTest.addBackTorch((CameraManager) context.getSystemService(Context.CAMERA_SERVICE));
        }
        FlashLightPresenter presenter = new FlashLightPresenter(FlashDeviceFactory.create(context), new FlashContract.StateListener() {
            // Starts false, so callbacks that leave torchOn unchanged are ignored.
            boolean was;

            @Override
            public void onStateChanged(FlashContract.FlashState state) {
                if (state.torchOn != was) {
                    // Each phase as its length in Morse units, e.g. "1-3_".
                    long units = (SystemClock.uptimeMillis() - changedAt) / FlashLightPresenter.MORSE_UNIT_MS;
                    // changedAt is 0 until the first change, which therefore only marks a start
                    // and writes no phase.
                    if (changedAt > 0) {
                        torch.append(units).append(was ? "-" : "_");
                    }
                    changedAt = SystemClock.uptimeMillis();
                    was = state.torchOn;
                }
            }
        });
        presenter.init();
        return presenter;
    }

    private static void idle(long millis) {
        // idleFor advances the fake clock and runs tasks falling due within it, so delayed posts
        // fire at exact times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void sosBlinksThreeShortThreeLongThreeShort() {
        FlashLightPresenter presenter = presenter(true);
        presenter.setParams(new FlashParams.Builder(4));
        presenter.toggle();
        // One SOS round sums to 34 units: 1-unit dots, 3-unit dashes, 1-unit gaps inside a letter,
        // 3-unit gaps between letters and a 7-unit gap after the round. Two rounds plus 2 units
        // reach the first dot of a third round, hence the trailing "1-".
        idle((2 * 34 + 2) * FlashLightPresenter.MORSE_UNIT_MS);
        assertTrue(torch.toString().startsWith("1-1_1-1_1-3_3-1_3-1_3-3_1-1_1-1_1-7_1-"));
        assertEquals(3, presenter.getPeriodCount());
    }

    @Test
    public void aDurationEndsTheLightAndNewParamsApplyToALitLight() {
        FlashLightPresenter presenter = presenter(true);
        // Mode 0 with a 1000 ms duration; idling 999 ms and then 1 ms shows the light ends exactly
        // at 1000 ms, not before.
        presenter.setParams(new FlashParams.Builder(0).setDuration(1000));
        presenter.toggle();
        assertTrue(presenter.getState().torchOn);
        idle(999);
        assertTrue(presenter.isOn());
        idle(1);
        assertFalse(presenter.isOn());
        assertFalse(presenter.getState().torchOn);

        presenter.setParams(null);
        presenter.toggle();
        // Parameters set while the light is lit take effect at once: the mode becomes 1, the torch
        // is dark after 500 ms, and the light is still on after 2500 ms.
        presenter.setParams(new FlashParams.Builder(1));
        assertEquals(1, presenter.getState().mode);
        idle(500);
        assertFalse(presenter.getState().torchOn);
        idle(2000);
        assertTrue(presenter.isOn());
        assertEquals(3, presenter.getPeriodCount());
    }

    @Test
    public void aPhoneWithoutATorchIsNotReadyAndStaysDark() {
        FlashLightPresenter presenter = presenter(false);
        assertFalse(presenter.getState().ready);
        // Without a torch camera the presenter reports errorCode 1, and a toggle must not light
        // it.
        assertEquals(1, presenter.getState().errorCode);
        presenter.toggle();
        assertFalse(presenter.isOn());
        assertFalse(presenter.getState().torchOn);
    }
}
