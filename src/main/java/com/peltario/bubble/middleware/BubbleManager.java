package com.peltario.bubble.middleware;

import com.peltario.bubble.middleware.source.BubbleDataSource;
import com.peltario.bubble.middleware.source.BubbleRepository;
import com.peltario.bubble.middleware.source.collect.LocalBubbleDataSource;
import com.peltario.bubble.middleware.source.remote.RemoteBubbleDataSource;
import com.peltario.comic.corehttp.HttpHelper;

import de.greenrobot.event.EventBus;

/**
 * Shared objects of the bubble screens: the data source (remote lists, local history) and the
 * event bus the screens post their action events on.
 */
public class BubbleManager {

    private static final EventBus eventBus = new EventBus();
    private static BubbleDataSource dataSource;
    private static HttpHelper httpHelper;

    static synchronized void init(HttpHelper helper) {
        httpHelper = helper;
        dataSource = null;
    }

    public static synchronized BubbleDataSource getDataSource() {
        if (dataSource == null) {
            dataSource = new BubbleRepository(RemoteBubbleDataSource.getInstance(httpHelper),
                    LocalBubbleDataSource.getInstance());
        }
        return dataSource;
    }

    public static EventBus getEventBus() {
        return eventBus;
    }
}
