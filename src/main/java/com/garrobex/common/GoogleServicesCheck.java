package com.garrobex.common;

import java.lang.reflect.Method;

public class GoogleServicesCheck
{
    private static String cachedString = null;

    private static Boolean googleServicesEnabled = null;
    private static Boolean apperianHijackPresent = null;

    /**
     * Check if Google services are enabled
     *
     * @return true if services are enabled
     */
    public static boolean isGoogleServicesEnabled()
    {
        // The result is computed once and then cached for the life of the process.
        if (googleServicesEnabled == null) {
            try {
                // The system properties class is not public API, so it is reached by reflection.
                Class<?> sys = Class.forName("android.os.SystemProperties");
                Method m = sys.getMethod("get", String.class);

                String gs = (String) m.invoke(null, "ro.product.google.services");
                // Only the exact value "disabled" turns services off. Any other value, including
                // empty, counts as enabled.
                googleServicesEnabled = !"disabled".equals(gs);
            }
            catch (Exception e) {
                // If the lookup fails, services are assumed to be enabled.
                googleServicesEnabled = true;
            }
        }
        return googleServicesEnabled;
    }

    /**
     * Check if Apperian Hijack is integrated with this build
     *
     * @return true if Hijack is present
     */
    public static boolean isApperianHijackPresent()
    {
        if (apperianHijackPresent == null) {
            try {
                // The result depends only on whether the class can be loaded. It is cached after
                // the first check.
                Class.forName("com.apperian.hijack.HijackApplication");
                apperianHijackPresent = true;
            } catch (ClassNotFoundException e) {
                apperianHijackPresent = false;
            }
        }
        return apperianHijackPresent;
    }
}
