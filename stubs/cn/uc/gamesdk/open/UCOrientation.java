// A plain stand-in for the UC game SDK, written for this project: the screen orientation a game
// declares in its GameParamInfo.
package cn.uc.gamesdk.open;

public enum UCOrientation {
    PORTRAIT,
    LANDSCAPE
}
