package com.vivo.unionsdk.open;

/** Stand-in for the vivo union SDK's account callback (the SDK is not served). */
public interface VivoAccountCallback {
    void onVivoAccountLogin(String accountName, String tokenID, String username);

    void onVivoAccountLogout(int ret);

    void onVivoAccountLoginCancel();
}
