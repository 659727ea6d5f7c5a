// A plain stand-in for the UC game SDK, written for this project: thrown when a call is given no
// activity.
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception {

    public AliLackActivityException(String message) {
        super(message);
    }
}
