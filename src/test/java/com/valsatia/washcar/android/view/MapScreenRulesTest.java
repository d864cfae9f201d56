/*
 * Robolectric tests of the FactoryView station card and the FactoryOrderView progress circle. They
 * feed server-shaped maps and read back texts, visibility and enabled state.
 * MapNavActivity.getValueByName's query lookup is also covered. Within a test the same card is fed
 * again and again, so each step also checks how a new call overrides what earlier calls left.
 */
package com.valsatia.washcar.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static com.valsatia.washcar.android.R.id.*;

import android.view.View;
import android.widget.TextView;

import com.valsatia.washcar.android.MapNavActivity;
import com.valsatia.washcar.android.utils.JsonToMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapScreenRulesTest {

    /**
     * JUnit builds a new test instance for each test method, so each test starts with a fresh
     * card.
     */
    private final FactoryView card = new FactoryView(getApplication());

    /** A server map from JSON written with ' for ". */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> m(String json) {
        // The braces are added here. Because every ' becomes ", a value cannot hold a literal
        // single quote. Written \' in the JSON, it turns into \", an escaped quote, so '{\'a\':1}'
        // becomes a JSON string that holds JSON text.
        return (Map<String, Object>) JsonToMap.parseJsonString("{" + json.replace('\'', '"') + "}");
    }

    /** Station 7 with f_status, f_work_status and more. */
    private static Map<String, Object> st(int status, int work, String more) {
        // more is appended as it is, so it must be empty or start with a comma.
        return m("'f_id':7,'f_name':'S','f_status':" + status + ",'f_work_status':" + work + more);
    }

    private static Map<String, Object> rm(int id, int status, int type) {
        return m("'f_factory_id':" + id + ",'f_status':" + status + ",'f_type':" + type);
    }

    private String text(int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return card.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** 1 = shown: subtitle, tip1, tip2, image row, remind row. */
    private String vis() {
        String s = "";
        // For example, "10001" means only the subtitle and the remind row are visible.
        for (int id : new int[]{tv_subtile, tv_tip1, tv_tip2, ll_image, ll_open_remind}) s += shown(id) ? 1 : 0;
        return s;
    }

    @Test
    public void stateTexts() {
        // Status -1 with work status 20 shows only the subtitle and the remind row.
        card.setFactoryData(st(-1, 20, ",'f_work_info':''"));
        assertEquals("即将开业，敬请期待！", text(tv_subtile));
        assertEquals("10001", vis());

        card.setFactoryData(st(0, 3, ",'f_work_info':''"));
        assertEquals("机器升级，暂时无法服务", text(tv_subtile));
        // f_work_info comes as JSON inside a string.
        card.setFactoryData(st(0, 5, ",'f_work_info':'{\\'shutDownInfo\\':{\\'homeTip\\':\\'升级\\'}}'"));
        assertEquals("升级", text(tv_subtile));
        assertEquals("10001", vis());

        // Open; a rest entry with no date, time or weekday limit applies now.
        card.setFactoryData(st(1, 1, ",'f_work_info':'{\\'restStatus\\':1,\\'restInfo\\':[{\\'homeTip\\':\\'休息\\'}]}'"));
        assertEquals("休息", text(tv_subtile));
        // Only the subtitle and the image row are visible.
        assertEquals("10010", vis());

        card.setFactoryData(st(1, 1, ",'f_work_info':''"));
        // Open with no rest entry: the two tips and the image row are visible, and the subtitle is
        // hidden.
        assertEquals("01110", vis());
    }

    @Test
    public void distanceFormats() {
        // Distances above 1000 show as km with two decimals, and 1000 itself still shows in
        // metres. A distance of 0 shows a fixed text instead.
        String[][] cases = {{"1500", "1.50km"}, {"0", "导航"}, {"500", "500.0m"}, {"1000", "1000.0m"}};
        for (String[] c : cases) {
            card.setFactoryData(st(1, 1, ",'f_distance':" + c[0]));
            assertEquals(c[1], text(tv_distance));
        }
        card.setOtherFactoryData(m("'f_name':'B','f_distance':1500"));
        assertEquals("B（1.50km)", text(tv_other_factory));
        card.setOtherFactoryData(m("'f_name':'B','f_distance':0"));
        // Unlike the main card, the other-station row formats 0 as a distance.
        assertEquals("B（0.0m)", text(tv_other_factory));
    }

    @Test
    public void otherFactoryRowInEitherOrder() {
        Map<String, Object> other = m("'f_id':9,'f_name':'B','f_distance':800");
        card.setOtherFactoryData(other);
        // Each row is status, work status, and 1 if the other-station row is expected to be
        // visible.
        int[][] states = {{-1, 20, 1}, {1, 1, 0}, {0, 3, 1}, {0, 2, 0}, {-1, 10, 1}};
        for (int[] s : states) {
            card.setFactoryData(st(s[0], s[1], ""));
            assertEquals(s[0] + "/" + s[1], s[2] == 1, shown(ll_other_factory));
            // A fresh card takes the two calls in the opposite order, which checks that the
            // outcome does not depend on call order.
            FactoryView fresh = new FactoryView(getApplication());
            fresh.setFactoryData(st(s[0], s[1], ""));
            fresh.setOtherFactoryData(other);
            assertEquals(s[1] + " other last", s[2] == 1,
                    fresh.findViewById(ll_other_factory).getVisibility() == View.VISIBLE);
        }
        // An other station without a name shows no row.
        card.setOtherFactoryData(m("'f_distance':800"));
        card.setFactoryData(st(-1, 20, ""));
        assertFalse(shown(ll_other_factory));
    }

    @Test
    public void tipsAndVideoOnlyForTheCurrentStation() {
        card.setFactoryData(st(1, 1, ""));
        // The ids match the current station 7, so text1 is used, and the empty text2 falls back to
        // the default tip.
        card.setFactoryDescData(m("'f_factory_id':7,'f_desc_text1':'T1','f_desc_text2':''"));
        assertEquals("T1|出入无忧", text(tv_tip1) + "|" + text(tv_tip2));
        // A description for another station puts both default tips back, replacing the T1 set just
        // before.
        card.setFactoryDescData(m("'f_factory_id':8,'f_desc_text1':'T1','f_desc_text2':'T2'"));
        assertEquals("半小时免费停车|出入无忧", text(tv_tip1) + "|" + text(tv_tip2));

        // factory id, factoryStation_status -> enabled
        for (String c : new String[]{"7,0,true", "8,0,false", "7,0,true", "7,1,false"}) {
            String[] v = c.split(",");
            card.setFactoryVideoData(m("'f_factory_id':" + v[0] + ",'factoryStation_status':" + v[1]));
            // Enabled only for the current station with factoryStation_status 0. The second
            // "7,0,true" shows that a later match enables it again after "8,0,false".
            assertEquals(c, Boolean.parseBoolean(v[2]), card.findViewById(ll_video).isEnabled());
        }
    }

    /** Label before>after reloadCurrentOpendData, this entry's list loaded first. */
    private String reload(Map<String, Object> entry) {
        // The text read next is the label left by earlier steps, before this list is applied.
        card.reloadOpenRemindData(Arrays.asList(entry));
        String before = text(tv_remind);
        card.reloadCurrentOpendData();
        return before + ">" + text(tv_remind);
    }

    @Test
    public void remindLabel() {
        card.setFactoryData(st(-1, 20, ""));
        assertEquals("开业提醒>取消提醒", reload(rm(7, 1, 1))); // the list alone leaves the label
        // An entry of type 2 turns the label back to 开业提醒.
        assertEquals("取消提醒>开业提醒", reload(rm(7, 1, 2)));
        card.addOpenRemindData(rm(9, 1, 1)); // flips the label whatever station it is for
        // The entry has status 0, so after the reload the label is 开业提醒 again.
        assertEquals("取消提醒>开业提醒", reload(rm(7, 0, 1)));

        card.addOpenRemindData(rm(7, 1, 1));
        card.removeOpenRemindWithFactoryId("7");
        // Removing the remind for station 7 resets the label at once.
        assertEquals("开业提醒", text(tv_remind));
        card.addOpenRemindData(rm(9, 1, 1));
        card.setFactoryData(st(-1, 20, "")); // reloads the label: the entry for 7 is gone
        assertEquals("开业提醒", text(tv_remind));
    }

    /** The circle's /current/score/max after an order of this status, ago ms old. */
    private static String progress(FactoryOrderView order, int status, long ago) throws Exception {
        // The order date is set in milliseconds, ago before now.
        order.reloadOrderData(m("'f_status':" + status + ",'f_order_date':" + (System.currentTimeMillis() - ago)));
        MyCircleView c = order.findViewById(order_circle_view);
        String s = "";
        for (String name : new String[]{"currentCount", "score", "maxCount"}) {
            // The circle's fields are private, so they are read through reflection.
            Field f = MyCircleView.class.getDeclaredField(name);
            f.setAccessible(true);
            s += "/" + f.getInt(c);
        }
        return s;
    }

    @Test
    public void orderProgress() throws Exception {
        FactoryOrderView o = new FactoryOrderView(getApplication());
        assertEquals("/50/50/100", progress(o, 20, 220224)); // 49.6% of 444000 ms rounds to 50
        // Status 41 fills the circle at once, whatever the elapsed time.
        assertEquals("/100/100/100", progress(o, 41, 0));
        // Status 30 with 500000 ms elapsed is expected to stop at 99 rather than fill the circle.
        assertEquals("/99/99/100", progress(o, 30, 500000));
        // Status 40 is full after a long time and right at the start.
        assertEquals("/100/100/100", progress(o, 40, 500000));
        assertEquals("/100/100/100", progress(o, 40, 0));
    }

    @Test
    public void valueByName() {
        String url = "https://wash.example/scan?factoryId=12&b=1";
        assertEquals("12", MapNavActivity.getValueByName(url, "factoryId"));
        // A name that is not in the query gives "".
        assertEquals("", MapNavActivity.getValueByName(url, "code"));
        // The first pair that merely contains the name wins, and only "code=" is cut from it.
        assertEquals("qrabc", MapNavActivity.getValueByName("https://wash.example/s?qrcode=abc&code=9", "code"));
    }
}
