/*
 * Timer task whose only job is to forward each tick to AnalyticsControl.onTimerTick.
 */
package com.google.analytics;

import com.plugin.analytics.AnalyticsControl;

import unnamed.TimerTaskBase;

public final class UpdateTimerTask extends TimerTaskBase {
    @Override
    public final void onUpdateTimer() {
        AnalyticsControl.onTimerTick();
    }
}
