/*
 * Robolectric tests of the player screen MPA: playback, next and previous, seeking, back, and the
 * options that save a tone as ringtone, alarm, contact tone or notification tone, set a wallpaper,
 * or walk through the permission and write-settings flows. MPA takes its tone from
 * MA.selectedPosition, so startPlayer sets that static before building the screen. Save tests send
 * the first MediaStore insert's stream to a buffer, then compare its size with the saved file and
 * the raw resource. Accepting hands work to another thread, so the tests wait with Host.waitFor.
 */
package com.dalbeza.shivaringtonesangrah;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.dalbeza.shivaringtonesangrah.Host.click;
import static com.dalbeza.shivaringtonesangrah.Host.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MPATest {

    /**
     * 185000 ms, shown by formatTime as "3:05".
     */
    private static final int DURATION = 185000;
    /**
     * Order matters: it is compared with MPA's request as an array, and the third entry is the one
     * denied in the permission test.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_MEDIA_AUDIO};

    @Before
    public void everyToneLastsThreeMinutesFive() {
        // A preparation delay of 0 lets every tone prepare at once, and each one lasts DURATION.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    static MPA startPlayer(int position) {
        // Static hand-off from MA; without setting it, the player would open whatever position was
        // stored before.
        MA.selectedPosition = position;
        MPA activity = Robolectric.buildActivity(MPA.class).setup().get();
        // Runs the work posted during start, so that playback and the labels are in place before
        // any check.
        idle(0);
        return activity;
    }

    static MPA startPlayerWithPermissions(int position) {
        // With all three granted, option taps reach the confirmation dialog instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return startPlayer(position);
    }

    static MediaPlayer player(MPA activity) {
        // Read by reflection on each call, so it always returns the player that the activity holds
        // at that moment.
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    static String text(MPA activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int backgroundOf(MPA activity, int id) {
        // The resource id that the background drawable was created from, which tells which icon or
        // picture is shown.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void playsTheToneFollowsItAndLoopsAtItsEnd() {
        MPA activity = startPlayer(3);
        assertTrue(player(activity).isPlaying());
        assertEquals("Hey Shambhu Baba", text(activity, R.id.titleText));
        // 61550 ms gives the label 61 s, shown as "1:01", and progress 6155000 / 185000 = 33.
        idle(61550);
        assertEquals("3:05", text(activity, R.id.durationText));
        assertEquals("1:01", text(activity, R.id.positionText));
        assertEquals(33, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        // Moves on 124000 ms to 185550, past the 185000 end; the tone loops, so it is playing
        // again at 550 ms.
        idle(DURATION - 61000);
        assertTrue(player(activity).isPlaying());
        assertTrue(player(activity).getCurrentPosition() < 1000);
    }

    @Test
    public void playButtonPausesAndResumes() {
        MPA activity = startPlayer(0);
        assertEquals(R.drawable.ic_pause, backgroundOf(activity, R.id.playButton));
        // click idles one second first, so each tap gets past the one-second debounce.
        click(activity.findViewById(R.id.playButton));
        assertFalse(player(activity).isPlaying());
        assertEquals(R.drawable.ic_play, backgroundOf(activity, R.id.playButton));
        click(activity.findViewById(R.id.playButton));
        assertTrue(player(activity).isPlaying());
        assertEquals(R.drawable.ic_pause, backgroundOf(activity, R.id.playButton));
    }

    @Test
    public void nextAndPreviousWrapAroundTheList() {
        // Starts at the last index, 21; next wraps to 0, and two taps of previous from 1 wrap back
        // to 21.
        MPA activity = startPlayer(21);
        click(activity.findViewById(R.id.nextButton));
        assertEquals("Ek Baar Shri Bhole Bhandari", text(activity, R.id.titleText));
        // The preview picture follows the tone: wc_1 for index 0 and wc_22 for index 21.
        assertEquals(R.drawable.wc_1, backgroundOf(activity, R.id.previewImage));
        click(activity.findViewById(R.id.nextButton));
        assertEquals("Har Bhola Har Har Mahadeva", text(activity, R.id.titleText));
        click(activity.findViewById(R.id.prevButton));
        click(activity.findViewById(R.id.prevButton));
        assertEquals("Om Chant", text(activity, R.id.titleText));
        assertEquals(R.drawable.wc_22, backgroundOf(activity, R.id.previewImage));
        assertTrue(player(activity).isPlaying());
    }

    @Test
    public void draggingTheSeekBarSeeksToThatShareOfTheTone() {
        MPA activity = startPlayer(0);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The listener calls around setProgress stand in for a drag; progress 50 should seek to
        // 185000 * 50 / 100 = 92500.
        activity.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        activity.onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(DURATION / 2, player(activity).getCurrentPosition());
    }

    @Test
    public void backButtonAndSystemBackReleaseThePlayerAndFinish() {
        MPA activity = startPlayer(0);
        MediaPlayer player = player(activity);
        click(activity.findViewById(R.id.backButton));
        assertTrue(activity.isFinishing());
        // END is the shadow's state after release, so the player has been released, not just
        // stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // From here on, MPA's onCreate registers a back callback that Host.back can call.
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        activity = startPlayer(0);
        player = player(activity);
        Host.back(activity);
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void optionsPauseTheToneAndCancelResumesIt() {
        MPA activity = startPlayer(0);
        click(activity.findViewById(R.id.openOptionsButton));
        // Opening the options pauses the tone; the cancel below must resume it.
        assertFalse(player(activity).isPlaying());
        Dialog options = Host.latestDialog();
        assertTrue(options.isShowing());
        for (int id : new int[]{R.id.setRingtone, R.id.setAlarm, R.id.setContactTone, R.id.setNotification, R.id.setWallpaper}) {
            assertTrue(options.findViewById(id).isShown());
        }
        click(options.findViewById(R.id.cancelOptions));
        assertFalse(options.isShowing());
        assertTrue(player(activity).isPlaying());
    }

    static void setWriteAccess(boolean on) {
        Context context = RuntimeEnvironment.getApplication();
        // Sets this app's write-settings app-op for its uid and package to allowed or to errored.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), context.getPackageName(), on ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Opens the options and picks one; returns the dialog that is then on top. */
    static Dialog chooseOption(MPA activity, int option) {
        // Both taps go through Host.click, so each one waits past the debounce.
        click(activity.findViewById(R.id.openOptionsButton));
        click(Host.latestDialog().findViewById(option));
        // The newest dialog after picking an option, usually its confirmation.
        return Host.latestDialog();
    }

    static File savedFile(MPA activity, String folder, String name) {
        // The app's external files folder for one tone kind, where the saved copy should appear.
        return new File(activity.getExternalFilesDir(folder), name);
    }

    static int rawSize(int toneId) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(toneId)) {
            // The stream's available count is taken as the tone's full size in bytes.
            return in.available();
        }
    }

    /** Accepting hands the work to the main looper from another thread. */
    static void accept(Dialog confirmation) throws InterruptedException {
        click(confirmation.findViewById(R.id.acceptRingtone));
        // The dialog closes only after the other thread's posted work has run, so its closing
        // marks the end of the save.
        Host.waitFor(() -> !confirmation.isShowing());
    }

    /**
     * The Uri the tests expect for the first inserted audio row, which has row id 1.
     */
    private static final Uri ROW = Uri.parse("content://media/external_primary/audio/media/1");

    /** The host's storage behind the first MediaStore row that the app inserts. */
    static ByteArrayOutputStream firstRow() {
        ByteArrayOutputStream row = new ByteArrayOutputStream();
        // Registered before the save, so that the app's output stream for that row writes into the
        // returned buffer.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(ROW, () -> row);
        return row;
    }

    static String insertedName() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Only the first insert is read; each test that calls this saves exactly once.
        return shadowOf(resolver).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
    }

    static Uri defaultTone(int type) {
        // The current default for the type; null while nothing has been set.
        return RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void setRingtoneWritesTheWholeToneAndMakesItTheDefault() throws Exception {
        MPA activity = startPlayerWithPermissions(3);
        Dialog confirmation = chooseOption(activity, R.id.setRingtone);
        // s10 is the text the confirmation shows for the ringtone option.
        assertEquals(activity.getString(R.string.s10), ((TextView) confirmation.findViewById(R.id.confirmationText)).getText().toString());
        // Cancelling must leave neither a saved file nor a default, and both are checked before
        // accepting.
        click(confirmation.findViewById(R.id.cancelRingtone));
        assertFalse(confirmation.isShowing());
        File saved = savedFile(activity, Environment.DIRECTORY_RINGTONES, "Hey Shambhu Baba.mp3");
        assertFalse(saved.exists());
        assertEquals(null, defaultTone(RingtoneManager.TYPE_RINGTONE));

        ByteArrayOutputStream row = firstRow();
        accept(chooseOption(activity, R.id.setRingtone));
        // The whole raw resource is copied, and the same number of bytes goes to the MediaStore
        // row.
        assertEquals(rawSize(R.raw.hey_shambhu_baba), saved.length());
        assertEquals(saved.length(), row.size());
        assertEquals("Hey Shambhu Baba.mp3", insertedName());
        assertEquals(ROW, defaultTone(RingtoneManager.TYPE_RINGTONE));
        assertEquals("Ringtone has been set!", ShadowToast.getTextOfLatestToast());
        // Playback resumes once the save is done.
        assertTrue(player(activity).isPlaying());
    }

    @Test
    public void setAlarmWritesTheWholeToneMakesItTheDefaultAndAsksTheClock() throws Exception {
        MPA activity = startPlayerWithPermissions(0);
        ByteArrayOutputStream row = firstRow();
        accept(chooseOption(activity, R.id.setAlarm));
        File saved = savedFile(activity, Environment.DIRECTORY_ALARMS, "Ek Baar Shri Bhole Bhandari.mp3");
        assertEquals(rawSize(R.raw.ek_baar_shri_bhole_bhandari), saved.length());
        assertEquals(saved.length(), row.size());
        assertEquals(ROW, defaultTone(RingtoneManager.TYPE_ALARM));
        assertEquals("Alarm tone has been set!", ShadowToast.getTextOfLatestToast());
        // Besides setting the default, an alarm save starts ACTION_SET_ALARM.
        assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** The host's contacts: every picked contact is "Asha", id 7; the values written to it are kept. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so that the test can read what the provider instance received; both stay null
         * until update is called.
         */
        static Uri updatedUri;
        static ContentValues updatedValues;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Takes a three-column projection; addRow throws if the projection's length differs
            // from the row's three values.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"7", "Asha", 1});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updatedUri = uri;
            updatedValues = values;
            // Reports one changed row to the caller.
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactRingtoneIsSavedAndSetOnThePickedContact() throws Exception {
        // Registers the provider under the contacts authority, so that the app's contact queries
        // and updates land here.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MPA activity = startPlayerWithPermissions(5);
        ByteArrayOutputStream row = firstRow();
        Dialog confirmation = chooseOption(activity, R.id.setContactTone);
        click(confirmation.findViewById(R.id.acceptRingtone));
        // The pick is started from work that the other thread posts, so the test waits until it
        // appears.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // 4 is the request code that the pick's result must come back with.
        assertEquals(4, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());

        // A cancelled pick leaves the confirmation open and the contact untouched.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(confirmation.isShowing());
        assertEquals(null, Contacts.updatedValues);

        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // On OK the app saves the tone and writes CUSTOM_RINGTONE on the picked contact's Uri.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals(rawSize(R.raw.maha_mrutyunjay_mantra), row.size());
        assertEquals(contact, Contacts.updatedUri);
        // The contact's ringtone is stored as the string form of the inserted row's Uri.
        assertEquals(ROW.toString(), Contacts.updatedValues.getAsString(ContactsContract.Data.CUSTOM_RINGTONE));
        assertEquals("Ringtone assigned to: Asha", ShadowToast.getTextOfLatestToast());
        assertFalse(confirmation.isShowing());
    }

    @Test
    public void notificationToneKeepsOnlyTheFirstPartOfTheTone() throws Exception {
        MPA activity = startPlayerWithPermissions(15);
        ByteArrayOutputStream row = firstRow();
        accept(chooseOption(activity, R.id.setNotification));
        // Exactly one file is saved in the notifications folder.
        File[] saved = activity.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS).listFiles();
        assertEquals(1, saved.length);
        // The digits after Nt are not fixed, so the file is found by listing the folder and
        // matching a pattern.
        assertTrue(saved[0].getName().matches("Nt\\d+\\.mp3"));
        // Shiva Laheri's divisor is 14.
        assertEquals(rawSize(R.raw.shiva_laheri) / 14, saved[0].length());
        assertEquals(saved[0].length(), row.size());
        assertEquals(ROW, defaultTone(RingtoneManager.TYPE_NOTIFICATION));
        assertEquals("Notification tone has been set!", ShadowToast.getTextOfLatestToast());
    }

    static List<ShadowContentResolver.DeleteStatement> deletes() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getDeleteStatements();
    }

    /**
     * Accepts the option with the host's API level set to Android 10 and returns the delete by title
     * that the save makes first. The host's fake media store deletes only single rows, so the save
     * stops there and the confirmation is cancelled.
     */
    static ShadowContentResolver.DeleteStatement deleteOnAndroid10(MPA activity, int option) throws InterruptedException {
        Dialog confirmation = chooseOption(activity, option);
        // Counted first, so the delete made by this accept is the one at index before.
        int before = deletes().size();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set by reflection and restored in finally, so that later code and tests see
        // the real level even if waitFor fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            click(confirmation.findViewById(R.id.acceptRingtone));
            Host.waitFor(() -> deletes().size() > before);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The save stops after the delete, so the confirmation is still open and is cancelled
        // here.
        click(confirmation.findViewById(R.id.cancelRingtone));
        return deletes().get(before);
    }

    /** The kinds of a tone's earlier rows in an Android 10 audio table that the delete leaves. */
    static List<String> rowsLeftBy(ShadowContentResolver.DeleteStatement delete, String title) {
        // An in-memory database with a null path, holding one earlier row of each kind under the
        // same title.
        SQLiteDatabase audio = SQLiteDatabase.create(null);
        audio.execSQL("CREATE TABLE audio (title TEXT, kind TEXT, is_ringtone INT, is_alarm INT, is_notification INT)");
        audio.execSQL("INSERT INTO audio VALUES (?, 'ringtone', 1, 0, 0), (?, 'alarm', 0, 1, 0), (?, 'notification', 0, 0, 1)",
                new Object[]{title, title, title});
        // Runs the app's recorded where clause and arguments against that table, so what is tested
        // is the SQL's effect rather than its wording.
        audio.delete("audio", delete.getWhere(), delete.getSelectionArgs());
        List<String> left = new ArrayList<>();
        try (Cursor rows = audio.rawQuery("SELECT kind FROM audio", null)) {
            while (rows.moveToNext()) {
                left.add(rows.getString(0));
            }
        }
        audio.close();
        return left;
    }

    @Test
    public void onAndroid10ASaveDeletesOnlyEarlierRowsOfItsOwnKind() throws Exception {
        MPA activity = startPlayerWithPermissions(3);
        // For each kind, the delete must spare the other two kinds' rows with the same title.
        assertEquals(List.of("alarm", "notification"), rowsLeftBy(deleteOnAndroid10(activity, R.id.setRingtone), "Hey Shambhu Baba"));
        assertEquals(List.of("ringtone", "notification"), rowsLeftBy(deleteOnAndroid10(activity, R.id.setAlarm), "Hey Shambhu Baba"));
        assertEquals(List.of("ringtone", "alarm"), rowsLeftBy(deleteOnAndroid10(activity, R.id.setNotification), "Hey Shambhu Baba"));
    }

    static Point screen(MPA activity) {
        Point size = new Point();
        // The display size, which the wallpaper is scaled against.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /** Picks the wallpaper option, then the given target and fit tabs, and accepts. */
    static void setWallpaper(MPA activity, int target, int fit) throws InterruptedException {
        Dialog confirmation = chooseOption(activity, R.id.setWallpaper);
        // Both the target tabs and the fit tabs are shown for the wallpaper option.
        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.fitTypeLayout).getVisibility());
        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.setWallpaperLayout).getVisibility());
        ((TabLayout) confirmation.findViewById(R.id.tabLayoutSetWallpaper)).getTabAt(target).select();
        ((TabLayout) confirmation.findViewById(R.id.tabLayoutType)).getTabAt(fit).select();
        accept(confirmation);
    }

    static Bitmap wallpaper(int which) {
        // The bitmap set for FLAG_SYSTEM (home) or FLAG_LOCK; null if that target was never set.
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(which);
    }

    @Test
    public void wallpaperOnTheLockScreenStretchedToTheScreen() throws Exception {
        MPA activity = startPlayer(2);
        // Target tab 1 is the lock screen, and fit tab 1 stretches the picture to exactly the
        // screen's size.
        setWallpaper(activity, 1, 1);
        Point screen = screen(activity);
        assertEquals(screen.x, wallpaper(WallpaperManager.FLAG_LOCK).getWidth());
        assertEquals(screen.y, wallpaper(WallpaperManager.FLAG_LOCK).getHeight());
        assertEquals(null, wallpaper(WallpaperManager.FLAG_SYSTEM));
        assertEquals("Wallpaper has been set on lock screen!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperTargetsAndKeptRatio() throws Exception {
        MPA activity = startPlayer(2);
        setWallpaper(activity, 0, 0);
        Point screen = screen(activity);
        // The pictures are 90 by 160: the kept ratio makes the height 16/9 of the screen's width.
        assertEquals(screen.x, wallpaper(WallpaperManager.FLAG_SYSTEM).getWidth());
        // For example, a width of 360 gives 360 / 0.5625 = 640.
        assertEquals((int) (screen.x / (90f / 160)), wallpaper(WallpaperManager.FLAG_SYSTEM).getHeight());
        assertEquals(null, wallpaper(WallpaperManager.FLAG_LOCK));
        assertEquals("Wallpaper has been set on home screen!", ShadowToast.getTextOfLatestToast());

        // Target tab 2 sets both screens, stretched, so both heights equal the screen's height.
        setWallpaper(activity, 2, 1);
        assertEquals(screen.y, wallpaper(WallpaperManager.FLAG_LOCK).getHeight());
        assertEquals(screen.y, wallpaper(WallpaperManager.FLAG_SYSTEM).getHeight());
        assertEquals("Wallpaper has been set on both screen!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPermissionsAreAskedForAndEachAnswerIsHandled() {
        MPA activity = startPlayer(0);
        chooseOption(activity, R.id.setRingtone);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 2 is the request code for the three permissions.
        assertEquals(2, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Only the third permission, READ_MEDIA_AUDIO, is denied, and that is the one whose
        // rationale flag is switched below.
        int[] oneDenied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

        ShadowApplicationPackageManager packageManager = (ShadowApplicationPackageManager) shadowOf(activity.getPackageManager());
        // While the rationale can still be shown, a denial only gives a toast.
        packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, true);
        activity.onRequestPermissionsResult(2, PERMISSIONS, oneDenied);
        assertEquals("Permission denied, Please accept all permission for use it!", ShadowToast.getTextOfLatestToast());

        // Without a rationale, the denial shows a dialog that leads to the app's details settings.
        packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, false);
        activity.onRequestPermissionsResult(2, PERMISSIONS, oneDenied);
        Dialog denied = Host.latestDialog();
        assertTrue(denied.isShowing());
        click(denied.findViewById(R.id.goToPermission));
        assertFalse(denied.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // Denied again, this time to check that the dialog's cancel button closes it.
        activity.onRequestPermissionsResult(2, PERMISSIONS, oneDenied);
        click(Host.latestDialog().findViewById(R.id.cancelApp));
        assertFalse(Host.latestDialog().isShowing());

        setWriteAccess(false);
        // All three granted (0 is PERMISSION_GRANTED) but without write access, the app goes on to
        // the write-settings screen.
        activity.onRequestPermissionsResult(2, PERMISSIONS, new int[]{0, 0, 0});
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutWriteAccessTheSettingsScreenOpensAndItsAnswerIsToasted() {
        setWriteAccess(false);
        MPA activity = startPlayerWithPermissions(0);
        chooseOption(activity, R.id.setNotification);
        // With the permissions but without write access, picking an option starts write settings
        // for a result, with code 3.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());

        // Both results are RESULT_CANCELED; the app checks write access again and picks its toast
        // by whether access is now allowed.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Please enable system settings for use it!", ShadowToast.getTextOfLatestToast());
        setWriteAccess(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("System settings changed, Please click again for use it!", ShadowToast.getTextOfLatestToast());
    }
}
