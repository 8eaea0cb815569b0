// Stand-in for the strategy server's SDK (see com/business/tools/StrategySdk.java).
package com.strategy.sdk;

import org.json.JSONObject;

public interface StrategyListener {
    void onStrategySuccess(JSONObject response);

    void onStrategyError(StrategyError error);
}
