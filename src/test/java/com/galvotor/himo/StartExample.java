/*
 * Starts Himo under Robolectric, with the in-memory billing Store bound for the Play Store
 * package. It then prints one line per child of the content view: the child's class, the class of
 * its first child if it is a non-empty ViewGroup, and whether it is visible. It asserts nothing,
 * so the printed lines are its only output.
 */
package com.galvotor.himo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the game as the phone would, with the billing stand-in in place of Google Play, and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), new IInAppBillingService.Store(RuntimeEnvironment.getApplication()));
        Himo game = Robolectric.buildActivity(Himo.class).setup().get();
        // Idling runs queued main-thread work, such as the billing connection, before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            String inside = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
                    ? " holding " + ((ViewGroup) view).getChildAt(0).getClass().getSimpleName() : "";
            System.out.println(view.getClass().getSimpleName() + inside
                    + (view.getVisibility() == View.VISIBLE ? ": visible" : ": not visible"));
        }
    }
}
