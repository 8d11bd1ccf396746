/*
 * Wraps the WeChat open SDK to share a webpage or an image to a chat or to the timeline. One
 * static instance is kept: getInstance builds it, and reply intents reach it through peekInstance
 * and handleIntent. The SDK then calls onResp, which reports 1, 2 or 3 to the listener. Each share
 * checks that WeChat is installed and new enough, loads its picture with the inherited image
 * loader off the UI thread, and sends the request from the loader callback. release unregisters
 * and clears the instance so the next getInstance starts fresh.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.qihoo.gamecenter.sdk.hook.HookLog;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/*
 * 微信开放平台SDK封装
 */
public class WeixinSharer extends BaseSharer implements IWXAPIEventHandler {

	/**
	 * Set by getInstance and cleared only by release. peekInstance returns it without creating
	 * one.
	 */
	private static WeixinSharer instance = null;
	private IWXAPI api;

	private static boolean registeredFlag = false;
	private static boolean installedFlag = false;

	/**
	 * Returns the one shared instance; a new one is made when the context or listener differs
	 * from the live one's.
	 */
	public static WeixinSharer getInstance(Context context, String appId,
			ShareListener listener) {
		if (instance == null || instance.listener != listener || instance.context != context) {
			instance = new WeixinSharer(context, appId, listener);
		}

		return instance;
	}

	private WeixinSharer(Context context, String appId, ShareListener listener) {
		super(context, appId, listener);

		// A failed registration is reported as code 3 from inside the constructor, so the listener
		// can fire before getInstance returns.
		if (api == null && listener != null) {
			listener.onResult(3, "-1", "微信初始化错误");
		} else if (!api.registerApp(this.appId) && listener != null) {
			// 注册应用失败，不可用
			listener.onResult(3, "-1", "微信初始化错误");
		}
	}

	public static WeixinSharer peekInstance() {
		return instance;
	}
	

	/**
	 * Returns the type followed by the current milliseconds, for example "webpage" plus the millis
	 * digits. A null type gives just the millis.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * The SDK parses the reply intent and calls onReq or onResp on this object.
	 */
	public void handleIntent(Intent intent) {
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	// WeChat's answer to a share (through 2070): 0 done, user cancel, else failed.
	@Override
	public void onResp(BaseResp resp) {
		if (listener == null) {
			return;
		}
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			listener.onResult(1, resp.openId, "");
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			listener.onResult(2, resp.openId, "");
		} else {
			listener.onResult(3, resp.openId, resp.errStr);
		}
	}
	
	@Override
	public void shareWebpage(final String url, final String title,
			final String description, final String imgUrl,
			final boolean toSession) {
		if (!api.isWXAppInstalled()) {
			if (listener != null) {
				listener.onResult(3, "-1", "未安装微信");
			}
			return;
		}

		// The timeline support level is required for chat shares as well as timeline shares.
		if (api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
			if (listener != null) {
				listener.onResult(3, "-1", "微信版本不支持此功能");
			}
			return;
		}
		try {
			HookLog.log("start donwload img...");
			// The picture goes in the main-image slot with no thumbnail URL, and the request is
			// sent only after the async load. A picture that fails to load still sends the page,
			// just without thumbData.
			imageLoader.setUrls(imgUrl, "").setListener(new ShareImageLoader.ImageLoadListener() {
				@Override
				public void onLoaded(Bitmap bitmap,
						Bitmap thumbBmp, String bmpPath,
						String thumbPath) {
					
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;

					WXMediaMessage msg = new WXMediaMessage(webpage);

					msg.title = title;
					msg.description = description;

					if (bitmap != null) {
						msg.thumbData = compressThumb(bitmap);
					}

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					// toSession true sends to a chat; false sends to the timeline.
					req.scene = toSession ? SendMessageToWX.Req.WXSceneSession
							: SendMessageToWX.Req.WXSceneTimeline;

					if (api == null && listener != null) {
						listener.onResult(3, "-1", "未知错误");
					} else if (api != null) {
						api.sendReq(req);
					}
				}
			}).loadBitmapsAsync();
		} catch (Throwable t) {
			// Only errors thrown while starting the load land here. Errors inside the async
			// callback run later and are not caught by this block.
			if (listener != null) {
				listener.onResult(3, "-1", "未知错误");
			}
		}

	}

	@Override
	public void shareImage(final String path, final boolean toSession) {
		if (!api.isWXAppInstalled()) {
			if (listener != null) {
				listener.onResult(3, "-1", "未安装微信");
			}
			return;

		}

		if (api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
			if (listener != null) {
				listener.onResult(3, "-1", "微信版本不支持此功能");
			}
			return;
		}

		try {
			// The path is loaded into the thumbnail slot, so the image arrives as thumbBmp.
			// Without it the share fails with code 3.
			imageLoader.setUrls("", path).setListener(new ShareImageLoader.ImageLoadListener() {
				@Override
				public void onLoaded(Bitmap bitmap,
						Bitmap thumbBmp, String bmpPath,
						String thumbPath) {

					if (thumbBmp == null) {
						if (listener != null) {
							listener.onResult(3, "-1", "获取图片失败");
						}
						return;
					}
					WXImageObject imgObj = new WXImageObject(thumbBmp);
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					if (thumbBmp != null) {
						msg.thumbData = compressThumb(thumbBmp);
					}
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("imgshareappdata");
					req.message = msg;
					req.scene = toSession ? SendMessageToWX.Req.WXSceneSession
							: SendMessageToWX.Req.WXSceneTimeline;

					if (api == null && listener != null) {
						listener.onResult(3, "-1", "未知错误");
					} else if (api != null) {
						api.sendReq(req);
					}

				}
			}).loadBitmapsAsync();
		} catch (Throwable t) {
			if (listener != null) {
				listener.onResult(3, "-1", "未知错误");
			}
		}

	}

	/**
	 * Encodes the bitmap as PNG. Above 32768 bytes, for example a 50,000-byte result, the bitmap
	 * goes to BitmapHelper.resize with 30720 and the resized copy is re-encoded. The input bitmap
	 * is recycled on every non-null path, so callers must not use it afterwards.
	 */
	private byte[] compressThumb(Bitmap thumbBmp) {
		byte[] result = null;
		if (thumbBmp != null) {
			result = compressToPng(thumbBmp, false);
			if (result != null && result.length > 32768L) {
				Bitmap preResizeThumbBmp = thumbBmp;
				thumbBmp = BitmapHelper.resize(thumbBmp, 30720L);
				preResizeThumbBmp.recycle();
				result = compressToPng(thumbBmp, true);
			} else {
				thumbBmp.recycle();
			}
		}
		return result;

	}

	/**
	 * When recycle is true the bitmap is freed after encoding; compressThumb passes true only for
	 * the resized copy it owns.
	 */
	private byte[] compressToPng(Bitmap thumbBmp, boolean recycle) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
		if (recycle) {
			thumbBmp.recycle();
		}
		byte[] result = bos.toByteArray();
		try {
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Creates the SDK handle that the shares, handleIntent and release all call through.
	 */
	@Override
	public void createApi() {
		api = WXAPIFactory.createWXAPI(context, appId);

	}

	/**
	 * After release, peekInstance returns null, so WeixinIntentHandler drops later reply intents
	 * until a new instance is made.
	 */
	@Override
	public void release() {
		if (api != null) {
			api.unregisterApp();
		}
		api = null;
		instance = null;
	}

}
