/*
 * Runs a practice timer over lists of timed practices grouped into named sets, and keeps those
 * sets in a private file between runs. onCreate loads the sets from a saved XML file or, failing
 * that, from a bundled XML resource, copies the first set into mPracticeSet and wires the buttons,
 * list and drawer. Edits go to the working list mPracticeSet and to the stored set in
 * mPracticeSets at the same index. setTiming turns the current position into an absolute end time
 * that a background Timer polls, with every screen change handed back to the UI thread.
 * gotoPractice moves the current practice for navigation and timer steps, then recomputes timing
 * and refreshes the list.
 */
package de.selnotra.practicetime;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.util.AtomicFile;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends AppCompatActivity
        implements
        PracticeSetRecyclerViewAdapter.ItemClickListener,
        NavigationView.OnNavigationItemSelectedListener,
        PracticeInfoFragment.OnFragmentInteractionListener,
        PracticeSetsFragment.OnFragmentInteractionListener
{

    //-- Type -----------------------------------------------------------------------------------//

    enum PracticeTextType {
        unknown,
        practiceSetName,
        practiceName,
        practiceTime
    }

    //-----------------------------------------------------------------------------------Type --//


    //-- Data -----------------------------------------------------------------------------------//

    PracticeSets mPracticeSets = new PracticeSets();
    /**
     * The working copy of the chosen set that the list adapter displays; its index marks the
     * current practice, with -1 meaning none.
     */
    PracticeSet mPracticeSet = new PracticeSet();          // Current Practice Set

    /**
     * Seconds of the set that remain after the current practice, so mSecsRemaining minus this is
     * what the current practice still has. Example: 300 remaining and 240 after leaves 60 for the
     * current one.
     */
    long mSecsAfter;
    long mSecsRemaining;
    long mSecsTotal;
    /**
     * Moment in SystemClock.elapsedRealtime milliseconds when the whole set runs out; that clock
     * is not moved by wall clock changes.
     */
    long mEndTime;
    /**
     * Read by the play timer's background thread on every tick; clearing it makes the next tick
     * cancel the timer.
     */
    boolean mPlaying = false;
    /**
     * Set while gotoPractice runs, so nested calls are refused and play timer ticks skip instead
     * of reading timing that is being rebuilt.
     */
    boolean mInGoto = false;
    Timer mPlayTimer;
    Timer mAddTimer;
    /**
     * Position in TIME_ADD_INCS for the next add while a time button is held.
     */
    int mAddIndex;
    /**
     * Minutes added per repeat while plus or minus is held, one entry per 500 ms, with the last
     * entry repeating. Holding for 2 seconds gives ticks at 0, 500, 1000, 1500 and 2000 ms adding
     * 1, 1, 1, 2 and 5 minutes, 10 in all; from 5.5 seconds on each tick adds 60 minutes.
     */
    int[] TIME_ADD_INCS = {1,1,1,2,5,5,15,15,15,30,30,60};

    //-----------------------------------------------------------------------------------Data --//


    //-- Helpers --------------------------------------------------------------------------------//

    protected void outputWav(final int resId) {
        // MediaPlayer.create returns null when the sound cannot be prepared; the exception that
        // follows, like any other failure here, is printed instead of reaching the button or timer
        // code that asked for the sound.
        try {
            MediaPlayer mp = MediaPlayer.create(this, resId);
            // Each sound gets its own player, released when the sound ends.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used when Play finds no practice to time.
     */
    protected void notifyUserInputError(final View view) {
        Snackbar.make(view, "User Input Error", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    /**
     * Shows the set's total and remaining seconds as left by the last setTiming call or play tick.
     */
    void updateGlobalTime() {

        // Update total time
        String s = PracticeSetRecyclerViewAdapter.formatSecsForUser((int)mSecsTotal);
        TextView timeView = findViewById(R.id.total_time_text);
        timeView.setText(s);

        // Update remaining time
        s = PracticeSetRecyclerViewAdapter.formatSecsForUser((int)mSecsRemaining);
        timeView = findViewById(R.id.remaining_time_text);
        timeView.setText(s);
    }

    /**
     * The row time comes from the practice's own seconds left, while the totals come from
     * mSecsTotal and mSecsRemaining, so callers set those first through setTiming or a timer tick.
     */
    void updateCurrentAndRemaining() {

        // Update time of current item in list
        final RecyclerView recyclerView = findViewById(R.id.practiceset_list);
        final Practice practice = mPracticeSet.getCurrentPractice();

        if (recyclerView != null) {
            final PracticeSetRecyclerViewAdapter adapter = (PracticeSetRecyclerViewAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.updateTime(recyclerView, mPracticeSet.getCurPracticeIndex(), practice);
            }
        }

        // Update global time
        updateGlobalTime();
    }

    /**
     * Moves both the default length and the seconds left of the current practice by the same
     * amount, then setTiming recomputes the totals and the end time from the changed practice.
     * Does nothing without a current practice.
     */
    protected void addMinutes(int mins) {
        final Practice practice = mPracticeSet.getCurrentPractice();

        if (practice == null)
            return;

        int secs = practice.getDefaultSeconds();
        int secsToAdd = mins * 60;
        secs += secsToAdd;

        int secsLeft = practice.getSecondsLeft();
        secsLeft += secsToAdd;

        // If the seconds left would fall below zero the default becomes 0; otherwise the default
        // never goes below 1. Example: default 120 and 150 left with mins -2 gives secs 0 and
        // secsLeft 30, so the default is raised to 1 and 30 stay left.
        if (secsLeft < 0) {
            secs = 0;
        } else if (secs <= 0) {
            secs = 1;
        }
        practice.setDefaultSeconds(secs);
        practice.setSecondsLeft(secsLeft);

        setTiming();
        updateCurrentAndRemaining();
    }

    // Background color toggled while flashing the screen
    int flashColor = 0;

    /**
     * Blinks the whole content view for one second, switching colour every 100 ms, then puts the
     * saved background back.
     */
    void flashScreen() {

        final View mainLayout = findViewById(android.R.id.content);
        final MainActivity activity = this;
        final Drawable originalBackground = mainLayout.getBackground();

        // Bitwise NOT flips this on each tick, so the first tick shows opaque black 0xff000000 and
        // the next transparent white 0x00ffffff again.
        flashColor = 0x00ffffff;
        CountDownTimer countDownTimer = new CountDownTimer(1000, 100) {

            public void onTick(long millisUntilFinished) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        flashColor = ~flashColor;
                        mainLayout.setBackgroundColor(flashColor);
                    }
                });
            }

            public void onFinish() {
                // setBackground exists only from API 16, Jelly Bean; older releases need
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayout.setBackground(originalBackground);
                } else {
                    mainLayout.setBackgroundDrawable(originalBackground);
                }
            }
        };
        countDownTimer.start();

    }

    void updatePausePlayButton() {

        final Button pausePlayButton = findViewById(R.id.pauseplay_button);
        // Shows Pause while playing and Play while stopped, following mPlaying.
        final int id = mPlaying ? R.string.btn_pause : R.string.btn_play;
        final String str = getString(id);

        pausePlayButton.setText(str);
    }

    /**
     * Recomputes the set totals around the current practice and resets mEndTime to now plus all
     * remaining seconds, so after any edit or jump the countdown continues from the stored
     * seconds. With no current practice its share counts as 0, so mSecsAfter equals all remaining.
     */
    void setTiming() {
        int secsLeft = 0;
        final Practice practice = mPracticeSet.getCurrentPractice();
        if (practice != null) {
            secsLeft = practice.getSecondsLeft();
        }
        mSecsTotal = mPracticeSet.getSecondsTotal();
        mSecsRemaining = mPracticeSet.getSecondsLeft();
        mSecsAfter = mSecsRemaining - secsLeft;

        // Turning the remaining seconds into a deadline lets each tick read the countdown from the
        // clock, so ticks that arrive late do not slow it.
        mEndTime = SystemClock.elapsedRealtime() + (mSecsRemaining * 1000);
    }

    //--------------------------------------------------------------------------------Helpers --//


    //-- Button Handlers ------------------------------------------------------------------------//

    public void onClick(View view) {
        // Plays a click, shows a toast and clears the current practice by going to index -1.
        outputWav(R.raw.click01);
        Toast.makeText(this, "You clicked on total time?", Toast.LENGTH_SHORT).show();
        gotoPractice(true, -1);
    }

    /**
     * Pausing keeps the seconds already stored on the practices, and the next Play rebuilds
     * mEndTime from them through setTiming.
     */
    void pausePlay() {
        final MainActivity activity = this;

        // Play starts a new timer from the stored remaining seconds. Pause clears mPlaying and
        // cancels the running timer, so a quick Play again does not leave two timers running.
        if (!mPlaying) {

            // On Play
            if (mPracticeSet.getCurrentPractice() == null) {
                // With nothing selected Play starts at the first practice; an empty set still has
                // none, so the error is shown and no timer starts.
                gotoPractice(true, 0);
                if (mPracticeSet.getCurrentPractice() == null) {
                    notifyUserInputError(findViewById(android.R.id.content));
                    return;
                }
            }
            setTiming();

            // Timer:
            mPlayTimer = new Timer();
            // The task runs on the Timer's own thread, first after 200 ms and then every 200 ms;
            // it does its clock arithmetic there and posts every screen or list change to the UI
            // thread.
            mPlayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!mPlaying) {
                        cancel();
                        return;
                    }
                    // While gotoPractice rebuilds the timing this tick is skipped; the next comes
                    // 200 ms later.
                    if (mInGoto)
                        return;

                    long secsRemaining;
                    // Integer division truncates, so with 1.9 seconds left this reads 1.
                    secsRemaining = (mEndTime - SystemClock.elapsedRealtime()) / 1000;
                    // The whole set has run out: the timer cancels itself and, on the UI thread,
                    // clears the current practice, resets the button label and alerts the user.
                    if (secsRemaining <= 0) {
                        cancel();
                        mPlaying = false;

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                gotoPractice(true, -1);
                                updatePausePlayButton();
                                outputWav(R.raw.alert01);
                                flashScreen();
                            }
                        });
                        return;
                    } else if (secsRemaining != mSecsRemaining) {
                        mSecsRemaining = secsRemaining;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                int secsLeft;
                                final Practice practice;
                                // Taken before any step, so that when the practice ends its
                                // seconds left are set to 0 on it rather than on the practice
                                // gotoPractice moves to.
                                practice = mPracticeSet.getCurrentPractice();
                                // The current practice's share of the remaining time. Example: 300
                                // remaining and 240 after gives 60; at 240 remaining it reaches 0
                                // and the set steps on.
                                secsLeft = (int)(mSecsRemaining - mSecsAfter);
                                if (secsLeft <= 0) {
                                    //## Notify user
                                    outputWav(R.raw.alert01);
                                    flashScreen();

                                    // Its setTiming call resets mSecsAfter and mEndTime for the
                                    // new position, so the next tick measures the next practice.
                                    gotoPractice(false, 1);
                                    secsLeft = 0;
                                }
                                if (practice != null) {
                                    practice.setSecondsLeft(secsLeft);
                                }
                                updateCurrentAndRemaining();
                            }
                        });
                    }
                }
            }, 200, 200);

            mPlaying = true;

        } else {

            // On Pause
            mPlaying = false;
            // mPlayTimer exists here, since mPlaying is set true only after Play has created a
            // timer.
            mPlayTimer.cancel();
        }

        updatePausePlayButton();
    }

    /**
     * setAbsolute true makes indexOrStep the target index; false makes it a step from the current
     * index. Any index outside the set, or an empty set, becomes -1, meaning no current practice.
     * Next from the last practice therefore clears the selection.
     */
    void gotoPractice(boolean setAbsolute, int indexOrStep) {

        // A call made while a jump is still in progress returns at once without moving.
        if (mInGoto)
            return;

        mInGoto = true;

        // The reset runs for the outgoing practice here and, when the index changes, again for the
        // incoming one below.
        mPracticeSet.resetCurrentPractice();
        final int oldIndex = mPracticeSet.getCurPracticeIndex();

        // Determine next index or set absolute index
        int newIndex = setAbsolute ? indexOrStep : oldIndex + indexOrStep;
        // Example: with 4 practices, a step of -1 from index 0 gives -1 and an absolute index of 4
        // also gives -1; both end with no current practice.
        if (newIndex < 0 || mPracticeSet.size() == 0 || newIndex >= mPracticeSet.size())
            newIndex = -1;

        if (newIndex != oldIndex) {
            // Update indices:
            mPracticeSet.setCurPracticeIndex(newIndex);
            mPracticeSet.resetCurrentPractice();
        }

        // Update old/new item of current practice in list
        final RecyclerView recyclerView = findViewById(R.id.practiceset_list);
        if (recyclerView != null) {
            final PracticeSetRecyclerViewAdapter adapter = (PracticeSetRecyclerViewAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                // The old and the new row are both redrawn so each shows its changed state; -1 has
                // no row to refresh.
                if (oldIndex != -1) adapter.notifyItemChanged(oldIndex);
                // Update new item
                if (newIndex != oldIndex && newIndex != -1)
                    adapter.notifyItemChanged(newIndex);
            }
        }

        // Re-init other data
        setTiming();
        updateCurrentAndRemaining();

        // Cleared last, so play timer ticks stay skipped until all the updates above are done.
        mInGoto = false;
    }

    /**
     * Delay 0 makes a single tap add one increment right away. The matching ACTION_UP or
     * ACTION_CANCEL in the touch listener cancels mAddTimer.
     */
    void startAddThread(final int direction) {
        // Start Timer:
        mAddIndex = 0;
        // Each press gets a fresh Timer with the index back at the first, smallest increment; the
        // touch listener's up or cancel stops it.
        mAddTimer = new Timer();
        mAddTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Runs on the UI thread because it changes the practice and the views;
                        // direction 1 or -1 picks plus or minus.
                        addMinutes(direction * TIME_ADD_INCS[mAddIndex]);
                        // The index stops at the last entry, so a long hold keeps adding 60
                        // minutes per tick.
                        if (mAddIndex + 1 < TIME_ADD_INCS.length) {
                            ++mAddIndex;
                        }
                    }
                });
            }
        }, 0, 500);
    }

    //------------------------------------------------------------------------Button Handlers --//

    //-- PracticeSet management -----------------------------------------------------------------//

    boolean testValidPracticeSets(PracticeSets practiceSets) {
        // Test minimum: at least one set with one practice with name != ""
        if (practiceSets.size() <= 0)
            return false;
        // Only the first set and its first practice are checked; later sets are accepted as
        // parsed.
        PracticeSet practiceSet = practiceSets.get(0);
        if (practiceSet.size() <= 0)
            return false;
        Practice practice = practiceSet.get(0);
        String name = practice.getName();
        // The parser gives null for a practice without a name text.
        if (name == null || name.equals(""))
            return false;
        return true;
    }
    //-----------------------------------------------------------------PracticeSet management --//


    //-- Life cycle -----------------------------------------------------------------------------//

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        boolean flagFirstUse = false;

        // First use:
        // Try to get data from file, because we were saved previously
        FileInputStream filein;
        try {
            // openFileInput reads the app's private files directory, the same file
            // onSaveInstanceState writes through getFileStreamPath.
            filein = openFileInput("PracticeSets.xml");
            final XmlPullParserFactory factory;
            try {
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser pullParser = factory.newPullParser();
                // A null encoding lets the parser detect it from the XML declaration.
                pullParser.setInput(filein, null);
                mPracticeSets.parsePracticeSets(pullParser);
                filein.close();

                // A file that parses but lacks a named first practice is treated like a missing
                // one.
                if (testValidPracticeSets(mPracticeSets) == false) {
                    flagFirstUse = true;
                }
            } catch (IOException e) {
                // Read and parse failures fall back to the bundled sets instead of stopping
                // startup.
                flagFirstUse = true;
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                flagFirstUse = true;
                e.printStackTrace();
                try {
                    filein.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            flagFirstUse = true;
            Log.d("PracticeTime", "PracticeSets.xml not found, reading from resource");
        }

        if (flagFirstUse) {
            // Anything parsed from a bad file is dropped before the bundled resource is read, so
            // the two never mix.
            mPracticeSets.clear();
            XmlResourceParser xmlPracticeSetsResource = getResources().getXml(R.xml.practice_sets);
            mPracticeSets.parsePracticeSets(xmlPracticeSetsResource);
        }

        // Initialize list of practiceSet
        mPracticeSets.setCurrentIndex(0);
        // Runs before the list adapter exists, so its list notification finds no adapter and is
        // skipped; the adapter below is built over the already filled mPracticeSet.
        updatePracticeListAndName();

        // Set button listeners
        final Button practiceSetButton = findViewById(R.id.practiceset_button);
        practiceSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final PracticeSetsFragment fragment = PracticeSetsFragment.newInstance();
                fragment.show(getSupportFragmentManager(), "dialog");
            }
        });

        final Button pausePlayButton = findViewById(R.id.pauseplay_button);
        // The label starts as Play because nothing is being timed yet.
        pausePlayButton.setText(getString(R.string.btn_play));
        pausePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputWav(R.raw.click01);
                pausePlay();
            }
        });

        final Button plusTimeButton = findViewById(R.id.plus_time_button);
        plusTimeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    // Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL are consumed. Returning false
                    // for other actions lets the view handle them.
                    case MotionEvent.ACTION_DOWN: {
                        // performClick keeps click handling and accessibility events for a view
                        // whose touches are consumed here, which is why the lint check is
                        // suppressed on onCreate.
                        view.performClick();
                        startAddThread(1);
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // mAddTimer was created by this button's ACTION_DOWN, so up or cancel
                        // stops the repeats that press started.
                        mAddTimer.cancel();
                        break;

                    default:
                        return false;
                }

                return true;
            }
        });

        final Button minusTimeButton = findViewById(R.id.minus_time_button);
        minusTimeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        // Same press-and-hold scheme as the plus button, with direction -1 so each
                        // repeat subtracts minutes.
                        view.performClick();
                        startAddThread(-1);
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mAddTimer.cancel();
                        break;

                    default:
                        return false;
                }

                return true;
            }
        });

        final Button prevButton = findViewById(R.id.prev_button);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputWav(R.raw.click01);
                // A step of -1 from the first practice clears the selection instead of wrapping
                // round.
                gotoPractice(false, -1);
            }
        });

        final Button nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputWav(R.raw.click01);
                // The play timer uses the same relative step when a practice runs out.
                gotoPractice(false, 1);
            }
        });

        // The data adapter
        final RecyclerView recyclerView = findViewById(R.id.practiceset_list);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            // The adapter gets mPracticeSet itself, so later in-place changes to that list show
            // once the adapter is notified.
            PracticeSetRecyclerViewAdapter adapter = new PracticeSetRecyclerViewAdapter(this, mPracticeSet);
            adapter.setClickListener(this);

            recyclerView.setAdapter(adapter);
            // Long presses on the list open the menu built in onCreateContextMenu.
            registerForContextMenu(recyclerView);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Brings the toolbar's drawer icon in line with the drawer's current open state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer item choices arrive in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving with Back saves no instance state, so the sets are written here then.
        if (isFinishing()) {
            onSaveInstanceState(new Bundle());
        }
    }

    @Override
    protected void onDestroy() {
        // A running play timer would keep counting, alerting and flashing for this activity.
        if (mPlayTimer != null) {
            mPlayTimer.cancel();
        }
        super.onDestroy();
    }

    //-----------------------------------------------------------------------------Life cycle --//


    //-- Callbacks ------------------------------------------------------------------------------//

    @Override
    public void onItemClick(View view, int position) {
        // goto new current practice
        PracticeSetRecyclerViewAdapter adapter;
        RecyclerView recyclerView;

        recyclerView = findViewById(R.id.practiceset_list);
        adapter = (PracticeSetRecyclerViewAdapter)recyclerView.getAdapter();

        // The position is used as an absolute index, so the tapped row becomes the current
        // practice and timing is recomputed for it.
        if (adapter != null) {
            outputWav(R.raw.click01);
            gotoPractice(true, position);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Long click selects just like a click; the context menu actions all work on the current
        // practice.
        onItemClick(view, position);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only otherwise leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //-- Context menu --//

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Reset for every menu, so items from a menu built for another view are not handled in
        // onContextItemSelected.
        mIsOurContextMenu = false;

        // Handle only practice list
        View view = findViewById(R.id.practiceset_list);
        if (v != view)
            return;

        mIsOurContextMenu = true;

        // Create context menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_management_context_menu, menu);

        // Create title
        final Practice practice = mPracticeSet.getCurrentPractice();
        String name = practice != null ? practice.getName() : "(Unknown)";

        String title = String.format(getString(R.string.title_practice_context_menu), name);
        menu.setHeaderTitle(title);
    }

    boolean mIsOurContextMenu = false;

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Returning false leaves items of menus this activity did not build to other handlers.
        if (! mIsOurContextMenu) {
            return false;
        }

        int id = item.getItemId();

        // Each handled item returns true; add before and add after share addPractice.
        switch (id) {
            case R.id.cm_edit:
                renameCurrentPractice();
                return true;
            case R.id.cm_remove:
                removeCurrentPractice();
                return true;
            case R.id.cm_add_after:
                addPractice(false);
                return true;
            case R.id.cm_add_before:
                addPractice(true);
                return true;
        }

        return false;
    }

    /**
     * Does nothing without a current practice, as when the index is -1.
     */
    void renameCurrentPractice() {
        final Practice practice = mPracticeSet.getCurrentPractice();
        if (practice == null)
            return;
        final PracticeInfoFragment fragment = PracticeInfoFragment.newInstance(
                practice.getName(), practice.getDefaultSeconds());
        fragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * A full refresh suits inserts and removals, where every later row shifts position.
     */
    void notifyAdapterPracticeSetChanged() {
        // Update list
        final RecyclerView recyclerView = findViewById(R.id.practiceset_list);
        if (recyclerView != null) {
            final PracticeSetRecyclerViewAdapter adapter = (PracticeSetRecyclerViewAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    void removeCurrentPractice() {
        // Only the current practice is removed, so without one there is nothing to do.
        if (mPracticeSet.getCurrentPractice() == null)
            return;

        // There should be at least one Practice
        if (mPracticeSet.size() == 1) {
            new AlertDialog.Builder(this)
                    .setMessage("The last practice may not be deleted.")
                    .setPositiveButton("OK", null)
                    .show();
            return;
        }

        // Confirm
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Index read when Yes is pressed, since a running play timer may have
                        // moved the selection while the dialog was open.
                        final int curPractice = mPracticeSet.getCurPracticeIndex();
                        PracticeSet practiceSet = mPracticeSets.getCurrent();

                        // The same index is removed from the working list and the stored set,
                        // keeping them aligned.
                        mPracticeSet.remove(curPractice);
                        practiceSet.remove(curPractice);

                        notifyAdapterPracticeSetChanged();
                        // The practice now at this index, if any, becomes current, and the
                        // timing no longer counts the removed one.
                        gotoPractice(true, curPractice);

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Inserts a placeholder practice before or after the current one, makes it current and opens
     * the rename dialog for it. Example: with current index 2, before inserts at 2 and after at 3;
     * an index equal to the size appends.
     */
    void addPractice(boolean before) {
        // Append to current
        int currentIndex = mPracticeSet.getCurPracticeIndex();

        // With no current practice, -1, adding after gives 0, so the placeholder goes to the top.
        if (! before)
            ++currentIndex;

        // Without a current practice the place may fall outside the list, e.g. before index -1.
        if (currentIndex < 0 || currentIndex > mPracticeSet.size())
            return;

        // Create temporary name
        Practice practice = new Practice("PlaceHolder", 5 * 60);

        // Insert into permanent structures:
        final int index = mPracticeSets.getCurrentIndex();
        PracticeSet practiceSet = mPracticeSets.get(index);

        // The same 300 second placeholder goes into both lists at the same index.
        practiceSet.add(currentIndex, practice);
        mPracticeSet.add(currentIndex, practice);

        // Update current index!
        mPracticeSet.setCurPracticeIndex(currentIndex);

        // Update list
        notifyAdapterPracticeSetChanged();
        // The index was set directly rather than through gotoPractice, so the timing and the row
        // times are refreshed here.
        setTiming();
        updateCurrentAndRemaining();

        // Name it immediately!
        renameCurrentPractice();
    }

    //------------------------------------------------------------------------Context menu --//


    //-- Navigation -----------------------------------------------------------------------------//

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Every drawer item only closes the drawer and counts as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //-----------------------------------------------------------------------------Navigation --//

    //------------------------------------------------------------------------------Callbacks --//

    //-- Persistence ----------------------------------------------------------------------------//

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The Bundle is not filled; the practice sets go to PracticeSets.xml, which onCreate reads
        // back.
        if (outState != null) {
            // Write practiceset data. The new file replaces the old one only when all of it was
            // written; a failed write keeps the old file.
            final AtomicFile file = new AtomicFile(getFileStreamPath("PracticeSets.xml"));
            FileOutputStream fileout;
            try {
                // If the temporary file cannot be started nothing is written and the old file
                // stays.
                fileout = file.startWrite();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // The writer must be flushed before the stream is finished so its buffered text is in
            // the file.
            OutputStreamWriter writer = new OutputStreamWriter(fileout);
            // writePracticeSets reports success; a false result or a failed flush ends in
            // failWrite.
            boolean written = mPracticeSets.writePracticeSets(writer);
            try {
                writer.flush();
            } catch (IOException e) {
                written = false;
                e.printStackTrace();
            }
            if (written) {
                file.finishWrite(fileout);
            } else {
                file.failWrite(fileout);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Nothing is restored from the Bundle; onCreate reloads the sets from the file.
        super.onRestoreInstanceState(savedInstanceState);
    }

    //----------------------------------------------------------------------Persistence --//


    //-- Additional dialogs  ----------------------------------------------------------------------------//

    @Override
    public void OnPracticeInfoConfirm(Practice practice) {
        final int currPracticeSetIndex = mPracticeSets.getCurrentIndex();
        PracticeSet currPracticeSet = mPracticeSets.get(currPracticeSetIndex);

        final int currPracticeIndex = mPracticeSet.getCurPracticeIndex();
        // The confirmed practice replaces the entry at the current practice index in the stored
        // set and the working list alike.
        currPracticeSet.set(currPracticeIndex, practice);
        mPracticeSet.set(currPracticeIndex, practice);

        // Update item in list
        final RecyclerView recyclerView = findViewById(R.id.practiceset_list);
        final PracticeSetRecyclerViewAdapter adapter = (PracticeSetRecyclerViewAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyItemChanged(currPracticeIndex);
        }
        // The new time counts in the totals and the end time.
        setTiming();
        updateCurrentAndRemaining();
    }

    @Override
    public boolean OnPracticeSetClick(int position) {
        // Positions outside the list of sets are ignored, yet the click is still reported as
        // handled.
        if (position >= 0 && position < mPracticeSets.size()) {
            mPracticeSets.setCurrentIndex(position);
            updatePracticeListAndName();
            // Totals and end time are those of the chosen set.
            setTiming();
            updateCurrentAndRemaining();
        }
        return true;
    }

    @Override
    public boolean OnPracticeSetLongClick(int position) {
        // Long clicks on a set are not handled.
        return false;
    }

    /**
     * Refills mPracticeSet in place with the practices of the chosen set, so the adapter keeps the
     * same list, and makes the first practice current.
     */
    void updatePracticeListAndName() {
        // Initialize list with current practiceset
        PracticeSet practiceSet = mPracticeSets.getCurrent();
        mPracticeSet.clear();
        mPracticeSet.addAll(practiceSet);
        mPracticeSet.setCurPracticeIndex(0);

        // Update list
        notifyAdapterPracticeSetChanged();

        // Update practice set name
        Button button = findViewById(R.id.practiceset_button);
        button.setText(practiceSet.getName());
    }


    //-----------------------------------------------------------------------------Additional dialogs  ----------------------------------------------------------------------------//
}
