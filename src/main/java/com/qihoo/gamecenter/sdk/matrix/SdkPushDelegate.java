/*
 * Bridge handed to PushSdkHost by Matrix.initInApplication. Push-side code calls it to send stats
 * and commands through the plugin manager and to deliver results to game callbacks. It also reads
 * the environment, session cookie, work activity and SDK version. One lazily created instance is
 * shared by every caller of getInstance.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PushSdkHost;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SdkPushDelegate
  implements PushSdkHost.PushDelegate
{
  private static SdkPushDelegate instance = null;

  public static SdkPushDelegate getInstance()
  {
    if (instance == null)
    {
      instance = new SdkPushDelegate();
      SupportLog.info("SdkPushDelegate", "SdkPushDelegate  newed .");
    }
    return instance;
  }

  @Override
  public void sendStatEvent(Context context, String event, HashMap map)
  {
    ApkPluggingManager.getInstance().eventToHostQHStat(context, event, map);
  }

  private SdkPushDelegate()
  {
  }

  @Override
  public void sendPushEvent(Context context, String event, long value, HashMap map)
  {
    // A null context or empty event is dropped. Otherwise the list holds context, event and the
    // boxed value, then the map only if present, so the receiver sees three or four items. For
    // example, value 5 with no map gives [context, event, 5L].
    if ((context == null) || (TextUtils.isEmpty(event)))
      return;
    ArrayList list = new ArrayList();
    list.add(context);
    list.add(event);
    list.add(Long.valueOf(value));
    if (map != null)
      list.add(map);
    ApkPluggingManager.getInstance().sendCommandToHostHandler(Integer.valueOf(31), Integer.valueOf(31), Integer.valueOf(20036), list);
  }

  /**
   * The callback must be an IDispatcherCallback. A wrong type throws ClassCastException, which the
   * catch logs along with any exception from onFinished, so nothing reaches the caller.
   */
  @Override
  public void deliverCallback(Object callback, String result)
  {
    if (callback != null)
    {
      try
      {
        ((IDispatcherCallback)callback).onFinished(result);
      }
      catch (Exception exception)
      {
        SdkLog.debug("haimayun", "母体中调用Cp的回调发生异常：" + exception.toString());
      }
    }
  }

  @Override
  public int getPushEnvironment()
  {
    return DimenUtil.getEnvironment();
  }

  @Override
  public void sendHostCommand(Integer target, Integer command, Object data)
  {
    // The middle argument is fixed at 31, the same value sendPushEvent passes.
    ApkPluggingManager.getInstance().sendCommandToHostHandler(target, Integer.valueOf(31), command, data);
  }

  /**
   * Both unset getters answer -1.
   */
  @Override
  public int getUnsetCode()
  {
    return -1;
  }

  @Override
  public int getUnsetId()
  {
    return -1;
  }

  @Override
  public String getSessionKey()
  {
    return AccountHelper.getCookie();
  }

  @Override
  public Activity getWorkActivity2()
  {
    return ApkPluggingManager.getInstance().getWorkActivity();
  }

  @Override
  public int getVersionCode()
  {
    return SDKVersion.SDK_NEW_VERSION_CODE;
  }
}
