/*
 * Parses the "result" JSON string from an SMS bind callback and, when its errno is 0, calls
 * bindPhone again on the held content view.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.SmsBindCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Map;

import org.json.JSONObject;

class SmsBindResultListener
  implements SmsBindCallback
{
  BindPhoneContentView contentView;
  
  @Override
  public void onSmsBindResult(Map resultMap)
  {
    if (resultMap != null)
    {
      JSONObject result = JsonUtil.parse((String)resultMap.get("result"));
      PayLog.log("BindPhoneContentView", "onSmsBindPhoneNumberResult --> result = ", String.valueOf(result));
      // A missing errno counts as -1, so only an explicit 0 triggers the call.
      if ((result != null) && (result.optInt("errno", -1) == 0)) {
        contentView.bindPhone();
      }
    }
  }
}
