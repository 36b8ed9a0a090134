/*
 * Stand-in for the Getui push SDK's pass-through message (com.igexin.sdk.message.GTTransmitMessage),
 * which no registry serves: the payload bytes a push carries. Serializable, so it travels in the
 * Intent that hands it to a GTIntentService.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTTransmitMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] payload;

    public GTTransmitMessage() {
    }

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
