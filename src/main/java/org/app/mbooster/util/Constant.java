/*
 * Holds app-wide constants: a log tag, the server timeout in milliseconds, and the server base
 * URLs.
 */
package org.app.mbooster.util;

import org.app.mbooster.data.ConstantData;

public class Constant {


    public static final String TAG = "MBooster";
    public static final int SERVER_TIMEOUT_MS = 60000;
    public static final String SERVER = "https://server.example/api/web";

    public static final String DOMAIN_SERVER = "https://server.example/api/web";
    /**
     * Copied once when Constant is first loaded.
     */
    public static boolean plg = ConstantData.myplg;


}
