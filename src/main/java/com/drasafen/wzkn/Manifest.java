/*
 * Holds one permission name as a string constant under Manifest.permission.
 */
package com.drasafen.wzkn;

public final class Manifest
{
    public static final class permission
    {
        /**
         * 个推 权限
         */
        public static final java.lang.String wzkn="getui.permission.GetuiService.com.drasafen.wzkn";
    }
}
