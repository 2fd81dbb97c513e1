/*
 * Stand-in for RongCloud's IM client (io.rong.imlib.RongIMClient), which no package registry
 * serves: the IM service is not rebuilt. Only the nested types the app names.
 */
package io.rong.imlib;

public class RongIMClient {

	/**
	 * A received message. The IM service that would make them is not rebuilt; RongIM.receiveMessage
	 * takes them in.
	 */
	public static class Message {

		private int mMessageId;
		private String mSenderUserId;
		private String mObjectName;

		public Message(int messageId, String senderUserId, String objectName) {
			mMessageId = messageId;
			mSenderUserId = senderUserId;
			mObjectName = objectName;
		}

		public int getMessageId() {
			return mMessageId;
		}

		public String getSenderUserId() {
			return mSenderUserId;
		}

		public String getObjectName() {
			return mObjectName;
		}
	}

	public static class UserInfo {
	}

	public static class Group {
	}

	/** The stand-in has private conversations only. **/
	public static enum ConversationType {
		PRIVATE
	}

	public static abstract class ConnectCallback {

		public static enum ErrorCode {
			/**
			 * IMKit's ErrorCode has many more codes, each with a numeric value; this stub has only
			 * the empty-token case.
			 */
			TOKEN_INCORRECT("the token is empty");

			private String mMessage;

			ErrorCode(String message) {
				mMessage = message;
			}

			public String getMessage() {
				return mMessage;
			}
		}

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

}
