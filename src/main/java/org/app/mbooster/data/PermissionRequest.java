/*
 * Wraps Android runtime-permission checks for seven fixed permission groups, each picked by a byte
 * code from PermissionGroup. checkUserPermission only reads grant state and returns true when at
 * least one permission in the group is still missing. askForUserPermission runs a similar check
 * and, if anything is missing, starts the system request with the group code as request code, then
 * returns true. The two methods keep their own permission lists per group, and these differ for
 * STORAGE and for group 6, so a group can look complete to one method and incomplete to the other.
 * Both methods swallow any Throwable and return false.
 */
package org.app.mbooster.data;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * All permissions method to request
 */

public class PermissionRequest {
    /**
     * Both methods switch on these values, and askForUserPermission also sends the group as the
     * request code.
     */
    public static class PermissionGroup {
        /**
         * These are compile-time constants, so they can be used as case labels, and
         * askForUserPermission widens them to int for requestCode. A result callback therefore
         * sees 0 for STORAGE up to 6 for PHONE_STORAGE_SMS_LOCATION.
         */
        public static final byte STORAGE = 0;
        public static final byte PHONE = 1;
        public static final byte SMS = 2;
        public static final byte CONTACT = 3;
        public static final byte LOCATION = 4;
        /**
         * Despite the name, both methods check CALL_PHONE, READ_PHONE_STATE and the two storage
         * permissions for this group; neither checks a contacts permission.
         */
        public static final byte PHONE_STORAGE_CONTACT = 5;
        public static final byte PHONE_STORAGE_SMS_LOCATION = 6;
    }

    /**
     * Returns true as soon as one listed permission is not PERMISSION_GRANTED, because || stops at
     * the first missing one. For example, STORAGE with WRITE granted and READ denied gives false
     * || true, so the result is true. The method never shows a dialog.
     */
    public static boolean checkUserPermission(Activity activity, byte permissionGroup) {
        // Any Throwable thrown by the checks, such as one caused by a null activity, is dropped
        // here. The method then falls through to the final return false, the same answer as when
        // everything is granted.
        try {
            // if return true meaning ask user for that specific permission
            switch (permissionGroup) {
                case PermissionGroup.STORAGE: // MULTIPLE - STORAGE
                    // This case checks only the two storage permissions. askForUserPermission also
                    // checks CAMERA for STORAGE, so this can return false while that method still
                    // starts a request.
                    return ContextCompat.checkSelfPermission(activity,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
                case PermissionGroup.PHONE: // SINGLE - PHONE
                    return ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED;
                case PermissionGroup.SMS: // SINGLE - SMS
                    return ContextCompat.checkSelfPermission(activity,
                            "android.permission.SEND_SMS") != PackageManager.PERMISSION_GRANTED;
                case PermissionGroup.CONTACT: // SINGLE - CONTACTS
                    return ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED;
                case PermissionGroup.LOCATION: // MULTIPLE - LOCATION
                    return ContextCompat.checkSelfPermission(activity,
                            "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED;
                case PermissionGroup.PHONE_STORAGE_CONTACT: // MULTIPLE - PHONE + STORAGE
                    return ContextCompat.checkSelfPermission(activity,
                            "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
                case PermissionGroup.PHONE_STORAGE_SMS_LOCATION: // MULTIPLE - PHONE + STORAGE + CONTACTS + LOCATION, as askForUserPermission checks them
                    return ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED;
                // Any byte outside 0 to 6 reaches this point and returns false, so callers read
                // it as nothing missing.
                default:
                    break;
            }
        } catch (Throwable ignored) {
        }
        // Reached only through the default branch or after a caught Throwable, since every known
        // case returns inside the switch.
        return false;
    }

    /**
     * Returns true only after requestPermissions has been called. The outcome arrives later
     * through the activity's onRequestPermissionsResult, with this group as the request code.
     * False means nothing was requested: all listed permissions were granted, the group was
     * unknown, or something threw.
     */
    public static boolean askForUserPermission(Activity activity, byte permissionGroup) {
        try {
            switch (permissionGroup) {
                case PermissionGroup.STORAGE: // MULTIPLE - STORAGE + CAMERA
                    if (ContextCompat.checkSelfPermission(activity,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                        // The array lists all three permissions regardless of which one failed the
                        // check, and in a different order from the check. The grantResults array
                        // delivered to the callback follows this array's order, with CAMERA at
                        // index 0.
                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, PermissionGroup.STORAGE);
                        // requestPermissions returns at once, so true here does not mean the user
                        // has granted anything yet.
                        return true;
                    }
                    // Reached only when all three permissions are already granted; the method then
                    // ends at the final return false.
                    break;
                case PermissionGroup.PHONE: // SINGLE - PHONE
                    if (ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_PHONE_STATE"}, PermissionGroup.PHONE);
                        return true;
                    }
                    break;
                case PermissionGroup.SMS: // SINGLE - SMS
                    if (ContextCompat.checkSelfPermission(activity,
                            "android.permission.SEND_SMS") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.SEND_SMS"}, PermissionGroup.SMS);
                        return true;
                    }
                    break;
                case PermissionGroup.CONTACT: // SINGLE - CONTACTS
                    if (ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_CONTACTS"}, PermissionGroup.CONTACT);
                        return true;
                    }
                    break;
                case PermissionGroup.LOCATION: // MULTIPLE - LOCATION
                    if (ContextCompat.checkSelfPermission(activity,
                            "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, PermissionGroup.LOCATION);
                        return true;
                    }
                    break;
                case PermissionGroup.PHONE_STORAGE_CONTACT: // MULTIPLE - PHONE + STORAGE
                    if (ContextCompat.checkSelfPermission(activity,
                            "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        // The request order here, with READ_PHONE_STATE first, differs from the
                        // check order above. Callers must index grantResults by this array.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{"android.permission.READ_PHONE_STATE",
                                        "android.permission.CALL_PHONE",
                                        "android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_EXTERNAL_STORAGE"},
                                PermissionGroup.PHONE_STORAGE_CONTACT);
                        return true;
                    }
                    break;
                case PermissionGroup.PHONE_STORAGE_SMS_LOCATION: // MULTIPLE - PHONE + STORAGE + CONTACTS + LOCATION checked, and requested with SMS
                    if (ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(activity,
                            "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                        // RECEIVE_SMS is in this request but not in the condition above. If it is
                        // the only permission missing, the condition is false and no request is
                        // made.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{"android.permission.READ_PHONE_STATE",
                                        "android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_EXTERNAL_STORAGE",
                                        "android.permission.RECEIVE_SMS",
                                        "android.permission.READ_CONTACTS",
                                        "android.permission.ACCESS_COARSE_LOCATION",
                                        "android.permission.ACCESS_FINE_LOCATION"},
                                PermissionGroup.PHONE_STORAGE_SMS_LOCATION);
                        return true;
                    }
                    break;
                // Unknown group codes request nothing and return false, the same result as a fully
                // granted group.
                default:
                    break;
            }
        } catch (Throwable ignored) {
        }
        // The caller cannot tell apart "already granted", "unknown group" and "exception" from
        // this false.
        return false;
    }
}
