/*
 * Shows an order's progress on a circular widget whose maximum is 100, using the order's status
 * and the time elapsed since its order date. reloadOrderData reads both values from the order map.
 * A status of 40 or more fills the circle. Otherwise the elapsed time, as a share of a fixed
 * 444000 ms window, becomes a rounded percentage, held at 99 once the window has passed.
 * successPage branches on the status field, so reloadOrderData must store it first.
 */
package com.valsatia.washcar.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.valsatia.washcar.android.R;
import com.valsatia.washcar.android.utils.AppUtil;

import java.util.Map;

/**
 * 订单显示视图
 *
 */
public class FactoryOrderView extends RelativeLayout{

    private Context mContext;
    private MyCircleView myCircleView;

    /**
     * Length of the progress window in milliseconds (444000 ms, about 7.4 minutes); the elapsed
     * time is divided by this to get the percentage.
     */
    private final double serviceTime = 444000;
    private int status;

    public FactoryOrderView(Context context) {
        this(context, null);
    }

    public FactoryOrderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FactoryOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.basic_order_layout, this, true);
        myCircleView = findViewById(R.id.order_circle_view);
        myCircleView.setMaxCount(100);
    }

    /**
     * 加载订单数据并更新进度
     */
    public void reloadOrderData(Map<String, Object> order_data){
        // Kept in a field rather than a local because successPage decides between 100 and 99 on
        // it.
        status = AppUtil.getMapKeyInteger(order_data, "f_status");
        //获取订单时间
        long orderDate = AppUtil.getMapKeyLong(order_data, "f_order_date");
        //获取当前时间内容
        long entranceTime = System.currentTimeMillis();
        //计算时间差内容
        long betweenTime = entranceTime - orderDate;

        // Any status of 40 or above shows completion, whatever the elapsed time.
        if(status >= 40){
            successPage();
        }else{
            if(betweenTime > serviceTime){
                successPage();
            }else{
                //计算当前进度内容
                double percent = betweenTime * 1.0 / serviceTime;
                //取整计算百分比
                int round = (int) Math.round( 100 * percent);
                myCircleView.setCurrentCount(round);
                myCircleView.setScore(round);
            }
        }
    }

    /**
     * Only a status of 40 or above reaches 100; an order below 40 whose window has run out stops
     * at 99.
     */
    private void successPage(){
        if(status >= 40){
            myCircleView.setCurrentCount(100);
            myCircleView.setScore(100);
        }else{
            myCircleView.setCurrentCount(99);
            myCircleView.setScore(99);
        }
    }

}
