/*
 * Keeps one shared instance that checks incoming update info against the installed version code
 * and queues a notify action on its own background HandlerThread. There, dispatchAction retries
 * every minute until the app counts as in use, then saves the message id to preferences and hands
 * title, content and the forcibly flag to the UpdateDispatcher. The saved id makes checkUpdate
 * ignore the same message later. openUpdatePage reuses the last accepted info, and release tears
 * everything down so the next getInstance starts fresh.
 */
package com.daltarel.flashlight.utils.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.ox.component.log.Logger;
import com.daltarel.flashlight.app.AppApplication;
import com.daltarel.flashlight.utils.PrefUtil;
import com.daltarel.flashlight.utils.TopActivityUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class UpdateUtil {
  private static UpdateUtil instance;
  private Context context;
    private final int MSG_IDLE = 0;
    private final int MSG_DISPATCH = 1;
    private UpdateDispatcher dispatcher;
  private final Handler handler;
  private Timer timer;
    private final int ACTION_SHOW = 0;
    private final int ACTION_NOTIFY = 1;
    private final int ACTION_RESERVED = 2;
    private final int ACTION_CANCEL = 3;

  private UpdateInfo info = null;

  /**
   * Values stay strings in the map; only version and msgid are converted, once, at build time, and
   * the other getters read the map on every call.
   */
  public static class UpdateInfo {
    private int version;
    private String msgId;

    // 所有Value采用的类型均为String，方便解析；
    // 可根据需要提供多个类型转换方法；
    private Map<String, String> values;

    /**
     * A present key returns its trimmed value even when blank; the default applies only to an
     * absent key.
     */
    public String getString(String key, String defVal) {
      if (values.containsKey(key)) {
        return values.get(key).trim();
      }
      return defVal;
    }

    /**
     * Only the exact lowercase strings true and false are recognised; TRUE or yes yields the
     * default.
     */
    public boolean getBoolean(String key, boolean defVal) {
      if (values.containsKey(key)) {
        String val = values.get(key);
        if (TextUtils.equals(val, "true")) {
          return true;
        } else if (TextUtils.equals(val, "false")) {
          return false;
        }
      }
      return defVal;
    }

    /**
     * The value is not trimmed here, so " 5" fails to parse and returns the default, while "5"
     * gives 5.
     */
    public int getInt(String key, int defVal) {
      if (values.containsKey(key)) {
        String val = values.get(key);
        try {
          defVal = Integer.parseInt(val);
        } catch (NumberFormatException e) {
        }
      }
      return defVal;
    }

    public String getTitle() {
      return getString("title", "");
    }

    public String getContent() {
      return getString("content", "");
    }

    public boolean isForcibly() {
      return getBoolean("forcibly", false);
    }

    public String getMsgId() {
      return msgId;
    }

    /**
     * Strictly newer only: version 12 against installed 11 is available, 12 against 12 is not.
     */
    public boolean isUpdateAvailable(int curVersion) {
      return (curVersion < version);
    }

    /**
     * An empty or null id never matches, so with no stored id every info passes.
     */
    public boolean matchesMsgId(String id) {
      if (!TextUtils.isEmpty(id)) {
        return TextUtils.equals(msgId, id);
      }
      return false;
    }

    /**
     * Fills one UpdateInfo in place; later withValue calls still change its map but not the
     * version or msgId read by build.
     */
    public static class UpdateInfoBuilder {
      private UpdateInfo info;

      public UpdateInfoBuilder() {
        this.info = new UpdateInfo();
        this.info.values = new HashMap<>();
      }

      public UpdateInfoBuilder withValues(Map<String, String> values) {
        this.info.values.putAll(values);
        return this;
      }

      public UpdateInfoBuilder withValue(String Key, String Value) {
        this.info.values.put(Key, Value);
        return this;
      }

      public UpdateInfo build() {
        // 额外的,一些关键信息附带需转换的数据类型,需要在build时初始化
        this.info.version = this.info.getInt("version", 0);
        this.info.msgId = this.info.getString("msgid", "");
        return this.info;
      }
    }
  }

  /**
   * The context is used only on first creation; later calls ignore it until release clears the
   * instance.
   */
  public static UpdateUtil getInstance(Context context) {
    if (instance == null) {
      instance = new UpdateUtil(context);
    }
    return instance;
  }

  public static void release() {
    if (instance != null) {
      if (instance.dispatcher != null) {
        instance.dispatcher.release();
        instance.dispatcher = null;
      }
      // Ends the background thread; a queued retry is dropped with it.
      instance.handler.getLooper().quit();
      instance.info = null;
      instance.timer = null;
      instance.context = null;
      instance = null;
    }
  }

  private UpdateUtil(Context context) {
    this.context = context;
      dispatcher = new UpdateDispatcher(this.context);

    // Dispatch work runs on this looper, not the caller's thread; the action code travels in arg1.
    HandlerThread thread = new HandlerThread("UpdateUtil", Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();
    handler = new Handler(thread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (msg == null) {
          return;
        }

        if (msg.what == MSG_IDLE) {
          onIdle();
        } else if (msg.what == MSG_DISPATCH) {
          dispatchAction(msg.arg1);
        }
      }
    };
  }

  private boolean isIdle() {
    return !dispatcher.isShowing();
  }

  /**
   * Skipped while the dispatcher is showing or for an already notified msgid; otherwise info is
   * kept even without a newer version, and an immediate notify is queued only when it is newer.
   */
  public void checkUpdate(UpdateInfo info) {
    if (isIdle()) {
      if (info.matchesMsgId(PrefUtil.getInstance("DEFAULT_SP_FILE").getString("LAST_UPDATE_INFO_ID", ""))) {
        return;
      }

      this.info = info;
      int versionCode = getVersionCode();
      if (this.info.isUpdateAvailable(versionCode)) {
          sendUpdateMessage(ACTION_NOTIFY, 0);
      }
    }
  }

  private void onIdle() {

  }

  /**
   * Prefers the url value; otherwise opens the store details page for packagename, with a fixed
   * package as default.
   */
  public void openUpdatePage() {
    if (info == null) {
      return;
    }
    String url = info.getString("url", "");
    if (!TextUtils.isEmpty(url)) {
      try {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      String packageName = info.getString("packagename", "");
      if (TextUtils.isEmpty(packageName)) {
        packageName = "com.millennium.flashlight";
      }
      try {
        // Without the store app this intent is null, so setComponent throws and the catch falls
        // back to the web store page.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
        intent.setComponent(
            new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
        intent.setData(Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
      } catch (Exception e) {
        Logger.log("UpdateUtil", "Google Play client is not found!");
        try {
          context.startActivity(
              new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns -1 without a context or when lookup fails, so any positive version then counts as
   * newer.
   */
  private int getVersionCode() {
    int versionCode = -1;
    if (context != null) {
      PackageManager pm = context.getPackageManager();
      try {
        PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
        versionCode = info.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    return versionCode;
  }

  /**
   * Not in use only when no top activity is found, or this app's activity is on top while the
   * application reports being in background.
   */
  private boolean isAppInUse() {
    boolean appInUse = false;
    ComponentName topActivity = TopActivityUtil.getTopActivity(AppApplication.getInstance().getApplicationContext());
    if (topActivity == null) {
      appInUse = false;
    } else if (TextUtils.equals(topActivity.getPackageName(), AppApplication.getContext().getPackageName())) {
      appInUse = !AppApplication.getInstance().isInBackground();
    } else {
      appInUse = true;
    }
    return appInUse;
  }

  /**
   * Clearing first keeps at most one dispatch queued; the latest action replaces a waiting one.
   */
  private void sendUpdateMessage(int action, long delay) {
    handler.removeMessages(MSG_DISPATCH);
    Message msg = Message.obtain(handler, MSG_DISPATCH, action, 0);
    if (delay <= 0) {
      handler.sendMessage(msg);
    } else {
      handler.sendMessageDelayed(msg, delay);
    }
  }

  /**
   * While the app is not in use the same action is reposted every 60 seconds instead of run.
   */
  private void dispatchAction(int action) {
    if (!isAppInUse()) {
      sendUpdateMessage(action, 60 * 1000);
    } else {
      switch (action) {
        case ACTION_SHOW:
          dispatcher.show();
          break;
        case ACTION_NOTIFY:
          // Saved before notifying, so a later checkUpdate with this id returns early.
          PrefUtil.getInstance("DEFAULT_SP_FILE").putString("LAST_UPDATE_INFO_ID", info.getMsgId());
          dispatcher.notifyUpdate(info.getTitle(), info.getContent(), info.isForcibly());
          break;
        case ACTION_RESERVED:
          // Do nothing
          break;
        case ACTION_CANCEL:
          dispatcher.dismiss();
          break;
        default:
      }

      // Drops any dispatch queued while this one ran.
      handler.removeMessages(MSG_DISPATCH);
    }
  }
}
