/*
 * Plays the bundled tracks one at a time and lets the user apply the selected track as the
 * ringtone, alarm tone, notification tone or a contact's ringtone, or apply the matching image as
 * wallpaper. selectedIndex is the shared cursor. Playback, the previous and next buttons, the save
 * methods, setWallpaper and onActivityResult all read it to index toneResIds, toneNames,
 * toneDivisors and wallpaperResIds, so those arrays must stay in the same order and length.
 * Tapping the options button shows an interstitial when one is ready, then the options dialog.
 * Tone options need the runtime permissions and system write-settings access before the
 * confirmation dialog opens, and that dialog's accept button dispatches on pendingAction. Each
 * tone save copies the raw resource to an app file, registers it with MediaStore (a DATA path
 * before API 29, a RELATIVE_PATH row from 29) and sets the matching default sound, while a
 * Runnable reposted on the handler keeps the seek bar in step with playback.
 */
package com.dalbeza.shivaringtonesangrah;

import crash.CrashHandler;
import utils.TimeUtils;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MPA extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Holds the banner AdView. onCreate clears its background when a network is available and
     * shows a placeholder drawable otherwise.
     */
    FrameLayout adContainer;
    private AdView bannerAd;
    /**
     * Null until loadInterstitialAd runs, and set back to null after the ad is hidden or fails to
     * display. That null lets showInterstitialOrDialog start a fresh load on a later tap.
     */
    private MaxInterstitialAd interstitialAd;
    private AdRequest adRequest;
    /**
     * Built in onCreate: contacts plus READ_MEDIA_AUDIO on API 33 and later, contacts plus
     * external storage read and write below that. It is static, so all instances share it and each
     * new instance overwrites it.
     */
    private static String[] permissions;
    /**
     * Each show method replaces its field with a new Dialog. The button listeners close the
     * current instance through these fields, so a field must point at the dialog its listeners
     * belong to.
     */
    private Dialog optionsDialog, setToneDialog, permissionDeniedDialog;
    ImageView openOptionsButton, backButton;
    private Bitmap wallpaperBitmap;
    /**
     * Static flag meaning playback is wanted: set when a track is prepared or the play button
     * starts it, cleared by the pause button or a stop. onResume and the dialog cancel and accept
     * paths restart the player only when it is set. A track the user paused therefore stays
     * paused, while one paused by the lifecycle or by showInterstitialOrDialog resumes.
     */
    private static boolean playbackActive;
    private SeekBar seekBar;
    private TextView titleText, positionText, durationText;
    private MediaPlayer mediaPlayer;
    private Button playButton, prevButton, nextButton;
    private TimeUtils timeFormatter;
    /**
     * pendingAction is the chosen option (1 ringtone, 2 alarm, 3 contact, 4 notification, 5
     * wallpaper) and decides both the confirmation text and what accept does. wallpaperTarget is
     * the target tab (0 home, 1 lock, 2 both). wallpaperFitMode is the fit tab (0 keeps the aspect
     * ratio at screen width, 1 stretches to the screen).
     */
    private static int pendingAction, wallpaperTarget, wallpaperFitMode;
    /**
     * One debounce time shared by the back, options and dialog buttons: a click less than 1000 ms
     * after the last accepted one is dropped. Example: options accepted at 5000 ms, then ringtone
     * tapped at 5600 ms is ignored, and at 6000 ms it passes because 6000 - 5000 is not below
     * 1000.
     */
    private long lastClickTime = 0;
    /**
     * Only progressUpdater is ever posted to this handler, so clearing all its callbacks and
     * messages stops the progress loop and nothing else.
     */
    private final Handler handler = new Handler();
    /**
     * Copied from MA.selectedPosition in onCreate and then changed only by the next and previous
     * buttons. Those buttons change it after calling playTrack with the new index.
     */
    private int selectedIndex = 0;
    private ImageView previewImage;
    /**
     * Raw audio for each entry. Position i here pairs with toneDivisors[i], toneNames[i] and
     * wallpaperResIds[i], so an insertion must be made at the same position in all four arrays.
     */
    private final int[] toneResIds = new int[]
    {
            R.raw.ek_baar_shri_bhole_bhandari,
            R.raw.har_bhola_har_har_mahadeva,
            R.raw.har_har_mahakaal,
            R.raw.hey_shambhu_baba,
            R.raw.kailash_ke_nivasi,
            R.raw.maha_mrutyunjay_mantra,
            R.raw.nagar_me_jogi_aaya,
            R.raw.om_namah_shivaya_1,
            R.raw.om_namah_shivaya_2,
            R.raw.rameshvaraya_shiva_rameshvaraya,
            R.raw.sabse_bada_hai_tera_naam,
            R.raw.shambhu_sharne_padi,
            R.raw.shiva_aaradhana,
            R.raw.shiva_aarti,
            R.raw.shiva_flute,
            R.raw.shiva_laheri,
            R.raw.shiva_mantra,
            R.raw.shiva_meri_puja,
            R.raw.shiva_shankar_ko_jisne_puja,
            R.raw.shiva_tandav_female,
            R.raw.shiva_tandav_male,
            R.raw.om_chant
    };
    /**
     * Used only by saveNotificationTone: the number of bytes kept is the resource's available()
     * count divided by this entry. Example: with 700000 bytes available and a divisor of 7, the
     * first 100000 bytes become the notification file. A zero entry would throw
     * ArithmeticException, which that method does not catch.
     */
    private final int[] toneDivisors = new int[]
    {
            7,//Ek Baar Shri Bhole Bhandari
            7,//Har Bhola Har Har Mahadeva
            6,//Har Har Mahakaal
            4,//Hey Shambhu Baba
            8,//Kailash Ke Nivasi
            7,//Maha Mrutyunjay Mantra
            6,//Nagar Me Jogi Aaya
            7,//Om Namah Shivaya-1
            6,//Om Namah Shivaya-2
            7,//Rameshvaraya Shiva Rameshvaraya
            3,//Sabse Bada Hai Tera Naam
            7,//Shambhu Sharne Padi
            5,//Shiva Aaradhana
            6,//Shiva Aarti
            6,//Shiva Flute
            14,//Shiva Laheri
            7,//Shiva Mantra
            4,//Shiva Meri Puja
            7,//Shiva Shankar Ko Jisne Puja
            4,//Shiva Tandav (Female)
            5,//Shiva Tandav (Male)
            2//Om Chant
    };
    /**
     * These names become the saved file names ("<name>.mp3") for ringtone, alarm and contact
     * tones. They are also matched against the MediaStore TITLE column when old rows of the same
     * kind are deleted on API 29, so renaming an entry changes which earlier rows that delete finds.
     */
    private final String[] toneNames = new String[]
    {
            "Ek Baar Shri Bhole Bhandari",
            "Har Bhola Har Har Mahadeva",
            "Har Har Mahakaal",
            "Hey Shambhu Baba",
            "Kailash Ke Nivasi",
            "Maha Mrutyunjay Mantra",
            "Nagar Me Jogi Aaya",
            "Om Namah Shivaya-1",
            "Om Namah Shivaya-2",
            "Rameshvaraya Shiva Rameshvaraya",
            "Sabse Bada Hai Tera Naam",
            "Shambhu Sharne Padi",
            "Shiva Aaradhana",
            "Shiva Aarti",
            "Shiva Flute",
            "Shiva Laheri",
            "Shiva Mantra",
            "Shiva Meri Puja",
            "Shiva Shankar Ko Jisne Puja",
            "Shiva Tandav (Female)",
            "Shiva Tandav (Male)",
            "Om Chant"
    };
    /**
     * Images for the preview and for setWallpaper, indexed by selectedIndex like the tone arrays.
     * It needs at least as many entries as toneResIds, because the next and previous buttons are
     * bounded by that array's length.
     */
    private final int[] wallpaperResIds = new int[]
    {
            R.drawable.wc_1,
            R.drawable.wc_2,
            R.drawable.wc_3,
            R.drawable.wc_4,
            R.drawable.wc_5,
            R.drawable.wc_6,
            R.drawable.wc_7,
            R.drawable.wc_8,
            R.drawable.wc_9,
            R.drawable.wc_10,
            R.drawable.wc_11,
            R.drawable.wc_12,
            R.drawable.wc_13,
            R.drawable.wc_14,
            R.drawable.wc_15,
            R.drawable.wc_16,
            R.drawable.wc_17,
            R.drawable.wc_18,
            R.drawable.wc_19,
            R.drawable.wc_20,
            R.drawable.wc_21,
            R.drawable.wc_22
    };
    /**
     * Filled by setWallpaper from the default display. If reading the size throws, they keep their
     * old values, which are 0 on first use. A zero size then makes the bitmap scaling throw, and
     * the outer catch only logs it.
     */
    private int screenWidth = 0, screenHeight = 0;
    /**
     * Reposts itself every 100 ms, so it runs until it is removed from the handler. It
     * dereferences mediaPlayer, which is why every path that releases or resets the player removes
     * it. Both callers of startProgressUpdates remove it first, so only one chain is queued.
     */
    private final Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            // Both values are milliseconds. The formatter turns each into display text and a
            // percentage, used as progress on a seek bar whose maximum onPrepared fixes at 100.
            long durationMillis = mediaPlayer.getDuration();
            long positionMillis = mediaPlayer.getCurrentPosition();
            durationText.setText(timeFormatter.formatTime(durationMillis));
            positionText.setText(timeFormatter.formatTime(positionMillis));

            int progress = timeFormatter.getProgressPercentage(positionMillis, durationMillis);
            seekBar.setProgress(progress);
            handler.postDelayed(this, 100); //Update every 100ms
        }
    };

    /**
     * This writes part of the selected tone, sized by toneDivisors, to a notification file,
     * registers it with MediaStore and makes it the default notification sound. It returns false
     * on read, write, insert or copy failure. A failure while setting the default is only logged,
     * and true is still returned.
     */
    private boolean saveNotificationTone(int ringToneId)
    {
        try
        {
            File saveFile;
            ContentResolver ringContentResolver;
            Uri ringtoneMediaContentUri;
            Uri newUri = null;
            // The parameter is overwritten here, so the tone always comes from selectedIndex and
            // the value the caller passes has no effect.
            ringToneId = toneResIds[selectedIndex];
            InputStream inputStream = getBaseContext().getResources().openRawResource(ringToneId);
            byte[] readFile;
            try (inputStream)
            {
                // Only a part of the track is kept for the notification tone
                int resourceSize = inputStream.available() / toneDivisors[selectedIndex];
                // The buffer is sized to the divided count, so the file holds the leading part of
                // the track and not a slice from its middle.
                readFile = new byte[resourceSize];
                inputStream.read(readFile);
                inputStream.close();
            }
            catch (IOException ignored)
            {
                return false;
            }
            // Unlike ringtone and alarm files, which are named after the track, notification files
            // carry the clock value in their name. Each save therefore creates a new file instead
            // of rewriting the previous one; a clock reading of 123456 gives Nt123456.mp3.
            String title = "Nt" + System.currentTimeMillis() + ".mp3";
            // The app-specific Notifications folder on external storage. The app can write its own
            // files there without a storage permission.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS), title);
            String filePath = file.getPath();
            try
            {
                // FileOutputStream creates a missing file and truncates an existing one, so a
                // rewrite under the same path replaces the old bytes.
                if (!file.exists())
                {
                    file.createNewFile();
                }
                try (FileOutputStream fos = new FileOutputStream(filePath))
                {
                    fos.write(readFile);
                    fos.flush();
                }
            }
            catch (FileNotFoundException ignored)
            {
                return false;
            }
            catch (IOException ignored)
            {
                return false;
            }
            // Broadcasts a scan request for the written path so the platform media scanner can
            // index the file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(filePath));
            sendBroadcast(intent);
            saveFile = new File(filePath);
            ringContentResolver = getApplicationContext().getContentResolver();
            ContentValues values = new ContentValues();
            // From API 29 the row is described by RELATIVE_PATH and the bytes are streamed into
            // the MediaStore file later. Before 29 the DATA column points MediaStore at the file
            // already written here.
            if (Build.VERSION.SDK_INT >= 29)
            {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_NOTIFICATIONS);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            }
            else
            {
                values.put(MediaStore.MediaColumns.DATA, saveFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, title);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            }
            if (Build.VERSION.SDK_INT < 29)
            {
                // getContentUriForPath chooses the internal or external audio table from the path.
                // Deleting any row with the same DATA value first keeps a re-registered path from
                // ending up with two rows.
                ringtoneMediaContentUri = MediaStore.Audio.Media.getContentUriForPath(saveFile.getAbsolutePath());
                if (ringtoneMediaContentUri != null)
                {
                    ringContentResolver.delete(ringtoneMediaContentUri,
                            MediaStore.MediaColumns.DATA + "=\"" + saveFile.getAbsolutePath() + "\"", null);
                }
                ringtoneMediaContentUri = MediaStore.Audio.Media.getContentUriForPath(saveFile.getAbsolutePath());
                if (ringtoneMediaContentUri != null)
                {
                    // A null result means MediaStore refused the row, and the save reports failure
                    // before touching any default.
                    newUri = ringContentResolver.insert(ringtoneMediaContentUri, values);
                    if (newUri == null)
                    {
                        return false;
                    }
                    try
                    {
                        // Setting a default sound needs write-settings access, which the options
                        // dialog checks before this flow can start. A SecurityException or any
                        // other throwable here is only logged.
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
                        if (newUri != null)
                        {
                            // The same Uri string is also written straight into the
                            // NOTIFICATION_SOUND system setting.
                            Settings.System.putString(ringContentResolver, Settings.System.NOTIFICATION_SOUND, newUri.toString());
                        }
                    }
                    catch (Throwable t)
                    {
                        Log.e("MPA", String.valueOf(t));
                    }
                }
                // True is returned even when getContentUriForPath gave null and no row was
                // inserted or set as default.
                return true;
            }
            else
            {
                // Only on API 29 are earlier rows of the same kind titled with the tone name removed
                // before inserting.
                if (Build.VERSION.SDK_INT == 29)
                {
                    // The selection matches the TITLE column against the bare tone name, bound
                    // through the ? argument, and requires the IS_NOTIFICATION flag to be 1.
                    ringContentResolver.delete(MediaStore.Audio.Media.getContentUri("external_primary"),
                            MediaStore.MediaColumns.TITLE + " = ? AND " + MediaStore.Audio.Media.IS_NOTIFICATION + " = 1",
                            new String[]{toneNames[selectedIndex]});
                }
                // Inserting on the primary external volume makes MediaStore create the backing
                // file under Notifications and return its Uri. The bytes are copied into it next.
                newUri = ringContentResolver.insert(MediaStore.Audio.Media.getContentUri("external_primary"), values);
                if (newUri == null)
                {
                    return false;
                }
                try
                {
                    // The app file written above is read whole into memory and copied into the
                    // MediaStore file behind newUri. The app copy is not deleted, so both files
                    // remain.
                    try (OutputStream out = ringContentResolver.openOutputStream(newUri))
                    {
                        // The length is cast to int and the whole file goes into one array. For
                        // the notification tone that length is the shortened part, not the full
                        // track.
                        int size = (int) saveFile.length();
                        byte[] bytes = new byte[size];
                        try
                        {
                            try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(saveFile)))
                            {
                                buf.read(bytes, 0, bytes.length);
                            }
                            out.write(bytes);
                            out.close();
                            out.flush();
                        }
                        catch (IOException ignored)
                        {
                            return false;
                        }
                    }
                    catch (Exception ignored)
                    {
                        // A null stream from openOutputStream makes write throw
                        // NullPointerException, which lands here with any other open or copy
                        // failure and returns false.
                        return false;
                    }
                    try
                    {
                        // On this path the defaults are set only after the bytes are in place. As
                        // before, failures are logged and true is still returned.
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
                        Settings.System.putString(ringContentResolver, Settings.System.NOTIFICATION_SOUND, newUri.toString());
                    }
                    catch (Throwable t)
                    {
                        Log.e("MPA", String.valueOf(t));
                    }
                    return true;
                }
                catch (NullPointerException ex)
                {
                    return false;
                }
            }
        }
        catch (NullPointerException ex)
        {
            // Only NullPointerException is caught at this level. Other runtime exceptions reach
            // the caller, whose catch in the accept handler logs them.
            return false;
        }
    }
    /**
     * Follows the same steps as saveNotificationTone but copies the whole track, names the file
     * after toneNames, stores it under Ringtones with IS_RINGTONE and makes it the default phone
     * ringtone. Before API 29 it also clears IS_MUSIC. It returns false on a read, write, insert
     * or copy failure, while a failure setting the default is logged and still returns true.
     */
    public boolean saveRingtone(int ringToneId)
    {
        try
        {
            File saveFile;
            ContentResolver ringContentResolver;
            Uri ringtoneMediaContentUri;
            Uri newUri = null;
            ringToneId = toneResIds[selectedIndex];
            InputStream inputStream = getBaseContext().getResources().openRawResource(ringToneId);
            byte[] readFile;
            try (inputStream)
            {
                // The full available() count is kept here, unlike the notification tone's divided
                // size.
                int resourceSize = inputStream.available();
                readFile = new byte[resourceSize];
                inputStream.read(readFile);
                inputStream.close();
            }
            catch (IOException ignored)
            {
                return false;
            }
            // The name is fixed per track, so saving the same track again rewrites the same app
            // file; index 2 writes "Har Har Mahakaal.mp3".
            String title = toneNames[selectedIndex] + ".mp3";
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_RINGTONES), title);
            String filePath = file.getPath();
            try
            {
                if (!file.exists())
                {
                    file.createNewFile();
                }
                try (FileOutputStream fos = new FileOutputStream(filePath))
                {
                    fos.write(readFile);
                    fos.flush();
                }
            }
            catch (FileNotFoundException ignored)
            {
                return false;
            }
            catch (IOException ignored)
            {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(filePath));
            sendBroadcast(intent);
            saveFile = new File(filePath);
            ringContentResolver = getApplicationContext().getContentResolver();
            ContentValues values = new ContentValues();
            if (Build.VERSION.SDK_INT >= 29)
            {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                // RELATIVE_PATH puts the MediaStore copy in the shared Ringtones folder, while the
                // app copy stays in the app-specific folder.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            }
            else
            {
                values.put(MediaStore.MediaColumns.DATA, saveFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, title);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            }
            if (Build.VERSION.SDK_INT < 29)
            {
                ringtoneMediaContentUri = MediaStore.Audio.Media.getContentUriForPath(saveFile.getAbsolutePath());
                if (ringtoneMediaContentUri != null)
                {
                    // Because the path is fixed per track, this removes the row that an earlier
                    // save of the same track registered, so repeated saves before API 29 keep one
                    // row per track.
                    ringContentResolver.delete(ringtoneMediaContentUri,
                            MediaStore.MediaColumns.DATA + "=\"" + saveFile.getAbsolutePath() + "\"", null);
                }
                ringtoneMediaContentUri = MediaStore.Audio.Media.getContentUriForPath(saveFile.getAbsolutePath());
                if (ringtoneMediaContentUri != null)
                {
                    newUri = ringContentResolver.insert(ringtoneMediaContentUri, values);
                    if (newUri == null)
                    {
                        return false;
                    }
                    try
                    {
                        // The default ringtone is set through RingtoneManager and then written
                        // again directly into Settings.System.RINGTONE with the same Uri.
                        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                        if (newUri != null)
                        {
                            Settings.System.putString(ringContentResolver, Settings.System.RINGTONE, newUri.toString());
                        }
                    }
                    catch (Throwable t)
                    {
                        Log.e("MPA", String.valueOf(t));
                    }
                }
                return true;
            }
            else
            {
                // Only API 29 deletes earlier IS_RINGTONE rows whose TITLE equals the tone name.
                // On 30 and later the insert runs without any delete.
                if (Build.VERSION.SDK_INT == 29)
                {
                    ringContentResolver.delete(MediaStore.Audio.Media.getContentUri("external_primary"),
                            MediaStore.MediaColumns.TITLE + " = ? AND " + MediaStore.Audio.Media.IS_RINGTONE + " = 1",
                            new String[]{toneNames[selectedIndex]});
                }
                newUri = ringContentResolver.insert(MediaStore.Audio.Media.getContentUri("external_primary"), values);
                if (newUri == null)
                {
                    return false;
                }
                try
                {
                    try (OutputStream out = ringContentResolver.openOutputStream(newUri))
                    {
                        int size = (int) saveFile.length();
                        byte[] bytes = new byte[size];
                        try
                        {
                            // The path string and the File form used by the other save methods
                            // open the same app file.
                            try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(saveFile.getAbsolutePath())))
                            {
                                buf.read(bytes, 0, bytes.length);
                            }
                            out.write(bytes);
                            out.close();
                            out.flush();
                        }
                        catch (IOException ignored)
                        {
                            return false;
                        }
                    }
                    catch (Exception ignored)
                    {
                        return false;
                    }
                    try
                    {
                        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                        Settings.System.putString(ringContentResolver, Settings.System.RINGTONE, newUri.toString());
                    }
                    catch (Throwable t)
                    {
                        Log.e("MPA", String.valueOf(t));
                    }
                    return true;
                }
                catch (NullPointerException ex)
                {
                    return false;
                }
            }
        }
        catch (NullPointerException ex)
        {
            return false;
        }
    }
    /**
     * The alarm version of saveRingtone: the whole track, a file under Alarms named after the
     * tone, the IS_ALARM flag, and the default alarm alert set through RingtoneManager and
     * Settings.System.ALARM_ALERT. Return values follow the same rules, and the caller opens the
     * system alarm screen after a successful save.
     */
    private boolean saveAlarmTone(int ringToneId)
    {
        try
        {
            File saveFile;
            ContentResolver ringContentResolver;
            Uri ringtoneMediaContentUri;
            Uri newUri = null;
            ringToneId = toneResIds[selectedIndex];
            InputStream inputStream = getBaseContext().getResources().openRawResource(ringToneId);
            byte[] readFile;
            try (inputStream)
            {
                int resourceSize = inputStream.available();
                readFile = new byte[resourceSize];
                inputStream.read(readFile);
                inputStream.close();
            }
            catch (IOException ignored)
            {
                return false;
            }
            String title = toneNames[selectedIndex] + ".mp3";
            // The Alarms folder in app storage shares file names with the Ringtones folder but is
            // a separate directory, so alarm and ringtone saves of one track do not overwrite each
            // other.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_ALARMS), title);
            String filePath = file.getPath();
            try
            {
                if (!file.exists())
                {
                    file.createNewFile();
                }
                try (FileOutputStream fos = new FileOutputStream(filePath))
                {
                    fos.write(readFile);
                    fos.flush();
                }
            }
            catch (FileNotFoundException ignored)
            {
                return false;
            }
            catch (IOException ignored)
            {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(filePath));
            sendBroadcast(intent);
            saveFile = new File(filePath);
            ringContentResolver = getApplicationContext().getContentResolver();
            ContentValues values = new ContentValues();
            if (Build.VERSION.SDK_INT >= 29)
            {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_ALARMS);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
            }
            else
            {
                values.put(MediaStore.MediaColumns.DATA, saveFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, title);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
            }
            if (Build.VERSION.SDK_INT < 29)
            {
                ringtoneMediaContentUri = MediaStore.Audio.Media.getContentUriForPath(saveFile.getAbsolutePath());
                if (ringtoneMediaContentUri != null)
                {
                    // Before API 29, as in the other save methods, the row for this exact path is
                    // deleted before the new one is inserted.
                    ringContentResolver.delete(ringtoneMediaContentUri,
                            MediaStore.MediaColumns.DATA + "=\"" + saveFile.getAbsolutePath() + "\"", null);
                }
                ringtoneMediaContentUri = MediaStore.Audio.Media.getContentUriForPath(saveFile.getAbsolutePath());
                if (ringtoneMediaContentUri != null)
                {
                    newUri = ringContentResolver.insert(ringtoneMediaContentUri, values);
                    if (newUri == null)
                    {
                        return false;
                    }
                    try
                    {
                        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM, newUri);
                        if (newUri != null)
                        {
                            Settings.System.putString(ringContentResolver, Settings.System.ALARM_ALERT, newUri.toString());
                        }
                    }
                    catch (Throwable t)
                    {
                        Log.e("MPA", String.valueOf(t));
                    }
                }
                return true;
            }
            else
            {
                // The API 29 cleanup here matches on the IS_ALARM flag, so it leaves ringtone and
                // notification rows of the same title alone.
                if (Build.VERSION.SDK_INT == 29)
                {
                    ringContentResolver.delete(MediaStore.Audio.Media.getContentUri("external_primary"),
                            MediaStore.MediaColumns.TITLE + " = ? AND " + MediaStore.Audio.Media.IS_ALARM + " = 1",
                            new String[]{toneNames[selectedIndex]});
                }
                newUri = ringContentResolver.insert(MediaStore.Audio.Media.getContentUri("external_primary"), values);
                if (newUri == null)
                {
                    return false;
                }
                try
                {
                    try (OutputStream out = ringContentResolver.openOutputStream(newUri))
                    {
                        int size = (int) saveFile.length();
                        byte[] bytes = new byte[size];
                        try
                        {
                            try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(saveFile)))
                            {
                                buf.read(bytes, 0, bytes.length);
                            }
                            out.write(bytes);
                            out.close();
                            out.flush();
                        }
                        catch (IOException ignored)
                        {
                            return false;
                        }
                    }
                    catch (Exception ignored)
                    {
                        return false;
                    }
                    try
                    {
                        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM, newUri);
                        Settings.System.putString(ringContentResolver, Settings.System.ALARM_ALERT, newUri.toString());
                    }
                    catch (Throwable t)
                    {
                        Log.e("MPA", String.valueOf(t));
                    }
                    return true;
                }
                catch (NullPointerException ex)
                {
                    return false;
                }
            }
        }
        catch (NullPointerException ex)
        {
            return false;
        }
    }
    /**
     * Switches the single MediaPlayer to the track at index and starts it asynchronously; callers
     * update selectedIndex themselves. Progress updates stop first so that none reads the player
     * while it has no prepared source, and they restart from onPrepared. Errors opening or
     * preparing are only logged, which leaves the player reset and silent.
     */
    public void playTrack(int index)
    {
        // setDataSource takes its own copy of the descriptor, so afd is closed when this block
        // ends.
        try (AssetFileDescriptor afd = getResources().openRawResourceFd(toneResIds[index]))
        {
            handler.removeCallbacks(progressUpdater);
            handler.removeCallbacksAndMessages(null);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            // The listener is registered just after prepareAsync and is still in time, because
            // onPrepared is delivered later on the looper of the thread that created the player,
            // not inside this call.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    mp.start();
                    // Marks playback as wanted, which onResume and the dialog paths check before
                    // restarting.
                    playbackActive = true;
                    // Uses the captured index, not selectedIndex, so the title matches the track
                    // that was prepared even though the buttons update selectedIndex after this
                    // call.
                    String displayName = toneNames[index];
                    titleText.setText(displayName);
                    playButton.setBackgroundResource(R.drawable.ic_pause);
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    startProgressUpdates();
                }
            });
        }
        catch (IllegalArgumentException | IllegalStateException | IOException e)
        {
            Log.e("MPA", String.valueOf(e));
        }
    }
    /**
     * The first update runs 100 ms later. Calling this while the runnable is still queued would
     * start a second chain, so both callers remove it first.
     */
    public void startProgressUpdates()
    {
        handler.postDelayed(progressUpdater, 100); //Update every 100ms
    }
    /**
     * Completion replays selectedIndex, so the current track loops instead of moving on to the
     * next one.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        playTrack(selectedIndex);
    }
    /**
     * Left empty, so dragging moves only the thumb; the seek is applied once in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }
    /**
     * Stops the automatic updates so they cannot pull the thumb back while the user is dragging
     * it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        handler.removeCallbacks(progressUpdater);
    }
    /**
     * Converts the 0 to 100 progress back to a position through the formatter, seeks there and
     * then restarts the updates from the new position.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        handler.removeCallbacks(progressUpdater);
        int duration = mediaPlayer.getDuration();
        int progress = seekBar.getProgress();
        int seekTo = timeFormatter.progressToPosition(progress, duration);
        mediaPlayer.seekTo(seekTo);
        startProgressUpdates();
    }
    /**
     * Shows the non-cancelable confirmation dialog for pendingAction with the banner paused. For
     * wallpaper on API 24 and later it also shows two tab rows whose selections feed
     * wallpaperTarget and wallpaperFitMode. Accept runs the action for pendingAction. Except for
     * the contact option, it then dismisses the dialog and restarts playback if it was wanted; the
     * contact option leaves the dialog open until onActivityResult finishes.
     */
    private void showSetToneDialog()
    {
        try
        {
            if (bannerAd != null)
            {
                bannerAd.pause();
            }
            setToneDialog = new Dialog(MPA.this, R.style.Theme_ShivaRingtonesAngrah);
            setToneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setToneDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setToneDialog.setContentView(R.layout.dialog_set_ringtone);
            setToneDialog.setTitle("");
            setToneDialog.setCanceledOnTouchOutside(false);
            // Back and outside taps cannot close it, so the only ways out are cancel and accept,
            // and both restore playback.
            setToneDialog.setCancelable(false);
            setToneDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            setToneDialog.show();
            TextView confirmationText = setToneDialog.findViewById(R.id.confirmationText);
            // Values 1 to 5 choose the message. Any other value leaves the layout's own text.
            if (pendingAction == 1)
            {
                confirmationText.setText(getResources().getString(R.string.s10));
            }
            else if (pendingAction == 2)
            {
                confirmationText.setText(getResources().getString(R.string.s11));
            }
            else if (pendingAction == 3)
            {
                confirmationText.setText(getResources().getString(R.string.s12));
            }
            else if (pendingAction == 4)
            {
                confirmationText.setText(getResources().getString(R.string.s13));
            }
            else if (pendingAction == 5)
            {
                confirmationText.setText(getResources().getString(R.string.s14));
                // WallpaperManager can target home and lock separately only from API 24, so below
                // that the tab rows stay hidden and setWallpaper ignores both values.
                if (Build.VERSION.SDK_INT >= 24)
                {
                    RelativeLayout fitTypeLayout = setToneDialog.findViewById(R.id.fitTypeLayout);
                    fitTypeLayout.setVisibility(View.VISIBLE);
                    RelativeLayout setWallpaperLayout = setToneDialog.findViewById(R.id.setWallpaperLayout);
                    setWallpaperLayout.setVisibility(View.VISIBLE);
                    TabLayout tabLayoutSetWallpaper = setToneDialog.findViewById(R.id.tabLayoutSetWallpaper);
                    // The initial tab is read now because onTabSelected fires only on a change.
                    // Without this, an untouched dialog would keep the static value left by an
                    // earlier dialog.
                    wallpaperTarget = tabLayoutSetWallpaper.getSelectedTabPosition();
                    tabLayoutSetWallpaper.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
                    {
                        @Override
                        public void onTabReselected(TabLayout.Tab tab)
                        {

                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab)
                        {
                            // Positions 0, 1 and 2 map to the same numbers; any other position
                            // keeps the previous value.
                            switch (tab.getPosition())
                            {
                                case 0:
                                    wallpaperTarget = 0;
                                    break;
                                case 1:
                                    wallpaperTarget = 1;
                                    break;
                                case 2:
                                    wallpaperTarget = 2;
                                    break;
                            }
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab)
                        {
                        }
                    });
                    TabLayout tabLayoutType = setToneDialog.findViewById(R.id.tabLayoutType);
                    // The fit tab is read up front for the same reason as the target tab, so mode
                    // 0 or 1 is set even if the user never touches it.
                    wallpaperFitMode = tabLayoutType.getSelectedTabPosition();
                    tabLayoutType.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
                    {
                        @Override
                        public void onTabReselected(TabLayout.Tab tab)
                        {

                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab)
                        {
                            switch (tab.getPosition())
                            {
                                case 0:
                                    wallpaperFitMode = 0;
                                    break;
                                case 1:
                                    wallpaperFitMode = 1;
                                    break;
                            }
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab)
                        {
                        }
                    });
                }
            }
            Button cancelRingtone = setToneDialog.findViewById(R.id.cancelRingtone);
            cancelRingtone.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Cancel shares the 1000 ms debounce, then restores the banner and
                        // restarts the player only if playbackActive is still set.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        setToneDialog.dismiss();
                        if (bannerAd != null)
                        {
                            bannerAd.resume();
                        }
                        if (playbackActive && mediaPlayer != null)
                        {
                            mediaPlayer.start();
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("MPA", String.valueOf(e));
                    }
                }
            });
            Button acceptRingtone = setToneDialog.findViewById(R.id.acceptRingtone);
            acceptRingtone.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The thread does nothing but post the work back with runOnUiThread, so every
                    // save, dialog and toast call below runs on the main thread.
                    Thread thread = new Thread()
                    {
                        @Override
                        public void run()
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        // The debounce is checked inside the posted runnable, so a
                                        // double tap still starts two threads, but the second
                                        // runnable returns here.
                                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                                        lastClickTime = SystemClock.elapsedRealtime();
                                        if (pendingAction == 1)//For ringtone
                                        {
                                            // A failed save shows no toast but still closes the
                                            // dialog and restarts playback.
                                            if (saveRingtone(toneResIds[selectedIndex]))
                                            {
                                                Toast.makeText(getApplicationContext(), "Ringtone has been set!", Toast.LENGTH_SHORT).show();
                                            }
                                            setToneDialog.dismiss();
                                            if (bannerAd != null)
                                            {
                                                bannerAd.resume();
                                            }
                                            if (playbackActive && mediaPlayer != null)
                                            {
                                                mediaPlayer.start();
                                            }
                                        }
                                        else if (pendingAction == 2)//For set alarm
                                        {
                                            if (saveAlarmTone(toneResIds[selectedIndex]))
                                            {
                                                Toast.makeText(getApplicationContext(), "Alarm tone has been set!", Toast.LENGTH_SHORT).show();
                                            }
                                            setToneDialog.dismiss();
                                            if (playbackActive && mediaPlayer != null)
                                            {
                                                mediaPlayer.start();
                                            }
                                            try
                                            {
                                                // FLAG_ACTIVITY_NEW_TASK is needed because the alarm
                                                // screen is started from the application context,
                                                // not from this activity. A device with no alarm app
                                                // only logs.
                                                Intent alarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
                                                alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                getApplicationContext().startActivity(alarmIntent);
                                            }
                                            catch (ActivityNotFoundException e)
                                            {
                                                Log.e("MPA", String.valueOf(e));
                                            }
                                        }
                                        else if (pendingAction == 3)//For set ringtone to contact
                                        {
                                            // This case only launches the picker; the file copy
                                            // and the contact update happen in onActivityResult
                                            // under request code 4.
                                            pickContact();
                                        }
                                        else if (pendingAction == 4)//For set notification
                                        {
                                            if (saveNotificationTone(toneResIds[selectedIndex]))
                                            {
                                                Toast.makeText(getApplicationContext(), "Notification tone has been set!", Toast.LENGTH_SHORT).show();
                                            }
                                            setToneDialog.dismiss();
                                            if (bannerAd != null)
                                            {
                                                bannerAd.resume();
                                            }
                                            if (playbackActive && mediaPlayer != null)
                                            {
                                                mediaPlayer.start();
                                            }
                                        }
                                        else if (pendingAction == 5)//For set wallpaper
                                        {
                                            // setWallpaper reads wallpaperTarget and
                                            // wallpaperFitMode, which the tabs in this dialog set.
                                            setWallpaper();
                                            setToneDialog.dismiss();
                                            if (bannerAd != null)
                                            {
                                                bannerAd.resume();
                                            }
                                            if (playbackActive && mediaPlayer != null)
                                            {
                                                mediaPlayer.start();
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e("MPA", String.valueOf(e));
                                    }
                                }
                            });
                        }
                    };
                    thread.start();
                }
            });
        }
        catch (NullPointerException ex)
        {
            // Only NullPointerException is caught, for example when a view id is missing from the
            // dialog layout, and the dialog may already be showing when it is thrown.
            Log.e("MPA", String.valueOf(ex));
        }
    }
    /**
     * Opens the system contact picker. Request code 4 is the value onActivityResult checks before
     * copying the tone and updating the chosen contact. If no picker exists, the error is only
     * logged and the confirmation dialog stays open.
     */
    private void pickContact()
    {
        try
        {
            int RESULT_PICK_CONTACT = 4;
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, RESULT_PICK_CONTACT);
        }
        catch (Exception e)
        {
            Log.e("MPA", String.valueOf(e));
        }
    }
    /**
     * Handles two results. Code 3 comes back from the write-settings screen and only reports
     * whether access is now granted. Code 4 with RESULT_OK comes from the contact picker: it saves
     * the whole selected track as a ringtone file and MediaStore row, then writes that row's Uri
     * as the picked contact's CUSTOM_RINGTONE without changing the default ringtone. An exception
     * while saving returns before the contact is touched, and the contact step runs in its own try
     * with the cursor closed in finally.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        File saveFile;
        ContentResolver ringContentResolver;
        Uri ringtoneMediaContentUri;
        Uri newUri = null;
        Cursor cursor = null;
        try
        {
            super.onActivityResult(requestCode, resultCode, data);
            // After the settings screen the user has to tap the option again; nothing resumes on
            // its own.
            if (requestCode == 3)
            {
                if (Settings.System.canWrite(this))
                {
                    Toast.makeText(this, "System settings changed, Please click again for use it!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(this, "Please enable system settings for use it!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Cancelled picks and other request codes stop here and leave the confirmation dialog
            // showing.
            if (requestCode != 4 || resultCode != RESULT_OK)
            {
                return;
            }
            int ringToneId = toneResIds[selectedIndex];
            InputStream inputStream = getBaseContext().getResources().openRawResource(ringToneId);
            byte[] readFile;
            try (inputStream)
            {
                int resourceSize = inputStream.available();
                readFile = new byte[resourceSize];
                inputStream.read(readFile);
                inputStream.close();
            }
            catch (IOException ignored)
            {
                return;
            }
            String title = toneNames[selectedIndex] + ".mp3";
            // Same folder and name as saveRingtone, so a contact save of a track rewrites the app
            // file that the ringtone save uses.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_RINGTONES), title);
            String filePath = file.getPath();
            try
            {
                if (!file.exists())
                {
                    file.createNewFile();
                }
                try (FileOutputStream fos = new FileOutputStream(filePath))
                {
                    fos.write(readFile);
                    fos.flush();
                }
            }
            catch (FileNotFoundException ignored)
            {
                return;
            }
            catch (IOException ignored)
            {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(filePath));
            sendBroadcast(intent);
            saveFile = new File(filePath);
            ringContentResolver = getApplicationContext().getContentResolver();
            ContentValues values = new ContentValues();
            if (Build.VERSION.SDK_INT >= 29)
            {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            }
            else
            {
                values.put(MediaStore.MediaColumns.DATA, saveFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, title);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            }
            if (Build.VERSION.SDK_INT < 29)
            {
                ringtoneMediaContentUri = MediaStore.Audio.Media.getContentUriForPath(saveFile.getAbsolutePath());
                if (ringtoneMediaContentUri != null)
                {
                    ringContentResolver.delete(ringtoneMediaContentUri,
                            MediaStore.MediaColumns.DATA + "=\"" + saveFile.getAbsolutePath() + "\"", null);
                }
                // Before API 29 the insert result is not checked, so newUri can stay null. The
                // contact is then updated without CUSTOM_RINGTONE.
                ringtoneMediaContentUri = MediaStore.Audio.Media.getContentUriForPath(saveFile.getAbsolutePath());
                if (ringtoneMediaContentUri != null)
                {
                    newUri = ringContentResolver.insert(ringtoneMediaContentUri, values);
                }
            }
            else
            {
                if (Build.VERSION.SDK_INT == 29)
                {
                    ringContentResolver.delete(MediaStore.Audio.Media.getContentUri("external_primary"),
                            MediaStore.MediaColumns.TITLE + " = ? AND " + MediaStore.Audio.Media.IS_RINGTONE + " = 1",
                            new String[]{toneNames[selectedIndex]});
                }
                newUri = ringContentResolver.insert(MediaStore.Audio.Media.getContentUri("external_primary"), values);
                // Without an inserted entry the contact is still updated, only without a custom ringtone
                if (newUri != null)
                {
                    try (OutputStream out = ringContentResolver.openOutputStream(newUri))
                    {
                        int size = (int) saveFile.length();
                        byte[] bytes = new byte[size];
                        try
                        {
                            try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(saveFile)))
                            {
                                buf.read(bytes, 0, bytes.length);
                            }
                            out.write(bytes);
                            out.close();
                            out.flush();
                        }
                        catch (IOException ex)
                        {
                            Log.e("MPA", String.valueOf(ex));
                            return;
                        }
                    }
                    catch (Exception ignored)
                    {
                        return;
                    }
                }
            }
        }
        catch (NullPointerException ex)
        {
            Log.e("MPA", String.valueOf(ex));
            return;
        }
        catch (Exception ex)
        {
            Log.e("MPA", String.valueOf(ex));
            return;
        }
        try
        {
            // id is the last path segment of the picked Uri and is later written as
            // RAW_CONTACT_ID.
            Uri uriOfContact = data.getData();
            String id = null;
            if (uriOfContact != null)
            {
                id = uriOfContact.getLastPathSegment();
            }
            String[] projection = new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER,
            };
            // A null picked Uri leaves the cursor null. The cursor use below then throws
            // NullPointerException, which is only logged, and the dialog stays open.
            if (uriOfContact != null)
            {
                cursor = ringContentResolver.query(uriOfContact, projection, null, null, null);
            }
            if (cursor != null)
            {
                cursor.moveToFirst();
            }
            int column;
            String contactId = null;
            if (cursor != null)
            {
                column = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                contactId = cursor.getString(column);
            }
            column = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
            String contactName = cursor.getString(column);
            // The update goes to the Contacts row built from CONTENT_URI and the _ID read from the
            // cursor.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
            cursor.close();
            ContentValues newValues = new ContentValues();
            newValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            if (newUri != null)
            {
                newValues.put(ContactsContract.Data.CUSTOM_RINGTONE, newUri.toString());
            }
            // Updating the contacts provider needs WRITE_CONTACTS, which the options dialog checks
            // before this flow can start.
            ringContentResolver.update(lookupUri, newValues, null, null);
            Toast.makeText(this, "Ringtone assigned to: " + contactName, Toast.LENGTH_LONG).show();
            // Closes the confirmation dialog the contact option left open, then restores the
            // banner and playback as the other options do.
            setToneDialog.dismiss();
            if (bannerAd != null)
            {
                bannerAd.resume();
            }
            if (playbackActive && mediaPlayer != null)
            {
                mediaPlayer.start();
            }
        }
        catch (NullPointerException ex)
        {
            Log.e("MPA", String.valueOf(ex));
        }
        catch (Exception ex)
        {
            Log.e("MPA", String.valueOf(ex));
        }
        finally
        {
            // Covers an exception thrown before the close above.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }
    /**
     * Decodes the image at selectedIndex, scales it to the current display and applies it through
     * WallpaperManager. On API 24 and later, wallpaperFitMode chooses between keeping the aspect
     * ratio at screen width and stretching to the exact screen size, and wallpaperTarget chooses
     * home, lock or both. Below 24 the image is always stretched and set as the system wallpaper.
     * Failures are only logged, and each toast appears only after setBitmap has returned.
     */
    private void setWallpaper()
    {
        try
        {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            try
            {
                // getSize reports the app's display area, which can be smaller than the physical
                // screen when system bars are left out.
                display.getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            }
            catch (Exception e)
            {
                Log.e("MPA", String.valueOf(e));
            }
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), wallpaperResIds[selectedIndex]);
            // Example: a 1080x1920 image gives a ratio of 0.5625, so on a 720-pixel-wide screen
            // fit mode 0 scales it to 720 by 720 / 0.5625 = 1280.
            float aspectRatio = (float) originalBitmap.getWidth() / originalBitmap.getHeight();
            int newWidth = screenWidth;
            int newHeight = (int) (newWidth / aspectRatio);
            if (Build.VERSION.SDK_INT >= 24)
            {
                if (wallpaperFitMode == 0)
                {
                    wallpaperBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
                }
                else
                {
                    // Fit mode 1 decodes the resource again and stretches it to exactly the screen
                    // width and height, ignoring the aspect ratio.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), wallpaperResIds[selectedIndex]);
                    wallpaperBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
                }
            }
            else
            {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), wallpaperResIds[selectedIndex]);
                wallpaperBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
            }
            wallpaperManager.setWallpaperOffsetSteps(1, 1);
            // Asks the launcher for a wallpaper the size of the screen, matching the bitmap
            // produced in fit mode 1 and below API 24.
            wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
            try
            {
                if (Build.VERSION.SDK_INT >= 24)
                {
                    if (wallpaperTarget == 0)
                    {
                        // A null crop hint uses the whole bitmap, true allows backup, and
                        // FLAG_SYSTEM limits the change to the home screen. The id it returns is
                        // not used.
                        wallpaperManager.setBitmap(wallpaperBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                        Toast.makeText(this, "Wallpaper has been set on home screen!", Toast.LENGTH_SHORT).show();
                    }
                    else if (wallpaperTarget == 1)
                    {
                        wallpaperManager.setBitmap(wallpaperBitmap, null, true, WallpaperManager.FLAG_LOCK);
                        Toast.makeText(this, "Wallpaper has been set on lock screen!", Toast.LENGTH_SHORT).show();
                    }
                    else if (wallpaperTarget == 2)
                    {
                        // The plain setBitmap applies to both the home and the lock screen.
                        wallpaperManager.setBitmap(wallpaperBitmap);
                        Toast.makeText(this, "Wallpaper has been set on both screen!", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // Before API 24 there is no separate lock wallpaper to target, so only this
                    // call is made.
                    wallpaperManager.setBitmap(wallpaperBitmap);
                    Toast.makeText(this, "Wallpaper has been set successfully!", Toast.LENGTH_SHORT).show();
                }
            }
            catch (IOException e)
            {
                Log.e("MPA", String.valueOf(e));
            }
        }
        catch (Exception e)
        {
            Log.e("MPA", String.valueOf(e));
        }
    }
    /**
     * Releases the player and stops the progress loop, which would otherwise go on reading a
     * released player. playbackActive is cleared only if the player was still playing.
     */
    @Override
    public void onDestroy()
    {
        if (mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
                playbackActive = false;
                playButton.setBackgroundResource(R.drawable.ic_play);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Clearing the handler stops the 100 ms runnable, which would otherwise keep running after
        // the player is null.
        handler.removeCallbacks(progressUpdater);
        handler.removeCallbacksAndMessages(null);
        if (bannerAd != null)
        {
            bannerAd.destroy();
        }
        super.onDestroy();
    }
    /**
     * Up to API 34 the system back key runs the same teardown as the on-screen back button, then
     * plays the closing animation. On 35 and later the body is skipped and back goes to the
     * OnBackInvokedCallback that onCreate registers for those levels.
     */
    @Override
    public void onBackPressed()
    {
        if (Build.VERSION.SDK_INT <= 34)
        {
            if (bannerAd != null)
            {
                bannerAd.pause();
            }
            if (mediaPlayer != null)
            {
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.stop();
                    playbackActive = false;
                    playButton.setBackgroundResource(R.drawable.ic_play);
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            handler.removeCallbacks(progressUpdater);
            handler.removeCallbacksAndMessages(null);
            // The teardown runs before super finishes the activity, so mediaPlayer is already null
            // when onDestroy runs and its release step is skipped.
            super.onBackPressed();
            // overrideActivityTransition exists from API 34; older releases use
            // overridePendingTransition after finishing.
            if (Build.VERSION.SDK_INT == 34)
            {
                overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.rotate_to_right, R.anim.rotate_from_left);
            }
            else
            {
                overridePendingTransition(R.anim.rotate_to_right, R.anim.rotate_from_left);
            }
        }
    }
    /**
     * Sets up the crash handler, the insets handling on API 36 and later, the open animation, the
     * ads, the permission list, the views, the player and the listeners, then starts the track
     * chosen before launch. The whole body is in one try, so an exception part-way through leaves
     * the later listeners unset and is only logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            // Installs CrashHandler as the default uncaught-exception handler for all threads in
            // the process, replacing whatever handler was set before.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
            setContentView(R.layout.activity_ringtone_player);
            // From API 36 the window draws behind the system bars, and mainLayout gets top and
            // bottom padding equal to the system bar insets. Returning CONSUMED stops the children
            // from applying the same insets again.
            if (Build.VERSION.SDK_INT >= 36)
            {
                WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                View mainView = findViewById(R.id.mainLayout);
                ViewCompat.setOnApplyWindowInsetsListener(mainView, new OnApplyWindowInsetsListener()
                {
                    @NonNull
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets)
                    {
                        v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                                0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
                        return WindowInsetsCompat.CONSUMED;
                    }
                });
            }
            if (Build.VERSION.SDK_INT >= 34)
            {
                overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, R.anim.rotate_to_left, R.anim.rotate_from_right);
            }
            // One request object is built here and reused by loadBannerAd.
            adRequest = new AdRequest.Builder().build();
            adContainer = findViewById(R.id.adContainer);
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getString(R.string.RingtonePlayerActivityBannerAd));
            // The container is emptied before the AdView is added, so it holds only this banner.
            adContainer.removeAllViews();
            adContainer.addView(bannerAd);
            if (isNetworkAvailable())
            {
                adContainer.setBackgroundResource(0);
                loadBannerAd();
                // Once MA.playerInterstitialShown is true, this activity neither loads nor shows
                // the interstitial again.
                if (!MA.playerInterstitialShown)
                {
                    loadInterstitialAd();
                }
            }
            else
            {
                adContainer.setBackgroundResource(R.drawable.layout_bg_light);
            }
            // The runtime permissions checked before each tone option; API 33 replaces the
            // external storage pair with READ_MEDIA_AUDIO.
            if (Build.VERSION.SDK_INT >= 33)
            {
                permissions = new String[]
                        {
                                Manifest.permission.WRITE_CONTACTS,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.READ_MEDIA_AUDIO
                        };
            }
            else
            {
                permissions = new String[]
                        {
                                Manifest.permission.WRITE_CONTACTS,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        };
            }
            previewImage = findViewById(R.id.previewImage);
            // The first image is set before selectedIndex is known and is replaced right after
            // playTrack.
            previewImage.setBackgroundResource(wallpaperResIds[0]);
            backButton = findViewById(R.id.backButton);
            openOptionsButton = findViewById(R.id.openOptionsButton);
            prevButton = findViewById(R.id.prevButton);
            playButton = findViewById(R.id.playButton);
            nextButton = findViewById(R.id.nextButton);
            seekBar = findViewById(R.id.seekBar);
            titleText = findViewById(R.id.titleText);
            positionText = findViewById(R.id.positionText);
            durationText = findViewById(R.id.durationText);
            // playTrack and the preview use this value at once, so MA.selectedPosition must be a
            // valid index into all four arrays.
            selectedIndex = MA.selectedPosition;
            mediaPlayer = new MediaPlayer();
            timeFormatter = new TimeUtils();
            seekBar.setOnSeekBarChangeListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // Selecting the TextView lets a marquee title scroll, if the layout gives it marquee
            // ellipsizing.
            titleText.setSelected(true);
            playTrack(selectedIndex);
            previewImage.setBackgroundResource(wallpaperResIds[selectedIndex]);
            playButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // The toggle follows the player's actual isPlaying state, and
                        // playbackActive is updated with it so onResume and the dialogs know
                        // whether to restart.
                        if (mediaPlayer != null && mediaPlayer.isPlaying())
                        {
                            mediaPlayer.pause();
                            playbackActive = false;
                            playButton.setBackgroundResource(R.drawable.ic_play);
                        }
                        else
                        {
                            if (mediaPlayer != null)
                            {
                                mediaPlayer.start();
                                playbackActive = true;
                                playButton.setBackgroundResource(R.drawable.ic_pause);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("MPA", String.valueOf(e));
                    }
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Wraps past the last track back to 0. playTrack gets the new index as its
                        // argument, so setting selectedIndex afterwards does not change which
                        // track plays. Example: with the 22 entries here, next from 21 plays 0.
                        if (selectedIndex < toneResIds.length - 1)
                        {
                            playTrack(selectedIndex + 1);
                            selectedIndex = selectedIndex + 1;
                            previewImage.setBackgroundResource(wallpaperResIds[selectedIndex]);
                        }
                        else
                        {
                            playTrack(0);
                            selectedIndex = 0;
                            previewImage.setBackgroundResource(wallpaperResIds[selectedIndex]);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("MPA", String.valueOf(e));
                    }
                }
            });
            prevButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // At index 0, previous wraps to the last index, 21 with the 22 entries
                        // here.
                        if (selectedIndex > 0)
                        {
                            playTrack(selectedIndex - 1);
                            selectedIndex = selectedIndex - 1;
                            previewImage.setBackgroundResource(wallpaperResIds[selectedIndex]);
                        }
                        else
                        {
                            playTrack(toneResIds.length - 1);
                            selectedIndex = toneResIds.length - 1;
                            previewImage.setBackgroundResource(wallpaperResIds[selectedIndex]);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("MPA", String.valueOf(e));
                    }
                }
            });
            // onBackPressed does nothing on these levels, so this callback is where back is
            // handled from API 35.
            if (Build.VERSION.SDK_INT >= 35)
            {
                // This callback runs the same teardown as the back button before finishing.
                MPA.this.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        new OnBackInvokedCallback()
                        {
                            @Override
                            public void onBackInvoked()
                            {
                                if (bannerAd != null)
                                {
                                    bannerAd.pause();
                                }
                                if (mediaPlayer != null)
                                {
                                    if (mediaPlayer.isPlaying())
                                    {
                                        mediaPlayer.stop();
                                        playbackActive = false;
                                        playButton.setBackgroundResource(R.drawable.ic_play);
                                    }
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                handler.removeCallbacks(progressUpdater);
                                handler.removeCallbacksAndMessages(null);
                                // This calls Activity's own onBackPressed directly and skips the
                                // override in this class, whose body is empty on these levels.
                                MPA.super.onBackPressed();
                                overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.rotate_to_right, R.anim.rotate_from_left);
                            }
                        }
                );
            }
            // The on-screen back button repeats the teardown itself behind the shared debounce,
            // then chooses the close animation call by API level.
            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        if (bannerAd != null)
                        {
                            bannerAd.pause();
                        }
                        if (mediaPlayer != null)
                        {
                            if (mediaPlayer.isPlaying())
                            {
                                mediaPlayer.stop();
                                playbackActive = false;
                                playButton.setBackgroundResource(R.drawable.ic_play);
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        handler.removeCallbacks(progressUpdater);
                        handler.removeCallbacksAndMessages(null);
                        // Calling super directly skips the override, which would do nothing on API
                        // 35 and later.
                        MPA.super.onBackPressed();
                        if (Build.VERSION.SDK_INT >= 34)
                        {
                            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.rotate_to_right, R.anim.rotate_from_left);
                        }
                        else
                        {
                            overridePendingTransition(R.anim.rotate_to_right, R.anim.rotate_from_left);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("MPA", String.valueOf(e));
                    }
                }
            });
            // Every option flow starts here: playback pauses, then the interstitial or the options
            // dialog comes first.
            openOptionsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        showInterstitialOrDialog();
                    }
                    catch (Exception e)
                    {
                        Log.e("MPA", String.valueOf(e));
                    }
                }
            });
        }
        catch (Exception ex)
        {
            Log.e("MPA", String.valueOf(ex));
        }
    }
    /**
     * Pauses without clearing playbackActive, so onResume can tell a lifecycle pause from a user
     * pause and restart only the first.
     */
    @Override
    protected void onPause()
    {
        if (bannerAd != null)
        {
            bannerAd.pause();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
        }
        super.onPause();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        if (bannerAd != null)
        {
            bannerAd.resume();
        }
        // The null check matters after a back teardown, which releases the player and sets it to
        // null.
        if (playbackActive && mediaPlayer != null)
        {
            mediaPlayer.start();
        }
    }
    /**
     * Returns true as soon as one permission is not granted, and false for an empty list. The
     * parameter hides the static field of the same name, but every caller passes that field.
     */
    private boolean hasMissingPermissions(Context context, String... permissions)
    {
        for (String p : permissions)
        {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Request code 2 is the one passed with the permissions array in showOptionsDialog. Only
     * when every result is granted does the flow go on to the write-settings check, and an empty
     * result array counts as granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2)
        {
            // A denial with no rationale to show is treated as permanent and leads to the settings
            // dialog; a denial that still has a rationale only shows a toast. Example: contacts
            // granted but audio permanently denied gives neverAskAgain true and permissionsCheck
            // false.
            boolean neverAskAgain = false, permissionsCheck = true;
            for (int i = 0; i < grantResults.length; i++)
            {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                {
                    if (!shouldShowRequestPermissionRationale(permissions[i]))
                    {
                        neverAskAgain = true;
                        permissionsCheck = false;
                    }
                    else
                    {
                        Toast.makeText(this, "Permission denied, Please accept all permission for use it!", Toast.LENGTH_LONG).show();
                        permissionsCheck = false;
                    }
                }
            }
            if (neverAskAgain)
            {
                showPermissionDeniedDialog();
            }
            // Even with all permissions granted the user has to tap the option again; only the
            // write-settings step starts here, and it does nothing if access already exists.
            if (permissionsCheck)
            {
                requestWriteSettingsPermission();
            }
        }
    }
    /**
     * Opens the system screen for this package's write-settings access with request code 3, which
     * onActivityResult turns into a toast. Nothing happens if access is already granted.
     */
    private void requestWriteSettingsPermission()
    {
        if (!Settings.System.canWrite(this))
        {
            String applicationName = getApplicationInfo().loadLabel(getPackageManager()).toString();
            Toast.makeText(this,
                    "Please enable this permission for " + applicationName, Toast.LENGTH_LONG).show();
            Intent settingsPermissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            settingsPermissionIntent.setData(Uri.parse("package:" + getPackageName()));
            settingsPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(settingsPermissionIntent, 3);
        }
    }
    /**
     * Opens this app's details page, where permanently denied permissions can be turned on.
     * NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the recents
     * list.
     */
    private void openAppSettings()
    {
        try
        {
            Intent intentOpenSettings = new Intent();
            intentOpenSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intentOpenSettings.addCategory(Intent.CATEGORY_DEFAULT);
            intentOpenSettings.setData(Uri.parse("package:" + getPackageName()));
            intentOpenSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentOpenSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intentOpenSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intentOpenSettings);
        }
        catch (Exception e)
        {
            Log.e("MPA", String.valueOf(e));
        }
    }
    /**
     * Shown after a permanent denial. Unlike the other dialogs, back or an outside tap can close
     * it, and its two buttons either close it or open app settings and then close it.
     */
    private void showPermissionDeniedDialog()
    {
        try
        {
            permissionDeniedDialog = new Dialog(MPA.this, R.style.Theme_ShivaRingtonesAngrah);
            permissionDeniedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            permissionDeniedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            permissionDeniedDialog.setContentView(R.layout.dialog_permission_denied);
            permissionDeniedDialog.setTitle("");
            permissionDeniedDialog.setCanceledOnTouchOutside(true);
            permissionDeniedDialog.setCancelable(true);
            permissionDeniedDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            permissionDeniedDialog.show();
            ImageView cancelApp = permissionDeniedDialog.findViewById(R.id.cancelApp);
            cancelApp.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        permissionDeniedDialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        Log.e("MPA", String.valueOf(e));
                    }
                }
            });
            Button goToPermission = permissionDeniedDialog.findViewById(R.id.goToPermission);
            goToPermission.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        openAppSettings();
                        permissionDeniedDialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        Log.e("MPA", String.valueOf(e));
                    }
                }
            });
        }
        catch (NullPointerException ex)
        {
            Log.e("MPA", String.valueOf(ex));
        }
    }

    /**
     * Offers the five actions. Each tone option records pendingAction first and must pass the
     * runtime permission check and the write-settings check before this dialog closes and the
     * confirmation opens. While a check is pending this dialog stays open. The wallpaper option
     * skips both checks.
     */
    private void showOptionsDialog()
    {
        try
        {
            if (bannerAd != null)
            {
                bannerAd.pause();
            }
            optionsDialog = new Dialog(MPA.this, R.style.Theme_ShivaRingtonesAngrah);
            optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            optionsDialog.setContentView(R.layout.dialog_choose_wallpaper);
            optionsDialog.setTitle("");
            optionsDialog.setCanceledOnTouchOutside(false);
            optionsDialog.setCancelable(false);
            optionsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            optionsDialog.show();
            Button setRingtone = optionsDialog.findViewById(R.id.setRingtone);
            setRingtone.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        // Set before the checks, so the confirmation text and action match this
                        // option once the user comes back and taps again.
                        pendingAction = 1;
                        if (hasMissingPermissions(MPA.this, permissions))
                        {
                            // Request code 2 is the value onRequestPermissionsResult handles.
                            ActivityCompat.requestPermissions(MPA.this, permissions, 2);
                            return;
                        }
                        if (!Settings.System.canWrite(MPA.this))
                        {
                            requestWriteSettingsPermission();
                            return;
                        }
                        optionsDialog.dismiss();
                        showSetToneDialog();

                    }
                    catch (Exception e)
                    {
                        Log.e("MPA", String.valueOf(e));
                    }
                }
            });
            Button setAlarm = optionsDialog.findViewById(R.id.setAlarm);
            setAlarm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        pendingAction = 2;
                        if (hasMissingPermissions(MPA.this, permissions))
                        {
                            ActivityCompat.requestPermissions(MPA.this, permissions, 2);
                            return;
                        }
                        if (!Settings.System.canWrite(MPA.this))
                        {
                            requestWriteSettingsPermission();
                            return;
                        }
                        optionsDialog.dismiss();
                        showSetToneDialog();
                    }
                    catch (Exception e)
                    {
                        Log.e("MPA", String.valueOf(e));
                    }
                }
            });
            Button setContactTone = optionsDialog.findViewById(R.id.setContactTone);
            setContactTone.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        pendingAction = 3;
                        if (hasMissingPermissions(MPA.this, permissions))
                        {
                            ActivityCompat.requestPermissions(MPA.this, permissions, 2);
                            return;
                        }
                        if (!Settings.System.canWrite(MPA.this))
                        {
                            requestWriteSettingsPermission();
                            return;
                        }
                        optionsDialog.dismiss();
                        showSetToneDialog();
                    }
                    catch (Exception e)
                    {
                        Log.e("MPA", String.valueOf(e));
                    }
                }
            });
            Button setNotification = optionsDialog.findViewById(R.id.setNotification);
            setNotification.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        pendingAction = 4;
                        if (hasMissingPermissions(MPA.this, permissions))
                        {
                            ActivityCompat.requestPermissions(MPA.this, permissions, 2);
                            return;
                        }
                        if (!Settings.System.canWrite(MPA.this))
                        {
                            requestWriteSettingsPermission();
                            return;
                        }
                        optionsDialog.dismiss();
                        showSetToneDialog();
                    }
                    catch (Exception e)
                    {
                        Log.e("MPA", String.valueOf(e));
                    }
                }
            });
            Button setWallpaper = optionsDialog.findViewById(R.id.setWallpaper);
            setWallpaper.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        // No permission or write-settings check is made for wallpaper, so it goes
                        // straight to the confirmation.
                        pendingAction = 5;
                        optionsDialog.dismiss();
                        showSetToneDialog();
                    }
                    catch (Exception e)
                    {
                        Log.e("MPA", String.valueOf(e));
                    }
                }
            });
            Button cancelOptions = optionsDialog.findViewById(R.id.cancelOptions);
            cancelOptions.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Cancel restores the banner and restarts playback only if it was wanted,
                        // mirroring the confirmation dialog's cancel.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        optionsDialog.dismiss();
                        if (bannerAd != null)
                        {
                            bannerAd.resume();
                        }
                        if (playbackActive && mediaPlayer != null)
                        {
                            mediaPlayer.start();
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("MPA", String.valueOf(e));
                    }
                }
            });
        }
        catch (NullPointerException ex)
        {
            Log.e("MPA", String.valueOf(ex));
        }
    }
    /**
     * Returns true when there is an active network that reports itself available; it does not test
     * whether the internet can actually be reached.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return (activeNetworkInfo != null && activeNetworkInfo.isAvailable());
        }
        return false;
    }

    /**
     * Creates a new interstitial with an empty listener and starts loading it.
     * showInterstitialOrDialog replaces the listener when the ad is shown. The ad unit id comes
     * from the string resource MainActivityInterstitialAd.
     */
    private void loadInterstitialAd()
    {
        interstitialAd = new MaxInterstitialAd(this.getResources().getString(R.string.MainActivityInterstitialAd));
        interstitialAd.setListener(new MaxAdListener()
        {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad)
            {

            }
            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error)
            {

            }
            @Override
            public void onAdDisplayed(@NonNull MaxAd ad)
            {

            }
            @Override
            public void onAdClicked(@NonNull MaxAd ad)
            {

            }
            @Override
            public void onAdHidden(@NonNull MaxAd ad)
            {

            }
            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error)
            {

            }
        });
        interstitialAd.loadAd();
    }
    private void loadBannerAd()
    {
        // The adaptive size is computed before loadAd because the AdView's size has to be set
        // before its first load.
        AdSize adSize = getAdaptiveBannerSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }
    private AdSize getAdaptiveBannerSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Width in dp is the pixel width divided by density. Example: 1080 px at density 2.625
        // gives 411 dp after truncation.
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MPA.this, adWidth);
    }
    /**
     * Pauses the banner and playback, then either shows a ready interstitial, which opens the
     * options dialog once it is closed, or opens the options dialog at once. On the second path,
     * when online with no interstitial and the flag still false, it also starts loading one for a
     * later tap.
     */
    private void showInterstitialOrDialog()
    {
        try
        {
            if (bannerAd != null)
            {
                bannerAd.pause();
            }
            // Pausing here leaves playbackActive set, which is how the dialogs' cancel and accept
            // paths know to restart playback.
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
            }
            // The interstitial is shown only if it has loaded and the flag is still false. The
            // options menu then opens when the ad is closed or fails to show, not right away.
            if (interstitialAd != null && interstitialAd.isReady() && !MA.playerInterstitialShown)
            {
                interstitialAd.showAd(this);
                interstitialAd.setListener(new MaxAdListener()
                {
                    @Override
                    public void onAdLoaded(@NonNull MaxAd ad)
                    {

                    }

                    @Override
                    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error)
                    {

                    }

                    @Override
                    public void onAdDisplayed(@NonNull MaxAd ad)
                    {

                    }

                    @Override
                    public void onAdClicked(@NonNull MaxAd ad)
                    {

                    }

                    @Override
                    public void onAdHidden(@NonNull MaxAd ad)
                    {
                        // Setting the shared flag stops both onCreate and later taps from loading
                        // another interstitial.
                        MA.playerInterstitialShown = true;
                        if (interstitialAd != null)
                        {
                            interstitialAd = null;
                        }
                        showOptionsDialog();
                    }

                    @Override
                    public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error)
                    {
                        // The ad that failed is dropped and the menu opens without it.
                        interstitialAd = null;
                        showOptionsDialog();
                    }
                });
            }
            else
            {
                // A load started here is only ready on a later tap; this tap always goes straight
                // to the options dialog.
                if (isNetworkAvailable())
                {
                    if (interstitialAd == null)
                    {
                        if (!MA.playerInterstitialShown)
                        {
                            loadInterstitialAd();
                        }
                    }
                }
                showOptionsDialog();
            }
        }
        catch (Exception e)
        {
            Log.e("MPA", String.valueOf(e));
        }
    }
}
