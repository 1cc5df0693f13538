/*
 * Holds one practice: its name, a skill level, a default length in seconds with minimum and
 * maximum bounds, and the seconds still left in the current run. All three constructors go through
 * init, which starts the seconds left at the default length; the shortest one also sets both
 * bounds to that length and the level to Beginner. Everything else is read and changed through
 * plain getters and setters.
 */
package de.selnotra.practicetime;

public class Practice {

    //-- Type -----------------------------------------------------------------------------------//

    public enum Status {
        Beginner,
        Amateur,
        Advanced,
        Expert,
    }

    //-----------------------------------------------------------------------------------Type --//


    //-- Data -----------------------------------------------------------------------------------//

    private String mName;
    private Status mStatus;
    private int mSeconds; // Default wanted seconds
    private int mMinSeconds;
    private int mMaxSeconds;

    /**
     * Package visible as well as settable; it starts equal to mSeconds and is changed apart from
     * it.
     */
    int mSecondsLeft; // Internal: How many seconds are left?

    //-----------------------------------------------------------------------------------Data --//


    //-- Local helpers --------------------------------------------------------------------------//

    private void init(String name, int seconds, int minSeconds, int maxSeconds, Status status) {
        mName = name;
        mSeconds = seconds;
        mMinSeconds = minSeconds;
        mMaxSeconds = maxSeconds;
        mStatus = status;
        mSecondsLeft = mSeconds;
    }

    //--------------------------------------------------------------------Local helpers --//


    //-- Construction/destruction ---------------------------------------------------------------//

    public Practice(String name, int seconds) {
        // Example: new Practice("Scales", 300) gets default, minimum and maximum of 300 and 300
        // seconds left.
        init(name, seconds, seconds, seconds, Status.Beginner);
    }

    public Practice(String name, int seconds, int minSeconds, int maxSeconds) {
        init(name, seconds, minSeconds, maxSeconds, Status.Beginner);
    }

    public Practice(String name, int seconds, int minSeconds, int maxSeconds, Status status) {
        init(name, seconds, minSeconds, maxSeconds, status);
    }

    //---------------------------------------------------------------Construction/destruction --//

    // Getter Setter

    public String getName() { return mName; }
    public void setName(String name) { mName = name; }

    public Status getStatus() { return mStatus; }
    public void setStatus(Status status) { mStatus = status; }

    public int getDefaultSeconds() { return mSeconds; }
    /**
     * Changes only the default; the seconds left keep their value, which is why addMinutes sets
     * both.
     */
    public void setDefaultSeconds(int seconds) { mSeconds = seconds; }

    public int getMinSeconds() { return mMinSeconds; }
    public void setMinSeconds(int minSeconds) { mMinSeconds = minSeconds; }

    public int getMaxSeconds() { return mMaxSeconds; }
    public void setMaxSeconds(int maxSeconds) { mMaxSeconds = maxSeconds; }

    public int getSecondsLeft() { return mSecondsLeft; }
    /**
     * No check against the minimum or maximum is made here.
     */
    public void setSecondsLeft(int seconds) { mSecondsLeft = seconds; }

}
