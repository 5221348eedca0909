package com.vivo.unionsdk.open;

/** Stand-in for the vivo union SDK's order result (the SDK is not served); the plugin reads none of it. */
public class OrderResultInfo {
}
