/*
 * Keeps an ordered list of practices together with a set name and a current-practice index.
 * getCurrentPractice, getSecondsLeft and resetCurrentPractice all work from that index.
 */
package de.selnotra.practicetime;

import java.util.ArrayList;

class PracticeSet extends ArrayList<Practice> {
    private String mName;
    private int mCurPractice;

    PracticeSet() {
        super();
        mCurPractice = 0;
    }

    PracticeSet(String name) {
        super();
        mName = name;
        mCurPractice = 0;
    }

    void setName(String name) {
        mName = name;
    }

    String getName() {
        return mName;
    }

    int getCurPracticeIndex() {
        return mCurPractice;
    }

    /**
     * No range check here: an out-of-range index makes getCurrentPractice return null and
     * getSecondsLeft return 0.
     */
    void setCurPracticeIndex(int iPrac) {
        mCurPractice = iPrac;
    }

    Practice safeGet(int i) {
        if(i >= 0 && i < this.size()) {
            return this.get(i);
        } else {
            return null;
        }
    }

    Practice getCurrentPractice() {
        return safeGet(mCurPractice);
    }

    /**
     * Adds up the remaining seconds from iStart to the end; with 60, 120 and 30 seconds left and
     * iStart 1 the result is 150, and an out-of-range iStart gives 0.
     */
    private int getSeconds(int iStart) {
        int nSecs = 0;
        if(iStart >= 0 && iStart < this.size()) {
            for(int i = iStart; i<this.size(); ++i) {
                nSecs += get(i).getSecondsLeft();
            }
        }
        return nSecs;
    }

    int getSecondsLeft() {
        return getSeconds(mCurPractice);
    }

    /**
     * Sums what is left of every practice, not their default lengths.
     */
    int getSecondsTotal() {
        return getSeconds(0);
    }


    /**
     * Restores the current practice to its default length; it does nothing when the index is out
     * of range.
     */
    void resetCurrentPractice() {
        Practice curPrac = safeGet(mCurPractice);
        if(curPrac != null) {
            curPrac.setSecondsLeft(curPrac.getDefaultSeconds());
        }
    }
}
