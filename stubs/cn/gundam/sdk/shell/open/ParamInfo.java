// UC game SDK stand-in, not the SDK: the game's parameters for init.
package cn.gundam.sdk.shell.open;

public class ParamInfo {

	private int cpId;
	private int gameId;
	private int serverId;
	private UCOrientation orientation;

	public void setCpId(int cpId) {
		this.cpId = cpId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}
}
