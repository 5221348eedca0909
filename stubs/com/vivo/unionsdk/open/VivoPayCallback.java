package com.vivo.unionsdk.open;

/** Stand-in for the vivo union SDK's pay callback (the SDK is not served). */
public interface VivoPayCallback {
    void onVivoPayResult(int resultCode, OrderResultInfo params);
}
