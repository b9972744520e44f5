// JPush replacement, not JPush: a local notification, shown at its broadcast time.
package cn.jpush.android.data;

public class JPushLocalNotification {

	private int builderId;
	private long notificationId;
	private String title;
	private String content;
	private long broadcastTime;

	public void setBuilderId(int builderId) {
		this.builderId = builderId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}
}
