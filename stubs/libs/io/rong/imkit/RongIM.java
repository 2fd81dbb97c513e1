/*
 * Stand-in for RongCloud's IMKit entry (io.rong.imkit.RongIM), which no package registry serves.
 * The IM service is not rebuilt, so this stand-in connects without a server, keeps the providers
 * and listeners it is given, opens the app's own conversation screen, and counts unread messages.
 * The service's only way in is receiveMessage, which hands a message to the kept receive listener.
 * Only what the app calls (MyApplication, utils.RongCloudEvent, consult.ConsultDoctorList).
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {

	public static interface OnReceiveMessageListener {
		void onReceived(RongIMClient.Message message, int left);
	}

	public static interface OnSendMessageListener {
		RongIMClient.Message onSent(RongIMClient.Message message);
	}

	public static interface GetUserInfoProvider {
		RongIMClient.UserInfo getUserInfo(String userId);
	}

	public static interface GetFriendsProvider {
		List<RongIMClient.UserInfo> getFriends();
	}

	public static interface GetGroupInfoProvider {
		RongIMClient.Group getGroupInfo(String groupId);
	}

	public static interface ConversationBehaviorListener {
		boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType,
				RongIMClient.UserInfo userInfo);

		boolean onClickMessage(Context context, RongIMClient.Message message);
	}

	/**
	 * Implementers name the status type as ConnectionStatusListener.ConnectionStatus, so this
	 * interface also inherits a member type of that name from ConnectionStatusTypes.
	 */
	public static interface ConnectionStatusListener extends ConnectionStatusTypes,
			ConnectionStatusTypes.ConnectionStatusListener {
	}

	public static interface ConnectionStatusTypes {
		interface ConnectionStatusListener {
			enum ConnectionStatus {
				/**
				 * IMKit's status has more states than this, such as disconnected or kicked offline
				 * by another client; this stub has only CONNECTED.
				 */
				CONNECTED
			}

			void onChanged(ConnectionStatus status);
		}
	}

	public static interface LocationProvider {
		interface LocationCallback {
		}

		void onStartLocation(Context context, LocationCallback callback);
	}

	private static RongIM mInstance;

	private static GetUserInfoProvider mUserInfoProvider;
	private static boolean isCacheUserInfo;
	private static GetFriendsProvider mFriendsProvider;
	private static GetGroupInfoProvider mGroupInfoProvider;
	private static ConversationBehaviorListener mConversationBehaviorListener;
	private static LocationProvider mLocationProvider;

	private OnReceiveMessageListener mReceiveMessageListener;
	private OnSendMessageListener mSendMessageListener;
	private ConnectionStatusListener mConnectionStatusListener;
	/** Unread messages by sender. **/
	private Map<String, Integer> mUnreadCounts = new HashMap<String, Integer>();

	/**
	 * Makes the instance that getInstance returns; until then it returns null and connect throws.
	 */
	public static void init(Context context) {
		mInstance = new RongIM();
	}

	public static RongIM getInstance() {
		return mInstance;
	}

	/**
	 * Without a server, a non-empty token is accepted as the user it names.
	 */
	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		if (mInstance == null) {
			throw new IllegalStateException("RongIM.init has not been called");
		}
		if (token == null || token.length() == 0) {
			callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
			return;
		}
		if (mInstance.mConnectionStatusListener != null) {
			// IMKit connects to its server and calls back later, while here the status listener
			// and the callback run at once, on the caller's thread.
			mInstance.mConnectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
		}
		callback.onSuccess(token);
	}

	public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean isCacheUserInfo) {
		mUserInfoProvider = provider;
		RongIM.isCacheUserInfo = isCacheUserInfo;
	}

	public static void setGetFriendsProvider(GetFriendsProvider provider) {
		mFriendsProvider = provider;
	}

	public static void setGetGroupInfoProvider(GetGroupInfoProvider provider) {
		mGroupInfoProvider = provider;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		mConversationBehaviorListener = listener;
	}

	public static void setLocationProvider(LocationProvider provider) {
		mLocationProvider = provider;
	}

	public void setReceiveMessageListener(OnReceiveMessageListener listener) {
		mReceiveMessageListener = listener;
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
		// The listener is only kept: this stub sends nothing, so onSent is never called, unlike
		// IMKit, which calls it for each message sent.
		mSendMessageListener = listener;
	}

	public void setConnectionStatusListener(ConnectionStatusListener listener) {
		mConnectionStatusListener = listener;
	}

	/**
	 * Opens the conversation screen that the app's manifest declares for
	 * rong://PACKAGE/conversation/private; the target's messages count as read from then on.
	 */
	public void startPrivateChat(Context context, String targetUserId, String title) {
		mUnreadCounts.remove(targetUserId);
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
				.appendPath("conversation").appendPath("private")
				.appendQueryParameter("targetId", targetUserId)
				.appendQueryParameter("title", title).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * The messages from targetId taken in since its chat was last opened.
	 */
	public int getUnreadCount(RongIMClient.ConversationType conversationType, String targetId) {
		// conversationType is ignored here, unlike IMKit, which counts unread messages per
		// conversation type and target.
		Integer count = mUnreadCounts.get(targetId);
		return count == null ? 0 : count;
	}

	/**
	 * Where the IM service would deliver a message: it counts as unread for its sender and goes to
	 * the receive listener, as the last one pulled (left 0).
	 */
	public void receiveMessage(RongIMClient.Message message) {
		String sender = message.getSenderUserId();
		mUnreadCounts.put(sender, getUnreadCount(RongIMClient.ConversationType.PRIVATE, sender) + 1);
		if (mReceiveMessageListener != null) {
			mReceiveMessageListener.onReceived(message, 0);
		}
	}

}
