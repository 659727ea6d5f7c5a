package com.syverel.manysdk.listener;

/**
 * Passed to exit; the channel keeps it.
 */
public interface ExitListener {
}
