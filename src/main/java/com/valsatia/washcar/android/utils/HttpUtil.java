/*
 * Central list of server addresses: APP_URL and the two page paths for web pages, and URL_prefix
 * joined with service paths for each API endpoint. Every field is a compile-time String constant,
 * so Java inlines them into the classes that use them, and those classes must be recompiled after
 * a change.
 */
package com.valsatia.washcar.android.utils;

public class HttpUtil {

    public static final boolean DEBUG = false;
    public static final String APP_URL = "https://web.carwash-app.example/";

    public static final String URL_Introduce = "/autowashIntroduce.html";
    public static final String URL_ActAutowash = "/actAutowash.html";

    /**
     * Every API_ constant is built from this prefix, so changing it moves all endpoints at once;
     * each service path is appended without a leading slash.
     */
    public static final String URL_prefix = "https://service.carwash-app.example/appservice/";
    //店铺列表
    public static final String API_STORES = URL_prefix + "app/factory/list";
    //即将开业
    public static final String API_OPENING_SOON = URL_prefix + "app/factory/queryFactoryByStatus";
    //查询商户站点
    public static final String API_QueryFactoryStation = URL_prefix + "app/factoryStation/queryFactoryStation";
    //根据UUID获取微信信息
    public static final String API_GetInfoByUUID = URL_prefix + "auth/app/getInfoByUUID";

    //获取店铺介绍
    public static final String API_GetFactoryIntroduce = URL_prefix + "app/factoryDesc/queryById";

    //根据店铺ID抓拍
    public static final String API_CaptureByFactoryID = URL_prefix + "app/camera/captureByFactoryID";

    //查询卡券横幅展示状态
    public static final String API_FindShowCardBannerStatus = URL_prefix + "app/activeBuy/findShowCardBannerStatus";

    //查询最新已完成订单
    public static final String API_FindLastOrderByUserId = URL_prefix + "app/order/findLastOrderByUserId";
    //查询订单状态
    public static final String API_FindStatusByOrderId = URL_prefix + "app/order/findStatusByOrderId";
    //获取app版本信息
    public static final String API_FindAppVersion = URL_prefix + "share/appVersion/findAppVersion";
    //获取卡券数据信息
    public static final String API_GetTicketReadStatus = URL_prefix + "app/netcar/getNetcarTicketReadStatusByUserId";
    //更新卡券读取状态
    public static final String API_UpdateTicketReadStatus = URL_prefix + "app/netcar/updateNetcarTicketReadStatusByUserId";

    //查询所有提醒
    public static final String API_FindAllRemind = URL_prefix + "app/factoryRemind/findAllRemind";
    //添加提醒内容
    public static final String API_AddRemind = URL_prefix + "app/factoryRemind/addRemind";
    //取消提醒内容
    public static final String API_CancelRemind = URL_prefix + "app/factoryRemind/cancelRemind";

    /**
     * Plain key strings kept with the endpoints; unlike the API_ fields, they are not built from
     * URL_prefix.
     */
    public static final String LAT = "f_lat";
    public static final String LNG = "f_lng";

}
