/*
 * Queues push messages for JS until the React Native side can receive them, through a lazily
 * created process-wide instance. sendOrStoreMessage either emits a message right away through
 * SendEventModule or appends it to the list. Whatever reads the list through getMessages is
 * expected to call clearMessages afterwards; nothing here drains it.
 */
package com.valsatia.washcar.android.push;

import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.valsatia.washcar.android.reactlibrary.SendEventModule;

import java.util.ArrayList;
import java.util.List;

// 单例，在React Native可以接收之前暂存推送消息
public class MessageStore {
    //单例
    private static MessageStore instance = null;
    //定义一个列表来暂存消息，用于在 React Native 初始化之前暂存这些消息
    private List<WritableMap> messages = new ArrayList<WritableMap>();
    /**
     * Static and public, so code outside this class sets it. While it is false, every message is
     * queued even when the React context is active.
     */
    public static boolean indexComponentUnmount  = false;//用于判断indexComponent是否卸载了


    // 私有构造
    private MessageStore() {
    }

    // 线程安全地获取单例
    public static synchronized MessageStore getInstance() {
        if (instance == null) {
            instance = new MessageStore();
        }
        return instance;
    }

    //在接收到消息时可以调用这个方法来添加消息到列表中。
    public void addMessage(WritableMap message) {
        // Appends without checking for duplicates, so messages keep their arrival order.
        messages.add(message);
    }

    //获取消息
    public List<WritableMap> getMessages() {
        // Returns the live list rather than a copy, so clearMessages also empties whatever a
        // caller is holding.
        return messages;
    }

    //清理消息
    public void clearMessages() {
        messages.clear();
    }

    /**
     * 发送或存储消息
     * @param reactContext 上下文
     * @param channel 频道
     * @param message 消息
     */
    public void sendOrStoreMessage(ReactContext reactContext, String channel, WritableMap message){
        //判断react-native是否初始化完成--》是否卸载
        if (reactContext != null && reactContext.hasActiveCatalystInstance() && indexComponentUnmount) {
            // React Native 已经初始化，直接发送消息
            Log.d("PUSH--","reactnative初始化完了，直接发送消息："+message.toString());
            SendEventModule.sendEvent(reactContext, channel, message);
        } else {
            //react-native没有初始化，就存储消息
            Log.d("PUSH--","React Native 未初始化，存储消息");

            // The channel is not stored, only the message.
            addMessage(message);
        }

    }
}
