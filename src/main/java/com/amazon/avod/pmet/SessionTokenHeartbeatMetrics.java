/*
 * Groups two reportable enums for session token heartbeat metrics, each reporting its own constant
 * name. Alongside them sit two package-private pivot prefixes that already end in a colon.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

public class SessionTokenHeartbeatMetrics {

  static final String COUNTER_PIVOT = "Counter:";
  static final String TOTAL_SKIPPED_PIVOT = "TimeoutsPerSession:";

  /**
   * Metrics to report on Session Token Heartbeat
   */
  public enum TokenStatus implements MetricParameter {
    TOKEN_PRESENT,
    TOKEN_TIMEOUT;

    @Nonnull
    @Override
    public String toReportableString() {
      return name();
    }
  }

  /**
   * Each bookmark kind reports its own name, so STOP_OFFLINE reports as "STOP_OFFLINE".
   */
  public enum BookmarkType implements MetricParameter {
    STOP,
    STOP_OFFLINE,
    PLAY;

    @Nonnull
    @Override
    public String toReportableString() {
      return name();
    }
  }
}
