/*
 * Connects a native game engine running on a GL thread with Android services. Init stores the
 * activity and the GL surface view in static fields. The native side then calls static methods
 * here for analytics, crash logging, permissions, dialogs, mail, links and ads. User choices and
 * lifecycle events go back to native code as a Runnable posted with queueEvent on the surface
 * view, so every native callback runs on the renderer thread. Ad work goes to an IAdsWrapper set
 * through SetAdsWrapper. Init must run before anything that uses the activity or view, and
 * OnCreate must run before OnConfigurationChanged.
 */
package com.alletra.gd2utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.welberex.statwrapper.AlaStatWrapper;
import com.crashlytics.android.Crashlytics;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alletra.goblindefenders2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fmod.FMOD;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GD2Helper {

    /**
     * All other state and methods are static, so this instance exists only to call Init, and Init
     * on any instance overwrites the same shared fields.
     */
    public static final GD2Helper INSTANCE = new GD2Helper();

    /**
     * Set by Init. Every method that shows UI, starts an intent or reads package data dereferences
     * it, so these throw NullPointerException if called before Init.
     */
    private static Activity m_activity;
    /**
     * Only used for queueEvent, so that native callbacks run on the renderer thread instead of the
     * UI thread that delivers dialog clicks and lifecycle calls.
     */
    private static GLSurfaceView m_surfaceView;

    /**
     * Account names matched exactly and case-sensitively by getAccountNames; a match sets
     * testPurchase.
     */
    private static final List<String> testAccounts = Arrays.asList(
            "tester1@mail.example",
            "tester2@mail.example",
            "tester3@mail.example",
            "tester4@mail.example",
            "tester5@mail.example",
            "tester6@mail.example",
            "tester7@mail.example",
            "tester8@mail.example");

    /**
     * Null until SetAdsWrapper is called. Every ad, offerwall and lifecycle forwarder checks it,
     * so without a wrapper those calls do nothing or return false.
     */
    private static IAdsWrapper adsWrapper;
    /**
     * Uppercase, colon-separated hex MD5 of the first signing certificate, filled by Init. It
     * stays empty if the package or signature lookup throws.
     */
    private static String md5Fingerprint = "";
    private static String operator = "";
    /**
     * Language code, null until OnCreate sets it; OnConfigurationChanged compares against it.
     */
    private static String currentLocale;
    /**
     * Starts true and is replaced by the installer check at the end of Init.
     */
    private static boolean googlePlay = true;
    private static boolean smallTextures;
    /**
     * Only ever set to true, never reset, so once any account scan finds a listed account,
     * isDistributionBuildValue stays false for the rest of the process.
     */
    private static boolean testPurchase;
    /**
     * Null until SetGATracker. Both Google Analytics methods catch the resulting
     * NullPointerException instead of checking for null.
     */
    private static Tracker GATracker;

    /**
     * Returns a constant true, so IsAnalyticsEnabled is always true and none of the analytics
     * guards in this class return early.
     */
    public static boolean isDistributionBuild()
    {
        return true;
    }

    public static boolean isNeedsUpdate()
    {
        return true;
    }

    public static void sendLevelAF(int level) {
    }

    public static void InitYandexMetrica(Application app) {
        if (!IsAnalyticsEnabled()) {
            return;
        }
    }

    public static void SetGATracker(Tracker tracker) {
        GD2Helper.GATracker = tracker;
    }

    public static Tracker GetGATracker() {
        return GATracker;
    }

    public static void YaMetricaTrackEvent(String tag, String params) {
        if (!IsAnalyticsEnabled()) {
            return;
        }
    }

    /**
     * Sends one event hit built from category, action and label. Any exception, a null tracker
     * included, is printed and swallowed, so a failure never reaches the native caller.
     */
    public static void GoogleAnalyticsTrackEvent(String category, String action, String event) {
        if (!IsAnalyticsEnabled()) {
            return;
        }

        try
        {
            GATracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(event)
                    .build());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The screen name is set on the tracker itself, so it stays attached to later hits. The custom
     * dimension travels only with this single screen-view hit.
     */
    public static void GoogleAnalyticsSetCustomDimension(int dimensionIndex, String dimensionValue) {
        if (!IsAnalyticsEnabled()) {
            return;
        }

        try
        {
            GATracker.setScreenName("Game Screen");
            GATracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(dimensionIndex, dimensionValue)
                    .build());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean IsAnalyticsEnabled() {
        return GD2Helper.isDistributionBuild();
    }

    public static String GetOperatorId() {
        return operator;
    }

    /**
     * Reads the small-textures flag from the manifest meta-data, the signing fingerprint, the SIM
     * operator and the installer. Each lookup falls back separately on failure.
     */
    public void Init(
            Activity activity,
            GLSurfaceView glSurfaceView){

        m_activity = activity;
        m_surfaceView = glSurfaceView;
        try {
            // Reads the "isSmallTextures" boolean from the application meta-data; a failed package
            // lookup falls back to false.
            smallTextures = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("isSmallTextures");
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            smallTextures = false;
        }
        // Fingerprint and operator share one try block, so an exception while hashing also leaves
        // operator as an empty string.
        try {
            PackageInfo pInfo = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), PackageManager.GET_SIGNATURES);

            // Only the first signature is hashed, even when the package has several.
            byte[] raw = pInfo.signatures[0].toByteArray();
            md5Fingerprint = doFingerprint(raw, "MD5").toUpperCase();
            TelephonyManager tManager = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
            operator = tManager.getSimOperator();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs outside the try blocks, so an exception from the installer lookup propagates to the
        // caller of Init.
        googlePlay = GD2Helper.isFromGooglePlay();
    }

    /**
     * Request code used by RequestAndroidPermission; OnRequestPermissionsResult only handles
     * results that carry this code.
     */
    static final int REQUEST_SINGLE_PERMISSION = 211190;
    /**
     * On API 23 and above, collects coarse location, get-accounts and every caller-supplied
     * permission not yet granted. If any are missing, it shows a non-cancelable explanation dialog
     * whose OK button requests them all at once. A caller permission equal to one of the two fixed
     * ones is added twice.
     */
    public static void RequestDangerPermissions(List<String> permissions)
    {
        if (!IsMNC())
            return;

        final ArrayList<String> perms = new ArrayList<>();
        if (!HasAndroidPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
            perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (!HasAndroidPermission(Manifest.permission.GET_ACCOUNTS))
            perms.add(Manifest.permission.GET_ACCOUNTS);

        // A null or empty list means only the two fixed permissions are considered.
        if (permissions != null && permissions.size() > 0)
        {
            for (String permission : permissions)
            {
                if (!HasAndroidPermission(permission))
                    perms.add(permission);
            }
        }

        // Nothing is shown when every permission is already granted.
        if (perms.size() > 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
            builder.setMessage(R.string.permissions_info)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int id) {
                    String[] array = new String[perms.size()];
                    array = perms.toArray(array);
                    // Uses request code 42, not REQUEST_SINGLE_PERMISSION, so
                    // OnRequestPermissionsResult returns false for these results and forwards
                    // nothing to native code.
                    m_activity.requestPermissions(array, 42);
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }


    public static void SetAdsWrapper(IAdsWrapper val)
    {
        adsWrapper = val;
    }


    /**
     * Cuts icon_path at its first dot, not its last, then looks for that name under the external
     * files directory. For example, "icons/a.png" becomes "icons/a", but "v1.2/a.png" becomes
     * "v1". A file that already exists is reported at once through the "onGetPictureFromUrl"
     * message with the tag; otherwise a download is started.
     */
    public static void getPictureFromUrl(String tag, String icon_url, String icon_path){

        if(icon_path.indexOf('.')!=-1)
            icon_path = icon_path.substring(0,icon_path.indexOf('.'));
        File icon = new File(m_activity.getExternalFilesDir("")
                .getAbsolutePath() + "/"+ icon_path);
        if(icon.exists()){
            JSONObject params = new JSONObject();
            try {
                params.put("icon_path", icon);
                params.put("tag",tag);
            } catch (JSONException e) {e.printStackTrace();}
            AndroidNDKHelper.SendMessageWithParameters("onGetPictureFromUrl",params);
            return;
        }
        // PictureDownloader gets the stripped path, the URL, the callback message name, the tag
        // and the URL again, in that order.
        new PictureDownloader(m_activity).execute(icon_path,icon_url,"onGetPictureFromUrl",tag,icon_url);
    }

    public static void showInterstitial(String placement){

        if(adsWrapper!=null){
            adsWrapper.ShowInterstitial(placement);
        }
    }

    /**
     * True when either the mobile or the Wi-Fi network reports CONNECTED; other network types are
     * not checked. getNetworkInfo returns null for a type the device lacks, which is why each
     * result is null-checked.
     */
    public static boolean checkInternets() {

        ConnectivityManager cm =
                (ConnectivityManager)m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfoMob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (netInfoMob != null && netInfoMob
                .getState() == NetworkInfo.State.CONNECTED)
                || (netInfoWifi != null && netInfoWifi
                .getState() == NetworkInfo.State.CONNECTED);
    }

    public static String bundleID()
    {
        return m_activity.getApplicationInfo().packageName;
    }

    /**
     * Free bytes on the data partition, computed as block size times available blocks. Both are
     * cast to long before multiplying, so 4096 × 1,000,000 gives 4,096,000,000 instead of
     * overflowing int.
     */
    public static long getFreeSpace() {
        long freeSpace = 0;
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        freeSpace = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        return freeSpace;
    }

    public static void openSettings() {
        m_activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS));
    }

    public static boolean isWifi() {
        ConnectivityManager connManager = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;
    }

    public static String getFigerprint() {
        return md5Fingerprint;
    }

    /**
     * Formats the digest as two lowercase hex digits per byte, joined by colons. For example,
     * bytes 0x0A and 0xFF give "0a:ff", which Init then uppercases to "0A:FF". An unknown
     * algorithm or any other exception yields an empty string.
     */
    static String doFingerprint(byte[] bytes, String algID) {
        String fingerPrint = "";
        try {
            MessageDigest md;
            md = MessageDigest.getInstance(algID);
            md.update(bytes);
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; i++) {
                if (i != 0) {
                    fingerPrint += ":";
                }
                // Masking turns a negative signed byte such as -1 into 255, so it prints as "ff"
                // and not as a negative number.
                int byteVal = digest[i] & 0xff;
                // Integer.toString prints 0 to 15 as one digit, so a zero is prepended to keep
                // every byte two characters wide.
                if (byteVal <= 0x0f) {
                    fingerPrint += "0";
                }
                fingerPrint += Integer.toString(byteVal, 16);
            }
        } catch (Exception e) {
            return "";
        }

        return fingerPrint;
    }

    public static boolean isSmallTextures() {
        return smallTextures;
    }

    /**
     * True only while the build is a distribution build and no listed account has been seen.
     */
    public static boolean isDistributionBuildValue() {

        return GD2Helper.isDistributionBuild() && !testPurchase;
    }

    @SuppressLint("NewApi")
    public static boolean HasAndroidPermission(String permission)
    {
        if (!IsMNC())
            return true;
        return m_activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("NewApi")
    public static void RequestAndroidPermission(String permission)
    {
        if (!IsMNC())
            return;

        m_activity.requestPermissions(new String[] {permission}, REQUEST_SINGLE_PERMISSION);
    }

    public static boolean IsMNC()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @SuppressLint("NewApi")
    public static boolean OnRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults)
    {
        if (requestCode != REQUEST_SINGLE_PERMISSION)
            return false;
        // An interrupted request comes back with empty arrays: a cancel, with nothing to forward.
        if (grantResults.length == 0)
            return true;

        m_surfaceView.queueEvent(new Runnable() {
            public void run() {
                // Only the first permission and its result are forwarded: a grant becomes 1 and any
                // denial becomes 0.
                nativeOnRequestAndroidPermissionsResult(permissions[0], grantResults[0] == PackageManager.PERMISSION_GRANTED ? 1 : 0);
            }
        });
        return true;
    }

    /**
     * Reads the platform ANDROID_ID for this app and logs it at debug level before returning it.
     */
    public static String getDeviceID() {
        String android_id = Settings.Secure.getString(m_activity.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d("Device UUID",android_id);
        return android_id;
    }

    public static void CALog(String text) {
        try
        {
            Crashlytics.log(text);
        }
        catch (java.lang.Exception ex)
        {
            Log.e("__crashlytics", ex.toString());
        }
    }

    public static String googleAccounts() {
        JSONArray jsonAccounts = new JSONArray(getAccountNames());
        return jsonAccounts.toString();
    }

    /**
     * Collects the names of all accounts of type "com.google" and, while scanning, sets
     * testPurchase when any name is in testAccounts. An empty account list returns an empty list
     * and leaves testPurchase unchanged.
     */
    public static List<String> getAccountNames() {
        // Look up the account type for Google accounts.
        Account[] accounts = AccountManager.get(m_activity).getAccountsByType("com.google");
        List<String> accountNames = new ArrayList<String>(); // Start with an empty list, to
        // which we'll add
        // account names.
        for (int i = 0; i < accounts.length; ++i) {
            accountNames.add(accounts[i].name);
            if (testAccounts.indexOf(accounts[i].name) != -1) {
                testPurchase = true;
            }
        }

        return accountNames;
    }

    /**
     * Returns the versionName, or an empty string when the package lookup fails.
     */
    public static String buildNumber() {
        String version = "";
        try {
            version = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Reads the "SocialNetwork" meta-data string. It gives "" if the lookup throws, and null if
     * the key is absent, since Bundle.getString returns null for a missing key.
     */
    public static String SocialNetwork()
    {
        String val = "";
        try {
            val = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("SocialNetwork");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * The installer name is null for apps not installed through a store, such as ones installed
     * over adb. Only the two listed installer package names count as the store.
     */
    public static boolean isFromGooglePlay() {
        String installer = m_activity.getPackageManager().getInstallerPackageName(m_activity.getApplicationInfo().packageName);
        if (installer == null)
            return false;
        else if (installer.equals("com.google.android.feedback"))
            return true;
        else if (installer.equals("com.android.vending"))
            return true;
        else
            return false;
    }

    public static boolean google() {
        return googlePlay;
    }

    /**
     * ActivityNotFoundException is not caught here, so an URL no app can open throws to the
     * caller.
     */
    public static void updateGame(String storeUlr) {
        Uri uri = Uri.parse(storeUlr);
        Intent updateIntent = new Intent(Intent.ACTION_VIEW, uri);
        m_activity.startActivity(updateIntent);
    }

    /**
     * Passing true moves the whole task to the back even when this activity is not the root of the
     * task.
     */
    public static void hideMainActivity() {
        m_activity.moveTaskToBack(true);
    }

    public static void showOfferWall() {

        if(adsWrapper!=null){
            adsWrapper.ShowOfferwall();
        }
    }

    /**
     * The dialog is built on the UI thread. "yes" queues native exitGame on the renderer thread,
     * while "no" only closes it. The dialog stays cancelable, so the back key also closes it
     * without telling native code.
     */
    public static void showExitAlert(final String title, final String msg, final String yes, final String no) {

        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(m_activity).setTitle(title).setMessage(msg)
                        .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                m_surfaceView.queueEvent(new Runnable() {
                                        public void run() {
                                            GD2Helper.exitGame();
                                        }
                                    });
                            }
                        }).setNegativeButton(no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });
    }


    /**
     * Builds an HTML mail to the addresses in the support_mail resource array. The subject looks
     * like "<app_mail> ver:1.2(34) device:Samsung SM-X firmware:10". When filename is given, the
     * file is first copied from internal storage to external storage and attached. With no mail
     * client, a toast is shown instead.
     */
    public static void showMail(String text, String filename) {
        Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
        sendMailIntent.setType("text/html");
        sendMailIntent.putExtra(Intent.EXTRA_EMAIL, m_activity.getResources().getStringArray(R.array.support_mail));

        if (filename != null && filename.length() > 0) {
            writeToExternal(m_activity, filename);
            // The attachment URI is added even if the copy failed, since writeToExternal only logs
            // its errors.
            sendMailIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(m_activity.getExternalFilesDir(null) + File.separator + filename)));
        }
        String item = GD2Helper.getDeviceName();
        String firmware = android.os.Build.VERSION.RELEASE;
        int versionCode = 0;
        // These defaults stay in the subject when the package lookup fails.
        String versionName = "0";

        try {
            PackageInfo pinfo;

            pinfo = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0);
            versionName = pinfo.versionName;
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

        sendMailIntent.putExtra(Intent.EXTRA_SUBJECT,  m_activity.getString(R.string.app_mail) +" ver:" + versionName + "(" + versionCode + ")" + " device:" + item + " firmware:" + firmware);
        sendMailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));

        try {
            m_activity.startActivity(Intent.createChooser(sendMailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(m_activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies filesDir/filename to the external files directory of the given context under the same
     * relative name. All exceptions are logged, not thrown.
     */
    public static void writeToExternal(Context context, String filename) {
        try {
            File file = new File(filename);
            // Both streams are closed on every path, a failed read or write included.
            try (InputStream inputStream = new FileInputStream(m_activity.getFilesDir().getAbsolutePath() + File.separator + filename);
                 OutputStream myOutput = new FileOutputStream(context.getExternalFilesDir("").getAbsolutePath() + File.separator + file)) {
                // For a FileInputStream, available() is the number of bytes left in the file, so
                // the buffer is sized to the whole file and read in one call.
                byte[] bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
                myOutput.write(bytes);
                inputStream.close();
                myOutput.close();
            }

        } catch (Exception e) {
            Log.d("FAIL", "File write failed: " + e.getLocalizedMessage());
        }
    }

    /**
     * The manufacturer is added only when the model does not already start with it, and the check
     * is case-sensitive. For example, "samsung" plus "SM-G960F" gives "Samsung SM-G960F", while
     * "Google" plus "Google Pixel" gives "Google Pixel".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest unchanged; null or empty input gives
     * "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Gives the back key a way to close the non-cancelable dialogs. It calls dismiss, not cancel,
     * so no button or cancel listener runs and native code gets no result. It returns true so the
     * key is consumed.
     */
    static DialogInterface.OnKeyListener alertBackBtnListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
                return true;
            }
            return false;
        }
    };

    /**
     * Maps the buttons to native codes: yes opens the store page and sends 1, later sends 0, never
     * sends 2. Closing the dialog with the back key sends nothing.
     */
    public static void showReview(final String msg, final String yes, final String later, final String never) {

        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(m_activity)
                        .setTitle("GoblinDefenders")
                        .setCancelable(false)
                        .setOnKeyListener(alertBackBtnListener)
                        .setMessage(msg)
                        .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A fixed market: URI, and startActivity here is not wrapped in a
                                // try.
                                String str = "market://details?id=com.welberex.GoblinDefenders1";
                                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(str));
                                m_activity.startActivity(intent);

                                m_surfaceView.queueEvent(new Runnable() {
                                    public void run() {
                                        GD2Helper.reviewResult(1);
                                    }
                                });
                            }
                        }).setNegativeButton(never, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                m_surfaceView.queueEvent(new Runnable() {
                                    public void run() {
                                        GD2Helper.reviewResult(2);
                                    }
                                });
                            }
                        }).setNeutralButton(later,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                m_surfaceView.queueEvent(new Runnable() {
                                    public void run() {
                                        GD2Helper.reviewResult(0);
                                    }
                                });
                            }
                        }).show();
            }
        });
    }

    /**
     * "sync" queues syncProgress, and "cancel" queues requestCleanProfile. Because the dialog is
     * non-cancelable and the back key handler only dismisses it, the cancel listener does not fire
     * on back, so back closes the dialog without either native call.
     */
    public static void showAlertProfile(final String title, final String body, final String cancel, final String sync) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(m_activity).setTitle(title).setMessage(body).setCancelable(false).setOnKeyListener(alertBackBtnListener)
                        .setPositiveButton(sync, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                m_surfaceView.queueEvent(new Runnable() {
                                    public void run() {
                                        GD2Helper.syncProgress();
                                    }
                                });
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                m_surfaceView.queueEvent(new Runnable() {
                                    public void run() {
                                        GD2Helper.requestCleanProfile();
                                    }
                                });
                            }
                        }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                m_surfaceView.queueEvent(new Runnable() {
                                    public void run() {
                                        GD2Helper.requestCleanProfile();
                                    }
                                });
                            }
                        }).show();
            }
        });
    }

    /**
     * OK queues sendEvent with the same eventID, and cancel only closes the dialog.
     */
    public static void showAlert(final int eventID,final String title, final String body, final String cancel, final String ok) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_activity).setTitle(title).setCancelable(false).setMessage(body).setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        m_surfaceView.queueEvent(new Runnable() {
                            public void run() {
                                GD2Helper.sendEvent(eventID);
                            }
                        });
                    }
                }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // Every eventID except 182 gets the back-key handler. For 182 the non-cancelable
                // dialog ignores back, so a button must be pressed.
                if(eventID != 182) builder.setOnKeyListener(alertBackBtnListener);

                builder.show();

            }
        });
    }

    /**
     * These methods are implemented in the native library. In this class each one is called only
     * from a Runnable passed to queueEvent, so it runs on the renderer thread.
     */
    private static native void sendEvent(int eventID);
    private static native void openInbox();
    private static native void syncProgress();
    private static native void requestCleanProfile();
    private static native void reviewResult(int choice);
    private static native void videoError();
    private static native void videoRewarded();
    private static native void addGearOfferwall(int gears);
    private static native void onRewardedVideoAvailable();
    private static native void exitGame();
    private static native void lowMemory();
    private static native void localeChanged();
    private static native void nativeOnRequestAndroidPermissionsResult(String permission, int result);

    public static void openUrl(String url) {
        if (url.startsWith("vk:"))
            url = url.replace("vk:", "http:");

        // Facebook links open through the Facebook app when it is installed, otherwise as web links.
        if (url.startsWith("fb:")) {
            String fbUrl = url.replace("fb://profile", "https://www.facebook.com");
            try {
                m_activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                url = "fb://facewebmodal/f?href=" + fbUrl;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                url = fbUrl;
            }
        }

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            m_activity.startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the crash-report user identifier. Like the other crash-report helpers, it logs
     * exceptions instead of throwing.
     */
    public static void setUserID(String userID)
    {
        try
        {
            com.crashlytics.android.Crashlytics.setUserIdentifier(userID);
        }
        catch (java.lang.Exception ex)
        {
            Log.e("__crashlytics", ex.toString());
        }
    }

    public static void setCheckpoint(String value) {
        try {
            com.crashlytics.android.Crashlytics.setString("CheckPoint", value);
        }
        catch (java.lang.Exception ex) {
            Log.e("__crashlytics", ex.toString());
        }
    }

    public static void setCAString(String name, String value) {
        try {
            com.crashlytics.android.Crashlytics.setString(name, value);
        }
        catch (java.lang.Exception ex)
        {
            Log.e("__crashlytics", ex.toString());
        }
    }

    /**
     * Packs the six fields into a string map, with v and l turned into decimal strings, and logs
     * it under the event type. Null arguments are stored as null map values.
     */
    public static void logEventWelberex(String type, String st1, String st2, String st3, int v, int l, String data) {
        if (!IsAnalyticsEnabled()) {
            return;
        }

        Map<String, String> event = new HashMap<>();
        event.put("st1", st1);
        event.put("st2", st2);
        event.put("st3", st3);
        event.put("v", Integer.toString(v));
        event.put("l", Integer.toString(l));
        event.put("data", data);
        AlaStatWrapper.logEvent(type, event);
    }

    /**
     * This and the following ad methods forward to the wrapper when one is set; without a wrapper
     * they do nothing or report no video available.
     */
    public static void initializeSponsorPayVideo(boolean debug) {
        if(adsWrapper!=null){
            adsWrapper.InitializeSponsorPayVideo(debug);
        }
    }

    public static void showSponsorPayVideo() {
        if(adsWrapper!=null){
            adsWrapper.ShowRewardedVideo();
        }
    }

    public static void requestsAvalibleSponsorPayVideo() {
        if(adsWrapper!=null){
            adsWrapper.RequestRewardedVideo();
        }
    }

    public static boolean isSponsorPayVideoAvalible() {
        boolean res = false;
        if(adsWrapper!=null){
            res = adsWrapper.HaveRewardedVideo();
        }
        return res;
    }

    public static void gotGear() {
        if(adsWrapper!=null){
            adsWrapper.GotGear();
        }
    }

    public static void queryGear() {
        if(adsWrapper!=null){
            adsWrapper.QueryGear();
        }
    }

    /**
     * These callbacks come from the ads side and only move the notification onto the renderer
     * thread before calling native code.
     */
    public static void VideoErrorCallback() {
        GD2Helper.m_surfaceView.queueEvent(new Runnable() {
            public void run() {
                GD2Helper.videoError();
            }
        });
    }

    public static void VideoRewardedCallback() {
        GD2Helper.m_surfaceView.queueEvent(new Runnable() {
            public void run() {
                GD2Helper.videoRewarded();
            }
        });
    }

    public static void AddGearOfferwallCallback(final int amount_gears) {
        GD2Helper.m_surfaceView.queueEvent(new Runnable() {
            public void run() {
                GD2Helper.addGearOfferwall(amount_gears);
            }
        });
    }

    public static void OnAvailableRewardedVideoCallback() {
        GD2Helper.m_surfaceView.queueEvent(new Runnable() {
            public void run() {
                GD2Helper.onRewardedVideoAvailable();
            }
        });
    }

    /**
     * Only the language is compared, so a region-only change such as en_US to en_GB does not
     * notify native code. currentLocale is updated after queuing, so repeated changes to the same
     * language notify once.
     */
    public static void OnConfigurationChanged(Configuration newConfig) {
        final String locale = newConfig.locale.getLanguage();
        if (!currentLocale.equals(locale)) {
            GD2Helper.m_surfaceView.queueEvent(new Runnable() {
                public void run() {
                    GD2Helper.localeChanged();
                }
            });
            currentLocale = locale;
        }
    }

    /**
     * Returns true only when the wrapper consumed the key. Without a wrapper it returns false, so
     * the activity handles back itself.
     */
    public static boolean OnBackPressed() {

        boolean btnBackWasProcessed = false;
        if (adsWrapper != null) {
            btnBackWasProcessed = adsWrapper.OnBackPressedCallback();
        }
        return btnBackWasProcessed;
    }

    public static void OnResume() {

        if (adsWrapper != null) {
            adsWrapper.OnResumeCallback();
        }
    }

    /**
     * Levels of TRIM_MEMORY_RUNNING_LOW and above notify native code; lower ones are only logged.
     */
    public static void OnTrimMemory(int level) {
        Log.d("WARNING!","Trim memory. Level: "+level);
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            GD2Helper.m_surfaceView.queueEvent(new Runnable() {
                public void run() {
                    GD2Helper.lowMemory();
                }
            });
        }
    }

    /**
     * Unlike OnTrimMemory, this always notifies native code, whatever the level.
     */
    public static void OnLowMemory() {
        Log.d("WARNING!","Low memory!!!");
        GD2Helper.m_surfaceView.queueEvent(new Runnable() {
            public void run() {
                GD2Helper.lowMemory();
            }
        });
    }

    /**
     * Closes FMOD and ends the statistics session started in OnCreate before notifying the
     * wrapper.
     */
    public static void OnDestroy() {
        FMOD.close();
        AlaStatWrapper.onEndSession(m_activity);
        if (adsWrapper != null) {
            adsWrapper.OnDestroyCallback();
        }
    }

    public static void OnPause() {
        if (adsWrapper != null) {
            adsWrapper.OnPauseCallback();
        }
    }

    public static void OnStop() {
        if (adsWrapper != null) {
            adsWrapper.OnStopCallback();
        }
    }

    public static void OnStart() {

        if (adsWrapper != null) {
            adsWrapper.OnStartCallback();
        }

        // Queues openInbox on every start, after the wrapper has been notified.
        GD2Helper.m_surfaceView.queueEvent(new Runnable() {
            public void run() {
                GD2Helper.openInbox();
            }
        });
    }

    public static void OnActivityResult(int requestCode, int resultCode, Intent data) {

        if (adsWrapper != null) {
            adsWrapper.OnActivityResultCallback(requestCode, resultCode, data);
        }
    }

    /**
     * Records the current language for OnConfigurationChanged and reports the versionName, or
     * "1.0" when lookup fails, to the statistics library. It then enables event logging, starts
     * the session and initializes FMOD, which OnDestroy ends and closes.
     */
    public static void OnCreate() {

        currentLocale = m_activity.getBaseContext().getResources().getConfiguration().locale.getLanguage();

        String versionName = "1.0";
        try {
            PackageInfo pInfo = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AlaStatWrapper.setAppVersion(versionName);
        AlaStatWrapper.setEventLoggingEnabled(true);
        AlaStatWrapper.onStartSession(m_activity);

        FMOD.init(m_activity);
    }
}
