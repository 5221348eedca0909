/*
 * Bridges JavaScript calls from a Cordova web view to the vivo union SDK for login, role
 * reporting, payment and exit. Setup runs once per process from initialize on the UI thread; init
 * calls either get the app id at once or wait until that setup finishes. Account and pay results
 * come back through this object's SDK callbacks. Login outcomes are pushed to the JS side as
 * events on a stored listener callback, while each purchase is answered on the callback that
 * started it. Only one purchase may be pending at a time.
 */
package lantanix.plugins.vivo;

import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VivoUnionSDKCordova extends CordovaPlugin implements VivoAccountCallback, VivoPayCallback {
    /**
     * Read from the VIVO_APP_ID preference during setup and returned to every successful init
     * call; it stays null if the preference is absent.
     */
    private static String s_vivo_app_id;

    private static final String TAG = "VivoUnionSDKCordova";
    private static final String SDK_NAME = "vivo";

    /**
     * Static, so it stays true across plugin instances once the UI-thread setup has run; purchase
     * refuses to start until it is set.
     */
    private static boolean s_sdkInitSucceeded = false;
    /**
     * The tokenID of the last successful login, sent as the external uid of each order; reset to
     * empty on logout, login cancel, reset and destroy.
     */
    private String m_vivo_uid = "";
    private CallbackContext m_initCallback = null;
    private CallbackContext m_eventCallbackContext = null;
    private CallbackContext m_purchaseCallbackContext = null;

    /** true if the setup method is invoked */
    private static boolean s_initialized = false;

    @Override
    public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
        // The flag is static and set before the runnable is queued, so setup runs once per process
        // and its result is delivered only to the instance that ran it.
        if (!s_initialized) {
            s_initialized = true;
            try {
                s_vivo_app_id = webView.getPreferences().getString("VIVO_APP_ID", null);

                // init sdk
                final VivoUnionSDKCordova callbackObject = this;
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VivoUnionSDK.onPrivacyAgreed(cordova.getActivity()); //直接设置已同意隐私政策，推进接入流程，请遵循真实流程
                        VivoUnionSDK.registerAccountCallback(cordova.getActivity(), callbackObject); //重要，请参考完成完整接入流程
                        // Locked with init, so an init arriving now is either answered here or
                        // sees the setup finished.
                        synchronized (callbackObject) {
                            s_sdkInitSucceeded = true;
                            if (m_initCallback != null) {
                                CallbackContext cb = m_initCallback;
                                m_initCallback = null;
                                cb.success(s_vivo_app_id);
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onReset() {
        super.onReset();

        m_initCallback = null;
        m_eventCallbackContext = null;
        m_vivo_uid = "";
        m_purchaseCallbackContext = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_initCallback = null;
        m_eventCallbackContext = null;
        m_vivo_uid = "";
    }

    /**
     * Each known action returns true and leaves the reply to its handler; unknown actions return
     * false.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("login")) {
            this.login(args, callbackContext);
            return true;
        } else if (action.equals("purchase")) {
            this.purchase(args, callbackContext);
            return true;
        } else if (action.equals("init")) {
            this.init(args, callbackContext);
            return true;
        } else if (action.equals("exit")) {
            this.exit(args, callbackContext);
            return true;
        } else if (action.equals("onAppEnter")) {
            this.onAppEnter(args, callbackContext);
            return true;
        } else if (action.equals("setEventListener")) {
            // Kept open without a reply so later events can reuse it; a second call replaces the
            // earlier listener.
            m_eventCallbackContext = callbackContext;
            return true;
        } else {
            return false;
        }
    }

    private void onAppEnter(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // getString throws JSONException for any missing field, so the role is reported only when
        // all five are present.
        JSONObject jo = args.getJSONObject(0);
        String roleId = jo.getString("roleId");
        String roleLevel = jo.getString("roleLevel");
        String roleName = jo.getString("roleName");
        String zoneId = jo.getString("zoneId");
        String zoneName = jo.getString("zoneName");
        VivoRoleInfo roleinfo = new VivoRoleInfo(roleId, roleLevel, roleName, zoneId, zoneName);
        VivoUnionSDK.reportRoleInfo(roleinfo);
        callbackContext.success();
    }

    private void login(final JSONArray args, final CallbackContext callbackContext) {
        final VivoUnionSDKCordova cb = this;
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VivoUnionSDK.registerAccountCallback(cordova.getActivity(), cb);
                VivoUnionSDK.login(cordova.getActivity());
            }
        });
        // Answers as soon as login is queued, not when it finishes; the outcome arrives later as
        // an onLogin or onError event on the event listener.
        callbackContext.success();
    }

    /**
     * Synchronized on this instance, matching the block in the setup runnable, so the flag check
     * and storing the callback cannot interleave with setup. A second init made while setup is
     * pending replaces the first stored callback, which then gets no answer.
     */
    private synchronized void init(final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if (s_sdkInitSucceeded) {
            callbackContext.success(s_vivo_app_id);
        } else {
            m_initCallback = callbackContext;
        }
    }

    private void purchase(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (!s_sdkInitSucceeded)
        {
            // Code -220 here means setup has not run yet; the same code is also used for a failed
            // payment.
            callbackContext.error(-220);
            return;
        }

        if (m_purchaseCallbackContext != null) {
            callbackContext.error(-215); //PurchasePending
            return;
        }

        VivoPayInfo.Builder info = new VivoPayInfo.Builder();
        JSONObject jo = args.getJSONObject(0);
        info.setAppId(jo.getString("appId"));
        info.setCpOrderNo(jo.getString("cpOrderNumber"));
        info.setOrderAmount(jo.getString("productPrice"));
        info.setProductDesc(jo.getString("productDes"));
        info.setProductName(jo.getString("productName"));
        info.setVivoSignature(jo.getString("vivoSignature2"));
        info.setExtInfo(jo.getString("extInfo"));
        // Empty when no login has succeeded since the last logout, cancel, reset or destroy.
        info.setExtUid(m_vivo_uid);
        if (jo.has("notifyUrl")) {
            info.setNotifyUrl(jo.getString("notifyUrl"));
        }
        if (jo.has("expireTime")) {
            info.setExpireTime(jo.getString("expireTime"));
        }
        // Stored once the order is read, before payV2 is called, so an order missing a field
        // leaves no pending purchase and the pay callback always finds the request it answers.
        m_purchaseCallbackContext = callbackContext;
        VivoUnionSDK.payV2(this.cordova.getActivity(), info.build(), this);
    }

    private void exit(final JSONArray args, final CallbackContext callbackContext) {
        VivoUnionSDK.exit(cordova.getActivity(), new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                // Only cancel answers the JS call; on confirm the activity is finished and the
                // callback is left unanswered.
                callbackContext.success();
            }
            @Override
            public void onExitConfirm() {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cordova.getActivity().finish();
                    }
                });
            }
        });
    }

    // VivoAccountCallback ////////////////////////////////////
    @Override
    public void onVivoAccountLogin(String accountName, String tokenID, String username) {
        LOG.d(TAG, "onLoginSuccess");

        // The SDK's tokenID is published as accountID and its username as token, so JS code must
        // read these keys as mapped here.
        Map<String, String> loginInfo = new HashMap<>(5);
        loginInfo.put("sdkName", SDK_NAME);
        loginInfo.put("accountID", tokenID);
        loginInfo.put("token", username);
        loginInfo.put("accountName", accountName);

        m_vivo_uid = tokenID;

        raiseJSEvent("onLogin", loginInfo);
    }

    @Override
    public void onVivoAccountLogout(int ret) {
        m_vivo_uid = "";
        raiseJSEvent("onLogout", null);
    }

    @Override
    public void onVivoAccountLoginCancel() {
        m_vivo_uid = "";
        raiseJSError(-401, "login canceled by user");
    }
    ////////////////////////////////////////////////////////////

    private void raiseJSEvent(String event, Map<String, String> data) {
        // Events raised before setEventListener is called are dropped, not queued.
        if (m_eventCallbackContext == null) {
            return;
        }

        // multipart result: event name, then optional data object
        List<PluginResult> rets = new ArrayList<>(2);
        rets.add(new PluginResult(PluginResult.Status.OK, event));
        if (data != null) {
            rets.add(new PluginResult(PluginResult.Status.OK, new JSONObject(data)));
        }

        PluginResult ret = new PluginResult(PluginResult.Status.OK, rets);
        // Keeping the callback lets the same JS listener receive every later event instead of only
        // the first.
        ret.setKeepCallback(true);
        m_eventCallbackContext.sendPluginResult(ret);
    }

    private void raiseJSError(int errCode, String errMessage) {
        Map<String, String> data = new HashMap<>(2);
        // The code travels as a string, so -401 reaches JS as "-401" inside the onError data.
        data.put("errCode", Integer.toString(errCode));
        data.put("errMessage", errMessage);
        raiseJSEvent("onError", data);
    }

    // VivoPayCallback ////////////////////////////////////
    @Override
    public void onVivoPayResult(int resultCode, OrderResultInfo params) {
        // A result with no pending purchase, for example after onReset cleared it, is ignored.
        if (m_purchaseCallbackContext == null) {
            return;
        }
        // Only code 0 counts as success; every other code reaches JS as -220.
        if (resultCode == 0) { //success
            m_purchaseCallbackContext.success("OK");
        }
        else {
            m_purchaseCallbackContext.error(-220);
        }

        // Clearing the pending callback lets the next purchase pass the -215 check.
        m_purchaseCallbackContext = null;
    }
    ////////////////////////////////////////////////
}
