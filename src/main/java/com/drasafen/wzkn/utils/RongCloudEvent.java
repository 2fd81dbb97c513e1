/*
 * Connects the app to the RongIM chat SDK through one object that implements the SDK's callback
 * interfaces. init creates that object once, and its constructor registers the user, friend,
 * group, conversation and location hooks. setOtherListener is a separate call made after init: it
 * registers the receive, send and connection-status listeners on RongIM.getInstance(), so that
 * client must already exist. Each incoming message becomes an app-wide broadcast. The info
 * providers return null, and most other callbacks only log.
 */
package com.drasafen.wzkn.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

/**
 * <p/>
 * 融云相关监听 事件类
 */
public final class RongCloudEvent implements
        RongIM.OnReceiveMessageListener,    //消息接收的监听器
        RongIM.OnSendMessageListener,       //消息发送前后的监听器
        RongIM.GetUserInfoProvider,         //获取用户信息提供者
        RongIM.GetFriendsProvider,          //获取好友信息提供者
        RongIM.GetGroupInfoProvider		  , //获取群组信息提供者
        RongIM.ConversationBehaviorListener,//会话界面行为的监听器
        RongIM.ConnectionStatusListener,    //链接状态监听器
        RongIM.LocationProvider
{

    /**
     * Null until init runs, so getInstance returns null before then.
     */
    private static RongCloudEvent mRongCloudInstance;

    /**
     * Context from the first init call; later calls with a different context don't replace it.
     * Broadcasts are sent through it.
     */
    private Context mContext;

    /**
     * @param context initialize
     */
    public static void init(Context context) {
        // Double-checked creation: only the first call builds the instance and registers the
        // hooks. Later calls do nothing.
        if (mRongCloudInstance == null) {
            synchronized (RongCloudEvent.class) {
                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * 构造函数
     */
    private RongCloudEvent(Context context) {
        mContext = context;
       // Registration happens in the constructor, so creating the instance is what installs the
       // static RongIM providers.
       initDefaultListener();

    }

    /**
     * 获取 RongCloud 实例。
     *
     * @return RongCloudInstance
     */
    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }

	/**
	 * 注册默认的提供者和监听器。
	 */
    private void initDefaultListener() {
        /**
         * 设置用户信息的提供者，供 RongIM 调用获取用户名称和头像信息。
         * 第二个参数为 true 时由 IMKit 来缓存用户信息。
         */
        RongIM.setGetUserInfoProvider(this, true);
        /**
         * 设置好友信息的提供者。
         */
        RongIM.setGetFriendsProvider(this);
        /**
         * 设置群组信息的提供者。
         */
        RongIM.setGetGroupInfoProvider(this);
        /**
         * 设置会话界面操作的监听器。
         */
        RongIM.setConversationBehaviorListener(this);

        RongIM.setLocationProvider(this);

    }

    /**
     * These listeners go on RongIM.getInstance() rather than the static setters, so call this once
     * the SDK client exists. Without it, no messages reach onReceived.
     */
    public void setOtherListener() {
        /**
         * 设置接收消息的监听器。
         */
        RongIM.getInstance().setReceiveMessageListener(this);

        /**
         * 设置发送消息的监听器。
         */
        RongIM.getInstance().setSendMessageListener(this);

        /**
         * 设置融云连接状态的监听器，可以监听到融云 Cloud 服务的连接状态。
         */
        RongIM.getInstance().setConnectionStatusListener(this);
    }

    /**
     * 接收消息的 Listener，收到消息后发送广播。
     *
     * @param message 接收到的消息
     * @param left    剩余未拉取消息数目。
     */
    @Override
    public void onReceived(RongIMClient.Message message, int left) {
        // Every received message, whatever the value of left, sends one broadcast with action
        // "action_receive_message" and the sender id under "dr_id". Receivers register for that
        // action to react.
        LogUtil.i("send broadcast");
        Intent in = new Intent();
        in.setAction("action_receive_message");
        in.putExtra("dr_id", message.getSenderUserId());
        mContext.sendBroadcast(in);
    }

    /**
     * 发送消息的 Listener。
     *
     * @param message 要发送的消息。
     * @return 处理后的消息数据。
     */
    @Override
    public RongIMClient.Message onSent(RongIMClient.Message message) {
        LogUtil.i("RongCloud: onSent");
        // Returns the message unchanged, so it is sent as the SDK built it.
        return message;
    }

    /**
     * 获取用户信息
     *
     * @param userId 用户ID
     */
    @Override
    public RongIMClient.UserInfo getUserInfo(String userId) {

        // No user info is supplied for any id.
        return null;
    }

    /**
     * 获取好友列表
     *
     * @return List
     */
    @Override
    public List<RongIMClient.UserInfo> getFriends() {
        LogUtil.i("RongCloud: getFriends");
        return null;
    }

    /**
     * 获取群组信息
     *
     * @param groupId 群组ID
     */
    @Override
    public RongIMClient.Group getGroupInfo(String groupId) {
        LogUtil.i("RongCloud: getGroupInfo");
        // No group info and, above, no friend list are supplied; both methods only log and return
        // null.
        return null;
    }

    /**
     * 用户信息的点击事件
     *
     * @param context          应用当前上下文context
     * @param conversationType 会话类型
     * @param userInfo         被点击的用户的信息
     */
    @Override
    public boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType, RongIMClient.UserInfo userInfo) {
        LogUtil.i("RongCloud: onClickUserPortrait");
        // Both click handlers only log and return false.
        return false;
    }

    /**
     * 消息框点击事件
     *
     * @param context 应用当前上下文context
     * @param message 被点击的消息的实体信息
     */
    @Override
    public boolean onClickMessage(Context context, RongIMClient.Message message) {
        LogUtil.i("RongCloud: onClickMessage");
        Log.d("Begavior", message.getObjectName() + ":" + message.getMessageId());
        return false;
    }

    /**
     * 当前的连接状态发生变化时会触发此回调函数
     *
     * @param status 连接状态
     */
    @Override
    public void onChanged(ConnectionStatusListener.ConnectionStatus status) {
        // Only logs the new status; nothing reconnects or updates the UI here.
        LogUtil.i("RongCloud  onChanged: " + status);
    }

    /**
     *   开始定位    提供一个定位服务，供融云 SDK 使用。<br>
     *   融云 SDK 会在需要地理位置信息时调用此方法
     *
     * @param context 应用上下文
     * @param locationCallback 定位回调
     */
    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback){

    }

}
