/*
 * Holds the permission names for one request, set through Builder. Without setPermissions the
 * array is empty, so Acp.request finds nothing missing and calls onGranted straight away.
 */
package com.valvito.threeinone.acp;

/**
 * The permissions one Acp.request asks for.
 */
public class AcpOptions {

    private String[] permissions;

    private AcpOptions(Builder builder) {
        this.permissions = builder.permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public static class Builder {
        private String[] permissions = new String[0];

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }
}
