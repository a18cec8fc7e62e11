/*
 * Holder for game id, server id and orientation.
 */
package cn.uc.gamesdk.open;

/** Stand-in for the UC game SDK's game parameters. */
public class GameParamInfo {
    private int gameId;
    private int serverId;
    private UCOrientation orientation;

    public int getGameId() {
        return gameId;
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
