/*
 * Checked exception for player failures that carries only a detail message.
 */
package com.dalvavex.video.base.exception;

/**
 * 播放器相关异常
 */
public class PlayerException extends java.lang.Exception {

    public PlayerException(String detailMessage) {
        super(detailMessage);
    }

}
