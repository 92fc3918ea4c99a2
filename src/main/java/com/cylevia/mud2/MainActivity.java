/*
 * Connects a Unity game to a game SDK. Public methods take the game's requests, often as JSON
 * strings, and forward them to the SDK, mostly on the UI thread. SDK results return as JSON
 * objects, each with a functionName entry, passed to Unity through doCallBack. On first launch a
 * privacy prompt appears: agreeing stores a flag and runs the permission check, whose outcome
 * starts SDK init, while refusing closes the activity. The splash screen's finish also starts init
 * unless it has already succeeded. Pay keeps each order's billno under its extraInfo so the SDK's
 * pay result can be reported to Unity with that billno.
 */
package com.cylevia.mud2;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.brirator.core.common.bean.BasicInfo;
import com.brirator.core.common.share.ShareObject;
import com.brirator.core.common.util.NetworkUtils;
import com.brirator.core.common.util.RunnableHandler;
import com.brirator.core.widget.SplashView;
import com.brirator.sdk.entrance.LySDKManager;
import com.brirator.sdk.entrance.listener.SdkListener;
import com.brirator.task.bean.PaymentInfo;
import com.brirator.task.bean.RoleInfo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity implements PrivacyHelper.PrivacyEventListener {
    /**
     * Key names shared by the callback JSON built below; functionName is set in every callback,
     * message carries error or share text.
     */
    static String CALL_BACK_FUNCTION_NAME = "functionName";
    static String CALL_BACK_MESSAGE_NAME = "message";
    static String CALL_BACK_FUNCTION_CODE = "functionCode";
    static String CALL_BACK_RESULT = "Result";

    /**
     * Sent as functionName by the share callback, which adds functionCode 20001 to mark the event
     * kind.
     */
    static String COMM_CALLBACK_FUNCTION = "OnSDKCallback";

    /**
     * Created only on a first launch, when the stored flag is not yet 1; it stays null on later
     * launches.
     */
    private PrivacyHelper pvHelper;

    /**
     * Also sent to Unity as SdkName in the init-success callback and handed to PrivacyHelper.
     */
    final static String SDK_NAME = "banana";
    final static String TAG = "sdk_" + SDK_NAME;

    /**
     * Becomes true only in the SDK's init-success callback; InitSDK then skips init and just
     * resends the success message.
     */
    private boolean inited = false;
    /**
     * Set from the permission result: true only when READ_PHONE_STATE was granted.
     */
    private boolean isGrantedReadPhoneState = false;
    /**
     * The billno of each Pay call waiting for its result, by the extraInfo that the SDK hands back
     * as gameExt.
     */
    private final Map<String, String> orderIds = new ConcurrentHashMap<>();

    /**
     * The activity's private preferences; they hold the first-launch flag and a flag per
     * permission the user denied.
     */
    private SharedPreferences settings = null;
    /**
     * One editor kept for the activity's life; each write path ends with commit.
     */
    private SharedPreferences.Editor editor = null;
    /**
     * Fetched once when the class loads and shared by all instances of this activity.
     */
    private static LySDKManager LYGAMESDK = LySDKManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LYGAMESDK.requestFullScreen(this);
        // When the splash ends, init starts unless it has already succeeded, so later launches,
        // which skip the privacy prompt and permission check, still reach init.
        LYGAMESDK.showSplashView(this, new SplashView.SplashFinishListener() {
            @Override
            public void onFinish() {
                if (!inited) {
                    InitSDK();
                }
            }
        });
        // Tells the SDK the game is ready after a 1000 ms delay, independent of whether init has
        // finished.
        RunnableHandler.postDelayed(() -> LYGAMESDK.onGameReady(), 1000);

        settings = getPreferences(MODE_PRIVATE);
        editor = settings.edit();
        // Any value but 1 counts as a first launch, including the default 0 when the key is
        // absent, so the prompt returns until onAgreePrivacy stores 1.
        if (settings.getInt("is_first_come_into_app", 0) != 1) {
            pvHelper = new PrivacyHelper(this, this, SDK_NAME);
            pvHelper.showPrivacy();
        }
    }

    @Override
    public void onAgreePrivacy() {
        // commit writes synchronously, so the flag is stored before the permission dialog can
        // appear.
        editor.putInt("is_first_come_into_app", 1);
        editor.commit();
        // 申请设备权限
        CheckPermissions();
    }

    @Override
    public void onRefusePrivacy() {
        // The flag stays unset, so the prompt shows again on the next launch.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the SDK handle results of activities it started itself.
        LYGAMESDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LYGAMESDK.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded for every request code, before the local handling below, which reacts only to
        // code 1.
        LYGAMESDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        // 1 is the request code CheckPermissions uses.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                // 0 is PERMISSION_GRANTED. Each denied permission gets flag 1, so CheckPermissions
                // never asks for it again. Example: READ_PHONE_STATE granted and
                // WRITE_EXTERNAL_STORAGE denied gives one flag for the storage permission and
                // isGrantedReadPhoneState true.
                if (grantResults[i] != 0) {
                    editor.putInt(permissions[i], 1);
                }
                if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                    isGrantedReadPhoneState = (grantResults[i] == 0);
                }
            }
            // Init starts whatever the user chose, so a denial does not block the game.
            editor.commit();
            //开始初始化SDK
            InitSDK();
        }
    }

    /**
     * If init already succeeded, only resends OnInitSucceed to Unity. Otherwise it calls SDK init
     * with a listener that turns each SDK event into one of the callback methods below.
     */
    public void InitSDK() {
        if (inited) {
            sdkInitSuccess();
        } else {
            LySDKManager.getInstance().init(this, new SdkListener() {
                public void onInitSuccess() {
                    // Set before the callback goes out so that any later InitSDK call skips init.
                    inited = true;
                    sdkInitSuccess();
                }

                @Override
                public void onLoginSuccess(String token) {
                    // The SDK supplies only a token here; userId, name and timestamp go to Unity
                    // as empty strings.
                    MainActivity.this.onLoginSuccess("", "", token, "");
                }

                @Override
                public void onLoginFail(int code, String msg) {
                    MainActivity.this.onLoginFail(msg);
                }

                public void onLogoutSuccess() {
                    MainActivity.this.onLogoutSuccess();
                }

                // Only code 0 leads to exitGame; the listener ignores every other code.
                public void onExit(int code) {
                    if (code == 0) {
                        LYGAMESDK.exitGame();
                    }
                }

                @Override
                public void onPaySuccess(String gameExt) {
                    // remove returns the billno that Pay stored under this gameExt and drops the
                    // entry. An unknown or repeated gameExt gives null, and org.json's put with a
                    // null value leaves OrderID out of the callback.
                    onBuyProductSucceed(orderIds.remove(gameExt));

                }

                @Override
                public void onPayFail(String gameExt, int code, String msg) {
                    // Same lookup as for success; the SDK's code goes to Unity as rc.
                    onBuyProductFailed(orderIds.remove(gameExt), msg, code);
                }

                @Override
                public void onShareSuccess(String msg) {
                    // Share status sent to Unity: 1 for success, 0 for cancel and -1 for error.
                    onShareCallback(msg, 1);
                }

                @Override
                public void onShareCancel(String msg) {
                    onShareCallback(msg, 0);
                }

                @Override
                public void onShareError(String msg) {
                    onShareCallback(msg, -1);
                }
            });
        }
    }

    public void CheckPermissions() {
        Log.d(TAG, "---Call CheckPermissions---");
        // Asks for those not granted yet and not denied before; with none to ask, init starts.
        ArrayList<String> requests = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            // A permission is skipped if it is granted or if the user denied it before (flag 1).
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED && settings.getInt(permission, 0) != 1) {
                requests.add(permission);
            }
        }
        if (requests.isEmpty()) {
            InitSDK();
        } else {
            // Request code 1 sends the answer to onRequestPermissionsResult, which then starts
            // init.
            requestPermissions(requests.toArray(new String[0]), 1);
        }
	}

    /**
     * 玩家登陆
     */
    public void Login() {
        Log.d(TAG, "Login:");

        // The login result comes back through the listener's onLoginSuccess or onLoginFail.
        MainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                LySDKManager.getInstance().login();
            }
        });
    }

    /**
     * 注销
     */
    public void Logout() {

        // Success comes back through the listener's onLogoutSuccess.
        MainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                LySDKManager.getInstance().logout();
            }
        });
    }

    public void GetChannelID() {
        
    }

    public void GetChannelType() {
        
    }


    /**
     * 退出游戏
     */
    public void OnGameQuit() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Leaves the game without asking the SDK for exit confirmation first.
                LySDKManager.getInstance().exitGame();
            }
        });
    }

    /**
     * 显示中心层
     */
    public void ShowCenter() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same SDK call as function code 2000 in CallSDKVoidMethod.
                LySDKManager.getInstance().userCenter();
            }
        });
    }
    /**
     * 切换浮标显示
     */
    public void ToggleFloatBall(int visible) {
        MainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * 支付接口 Json字符串参数
     */
    public void Pay(String jsonString) {
        // Every key read below is required. A missing one throws JSONException, so no payment
        // starts and Unity gets OnBuyProductFailed with rc -1. Numbers in the JSON are read back
        // as strings.
        Log.d(TAG, "---充值---" + jsonString);
        // Starts empty, so a failure before billno is read reports orderId "": for example, JSON
        // without productId.
        String trade_no = "";
        try {
            JSONObject paramJsonObj = new JSONObject(jsonString);

            //产品ID
            String product_id = paramJsonObj.getString("productId");
            //订单号
            trade_no = paramJsonObj.getString("billno");
            //玩家角色ID
            String role_id = paramJsonObj.getString("roleId");

            //角色名
            String role_name = paramJsonObj.getString("roleName");
            //角色等级
            String role_level = paramJsonObj.getString("level");
            //角色所在区服ID
            String server_id = paramJsonObj.getString("serverId");
            //角色所在区服名称
            String server_name = paramJsonObj.getString("serverName");
            //角色充值后的余额
            String role_coin = paramJsonObj.getString("balance");
            //支付货币类型
            String product_currency = paramJsonObj.getString("currency");
            //角色VIP等级
            String role_vip = paramJsonObj.getString("vip");
            //支付金额
            String money = paramJsonObj.getString("price");
            //产品名称
            String product_name = paramJsonObj.getString("productName");
            //传递参数
            String extra_info = paramJsonObj.getString("extraInfo");
            //用户ID
            String user_id = paramJsonObj.getString("userId");

            // amount comes from Integer.parseInt on price, so a price like "4.99" throws
            // NumberFormatException. The second catch handles it with rc -1, with trade_no already
            // set.
            PaymentInfo paymentInfo = new PaymentInfo.Builder()
                    .productCode(product_id)
                    .serverId(server_id)
                    .serverName(server_name)
                    .roleId(role_id)
                    .roleName(role_name)
                    .gameOrderId(trade_no)
                    .gameExt(extra_info)
                    .amount(Integer.parseInt(money))
                    .currency(product_currency)
                    .productName(product_name)
                    .productDesc(product_name)
                    .build();
            // Stored before pay starts so that the result callback can find the billno; a second
            // Pay with the same extraInfo overwrites the earlier billno.
            orderIds.put(extra_info, trade_no);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LySDKManager.getInstance().pay(paymentInfo);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // rc -1 marks a failure inside Pay before any SDK call.
            onBuyProductFailed(trade_no, e.getMessage(), -1);
        } catch (Exception e) {
            e.printStackTrace();
            onBuyProductFailed(trade_no, e.getMessage(), -1);
        }
    }

    /**
     * 上传玩家游戏数据接口 Json字符串参数
     */
    public void SubmitUserInfo(String jsonString) throws JSONException {
        // Nothing is caught here: a missing key throws JSONException and a non-numeric number
        // field throws NumberFormatException, both to the caller.
        Log.d(TAG, "---上传角色数据---:" + jsonString);

        JSONObject userInfoJson = new JSONObject(jsonString);
        //角色所在区服ID
        String server_id = userInfoJson.getString("serverId");
        //角色所在区服名称
        String server_name = userInfoJson.getString("serverName");
        //角色名
        String role_name = userInfoJson.getString("roleName");
        //玩家角色ID
        String role_id = userInfoJson.getString("roleId");
        // Read as text and parsed to int below, like level and roleCreateTime.
        String role_vip = userInfoJson.getString("vip");
        //角色等级
        String role_level = userInfoJson.getString("level");
        //角色创建时间
        String role_creat_time = userInfoJson.getString("roleCreateTime");
        //角色战斗力
        String role_power = userInfoJson.getString("power");
        //角色所在场景
        String scene_id = userInfoJson.getString("sceneId");
        //用户ID
        String uid = userInfoJson.getString("userId");

        // level, vip and roleCreateTime must be integer text within int range; a creation time too
        // large for an int throws here.
        int roleLevel = Integer.parseInt(role_level);
        // Battle strength is always sent to the SDK as 0.
        long battleStrength = 0;


        RoleInfo roleInfo = new RoleInfo.Builder()
                .serverId(server_id)
                .serverName(server_name)
                .platformUId(uid)
                .roleId(role_id)
                .roleName(role_name)
                .roleLevel(roleLevel)
                .vipLevel(Integer.parseInt(role_vip))
                .battleStrength(battleStrength)
                .roleCTime(Integer.parseInt(role_creat_time))
                .build();

        // sceneId picks the SDK call; any other value sends nothing, though the role was still
        // parsed and built.
        if ("createRole".equals(scene_id)) {

            LYGAMESDK.onCreateRole(roleInfo);
        } else if ("enterServer".equals(scene_id)) {

            LYGAMESDK.onLoginServer(roleInfo);
        } else if ("updateRole".equals(scene_id)) {

            LYGAMESDK.updateRoleInfo(roleInfo);
        }
    }

    /**
     * 获取Android Java应用的版本号
     */
    public String GetAppBuildVersion() {
        // Returns "0" when the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e(TAG, "Ver Exception", e);
        }
        return "" + versionCode;
    }


    /**
     * Dispatches on function_code 2000 to 2007; unknown codes do nothing. Errors are only printed,
     * and Unity receives no reply.
     */
    public void CallSDKVoidMethod(final String jsonString) {

        try {

            JSONObject paramJsonObj = new JSONObject(jsonString);
            int functionCode = paramJsonObj.getInt("function_code");
            switch (functionCode) {
                case 2000:
                    userCenter();
                    break;
                case 2001:
                    share(paramJsonObj);
                    break;
                case 2002:
                    mailTo(paramJsonObj);
                    break;
                case 2003:
                    trackEvent(paramJsonObj);
                    break;
                case 2004:
                    sensorsTrack(paramJsonObj);
                    break;
                case 2005:
                    showWebDialog(paramJsonObj);
                    break;
                case 2006:
                    rateUs();
                    break;
                case 2007:
                    openMarket();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Answers with JSON such as {"int_value":1,"str_value":""} for code 2009 with a network. Only
     * the field that matches the code is filled, an unknown code gives 0 and "", and a parse error
     * returns "", which is not JSON.
     */
    public String CallSDKStringMethod(final String jsonString) {
        String resp = "";
        try {
            JSONObject paramJsonObj = new JSONObject(jsonString);
            JSONObject respJson = new JSONObject();
            int functionCode = paramJsonObj.getInt("function_code");
            int intValue = 0;
            String strValue = "";
            switch (functionCode) {
                case 2013:
                    // The basic-info JSON is returned as a string inside str_value, so the caller
                    // must parse it a second time.
                    strValue = getBasicInfo();
                    break;
                case 2008:
                    intValue = getNotchHeight();
                    break;
                case 2011:
                    intValue = getScreenWidth();
                    break;
                case 2010:
                    intValue = getScreenHeight();
                    break;
                case 2009:
                    intValue = NetworkUtils.isNetworkAvailable(getApplication()) ? 1 : 0;
                    break;
            }
            respJson.put("int_value", intValue);
            respJson.put("str_value", strValue);
            resp = respJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resp;
    }

    /**
     * 显示用户中心层
     */
    private void userCenter() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().userCenter();
            }
        });
    }

    /**
     * 分享
     */
    private void share(JSONObject paramJsonObj) throws JSONException {
        // All three keys are required; a missing one throws to CallSDKVoidMethod, which only
        // prints it.
        String subject = paramJsonObj.getString("subject");
        String content = paramJsonObj.getString("content");
        String share_url = paramJsonObj.getString("share_url");

        // The platform is fixed as "FB" and the content becomes the description; the outcome
        // returns through the listener's share callbacks.
        final ShareObject shareObject = new ShareObject.Builder().sharePlatform("FB").title(subject).des(content).shareUrl(share_url).build();

        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().share(shareObject);
            }
        });
    }

    private void mailTo(JSONObject paramJsonObj) throws JSONException {
        // All three keys are required, the same as in share.
        String mail_address = paramJsonObj.getString("mail_address");
        String subject = paramJsonObj.getString("subject");
        String content = paramJsonObj.getString("content");
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().mailto(mail_address, subject, content);
            }
        });
    }

    private void trackEvent(JSONObject paramJsonObj) throws JSONException {
        String event_name = paramJsonObj.getString("event_name");
        String event_token = paramJsonObj.getString("event_token");
        // properties must be present and a JSON object, or this throws.
        JSONObject properties = paramJsonObj.getJSONObject("properties");

        Map<String, String> propertiesMap = new ArrayMap<String, String>();
        if (properties != null) {
            Iterator<String> it = properties.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                // optString turns each value into text: {"lvl":3} becomes lvl mapped to "3", and
                // nested objects become their JSON text.
                propertiesMap.put(key, properties.optString(key));
            }

        }
        // Runs on the caller's thread, unlike the UI calls above.
        LYGAMESDK.trackEvent(event_name, event_token, propertiesMap);
    }

    private void sensorsTrack(JSONObject paramJsonObj) throws JSONException {
        String event_id = paramJsonObj.getString("event_id");
        JSONObject jsonObject = paramJsonObj.getJSONObject("properties");
        Map<String, String> propertiesMap = new ArrayMap<String, String>();
        if (jsonObject != null) {
            Iterator<String> it = jsonObject.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                propertiesMap.put(key, jsonObject.optString(key));
            }

        }
        // Gets the same flattened text map as trackEvent, keyed by event_id.
        LYGAMESDK.sensorsTrack(event_id, propertiesMap);
    }

    private void showWebDialog(JSONObject paramJsonObj) throws JSONException {
        String webURL = paramJsonObj.getString("url");
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is passed so the SDK can show the page over it.
                LySDKManager.getInstance().openUrl(MainActivity.this, webURL);
            }
        });

    }
    private void rateUs() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().rateUs();
            }
        });
    }

    private void openMarket() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LySDKManager.getInstance().openMarketDetailPage();
            }
        });
    }

    public String getBasicInfo() {
        BasicInfo basicInfo = BasicInfo.getInstance();
        // Builds the JSON with a format string: the three ids are numbers and the other four
        // values are placed between quotes as they are.
        return String.format("{\"gameId\":%d, \"channelId\":%d, \"channelIdSecond\":%d, \"deviceId\":\"%s\", " +
            "\"uniqueId\":\"%s\", \"adjustAdId\":\"%s\", \"regions\":\"%s\" }",
            basicInfo.getGameId(), basicInfo.getChannelId(), basicInfo.getChannelIdSecond(),
            basicInfo.getDeviceId(), basicInfo.getUniqueId(), basicInfo.getAdjustAdId(), basicInfo.getRegions());
    }

    private int getNotchHeight() {
        // Height in the unit the SDK reports; reached through function code 2008.
        return LYGAMESDK.getNotchHeight(this);
    }

    private int getScreenWidth() {
        return BasicInfo.getInstance().getScreenWidth();
    }

    public int getScreenHeight() {
        return BasicInfo.getInstance().getScreenHeight();
    }
/***********************************************回调协议部分*************************************************/

    private void sdkInitSuccess() {
        // Sent both on the first init success and on every later InitSDK call.
        Log.d(TAG, "initSDK回调初始化成功");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, "OnInitSucceed");
            jsonObj.put("SdkName", SDK_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    private void onInitFail(String msg) {
        Log.d(TAG, "SDK初始化失败" + msg);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, "OnInitFailed");
            jsonObj.put(CALL_BACK_MESSAGE_NAME, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    /**
     * The listener passes only a token; the other three arguments arrive empty.
     */
    private void onLoginSuccess(String userId, String name, String token, String timestamp) {
        Log.d(TAG, "onLoginSuccess");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, "OnLoginSucceed");
            jsonObj.put("userId", userId);
            jsonObj.put("name", name);
            jsonObj.put("token", token);
            jsonObj.put("timestamp", timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    private void onLoginFail(String msg) {
        Log.d(TAG, "onLoginFail:" + msg);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, "OnLoginFailed");
            jsonObj.put(CALL_BACK_MESSAGE_NAME, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    private void onLoginCancel() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, "OnLoginCancelled");
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    private void onLogoutSuccess() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, "OnLogoutSucceed");
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    private void onLogoutFail(String msg) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, "OnLogoutFailed");
            jsonObj.put(CALL_BACK_MESSAGE_NAME, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    private void onSwitchAccountSuccess(String uid, String name, String token) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, "OnSwitchAccountSuccess");
            jsonObj.put("userId", uid);
            jsonObj.put("name", name);
            jsonObj.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    private void onSwitchAccountCancel() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, "OnSwitchAccountCancel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    private void onSwitchAccountFailed(String msg) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, "OnSwitchAccountFailed");
            // Uses the key msg, not the message key used by the other failure callbacks.
            jsonObj.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    private void onBuyProductSucceed(String orderID) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, "OnBuyProductSucceed");
            // Key OrderID, while the failure callback uses orderId; Unity must read each under its
            // own casing.
            jsonObj.put("OrderID", orderID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    private void onBuyProductFailed(String orderID, String msg, int rc) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, "OnBuyProductFailed");
            jsonObj.put(CALL_BACK_MESSAGE_NAME, msg);
            jsonObj.put("orderId", orderID);
            // rc is the SDK's failure code, or -1 for a failure inside Pay.
            jsonObj.put("rc", rc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    private void onShareCallback(String msg, int status) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, COMM_CALLBACK_FUNCTION);
            // 20001 identifies a share result among messages sent under OnSDKCallback.
            jsonObj.put(CALL_BACK_FUNCTION_CODE, 20001);
            jsonObj.put(CALL_BACK_MESSAGE_NAME, msg);
            jsonObj.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    void onQuitConfirmResultCallBack(String result) {
        JSONObject jsonObj = new JSONObject();
        Log.d(TAG, "========= onQuitConfirmResultCallBack =========");
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, "OnGameQuitConfirmResult");
            // Stored under the key Result, unlike the other callbacks.
            jsonObj.put(CALL_BACK_RESULT, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    /**
     * 统一调用 Unity 的回调
     */
    private void doCallBack(JSONObject json) {
        // Unity's message API delivers the JSON text to method OnMessage on the game object named
        // SDKInterface.
        UnityPlayer.UnitySendMessage("SDKInterface", "OnMessage", json.toString());
    }

    private void PrintLuaLog(String tag, String msg) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(CALL_BACK_FUNCTION_NAME, "PrintSDKLog");
            jsonObj.put("tag", tag);
            jsonObj.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doCallBack(jsonObj);
    }

    public void joinQQGroup(String key) {
        // The success flag is dropped; the user sees only the toast on failure.
        joinQQGroupInterface(key);
    }

    private boolean joinQQGroupInterface(String key) {
        Intent intent = new Intent();
        // The key is appended as is after k= in the already-encoded inner URL.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            // Throws when no installed app handles this scheme; the catch shows a toast and
            // returns false.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持

            Toast.makeText(this, "未安装QQ", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
