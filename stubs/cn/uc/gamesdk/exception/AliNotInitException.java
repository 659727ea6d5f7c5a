// A plain stand-in for the UC game SDK, written for this project: thrown when a call comes before
// a successful initSdk.
package cn.uc.gamesdk.exception;

public class AliNotInitException extends Exception {

    public AliNotInitException(String message) {
        super(message);
    }
}
