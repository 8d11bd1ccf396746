/*
 * Builds the parameter map and endpoint address for the reporting POST sent by
 * TransferEngine.dotransferForSdk. The map holds fixed login type, version, channel and
 * client-type values plus two MD5 values from DeviceUtils.
 */
package com.qihoo.gameunionforsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DoPoint {
     
    public static Map checkDAUParam(Context context)
      {
        Map map = new HashMap();
        map.put("Logintype", String.valueOf(1));
        map.put("v", "1.0.0");
        map.put("ch", "transfer");
        map.put("m1", DeviceUtils.getAndroidImeiMd5(context));
        map.put("m2", DeviceUtils.getAndroidDeviceMd5(context));
        map.put("clienttype", "transfer");
        return map;
      }
    
     
     public static String getUrl(){
    	 return "http://next.service.example/7/common/recommendlogin?"; 
     }
    
}
