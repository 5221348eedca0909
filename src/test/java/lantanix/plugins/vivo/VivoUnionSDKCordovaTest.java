/*
 * Drives the VivoUnionSDKCordova plugin through execute, as cordova.exec would, inside an app
 * started by AppStartTest, with the VivoUnionSDK stub's static switches deciding each SDK answer.
 * The Answers context records every PluginResult instead of sending it to the web view, so a test
 * reads the last one. The context passed to setEventListener keeps collecting the onLogin and
 * onError events that later actions raise.
 */
package lantanix.plugins.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zenrovia.by.vivo.AppStartTest;
import com.zenrovia.by.vivo.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VivoUnionSDKCordovaTest {
    private MainActivity activity;
    private CordovaPlugin plugin;

    /** The answers a plugin sends to one cordova.exec call. */
    static class Answers extends CallbackContext {
        /**
         * Holds the results in the order they were sent; calling last() before any result arrives
         * throws IndexOutOfBoundsException.
         */
        final List<PluginResult> results = new ArrayList<>();

        Answers() {
            // A null web view is never reached, because sendPluginResult is overridden to keep
            // results here.
            super("callback", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        PluginResult last() {
            return results.get(results.size() - 1);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The stub's switches are static, so they are reset before each start to keep one test's
        // settings out of the next.
        VivoUnionSDK.account = null;
        VivoUnionSDK.paid = false;
        VivoUnionSDK.exitConfirmed = false;
        activity = AppStartTest.start();
        plugin = AppStartTest.appView(activity).getPluginManager().getPlugin("VivoUnionSDKCordova");
    }

    private Answers exec(String action, String args) throws Exception {
        Answers answers = new Answers();
        // execute returns true for every action the plugin knows; unknownActionIsRefused covers
        // the false case.
        assertTrue(plugin.execute(action, new JSONArray(args), answers));
        return answers;
    }

    private static void assertError(String code, PluginResult result) {
        // getStatus returns the status as its ordinal int, hence the comparison through ordinal().
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals(code, result.getMessage());
    }

    @Test
    public void initAnswersTheAppIdFromConfigXml() throws Exception {
        assertEquals("100000001", exec("init", "[]").last().getStrMessage());
    }

    @Test
    public void loginRaisesOnLoginOrOnError() throws Exception {
        Answers events = exec("setEventListener", "[]");
        // The array is {accountName, tokenID, username}. The asserts below show tokenID reported
        // as accountID and username as token.
        VivoUnionSDK.account = new String[] {"Player", "token-1", "user-1"};
        exec("login", "[]");
        PluginResult event = events.last();
        assertEquals("onLogin", event.getMultipartMessage(0).getStrMessage());
        JSONObject login = new JSONObject(event.getMultipartMessage(1).getMessage());
        assertEquals("vivo", login.getString("sdkName"));
        assertEquals("token-1", login.getString("accountID"));
        assertEquals("user-1", login.getString("token"));
        assertEquals("Player", login.getString("accountName"));

        // With no account the stub cancels the login, and the plugin raises onError with errCode
        // -401.
        VivoUnionSDK.account = null;
        exec("login", "[]");
        event = events.last();
        assertEquals("onError", event.getMultipartMessage(0).getStrMessage());
        assertEquals("-401", new JSONObject(event.getMultipartMessage(1).getMessage()).getString("errCode"));
    }

    @Test
    public void purchaseAnswersPaidPendingAndUnpaid() throws Exception {
        VivoUnionSDK.account = new String[] {"Player", "token-1", "user-1"};
        exec("login", "[]");
        String order = "[{\"appId\":\"100000001\",\"cpOrderNumber\":\"o-1\",\"productPrice\":\"600\","
                + "\"productDes\":\"gems\",\"productName\":\"60 gems\",\"vivoSignature2\":\"sig\",\"extInfo\":\"e\"}]";
        // An order missing its required fields makes execute throw JSONException instead of
        // answering.
        assertThrows(JSONException.class, () -> exec("purchase", "[{\"appId\":\"100000001\"}]"));
        VivoUnionSDK.paid = true;
        Answers first = exec("purchase", order);
        // The first payment's answer is posted to the main looper and has not run yet, so a second
        // purchase while it is pending is refused at once with -215.
        assertError("-215", exec("purchase", order).last());
        // Idling the main looper runs the posted pay result, which answers the first purchase with
        // OK.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OK", first.last().getStrMessage());
        // The order's cpOrderNumber and productPrice land under cpOrderNo and orderAmount. extUid
        // is the tokenID from the earlier login, and no notifyUrl is set.
        assertEquals("o-1", VivoUnionSDK.payInfo.fields.get("cpOrderNo"));
        assertEquals("600", VivoUnionSDK.payInfo.fields.get("orderAmount"));
        assertEquals("token-1", VivoUnionSDK.payInfo.fields.get("extUid"));
        assertFalse(VivoUnionSDK.payInfo.fields.containsKey("notifyUrl"));

        VivoUnionSDK.paid = false;
        Answers unpaid = exec("purchase", order);
        shadowOf(Looper.getMainLooper()).idle();
        // paid false makes the stub answer -1, which the plugin reports as error -220.
        assertError("-220", unpaid.last());
    }

    @Test
    public void exitCancelledAnswersAndConfirmedFinishes() throws Exception {
        // A cancelled exit answers OK and leaves the activity running; a confirmed exit finishes
        // it.
        assertEquals(PluginResult.Status.OK.ordinal(), exec("exit", "[]").last().getStatus());
        assertFalse(activity.isFinishing());
        VivoUnionSDK.exitConfirmed = true;
        exec("exit", "[]");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onAppEnterReportsTheRole() throws Exception {
        exec("onAppEnter", "[{\"roleId\":\"r1\",\"roleLevel\":\"7\",\"roleName\":\"Hero\",\"zoneId\":\"z1\",\"zoneName\":\"East\"}]");
        assertEquals("r1", VivoUnionSDK.roleInfo.roleId);
        assertEquals("7", VivoUnionSDK.roleInfo.roleLevel);
        assertEquals("East", VivoUnionSDK.roleInfo.zoneName);
    }

    @Test
    public void unknownActionIsRefused() throws Exception {
        // Returning false for an unknown action lets Cordova answer the caller with an
        // invalid-action error.
        assertFalse(plugin.execute("share", new JSONArray(), new Answers()));
    }
}
