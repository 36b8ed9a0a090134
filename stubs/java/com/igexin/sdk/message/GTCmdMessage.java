/*
 * Stand-in for the Getui push SDK's command result (com.igexin.sdk.message.GTCmdMessage), which no
 * registry serves: the result of a command sent to the push service. The app reads none of it.
 * Serializable, so it travels in the Intent that hands it to a GTIntentService.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private int action;

    public GTCmdMessage() {
    }

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
