package com.google.android.glass.timeline;

import android.app.PendingIntent;
import android.widget.RemoteViews;

/**
 * Stand-in for a card of Glass's timeline: it keeps the views and tap action it is given and
 * whether it is published, where Glass would show it.
 */
public class LiveCard {

    public enum PublishMode { REVEAL }

    private RemoteViews m_oViews;
    private PendingIntent m_oAction;
    private boolean m_bPublished;

    public RemoteViews getViews() { return m_oViews; }
    public void setViews(RemoteViews oViews) { m_oViews = oViews; }

    public PendingIntent getAction() { return m_oAction; }
    public void setAction(PendingIntent oAction) { m_oAction = oAction; }

    public void publish(PublishMode eMode) { m_bPublished = true; }
    public boolean isPublished() { return m_bPublished; }
    public void unpublish() { m_bPublished = false; }
}
