/*
 * Pairs a client id with a numeric update type, set directly or through the constructor.
 */
package com.torvolio.miri.studio.service.data;

public class SseUpdateMessage {
    public String clientId;
    public int type;

    public SseUpdateMessage() {
    }

    public SseUpdateMessage(String clientId, int type) {
        this.clientId = clientId;
        this.type = type;
    }
}
