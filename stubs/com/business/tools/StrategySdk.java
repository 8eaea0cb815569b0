// Stand-in for the strategy server and its SDK, which can't be had here: a request reads the
// strategy document (JSON) from the address in the preference "url" of the file "strategy_sdk"
// (http:// or file://) and answers only the requested "service_<funId>" blocks, with the
// document's "version".
package com.business.tools;

import android.content.Context;

import com.ox.component.AppContext;
import com.strategy.sdk.StrategyCfg;
import com.strategy.sdk.StrategyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class StrategySdk {
    private static volatile String version = "";

    /**
     * The version of the last document read, or "" before any.
     */
    public static String getVersion() {
        return version;
    }

    /**
     * Answers on the calling thread.
     */
    public static void requestStrategy(StrategyCfg cfg) {
        String url = AppContext.getContext().getSharedPreferences("strategy_sdk", Context.MODE_PRIVATE).getString("url", "");
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            JSONObject document = new JSONObject(text.toString("UTF-8"));
            JSONObject response = new JSONObject();
            for (int funId : cfg.getFunIds()) {
                JSONObject service = document.optJSONObject("service_" + funId);
                if (service != null) {
                    response.put("service_" + funId, service);
                }
            }
            version = document.optString("version", "");
            response.put("version", version);
            cfg.getListener().onStrategySuccess(response);
        } catch (IOException | JSONException e) {
            cfg.getListener().onStrategyError(new StrategyError(-1, e.toString()));
        }
    }
}
