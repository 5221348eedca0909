/*
 * Records each builder setter's value under its field name in a map; build copies the map, so
 * tests can read the request back.
 */
package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the vivo union SDK's pay request (the SDK is not served): its fields by name. */
public class VivoPayInfo {
    public final Map<String, String> fields;

    private VivoPayInfo(Map<String, String> fields) {
        this.fields = fields;
    }

    public static class Builder {
        private final Map<String, String> fields = new HashMap<>();

        private Builder put(String name, String value) {
            fields.put(name, value);
            return this;
        }

        public Builder setAppId(String v) { return put("appId", v); }

        public Builder setCpOrderNo(String v) { return put("cpOrderNo", v); }

        public Builder setOrderAmount(String v) { return put("orderAmount", v); }

        public Builder setProductDesc(String v) { return put("productDesc", v); }

        public Builder setProductName(String v) { return put("productName", v); }

        public Builder setVivoSignature(String v) { return put("vivoSignature", v); }

        public Builder setExtInfo(String v) { return put("extInfo", v); }

        public Builder setExtUid(String v) { return put("extUid", v); }

        public Builder setNotifyUrl(String v) { return put("notifyUrl", v); }

        public Builder setExpireTime(String v) { return put("expireTime", v); }

        public VivoPayInfo build() {
            return new VivoPayInfo(new HashMap<>(fields));
        }
    }
}
