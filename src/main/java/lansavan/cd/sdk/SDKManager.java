/*
 * Bridges a Unity game and the Android services it uses. The host activity forwards its lifecycle
 * events through the UnityMethodImp methods, and Unity calls the public methods below, most of
 * which delegate to feature centers for ads, payment, analytics, Firestore, sharing and device
 * utilities. Each center is built lazily by a private getter and kept in a field of the single
 * instance from getInstance. Many calls first check isInitSuc, which needs both onCreate to have
 * stored the activity and initUnityPlayer to have stored the player; until then they do nothing or
 * return a fallback value. Results go back to the game through send2Unity.
 */
package lansavan.cd.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.plugin.analytics.AnalyticsControl;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;

import lansavan.cd.sdk.ad.AdCenter;
import lansavan.cd.sdk.analytics.AnalyticsCenter;
import lansavan.cd.sdk.firecrashlytics.FireCrashlyticsCenter;
import lansavan.cd.sdk.firestore.FirestoreCenter;
import lansavan.cd.sdk.intent.IntentCenter;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.other.OtherCenter;
import lansavan.cd.sdk.pay.PayCenter;
import lansavan.cd.sdk.push.NotificationCenter;
import lansavan.cd.sdk.share.ShareCenter;
import lansavan.cd.sdk.storage.StorageCenter;
import lansavan.cd.sdk.vibrator.VibratorCenter;

import unnamed.AdManager;
import unnamed.BillingManager;

public class SDKManager implements UnityMethodImp {

    /**
     * Set on the first getInstance call and reused afterwards, so every caller shares the same
     * centers and activity.
     */
    public static SDKManager mSDKManager;
    public UnityPlayer mUnityPlayer;  //需要显示unity的UnityPlayer
    public Activity mUnityActivity;
    /**
     * Set to true only in GameInitFinish, and only once the activity and player are both stored.
     * Nothing in this class sets it back to false.
     */
    public static boolean UnityInitFlag = false;   //初始化成功标志
    public OtherCenter mOtherCenter; //其他功能 center
    public AdCenter mAdCenter; //广告功能 center
    public IntentCenter mIntentCenter; //Intent center
    public PayCenter mPayCenter; //支付功能 center
    public AnalyticsCenter mAnalyticsCenter;
    public FireCrashlyticsCenter mCrashlyticsCenter;
    /**
     * Stays null until getFirestoreCenter runs after onCreate has stored the activity.
     * onActivityResult reads this field directly, so results that arrive earlier skip Firestore.
     */
    public FirestoreCenter mFirestoreCenter;
    public VibratorCenter mVibratorCenter;
    /**
     * Filled from the analytics distinct id in initUnityPlayer and stays empty until then.
     */
    public static String UserID = "";

    public SDKManager() {
    }

    /**
     * Does nothing unless both the activity and the player are set. A Facebook payload that
     * IntentCenter buffered before the game was ready is sent to Unity's TurnFromFbCallBack and
     * then cleared, so it is delivered at most once.
     */
    public void GameInitFinish() {
        if (isInitSuc()) {
            // 拿到SDK初始化完成指令，则将标志位置位
            UnityInitFlag = true;

            if (!TextUtils.isEmpty(getIntentcenter().getFbReceiveBuffer())) {
                send2Unity("TurnFromFbCallBack", getIntentcenter().getFbReceiveBuffer());
                getIntentcenter().setFbReceiveBuffer("");
            }
        }
    }

    /**
     * Each private center getter builds its center on first use and returns that same instance on
     * later calls. Only the Firestore getter also depends on the stored activity.
     */
    private OtherCenter getOtherCenter() {
        if (null == mOtherCenter) {
            mOtherCenter = new OtherCenter();
        }
        return mOtherCenter;
    }

    private IntentCenter getIntentcenter() {
        if (null == mIntentCenter) {
            mIntentCenter = new IntentCenter();
        }
        return mIntentCenter;
    }

    private AdCenter getAdCenter() {
        if (null == mAdCenter) {
            mAdCenter = new AdCenter();
        }
        return mAdCenter;
    }

    private PayCenter getPayCenter() {
        if (null == mPayCenter) {
            mPayCenter = new PayCenter();
        }
        return mPayCenter;
    }

    private AnalyticsCenter getAnalyticsCenter() {
        if (null == mAnalyticsCenter) {
            mAnalyticsCenter = new AnalyticsCenter();
        }
        return mAnalyticsCenter;
    }

    private FireCrashlyticsCenter getFireCrashlyticsCenter() {
        if (null == mCrashlyticsCenter) {
            mCrashlyticsCenter = new FireCrashlyticsCenter();
        }
        return mCrashlyticsCenter;
    }

    private FirestoreCenter getFirestoreCenter() {
        // Needs the stored activity, so it returns null while mUnityActivity is null. Callers
        // therefore rely on onCreate having run, with a non-null activity, before they reach it.
        if (null != mUnityActivity && null == mFirestoreCenter) {
            mFirestoreCenter = new FirestoreCenter(mUnityActivity);
        }
        return mFirestoreCenter;
    }

    private VibratorCenter getVibratorCenter() {
        if (null == mVibratorCenter) {
            mVibratorCenter = new VibratorCenter();
        }
        return mVibratorCenter;
    }

    public static SDKManager getInstance() {
        if (mSDKManager == null) {
            mSDKManager = new SDKManager();
        }
        return mSDKManager;
    }

    /**
     * True only after onCreate has stored a non-null activity and initUnityPlayer has stored a
     * player. The order in which those two calls arrive does not matter to this check.
     */
    private boolean isInitSuc() {
        return (null != mUnityActivity && null != mUnityPlayer);
    }

    /**
     * Returns the signed-in Firebase user's uid, or an empty string when there is no user.
     */
    private String getFirebaseUserUid() {
        if(null != getFirestoreCenter().getFirebaseUser()) {
            return getFirestoreCenter().getFirebaseUser().getUid();
        }
        return "";
    }

    /**
     * Keeps the first player it receives and ignores any later one. It reads mUnityActivity, which
     * onCreate must already have set, to fetch the analytics id and the launch intent, set up ads
     * in the given container and start analytics.
     */
    public void initUnityPlayer(@NonNull UnityPlayer unityplayer, RelativeLayout AdContainer) {
        if (mUnityPlayer == null) {
            mUnityPlayer = unityplayer;
        }
        UserID = AnalyticsControl.getUserDistinctId(mUnityActivity);

        getIntentcenter().getIntentInfo(mUnityActivity);
        getAdCenter().initUnityPlayer(mUnityActivity, AdContainer);
        getAnalyticsCenter().initAnalytics(mUnityActivity);

        // The FCM token arrives later through this listener. Both failure and success only write a
        // log line; the token is not stored or sent to Unity.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            LogCenter.eTest("Fetching FCM registration token failed: " + task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        LogCenter.eTest("fcm token: " + token);
                    }
                });

    }

    //region (底层方法)
    @Override
    public void onCreate(Activity activity) {
        // Loads TextureLoader before anything else. Throwable is caught because a missing library
        // raises UnsatisfiedLinkError, which is an Error, and the outcome is kept in
        // OtherCenter.IsNativeLoad for IsNativeLoadSuccess.
        try {
            System.loadLibrary("TextureLoader");
            OtherCenter.IsNativeLoad = true;
        }catch (Throwable e){
            OtherCenter.IsNativeLoad = false;
            LogCenter.e("load native failed");
        }

        // The native load result is recorded even when activity is null. Setup then stops here,
        // and isInitSuc stays false.
        if(null == activity) {
            LogCenter.e("Init SDKManager Failed!");
            return;
        }

        mUnityActivity = activity;

        // With the activity stored, logging, freeze prevention, payment and the first analytics
        // setup run in that order. Ads and the rest of the analytics setup wait until
        // initUnityPlayer.
        LogCenter.autoSetSwitch(activity);

        getOtherCenter().preventFreeze(activity);

        getPayCenter().payInit(activity);

        getAnalyticsCenter().init(activity);
    }

    @Override
    public void onStart() {
        getAdCenter().onStart();
    }

    @Override
    public void onStop() {
        getAdCenter().onStop();
    }

    @Override
    public void onResume() {
        AnalyticsControl.onResume();
        getAdCenter().onResume();
    }

    @Override
    public void onPause() {
        AnalyticsControl.onPause();
        getAdCenter().onPause();
    }

    @Override
    public void onDestroy() {
        //统计接口，退出的时候释放接口
        AnalyticsControl.onDestroy();
        BillingManager.release();
        getAdCenter().onDestroy();
        // A cancelled Timer cannot schedule new tasks, so a fresh one replaces it, leaving
        // OtherCenter usable if this singleton is reused by a later activity.
        getOtherCenter().mTimer.cancel();
        getOtherCenter().mTimer = new Timer();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        // The intent passed in is not forwarded. IntentCenter reads intent data through the stored
        // activity, and only once initialization has finished.
        getIntentInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onTrimMemory() {
        if (isInitSuc()) {
            // This overload sends an empty parameter string, the same payload that onLowMemory
            // passes explicitly.
            send2Unity("OnApplicationReceiveTrimMemory");
        }
    }

    //当系统内存非常低时
    @Override
    public void onLowMemory() {
        if (isInitSuc()) {
            send2Unity("OnApplicationReceiveMemoryWarning", "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the field rather than calling the getter, so no Firestore center is created just
        // to receive a result.
        if (null != mFirestoreCenter) {
            mFirestoreCenter.onActivityResult(requestCode, resultCode, data);
        }

        // ShareCenter receives every activity result, whatever the request code.
        ShareCenter.onActivityResult(requestCode, resultCode, data);
        LogCenter.eTest(String.format("onActivityResult: code=%s, result=%s", requestCode, resultCode));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An empty grant array (the dialog was cancelled) counts as a denial. ShareCenter is told
        // only about grants, never about a denial.
        if (StorageCenter.REQUEST_EXTERNAL_STORAGE == requestCode) {
            //存储权限申请回调
            if (null != grantResults && grantResults.length > 0) {
                // Only the first entry decides the outcome. StorageCenter receives -1 for a denial
                // or cancel and 1 for a grant.
                if (PackageManager.PERMISSION_GRANTED != grantResults[0]) {
                    //权限申请拒绝
                    StorageCenter.checkStoragePermissionResult(-1);
                } else {
                    //权限申请成功
                    StorageCenter.checkStoragePermissionResult(1);
                    ShareCenter.checkStoragePermissionResult(1);
                }
            } else {
                //权限申请取消
                StorageCenter.checkStoragePermissionResult(-1);
            }
        }

        LogCenter.eTest(String.format("onRequestPermissionsResult: code=%s, result=%s", requestCode, grantResults));
    }

    private void getIntentInfo() {
        if (isInitSuc()) {
            getIntentcenter().getIntentInfo(mUnityActivity);
        }
    }
    //endregion



    //region 发送消息给Unity
    /**
     * 发送无参数消息至 Unity
     *
     * @param method 方法名
     */
    public void send2Unity(@NonNull String method) {
        if (mUnityPlayer != null) {
            // Targets the Unity GameObject named "(singleton)SDKManager". The message is dropped
            // when no player has been stored yet.
            UnityPlayer.UnitySendMessage("(singleton)SDKManager", method, "");
        }
    }

    /**
     * 发送带参数消息至 Unity
     *
     * @param method     方法名
     * @param jsonParams json格式的参数
     */
    public void send2Unity(@NonNull String method, @NonNull String jsonParams) {
        if (mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("(singleton)SDKManager", method, jsonParams);
        }
    }
    //endregion

    //region Unity可以调用的接口
    public String GetUserId(){
        if (isInitSuc()) {
            return getOtherCenter().GetUserId(mUnityActivity);
        }
        return "";
    }

    /**
     * These intent-based getters are not gated. They may create IntentCenter on first call, before
     * any intent has been read into it.
     */
    public int GetEnterType() {
        return getOtherCenter().GetEnterType(getIntentcenter());
    }

    public String GetFbBuffer() {
        return getOtherCenter().GetFbBuffer(getIntentcenter());
    }

    public String GetEnterArgs() {
        return getOtherCenter().GetEnterArgs(getIntentcenter());
    }

    public String GetSignature() {
        return "";
    }

    public String getDeepLinkInfo() {
        if (isInitSuc()) {
            return getOtherCenter().getDeepLinkInfo(mUnityActivity, getIntentcenter());
        }
        return "";
    }

    public void OpenUrl(String url) {
        if (isInitSuc()) {
            getOtherCenter().OpenUrl(mUnityActivity, url);
        }
    }

    public String InitGameSDK() {
        return "";
    }

    /**
     * Returns -1 before initialization, so a caller can tell "unknown" apart from a real byte
     * count.
     */
    public long GetDeviceTotalBytes() {
        if (isInitSuc()) {
            return getOtherCenter().GetDeviceTotalBytes(mUnityActivity);
        }
        return -1;
    }

    public long GetFreeMemorySpace() {
        // Unlike GetDeviceTotalBytes, this passes mUnityActivity to OtherCenter without the
        // isInitSuc check.
        return getOtherCenter().GetFreeMemorySpace(mUnityActivity);
    }

    // 获取剩余存储空间
    public long GetFreeStorageSpace() {
        return getOtherCenter().GetFreeStorageSpace();
    }

    public void ShowSystemMsgWindow(String title, String msg) {
        if (isInitSuc()) {
            getOtherCenter().ShowSystemMsgWindow(mUnityActivity, title, msg);
        }
    }

    /**
     * Returns the literal string "empty" before initialization, not an empty string. GetSDKVersion
     * does the same.
     */
    public String GetAppVersion() {
        if (isInitSuc()) {
            return getOtherCenter().GetAppVersion(mUnityActivity);
        }
        return "empty";
    }

    public String GetOSVersion() {
        return getOtherCenter().GetOSVersion();
    }

    public String GetSDKVersion() {
        if (isInitSuc()) {
            return getOtherCenter().GetSDKVersion(mUnityActivity);
        }
        return "empty";
    }

    /**
     * Returns true before initialization without asking OtherCenter.
     */
    public boolean IsHook() {
        if (isInitSuc()) {
            return getOtherCenter().IsHook(mUnityActivity);
        }
        return true;
    }

    /**
     * Payment calls such as this, GetIapPrice and DoOrder go to PayCenter without an
     * initialization check. PayCenter was set up in onCreate through payInit.
     */
    public void BuySomething(final String k, String productType) {
        getPayCenter().BuySomthing(k, productType);
    }

    public void GetIapPrice(String k, String productType) {
        getPayCenter().GetIapPrice(k, productType);
    }

    /**
     * Before initialization it returns an empty string.
     */
    public String GetPayConfig() {
        if (isInitSuc()) {
            return getPayCenter().GetPayConfig();
        }
        return "";
    }

    public String GetDetailInfoFromFacebook() {
        return getOtherCenter().GetDetailInfoFromFacebook(getIntentcenter());
    }

    public void SavePicture(String data, int index, int count) {
        if (isInitSuc()) {
            getOtherCenter().SavePicture(mUnityActivity, data, index, count);
        }
    }

    /**
     * Starts the permission request. The answer comes back later through
     * onRequestPermissionsResult, which reports it to StorageCenter and, on a grant, to
     * ShareCenter.
     */
    public void ApplyStoragePermission() {
        if (isInitSuc()) {
            getOtherCenter().ApplyStoragePermission(mUnityActivity);
        }
    }

    public boolean CheckStoragePermission() {
        if (isInitSuc()) {
            return getOtherCenter().CheckStoragePermission(mUnityActivity);
        }
        return false;
    }

    public void DoOrder(String data) {
        getPayCenter().DoOrder(data);
    }

    public void SendAndroidEMail(String email, String title, String content) {
        if (isInitSuc()) {
            getOtherCenter().SendAndroidEMail(mUnityActivity, email, title, content);
        }
    }

    public void ForceExit() {
        getOtherCenter().ForceExit();
    }

    public void Log(String msg) {
        getOtherCenter().Log(msg);
    }

    public boolean IsBannerSuc() {
        return getAdCenter().IsBannerSuc();
    }

    /**
     * Passes the lazily built VibratorCenter together with the strength to OtherCenter.vibrator.
     */
    public void vibrator(int strength) {
        if (isInitSuc()) {
            getOtherCenter().vibrator(mUnityActivity, getVibratorCenter(), strength);
        }
    }
    public void SaveVideo(String videoPath) {
        if (isInitSuc()) {
            getOtherCenter().SaveVideo(mUnityActivity, videoPath);
        }
    }

    public void BeginSavePicture() {
        if (isInitSuc()) {
            getOtherCenter().BeginSavePicture();
        }
    }

    /**
     * Sharing goes through ShareCenter's static methods. Results come back through
     * onActivityResult.
     */
    public void shareImage(String path) {
        if (isInitSuc()) {
            ShareCenter.shareImage(mUnityActivity, path);
        }
    }

    public void shareVideo(String path) {
        if (isInitSuc()) {
            ShareCenter.shareVideo(mUnityActivity, path);
        }
    }

    public String GetAvailablePath() {
        return getOtherCenter().GetAvailablePath();
    }

    /**
     * Returns -1 before initialization, because it needs the activity to convert the value.
     */
    public int GetPXByDP(int dpval) {
        if (isInitSuc()) {
            return getOtherCenter().GetPXByDP(mUnityActivity, dpval);
        }
        return -1;
    }

    public boolean IsInstallApp(String packageName) {
        if (isInitSuc()) {
            return getOtherCenter().IsInstallApp(mUnityActivity, packageName);
        }
        return false;
    }

    /**
     * Expects a JSON array of objects with Day, Hour, Title and Content. For example,
     * [{"Day":1,"Hour":20,"Title":"t","Content":"c"}] leads to RegisterPush(activity, "t", "c",
     * 20, 1); note that hour comes before day in that call. A missing Day or Hour is read as 0 by
     * getIntValue. Any exception ends the loop and is only printed, and pushes registered before
     * it stay registered.
     */
    public void OpenPush(String params) {
        try
        {
            if (!TextUtils.isEmpty(params)) {
                for (Object js : JSON.parseArray(params)) {
                    // Each element is written back to a string and reparsed, so it can be read as
                    // a JSONObject whatever type parseArray produced for it.
                    JSONObject object = JSON.parseObject(JSON.toJSONString(js));
                    int day = object.getIntValue("Day");
                    int hour = object.getIntValue("Hour");
                    String Title = object.getString("Title");
                    String Content = object.getString("Content");
                    NotificationCenter.RegisterPush(mUnityActivity,Title,Content,hour,day);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * This three-argument overload is not gated, while the one-argument overload below needs
     * initialization because it passes the activity.
     */
    public void SendLaunchEvent(String eventName, String eventNameType, String eventValue) {
        getAnalyticsCenter().SendLaunchEvent(eventName, eventNameType, eventValue);
    }

    public void SendLaunchEvent(String param){
        if (isInitSuc()) {
            getAnalyticsCenter().SendLaunchEvent(mUnityActivity,param);
        }
    }

    public void SendPurchaseEvent(double price, String productName, String currencyUnit) {
        if (isInitSuc()) {
            getAnalyticsCenter().SendPurchaseEvent(mUnityActivity,price,productName,currencyUnit);
        }
    }

    public void SendProperty(String property, String value,int requestType) {
        if (isInitSuc()) {
            getAnalyticsCenter().SendProperty(mUnityActivity,property,value,requestType);
        }
    }

    public void SendAnalyticsEvent(String eventName, String properties) {
        getAnalyticsCenter().SendAnalyticsEvent(eventName, properties);
    }

    /**
     * The crash center is created on demand and handed to OtherCenter, which does the reporting.
     * The batch form does the same.
     */
    public void SendUnityException(String tag, String message, String stackTrace, String key_value) {
        getOtherCenter().SendUnityException(getFireCrashlyticsCenter(), tag, message, stackTrace, key_value);
    }

    public void SendUnityExceptionBatch(String data) {
        getOtherCenter().SendUnityExceptionBatch(getFireCrashlyticsCenter(), data);
    }

    /**
     * Reflects the TextureLoader load recorded in onCreate, but returns false until initialization
     * completes.
     */
    public boolean IsNativeLoadSuccess(){
        if (isInitSuc()) {
            return getOtherCenter().IsNativeLoadSuccess();
        }
        return false;
    }

    public void TurnToRate() {
        if (isInitSuc()){
            getOtherCenter().TurnToRate(mUnityActivity);
        }
    }

    public void GenerateVideoUnity(String CachePath, String name, int frameRate, String params) {
        if (isInitSuc()){
            ShareCenter.GenerateVideoUnity(mUnityActivity,CachePath,name,frameRate,params);
        }
    }

    public boolean WriteFile(String path,String content) {
        return getOtherCenter().WriteFile(path,content);
    }


    /**
     * The ad methods from here go straight to AdCenter with no isInitSuc check. AdCenter gets its
     * activity and container in initUnityPlayer.
     */
    public void SetAutoLoadAd(boolean enable){
        getAdCenter().SetAutoLoadAd(enable);
    }

    public void StartAdLogic() {
        getAdCenter().StartAdLogic();
    }

    public void LoadAdByType(int adType) {
        getAdCenter().LoadAdByType(adType);
    }

    public boolean IsOpenAdSuc(){
        return getAdCenter().IsOpenAdSuc();
    }

    public boolean ShowOpenAd(){
        return getAdCenter().ShowOpenAd();
    }

    public String GetOpenAdReadyInfo(){
        return getAdCenter().GetOpenAdReadyInfo();
    }

    public void ShowBottomADBannar(String placement) {
        getAdCenter().ShowBottomADBannar(placement);
    }

    public void HiddenBottomADBannar(){
        getAdCenter().HiddenBottomADBannar();
    }

    public void ShowNativeADBannar(String placement){
        getAdCenter().ShowNativeADBannar(placement);
    }

    public void HiddenNativeADBannar(){
        getAdCenter().HiddenNativeADBannar();
    }

    public void HiddenAllAds(){
        getAdCenter().HiddenAllAds();
    }

    public boolean  IsNativeBannerSuc(){
        return getAdCenter().IsNativeBannerSuc();
    }

    public void ShowInterstitialAD(String placement, int adReason, int includeDuration) {
        getAdCenter().ShowInterstitialAD(placement,adReason,includeDuration);
    }

    public boolean IsInterstitialADSuc(String placement){
        return getAdCenter().IsInterstitialADSuc(placement);
    }

    public String GetInterstitialReadyInfo() {
        return getAdCenter().GetInterstitialReadyInfo();
    }

    /**
     * Sets the preference on AdManager directly rather than through AdCenter.
     */
    public void SetPersonalizedAds(boolean enable){
        AdManager.setPersonalizedAds(enable);
    }

    /**
     * The owned products are fetched through PayCenter using the activity, so this needs
     * initialization.
     */
    public void GetOwnedProducts(){
        if (isInitSuc()){
            getPayCenter().GetOwnedProducts(mUnityActivity);
        }
    }

    public boolean SetWallPaper(String path){
        //在 OtherCenter 中
        if (isInitSuc()){
            return getOtherCenter().SetWallPaper(mUnityActivity,path);
        }
        return false;
    }

    public void ShowRewardVideo(String placement) {
        getAdCenter().ShowRewardVideo(placement);
    }

    public String GetRewardVideoReadyInfo(){
        return getAdCenter().GetRewardVideoReadyInfo();
    }

    public boolean IsRewardVideoSuc(String placement) {
        return getAdCenter().IsRewardVideoSuc(placement);
    }

    /**
     * Login calls pass the activity and are gated. The Firestore calls further below that take no
     * activity are not gated and call the getter's result directly, which is null before onCreate
     * has stored an activity.
     */
    public void loginGoogle(final String token) {
        if (isInitSuc()) {
            getFirestoreCenter().loginGoogle(mUnityActivity, token);
        }
    }

    public void loginFacebook(final String token) {
        if (isInitSuc()) {
            getFirestoreCenter().loginFacebook(mUnityActivity, token);
        }
    }

    public void logoutByFirebase() {
        getFirestoreCenter().logoutByFirebase();
    }

    // 获取当前登录用户的信息
    public void getLoginUserInfo() {
        if (isInitSuc()) {
            getFirestoreCenter().getLoginUserInfo(mUnityActivity);
        }
    }

    public void getFirebaseDocData(String docPath, String processTag) {
        getFirestoreCenter().getFirebaseDocData(docPath, processTag);
    }

    /**
     * Needs the activity, so it is gated, unlike getFirebaseDocData above.
     */
    public void updateOrAddDocData(String collectionPath, String docName, String dataJson) {
        if (isInitSuc()) {
            getFirestoreCenter().updateOrAddDocData(mUnityActivity, collectionPath, docName, dataJson);
        }
    }

    public void addFireDataListener(String docPath) {
        getFirestoreCenter().addFireDataListener(docPath);
    }

    public void removeFireDataListener(String docPath) {
        getFirestoreCenter().removeFireDataListener(docPath);
    }

    public void addTargetKeyListener(String docPath, String key) {
        getFirestoreCenter().addTargetKeyListener(docPath, key);
    }

    public void removeTargetKeyListener(String docPath, String key) {
        getFirestoreCenter().removeTargetKeyListener(docPath, key);
    }

    public void uploadFile(String localPath, String remotePath) {
        getFirestoreCenter().uploadFile(localPath, remotePath);
    }

    /**
     * Before initialization it returns true without asking OtherCenter.
     */
    public boolean isLowDevice() {
        if (isInitSuc()) {
            return getOtherCenter().isLowDevice(mUnityActivity);
        }

        return true;
    }
    //endregion

    public Activity getUnityActivity() {
        return mUnityActivity;
    }

    /**
     * Resolves Unity's stock UnityPlayerActivity by its fixed name. The context's package name
     * only has to be non-empty, and null is returned for a null context or a missing class.
     */
    public static Class<?> getUnityPlayerActivityClass(Context context) {
        Class<?> cls = null;
        if (context != null) {
            final String pkgName = context.getPackageName();
            if (pkgName != null && !pkgName.isEmpty()) {
                try {
                    cls = Class.forName("com.unity3d.player.UnityPlayerActivity");
                } catch (ClassNotFoundException e) {
                    cls = null;
                }
            }
        }
        return cls;
    }

    /**
     * Looks for UnityPlayerActivity inside the app's own package; for example, package a.b gives
     * a.b.UnityPlayerActivity. Returns null before onCreate has stored an activity or when that
     * class does not exist.
     */
    public Class<?> getUnityPlayerActivityClass() {
        Class<?> cls = null;
        if (null != mUnityActivity) {
            final String pkgName = mUnityActivity.getPackageName();
            if (pkgName != null && !pkgName.isEmpty()) {
                String clsName = String.format("%s.UnityPlayerActivity", pkgName);
                try {
                    cls = Class.forName(clsName);
                } catch (ClassNotFoundException e) {
                    cls = null;
                }
            }
        }
        return cls;
    }
}
