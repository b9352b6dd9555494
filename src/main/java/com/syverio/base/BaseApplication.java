/*
 * Serves as the app's Application object and a grab bag of shared helpers that other screens reach
 * through static fields or getGlobalInstanceContext(). onCreate must run first: it sets the static
 * instance, context, language and pref that the toast, dialog, connectivity and login-preference
 * helpers rely on, and it starts Sugar ORM, the Kakao session and the SimpleFacebook
 * configuration. The score methods map a score onto the levelThreshold table, capped by the
 * "levelNum" preference. The three notificationDisplay overloads feed those results into a
 * notification that opens GateActivity. Two loaders fill the static alarmTones/alarmTonePaths
 * arrays from the ringtone and music providers.
 */
package com.syverio.base;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.MediaStore;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.login.DefaultAudience;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.syverio.alarm.AlarmViewActivity;
import com.syverio.alarmrun.R;
import com.syverio.common.CPreference;
import com.syverio.gate.login.GateActivity;
import com.syverio.gate.login.SharedObjects;
import com.orm.SugarContext;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.utils.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BaseApplication extends Application {

    /**
     * Set only in onCreate and volatile so other threads see it. It stays null until then, so
     * getGlobalInstanceContext() throws if called earlier.
     */
    private static volatile BaseApplication instance = null;
    /**
     * The application itself, kept static so the static toast, dialog and isOnline helpers can use
     * it without a caller-supplied Context.
     */
    private static Context context;
    /**
     * Preference store created in onCreate. Every static login helper and the level methods read
     * through it, so none of them may run before onCreate.
     */
    public static CPreference pref;
    /**
     * Language code of the device locale, read once in onCreate and not refreshed afterwards.
     */
    public static String language;
    public static boolean inPreferenceLogin = false;
    /**
     * Fixed at compile time. getBuildTarget() just returns this value.
     */
    public static final BuildStoreType BuildStoreTarget = BuildStoreType.GOOGLEPLAY;
    /**
     * Display names of selectable tones. Index 0 is "Silent", and each entry pairs with the same
     * index in alarmTonePaths.
     */
    public static String[] alarmTones;
    /**
     * File paths or ringtone URI strings parallel to alarmTones. Index 0 is the empty string that
     * goes with "Silent".
     */
    public static String[] alarmTonePaths;
    /**
     * Cumulative score needed for each level: index i is the minimum score for level i. It has 21
     * entries (indices 0..20), so "levelNum" must stay at 20 or below for the lookups that index
     * it directly.
     */
    public static int[] levelThreshold = { 0, 1, 2, 4, 10, 20, 30, 40, 50,
            75, 100, 125, 150, 175, 200, 250, 300, 350, 365, 400, 500};
    public boolean nowPlaying = false;
    /**
     * Shared list of supported language codes, filled by addLanguageConfiguration. Duplicates are
     * kept, and it stays null until the first add.
     */
    public static ArrayList<String> mlanguages;
    private int num = 0;
    /**
     * Gates whether loadRingtones_startApplication also queries the external music library.
     */
    private boolean mp3 = true;

    public static BaseApplication getGlobalInstanceContext() {
        // Fails fast instead of returning null so that misuse before onCreate shows up
        // immediately.
        if (instance == null)
            throw new IllegalStateException(
                    "this application does not inherit BaseApplication");
        return instance;
    }

    /* enable multi dex */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any class that lives in them is loaded during
        // onCreate.
        MultiDex.install(this);
    }

    public enum BuildStoreType {
        TSTORE, GOOGLEPLAY
    }

    /**
     * Unit limits used by formatTimeString to climb from seconds to minutes to hours.
     */
    private static class TIME_MAXIMUM {
        public static final int SEC = 60;
        public static final int MIN = 60;
        public static final int HOUR = 24;
        public static final int DAY = 30;
        public static final int MONTH = 12;

    }

    /**
     * Lazily built analytics tracker, shared by all callers.
     */
    private Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * 
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Synchronized lazy creation, so concurrent first calls still produce a single tracker
        // built from the global_tracker XML config.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }

        return mTracker;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the Sugar ORM context that onCreate initialised.
        SugarContext.terminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /*
         * register global instance variable for BasicApplicaiton
         */
        instance = this;
        // Must follow the assignment above, because getGlobalInstanceContext() throws while
        // instance is null.
        context = BaseApplication.getGlobalInstanceContext();
        /* get current language code */
        Locale l = getResources().getConfiguration().locale;
        language = l.getLanguage();
        // Created after context is set, because CPreference is built from it.
        pref = new CPreference(context);
        SugarContext.init(this.getApplicationContext());
        com.kakao.Session.initialize(context);
        SharedObjects.context = this;
        // set you custom configuration
        Logger.DEBUG_WITH_STACKTRACE = true;
        // Facebook permissions requested by the SimpleFacebook configuration below. Because
        // setAskForAllPermissionsAtOnce is false, they are asked for separately rather than in one
        // prompt.
        Permission[] permissions = new Permission[] {
                Permission.USER_ABOUT_ME, Permission.USER_POSTS, Permission.PUBLISH_ACTION
        };

        // The app id comes from string resources, which works here only because instance was
        // assigned at the top of onCreate.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(BaseApplication.getGlobalInstanceContext().getResources()
                        .getString(R.string.facebook_app_id))
                .setNamespace("AlarmRun").setPermissions(permissions)
                .setDefaultAudience(DefaultAudience.FRIENDS).setAskForAllPermissionsAtOnce(false)
                .build();

        // set this configuration
        SimpleFacebook.setConfiguration(configuration);
    }

    public static BuildStoreType getBuildTarget() {
        return BuildStoreTarget;
    }

    public void setNowPlaying(boolean isPlaying) {
        nowPlaying = isPlaying;
    }

    public boolean getNowPlaying() {
        return nowPlaying;
    }

    /**
     * Appends without checking for duplicates. checkIfLanguageSupport only needs one match, so a
     * repeated code is harmless.
     */
    public void addLanguageConfiguration(String language) {
        if (mlanguages == null)
            mlanguages = new ArrayList<String>();
        mlanguages.add(language);
    }

    /**
     * Linear scan with exact, case-sensitive equals. It returns false when nothing was ever
     * registered and keeps scanning after a match.
     */
    public boolean checkIfLanguageSupport(String language) {
        boolean ret = false;
        if (mlanguages == null)
            return ret;
        for (int i = 0; i < mlanguages.size(); i++) {
            if (mlanguages.get(i).equals(language))
                ret = true;
        }
        return ret;
    }

    /**
     * Shows a warning dialog using the application context. Cancel turns the same dialog into an
     * error state with fixed English text. Confirm turns it into a success state with the result
     * strings. Both handlers then clear the listeners, so the next button press just uses the
     * dialog's default behaviour.
     */
    public static void alertSweetAlarm(String title, String content, String cancel, String confirm,
            String resultTitle, String resultContent, String resultConfirm) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE, "#ffffff")
                .setTitleText(title)
                .setContentText(content)
                .setCancelText(cancel)
                .setConfirmText(confirm)
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.setTitleText("Cancelled!")
                                .setContentText("Your imaginary file is safe :)")
                                .setConfirmText("OK")
                                .showCancelButton(false)
                                .setCancelClickListener(null)
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.setTitleText(resultTitle)
                                .setContentText(resultContent)
                                .setConfirmText(resultConfirm)
                                .showCancelButton(false)
                                .setCancelClickListener(null)
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    }
                }).show();
    }

    /**
     * Centred toast whose whole view is the given drawable, shown with the default toast duration.
     */
    public static void toastImageAlarm(int _drawable) {
        Toast toast = new Toast(context);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(_drawable);
        toast.setView(imageView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Blue fly-in SuperToast with the launcher icon, medium duration and default position.
     */
    public static void toastSuperAlarm(String msg){
        SuperToast superToast = new SuperToast(context );
        superToast.setText(msg);
        superToast.setAnimations(SuperToast.Animations.FLYIN);
        superToast.setDuration(SuperToast.Duration.MEDIUM);
        superToast.setBackground(SuperToast.Background.BLUE);
        superToast.setTextSize(SuperToast.TextSize.MEDIUM);
        superToast.setIcon(R.drawable.ic_launcher, SuperToast.IconPosition.LEFT );
        superToast.show();
    }

    /**
     * Same look as toastSuperAlarm, but it pops up at the screen centre and shows for the short
     * duration.
     */
    public static void toastSuperAlarmCenter(String msg){
        SuperToast superToast = new SuperToast(context );
        superToast.setText(msg);
        superToast.setAnimations(SuperToast.Animations.POPUP);
        superToast.setDuration(SuperToast.Duration.SHORT);
        superToast.setBackground(SuperToast.Background.BLUE);
        superToast.setTextSize(SuperToast.TextSize.MEDIUM);
        superToast.setIcon(R.drawable.ic_launcher, SuperToast.IconPosition.LEFT );
        superToast.setGravity(Gravity.CENTER, 0, 0);
        superToast.show();
    }


    /**
     * Lets the caller pick between medium (iflong true) and short duration. The styling otherwise
     * matches toastSuperAlarm.
     */
    public static void toastAlarm(String str, boolean iflong){
        SuperToast superToast = new SuperToast(context );
        superToast.setText(str);
        superToast.setAnimations(SuperToast.Animations.FLYIN);
        superToast.setDuration(iflong ? SuperToast.Duration.MEDIUM : SuperToast.Duration.SHORT);
        superToast.setBackground(SuperToast.Background.BLUE);
        superToast.setTextSize(SuperToast.TextSize.MEDIUM);
        superToast.setIcon(R.drawable.ic_launcher, SuperToast.IconPosition.LEFT );
        superToast.show();
    }

    /**
     * Highest reachable level, stored in preferences and defaulting to 0. Every score lookup uses
     * it as the upper index into levelThreshold.
     */
    private int getLevelNum()
    {
        return pref.get("levelNum", 0);
    }

    public void setLevelNum(int data)
    {
        pref.put("levelNum", data);
    }

    public int findCellToPosition(int _level) {
        // Cells are numbered from the top level down. With levelNum 20, level 20 maps to cell 0
        // and level 18 to cell 2. findLevelFromCellPosition is the same subtraction in reverse.
        int targetCell_num = getLevelNum() - _level;
        return targetCell_num;
    }

    public int findScoreThresholdFromCellPosition(int _position) {
        // Converts the cell position back to a level and reads that level's threshold. With
        // levelNum 20 and position 2 this reads levelThreshold[18] = 365. levelNum minus position
        // must stay within 0..20.
        int _threshold = levelThreshold[getLevelNum() - _position];
        return _threshold;
    }

    public int findLevelFromCellPosition(int _position) {
        return getLevelNum() - _position;
    }

    /**
     * Returns the highest level whose threshold the score has reached, counting from index 1 and
     * capped at levelNum. With levelNum 20, score 15 passes thresholds 1, 2, 4 and 10, then stops
     * at 20, giving 4. Score 0 or any negative score gives 0.
     */
    public int findScoreIcon(int _score) {

        int ret = 0;
        int i = 1;
        while(i < getLevelNum()+1 && _score >= levelThreshold[i]){
            // A score at or above the top threshold jumps straight to levelNum instead of counting
            // up. For example, 600 with levelNum 20 returns 20 on the first pass.
            if(_score >= levelThreshold[getLevelNum()]){
                ret = getLevelNum();
                break;
            }
            ret++;
            i++;
        }

        return ret;
    }

    /**
     * Returns the points needed to reach the first threshold above the score. Score 15 meets
     * levelThreshold[5] = 20 and returns 5. A score at or beyond levelThreshold[levelNum], or
     * levelNum 0, never breaks the loop and returns 0.
     */
    public int findRemainingScore(int _score) {
        int remainingScore = 0;
        int i = 1;
        while (i < getLevelNum() + 1){
            if(_score < levelThreshold[i]){
                remainingScore = levelThreshold[i]- _score;
                break;
            }
            if(_score >= levelThreshold[getLevelNum()]){
                remainingScore = 0;
            }
            i++;
        }
        return remainingScore;
    }
    /**
     * Fraction of progress through the current level, for a progress display. Scores 0 to 3 and
     * the top level get fixed values. Otherwise it is (score minus the level's threshold) divided
     * by the width of the level. Score 15 sits in level 4 (10..20), giving 5/10 = 0.5.
     */
    public float percentileOfmyScore(int _score) {
        float percentile = 0;
        int level = findScoreIcon(_score);
        float baseScore = 0;
        float levelBaseScore = 0;
        float nextLevelScore = 0;
        // Top-level players get a nearly full 0.98 rather than dividing by a width past the last
        // threshold.
        if(level >= getLevelNum())
            percentile = 0.98F;
        else if(_score < 0)
            percentile = 0.0F;
        else if(_score == 0)
            percentile = 0.6F;
        else if(_score == 1)
            percentile = 0.9F;
        else if(_score == 2)
            percentile = 0.4F;
        else if(_score == 3)
            percentile = 0.8F;
        else{
            baseScore = levelThreshold[level + 1] - levelThreshold[level];
            levelBaseScore = _score - levelThreshold[level];
            // A score exactly on a threshold would give 0. Instead it uses (score+1) over twice
            // the width. Score 10 becomes 1/20 = 0.05, so the bar never looks empty.
            if(levelBaseScore ==0){
                baseScore = (levelThreshold[level + 1] - levelThreshold[level])*2;
                levelBaseScore = (_score + 1) - levelThreshold[level];
            }
            nextLevelScore = levelBaseScore/baseScore;
            // Caps the ratio at 1 so the result stays a valid fraction.
            if(nextLevelScore > 1)
                nextLevelScore = 1F;
            percentile = nextLevelScore;
        }
        return percentile;
    }

    /**
     * Reports the level index whose threshold equals the score exactly, meaning the score has just
     * crossed into that level. Score 10 returns 4. Any score between thresholds, and score 0 (the
     * search starts at index 1), returns 0.
     */
    public int checkifLevelUp(int _score) {
        int ret = 0;
        int i = 1;
        while(i < getLevelNum()+1){
            if(_score == levelThreshold[i]){
                ret = i;
                break;
            }
            i++;
        }
        return ret;
    }
    /**
     * Bundles the three score lookups under fixed string keys for callers that need them together.
     * For score 15 with levelNum 20 the map holds level 4, remaining 5 and level-up 0.
     */
    public HashMap<String, Integer> getAllScoreRelavantData(int _score) {
        HashMap<String, Integer> scoreData = new HashMap<String, Integer>();
        int level = findScoreIcon(_score);
        int rest = findRemainingScore(_score);
        int ifLevelup = checkifLevelUp(_score);
        scoreData.put("LevelAndIcon", level);
        scoreData.put("RemainingToNextLevel", rest);
        scoreData.put("IfLevelUp", ifLevelup);
        return scoreData;
    }

    public long getCurrentTimeStamp() {
        // Seconds since the epoch, which is the unit getDate expects.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Takes a timestamp in seconds and scales it to milliseconds, so 90 becomes 90000 ms. The
     * pattern parameter shadows the DateFormat type name inside this method. The result is
     * formatted in the device's default time zone.
     */
    public String getDate(long timeStamp, String DateFormat) {
        DateFormat objFormatter = new SimpleDateFormat(DateFormat);
        objFormatter.setTimeZone(TimeZone.getDefault());
        Calendar objCalendar = Calendar
                .getInstance(TimeZone.getDefault());
        objCalendar.setTimeInMillis(timeStamp * 1000L);
        String result = objFormatter.format(
                objCalendar.getTime());
        objCalendar.clear();
        return result;
    }


    /**
     * Turns elapsed time into a relative label. diffTime is divided in place as each unit is ruled
     * out. 150 s becomes 2 minutes, while 7200 s becomes 120 minutes, fails the 60 check, and then
     * becomes 2 hours. A date in the future gives a negative difference and falls into the "a
     * moment before" branch.
     */
    public String formatTimeString(java.util.Date _date) {
        String msg;
        long curTime = System.currentTimeMillis();
        long regTime = _date.getTime();
        long diffTime = (curTime - regTime) / 1000;

        if (diffTime < TIME_MAXIMUM.SEC) {
            // sec
            msg = context.getString(R.string.a_moment_before);
        } else if ((diffTime /= TIME_MAXIMUM.SEC) < TIME_MAXIMUM.MIN) {
            // min
            msg = String.format(context.getResources().getQuantityString(R.plurals.minute,
                    (diffTime > 1) ? 2 : 1), diffTime);
        } else if ((diffTime /= TIME_MAXIMUM.MIN) < TIME_MAXIMUM.HOUR) {
            // hour
            int i = (diffTime > 1) ? 2 : 1;
            // Passing 2 or 1 as the quantity picks the plural or singular resource form, while the
            // real count is still formatted into the string.
            msg = String.format(context.getResources().getQuantityString(R.plurals.hour, i), diffTime);
        } else {
            // date
            DateFormat df = new SimpleDateFormat(context.getString(R.string.date));
            msg = ((df.format(_date)));
        }
        return msg;
    }

    public static String getLanguage() {
        return language;
    }

    /**
     * Counts Wi-Fi or mobile as online while either is connected or still connecting. Wi-Fi is
     * checked first, so mobile is only queried when Wi-Fi is down.
     */
    public static boolean isOnline() {
        boolean isOnline = false;
        try {
            ConnectivityManager conMan = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                isOnline = true;
            } else {
                NetworkInfo.State mobile = conMan.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE).getState();
                if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                    isOnline = true;
                }
            }
        } catch (NullPointerException e) {

        }
        return isOnline;
    }

    public static String getLoginType() {
        // Legacy single-valued login type. It reads as "facebook" when never set, which the
        // migration below relies on.
        return pref.get("socialLoginType", "facebook");
    }
    public static boolean getMultiLoginTypeBoolean(String _service) {
        // Per-service flag key, built by appending the service name. For example, "Twitter" reads
        // "socialLoginTypeTwitter".
        String type = "socialLoginType" + _service;
        return pref.get(type, false);
    }

    /**
     * One-time conversion of the legacy login type into the per-service boolean flags read by
     * getMultiLoginTypeBoolean. Writing "deprecated" afterwards makes later calls do nothing. It
     * is skipped while the install flag still reads true.
     */
    public static void  migrationSNSloginPreference() {
      if(!getLoginType().equals("deprecated") && !getIfFirstInstall()){
         if(getLoginType().equals("alarmRun")){
            pref.put("socialLoginTypeAlarmRun", true);
         }
         else if(getLoginType().equals("twitter")){
            pref.put("socialLoginTypeTwitter", true);
         }
         else if(getLoginType().equals("kakaostory")){
            pref.put("socialLoginTypeKakaoStory", true);
         }
         else if(getLoginType().equals("facebook")){
            pref.put("socialLoginTypeFacebook", true);
         }
         else if(getLoginType().equals("weibo")){
            pref.put("socialLoginTypeWeibo", true);
         }
         // Written even when the old value matched no known service, so the migration never
         // repeats.
         pref.put("socialLoginType", "deprecated");
      }
    }

    public static boolean getIfFirstInstall(){
        // Defaults to true when the "install" key is missing.
        return pref.get("install", true);
    }

    /**
     * Ellipsis method for String type
     * 
     * @param text
     *            String Text
     * @param length
     *            Ellipsis text position (number)
     * @return Ellipsis text
     */
    public String ellipsis(String text, int length) {
        // Truncates to exactly length characters and appends three dots, so "abcdef" with length 3
        // becomes "abc...". Empty text, a non-positive length or text that already fits comes back
        // unchanged. A null text throws.
        String ellipsisString = "...";
        String outputString = text;
        if (text.length() > 0 && length > 0) {
            if (text.length() > length) {
                outputString = text.substring(0, length);
                outputString = outputString + ellipsisString;
            }
        }
        return outputString;
    }

    /**
     * Builds the tone list once. If the arrays are already filled it does nothing. The anonymous
     * Runnable is called with run(), so all queries happen on the calling thread.
     */
    public void loadRingtones_startApplication() {
        /* load ringtones from android ringtone content and music library */

        if ((alarmTones == null) || (alarmTones.length <= 0)) {
            new Runnable() {

                Cursor mCursor = null;
                Cursor alarmsCursor;
                int mp3cnt = 0;
                RingtoneManager ringtoneMgr = new RingtoneManager(
                        getGlobalInstanceContext());

                public void run() {
                    ringtoneMgr.setType(RingtoneManager.TYPE_ALL);
                    alarmsCursor = ringtoneMgr.getCursor();
                    // The count is read again below when sizing the arrays.
                    alarmsCursor.getCount();

                    if (mp3) { // If MP3 ringtone support
                        mCursor = getContentResolver().query(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA },
                                null, null, null);
                        mp3cnt = mCursor.getCount();
                    } else {
                        mp3cnt = 0;
                    }

                    /* create alarm tones size as same of total alarmtones */
                    alarmTones = new String[alarmsCursor.getCount() + mp3cnt + 1];
                    alarmTones[0] = "Silent";
                    alarmTonePaths = new String[alarmsCursor.getCount()
                            + mp3cnt + 1];
                    alarmTonePaths[0] = "";

                    if (mp3 && (mp3cnt > 0) && (mCursor != null)) {
                        if (mCursor.moveToFirst()) {
                            do {
                                // Cursor position plus one skips the Silent slot. Music names are
                                // cut to 30 characters for display.
                                alarmTones[mCursor.getPosition() + 1] = getGlobalInstanceContext()
                                        .ellipsis(
                                                mCursor.getString(mCursor
                                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)), 30);
                                alarmTonePaths[mCursor.getPosition() + 1] = mCursor.getString(mCursor
                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                            } while (mCursor.moveToNext());
                        }
                        // Closed only on this path. The other branch never queried a music cursor.
                        mCursor.close();
                    }
                    if (alarmsCursor.moveToFirst()) {
                        int title_position = alarmsCursor
                                .getColumnIndex(RingtoneManager.EXTRA_RINGTONE_TITLE);
                        do {
                            // Offsetting by mp3cnt + 1 places the ringtones after the Silent slot
                            // and all music entries. Their paths are content URI strings from
                            // RingtoneManager, not file paths.
                            alarmTones[alarmsCursor.getPosition() + mp3cnt + 1] = alarmsCursor
                                    .getString(title_position);
                            alarmTonePaths[alarmsCursor.getPosition() + mp3cnt
                                    + 1] = ringtoneMgr.getRingtoneUri(
                                    alarmsCursor.getPosition()).toString();

                        } while (alarmsCursor.moveToNext());
                    }
                    alarmsCursor.close();
                }
            }.run();
        }

    }

    /**
     * Unconditionally rebuilds both arrays from the music library only, without ringtones and
     * without name truncation. This replaces whatever loadRingtones_startApplication stored. Like
     * that loader, it runs on the calling thread.
     */
    public void loadRingtones_startApplication_work() {
        new Runnable() {

            Cursor mCursor;

            public void run() {
                /* create Music library Cursor */
                mCursor = getContentResolver()
                        .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.Media.DATA },
                                null, null, null);

                /* create alarm tones size as same of total alarmtones */
                alarmTones = new String[mCursor.getCount() + 1];
                alarmTones[0] = "Silent";
                alarmTonePaths = new String[mCursor.getCount() + 1];
                alarmTonePaths[0] = "";

                if (mCursor.moveToFirst()) {
                    do {
                        alarmTones[mCursor.getPosition() + 1] = mCursor.getString(mCursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                        alarmTonePaths[mCursor.getPosition() + 1] = mCursor.getString(mCursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                    } while (mCursor.moveToNext());
                }
                mCursor.close();
            }
        }.run();
    }


   /**
    * Posts the result notification after an alarm run. The expanded layout shows either a
    * first-install reward, a success message with points left to the next level, or a failure
    * message. The level badge image comes from findScoreIcon. Reusing the same id replaces the
    * earlier notification.
    */
   public void notificationDisplay(Context _context, boolean _sucess, int _score, int _alarmId, boolean _firstInstall){
       NotificationManager notificationManager = (NotificationManager) _context
               .getSystemService(_context.NOTIFICATION_SERVICE);

       /* PendingIntent */
       Intent resultIntent = new Intent(this, GateActivity.class);

       // The stack builder object will contain an artificial back stack for the
       // started Activity.
       TaskStackBuilder stackBuilder = TaskStackBuilder.create(BaseApplication.getGlobalInstanceContext());
       // Adds the back stack for the Intent (but not the Intent itself)
       stackBuilder.addParentStack(AlarmViewActivity.class);
       // Adds the Intent that starts the Activity to the top of the stack
       stackBuilder.addNextIntent(resultIntent);
       // All three overloads use request code 0 with the same intent and FLAG_UPDATE_CURRENT, so
       // they share and refresh a single PendingIntent.
       PendingIntent resultPendingIntent =
               stackBuilder.getPendingIntent(
                       0,
                       PendingIntent.FLAG_UPDATE_CURRENT
               );

       RemoteViews expandedView = new RemoteViews(
               BaseApplication.getGlobalInstanceContext().getPackageName(),
               R.layout.notification_layout);

        String smallNoti = "";
      if(_firstInstall){
         expandedView.setTextViewText(
               R.id.textView_alarm_title,
               _context.getResources().getString(R.string.congulatulationInstall));
         expandedView.setTextViewText(R.id.textView_alarm_levelup, _score + _context.getResources().getString(R.string.getScoreInstall));
         expandedView.setTextViewText(R.id.title,
               _context.getResources().getText(R.string.alarmRunStatusInstall));
          smallNoti = _score + _context.getResources().getString(R.string.getScoreInstall);

         // The first-install notice always uses id 65535 instead of the caller's alarm id, which
         // is the same id the one-argument overload posts under.
         _alarmId = 65535;
         toastSuperAlarm(smallNoti);
      }
      else {
         // A positive remainder means the user can still level up. Zero means the top threshold
         // was reached, so the "complete" text is shown instead.
         int _remaining = BaseApplication.getGlobalInstanceContext().findRemainingScore(_score);
         if (_sucess) {
                expandedView.setTextViewText(
                        R.id.textView_alarm_title,
                        _context.getResources().getString(R.string.congulatulation));
                 if(_remaining > 0){
                     expandedView.setTextViewText(R.id.textView_alarm_levelup, _context.getResources().getString(R.string.getScore, _score, _remaining));
                     smallNoti = _context.getResources().getString(R.string.getScore, _score, _remaining);
                 }
                 else{
                     expandedView.setTextViewText(R.id.textView_alarm_levelup, _context.getResources().getString(R.string.alarmRunComplete));
                     smallNoti = _context.getResources().getString(R.string.alarmRunComplete);
                 }
                expandedView.setTextViewText(R.id.title,
                        _context.getResources().getText(R.string.alarmRunStatus));

            } else {
                expandedView.setTextViewText(R.id.textView_alarm_title,
                        _context.getResources().getString(R.string.congulatulationFail));
                expandedView.setTextViewText(R.id.textView_alarm_levelup, _context.getResources().getString(R.string.getScoreFail, _score));
                expandedView.setTextViewText(R.id.title,
                        _context.getResources().getText(R.string.alarmRunStatusFail));
                smallNoti = _context.getResources().getString(R.string.getScoreFail, _score);

            }
        } // else


       /*set score image*/
        int icon = BaseApplication.getGlobalInstanceContext().findScoreIcon(_score);
        String iconString;
        // Pads the level to two digits to match drawable names, so level 4 becomes "level_04" and
        // level 12 becomes "level_12".
        if ( icon < 10) {
            iconString = "0" + icon;
        } else {
            iconString = "" + icon;
        }

        String iconName = "level_" + iconString;

        // Looked up by name at runtime. getIdentifier returns 0 if no drawable by that name
        // exists.
        final int resid = BaseApplication.getGlobalInstanceContext().getResources().getIdentifier(iconName, "drawable",
                BaseApplication.getGlobalInstanceContext().getPackageName());
        expandedView.setImageViewResource(R.id.score, resid);

       Notification notification =
              new NotificationCompat.Builder(BaseApplication.getGlobalInstanceContext())
                      .setSmallIcon(R.drawable.ic_launcher)
                      .setAutoCancel(true)
                      .setContentIntent(resultPendingIntent)
                      .setContentTitle(smallNoti)
                      .build();
       // The custom expanded layout is attached only on Jelly Bean and later, where bigContentView
       // exists. Older versions show only the small title.
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
          notification.bigContentView = expandedView;
       }
      notification.defaults |= Notification.DEFAULT_LIGHTS;
      notification.defaults |= Notification.DEFAULT_SOUND;
      notification.defaults |= Notification.DEFAULT_VIBRATE;

      // Reposting under the same id updates the notification without sounding or vibrating again.
      notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

       notificationManager.notify(_alarmId, notification);

    }//notificationDisplay

    /**
     * Plain message notification with a fixed id of 101, so each call replaces the previous
     * message. It also shows the message as a toast.
     */
    public void notificationDisplay(Context _context, String _Title, String _message){
       NotificationManager notificationManager = (NotificationManager) _context
               .getSystemService(_context.NOTIFICATION_SERVICE);

       /* PendingIntent */
       Intent resultIntent = new Intent(this, GateActivity.class);
       // The stack builder object will contain an artificial back stack for the
       // started Activity.
       TaskStackBuilder stackBuilder = TaskStackBuilder.create(BaseApplication.getGlobalInstanceContext());
       // Adds the back stack for the Intent (but not the Intent itself)
       stackBuilder.addParentStack(AlarmViewActivity.class);
       // Adds the Intent that starts the Activity to the top of the stack
       stackBuilder.addNextIntent(resultIntent);
       PendingIntent resultPendingIntent =
               stackBuilder.getPendingIntent(
                       0,
                       PendingIntent.FLAG_UPDATE_CURRENT
               );

       RemoteViews expandedView = new RemoteViews(
               BaseApplication.getGlobalInstanceContext().getPackageName(),
               R.layout.notification_layout_onlymessage);

       String smallNoti = _message;
       int resid;

      expandedView.setTextViewText(R.id.textView_alarm_title,_Title );
      expandedView.setTextViewText(R.id.textView_alarm_levelup, "" );
      expandedView.setTextViewText(R.id.title,
              _message);
      toastSuperAlarm(smallNoti);

       /*set default image*/
       resid = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
       expandedView.setImageViewResource(R.id.score, resid);

       Notification notification =
              new NotificationCompat.Builder(BaseApplication.getGlobalInstanceContext())
                      .setSmallIcon(R.drawable.ic_launcher)
                      .setAutoCancel(true)
                      .setContentIntent(resultPendingIntent)
                      .setContentTitle(smallNoti)
                      .build();
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
          notification.bigContentView = expandedView;
       }

      notification.defaults |= Notification.DEFAULT_LIGHTS;
      notification.defaults |= Notification.DEFAULT_SOUND;
      notification.defaults |= Notification.DEFAULT_VIBRATE;

      notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

       notificationManager.notify(101, notification);
    }

    /**
     * Fixed prompt notification under id 65535, which replaces any first-install notice. Its badge
     * is whatever level a score of 1 maps to: "level_01" once levelNum is at least 1, otherwise
     * "level_00".
     */
    public void notificationDisplay(Context _context){
        NotificationManager notificationManager = (NotificationManager) _context
                .getSystemService(_context.NOTIFICATION_SERVICE);

        /* PendingIntent */
        Intent resultIntent = new Intent(this, GateActivity.class);
        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(BaseApplication.getGlobalInstanceContext());
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(AlarmViewActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        RemoteViews expandedView = new RemoteViews(
                BaseApplication.getGlobalInstanceContext().getPackageName(),
                R.layout.notification_layout);

        String smallNoti;

            expandedView.setTextViewText(R.id.textView_alarm_title,
                    _context.getResources().getString(R.string.alarmrunCrying));
            expandedView.setTextViewText(R.id.textView_alarm_levelup, context.getResources().getString(R.string.alarmrunHomekey));
            expandedView.setTextViewText(R.id.title,
                    _context.getResources().getText(R.string.alarmrunTouchme));
            // The collapsed title joins the touch-me and home-key strings with a space.
            smallNoti = context.getResources().getString(R.string.alarmrunTouchme) + " " + context.getResources().getString(R.string.alarmrunHomekey);


        /*set default image*/
        int icon = BaseApplication.getGlobalInstanceContext().findScoreIcon(1);
        String iconString;
        if ( icon < 10) {
            iconString = "0" + icon;
        } else {
            iconString = "" + icon;
        }

        String iconName = "level_" + iconString;

        final int resid = BaseApplication.getGlobalInstanceContext().getResources().getIdentifier(iconName, "drawable",
                BaseApplication.getGlobalInstanceContext().getPackageName());
        expandedView.setImageViewResource(R.id.score, resid);

        Notification notification =
                new NotificationCompat.Builder(BaseApplication.getGlobalInstanceContext())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent)
                        .setContentTitle(smallNoti)
                        .build();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            notification.bigContentView = expandedView;
        }
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        notificationManager.notify(65535, notification);

    }

    /**
     * Scans every installed package for either of two fixed package names, ignoring case, and
     * stops at the first match.
     */
    public static boolean isAppturboUnlockable(Context context) {
        boolean isAppturboExist = false;
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pi : packs) {
            if (pi.packageName.equalsIgnoreCase("com.appturbo.appturboCA2015")
            ||pi.packageName.equalsIgnoreCase("com.appturbo.appoftheday2015")) {
                isAppturboExist = true;
                break;
            }
        }
        return isAppturboExist;
    }

    public static Bitmap takeScreenshot(Activity context) {
        final ViewGroup decor = (ViewGroup) context.getWindow().getDecorView();
        // Captures only the decor view's first child, not the whole decor.
        final ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decorChild.setDrawingCacheEnabled(true);
        decorChild.buildDrawingCache();
        final Bitmap drawingCache = decorChild.getDrawingCache(true);
        // Copies the cache before the cache is turned off, because disabling it releases the
        // cached bitmap that the returned copy must outlive.
        final Bitmap bitmap = Bitmap.createBitmap(drawingCache);
        decorChild.setDrawingCacheEnabled(false);
        return bitmap;
    }

}
