/*
 * Common contract: type tag, check for non-empty data, additive merge of same-typed data.
 */
package com.norbevan.ppdukraineexam.model.statistics;

public interface Statistics extends UserStatisticsParams {
    StatisticTypeEnum getType();
    boolean isHasChanges();
    boolean combineChanges(Statistics statistics);
}
