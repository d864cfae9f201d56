/*
 * Robolectric tests for AppUtil and JsonToMap that cover four areas. They check how the home tip
 * is picked from a rest schedule against the current clock, how typed values are read from parsed
 * maps, how replies whose status is 1 are recognized, and how mobile numbers are checked. Schedule
 * times are built relative to now, so the cases hold whatever time the test runs.
 */
package com.valsatia.washcar.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    /** The clock time (HH:mm) or date (yyyy-MM-dd HH:mm) some minutes from now. */
    private static String at(int minutes, String pattern) {
        // Calendar.add carries across hours and days, so -1440 gives the same clock time
        // yesterday.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static String window(int from, int to) {
        // The trailing comma lets the caller append more fields straight after the window.
        return "\"startTime\":\"" + at(from, "HH:mm") + "\",\"endTime\":\"" + at(to, "HH:mm") + "\",";
    }

    private static String rest(String... entries) {
        StringBuilder sb = new StringBuilder("{\"restStatus\":1,\"restInfo\":[");
        // A comma goes before every entry except the first, which is found by the builder still
        // ending in '['. For example, rest("a","b") gives {"restStatus":1,"restInfo":[a,b]}.
        for (String e : entries) sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(e);
        return sb.append("]}").toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parse(String json) {
        return (Map<String, Object>) JsonToMap.parseJsonString(json);
    }

    @Test
    public void homeTipTakesTheFirstEntryThatHoldsNow() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so day indexes the seven weekday characters
        // Sunday first. otherDay is tomorrow, with (6 + 1) % 7 wrapping Saturday to Sunday.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        String today = "周" + "天一二三四五六".charAt(day), otherDay = "周" + "天一二三四五六".charAt((day + 1) % 7);
        String blockedDay = "{\"invalidWeek\":\"" + today + "\",\"homeTip\":\"A\"}";
        String pastDates = "{\"startDate\":\"2000-01-01 00:00\",\"endDate\":\"2000-01-02 00:00\",\"homeTip\":\"B\"}";
        // Start one hour ahead and end one hour ago also wraps over midnight, but this window
        // leaves out the two hours around now.
        String notNow = "{" + window(60, -60) + "\"homeTip\":\"C\"}";
        // Start after end: the window runs over midnight (all but the minute an hour ago).
        String overMidnight = "{" + window(-60, -61) + "\"invalidWeek\":\"" + otherDay + "\",\"homeTip\":\"D\"}";
        String now = "{" + window(-60, 60) + "\"startDate\":\"" + at(-1440, "yyyy-MM-dd HH:mm")
                + "\",\"endDate\":\"" + at(1440, "yyyy-MM-dd HH:mm") + "\",\"homeTip\":\"E\"}";
        // Both D and E hold now; D wins because it comes first.
        assertEquals("D", AppUtil.getHomeTip(rest(blockedDay, pastDates, notNow, overMidnight, now)));
        assertEquals("E", AppUtil.getHomeTip(rest(blockedDay, pastDates, notNow, now)));
        assertEquals("", AppUtil.getHomeTip(rest(blockedDay, pastDates, notNow)));
        // With restStatus 0 no entry is used, even one that holds now.
        assertEquals("", AppUtil.getHomeTip(rest(now).replace("\"restStatus\":1", "\"restStatus\":0")));
        assertEquals("", AppUtil.getHomeTip("not json"));

        // f_work_info comes as a nested object or as JSON in a (quoted) string; both reach getHomeTip.
        String quoted = ("\"" + rest(now) + "\"").replace("\"", "\\\"");
        // After parsing, "str" holds the JSON text with its own surrounding quote marks, which
        // getJsonMapKey must strip.
        Map<String, Object> factory = parse("{\"obj\":" + rest(now) + ",\"str\":\"" + quoted + "\"}");
        assertEquals("E", AppUtil.getHomeTip(AppUtil.getJsonMapKey(factory, "obj")));
        assertEquals("E", AppUtil.getHomeTip(AppUtil.getJsonMapKey(factory, "str")));
    }

    @Test
    public void mapKeysReadParsedValues() {
        Map<String, Object> m = parse("{\"n\":123,\"big\":12345678901,\"f\":2.5,\"q\":\"\\\"abc\\\"\","
                + "\"nul\":null,\"txt\":\"null\",\"sp\":\" \",\"data\":{\"id\":7}}");
        // A number comes back as its decimal text.
        assertEquals("123", AppUtil.getMapKey(m, "n"));
        // A value beyond int range still reads as a long.
        assertEquals(12345678901L, AppUtil.getMapKeyLong(m, "big"));
        assertEquals(2.5f, AppUtil.getMapKeyFloat(m, "f"), 0);
        // 2.5 is expected to give 0, not 2.
        assertEquals(0, AppUtil.getMapKeyInteger(m, "f"));
        // Quote marks around a string value are removed.
        assertEquals("abc", AppUtil.getMapKey(m, "q"));
        // A JSON null, the text "null", a blank, a missing key and a null map all give "", and so
        // does getJsonMapKey on "null".
        assertEquals("", AppUtil.getMapKey(m, "nul") + AppUtil.getMapKey(m, "txt") + AppUtil.getMapKey(m, "sp")
                + AppUtil.getMapKey(m, "none") + AppUtil.getMapKey(null, "n") + AppUtil.getJsonMapKey(m, "txt"));
        assertEquals(7, AppUtil.getMapKeyInteger((Map<String, Object>) m.get("data"), "id"));
        // Non-JSON input makes parseJsonString return null, while getHomeTip turns the same kind
        // of input into "".
        assertNull(JsonToMap.parseJsonString("<html><head></head></html>"));
    }

    @Test
    public void succeedsOnlyOnStatusOne() {
        // Status counts as success whether it is the number 1 or the string "1".
        for (String status : new String[]{"1", "\"1\""}) {
            Map<String, Object> m = parse("{\"status\":" + status + ",\"data\":[{\"picUrl\":\"p\"}]}");
            assertTrue(AppUtil.getIsSucceed(m) && AppUtil.HttpIsSucceed(m));
        }
        Map<String, Object> zero = parse("{\"status\":0,\"data\":[]}");
        assertFalse(AppUtil.getIsSucceed(zero) || AppUtil.HttpIsSucceed(zero) || AppUtil.getIsSucceed(null)
                || AppUtil.HttpIsSucceed((Map<String, Object>) null));
        // The String overload returns the reply's data (here a list) when the status is 1.
        assertEquals("p", AppUtil.getMapKey(
                ((java.util.List<Map<String, Object>>) AppUtil.HttpIsSucceed("{\"status\":1,\"data\":[{\"picUrl\":\"p\"}]}")).get(0), "picUrl"));
        // On status 0 the data is not returned, whatever it holds.
        assertNull(AppUtil.HttpIsSucceed("{\"status\":0,\"data\":1}"));
        assertNull(AppUtil.HttpIsSucceed("<html><head></head></html>"));
    }

    @Test
    public void mobileNumbers() {
        // Eleven digits starting with 13 pass. A 12 prefix, ten or twelve digits, or any letter
        // fail.
        assertTrue(AppUtil.isMobileNO("13812345678"));
        assertFalse(AppUtil.isMobileNO("12345678901") || AppUtil.isMobileNO("1381234567")
                || AppUtil.isMobileNO("138123456789") || AppUtil.isMobileNO("1381234567a"));
    }
}
