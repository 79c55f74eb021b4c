/*
 * Hosts the Cocos2d-x GL view and connects it to Android services: ad views, Google Play billing,
 * sharing to Twitter, Facebook and LINE, local alarms, dialogs and a Play Store prompt. Static
 * entry points reach the live activity through my, so onCreate must run first: it sets my and
 * sContext, builds the ad layouts and starts the billing helper. Billing data comes in two ways.
 * The setup callback leads to an inventory query, and launchPurchaseFlow returns through
 * onActivityResult to the purchase listener; both write counts and flags into the
 * Cocos2dxPrefsFile preferences. A Twitter share stores imagePath and isGetTg on the instance so a
 * later successful result can advance the common image number and grant a reward.
 */
package com.galvotor.himo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.galvotor.himo.InAppPurchaseStudy.util.IabHelper;
import com.galvotor.himo.InAppPurchaseStudy.util.IabResult;
import com.galvotor.himo.InAppPurchaseStudy.util.Inventory;
import com.galvotor.himo.InAppPurchaseStudy.util.Purchase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.voyagegroup.android.fluct.jar.FluctInterstitial;
import jp.co.voyagegroup.android.fluct.jar.FluctView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Abstract, so a subclass is the activity actually launched. Every static method below
 * dereferences my without a null check, so each needs onCreate to have run.
 */
public abstract class Cocos2dxMyActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and not reset in onDestroy in this class.
     */
    static Cocos2dxMyActivity my = null;
    //매치사이즈
    static final int MC = LinearLayout.LayoutParams.MATCH_PARENT;
    //랩 컨텐츠 사이즈
    static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Created in onCreate and destroyed in onDestroy; the show and remove methods only toggle
     * visibility and never create them again.
     */
    static FluctView adViewBanner;
    static FluctView adViewIcon1;
    public static LinearLayout linearLayout;
    public static LinearLayout linearLayout2;
    /**
     * Created in onCreate and only shown from showluctMediaWillAppear.
     */
    private static FluctInterstitial interstitial;
    /**
     * Application context used for resources, package lookups and file paths by the static
     * helpers.
     */
    private static Context sContext;
    /**
     * Set by tweet and facebook and read in onActivityResult after the share returns; instance
     * fields carry the values from the static call to the later callback.
     */
    boolean  isGetTg = false;
    /**
     * Set only by tweet; setSharedPreferencesShareCommonImageId reads it to decide whether to
     * advance the image number.
     */
    String  imagePath = null;

    // 共有先タイプ定数
    public static final int SHARE_TYPE_TWITTER = 0;
    /**
     * These values double as the request codes given to startActivityForResult, which is how
     * onActivityResult knows which share returned; they must stay distinct from RC_REQUEST.
     */
    public static final int SHARE_TYPE_FACEBOOK = 1;
    public static final int SHARE_TYPE_LINE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before anything else because the static helpers read sContext.
        sContext = getApplicationContext();

        my = this;

        // 기기 해상도 가져오기
        Display disp = getWindowManager().getDefaultDisplay(); // 패딩떄문에 쓰임

        //<- 배너 광고 초기화 ->//
        adViewBanner = new FluctView(this);
        // Full-screen layer added over the GL view; bottom gravity places the banner at the
        // screen's lower edge.
        linearLayout = new LinearLayout(my);
        linearLayout.setGravity(Gravity.BOTTOM);
        addContentView(linearLayout, new LinearLayout.LayoutParams(MC, MC));
        linearLayout.addView(adViewBanner);

        //<- 아이콘 광고 초기화 ->//
        adViewIcon1 = new FluctView(getApplicationContext(), "YOUR_FLUCT_ICON_MEDIA_ID");
        linearLayout2 = new LinearLayout(my);
        linearLayout2.setGravity(Gravity.RIGHT);
        // The left padding pushes the icon to the right edge, leaving a slot 68/320 of the width.
        // At 320 px wide: 320 - 320*68/320 = 252, leaving 68 px. At 720 px wide: 720 - 153 = 567
        // with integer division. The top padding is a fixed 20 px.
        linearLayout2.setPadding(disp.getWidth() - disp.getWidth() * 68 / 320, 20, 0, 0);

        addContentView(linearLayout2, new LinearLayout.LayoutParams(MC, MC));
        linearLayout2.addView(adViewIcon1);

        interstitial = new FluctInterstitial(getApplicationContext(), "YOUR_FLUCT_INTERSTITIAL_MEDIA_ID");


        //<- 과금 초기화 ->//
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // Setup is asynchronous. Only a successful setup queries the inventory, which drives
        // consumption and the one-time restore. The null check covers the helper being disposed in
        // onDestroy before the callback arrives.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (mHelper == null || result.isFailure()) return;
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    /**
     * Assigned in onCreate and set to null in onDestroy; the setup, inventory and purchase
     * callbacks each test it for null first.
     */
    IabHelper mHelper;

    //프로덕트ID//
    public static final String PRODUCT_ID_OF1 = "com.galvotor.himo.of1";
    /**
     * OF1 and PLAY are consumed after delivery so they can be bought again. OF2, OF6 and OF10 are
     * not consumed here; instead each has a bought flag, which the restore step checks.
     */
    public static final String PRODUCT_ID_OF2 = "com.galvotor.himo.of2";
    public static final String PRODUCT_ID_OF6 = "com.galvotor.himo.of6";
    public static final String PRODUCT_ID_OF10 = "com.galvotor.himo.of10";
    public static final String PRODUCT_ID_PLAY = "com.galvotor.himo.play";

    //보유 상품 조회 결과로 소비형 상품을 소비하고, 최초 1회 구입 복원을 한다.
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null || result.isFailure()) return;

            //이 곳에 소비 로직을 넣는다.
            if (inventory.getPurchase(PRODUCT_ID_OF1) != null) {
                mHelper.consumeAsync(inventory.getPurchase(PRODUCT_ID_OF1), mConsumeFinishedListener);
            }

            if (inventory.getPurchase(PRODUCT_ID_PLAY) != null) {
                mHelper.consumeAsync(inventory.getPurchase(PRODUCT_ID_PLAY), mConsumeFinishedListener);
            }

            //[구입 복원]기능 체크
            SharedPreferences pref = getSharedPreferences("restoreOf", Context.MODE_PRIVATE);
            // The flag lives in its own restoreOf file, apart from the game preferences, and lets
            // the restore block run only until the flag is first written.
            boolean isRestore = pref.getBoolean("isRestore", false);
            if(isRestore == false){

                //구입 복원 기능
                SharedPreferences pref2 = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                // A set is credited only if it is owned and its bought flag is still false, so a
                // set already credited by the purchase listener is not counted twice. Example:
                // owning OF2 and OF10 with neither flag set adds 2 and then 10, raising
                // of_count_key by 12.
                if(inventory.getPurchase(PRODUCT_ID_OF2) != null && pref2.getBoolean("is_buy_of_set_2_key", false) == false){
                    setSharedPreferencesPlusCount("of_count_key", 2);
                    setSharedPreferencesIsBool("is_buy_of_set_2_key", true);
                }
                if(inventory.getPurchase(PRODUCT_ID_OF6) != null && pref2.getBoolean("is_buy_of_set_6_key", false) == false){
                    setSharedPreferencesPlusCount("of_count_key", 6);
                    setSharedPreferencesIsBool("is_buy_of_set_6_key", true);
                }
                if(inventory.getPurchase(PRODUCT_ID_OF10) != null && pref2.getBoolean("is_buy_of_set_10_key", false) == false){
                    setSharedPreferencesPlusCount("of_count_key", 10);
                    setSharedPreferencesIsBool("is_buy_of_set_10_key", true);
                }

                //복원 완료 플래그 저장
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isRestore", true);
                editor.apply();
            }
        }
    };

    //구매 완료 시 상품별로 지급 처리를 한다.
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A failed result returns without crediting anything.
            if (mHelper == null || result.isFailure()) return;

            // The SKU picks the reward. For OF1 the count is credited before consumeAsync starts,
            // so the credit does not wait for consumption.
            if (purchase.getSku().equals(PRODUCT_ID_OF1)) {
                setSharedPreferencesPlusCount("of_count_key", 1);
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                buyOfDialog();
            } else if (purchase.getSku().equals(PRODUCT_ID_OF2)) {
                // Setting the bought flag here keeps the restore step from crediting this set
                // again.
                setSharedPreferencesPlusCount("of_count_key", 2);
                setSharedPreferencesIsBool("is_buy_of_set_2_key", true);
                buyOfDialog();
            } else if (purchase.getSku().equals(PRODUCT_ID_OF6)) {
                setSharedPreferencesPlusCount("of_count_key", 6);
                setSharedPreferencesIsBool("is_buy_of_set_6_key", true);
                buyOfDialog();
            } else if (purchase.getSku().equals(PRODUCT_ID_OF10)) {
                setSharedPreferencesPlusCount("of_count_key", 10);
                setSharedPreferencesIsBool("is_buy_of_set_10_key", true);
                buyOfDialog();
            } else if (purchase.getSku().equals(PRODUCT_ID_PLAY)) {
                // PLAY refills stamina instead of the OF count. No buyOfDialog is shown because
                // the stamina method shows its own dialog.
                setSharedPreferencesPlayStaminaAll();
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    //소비 완료 리스너
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
            }
            else {
            }
        }
    };

    //구매 완료 알림
    public void buyOfDialog(){
        // Cocos2dxActivity.getContext() owns the dialog window, while the message text is read
        // through sContext. The dialog is built on whichever thread calls this method.
        new AlertDialog.Builder(Cocos2dxActivity.getContext())
                .setMessage(sContext.getString(R.string.get_of))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }



    //광고 뷰와 과금 헬퍼를 해제한다.
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both ad views were created unconditionally in onCreate, so they are destroyed without
        // null checks.
        adViewBanner.destroy();
        adViewIcon1.destroy();
        // The helper is nulled after dispose so the callbacks that test for null do nothing
        // afterwards.
        if (mHelper != null) {mHelper.dispose(); mHelper = null;}
    }

    //과금 창을 호출
    protected void requestBilling(String productID) {
        // The result comes back through onActivityResult with RC_REQUEST, which passes it to
        // mHelper and from there to mPurchaseFinishedListener.
        mHelper.launchPurchaseFlow(this, productID, RC_REQUEST, mPurchaseFinishedListener);
    }

    //과금 창을 호출
    public static void requestPurchasing(String productID){
        // Static entry point that forwards to the instance in my, because the helper and its
        // listener are instance members.
        my.requestBilling(productID);
    }

    /**
     * Must differ from the share request codes 0 to 2 so that only billing results reach the
     * helper in onActivityResult.
     */
    static final int RC_REQUEST = 10000; // 과금 요청 ID

    // 픽셀 포맷 설정
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests 5-6-5 red, green and blue bits with no alpha, a 16-bit depth buffer and an
        // 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }


    //************************** SNS **************************

    // 트위터 셋
    public static void tweet(String msg, String _imagePath, boolean _isGetTg) {
        // Stored before launching the share so onActivityResult can use them when the result
        // returns.
        my.isGetTg = _isGetTg;
        my.imagePath = _imagePath;
        // When the package is missing, isInstalledApp shows the install prompt itself, and this
        // method does nothing more.
        if (isInstalledApp(sContext.getString(R.string.app_url_twitter))) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, msg);

            // 파라미터의 이미지 패스에 가장 적합한 이미지를 저장
            Uri uriSharePhoto = saveShareImage(_imagePath);
            // 이미지 저장에 실패했으면 스트림을 추가하지 않는다
            if(uriSharePhoto!=null) {
                intent.putExtra(Intent.EXTRA_STREAM, uriSharePhoto);
            }
            // Restricting the intent to the app's package skips the system chooser.
            intent.setPackage(sContext.getString(R.string.app_url_twitter));
            my.startActivityForResult(intent, SHARE_TYPE_TWITTER);

            // 임시 파일 삭제
            if(uriSharePhoto!=null) {
                File file = new File(sContext.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES) + "/himo/"+uriSharePhoto);
                file.delete();
            }
        }
    }
    // 페이스 북 셋
    public static void facebook(String msg, String _imagePath, boolean _isGetTg) {
        // Shares text only; imagePath keeps whatever the last tweet stored.
        my.isGetTg = _isGetTg;
        if (isInstalledApp(sContext.getString(R.string.app_url_facebook))) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            intent.setPackage(sContext.getString(R.string.app_url_facebook));
            my.startActivityForResult(intent, SHARE_TYPE_FACEBOOK);
        }
    }
    // LINE 셋
    public static void line(String msg) {
        // Leaves isGetTg and imagePath untouched.
        if (isInstalledApp(sContext.getString(R.string.app_url_line))) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            intent.setPackage(sContext.getString(R.string.app_url_line));
            my.startActivityForResult(intent, SHARE_TYPE_LINE);
        }
    }





    //************************** 광고 **************************

    //어플 리스트 월 광고를 표시한다.
    public static void callApplipromotionWallAd() {
        // Opens the AMoAd wall screen, with the app key passed as an intent extra.
        Intent intent = new Intent(my, AMoAdSdkWallActivity.class);
        intent.putExtra("appKey", "YOUR_AMOAD_APP_KEY");

        my.startActivity(intent);
    }

    //배너 광고 표시
    public static void addFluctMediaBanner() {
        // The visibility change is posted to the UI thread whichever thread calls this; views may
        // only be changed there.
        my.runOnUiThread(new Runnable() {
            public void run() {
                if (adViewBanner != null) {
                    adViewBanner.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    //아이콘 광고 표시
    public static void addFluctMediaIcon1() {
        my.runOnUiThread(new Runnable() {
            public void run() {
                if (adViewIcon1 != null) {
                    adViewIcon1.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public static void removeFluctMediaBanner() {
        my.runOnUiThread(new Runnable() {
            public void run() {
                if (adViewBanner != null) {
                    // INVISIBLE keeps the view's layout space, unlike GONE.
                    adViewBanner.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public static void removeFluctMediaIcon1() {
        my.runOnUiThread(new Runnable() {
            public void run() {
                if (adViewIcon1 != null) {
                    adViewIcon1.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public static void showluctMediaWillAppear() {
        my.runOnUiThread(new Runnable() {
            public void run() {
                if (interstitial != null) {
                    // Shows the interstitial created in onCreate.
                    interstitial.showIntersitialAd();
                }
            }
        });
    }


    //************************** 기능 **************************

    //다이얼로그 표시
    public static void showDialog(final String text)
    {
        // Posted to the UI thread so callers on other threads can request a dialog; the OK button
        // only dismisses it.
        my.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                new AlertDialog.Builder(Cocos2dxActivity.getContext())
                        .setMessage(text)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }
        });

    }

    //앱이 설치되어 있지 않을 때 구글 플레이로 이동할지 선택하는 다이얼로그
    public static void showAppDialog(final String text,final String appUrl)
    {
        my.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                new AlertDialog.Builder(Cocos2dxActivity.getContext())
                        .setMessage(text)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // OK opens the store page; the dialog has no other button.
                                openMarket(appUrl);
                            }
                        })
                        .show();
            }
        });

    }
    //전달된 패키지의 마켓 페이지를 연다.
    static void openMarket(String appUrl) {

        Uri uri = Uri.parse("market://details?id=" + appUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        my.startActivity(intent);
    }

    // 전달된 이름의 앱이 설치되어 있는지 체크
    private static Boolean isInstalledApp(String appUrl) {
        PackageManager packageManager = sContext.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent. That
            // exception is the not-installed signal and also triggers the store prompt.
            packageManager.getApplicationInfo(appUrl, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            showAppDialog(sContext.getString(R.string.share_app_not_installed),appUrl);
            return false;
        }
    }

    // 패스에서 파일 이름 (확장자없이)를 얻어냄.
    private static String trimImageName(String imagePath){
        int point = imagePath.lastIndexOf("/");
        if(point!=-1){
            imagePath = imagePath.substring(point + 1);
        }
        point = imagePath.lastIndexOf(".");
        if(point!=-1){
            return imagePath.substring(0,point);
        }
        return imagePath;
    }

    // SNS로 전달하는 이미지를 저장
    private static Uri saveShareImage(String imagePath){
        Uri uriSharePhoto = null;

        int shareImageId = 0;
        if(imagePath==null){
            // getIdentifier returns 0 when no drawable has the name.
            shareImageId = sContext.getResources().getIdentifier("share_common_1", "drawable", sContext.getPackageName());
        }else{
            shareImageId = sContext.getResources().getIdentifier(trimImageName(imagePath), "drawable", sContext.getPackageName());
        }
        Bitmap shareBitmap = BitmapFactory.decodeResource(sContext.getResources(), shareImageId);

        // When decoding yields null, no file is written and null is returned.
        if (shareBitmap != null){
            try {
                //저장 디렉토리 지정
                File mediaStorageDir = new File(sContext.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "himo");

                // 디렉토리가 아직 존재하지 않는 경우 생성
                if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                    // A failure to create the folder returns null, so the share goes out without
                    // an image.
                    return null;
                }

                //파일 이름 작성
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MMddHH_mmss_SSS");
                String fileUrl = simpleDateFormat.format(new Date())+ ".png";

                //파일에 PNG로 기록
                FileOutputStream fos = new FileOutputStream(new File(mediaStorageDir, fileUrl));
                // PNG is lossless, so the quality value 100 has no effect on the output.
                shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

                // The file URI is built from the same directory path and name as the file just
                // written.
                uriSharePhoto = Uri.parse("file://" + sContext.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES) + "/himo/" + fileUrl);

            } catch (FileNotFoundException e) {
                return null;

            } catch (IOException e) {
                return null;
            }
        }
        return uriSharePhoto;
    }



    //************************** 로컬 알림 **************************

    //등록
    public static void showLocalNotification(String message, int interval, int tag){
        // The alarm fires interval seconds from now; for example, 3600 fires one hour later.
        // RTC_WAKEUP wakes the device at that wall-clock time.
        PendingIntent sender = getPendingIntent(message, tag);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, interval);

        AlarmManager am = (AlarmManager) my.getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    //등록 취소
    public static void cancelLocalNotification(int tag){
        // Cancelling works by rebuilding an equal PendingIntent with the same receiver and tag.
        // Extras are ignored when intents are matched, so a null message still matches.
        PendingIntent sender = getPendingIntent(null, tag);
        AlarmManager am = (AlarmManager) my.getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }

    private static PendingIntent getPendingIntent(String message, int tag){
        Intent i = new Intent(my.getApplicationContext(), LocalNotificationReceiver.class);
        // tag is both the request code and notification_id, so each tag has at most one pending
        // alarm.
        i.putExtra("notification_id", tag);
        i.putExtra("message", message);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent. Calling set again
        // with the same tag moves that alarm instead of adding another.
        return PendingIntent.getBroadcast(my, tag, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    //************************** 기타 **************************

    public void setSharedPreferencesPlayStaminaAll(){
        SharedPreferences pref = this.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Stamina is written as the string 3. commit writes synchronously before the dialog
        // appears.
        editor.putString("play_spot_stamina_key", String.valueOf(3));
        editor.commit();

        new AlertDialog.Builder(Cocos2dxActivity.getContext())
                .setMessage(sContext.getString(R.string.stamina_recovery_all))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    //문자열 형태로 보관하기 때문에 숫자 형 문자열로 변환하고 덧셈을 한 후 숫자 형 문자열로도 복귀
    public void setSharedPreferencesPlusCount(String key,int plusCount){
        SharedPreferences pref = this.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        // Counts are stored as decimal strings, and a missing key starts from 0. Example: stored 5
        // plus 6 is written back as 11. A non-numeric stored value makes parseInt throw
        // NumberFormatException.
        int currentCount = Integer.parseInt(pref.getString(key, "0"));
        currentCount += plusCount;
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(key,String.valueOf(currentCount));
        editor.commit();
    }

    //부울 형태로 보관.
    public void setSharedPreferencesIsBool(String key,boolean isFlg){
        SharedPreferences pref = this.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, isFlg);
        editor.commit();
    }

    //TG 획득 시각을 타임 스탬프(초)로 보관한다.
    public void setSharedPreferencesGetTgTime(){
        SharedPreferences pref = this.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Milliseconds since the epoch divided by 1000, then cast to int.
        editor.putInt("get_tg_time_key", (int)(System.currentTimeMillis()/1000));
        editor.commit();

        new AlertDialog.Builder(Cocos2dxActivity.getContext())
                .setMessage(sContext.getString(R.string.get_tg))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    //공유한 공통 이미지 번호를 다음 번호로 진행하여 보관 (1~8 순환)
    public void setSharedPreferencesShareCommonImageId(){
        SharedPreferences pref = this.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);

        // Advances only when the last tweeted path contains common. A null path, which shared
        // share_common_1, does not advance the number.
        if(my.imagePath != null && my.imagePath.lastIndexOf("common")!=-1) {
            int shareCommonImageId = Integer.parseInt(pref.getString("share_common_image_id_key", "1"));
            shareCommonImageId++;
            // Cycles 1 to 8: the default 1 becomes 2, and 8 becomes 9, which wraps to 1.
            if (shareCommonImageId == 9) {
                shareCommonImageId = 1;
            }
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("share_common_image_id_key", String.valueOf(shareCommonImageId));
            editor.commit();
        }
    }


    //****************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Billing results are handed to the helper, which checks the request code again and calls
        // the purchase listener.
        if( requestCode == RC_REQUEST ){
            if (mHelper == null) return;

            //pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // 헬퍼가 처리하지 않은 경우
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        // 공유 성공
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful Twitter share acts here. It advances the common image number and,
            // when the tweet asked for a reward, adds 1 to ts_count_key, stores the time and shows
            // a dialog.
            if (requestCode == SHARE_TYPE_TWITTER){

                setSharedPreferencesShareCommonImageId();
                if(isGetTg){
                    setSharedPreferencesPlusCount("ts_count_key",1);
                     setSharedPreferencesGetTgTime();
                }
            }
            // 공유 캔슬
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d("★★★★★", "canceled");
        }
    }
}
