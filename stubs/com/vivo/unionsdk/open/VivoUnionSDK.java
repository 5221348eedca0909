package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for vivo's union SDK (sign-in and billing), which is not served. It signs no one in,
 * answers every payment unpaid and every exit cancelled, unless a test sets {@link #account},
 * {@link #paid} or {@link #exitConfirmed}; it keeps the reported role and the last pay info.
 */
public class VivoUnionSDK {
    /** The signed-in account as {accountName, tokenID, username}; null cancels every login. */
    public static String[] account;
    public static boolean paid;
    public static boolean exitConfirmed;
    public static VivoRoleInfo roleInfo;
    public static VivoPayInfo payInfo;
    private static VivoAccountCallback accountCallback;

    /** The stand-in collects nothing, so it has nothing to hold back until the agreement. */
    public static void onPrivacyAgreed(Context context) {
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (account == null)
            accountCallback.onVivoAccountLoginCancel();
        else
            accountCallback.onVivoAccountLogin(account[0], account[1], account[2]);
    }

    /** Answers later on the main thread, as the payment screen would. */
    public static void payV2(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        payInfo = info;
        final int result = paid ? 0 : -1;
        new Handler(Looper.getMainLooper()).post(() -> callback.onVivoPayResult(result, new OrderResultInfo()));
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        if (exitConfirmed)
            callback.onExitConfirm();
        else
            callback.onExitCancel();
    }

    public static void reportRoleInfo(VivoRoleInfo info) {
        roleInfo = info;
    }
}
