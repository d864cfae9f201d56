/*
 * Process-wide holder of one page type and one page data string, which MapPlugin's reloadPageType
 * action resets and its getPageType action reads. Callers reach the single instance through
 * getInstance, which is synchronized; the setters and getters themselves take no lock.
 */
package com.valsatia.washcar.android.model;

public class MapDataSingle {

    private static MapDataSingle instance;

    /**
     * The values stored in pageType; getPageType in MapPlugin reports the current one as its type
     * field.
     */
    public static final String PageType_Main = "mapMain";
    public static final String PageType_Scan = "mapScan";
    public static final String PageType_Account = "mapAccount";
    public static final String PageType_MyCenter = "mapMyCenter";
    public static final String PageType_Active = "mapActive";
    public static final String PageType_Instroduce = "mapInstroduce";
    public static final String PageType_Question = "mapQuestion";

    /**
     * Starts as PageType_Main with empty data, which is the same state reloadPageType restores.
     */
    private String pageType = PageType_Main;
    private String pageData = "";
    /**
     * 私有化构造函数
     */
    private MapDataSingle() {
    }

    /**
     * 单例模式，静态方法synchronized,同步方法
     * @return
     */
    public static synchronized MapDataSingle getInstance(){
        if (instance==null) {
            instance=new MapDataSingle();
        }
        return instance;
    }
    public void setPageType(String _type){
        pageType = _type;
    }
    public String getPageType(){
        return pageType;
    }

    public void setPageData(String _data){
        pageData = _data;
    }
    public String getPageData(){
        return pageData;
    }
}
