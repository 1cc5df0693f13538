/*
 * Holds all practice sets plus the index of the current one, and converts them to and from XML.
 * parsePracticeSets walks pull-parser events as a small state machine and appends each completed
 * PracticeSet element to this list. writePracticeSets emits the same element names in the order
 * the parser expects, one tag per line, with each practice's default time. Neither method reads or
 * writes the current index.
 */
package de.selnotra.practicetime;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class PracticeSets extends ArrayList<PracticeSet> {
    /**
     * Index into this list; setCurrentIndex accepts any value, and getCurrent returns null when
     * the value is out of range.
     */
    private int mCurrentIndex;

    int getCurrentIndex() {
        return mCurrentIndex;
    }

    void setCurrentIndex(int index) {
        mCurrentIndex = index;
    }

    PracticeSet getCurrent() {
        if(mCurrentIndex >= 0  && mCurrentIndex < this.size()) {
            return this.get(mCurrentIndex);
        } else {
            return null;
        }
    }

    /**
     * A read error is printed and reported as END_DOCUMENT, so the caller's loop stops and keeps
     * whatever sets were already added.
     */
    private int nextAndGetType(XmlPullParser xmlPullParser) {
        int eventType = XmlPullParser.END_DOCUMENT;
        try {
            xmlPullParser.next();
            eventType = xmlPullParser.getEventType();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return eventType;
    }

    /**
     * Appends to any existing entries without clearing them. Tag names match case-insensitively,
     * and other tags are ignored.
     */
    void parsePracticeSets(XmlPullParser xmlPullParser) {
        String strName = null;
        int nSeconds = 0;
        // Decides whether Name text belongs to a practice or to the set. Practice sets it and only
        // a PracticeSet or PracticeSets start clears it, so a set's Name must come before its
        // first Practice, which is the order the writer uses.
        boolean fInPractice = false;
        // Routes the next TEXT event. Name and Time start tags set it and their end tags reset it
        // to unknown, so the whitespace between tags lands in unknown.
        MainActivity.PracticeTextType nTextType = MainActivity.PracticeTextType.unknown;
        PracticeSet curSess = null;
        String tagName;

        for(;;) {
            int eventType = nextAndGetType(xmlPullParser);
            if(eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            switch(eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    tagName = xmlPullParser.getName();
                    if(tagName.equalsIgnoreCase("PracticeSets")) {
                        curSess = null;
                        fInPractice = false;
                    } else if(tagName.equalsIgnoreCase("PracticeSet")) {
                        // A nested start tag keeps the outer set, so the inner practices join it.
                        if(curSess != null) {
                            Log.d("PracticeTime", "Warning: nested PracticeSet tags.");
                        } else {
                            curSess = new PracticeSet();
                            fInPractice = false;
                        }
                    } else if(tagName.equalsIgnoreCase("Practice")) {
                        strName = null;
                        nSeconds = 0;
                        fInPractice = true;
                    } else if(tagName.equalsIgnoreCase("Name")) {
                        nTextType = fInPractice ?
                        MainActivity.PracticeTextType.practiceName : MainActivity.PracticeTextType.practiceSetName;
                    } else if(tagName.equalsIgnoreCase("Time")) {
                        nTextType = MainActivity.PracticeTextType.practiceTime;
                    }
                    break;
                case XmlPullParser.TEXT:
                    switch(nTextType) {
                        case practiceName:
                            strName = xmlPullParser.getText().trim();
                            break;
                        case practiceSetName:
                            if(curSess != null) {
                                curSess.setName(xmlPullParser.getText().trim());
                            }
                            break;
                        case practiceTime:
                            // Read with TimeUtils.parseSeconds, matching the formatSeconds output
                            // written by writePractice.
                            nSeconds = TimeUtils.parseSeconds(xmlPullParser.getText().trim());
                            break;
                        case unknown:
                            String strTxt = xmlPullParser.getText().trim();
                            // Whitespace-only text between tags, as the writer's one-tag-per-line
                            // layout produces, is not logged.
                            if(!strTxt.equals("")) {
                                Log.d("PracticeTime", "Unexpected text: " + strTxt);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = xmlPullParser.getName();
                    if(tagName.equalsIgnoreCase("PracticeSets")) {
                        // A set left open at the end of the document is still kept.
                        if(curSess != null) {
                            Log.d("PracticeTime", "Missing PracticeSet close tag.");
                            this.add(curSess);
                        }
                        curSess = null;
                    } else if(tagName.equalsIgnoreCase("PracticeSet")) {
                        if(curSess != null) {
                            this.add(curSess);
                        } else {
                            Log.d("PracticeTime", "Warning: non-matching end PracticeSet tag.");
                        }
                        curSess = null;
                    } else if(tagName.equalsIgnoreCase("Practice")) {
                        // A Practice outside any set is dropped; inside a set it is added with the
                        // latest Name and Time values.
                        if(curSess != null) {
                            Practice prac = new Practice(strName, nSeconds);
                            curSess.add(prac);
                        }
                        // Cleared after each practice; the next Practice start tag sets nSeconds
                        // back to 0.
                        nSeconds = -1;
                        strName = null;
                    } else if(tagName.equalsIgnoreCase("Name")) {
                        nTextType = MainActivity.PracticeTextType.unknown;
                    } else if(tagName.equalsIgnoreCase("Time")) {
                        nTextType = MainActivity.PracticeTextType.unknown;
                    }
                    break;
                default:
                    Log.d("PracticeTime", "Unknown XML event: " + Integer.toString(eventType));
                    break;
            }
        }
    }

    /**
     * Takes the tag without brackets; closing tags are passed as "/Tag" and the XML declaration as
     * "?xml ...?".
     */
    private void writeTag(OutputStreamWriter writer, String strTag) throws IOException {
        writer.write("<" + strTag + ">\n");
    }

    // Escapes characters that would otherwise break the XML structure.
    private static String escapeXml(String strText) {
        // "&" must be replaced first, or the "&" in "&lt;" and "&gt;" would be escaped again.
        // Quotes stay as they are because text only goes into element content.
        return strText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void writeTagWithText(OutputStreamWriter writer,
                                  String strTag,
                                  String strText)
            throws IOException {
        writeTag(writer, strTag);
        // The text follows the opening tag's newline, e.g. "<Name>\nMorning</Name>\n"; the parser
        // trims it, so the name reads back unchanged.
        writer.write(escapeXml(strText));
        writeTag(writer, "/" + strTag);
    }

    private void writePractice(OutputStreamWriter writer,
                               Practice practice)
            throws IOException {
        writeTag(writer, "Practice");
        writeTagWithText(writer, "Name", practice.getName());
        // Only the default length is stored, so time already used in a practice is not written.
        writeTagWithText(writer,
                "Time",
                TimeUtils.formatSeconds(practice.getDefaultSeconds()));
        writeTag(writer, "/Practice");
    }

    private void writePracticeSet(OutputStreamWriter writer,
                                  PracticeSet sess)
            throws IOException {
        writeTag(writer, "PracticeSet");
        writeTagWithText(writer, "Name", sess.getName());
        for(Practice p : sess) {
            writePractice(writer, p);
        }
        writeTag(writer, "/PracticeSet");
    }

    /**
     * Write errors are printed and give false, as the output may then be partial. Flushing and
     * closing the writer are left to the caller.
     */
    boolean writePracticeSets(OutputStreamWriter writer) {
        try {
            // Written through writeTag, so the declaration ends with a newline like every other
            // tag.
            writeTag(writer, "?xml version=\"1.0\" encoding=\"utf-8\"?");
            writeTag(writer, "PracticeSets");

            Iterator<PracticeSet> pi = this.iterator();
            while(pi.hasNext()) {
                writePracticeSet(writer, pi.next());
            }

            writeTag(writer, "/PracticeSets");
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
