/*
 * Stand-in for the Getui push SDK's GTCmdMessage: a command result as handed to
 * GTIntentService.onReceiveCommandResult; getAction() tells which kind (10009 set tag, 10006 feedback).
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
