package com.google.android.glass.timeline;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Glass's timeline, which only a Glass device has: one timeline an application,
 * keeping every live card it creates so that the host can read them back.
 */
public class TimelineManager {

    private static final Map<Context, TimelineManager> s_oTimelines = new WeakHashMap<>();

    private final List<LiveCard> m_oLiveCards = new ArrayList<>();

    public static synchronized TimelineManager from(Context context) {
        return s_oTimelines.computeIfAbsent(context.getApplicationContext(), c -> new TimelineManager());
    }

    public LiveCard createLiveCard(String sCardId) {
        LiveCard oLiveCard = new LiveCard();
        m_oLiveCards.add(oLiveCard);
        return oLiveCard;
    }

    public List<LiveCard> getLiveCards() {
        return m_oLiveCards;
    }
}
