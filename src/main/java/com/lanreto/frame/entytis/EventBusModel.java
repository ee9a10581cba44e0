package com.lanreto.frame.entytis;

/**
 * A tagged event on the frame's bus (EventBus 3), see TBase.post(tag, event).
 */
public class EventBusModel<T> {
    public String tag;
    public T event;
}
