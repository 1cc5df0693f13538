/*
 * Under Robolectric, the package manager's launch intent names the launcher class, which is loaded
 * by reflection and driven through setup before its views are read. Only text is printed, so the
 * run shows what a user would see first without asserting anything.
 */
package de.selnotra.practicetime;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, no test: `mvn -q test -Dtest=Launch` resolves the launcher activity from the
 * manifest, starts it as Android would, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws a ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the lifecycle through resume and makes the window visible, so the list has
        // laid-out rows to read.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        View screen = activity.getWindow().getDecorView();

        System.out.println("[" + text(screen, R.id.practiceset_button) + "]");
        RecyclerView list = activity.findViewById(R.id.practiceset_list);
        // getChildCount counts the rows the RecyclerView has attached, not every item its adapter
        // holds.
        for (int i = 0; i < list.getChildCount(); ++i) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.practicetype_name) + "  "
                    + text(row, R.id.practicetype_length));
        }
        System.out.println("Total: " + text(screen, R.id.total_time_text)
                + "  Remaining: " + text(screen, R.id.remaining_time_text));
        System.out.println("[" + text(screen, R.id.prev_button) + "] ["
                + text(screen, R.id.minus_time_button) + "] ["
                + text(screen, R.id.pauseplay_button) + "] ["
                + text(screen, R.id.plus_time_button) + "] ["
                + text(screen, R.id.next_button) + "]");
    }

    /**
     * Throws if the id is absent under the view or names a view that is not a TextView.
     */
    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
