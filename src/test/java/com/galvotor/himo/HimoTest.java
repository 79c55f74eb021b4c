/*
 * Robolectric tests that start Himo and drive the game's static entry points on
 * Cocos2dxMyActivity. They check the results through shadows: views, dialogs, started intents,
 * alarms, notifications, and the "Cocos2dxPrefsFile" preferences where the game stores granted
 * items. Before each test, the in-memory IInAppBillingService.Store is registered as the service
 * bound for the Play Store package, so billing runs in-process. Each test arranges store or
 * preference state first, then creates the activity through start. A purchase goes through buy,
 * which plays both the launch and the result the purchase screen would return.
 */
package com.galvotor.himo;

import static com.galvotor.himo.Cocos2dxMyActivity.PRODUCT_ID_OF1;
import static com.galvotor.himo.Cocos2dxMyActivity.PRODUCT_ID_OF10;
import static com.galvotor.himo.Cocos2dxMyActivity.PRODUCT_ID_OF2;
import static com.galvotor.himo.Cocos2dxMyActivity.PRODUCT_ID_OF6;
import static com.galvotor.himo.Cocos2dxMyActivity.PRODUCT_ID_PLAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.android.vending.billing.IInAppBillingService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HimoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test, so each test has its own empty store; only pay marks
     * items owned.
     */
    private final IInAppBillingService.Store store = new IInAppBillingService.Store(app);
    /**
     * This is the file the game reads and writes. Tests seed it or read granted values from it,
     * and counts are stored as strings.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("Cocos2dxPrefsFile", 0);
    private ActivityController<Himo> controller;
    private Himo activity;

    @Before
    public void putStoreInPlaceOfGooglePlay() {
        // Any bind to this component connects to store. The connection callback is queued on the
        // main looper, which is why start idles it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), store);
    }

    private void start() {
        // setup runs the activity through create, start and resume. Idling then lets queued
        // main-thread work, including the billing connection and startup restore, finish before a
        // test looks.
        controller = Robolectric.buildActivity(Himo.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
    }

    private static String dialogMessage() {
        // This is the message of the most recently shown AlertDialog; it throws if none was shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private List<String> owned() {
        // Asks the store directly which SKUs are still owned, in the order they were paid for.
        // Consumed items drop out, so kept sets can be told from consumed items.
        return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    private void buy(String sku, boolean paid) {
        Cocos2dxMyActivity.requestPurchasing(sku);
        // The game must launch the purchase screen with request code 10000.
        assertEquals(10000, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A paid result carries the intent from store.pay, which also marks sku owned. An unpaid
        // one is RESULT_CANCELED with no data, which IabHelper reports as user cancel.
        activity.onActivityResult(10000, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, paid ? store.pay(sku) : null);
    }

    @Test
    public void startShowsEngineViewAndAdViews() {
        start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine view is the first child of the content view; the banner row and icon row are
        // added to the same content view.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertSame(content, Cocos2dxMyActivity.linearLayout.getParent());
        assertSame(Cocos2dxMyActivity.adViewBanner, Cocos2dxMyActivity.linearLayout.getChildAt(0));
        // The mask keeps only vertical gravity, so horizontal flags on the banner row don't affect
        // the check.
        assertEquals(Gravity.BOTTOM, Cocos2dxMyActivity.linearLayout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertSame(content, Cocos2dxMyActivity.linearLayout2.getParent());
        assertSame(Cocos2dxMyActivity.adViewIcon1, Cocos2dxMyActivity.linearLayout2.getChildAt(0));
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The icon row's left padding leaves 68/320 of the width on the right, in integer math.
        // For width 480: 480 * 68 / 320 = 102, so the padding is 378.
        assertEquals(width - width * 68 / 320, Cocos2dxMyActivity.linearLayout2.getPaddingLeft());
    }

    @Test
    public void showDialogShowsText() {
        start();
        Cocos2dxMyActivity.showDialog("Welcome back");
        assertEquals("Welcome back", dialogMessage());
    }

    @Test
    public void firstStartRestoresSetsOnceAndConsumesItems() {
        // Items paid before the game starts are restored from the inventory query at startup.
        store.pay(PRODUCT_ID_OF2);
        store.pay(PRODUCT_ID_OF10);
        store.pay(PRODUCT_ID_OF1);
        start();
        assertEquals("12", prefs.getString("of_count_key", null));
        assertTrue(prefs.getBoolean("is_buy_of_set_2_key", false));
        assertTrue(prefs.getBoolean("is_buy_of_set_10_key", false));
        assertFalse(prefs.getBoolean("is_buy_of_set_6_key", false));
        // Sets 2 and 10 stay owned in the store, while OF1 no longer appears, so it was consumed.
        assertEquals(List.of(PRODUCT_ID_OF2, PRODUCT_ID_OF10), owned());

        // After a restart, OF2 and OF10 are still owned but their set flags are already true, so
        // the count stays "12" instead of growing.
        controller.pause().stop().destroy();
        start();
        assertEquals("12", prefs.getString("of_count_key", null));
    }

    @Test
    public void restoreSkipsSetAlreadyBought() {
        // With the set flag already saved, restoring the owned OF2 writes no count at all.
        prefs.edit().putBoolean("is_buy_of_set_2_key", true).commit();
        store.pay(PRODUCT_ID_OF2);
        start();
        assertNull(prefs.getString("of_count_key", null));
    }

    @Test
    public void buyingGrantsItems() {
        start();
        // A set purchase writes the count and the set flag, shows the get_of dialog and stays
        // owned in the store.
        buy(PRODUCT_ID_OF6, true);
        assertEquals("6", prefs.getString("of_count_key", null));
        assertTrue(prefs.getBoolean("is_buy_of_set_6_key", false));
        assertEquals(app.getString(R.string.get_of), dialogMessage());

        // The play item sets stamina to "3" and is consumed, since owned() afterwards lists only
        // OF6.
        buy(PRODUCT_ID_PLAY, true);
        assertEquals("3", prefs.getString("play_spot_stamina_key", null));
        assertEquals(app.getString(R.string.stamina_recovery_all), dialogMessage());
        assertEquals(List.of(PRODUCT_ID_OF6), owned());
    }

    @Test
    public void cancelledPurchaseGrantsNothing() {
        start();
        buy(PRODUCT_ID_OF10, false);
        // A cancelled purchase writes no preference of any kind.
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void gameRunsWithoutBillingService() {
        // This replaces the registered service with null, so billing never becomes usable. The
        // game must still start, and a purchase request must open no purchase screen and grant
        // nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(null, null);
        start();
        Cocos2dxMyActivity.requestPurchasing(PRODUCT_ID_OF6);
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void closingUnbindsBillingService() {
        start();
        controller.pause().stop().destroy();
        // Destroying the activity must unbind exactly one connection, the one bound at start.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void bannerShowsAndHides() {
        start();
        Cocos2dxMyActivity.removeFluctMediaBanner();
        // Hiding uses INVISIBLE rather than GONE, so the layout keeps the ad's space.
        assertEquals(View.INVISIBLE, Cocos2dxMyActivity.adViewBanner.getVisibility());
        Cocos2dxMyActivity.addFluctMediaBanner();
        assertEquals(View.VISIBLE, Cocos2dxMyActivity.adViewBanner.getVisibility());
    }

    @Test
    public void iconShowsAndHides() {
        start();
        Cocos2dxMyActivity.removeFluctMediaIcon1();
        assertEquals(View.INVISIBLE, Cocos2dxMyActivity.adViewIcon1.getVisibility());
        Cocos2dxMyActivity.addFluctMediaIcon1();
        assertEquals(View.VISIBLE, Cocos2dxMyActivity.adViewIcon1.getVisibility());
    }

    @Test
    public void interstitialShows() {
        start();
        Cocos2dxMyActivity.showluctMediaWillAppear();
        // FluctInterstitial.showIntersitialAd shows a Toast with this text, so seeing it proves
        // the interstitial was requested.
        assertEquals("Interstitial ad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallAdOpensWithAppKey() {
        start();
        Cocos2dxMyActivity.callApplipromotionWallAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AMoAdSdkWallActivity.class.getName(), intent.getComponent().getClassName());
        // The wall activity must receive the app key as its "appKey" extra.
        assertEquals("YOUR_AMOAD_APP_KEY", intent.getStringExtra("appKey"));
    }

    @Test
    public void localNotificationIsScheduledDeliveredAndCancelled() {
        start();
        long now = System.currentTimeMillis();
        // The delay is in seconds and 3 is the id. The alarm must be RTC_WAKEUP at about now + 60
        // × 1000 ms, with 2000 ms allowed for test run time.
        Cocos2dxMyActivity.showLocalNotification("Stamina is full", 60, 3);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 2000);

        // Firing delivers the alarm's broadcast, and idling runs
        // LocalNotificationReceiver.onReceive. That posts notification 3 with the message and a
        // tap intent for Himo.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3);
        assertEquals("Stamina is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Himo.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancelling with the same id must remove the scheduled alarm.
        Cocos2dxMyActivity.cancelLocalNotification(3);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * The string resource holds the sharing app's package name. Installing a package of that name
     * makes the app count as present.
     */
    private void install(int appUrl) {
        PackageInfo info = new PackageInfo();
        info.packageName = app.getString(appUrl);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Intent shared(int appUrl, int requestCode, String text) {
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, sent.requestCode);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals(app.getString(appUrl), sent.intent.getPackage());
        assertEquals(text, sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        return sent.intent;
    }

    @Test
    public void tweetSharesImageAndGrantsTg() throws Exception {
        install(R.string.app_url_twitter);
        start();
        Cocos2dxMyActivity.tweet("Play with me", "share_common_3.png", true);
        Intent intent = shared(R.string.app_url_twitter, 0, "Play with me");
        File image = new File(((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The attached file must start with the PNG signature. ISO-8859-1 maps each byte to one
        // char, so the first four bytes compare as text.
        assertEquals("\u0089PNG", new String(Files.readAllBytes(image.toPath()), 0, 4, "ISO-8859-1"));

        // Feeding the share result back grants the reward. The image id moves to 2, ts_count to 1
        // and get_tg_time to the current Unix time in seconds (within 2), and the get_tg dialog
        // shows.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("2", prefs.getString("share_common_image_id_key", null));
        assertEquals("1", prefs.getString("ts_count_key", null));
        assertEquals(System.currentTimeMillis() / 1000, prefs.getInt("get_tg_time_key", 0), 2);
        assertEquals(app.getString(R.string.get_tg), dialogMessage());

        // From image id 8, the next result under request code 0 wraps the id back to 1.
        prefs.edit().putString("share_common_image_id_key", "8").commit();
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals("1", prefs.getString("share_common_image_id_key", null));
    }

    @Test
    public void facebookSharesText() {
        install(R.string.app_url_facebook);
        start();
        Cocos2dxMyActivity.facebook("Play with me", null, false);
        shared(R.string.app_url_facebook, 1, "Play with me");
    }

    @Test
    public void lineSharesText() {
        install(R.string.app_url_line);
        start();
        Cocos2dxMyActivity.line("Play with me");
        shared(R.string.app_url_line, 2, "Play with me");
    }

    @Test
    public void missingAppOffersItsStorePage() {
        start();
        // No app is installed here, so the game shows a dialog instead of sharing. Its positive
        // button opens the store page for that app's package.
        Cocos2dxMyActivity.line("Play with me");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.share_app_not_installed), dialogMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=jp.naver.line.android"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
