/*
 * Shows a ringing alarm over the lock screen, plays its tone and vibration, and asks the user to
 * draw their lock pattern to dismiss it. onCreate saves the current volumes, then starts the tone
 * and the pattern activity. onActivityResult turns the pattern outcome into a score change of one.
 * It then shows a result screen, updates the database and posts to social networks; on failure it
 * also sends SMS messages and takes away a heart. An application-wide now-playing flag, set in
 * startAlarm and cleared on the exit paths, stops a second alert from starting while one rings.
 * The result screen stays up until the next onPause finishes the activity.
 */
package com.syverio.alarm.alert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.syverio.alarm.Alarm;
import com.syverio.alarm.AlarmViewActivity;
import com.syverio.alarm.FriendSMS;
import com.syverio.alarm.database.Database;
import com.syverio.alarm.service.AlarmServiceBroadcastReciever;
import com.syverio.alarm.service.MusicPlayServiceClass;
import com.syverio.alarm.socialinterface.FacebookController;
import com.syverio.alarm.socialinterface.KakaoController;
import com.syverio.alarm.socialinterface.TwitterController;
import com.syverio.alarm.socialinterface.WeiboController;
import com.syverio.alarmrun.R;
import com.syverio.base.BaseApplication;
import com.syverio.common.CDateManupulation;
import com.syverio.common.CPreference;
import com.syverio.common.ImageSynthesis;
import com.syverio.common.RollingItem;
import com.syverio.common.loggerTextFile;
import com.syverio.database.model.ModelGameEngine;
import com.syverio.gate.login.LoginNoticeLoading;
import com.syverio.lib.ui.lockpattern.layer.LockPatternNotCancellableActivity;
import com.sromku.simple.fb.SimpleFacebook;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.prefs.Prefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class AlarmAlertActivity extends Activity {
    public static final int REQ_CREATE_PATTERN = 0;
    /**
     * Request code used by startLockPattern; onActivityResult handles only this code.
     */
    public static final int REQ_ENTER_PATTERN = 1;

    /**
     * Amount the alarm score rises on a passed pattern and falls on a failed or cancelled one.
     */
    private static final int scoreStep = 1;
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    private MediaPlayer mediaPlayer;
    private MediaPlayer winnerPlayer;
    private Vibrator vibrator;
    private PhoneStateListener phoneStateListener;
    /**
     * Set to this activity in onCreate; the dialog-building and resource lookups below read it
     * instead of the activity.
     */
    public static Context context;
    private Alarm alarm;
    private boolean alarmActive;



    private CPreference pref;

    private boolean pendingPublishReauthorization = false;

    /**
     * Holds the same instance as context, set in onCreate.
     */
    public static Context mContext;
    /**
     * Static, so a later alert instance overwrites the volumes saved by an earlier one before
     * setVolumeRestore reads them.
     */
    static AudioManager mAudioManager;
    static int originalVolumeAlarm;
    static int originalVolumeMedia;

    public enum patternResultType {
        RESULT_SUCCESS,
        RESULT_FAIL,
        RESULT_NOTHING,
    }

    /**
     * Stays RESULT_NOTHING until onActivityResult records the pattern outcome; onPause uses any
     * other value as its signal to finish.
     */
    patternResultType result = patternResultType.RESULT_NOTHING;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // The launching intent must carry a serialized Alarm under "alarm", or the calls below
        // fail on null.
        alarm = (Alarm) intent.getExtras().getSerializable("alarm");
        final LoginNoticeLoading verificationDialog = new LoginNoticeLoading(this);
        verificationDialog.logIn();
        // Another alert already set the now-playing flag in startAlarm, so this one only sends the
        // schedule broadcast and closes without ringing.
        if(BaseApplication.getGlobalInstanceContext().getNowPlaying()){
            callAlarmScheduleService();
            finish();
            return;
        }

        setTitle(getResources().getString(R.string.alramDefaultName));
        mContext = this;
        setContentView(R.layout.simple_template_result);
        loggerTextFile logger = new loggerTextFile(mContext);
        logger.appendLog("Alert", alarm.getAlarmTimeString());
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Captured before setVolumeStartMax raises both streams, so setVolumeRestore can put them
        // back.
        originalVolumeAlarm = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        originalVolumeMedia = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Pauses the tone while a call rings and resumes it when the line goes idle. Off-hook hits
        // the default branch, so the tone stays paused during the call. The IllegalStateException
        // is swallowed because the player may already be stopped or released.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        try {
                            mediaPlayer.start();
                        } catch (IllegalStateException e) {
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        try {
                            mediaPlayer.pause();
                        } catch (IllegalStateException e) {
                        }
                        break;
                    default:
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        this.context = this;
        pref = new CPreference(context);

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        BaseApplication.getGlobalInstanceContext().notificationDisplay(this);
        // The tone starts before the pattern screen opens, so it keeps sounding while the user
        // draws.
        startAlarm();
        startLockPattern();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Also runs when the activity comes back from the pattern screen, after onActivityResult.
        callAlarmScheduleService();
        final Window window = getWindow();
        // Lets the alert appear over the keyguard and wake the display; FLAG_KEEP_SCREEN_ON stops
        // it from dimming while the alarm rings.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        alarmActive = true;
        // onActivityResult reads this field, so it depends on onResume having run at least once
        // before the pattern result comes back.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    private void startLockPattern() {


        // Opens the compare-pattern screen in its non-cancellable form; the outcome comes back to
        // onActivityResult under REQ_ENTER_PATTERN.
        Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this,
                LockPatternNotCancellableActivity.class);
        intent.putExtra(LockPatternNotCancellableActivity.EXTRA_THEME, getThemeForLockPatternActivity(this));
        startActivityForResult(intent, REQ_ENTER_PATTERN);
    }

    private void startAlarm() {
        // Set first so that any alert created from now on takes the early exit in onCreate.
        BaseApplication.getGlobalInstanceContext().setNowPlaying(true);
        mediaPlayer = new MediaPlayer();


        if (alarm.getVibrate()) {
            vibrator = (Vibrator) getSystemService(AlarmAlertActivity.VIBRATOR_SERVICE);
            // With repeat index 0 the pattern loops from its start: wait 1000 ms, vibrate 200 ms,
            // pause 200 ms, vibrate 200 ms, and again until cancel().
            long[] pattern = {1000, 200, 200, 200};
            vibrator.vibrate(pattern, 0);
        }
        try {
            setVolumeStartMax();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Defaults to true, which routes the tone to the media stream; false uses the alarm
            // stream. setVolumeStartMax has already raised both.
            boolean libraryMode = sharedPref.getBoolean("libraryMode", true);
            int volumeInteger = pref.get("alarmAlertVolume", 100);
            // Maps the 0–100 volume setting onto the player's 0–1 gain on a log curve. For
            // example, 0 gives 1 − 1 = 0, 90 gives 1 − log 10 / log 100 = 0.5, and 99 gives 1 − 0
            // = 1.
            float mvolume = (float) (1 - (Math.log(100 - volumeInteger) / Math.log(100)));
            mediaPlayer.setVolume(mvolume, mvolume);
            if(libraryMode){
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }else{
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            }
            mediaPlayer.setDataSource(this, Uri.parse(alarm.getAlarmTonePath()));
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            try {
                // An empty tone path means no tone at all: the player is released and volumes
                // restored, leaving only vibration if enabled.
                if ("".equals(alarm.getAlarmTonePath())) {
                    mediaPlayer.release();
                    setVolumeRestore();
                } else {
                    // Fall back to the bundled alarm tone, on a player reset from the failed one
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(this,
                            Uri.parse("android.resource://com.syverio.alarmrun/2131165186"));
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (SecurityException e1) {
                e1.printStackTrace();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves without a pattern result, so the score is unchanged and the alert simply
        // stops.
        alarmActive = false;
        if (vibrator != null)
            vibrator.cancel();
        try {
            mediaPlayer.stop();
            if (winnerPlayer != null)
                winnerPlayer.stop();
        } catch (IllegalStateException e) {
        }
        try {
            mediaPlayer.release();
            if (winnerPlayer != null) {
                winnerPlayer.release();
            }
        }catch(Exception e){}
        // Clears the flag so the next alert is allowed to ring.
        BaseApplication.getGlobalInstanceContext().setNowPlaying(false);
        setVolumeRestore();
        callAlarmScheduleService();
        Intent extraIntent = new Intent(this, AlarmViewActivity.class);
        // Rebuilds the back stack so that the alarm list, not the previous task, comes up once
        // this activity closes.
        TaskStackBuilder.create(this)
                // Add all of this activity's parents to the back stack
                .addParentStack(AlarmViewActivity.class)
                        // Then add the action for the current activity
                .addNextIntent(extraIntent)
                .startActivities();
        super.onBackPressed();
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Only a pattern result set in onActivityResult ends the activity here; a plain pause
        // while still ringing leaves it running.
        if (result != patternResultType.RESULT_NOTHING) {
            result = patternResultType.RESULT_NOTHING;
            BaseApplication.getGlobalInstanceContext().setNowPlaying(false);
             StaticWakeLock.lockOff(this);
            callAlarmScheduleService();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the call listener so it no longer touches a released player after this
        // activity is gone.
        if (phoneStateListener != null)
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        try {
            if (vibrator != null)
                vibrator.cancel();
        } catch (Exception e) {
        }
        try {
            mediaPlayer.stop();
            if (winnerPlayer != null)
                winnerPlayer.stop();
        } catch (Exception e) {

        }
        try {
            mediaPlayer.release();
            if (winnerPlayer != null) {
                winnerPlayer.release();
            }
        }catch(Exception e){}
        setVolumeRestore();
        super.onDestroy();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the Facebook helper first, so its login and publish flows can
        // finish even when the request code is not REQ_ENTER_PATTERN.
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ENTER_PATTERN: {
                switch (resultCode) {
                    case RESULT_OK:

                        // The playing tone is stopped only on success; the failure cases below
                        // leave it running until onDestroy stops and releases it.
                        result = patternResultType.RESULT_SUCCESS;
                        alarmActive = false;
                        if (vibrator != null)
                            vibrator.cancel();
                        try {
                            mediaPlayer.stop();
                        } catch (IllegalStateException e) {

                        }
                        try {
                            mediaPlayer.release();
                        }catch(Exception e){}
                        // Shows the new score before it is stored. For example, a stored score of
                        // 5 displays 6, and setAlarmScore then saves 6.
                        displayResult(true, alarm.getAlarmScore() + scoreStep);
                        // A success is posted only when the alarm has a non-empty success message;
                        // failures are always posted.
                        if (!alarm.getAlarmSuccessMessage().equals("")) {
                            postResult(true, alarm.getAlarmScore() + scoreStep);
                        }
                        alarm.setAlarmScore(alarm.getAlarmScore() + scoreStep);

                        BaseApplication.getGlobalInstanceContext().notificationDisplay(this,
                                true,
                                alarm.getAlarmScore(),alarm.getId(),false);
                        Database.init(this);
                        Database.update(alarm);
                        callAlarmScheduleService();
                        break;
                    // A cancelled pattern screen counts as a failure, just like RESULT_FAILED
                    // below: score minus one, post, save and one heart lost.
                    case RESULT_CANCELED:
                        result = patternResultType.RESULT_FAIL;
                        displayResult(false, alarm.getAlarmScore() - scoreStep);
                        // Failures are posted with score 0, so postResult never finds a level-up
                        // on this path.
                        postResult(false, 0);
                        alarm.setAlarmScore(alarm.getAlarmScore() - scoreStep);
                        BaseApplication.getGlobalInstanceContext().notificationDisplay(this,
                                false,
                                alarm.getAlarmScore(), alarm.getId(),false);
                        Database.init(this);
                        Database.update(alarm);
                        callAlarmScheduleService();
                        heartDecrease();
                        break;
                    case LockPatternActivity.RESULT_FAILED:
                        result = patternResultType.RESULT_FAIL;
                        displayResult(false, alarm.getAlarmScore() - scoreStep);
                        postResult(false, 0);
                        alarm.setAlarmScore(alarm.getAlarmScore() - scoreStep);
                        BaseApplication.getGlobalInstanceContext().notificationDisplay(this,
                                false,
                                alarm.getAlarmScore(),alarm.getId(),false);
                        Database.init(this);
                        Database.update(alarm);
                        callAlarmScheduleService();
                        heartDecrease();
                        break;
                    default:
                        // Any other result code changes no score; only the schedule broadcast is
                        // sent.
                        callAlarmScheduleService();
                        break;
                }
            }
            break;
        }
    }

    private void setVolumeStartMax() {
        // Both streams are raised because startAlarm picks one of them from the libraryMode
        // setting, and playWinnerMusic uses the music stream.
        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    private void setVolumeRestore() {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolumeMedia,0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM,originalVolumeAlarm,0);
    }



    /**
     * Ends the alert as a failure without a pattern result. Unlike the pattern failure paths, it
     * sends no schedule broadcast and takes no heart.
     */
    public void stopAlarm() {
        alarmActive = false;
        if (vibrator != null)
            vibrator.cancel();
        try {
            mediaPlayer.stop();
            if (winnerPlayer != null)
                winnerPlayer.stop();
        } catch (IllegalStateException e) {
        }
        try {
            mediaPlayer.release();
            if (winnerPlayer != null) {
                winnerPlayer.release();
            }
        }catch(Exception e){}

        setVolumeRestore();
        displayResult(false, alarm.getAlarmScore() - scoreStep);
        postResult(false, 0);
        alarm.setAlarmScore(alarm.getAlarmScore() - scoreStep);
        BaseApplication.getGlobalInstanceContext().notificationDisplay(this,
                false,
                alarm.getAlarmScore(),alarm.getId(),false);
        Database.init(this);
        Database.update(alarm);
        finish();
        finish();
    }
    @SuppressLint("InlinedApi")
    public static int getThemeForLockPatternActivity(Context context) {
        context.getSharedPreferences(Prefs.genPreferenceFilename(context), Context.MODE_MULTI_PROCESS);
        // Both flags are constants, so this always returns R.style.Alp_Theme_Light.
        final boolean useLightTheme = true;
        final boolean useDialogTheme = false;

        return (useLightTheme ? (useDialogTheme ? R.style.Alp_Theme_Dialog_Light : R.style.Alp_Theme_Light)
                : (useDialogTheme ? R.style.Alp_Theme_Dialog_Dark : R.style.Alp_Theme_Dark));
    }

    /**
     * Which of the three result layouts displayResult fills; RESULT_NOTHING leaves the screen
     * unchanged.
     */
    private enum userResultType {
        RESULT_NOTHING,
        RESULT_FAIL,
        RESULT_SUCCESS_NORMAL,
        RESULT_SUCCESS_LEVELUP,

    }

    private void displayResult(boolean result, int _score) {
        userResultType enumResult = userResultType.RESULT_NOTHING;
        displayScore(_score);

        // A level-up only counts on success. With success and a negative levelup value, no case
        // matches and the screen is left as it is.
        int levelup = BaseApplication.getGlobalInstanceContext().checkifLevelUp(_score);
        int icon = BaseApplication.getGlobalInstanceContext().findScoreIcon(_score);
        int remaining_score = BaseApplication.getGlobalInstanceContext().findRemainingScore(_score);
        if (levelup > 0 && result == true) {
            enumResult = userResultType.RESULT_SUCCESS_LEVELUP;
        } else if (levelup == 0 && result == true) {
            enumResult = userResultType.RESULT_SUCCESS_NORMAL;
        } else if (result == false) {
            enumResult = userResultType.RESULT_FAIL;
        }

        LinearLayout ll = (LinearLayout) findViewById(R.id.wholeBackground);
        ImageView iv_center = (ImageView) findViewById(R.id.centerImg);
        ImageView iv_arrow = (ImageView) findViewById(R.id.arrow);
        ImageView iv_prevIcon = (ImageView) findViewById(R.id.prevImg);
        iv_arrow.setVisibility(View.GONE);
        iv_prevIcon.setVisibility(View.GONE);
        TextView tv_bottom = (TextView) findViewById(R.id.AppDescriptionResultTitle);
        TextView tv_bottom_detail = (TextView) findViewById(R.id.AppDescriptionResultDetail);
        TextView tv_bottom_detail_sub = (TextView) findViewById(R.id.AppDescriptionResultDetailSub);
        String winningMessage = "";
        String winningMessageDetail = "";
        String winningMessageDetailSub = "";
        int mainResid = 0;
        int subResid = 0;

        switch (enumResult) {
            case RESULT_FAIL:
                ll.setBackgroundColor(Color.parseColor("#9dbadd"));
                Drawable centerDrawable = getResources().getDrawable(R.drawable.result_f_2);
                iv_center.setImageDrawable(centerDrawable);
                YoYo.with(Techniques.Swing).duration(2400).playOn(iv_center);
                winningMessage = context.getResources().getString(R.string.AppDescriptionYouLoseTitle);
                winningMessageDetail = context.getResources().getString(R.string.AppDescriptionYouLoseDetail);
                winningMessageDetailSub = "";
                tv_bottom.setText(winningMessage);
                tv_bottom_detail.setText(winningMessageDetail);
                tv_bottom_detail_sub.setVisibility(View.INVISIBLE);
                break;
            case RESULT_SUCCESS_NORMAL:
                mainResid = findIconResource(icon);
                ll.setBackgroundColor(Color.parseColor("#6bcdb4"));
                centerDrawable = getResources().getDrawable(mainResid);
                iv_center.setImageDrawable(centerDrawable);
                YoYo.with(Techniques.BounceInUp).duration(2400).playOn(iv_center);

                winningMessage = context.getResources().getString(R.string.AppDescriptionYouWinTitle);
                winningMessageDetail = context.getResources().getString(R.string.getScoreAlert, icon, remaining_score);
                winningMessageDetailSub = context.getResources().getString(R.string.AppDescriptionYouWinDetail);
                tv_bottom.setText(winningMessage);
                tv_bottom_detail.setText(winningMessageDetail);
                tv_bottom_detail_sub.setText(winningMessageDetailSub);
                break;
            case RESULT_SUCCESS_LEVELUP:
                mainResid = findIconResource(icon);
                // The previous icon is one level below the new one, never below level 0.
                subResid = findIconResource((icon > 0 ? icon - 1 : 0));

                iv_arrow.setVisibility(View.VISIBLE);
                iv_prevIcon.setVisibility(View.VISIBLE);
                ll.setBackgroundColor(Color.parseColor("#6bcdb4"));
                centerDrawable = getResources().getDrawable(mainResid);
                iv_center.setImageDrawable(centerDrawable);
                iv_prevIcon.setImageDrawable(getResources().getDrawable(subResid));
                YoYo.with(Techniques.BounceInUp).duration(2400).playOn(iv_center);

                winningMessage = context.getResources().getString(R.string.getScoreResultScreen, icon);
                winningMessageDetail = context.getResources().getString(R.string.getNextAlert, remaining_score);
                winningMessageDetailSub = context.getResources().getString(R.string.AppDescriptionYouWinDetail);
                tv_bottom.setText(winningMessage);
                tv_bottom_detail.setText(winningMessageDetail);
                tv_bottom_detail_sub.setText(winningMessageDetailSub);
                break;
            case RESULT_NOTHING:
                break;
        }
        // For never-stop alarms the tone is handed to MusicPlayServiceClass, whatever the result,
        // so it can keep playing after this activity stops its own player.
        if (alarm.getNeverStop()) {

            Intent musicIntent = new Intent(this, MusicPlayServiceClass.class);
            musicIntent.putExtra("title", alarm.getAlarmTonePath());
            startService(musicIntent);

        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean applauseSound = sharedPref.getBoolean("ApplauseSettings", true);
        // Applause needs both a success and the ApplauseSettings preference, which defaults to on.
        if (result && applauseSound) {
            playWinnerMusic();
        }
    }

    /**
     * Builds a drawable name zero-padded to two digits, then looks it up by name. For example,
     * level 7 gives "level_07" and level 12 gives "level_12". getIdentifier returns 0 when no
     * drawable of that name exists.
     */
    private int findIconResource(int _level) {
        String IconString = "";
        if (_level < 10)
            IconString = "0" + _level;
        else
            IconString = "" + _level;
        IconString = "level_" + IconString;
        int resid = context.getResources().getIdentifier(IconString, "drawable", context.getPackageName());

        return resid;
    }

    private void displayScore(int _score) {
        RollingItem item1 = (RollingItem) findViewById(R.id.MainRollingItem1);
        RollingItem item2 = (RollingItem) findViewById(R.id.MainRollingItem2);
        RollingItem item3 = (RollingItem) findViewById(R.id.MainRollingItem3);
        RollingItem item4 = (RollingItem) findViewById(R.id.MainRollingItem4);
        RollingItem item5 = (RollingItem) findViewById(R.id.MainRollingItem5);
        // Digits are stored least significant first. For example, 1234 gives {4,3,2,1,0}, so item5
        // rolls 4+40 and item1 rolls 0+10. A score of zero or below leaves every digit 0.
        int[] digits = {0, 0, 0, 0, 0};
        int index = 0;
        int _scoret = _score;
        while (_scoret > 0) {
            digits[index] = _scoret % 10;
            _scoret = _scoret / 10;
            index++;
        }

        item1.roll(digits[4] + 10);
        item2.roll(digits[3] + 10);
        item3.roll(digits[2] + 20);
        item4.roll(digits[1] + 30);
        item5.roll(digits[0] + 40);
    }
    /**
     * Does nothing unless a network is connected, so the SMS steps at the end are skipped offline
     * too.
     */
    public void postResult(boolean result, int _score) {
        boolean gallery = false;
        String failImageURL = pref.get("failImageURL", "");
        String successImageURL = pref.get("successImageURL", "");
        if (isOnline()) {
            gallery = (alarm.getAlarmGalleryToggle());
            // With the gallery option, the success image comes from the brave preference and the
            // fail image from ImageSynthesis. The marker "fail" from ImageSynthesis falls back to
            // the plain failImageURL preference.
            if (gallery) {
                successImageURL = pref.get("braveSuccessImageURL", successImageURL);
                failImageURL = (new ImageSynthesis(this).getFailGalleryImage());
                if (failImageURL.equals("fail"))
                    failImageURL = pref.get("failImageURL", "");
            }
            boolean TextOverlayEnabled = false;

            // Text overlay is on when any notice version has been stored, and is turned back off
            // for a level-up success so its own image shows plainly.
            if (pref.get("noticeVersion", 0) > 0)
                TextOverlayEnabled = true;

            if (result == true) {

                int _level = BaseApplication.getGlobalInstanceContext().checkifLevelUp(_score);
                if (_level != 0) {
                    // A level-up success looks for a level-specific image, e.g. "successImageURL3"
                    // at level 3, and falls back to the URL chosen above.
                    successImageURL = pref.get("successImageURL" + _level, successImageURL);
                    TextOverlayEnabled = false;
                }

            }
            // Runs before the per-network login flags below are read.
            BaseApplication.migrationSNSloginPreference();


            // Each network the user is logged into gets its own post; several may fire for one
            // result.
            if (BaseApplication.getMultiLoginTypeBoolean("Facebook")) {
                new FacebookController(this, alarm, TextOverlayEnabled).postPostingImageText(result, successImageURL, failImageURL, gallery);
            }
            if (BaseApplication.getMultiLoginTypeBoolean("Twitter")) {
                new TwitterController(this, alarm, TextOverlayEnabled).postPostingImageText(result, successImageURL, failImageURL, gallery);
            }
            if (BaseApplication.getMultiLoginTypeBoolean("KakaoStory")) {
                new KakaoController(this, alarm, TextOverlayEnabled).postPostingImageText(result, successImageURL, failImageURL, gallery);
            }
            if (BaseApplication.getMultiLoginTypeBoolean("Weibo")) {
                new WeiboController(this, alarm, TextOverlayEnabled).postPostingImageText(result, successImageURL, failImageURL, gallery);
            }

            // On failure, one message may go to a random contact and another to each configured
            // SMS friend.
            if (result == false && alarm.getAlarmSMSToggle()) {
                sendSMSThread(alarm.getFailureMessage());
            }

            if (result == false && alarm.getCountSMSFriends() > 0) {
                sendSMSThreadForSMSHelpers(alarm.getSMSFriendList(), alarm.getFailureMessage());
            }
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Never set to true, so every item other than Home falls through to the superclass.
        boolean actionBarHide = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Home button leaves by the same steps as Back.
                onBackPressed();
                return true;

            default:
                break;
        }
        if (!actionBarHide)
            return super.onOptionsItemSelected(item);
        else
            return true;

    }



    //SMS
    private String getFriend() {
        // Returns the first usable number in national format among up to 10 random contacts, or
        // null when none is usable. Usable means a mobile number whose name does not start with
        // "#". Numbers that fail to parse are skipped.
        Cursor phones = queryContacts();
        // The default locale's country is the region used to parse numbers written without a
        // country code.
        Locale locale = Locale.getDefault();
        int end = phones.getCount();
        int count = 0;
        String phonenumberLocal = null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        if (phones.moveToFirst()) {
            final int idIndex = phones.getColumnIndex(Contacts._ID);

            do {
                phones.getInt(idIndex);
                // Columns 1 and 2 follow the projection order in queryContacts: display name, then
                // number.
                final String name_check = phones.getString(1);
                String phonenumberFromDB = phones.getString(2);
                // Hyphens are removed before parsing, and the same stripped string is used for the
                // emptiness check below.
                phonenumberFromDB = phonenumberFromDB.replace("-", "");
                Phonenumber.PhoneNumber phonenumberParsed = null;
                boolean ifMobile;
                try {
                    phonenumberParsed = phoneUtil.parse(phonenumberFromDB, locale.getCountry());
                    phonenumberLocal = phoneUtil.format(phonenumberParsed, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                    // Matching "MOBILE" in the type name accepts both MOBILE and
                    // FIXED_LINE_OR_MOBILE numbers.
                    ifMobile = phoneUtil.getNumberType(phonenumberParsed).toString().contains("MOBILE");
                } catch (NumberParseException e) {
                    continue;
                }
                if (!name_check.startsWith("#") && ifMobile == true && !phonenumberFromDB.isEmpty()) {
                    phones.close();
                    return phonenumberLocal;
                }
            }

            while (phones.moveToNext() || count > end);
        }
        phones.close();
        return null;
    }

    private Cursor queryContacts() {
        // The sort order " RANDOM() LIMIT 10" puts up to ten rows in random order. getFriend reads
        // columns by position, so the projection order must stay ID, name, number.
        return getContentResolver().query(Phone.CONTENT_URI, new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Phone.NUMBER},
                null,null
                ," RANDOM() LIMIT 10");
    }

    private void sendSMSHelpers(ArrayList<FriendSMS> fshelpers, String message) {
        for (int i = 0; i < fshelpers.size(); i++) {
            // Each friend gets the same message; sendSMS skips any friend whose mobile is null or
            // empty.
            sendSMS(fshelpers.get(i).getSMSFriendMobile(), message);
        }
    }


    private void sendSMS(String phoneNumber, String message) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // This also covers getFriend returning null when no usable contact was found.
        if (phoneNumber == null || phoneNumber.isEmpty())
            return;
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent(DELIVERED), 0);

        //---when the SMS has been sent---
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        break;
                    default:
                        break;
                }
                unregisterReceiver(this);
            }
        }, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        break;
                    default:
                        break;
                }
                unregisterReceiver(this);
            }
        }, new IntentFilter(DELIVERED));

        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
    }

    /**
     * run() is called directly, so the contact query and the send happen on the calling thread,
     * which is the main thread here.
     */
    public void sendSMSThread(final String message) {
        Runnable r = new Runnable() {
            public void run() {
                sendSMS(getFriend(), message);
            }
        };
        r.run();
    }

    public void sendSMSThreadForSMSHelpers(final ArrayList<FriendSMS> fsmslist, final String message) {
        Runnable r = new Runnable() {
            public void run() {
                sendSMSHelpers(fsmslist, message);
            }
        };
        r.run();
    }

    protected void callAlarmScheduleService() {

        // An explicit broadcast to AlarmServiceBroadcastReciever. The early exit, onResume,
        // onBackPressed, onPause and every onActivityResult branch send it; stopAlarm does not.
        Intent AlarmServiceIntent = new Intent(this, AlarmServiceBroadcastReciever.class);
        sendBroadcast(AlarmServiceIntent, null);
    }

    protected void playWinnerMusic() {
        try {

            winnerPlayer = new MediaPlayer();
            winnerPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Uses the same log volume mapping as startAlarm, on the music stream that
            // setVolumeStartMax has raised. The applause loops until onBackPressed, stopAlarm or
            // onDestroy stops and releases winnerPlayer.
            int volumeInteger = pref.get("alarmAlertVolume", 100);
            float mvolume = (float) (1 - (Math.log(100 - volumeInteger) / Math.log(100)));
            winnerPlayer.setVolume(mvolume, mvolume);
            winnerPlayer.setDataSource(this,
                    Uri.parse("android.resource://com.syverio.alarmrun/2131165184"));
            winnerPlayer.setLooping(true);
            winnerPlayer.prepare();
            winnerPlayer.start();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns false at the first string missing from superset; an empty subset returns true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    private void heartDecrease(){
        List<ModelGameEngine> mges = ModelGameEngine.find(ModelGameEngine.class, "OPTIONTITLE = ?", "hearts");
        // With no hearts row yet, one is created with 2 hearts and nothing is subtracted on this
        // call.
        if(mges.size()==0){
            ModelGameEngine mge = new ModelGameEngine("hearts", 2);
            mge.save();
        }else{
            int heart = Integer.valueOf(mges.get(0).getOption_value());
            // An existing count of 0 is left alone, and no new timestamp is written.
            if(heart==0)
                return;
            heart--;
            if(heart<0)
                heart=0;
            mges.get(0).setOption_value(heart);
            mges.get(0).save();
            // When the count reaches zero, for example when 1 drops to 0, today's millisecond
            // value is stored under "LZHT". The row is created if missing, otherwise overwritten.
            if(heart==0){
                CDateManupulation cdm = new CDateManupulation();
                List<ModelGameEngine> mgedata = ModelGameEngine.find(ModelGameEngine.class, "OPTIONTITLE = ?", "LZHT");
                if(mgedata.size() == 0){
                    ModelGameEngine mgesingledate = new ModelGameEngine("LZHT", cdm.getTodayMillisecond());
                    mgesingledate.save();
                }else{
                    mgedata.get(0).setOption_value(cdm.getTodayMillisecond());
                    mgedata.get(0).save();
                }
            }
        }
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Needs an active network that is connected; a network that is present but still
        // connecting counts as offline.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Set in onResume and used in onActivityResult to pass results on to the Facebook helper.
     */
    SimpleFacebook mSimpleFacebook;
}
