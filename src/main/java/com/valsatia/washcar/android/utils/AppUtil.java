/*
 * Static helpers for reading loosely typed JSON response maps, checking server status codes,
 * validating phone numbers, styling text and choosing a home-page tip. The getMapKey family treats
 * null, blank and literal null values as empty and strips double quotes before converting. The
 * status checks and getHomeTip build on getMapKey and getMapKeyInteger. HttpIsSucceed(String) and
 * getHomeTip parse JSON through JsonToMap before reading fields, and getHomeTip uses
 * getStringToDate to turn rule dates into timestamps that it compares with the device clock.
 */
package com.valsatia.washcar.android.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil {

    /**
     * 根据类的包的路径和类名获取一个Class对象
     *
     * @param PackageName 包的路径
     * @param className   类名
     * @return Class对象
     */
    public static final Class getClass(String PackageName, String className) {
        // Returns null when the fully qualified name PackageName.className cannot be loaded; the
        // exception is only printed, so callers must check for null.
        Class c = null;
        try {
            c = Class.forName(PackageName + "." + className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * 是否为有效手机号码
     *
     * @param mobiles
     * @return 是否为手机号
     */
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits where the first is 1 and the second is 3 to 9: 13812345678
        // matches, while 12812345678 and 1381234567 do not. mobiles must be non-null, since
        // Pattern.matcher rejects null.
        Pattern p = Pattern.compile("^1[3-9][0-9]{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 拦截请求数据返回信息判定
     *
     * @param mContext
     * @param map      要判断的Map
     * @return boolean 返回是否登录状态，是否有Map返回等
     */
    public static final boolean getIsSucceed(Context mContext, Map<String, Object> map) {
        // Unlike the one-argument overload, this reads status directly, so status must be present
        // and numeric once quotes are stripped, or toString or Integer.valueOf throws. Example:
        // status "1" becomes 1 and yields true.
        return (map != null && Integer.valueOf(map.get("status").toString().replace("\"", "")).intValue() == 1);
    }

    /**
     * 拦截请求数据返回信息判定
     *
     * @param map 要判断的Map
     * @return boolean 是否返回为成功
     */
    public static final boolean getIsSucceed(Map<String, Object> map) {
        boolean isSucceed = false;
        if (map != null) {
            // getMapKey turns a missing status into an empty string, so a map without status gives
            // false instead of throwing; status must read exactly 1, so 1.0 gives false.
            String status = AppUtil.getMapKey(map, "status");
            if (status.equals(String.valueOf(1))) isSucceed = true;
        }
        return isSucceed;
    }

    /**
     * 从Map中获取信息
     *
     * @param map         需要取值的map
     * @param JSONMapItem 需要取值的字段名称
     * @return 获取的String数据
     */
    public static final String getMapKey(Map<String, Object> map, String JSONMapItem) {
        String MapData = "";
        Object o = null;
        if (map == null) return "";
        o = map.get(JSONMapItem);
        // Null, empty and single-space values all read as empty.
        if (o == null || o.equals("") || o.equals(" ") || o.equals("")) {
            MapData = "";
        } else {
            // Double quotes are stripped everywhere in the text, not just at the ends: a stored
            // "abc" becomes abc, and a value that reads null once unquoted also becomes empty.
            if (o.toString().replace("\"", "").equals("null")) MapData = "";
            else MapData = o.toString().replace("\"", "");
        }
        return MapData;
    }

    public static final String getJsonMapKey(Map<String, Object> map, String JSONMapItem) {
        String MapData = "";
        Object o = null;
        if (map == null) return "";
        o = map.get(JSONMapItem);
        if (o == null || o.equals("") || o.equals(" ") || o.equals("")) {
            MapData = "";
        } else {
            // Unlike getMapKey, this removes backslashes rather than quotes, then unwraps quoted
            // objects. Example: the text "{\"a\":1}" loses its backslashes to give "{"a":1}", and
            // the two replacements below drop the quote before { and after }, leaving {"a":1}.
            if (o.toString().replace("\"", "").equals("null")) MapData = "";
            else MapData = o.toString().replace("\\", "");
            MapData = MapData.replace("\"{", "{");
            MapData = MapData.replace("}\"", "}");
        }
        return MapData;
    }

    /**
     * 从Map中获取信息
     *
     * @param map         需要取值的map
     * @param JSONMapItem 需要取值的字段名称
     * @return 获取的float数据
     */
    public static final float getMapKeyFloat(Map<String, Object> map, String JSONMapItem) {
        float MapData = 0;
        Object o = null;
        if (map == null) return 0;
        o = map.get(JSONMapItem);
        // Missing, blank or null-text values give 0; any other text is parsed after quote removal,
        // so text such as abc makes Float.parseFloat throw NumberFormatException. Example: "3.5"
        // gives 3.5f.
        if (o == null || o.equals("") || o.equals(" ") || o.equals("") || o.toString().replace("\"", "").equals("null")) {
            MapData = 0;
        } else
            MapData = Float.parseFloat(o.toString().replace("\"", ""));
        return MapData;
    }

    /**
     * 从Map中获取信息
     *
     * @param map         需要取值的map
     * @param JSONMapItem 需要取值的字段名称
     * @return 获取的long数据
     */
    public static final long getMapKeyLong(Map<String, Object> map, String JSONMapItem) {
        long MapData = 0;
        Object o = null;
        if (map == null) return 0;
        o = map.get(JSONMapItem);
        // Same rules as getMapKeyFloat: "12" gives 12, while a decimal such as 1.5 or other
        // non-integer text makes Long.parseLong throw NumberFormatException.
        if (o == null || o.equals("") || o.equals(" ") || o.equals("") || o.toString().replace("\"", "").equals("null")) {
            MapData = 0;
        } else
            MapData = Long.parseLong(o.toString().replace("\"", ""));
        return MapData;
    }

    public static boolean isNumeric(String str) {
        // Matches an optional leading minus followed by any number of digits, so -12 and 42 pass
        // while 1.5 and 1e3 fail; because * allows zero digits, the empty string also matches.
        Pattern pattern = Pattern.compile("-[0-9]*|[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 从Map中获取信息
     *
     * @param map         需要取值的map
     * @param JSONMapItem 需要取值的字段名称
     * @return 获取的int数据
     */
    public static final int getMapKeyInteger(Map<String, Object> map, String JSONMapItem) {
        int MapData = 0;
        Object o = null;
        if (map == null) return 0;
        o = map.get(JSONMapItem);
        // Unlike the float and long variants, text that fails isNumeric falls back to 0 instead of
        // throwing: "7" gives 7, while 2.5 or abc give 0. isNumeric checks only the characters, so
        // the digits must also fit in an int for parseInt to succeed.
        if (o == null || o.equals("") || o.equals(" ") || o.equals("") || o.equals("null") || o.toString().replace("\"", "").equals("null") || o.toString().replace("\"", "").equals("") || !isNumeric(o.toString().replace("\"", ""))) {
            MapData = 0;
        } else
            MapData = Integer.parseInt(o.toString().replace("\"", ""));
        return MapData;
    }

    /**
     * 判断服务器返回状态
     *
     * @param _map
     * @return
     */
    public static final boolean HttpIsSucceed(Map<String, Object> _map) {
        boolean b = false;
        if (_map == null) {
            return b;
        }
        // A missing status returns false before getMapKey runs; otherwise status must read exactly
        // 1 after quote removal.
        if (_map.get("status") == null) {
            return b;
        }
        String status = AppUtil.getMapKey(_map, "status");
        if (status.equals("1")) {
            b = true;
        }
        return b;
    }

    public static Object HttpIsSucceed(String result) {


        Object obj = null;
        Map<String, Object> map = null;
        // A null result, or one whose text begins with an HTML head, is not parsed and yields
        // null.
        if (result == null || result.indexOf("<html><head>") == 0) {
            return obj;
        }

        map = (Map<String, Object>) JsonToMap.parseJsonString(result);

        // A null parse result, or a map without status, also yields null.
        if (map == null || map.get("status") == null) {
            return obj;
        }
        // Only a status that reads 1 after quote removal returns the data entry, which may itself
        // be null; every other status returns null.
        String status = AppUtil.getMapKey(map, "status");
        if (status.equals("1")) {
            obj = map.get("data");
        } else if (status.equals("-999")) {
        }
        return obj;

    }

    public static void setSpannableString(String firstStr, String secondStr,
                                          int firstColor, int secondColor, TextView tv) {
        // Spans are placed by offsets in the joined text. The first part keeps normal size in
        // firstColor, and the second is drawn 1.1 times larger in secondColor. Example: firstStr
        // Total: and secondStr 20 give ranges [0,6) and [6,8).
        SpannableString ss = new SpannableString(firstStr + secondStr);

        // 设置字体大小（相对于普通文字）
        ss.setSpan(new RelativeSizeSpan(1.0f), 0, firstStr.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.1f), firstStr.length(), firstStr
                        .length() + secondStr.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // 设置字体前景色
        ss.setSpan(new ForegroundColorSpan(firstColor), 0, firstStr.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(secondColor), firstStr.length(),
                firstStr.length() + secondStr.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.append(ss);
        // setText replaces the view's whole text, so after this call the view shows exactly ss.
        tv.setText(ss);
    }

    public enum JSON_TYPE {
        JSON_TYPE_OBJECT,
        JSON_TYPE_ARRAY,
        JSON_TYPE_ERROR
    }

    /**
     * 判断json内容是对象还是数组
     *
     * @param str 输入的json字符串
     * @return 枚举对象：分别代表是json对象、json数组、错误的json串
     */
    public static JSON_TYPE getJSONType(String str) {
        // TextUtils.isEmpty also returns true for null, so null and empty input both give
        // JSON_TYPE_ERROR.
        if (TextUtils.isEmpty(str)) {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }

        // Only the first character is inspected: {bad still counts as an object, and leading
        // whitespace, as in " {}", gives an error.
        final char[] strChar = str.substring(0, 1).toCharArray();
        final char firstChar = strChar[0];

        if (firstChar == '{') {
            return JSON_TYPE.JSON_TYPE_OBJECT;
        } else if (firstChar == '[') {
            return JSON_TYPE.JSON_TYPE_ARRAY;
        } else {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }

    }

    /*
    * 获取首页展示文字
    * */

    public static String getHomeTip(String work_info) {
        String tip = "";

        // work_info must be non-null; an empty string skips parsing and returns the empty tip.
        if (!"".equals(work_info)) {

            work_info = work_info.replace("\\", "");

            Map<String, Object> workInfo_map = new HashMap<>();
            // If parsing throws, workInfo_map stays the empty map, so restStatus reads 0 and the
            // empty tip is returned; a null parse result also reads 0 through getMapKeyInteger.
            try {
                workInfo_map = (Map<String, Object>) JsonToMap.parseJsonString(work_info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int restStatus = getMapKeyInteger(workInfo_map, "restStatus");


            // Rules in restInfo are checked in list order, and the first one whose date, time and
            // weekday checks all pass supplies its homeTip. If none pass, or restStatus is not 1,
            // the result is empty.
            if (restStatus == 1) {
                List<Map<String, Object>> restList = (List<Map<String, Object>>) workInfo_map.get("restInfo");
                if (restList != null) {
                    Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
                    int hour = ca.get(Calendar.HOUR_OF_DAY);//小时
                    int minute = ca.get(Calendar.MINUTE);//分
                    int week = ca.get(Calendar.DAY_OF_WEEK);//星期，1为周日
                    // Seconds since the epoch, compared with the rule dates, which are converted
                    // to seconds below.
                    long now_time = System.currentTimeMillis() / 1000;
                    String[] weeks = {"天", "一", "二", "三", "四", "五", "六"};
                    for (int i = 0; i < restList.size(); i++) {
                        Map<String, Object> item = restList.get(i);
                        boolean week_flag = true, date_flag = false, time_flag = false;
                        String invalidWeek = getMapKey(item, "invalidWeek");
                        String startDate = getMapKey(item, "startDate");
                        String endDate = getMapKey(item, "endDate");
                        String startTime = getMapKey(item, "startTime");
                        String endTime = getMapKey(item, "endTime");
                        // Both dates must be present for the date window to apply, and its bounds
                        // are inclusive; if either is empty, the rule passes this check.
                        if (!"".equals(startDate) && !"".equals(endDate)) {
                            // 转为秒，与now_time单位一致
                            long startDate_Time = getStringToDate(startDate, "yyyy-MM-dd HH:mm") / 1000;
                            long endDate_Time = getStringToDate(endDate, "yyyy-MM-dd HH:mm") / 1000;
                            if (now_time >= startDate_Time && now_time <= endDate_Time) {
                                date_flag = true;
                            }

                        } else {
                            date_flag = true;
                        }

                        if (!"".equals(startTime) && !"".equals(endTime)) {
                            // HH:mm times become seconds since midnight and are compared at minute
                            // precision with the current clock. Example: 22:00 to 06:00 gives
                            // start 79200 and end 21600. Because start is larger, the window wraps
                            // past midnight, so 23:30 (84600) and 03:00 (10800) both pass.
                            String[] start = startTime.split(":");
                            String[] end = endTime.split(":");
                            if (start.length > 1 && end.length > 1) {
                                int start_time = Integer.parseInt(start[0]) * 60 * 60 + Integer.parseInt(start[1]) * 60;
                                int end_time = Integer.parseInt(end[0]) * 60 * 60 + Integer.parseInt(end[1]) * 60;

                                // If either time has no colon, or start equals end, no branch sets
                                // time_flag, so the rule cannot match.
                                if (start_time > end_time) {
                                    if (hour * 60 * 60 + minute * 60 >= start_time || hour * 60 * 60 + minute * 60 <= end_time) {
                                        time_flag = true;
                                    }
                                } else if (start_time < end_time) {
                                    if (hour * 60 * 60 + minute * 60 >= start_time && hour * 60 * 60 + minute * 60 <= end_time) {
                                        time_flag = true;
                                    }
                                }
                            }
                        } else {
                            time_flag = true;
                        }

                        // invalidWeek lists excluded days by their Chinese day character.
                        // weeks[week - 1] maps DAY_OF_WEEK 1 (Sunday) to 天 through 7 (Saturday) to
                        // 六. Example: on Wednesday, week is 4 and weeks[3] is 三, so an invalidWeek
                        // of 六天 leaves the rule valid.
                        if (week >= 1 && week <= 7 && !"".equals(invalidWeek)) {
                            if (invalidWeek.indexOf(weeks[week - 1]) != -1) {
                                week_flag = false;
                            }
                        }

                        if (week_flag && date_flag && time_flag)
                            return getMapKey(item, "homeTip");
                    }
                }
            }
        }


        return tip;
    }


    public static long getStringToDate(String dateString, String pattern) {
        // Parses with the device's default time zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        try {
            // If parsing fails, the exception is printed and the initial new Date() remains, so
            // the result falls back to the current time in milliseconds.
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }
}
