/*
 * Renders one car-wash station's card (name, distance, status subtitle or description tips, video
 * entry, a link to an alternative station and an opening-reminder toggle) and reports taps on it
 * to a listener. Data comes in through separate setters that each hold their map in a field.
 * setFactoryDescData, setFactoryVideoData and the reminder refresh compare against the f_id in
 * data_map, so they act on whichever station setFactoryData last stored. onClick reads those
 * stored maps and passes a station id plus either a type constant or the current reminder flag to
 * FactoryCallBackListener.
 */
package com.valsatia.washcar.android.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatia.washcar.android.R;
import com.valsatia.washcar.android.utils.AppUtil;
import com.valsatia.washcar.android.utils.JsonToMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FactoryView extends RelativeLayout implements View.OnClickListener{

    /**
     * Passed as the type argument of showedNaviWithFactoryId so the listener can tell which
     * control was tapped: navigation, video or the alternative station.
     */
    public static final int Factory_Type_Nav = 1;
    public static final int Factory_Type_Video= 2;
    public static final int Factory_Type_Other = 3;

    /**
     * The current station's map, replaced by reference in setFactoryData; its f_id is the key for
     * the description, video and reminder matching and for three of the four click cases.
     */
    private Map<String, Object> data_map = new HashMap<>();
    private Map<String, Object> data_desc_map = new HashMap<>();
    /**
     * The alternative station offered while the current one is not serving; its own f_id is what
     * the alternative-station click reports.
     */
    private Map<String, Object> other_factory_map = new HashMap<>();
    /**
     * Reminder records keyed by their f_factory_id string. Reloads merge into it rather than
     * replacing it, and only removeOpenRemindWithFactoryId deletes an entry.
     */
    private Map<String, Object> open_remind_map = new HashMap<>();

    private TextView tv_name;
    private TextView tv_subtile;
    private TextView tv_other_factory;
    private TextView tv_tip1;
    private TextView tv_tip2;
    private LinearLayout ll_image;
    private LinearLayout ll_nav;
    private LinearLayout ll_video;
    private LinearLayout ll_open_remind;
    private TextView tv_remind;

    private TextView tv_distance;
    private TextView tv_video_title;
    private LinearLayout ll_other_factory;
    private ImageView ll_video_image;

    private FactoryCallBackListener callBackListener;
    private Context mContext;

    public void setCallBackListener(FactoryCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * Set by reloadCurrentOpendData, addOpenRemindData and removeOpenRemindWithFactoryId, and sent
     * as-is with a reminder-row tap. setFactoryData calls reloadCurrentOpendData in both branches
     * that make that row visible.
     */
    private Boolean isReminded;

    public FactoryView(Context context) {
        this(context, null);
    }

    public FactoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FactoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Inflating with attachToRoot true makes the layout's views children of this
        // RelativeLayout, which is what lets the findViewById calls below resolve them.
        LayoutInflater.from(context).inflate(R.layout.basic_factory_layout, this, true);
        tv_name = findViewById(R.id.tv_name);
        tv_subtile = findViewById(R.id.tv_subtile);
        tv_other_factory = findViewById(R.id.tv_other_factory);
        tv_tip1 = findViewById(R.id.tv_tip1);
        tv_tip2 = findViewById(R.id.tv_tip2);
        ll_image = findViewById(R.id.ll_image);
        ll_nav = findViewById(R.id.ll_nav);
        ll_video = findViewById(R.id.ll_video);
        ll_open_remind = findViewById(R.id.ll_open_remind);

        tv_remind = findViewById(R.id.tv_remind);
        tv_distance = findViewById(R.id.tv_distance);
        tv_video_title = findViewById(R.id.tv_video_title);
        ll_other_factory = findViewById(R.id.ll_other_factory);
        ll_video_image = findViewById(R.id.ll_video_image);

        // Only these four views are clickable through this class; every tap goes through the id
        // switch in onClick.
        ll_nav.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        tv_other_factory.setOnClickListener(this);
        ll_open_remind.setOnClickListener(this);
    }

    public void setFactoryData(Map<String, Object> map) {
        data_map = map;
        tv_name.setText(AppUtil.getMapKey(map, "f_name"));

        // Values over 1000 are shown in kilometres with two decimals, e.g. 2345 becomes "2.35km".
        // Exactly 0 shows a navigation label instead of a distance. Anything else is concatenated
        // as a float, so 850 becomes "850.0m". String.format uses the default locale, so the
        // decimal separator can vary.
        float f_distance = AppUtil.getMapKeyFloat(map, "f_distance");
        if (f_distance > 1000) {
            tv_distance.setText(String.format("%.2f", (f_distance / 1000.0)) +  "km");
        } else if (f_distance == 0) {
            tv_distance.setText("导航");
        } else {
            tv_distance.setText(f_distance +  "m");
        }

        int status = AppUtil.getMapKeyInteger(map, "f_status");
        int f_work_status = AppUtil.getMapKeyInteger(map, "f_work_status");
        String f_work_info = AppUtil.getJsonMapKey(map, "f_work_info");
        //预营业
        if ((status == -1) && (f_work_status == 20)) {
            tv_subtile.setText("即将开业，敬请期待！");
            tv_subtile.setVisibility(View.VISIBLE);
            tv_tip1.setVisibility(View.GONE);
            tv_tip2.setVisibility(View.GONE);
            ll_image.setVisibility(View.GONE);
            ll_open_remind.setVisibility(View.VISIBLE);
            reloadCurrentOpendData();
        } else
            //暂停营业
            if ((status == 0) && (f_work_status >= 3)) {
            if ("".equals(f_work_info)) {
                tv_subtile.setText("机器升级，暂时无法服务");
            } else {
                String subTitle = "";
                // Any failure here leaves subTitle as an empty string, for example unparsable JSON
                // or a missing shutDownInfo object that makes the cast or lookup throw.
                try {
                    Map<String, Object> workInfoMap = (Map<String, Object>) JsonToMap.parseJsonString(f_work_info);
                    Map<String, Object> shutDownMap = (Map<String, Object>) workInfoMap.get("shutDownInfo");
                    String homeTip = AppUtil.getMapKey(shutDownMap, "homeTip");
                    subTitle = homeTip;
                } catch (Exception e) {};
                tv_subtile.setText(subTitle);
            }
            tv_subtile.setVisibility(View.VISIBLE);
            tv_tip1.setVisibility(View.GONE);
            tv_tip2.setVisibility(View.GONE);
            ll_image.setVisibility(View.GONE);
            ll_open_remind.setVisibility(View.VISIBLE);
            reloadCurrentOpendData();
        } else {
                // Serving case: a non-empty home tip from f_work_info takes the subtitle's place
                // and hides both tips. Otherwise the tips set by setFactoryDescData show. Either
                // way the image row stays and the reminder row is hidden.
                String f_work_tip = AppUtil.getHomeTip(f_work_info);
                String name = AppUtil.getMapKey(map, "f_name");
                if (name.equals("聚光中心")) {
                    Log.i("1", name);
                }
                if (!"".equals(f_work_tip)) {
                    tv_subtile.setText(f_work_tip);
                    tv_subtile.setVisibility(View.VISIBLE);
                    tv_tip1.setVisibility(View.GONE);
                    tv_tip2.setVisibility(View.GONE);
                    ll_image.setVisibility(View.VISIBLE);
                    ll_open_remind.setVisibility(View.GONE);
                } else {
                    tv_subtile.setVisibility(View.GONE);
                    tv_tip1.setVisibility(View.VISIBLE);
                    tv_tip2.setVisibility(View.VISIBLE);
                    ll_image.setVisibility(View.VISIBLE);
                    ll_open_remind.setVisibility(View.GONE);
                }
        }
        // The alternative-station link is shown only when other_factory_map has a name and this
        // station has any status -1 or is paused. Work status 20 is not required here.
        // setOtherFactoryData applies the same rule, so the result does not depend on which of the
        // two setters runs last.
        ll_other_factory.setVisibility(View.GONE);
        String other_name = AppUtil.getMapKey(other_factory_map, "f_name");
        if (!"".equals(other_name)) {
            if ((status == -1)) {
                ll_other_factory.setVisibility(View.VISIBLE);
            }else if ((status == 0) && (f_work_status >= 3)) {
                ll_other_factory.setVisibility(View.VISIBLE);
            }
        }
    }

    public Map<String, Object> getFactoryData() {return data_map;}

    /**
     * Tips come from this map only when its f_factory_id equals the current non-zero f_id.
     * Otherwise both get default texts. Each tip falls back to its default on its own when empty.
     */
    public void setFactoryDescData(Map<String, Object> map) {
        data_desc_map = map;
        int current_factory_id = AppUtil.getMapKeyInteger(data_map, "f_id");
        int factory_id = AppUtil.getMapKeyInteger(map, "f_factory_id");
        if ((current_factory_id != 0) && (current_factory_id == factory_id)) {
            String tip1 = AppUtil.getMapKey(map, "f_desc_text1");
            String tip2 = AppUtil.getMapKey(map, "f_desc_text2");
            if (!"".equals(tip1)) {
                tv_tip1.setText(tip1);
            } else {
                tv_tip1.setText("半小时免费停车");
            }
            if (!"".equals(tip2)) {
                tv_tip2.setText(tip2);
            } else {
                tv_tip2.setText("出入无忧");
            }
        } else {
                tv_tip1.setText("半小时免费停车");
                tv_tip2.setText("出入无忧");
        }
    }

    public Map<String, Object> getFactoryDescData () {return data_desc_map;}

    /**
     * Builds the link text as name plus distance, e.g. 1500 gives "（1.50km)" after the name and
     * 420 gives "（420.0m)". Unlike setFactoryData, a distance of 0 prints "0.0m" here rather than
     * a navigation label.
     */
    public void setOtherFactoryData(Map<String, Object> map) {
        other_factory_map = map;
        String f_name = AppUtil.getMapKey(map, "f_name");
        float f_distance = AppUtil.getMapKeyFloat(map, "f_distance");
        String title_str = "";
        if (f_distance > 1000) {
            title_str = f_name + "（"+ String.format("%.2f", (f_distance / 1000.0)) +  "km)";
        } else {
            title_str = f_name + "（" + f_distance +  "m)";
        }
        tv_other_factory.setText(title_str);

        ll_other_factory.setVisibility(View.GONE);
        if (!"".equals(f_name)) {
            int status = AppUtil.getMapKeyInteger(data_map, "f_status");
            int f_work_status = AppUtil.getMapKeyInteger(data_map, "f_work_status");
            if ((status == -1)) {
                ll_other_factory.setVisibility(View.VISIBLE);
            }else if ((status == 0) && (f_work_status >= 3)) {
                ll_other_factory.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The video entry is enabled with the normal drawable and black title only when this map
     * belongs to the current station and factoryStation_status is 0. A mismatched id or any other
     * status disables it and grays the drawable and title.
     */
    public void setFactoryVideoData(Map<String, Object> video_map) {
        int current_factory_id = AppUtil.getMapKeyInteger(data_map, "f_id");
        int factory_id = AppUtil.getMapKeyInteger(video_map, "f_factory_id");
        if ((current_factory_id != 0) && (current_factory_id == factory_id)) {
            int status = AppUtil.getMapKeyInteger(video_map, "factoryStation_status");
            if ((status == 0) && (video_map != null)) {
                ll_video.setEnabled(true);
                ll_video_image.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.shape));
                tv_video_title.setTextColor(getResources().getColor(R.color.color_black));
            } else {
                ll_video.setEnabled(false);
                ll_video_image.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.shape_gray));
                tv_video_title.setTextColor(getResources().getColor(R.color.color_gray));
            }
        } else {
            ll_video.setEnabled(false);
            ll_video_image.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.shape_gray));
            tv_video_title.setTextColor(getResources().getColor(R.color.color_gray));
        }
    }

    /**
     * Merges the list into open_remind_map without clearing older entries and skips records that
     * have no f_factory_id. It does not touch the label, so reloadCurrentOpendData must run
     * afterwards for the row to reflect the new data.
     */
    public void reloadOpenRemindData(List<Map<String, Object>> open_list) {
        if (open_list!=null) {
            for (int i=0; i<open_list.size(); i++) {
                Map<String,  Object> map = open_list.get(i);
                String factory_id = AppUtil.getMapKey(map, "f_factory_id");
                if (!"".equals(factory_id)) {
                    open_remind_map.put(factory_id, map);
                }
            }
        }
    }

    /**
     * Stores the record and switches the label to cancel at once. A record without f_factory_id is
     * ignored, and then the label and flag stay as they were.
     */
    public void addOpenRemindData(Map<String,  Object> map) {
        String factory_id = AppUtil.getMapKey(map, "f_factory_id");
        if (!"".equals(factory_id)) {
            open_remind_map.put(factory_id, map);
            tv_remind.setText("取消提醒");
            isReminded = true;
        }
    }

    /**
     * Deletes the record and switches the label back to the remind text. An empty id changes
     * nothing.
     */
    public void removeOpenRemindWithFactoryId(String factory_id) {
        if (!"".equals(factory_id)) {
            open_remind_map.remove(factory_id);
            tv_remind.setText("开业提醒");
            isReminded = false;
        }
    }

    /**
     * Matches the station's f_id, read as a string, against the string keys of open_remind_map, so
     * "12" finds a record stored under f_factory_id "12". The station counts as reminded only when
     * that record has f_status 1 and f_type 1. An empty f_id resets the label to the remind text.
     */
    public void reloadCurrentOpendData() {
        String current_factory_id = AppUtil.getMapKey(data_map, "f_id");
        if ((!"".equals(current_factory_id)) && (open_remind_map != null)) {
            Map<String, Object> map = (Map<String, Object>) open_remind_map.get(current_factory_id);
            int status = AppUtil.getMapKeyInteger(map, "f_status");
            int type = AppUtil.getMapKeyInteger(map, "f_type");
            if ((status == 1) && (type==1)) {
                tv_remind.setText("取消提醒");
                isReminded = true;
            } else {
                tv_remind.setText("开业提醒");
                isReminded = false;
            }
        } else {
            tv_remind.setText("开业提醒");
            isReminded = false;
        }
    }

    /**
     * Navigation and video both report the current f_id and differ only in the type constant. The
     * alternative station reports its own f_id. The reminder row reports the current flag; the
     * label changes only when add, remove or reload is called afterwards.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_nav:
                String factory_id_nav = AppUtil.getMapKey(data_map, "f_id");
                if (callBackListener!=null)
                    callBackListener.showedNaviWithFactoryId(factory_id_nav, Factory_Type_Nav);
                break;
            case R.id.ll_video:
                String factory_id_video = AppUtil.getMapKey(data_map, "f_id");
                if (callBackListener!=null)
                    callBackListener.showedNaviWithFactoryId(factory_id_video, Factory_Type_Video);
                break;
            case R.id.tv_other_factory:
                String factory_id_other = AppUtil.getMapKey(other_factory_map, "f_id");
                if (callBackListener!=null)
                    callBackListener.showedNaviWithFactoryId(factory_id_other, Factory_Type_Other);
                break;
            case R.id.ll_open_remind:
                String opend_remind_factory_id = AppUtil.getMapKey(data_map, "f_id");
                if (callBackListener!=null)
                    callBackListener.showedOpenRemindedWithFactoryId(opend_remind_factory_id, isReminded);
                break;
        }
    }

    /**
     * Receives taps from onClick. Without a listener set, taps are silently ignored.
     */
    public interface FactoryCallBackListener {
        void showedNaviWithFactoryId(String factory_id, int type);
        void showedOpenRemindedWithFactoryId(String factory_id, Boolean isReminded);
    }

}
