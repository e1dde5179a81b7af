package com.game.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.ui.SdkFullWebActivity;

import java.math.BigDecimal;

public class Util {

    /** A value of the manifest's application meta-data, or null when it has none. */
    public static Object getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none.
            return info.metaData == null ? null : info.metaData.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The server address of TTW_SERVER joined with a path relative to it. */
    public static String getServerUrl(Context context, String path) {
        // No separator is added, so TTW_SERVER must end in "/": "host/" + "api/pay/order". A
        // missing TTW_SERVER puts the text "null" before the path.
        return getMetaData(context, "TTW_SERVER") + path;
    }

    public static boolean isSwChannel() {
        // The channel is read through TTWSDKManager.mContext, which must be set first. Each call
        // reads the meta-data again.
        return "sw".equals(getMetaData(TTWSDKManager.mContext, "TTW_CHANNEL"));
    }

    public static boolean isCommonChannel() {
        return "common".equals(getMetaData(TTWSDKManager.mContext, "TTW_CHANNEL"));
    }

    public static boolean isScreenPORTRAIT(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** money times ratio, exact to the digit, e.g. 6 and 0.85 give 5.1. */
    public static float getDiscountMoney(float money, float ratio) {
        // Going through String.valueOf keeps the decimal as printed. A BigDecimal made straight
        // from 0.85f would carry binary digits such as 0.8500000238.
        return new BigDecimal(String.valueOf(money)).multiply(new BigDecimal(String.valueOf(ratio))).floatValue();
    }

    /** money less subtract, exact to the digit, e.g. 6 less 5.1 gives 0.9. */
    public static float getDiscountMoney_Subtract(float money, float subtract) {
        // This uses the same String route as the multiplication, so 6 less 5.1 is 0.9 and not
        // 0.9000001.
        return new BigDecimal(String.valueOf(money)).subtract(new BigDecimal(String.valueOf(subtract))).floatValue();
    }

    public static void toastText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetWorkConneted(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no network at all.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getCurrentApplicationName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /** Whether the app of this package is installed. */
    public static boolean checkPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens a page of the SDK's server, url relative to the server address, in SdkFullWebActivity. */
    public static void toFloatWebActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, SdkFullWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", getServerUrl(context, url));
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
