// Stand-in for the mPaaS push SDK's message: a bean of the fields the app reads.
package com.alipay.pushsdk.data;

public class MPPushMsg {
    private String id;
    private boolean silent;
    private String title;
    private String content;
    private String action;
    private String url;
    private int pushStyle;
    private String iconUrl;
    private String imageUrl;
    private String customId;
    private String params;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getPushStyle() { return pushStyle; }
    public void setPushStyle(int pushStyle) { this.pushStyle = pushStyle; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getParams() { return params; }
    public void setParams(String params) { this.params = params; }
}
