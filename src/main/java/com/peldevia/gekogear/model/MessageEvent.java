package com.peldevia.gekogear.model;

/**
 * EventBus payload: tag says what happened, obj carries its data.
 */
public class MessageEvent {
    public int tag;
    public Object obj;

    public MessageEvent(int tag, Object obj) {
        this.tag = tag;
        this.obj = obj;
    }
}
