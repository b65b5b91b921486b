/*
 * The Unity delegate sends every event through this, with method set to the event name.
 */
package com.privotec.ttplugins.ttpcore.interfaces.internal;

/**
 * Sends messages to the Unity side, handed in by the Unity host.
 */
public interface TTPUnityMessenger {
    void unitySendMessage(String method, String message);
}
