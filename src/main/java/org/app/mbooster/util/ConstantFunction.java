/*
 * Gathers small static helpers used by the screens. They cover date arithmetic and formatting on
 * the server's timestamp text, number formatting for rates and amounts, screen metrics and dp
 * conversion, and pattern checks. There are also process-state queries through ActivityManager,
 * and readers for the country, state, city, postcode and currency lists kept as Gson JSON in
 * LocalData. Every list reader goes through loadList, which parses the stored text anew on each
 * call, so each caller gets its own list and changes to it are not written back. getStateNameList
 * and getCountryIDbyRegion build on those readers.
 */
package org.app.mbooster.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.app.mbooster.data.LocalData;
import org.app.mbooster.model.CitiesModel;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.model.PostcodeModel;
import org.app.mbooster.model.StateModel;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens. Dates are read in the server's form "yyyy-MM-dd HH:mm:ss".
 */
public class ConstantFunction {

    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static void shlg(String str) {
        // Concatenating with "" logs a null argument as the text null.
        Log.d(Constant.TAG, "" + str);
    }

    /**
     * Whole hours from startDate to endDate. A date that will not parse gives 0.
     */
    public static int calculateTimeDiffInHours(String startDate, String endDate) {
        // A new SimpleDateFormat is made on each call, since instances are not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.getDefault());
        try {
            Date start = format.parse(startDate);
            Date end = format.parse(endDate);
            // Milliseconds are divided by 3,600,000 with integer division, truncating toward zero:
            // 150 minutes gives 2, and an end 90 minutes before the start gives -1.
            return (int) ((end.getTime() - start.getTime()) / (60 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the server date as e.g. "05 Mar 2018, 02:30 PM", or the text unchanged when it will
     * not parse.
     */
    public static String formatToReadableDate2(String date) {
        try {
            Date d = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.getDefault()).parse(date);
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(d);
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * Rates: grouped, at least two and at most four decimals.
     */
    public static String formatCurrency2(double value) {
        // DecimalFormat rounds half-even by default: 1234.5 gives 1,234.50 and 0.123456 gives
        // 0.1235, with grouping and decimal signs taken from the default locale.
        return new DecimalFormat("#,##0.00##").format(value);
    }

    /**
     * Amounts: grouped, always two decimals.
     */
    public static String formatTwoCurrency2(double value) {
        // For example, 1234.567 gives 1,234.57 and 0 gives 0.00.
        return new DecimalFormat("#,##0.00").format(value);
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Multiplies by densityDpi over 160: at 320 dpi, 10 dp gives 20 px.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isIpAddress(String ip) {
        // Surrounding whitespace is trimmed before matching, unlike in the email check above.
        return Patterns.IP_ADDRESS.matcher(ip.trim()).matches();
    }

    /**
     * True unless one of this app's processes is in the foreground.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a foreground process counts, and it may host several packages, so each one
                // in pkgList is compared with this app's package.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * True when a process of this app is running, in the foreground or not.
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches on the process name, so only a process named exactly like the package,
                // such as the default main process, counts.
                if (process.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A list saved as Gson JSON in LocalData, or an empty list when nothing is saved.
     */
    private static <T> ArrayList<T> loadList(String key, Type type) {
        // The type comes from the caller's TypeToken because ArrayList<T> loses T at run time, and
        // Gson needs the element class to build model objects.
        ArrayList<T> list = new Gson().fromJson(LocalData.getInstance().loadStringData(key), type);
        return list != null ? list : new ArrayList<T>();
    }

    public static ArrayList<CurrencyModel> getCurrencyList() {
        return loadList(LocalData.KEY_CURRENCY_LIST, new TypeToken<ArrayList<CurrencyModel>>(){}.getType());
    }

    public static ArrayList<CountryModel> getCountryList() {
        return loadList(LocalData.KEY_COUNTRY_REGISTER_LIST, new TypeToken<ArrayList<CountryModel>>(){}.getType());
    }

    public static ArrayList<StateModel> getStateList() {
        return loadList(LocalData.KEY_STATE_REGISTER_LIST, new TypeToken<ArrayList<StateModel>>(){}.getType());
    }

    public static ArrayList<CitiesModel> getCitiesList() {
        return loadList(LocalData.KEY_CITIES_REGISTER_LIST, new TypeToken<ArrayList<CitiesModel>>(){}.getType());
    }

    public static ArrayList<PostcodeModel> getPostcodeList() {
        return loadList(LocalData.KEY_POSTCODE_REGISTER_LIST, new TypeToken<ArrayList<PostcodeModel>>(){}.getType());
    }

    public static ArrayList<String> getStateNameList() {
        ArrayList<String> names = new ArrayList<String>();
        for (StateModel state : getStateList()) {
            // A null name becomes the text null in the list rather than a null entry.
            names.add("" + state.name);
        }
        return names;
    }

    /**
     * The id of the saved country whose iso code is the given region (e.g. "MY"), or "" if none.
     */
    public static String getCountryIDbyRegion(String region) {
        for (CountryModel country : getCountryList()) {
            // Prefixing "" turns a null code into the text null instead of throwing. The
            // comparison ignores case, so "my" matches "MY", and the first match wins.
            if (("" + country.iso).equalsIgnoreCase(region)) {
                return "" + country.id;
            }
        }
        return "";
    }
}
