/*
 * Each test builds a fresh MainActivity with start(), acts through its real views, dialogs and
 * touch events, then checks results in the views and in the activity's mPracticeSet and
 * mPracticeSets fields. Tests that need other data write PracticeSets.xml first, which the next
 * start reads. Helpers idle the main looper after each action so posted work has run before
 * anything is read. Timed behaviour combines idleFor, which moves Robolectric's clock, with
 * waitFor, which gives real time to work posted from other threads. Expected times are sums of the
 * bundled practices: 5:00, 10:00 and 7:30 make a total of 22:30.
 */
package de.selnotra.practicetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.OutputStreamWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** One test for each job of the main screen and its dialogs, driven through the real views. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // Items of list_management_context_menu, in their order.
    private static final int EDIT = 0, REMOVE = 1, ADD_AFTER = 2, ADD_BEFORE = 3;

    /**
     * Kept so tests can drive the lifecycle later: saveInstanceState, and pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;

    /**
     * Calling it again, as the saving test does, replaces all three fields with a new activity;
     * the previous one is not destroyed here.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.practiceset_list);
    }

    /**
     * Mode 0 is the private mode, which replaces any earlier content; call it before start() so
     * the new activity reads it.
     */
    private static void saveFile(String xml) throws Exception {
        try (OutputStreamWriter writer = new OutputStreamWriter(RuntimeEnvironment.getApplication()
                .openFileOutput("PracticeSets.xml", 0))) {
            writer.write(xml);
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, not just the content view, so it also finds views such as the
     * snackbar's text.
     */
    private String screen(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Idles first so pending adapter updates are laid out; gives "name length", e.g. "Long Tones
     * 00:05:00", or "Long Tones 00:04:00 / 00:05:00" while time runs.
     */
    private String row(int position) {
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(position);
        return text(row, R.id.practicetype_name) + " " + text(row, R.id.practicetype_length);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses a row and picks an item of the context menu that opens, after its title. */
    private static String contextMenu(View row, int item) {
        // The long press opens the menu, which is read back as the latest platform AlertDialog;
        // its title names the target, e.g. "Practice: Scales".
        row.performLongClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        String title = shadowOf(menu).getTitle().toString();
        shadowOf(menu).clickOnItem(item);
        ShadowLooper.idleMainLooper();
        return title;
    }

    private DialogFragment dialog() {
        // Every dialog fragment under test is looked up by the tag "dialog"; null once dismissed,
        // as the set-choosing test checks.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Clicks a button of the latest support AlertDialog and returns its message. */
    private static String answer(int button) {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        // AlertDialog's button constants are negative, so 0 means only read the message and leave
        // the dialog open.
        if (button != 0) {
            alert.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        return message;
    }

    /** Moves the clock, running what falls due on the main looper. */
    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the timer threads post their work, idling the main looper until done or 5 s pass. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Real time is measured here, not Robolectric's clock, since the other threads run on the
        // wall clock; the deadline is 5000 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives those threads time to post; the idle then runs what they posted
            // before the condition is checked again.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private void touch(int id, int action) {
        // A bare event at the origin, dispatched straight to the view so its touch listener sees
        // down, up or cancel.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void startShowsTheFirstBundledSet() {
        start();
        assertEquals("Daily Warm-up", screen(R.id.practiceset_button));
        assertEquals(3, list.getChildCount());
        assertEquals("Long Tones 00:05:00", row(0));
        assertEquals("Arpeggios 00:07:30", row(2));
        assertEquals("Play", screen(R.id.pauseplay_button));
        // Index 0 at start; other tests show -1 as "no current practice".
        assertEquals(0, activity.mPracticeSet.getCurPracticeIndex());
    }

    @Test
    public void tappingARowMakesItCurrent() {
        start();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // MediaInfo(100, 0) gives every sound a 100 ms duration and no preparing delay, so one
        // second of clock covers playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Collects each created player's shadow so its state can be checked after playback.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        list.getChildAt(1).performClick();
        assertEquals(1, activity.mPracticeSet.getCurPracticeIndex());
        // Total counts all three practices, 22:30; remaining counts from the current one on, 10:00
        // + 7:30 = 17:30.
        assertEquals("00:22:30", screen(R.id.total_time_text));
        assertEquals("00:17:30", screen(R.id.remaining_time_text));
        // The click's player is released once its sound has played.
        idleFor(1);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void previousAndNextStepAndLeaveTheSetAtItsEnds() {
        start();
        // Two steps from index 0 reach 2; the third goes past the end to -1.
        click(R.id.next_button);
        click(R.id.next_button);
        assertEquals(2, activity.mPracticeSet.getCurPracticeIndex());
        click(R.id.next_button);
        assertEquals(-1, activity.mPracticeSet.getCurPracticeIndex());
        // Row 0 is made current first, so Previous from the first practice also leaves the set.
        list.getChildAt(0).performClick();
        click(R.id.prev_button);
        assertEquals(-1, activity.mPracticeSet.getCurPracticeIndex());
    }

    @Test
    public void playCountsDownPausesAndStopsAtTheEnd() throws Exception {
        start();
        click(R.id.pauseplay_button);
        assertEquals("Pause", screen(R.id.pauseplay_button));
        // One minute off Long Tones gives 04:00 of 05:00 and remaining 22:30 - 1:00 = 21:30.
        idleFor(60);
        waitFor(() -> row(0).equals("Long Tones 00:04:00 / 00:05:00"));
        assertEquals("00:21:30", screen(R.id.remaining_time_text));

        click(R.id.pauseplay_button);
        assertEquals("Play", screen(R.id.pauseplay_button));
        // While paused, neither 60 clock seconds nor half a real second may lower the remaining
        // time.
        idleFor(60);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("00:21:30", screen(R.id.remaining_time_text));

        click(R.id.pauseplay_button);
        // 241 s covers the 4:00 left in Long Tones plus one second, so the timer moves on to index
        // 1.
        idleFor(241);
        waitFor(() -> activity.mPracticeSet.getCurPracticeIndex() == 1);
        // 1051 s is Scales' 600 s plus Arpeggios' 450 s plus one, past the set's end, after which
        // Play shows again and the index is -1.
        idleFor(1051);
        waitFor(() -> screen(R.id.pauseplay_button).equals("Play"));
        assertEquals(-1, activity.mPracticeSet.getCurPracticeIndex());

        // A destroyed activity's timer stops: the first practice's end passes unseen.
        click(R.id.pauseplay_button);
        // The Play before this started from index -1 yet left index 0 current, so 301 s would end
        // that 300 s practice if the timer still ran.
        controller.pause().stop().destroy();
        idleFor(301);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.mPracticeSet.getCurPracticeIndex());
    }

    @Test
    public void playOnASetWithoutPracticesIsAnInputError() throws Exception {
        // Set A has one practice; set "Empty" has none and is second in the file.
        saveFile("<PracticeSets><PracticeSet><Name>A</Name><Practice><Name>P</Name><Time>60</Time>"
                + "</Practice></PracticeSet><PracticeSet><Name>Empty</Name></PracticeSet></PracticeSets>");
        start();
        // Opens the set chooser; its second row is "Empty", which is chosen.
        click(R.id.practiceset_button);
        ((RecyclerView) dialog().getView()).getChildAt(1).performClick();
        click(R.id.pauseplay_button);
        assertEquals("User Input Error", screen(R.id.snackbar_text));
        assertEquals("Play", screen(R.id.pauseplay_button));
    }

    @Test
    public void plusAndMinusChangeTheCurrentPracticeWhileHeld() throws Exception {
        start();
        // Kept as a reference so the test thread can poll its seconds while the repeat runs.
        Practice practice = activity.mPracticeSet.get(0);
        touch(R.id.plus_time_button, MotionEvent.ACTION_DOWN);
        // Held 2 s: 1 + 1 + 1 + 2 + 5 minutes.
        waitFor(() -> practice.getDefaultSeconds() >= 15 * 60);
        touch(R.id.plus_time_button, MotionEvent.ACTION_UP);
        // 5:00 plus the 10 minutes added is 15:00, and the total rises from 22:30 to 32:30.
        assertEquals("Long Tones 00:15:00", row(0));
        assertEquals("00:32:30", screen(R.id.total_time_text));

        touch(R.id.minus_time_button, MotionEvent.ACTION_DOWN);
        waitFor(() -> practice.getDefaultSeconds() < 15 * 60);
        touch(R.id.minus_time_button, MotionEvent.ACTION_UP);
        // The 700 ms wait after release shows no further step lands: 15:00 minus one minute stays
        // 14:00, and remaining is 32:30 - 1:00 = 31:30.
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
        assertEquals("Long Tones 00:14:00", row(0));
        assertEquals("00:31:30", screen(R.id.remaining_time_text));

        touch(R.id.plus_time_button, MotionEvent.ACTION_DOWN);
        waitFor(() -> practice.getDefaultSeconds() > 14 * 60);
        // Cancel ends the repeat just as Up does, leaving one minute added: 14:00 to 15:00.
        touch(R.id.plus_time_button, MotionEvent.ACTION_CANCEL);
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
        assertEquals("Long Tones 00:15:00", row(0));
    }

    @Test
    public void tappingTheTotalTimeAsksAndLeavesNoPracticeCurrent() {
        start();
        click(R.id.total_time_text);
        assertEquals("You clicked on total time?", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, activity.mPracticeSet.getCurPracticeIndex());
    }

    /**
     * Checks the prefilled fields, then always types "Scales in Thirds" and "00:12:00" before the
     * given button, so a Cancel shows that typed values are dropped.
     */
    private void editDialog(String name, String time, int button) {
        View view = dialog().getView();
        assertEquals(name, text(view, R.id.edit_practice_title));
        assertEquals(time, text(view, R.id.edit_practice_time));
        ((EditText) view.findViewById(R.id.edit_practice_title)).setText("Scales in Thirds");
        ((EditText) view.findViewById(R.id.edit_practice_time)).setText("00:12:00");
        view.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editingAPracticeChangesBothListsOnOk() {
        start();
        assertEquals("Practice: Scales", contextMenu(list.getChildAt(1), EDIT));
        editDialog("Scales", "00:10:00", R.id.button_cancel);
        assertEquals("Scales 00:10:00", row(1));

        contextMenu(list.getChildAt(1), EDIT);
        editDialog("Scales", "00:10:00", R.id.button_ok);
        // OK changes the row and the stored set alike; the total becomes 22:30 - 10:00 + 12:00 =
        // 24:30.
        assertEquals("Scales in Thirds 00:12:00", row(1));
        assertEquals("Scales in Thirds", activity.mPracticeSets.get(0).get(1).getName());
        assertEquals("00:24:30", screen(R.id.total_time_text));
    }

    @Test
    public void removingAPracticeAsksAndKeepsTheLastOne() {
        start();
        contextMenu(list.getChildAt(0), REMOVE);
        // Cancelling the question keeps all three practices.
        assertEquals("Are you sure?", answer(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(3, activity.mPracticeSet.size());
        contextMenu(list.getChildAt(0), REMOVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Long Tones' 5:00 is gone: 22:30 - 5:00 = 17:30.
        assertEquals("00:17:30", screen(R.id.total_time_text));
        contextMenu(list.getChildAt(0), REMOVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Arpeggios 00:07:30", row(0));
        assertEquals(1, activity.mPracticeSets.get(0).size());

        contextMenu(list.getChildAt(0), REMOVE);
        // With one practice left no question is asked; only this message is shown, and answer(0)
        // leaves it unanswered.
        assertEquals("The last practice may not be deleted.", answer(0));
        assertEquals(1, activity.mPracticeSet.size());
    }

    @Test
    public void addingAPracticeInsertsAPlaceholderAndEditsIt() {
        start();
        // Add after row 1 puts a 5:00 placeholder at index 2 and makes it current; Cancel on its
        // editor keeps it, so the total becomes 27:30.
        contextMenu(list.getChildAt(1), ADD_AFTER);
        editDialog("PlaceHolder", "00:05:00", R.id.button_cancel);
        assertEquals("PlaceHolder 00:05:00", row(2));
        assertEquals(2, activity.mPracticeSet.getCurPracticeIndex());
        assertEquals("00:27:30", screen(R.id.total_time_text));

        // Add before row 1 inserts at index 1, pushing Scales to 2; OK renames the new practice,
        // giving five in all.
        contextMenu(list.getChildAt(1), ADD_BEFORE);
        editDialog("PlaceHolder", "00:05:00", R.id.button_ok);
        assertEquals("Scales in Thirds 00:12:00", row(1));
        assertEquals("Scales 00:10:00", row(2));
        assertEquals(5, activity.mPracticeSets.get(0).size());

        // With no current practice, the list's own menu edits and adds before nothing.
        click(R.id.total_time_text);
        // The long press goes to the list itself, not a row; the size still being 5 shows Add
        // before changed nothing.
        assertEquals("Practice: (Unknown)", contextMenu(list, ADD_BEFORE));
        contextMenu(list, EDIT);
        assertEquals(5, activity.mPracticeSet.size());
    }

    private RecyclerView openSets() {
        click(R.id.practiceset_button);
        // The chooser dialog's root view is the RecyclerView of set names.
        return (RecyclerView) dialog().getView();
    }

    @Test
    public void choosingASetShowsItAndClosesTheDialog() {
        start();
        RecyclerView sets = openSets();
        TextView current = (TextView) sets.getChildAt(0);
        TextView other = (TextView) sets.getChildAt(1);
        assertEquals("Repertoire", other.getText().toString());
        // The current set is marked by text drawn in the other rows' background colour.
        assertEquals(((ColorDrawable) other.getBackground()).getColor(), current.getCurrentTextColor());
        assertNotEquals(current.getCurrentTextColor(), other.getCurrentTextColor());

        other.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Repertoire", screen(R.id.practiceset_button));
        assertEquals("Sight Reading 00:10:00", row(0));
        assertEquals("00:50:00", screen(R.id.total_time_text));
        // Choosing a set also dismisses the chooser, so no fragment is left under the tag.
        assertEquals(null, dialog());
    }

    private String setRow(RecyclerView sets, int position) {
        // Idles first so adapter changes are laid out before the row is read.
        ShadowLooper.idleMainLooper();
        return ((TextView) sets.getChildAt(position)).getText().toString();
    }

    /**
     * Checks the prefilled set name, then replaces it and confirms with OK.
     */
    private void nameDialog(String name, String newName) {
        View view = dialog().getView();
        assertEquals(name, text(view, R.id.edit_practice_set_title));
        ((EditText) view.findViewById(R.id.edit_practice_set_title)).setText(newName);
        view.findViewById(R.id.button_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editingAddingAndRemovingSets() {
        start();
        RecyclerView sets = openSets();
        assertEquals("Practice Set: Unknown", contextMenu(sets, EDIT));
        contextMenu(sets, ADD_BEFORE);
        // Two sets are bundled, so a size of 2 shows the list-level Add before added nothing.
        assertEquals(2, activity.mPracticeSets.size());
        assertEquals("Practice Set: Repertoire", contextMenu(sets.getChildAt(1), EDIT));
        nameDialog("Repertoire", "Concert");
        assertEquals("Concert", setRow(sets, 1));

        // Add after row 0 inserts a placeholder set at index 1 that becomes current, with one 5:00
        // placeholder practice shown on the main screen.
        contextMenu(sets.getChildAt(0), ADD_AFTER);
        nameDialog("Session Placeholder", "Jazz");
        assertEquals("Jazz", setRow(sets, 1));
        assertEquals("Jazz", screen(R.id.practiceset_button));
        assertEquals("Practice Placeholder 00:05:00", row(0));

        // The main screen keeps showing the current set, so practice edits reach the set shown.
        contextMenu(sets.getChildAt(0), REMOVE);
        assertEquals("Are you sure?", answer(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Jazz", activity.mPracticeSets.getCurrent().getName());
        // Sets are now Jazz and Concert; Add before row 0 puts the new set, renamed Blues, first.
        contextMenu(sets.getChildAt(0), ADD_BEFORE);
        nameDialog("Session Placeholder", "Blues");
        assertEquals("Blues", setRow(sets, 0));
        // Removing Blues, a set that is not current, leaves Jazz current and shown.
        contextMenu(sets.getChildAt(0), REMOVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Jazz", screen(R.id.practiceset_button));
        assertEquals("Jazz", activity.mPracticeSets.getCurrent().getName());
        // Removes Concert, leaving Jazz as the only set.
        contextMenu(sets.getChildAt(1), REMOVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Jazz", setRow(sets, 0));

        contextMenu(sets.getChildAt(0), REMOVE);
        // The last set is kept, with the same wording as for practices.
        assertEquals("The last practice may not be deleted.", answer(0));
        assertEquals(1, activity.mPracticeSets.size());
    }

    @Test
    public void savedSetsAreReadOnTheNextStartUnlessUnusable() throws Exception {
        start();
        contextMenu(list.getChildAt(1), EDIT);
        editDialog("Scales", "00:10:00", R.id.button_ok);
        // Saving instance state is enough for the edit to reach the file the next start reads.
        controller.saveInstanceState(new Bundle());
        start();
        assertEquals("Scales in Thirds 00:12:00", row(1));

        // A truncated file is unusable, so the next start shows the bundled sets again.
        saveFile("<PracticeSets><PracticeSet><Name>Broken");
        start();
        assertEquals("Scales 00:10:00", row(1));

        // Set A's only practice has no Name, and the bundled sets are shown instead of A.
        saveFile("<PracticeSets><PracticeSet><Name>A</Name><Practice><Time>60</Time></Practice>"
                + "</PracticeSet></PracticeSets>");
        start();
        assertEquals("Daily Warm-up", screen(R.id.practiceset_button));

        // Leaving with Back saves as well.
        contextMenu(list.getChildAt(1), EDIT);
        editDialog("Scales", "00:10:00", R.id.button_ok);
        // Back then destroy, with no saveInstanceState, must still save the edit.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        start();
        assertEquals("Scales in Thirds 00:12:00", row(1));
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as frames would. */
    private static void slide(DrawerLayout drawer) {
        // Sixty frames of 16 ms give the drawer about a second to settle open or closed.
        for (int frame = 0; frame < 60; ++frame) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void theToggleOpensTheDrawerAndTheMenuHoldsSettings() {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer toggle is the toolbar's ImageButton child, so each one found is clicked.
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, Back closes it.
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Settings", toolbar.getMenu().findItem(R.id.action_settings).getTitle());
    }
}
