package com.lanreto.frame.http;

/**
 * Turns a reply text into the event handed to the receivers; RequestExecutor passes the text on
 * as it is when none is set.
 */
public abstract class ABHttpAnalysisInterceptor {
    /**
     * Runs on OkHttp's callback thread; tag is the request's tag.
     */
    public abstract Object analysis(String tag, String json);
}
