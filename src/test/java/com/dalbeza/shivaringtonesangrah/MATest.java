/*
 * Robolectric tests of the list screen MA, on a 400 by 2000 dp screen that is tall enough for the
 * two-column grid to lay out all 22 cells at once. startList opens MA from the package's launch
 * intent, joins the two threads MA starts for the list and the menu button, and then idles the
 * looper so that their posted work has run. The tests cover the cells, the tap that opens MPA, the
 * menu that opens MnA, the exit dialog and scaleBitmap.
 */
package com.dalbeza.shivaringtonesangrah;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static com.dalbeza.shivaringtonesangrah.Host.click;
import static com.dalbeza.shivaringtonesangrah.Host.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MATest {

    /** MA as the launcher starts it, with the list and menu button that its threads post. */
    static MA startList() throws InterruptedException {
        // Also checks that the manifest's launcher entry is MA, not only that MA can start.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalbeza.shivaringtonesangrah");
        assertEquals(MA.class.getName(), launch.getComponent().getClassName());
        MA activity = Robolectric.buildActivity(MA.class, launch).setup().get();
        // The thread fields are read by reflection; once both threads are joined, everything they
        // posted is queued for the idle below.
        for (String thread : new String[]{"loadListThread", "menuButtonThread"}) {
            ((Thread) ReflectionHelpers.getField(activity, thread)).join();
        }
        idle(0);
        return activity;
    }

    @Test
    public void listShowsTheTwentyTwoTonesWithTheirIcons() throws InterruptedException {
        MA activity = startList();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // 22 children means every cell was bound, because RecyclerView keeps only laid-out cells
        // as children.
        assertEquals(22, list.getChildCount());
        for (int i = 0; i < 22; i++) {
            View cell = list.getChildAt(i);
            assertEquals(titleOf(i), ((TextView) cell.findViewById(R.id.gridTitle)).getText().toString());
            Bitmap icon = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.gridIcon)).getDrawable()).getBitmap();
            // GridAdapter passes the icon view's layout height as both sides to scaleBitmap, so
            // the bitmap's height must match it.
            assertEquals(cell.findViewById(R.id.gridIcon).getLayoutParams().height, icon.getHeight());
        }
        // A marquee TextView scrolls only while it is selected.
        assertTrue(activity.findViewById(R.id.textMarquee).isSelected());
        View progressBar = activity.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        // After two seconds of virtual time the progress bar must be gone.
        idle(2000);
        assertEquals(View.GONE, progressBar.getVisibility());
        // Starting the list asks for the notification permission, and for nothing else.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
    }

    /**
     * Titles in list order, from index 0 to 21.
     */
    private static String titleOf(int position) {
        return new String[]{"Ek Baar Shri Bhole Bhandari", "Har Bhola Har Har Mahadeva", "Har Har Mahakaal",
                "Hey Shambhu Baba", "Kailash Ke Nivasi", "Maha Mrutyunjay Mantra", "Nagar Me Jogi Aaya",
                "Om Namah Shivaya-1", "Om Namah Shivaya-2", "Rameshvaraya Shiva Rameshvaraya",
                "Sabse Bada Hai Tera Naam", "Shambhu Sharne Padi", "Shiva Aaradhana", "Shiva Aarti", "Shiva Flute",
                "Shiva Laheri", "Shiva Mantra", "Shiva Meri Puja", "Shiva Shankar Ko Jisne Puja",
                "Shiva Tandav (Female)", "Shiva Tandav (Male)", "Om Chant"}[position];
    }

    @Test
    public void tappingAToneOpensThePlayerOnIt() throws InterruptedException {
        MA activity = startList();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The tap runs GridAdapter's listener with position 5, which MA stores in the static
        // selectedPosition that MPA reads.
        assertTrue(list.getChildAt(5).performClick());
        assertEquals(5, MA.selectedPosition);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MPA.class.getName(), next.getComponent().getClassName());
        // MPA prepares a MediaPlayer when it starts, and the shadow player needs media info for
        // its data source.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MPA player = Robolectric.buildActivity(MPA.class, next).setup().get();
        idle(0);
        assertEquals(titleOf(5), ((TextView) player.findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void menuButtonOpensTheMenuAndBackClosesIt() throws InterruptedException {
        MA activity = startList();
        assertTrue(activity.findViewById(R.id.menu_button).performClick());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MnA.class.getName(), next.getComponent().getClassName());
        // Enabled before MnA is built, so that the callback its onCreate registers on 35 and up is
        // recorded.
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        MnA menu = Robolectric.buildActivity(MnA.class, next).setup().get();
        assertFalse(menu.isFinishing());
        Host.back(menu);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void backAsksBeforeExitingAndYesResetsTheCounters() throws InterruptedException {
        MA activity = startList();
        // Called directly: on MA, back shows the exit dialog instead of finishing.
        activity.onBackPressed();
        Dialog exit = Host.latestDialog();
        assertTrue(exit.isShowing());
        click(exit.findViewById(R.id.btnNo));
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // Non-default values, so that the reset done by Yes can be seen.
        ReflectionHelpers.setStaticField(MA.class, "clickCount", 3);
        MA.playerInterstitialShown = true;
        activity.onBackPressed();
        click(Host.latestDialog().findViewById(R.id.btnYes));
        assertTrue(activity.isFinishing());
        assertEquals(0, (int) ReflectionHelpers.getStaticField(MA.class, "clickCount"));
        assertFalse(MA.playerInterstitialShown);
    }

    @Test
    public void scaleBitmapGivesExactlyTheAskedSize() {
        // The source is 2:1 and the target 3:7, so exact sizes show that the aspect ratio is not
        // kept.
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Bitmap scaled = MA.scaleBitmap(source, 30, 70);
        assertNotNull(scaled);
        assertEquals(30, scaled.getWidth());
        assertEquals(70, scaled.getHeight());
    }
}
