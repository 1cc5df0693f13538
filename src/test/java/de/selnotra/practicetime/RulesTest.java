/*
 * Tests the rules the main screen relies on: TimeUtils' text forms, writing and pull-parsing
 * PracticeSets as XML, and MainActivity.addMinutes' lower limits. read feeds an XML string through
 * an XmlPullParser into an empty PracticeSets, the path the round-trip and fault tests share.
 */
package de.selnotra.practicetime;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** The rules the jobs rest on: time text, the sets' file form and the limits of +/-. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static PracticeSets read(String xml) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        PracticeSets sets = new PracticeSets();
        sets.parsePracticeSets(parser);
        return sets;
    }

    @Test
    public void timeTextIsReadRightToLeftAndClamped() {
        // 1 h, 2 min and 3 s give 3600 + 120 + 3 = 3723; "5:00" has only minutes and seconds, so
        // it is 300.
        assertEquals(3723, TimeUtils.parseSeconds("1:02:03"));
        assertEquals(300, TimeUtils.parseSeconds("5:00"));
        assertEquals("01:02:03", TimeUtils.formatSeconds(3723));
        // 100 h is 360000 s, beyond two hour digits, so the text is held at 99:59:59; a negative
        // count shows as zero.
        assertEquals("99:59:59", TimeUtils.formatSeconds(100 * 3600));
        assertEquals("00:00:00", TimeUtils.formatSeconds(0));
        assertEquals("00:00:00", TimeUtils.formatSeconds(-5));
    }

    @Test
    public void writtenSetsReadBackTheSame() throws Exception {
        PracticeSets sets = new PracticeSets();
        // Names with &, < and > check that writing escapes them and reading restores them.
        sets.add(new PracticeSet("Bach & <Friends>"));
        sets.get(0).add(new Practice("Scales > Chords", 3723));
        sets.get(0).add(new Practice("Etude", 90));
        sets.add(new PracticeSet("Second"));
        sets.get(1).add(new Practice("Long Tones", 300));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        sets.writePracticeSets(writer);
        writer.close();

        PracticeSets back = read(out.toString("UTF-8"));
        assertEquals(2, back.size());
        assertEquals("Bach & <Friends>", back.get(0).getName());
        assertEquals("Scales > Chords", back.get(0).get(0).getName());
        assertEquals(3723, back.get(0).get(0).getDefaultSeconds());
        assertEquals(90, back.get(0).get(1).getDefaultSeconds());
        assertEquals("Long Tones", back.get(1).get(0).getName());
    }

    @Test
    public void readingIgnoresTagCaseAndKeepsWhatCameBeforeAFault() throws Exception {
        // The same tags in lower and upper case read as usual, and "1:00" gives 60 s.
        PracticeSets sets = read("<practicesets><PRACTICESET><name>A</name><practice><NAME>P</NAME>"
                + "<time>1:00</time></practice></PRACTICESET></practicesets>");
        assertEquals("A", sets.get(0).getName());
        assertEquals("P", sets.get(0).get(0).getName());
        assertEquals(60, sets.get(0).get(0).getDefaultSeconds());

        // A Practice outside any set is dropped, and set B's mismatched end tag stops reading, so
        // only A remains, with no practices.
        sets = read("<PracticeSets><Practice><Name>Lost</Name><Time>60</Time></Practice>"
                + "<PracticeSet><Name>A</Name></PracticeSet><PracticeSet><Name>B</Name></Oops>");
        assertEquals(1, sets.size());
        assertEquals("A", sets.get(0).getName());
        assertEquals(0, sets.get(0).size());
    }

    @Test
    public void minusHoldsTheTimeAtOneSecondOrZero() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Practice longTones = activity.mPracticeSet.get(0);
        // Five minutes off Long Tones' 300 s would reach 0, yet its default time stays at 1 s
        // while the seconds left fall to 0.
        activity.addMinutes(-5);
        assertEquals(1, longTones.getDefaultSeconds());
        assertEquals(0, longTones.getSecondsLeft());

        // Makes Scales current; 600 s minus 11 minutes is -60, which its seconds left keep while
        // the default time stops at 0.
        activity.gotoPractice(true, 1);
        Practice scales = activity.mPracticeSet.get(1);
        activity.addMinutes(-11);
        assertEquals(0, scales.getDefaultSeconds());
        assertEquals(-60, scales.getSecondsLeft());
    }
}
