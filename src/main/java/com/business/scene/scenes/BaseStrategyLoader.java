/*
 * Base for strategies that get the config for one function id and hand it to applyConfig, which
 * subclasses supply. loadStrategy first looks in the combined strategy JSON saved in preferences
 * and, only when that has no usable entry, asks StrategySdk through a TaskExecutor task. In both
 * cases the "service_<funId>" object, with "fun_id" added, is what applyConfig receives. Server
 * results reach applyConfig through a main-looper Handler, local ones on the calling thread; the
 * started flag is the whole start/stop/isRunning state.
 */
package com.business.scene.scenes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.business.scene.tasks.TaskExecutor;
import com.business.scene.common.ChannelProvider;
import com.business.scene.utils.Logger;
import com.business.scene.utils.SpUtils;
import com.business.tools.StrategySdk;
import com.strategy.sdk.StrategyCfg;
import com.strategy.sdk.StrategyError;
import com.strategy.sdk.StrategyListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseStrategyLoader implements Strategy {
    /**
     * Protected so subclasses can read or set the running state directly.
     */
    protected boolean started;

    /**
     * Both stay unset until the first server request fills them from ChannelProvider and
     * preferences; later requests reuse the same values.
     */
    private int entranceId = -1;
    private String channel = "";

    /**
     * Bound to the main looper, so server configs are applied on the main thread whatever thread
     * the SDK callback runs on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 carries the config JSON in obj and the function id in arg1, as built
                // in onStrategySuccess.
                case 1:
                    applyConfig((String) msg.obj, msg.arg1);//重新应用策略
                    Logger.debug("config:" + msg.obj);
                    break;
            }
        }
    };

    public void loadStrategy(Context context, int funId) {
        Logger.debug("loadStrategy:" + funId);
        // The server is asked only when the local lookup returns false; a local hit means no
        // request on this call.
        if (!loadStrategyFromLocal(context, funId)) {
            loadStrategyFromServer(context, funId);
        }
    }

    private boolean loadStrategyFromLocal(Context context, int funId) {
        Logger.debug("loadStrategyFromLocal:" + funId);
        // This key holds the whole response saved by StrategyController.
        String str = (String) SpUtils.get(context, "sdk_strategy_control_info", "");
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            String result = null;
            Logger.debug("stategy_resut = " + result + " funId = " + funId);
            JSONObject jsonObject = new JSONObject(str);
            // Example: funId 16 reads the "service_16" object; no such key means false.
            JSONObject service = jsonObject.optJSONObject("service_" + funId);
            if (service == null) {
                return false;
            }
            JSONArray configs = service.optJSONArray("configs");
            // An empty or missing configs array counts as no config, so the caller falls through
            // to the server.
            if (configs != null && configs.length() > 0) {
                // put changes only this parsed copy, so the stored string stays as it was.
                service.put("fun_id", funId);
                result = service.toString();
            }
            if (result != null) {
                applyConfig(result, funId); //先使用本地性策略
                Logger.debug("local config " + funId + ":" + result);
                return true;
            } else {
                Logger.warn("local result is empty");
            }
        } catch (JSONException e) {
            if (Logger.debugEnabled) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void loadStrategyFromServer(final Context context, final int funId) {
        Logger.debug("loadStrategyFromServer:" + funId);
        long currentTime = System.currentTimeMillis();
        // Written by BusinessService on first start; if it is missing, the default 0 makes the
        // elapsed time huge and lets the request through.
        long initializedTime = (long) SpUtils.get(context, "sdk_initialized_time", 0L);
        // Skipped while the SDK has no version yet and was initialized less than 15 s ago
        if (!TextUtils.isEmpty(StrategySdk.getVersion()) || (currentTime - initializedTime > 15000L)) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if ("".equals(channel)) {
                        channel = ChannelProvider.getInstance().getChannel(context);
                    }
                    if (entranceId == -1) {
                        entranceId = (int) SpUtils.get(context, "sp_key_strategy_entrace_id", 1);
                    }
                    // Asks only for this one function id.
                    StrategySdk.requestStrategy(new StrategyCfg(channel, new StrategyListener() {
                        @Override
                        public void onStrategySuccess(JSONObject jsonObject) {
                            if (jsonObject == null) {
                                Logger.warn("onStrategySuccess:jsonObject==null");
                                return;
                            }
                            Logger.debug("onStrategySuccess:jsonObject=" + jsonObject.toString());
                            String result = null;
                            try {
                                JSONObject service = jsonObject.optJSONObject("service_" + funId);
                                if (service == null) {
                                    return;
                                }
                                JSONArray configs = service.optJSONArray("configs");
                                if (configs != null && configs.length() > 0) {
                                    service.put("fun_id", funId);
                                    result = service.toString();
                                }
                            } catch (Exception e) {
                                if (Logger.debugEnabled)
                                    e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(result)) {
                                // The whole response is saved under "server_config_<funId>", a key
                                // the local lookup does not read.
                                SpUtils.put(context, "server_config_" + funId, jsonObject.toString());
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                msg.arg1 = funId;
                                handler.sendMessage(msg);
                                Logger.debug("onStrategySuccess:server result " + funId + ":" + result);
                            } else {
                                Logger.warn("server result is empty");
                            }
                        }

                        @Override
                        public void onStrategyError(StrategyError strategyError) {
                            // Only logged; nothing here retries.
                            Logger.error("StrategyError:" + strategyError.getErrorCode() + "," + strategyError.getErrorMessage());
                        }
                    }).setFunIds(funId).setEntranceId(entranceId));
                }
            });
        }
    }


    @Override
    public void start() {
        started = true;
    }

    @Override
    public void stop() {
        // Goes through isRunning(), so a subclass override of it decides whether the flag is
        // cleared.
        if (isRunning()) {
            started = false;
        }
    }

    @Override
    public boolean isRunning() {
        return started;
    }
}
