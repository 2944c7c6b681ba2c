package com.peldevia.gekogear.model;

import com.peldevia.gekogear.utils.EventBusUtils;

/**
 * EventBus payload of the firmware jobs: 19 download progress (arg), 20 firmware list changed.
 */
public class EventModel {
    public Object modelTag;
    public int modelTagId;
    public int arg;

    public EventModel(Object modelTag, int modelTagId) {
        this.modelTag = modelTag;
        this.modelTagId = modelTagId;
    }

    public void send() {
        EventBusUtils.post(this);
    }
}
