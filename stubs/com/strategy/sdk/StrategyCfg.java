// Stand-in for the strategy server's SDK (see com/business/tools/StrategySdk.java): one request.
package com.strategy.sdk;

public class StrategyCfg {
    private final String channel;
    private final StrategyListener listener;
    private int entranceId;
    private int[] funIds = new int[0];
    private boolean openedStats;

    public StrategyCfg(String channel, StrategyListener listener) {
        this.channel = channel;
        this.listener = listener;
    }

    public StrategyCfg setEntranceId(int entranceId) {
        this.entranceId = entranceId;
        return this;
    }

    public StrategyCfg setFunIds(int... funIds) {
        this.funIds = funIds;
        return this;
    }

    public StrategyCfg setOpenedStats(boolean openedStats) {
        this.openedStats = openedStats;
        return this;
    }

    public StrategyListener getListener() {
        return listener;
    }

    public int[] getFunIds() {
        return funIds;
    }
}
