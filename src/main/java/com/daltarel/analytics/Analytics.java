/*
 * Wraps MobclickAgent for activity and page lifecycle tracking and for custom events, passing
 * every call straight to the SDK. The static debugEnabled flag is seeded from DebugUtils.isDebug()
 * when the class loads and can be changed by setLogEnabled. It only decides whether custom events
 * are also written to the local log. EventBuilder collects an event id and optional string
 * parameters, then picks the matching Event method when sent.
 */
package com.daltarel.analytics;

import android.content.Context;

import com.ox.component.log.Logger;
import com.ox.component.utils.DebugUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {

    /**
     * Only the Event methods read this flag. It never changes what is sent to MobclickAgent.
     */
    private static boolean debugEnabled = DebugUtils.isDebug();
    private static String TAG = "UmengStatistics";

    /**
     * 统计 Activity 生命周期：恢复
     */
    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    /***
     * 统计 Activity 生命周期：暂停
     */
    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /***
     * 提供页面级别的统计
     * <p/>
     * 页面起始位置
     */
    public static void onPageStart(String viewName) {
        MobclickAgent.onPageStart(viewName);
    }

    /***
     * 页面结束位置。
     */
    public static void onPageEnd(String viewName) {
        MobclickAgent.onPageEnd(viewName);
    }

    /***
     * 设置是否启用调试模式
     */
    public static void setDebugMode(boolean enable) {
        // Switches the SDK's own debug mode, which is separate from the local logging flag set by
        // setLogEnabled.
        MobclickAgent.setDebugMode(enable);
    }

    /**
     * 开启或关闭日志统计
     */
    public static void setLogEnabled(boolean enable) {
        debugEnabled = enable;
    }

    /**
     * 自定义事件统计
     */
    public static class Event {

        /***
         * 事件统计
         */
        public static void onEvent(Context context, String eventId) {
            if (debugEnabled) Logger.log(TAG, "statistics custom event:" + eventId);
            MobclickAgent.onEvent(context, eventId);
        }


        /**
         * 事件统计
         */

        public static void onEventWithParams(Context context, String eventId, Map<String, String> params) {
            if (debugEnabled)
                Logger.log(TAG, "statistics custom event:" + eventId + " " + (null != params ? params.toString() : "null"));
            MobclickAgent.onEvent(context, eventId, params);
        }


        public static void onEventWithValue(Context context, String eventId, Map<String, String> params, int value) {
            if (debugEnabled)
                Logger.log(TAG, "statistics custom event:" + eventId + " " + (null != params ?
                        params.toString() : "null") + " value:" + value);
            MobclickAgent.onEventValue(context, eventId, params, value);
        }

        /***
         * 某一事件包含的不同属性统计
         */
        @Deprecated
        public static void onEventList(Context context, List list,
                                       int value, String label) {
            // Passes the list, value and label straight through with no logging, unlike the other
            // Event methods.
            MobclickAgent.onEvent(context, list, value, label);
        }

        /***
         * 构造一个事件，用于数据的上报
         */
        public static class EventBuilder {
            /**
             * Stays null until the first addParam(). send() uses this to tell a bare event from
             * one with parameters.
             */
            private Map<String, String> params = null;
            private String eventId;
            private Context context;

            /**
             * 设置eventId，用于事件的统计
             *
             * @param context
             * @param eventId
             */
            public EventBuilder(Context context, String eventId) {
                super();
                this.context = context;
                this.eventId = eventId;
            }

            /**
             * 设置eventId
             *
             * @param eventId
             * @return EventBuilder
             */
            public EventBuilder setEventId(String eventId) {
                // Only the id changes. Parameters added earlier stay and are sent with the new id.
                this.eventId = eventId;
                return this;
            }


            /**
             * 添加事件的自定义参数
             *
             * @param key
             * @param value
             * @return EventBuilder
             */
            public EventBuilder addParam(String key, String value) {
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                // A repeated key replaces its earlier value. Parameters are kept after sending, so
                // reusing a builder sends them again.
                params.put(key, value);
                return this;
            }

            /**
             * 数据上报
             */
            public void send() {
                // For example, new EventBuilder(ctx, "e").send() goes to onEvent, while the same
                // builder after addParam("k", "v") goes to onEventWithParams with {k=v}.
                if (params == null) {
                    onEvent(context, eventId);
                } else {
                    onEventWithParams(context, eventId, params);
                }
            }

            /**
             * 数据上报
             *
             * @param value 表示事件的数值变量
             */
            public void sendWithValue(int value) {
                // Always goes through onEventWithValue, passing params even when no parameter was
                // added and it is still null.
                onEventWithValue(context, eventId, params, value);
            }

        }
    }
}
