/*
 * Prints the activity title, the list's child count, then each row's gridTitle text numbered from
 * 1, and asserts nothing.
 */
package com.dalbeza.shivaringtonesangrah;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a launcher would, under Robolectric: the manifest's launcher activity, on a
 * screen tall enough for the whole list, then prints what its list shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        MA activity = MATest.startList();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // getChildCount counts only the rows the RecyclerView has laid out, not the adapter's
        // items, so the printed count is the whole list only while every row fits the configured
        // screen.
        System.out.println(activity.getTitle() + ": " + list.getChildCount() + " tones");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.gridTitle);
            System.out.println((i + 1) + ". " + title.getText());
        }
    }
}
