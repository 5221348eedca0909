package com.vivo.unionsdk.open;

/** Stand-in for the vivo union SDK's role report (the SDK is not served). */
public class VivoRoleInfo {
    public final String roleId, roleLevel, roleName, zoneId, zoneName;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String zoneId, String zoneName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
    }
}
