// A plain stand-in for the UC game SDK, written for this project: the base class of an event
// receiver; UCGameSdk finds a receiver's @Subscribe methods by reflection.
package cn.uc.gamesdk.even;

public abstract class SDKEventReceiver {
}
