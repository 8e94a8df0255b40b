/*
 * Saves and reads typed values under string keys in an app-private SharedPreferences file named
 * "MBooster", opened through the MainApplication instance. getInstance hands out one lazily
 * created shared object. Every save writes through apply, and every load returns a fixed default
 * when the key is missing.
 */
package org.app.mbooster.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.app.mbooster.MainApplication;

public class LocalData {

    /**
     * Opened once per LocalData object; the file name and mode decide which store every method
     * reads and writes.
     */
    private SharedPreferences sharedPreferences;
    public static final String KEY_EMAIL = "key_email";
    public static final String KEY_USER_AVATAR = "";
    public static final String KEY_TOKEN = "key_token";
    public static final String KEY_ID="key_id";
    public static final String KEY_USERNAME="key_username";
    public static final String KEY_ISLOADONCE="key_isloadonce";
    public static final String KEY_USER_TIME_LOGIN= "key_user_time_login";
    public static final String KEY_USER_ACCESS_TOKEN= "key_user_access_token";
    public static final String KEY_FIREBASE_REG_ID_TOKEN= "key_firebase_reg_id_token";
    public static final String KEY_ACCESS_TOKEN= "key_access_token";
    public static final String KEY_USER_PROFILE= "key_user_profile";
    public static final String KEY_IS_LOAD_ONCE= "key_is_load_once";
    public static final String KEY_KYC= "key_user_country";
    public static final String KEY_MEMID= "key_memid";
    public static final String KEY_USER_ROLE = "key_user_role";
    public static final String KEY_CURRENCY_LIST = "key_currency_list";
    public static final String KEY_P2P_CURRENCY_LIST = "key_p2p_currency_list";
    public static final String KEY_COUNTRY_REGISTER_LIST = "key_country_register_list";
    public static final String KEY_STATE_REGISTER_LIST = "key_state_register_list";
    public static final String KEY_CITIES_REGISTER_LIST = "key_cities_register_list";
    public static final String KEY_POSTCODE_REGISTER_LIST = "key_postcode_register_list";
    public static final String KEY_USER_BRANCH_LIST = "key_user_branch_list";

    /**
     * If MainApplication.getInstance() returns null, the getSharedPreferences call throws
     * NullPointerException.
     */
    public LocalData() {
        sharedPreferences = MainApplication.getInstance().getSharedPreferences(
                "MBooster", Context.MODE_PRIVATE);
    }

    private static LocalData mLocalData;

    /**
     * Creates the object on the first call and returns that same object afterwards. The
     * constructor is public, so other instances can exist, but they all open the same named file.
     */
    public static LocalData getInstance() {
        if (mLocalData == null) {
            mLocalData = new LocalData();
        }
        return mLocalData;
    }

    /**
     * The value is a boxed Boolean, so passing null throws NullPointerException when it is unboxed
     * for putBoolean.
     */
    public void newSharedPreference(String key,Boolean value) {
         sharedPreferences.edit().putBoolean(key,value).apply();
    }

    /**
     * Returns null for a missing key, while loadStringData returns an empty string.
     */
    public String getStringSharedPreference(String key) {
        return sharedPreferences.getString(key,null);
    }

    public Boolean getBooleanSharedPreference(String key) {
        return sharedPreferences.getBoolean(key,false);
    }


    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a load
     * right after a save sees the new value.
     */
    public void saveStringData(String key,String value){
        sharedPreferences.edit().putString(key, value).apply();
    }
    /**
     * getString throws ClassCastException when the key holds a value that is not a string; the
     * catch turns that, or any other failure, into an empty string.
     */
    public String loadStringData(String key){
        try {
            return sharedPreferences.getString(key, "");
        }catch(Throwable t){
            return "";
        }
    }
    public void saveIntData(String key,int value){
        sharedPreferences.edit().putInt(key, value).apply();
    }
    /**
     * -1 stands for a missing key, so a stored -1 looks the same as no value; loadLongData uses 0
     * in the same way.
     */
    public int loadIntData(String key){
        return sharedPreferences.getInt(key,-1);
    }

    public void saveBooleanData(String key,boolean value){
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
    public boolean loadBooleanData(String key){
        return sharedPreferences.getBoolean(key,false);
    }

    public void saveLongData(String key,long value){
        sharedPreferences.edit().putLong(key, value).apply();
    }
    public long loadLongData(String key){
        return sharedPreferences.getLong(key,0);
    }

}
