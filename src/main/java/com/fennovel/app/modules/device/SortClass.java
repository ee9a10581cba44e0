package com.fennovel.app.modules.device;

import com.fennovel.app.entitys.MessageEntity;

import java.util.Comparator;

/**
 * Orders voice records by time, oldest first, so the newest record sits at the bottom of the list.
 */
public class SortClass implements Comparator<MessageEntity> {
    @Override
    public int compare(MessageEntity lhs, MessageEntity rhs) {
        // Long.compare avoids the overflow that subtracting two long times and casting to int
        // could give.
        return Long.compare(lhs.getTimestamps(), rhs.getTimestamps());
    }
}
