package de.selnotra.practicetime;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheFirstBundledSet() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.practiceset_list);

        assertEquals("Daily Warm-up", text(activity.getWindow().getDecorView(), R.id.practiceset_button));
        assertEquals(3, list.getChildCount());
        assertEquals("Long Tones", text(list.getChildAt(0), R.id.practicetype_name));
        assertEquals("00:05:00", text(list.getChildAt(0), R.id.practicetype_length));
        assertEquals("Arpeggios", text(list.getChildAt(2), R.id.practicetype_name));
        assertEquals("00:07:30", text(list.getChildAt(2), R.id.practicetype_length));
        assertEquals("Play", text(activity.getWindow().getDecorView(), R.id.pauseplay_button));
    }
}
