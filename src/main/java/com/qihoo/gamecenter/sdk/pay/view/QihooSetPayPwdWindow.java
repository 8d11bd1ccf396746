/*
 * Shows a full-screen prompt asking the user to set a mobile payment password, with an optional
 * promotion text and ad image under it. init builds the view tree from the window's current size,
 * then loads pay info in the background. Pay info is stored in payInfo and drives both the
 * promotion tip and the ad, which is read from the cache directory or downloaded first. The
 * set-password button opens PayDialog2, and the close and back icons finish the host activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.net.ImageDownloader;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner.DataCallback;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.dialog.PayDialog2;
import com.qihoo.gamecenter.sdk.pay.task.PayInfoLoader;
import com.qihoo.gamecenter.sdk.pay.task.PayInfoLoader.AdInfo;
import com.qihoo.gamecenter.sdk.pay.task.PayInfoLoader.PayInfo;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.pay.util.DateParser;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.support.bbs.WebLauncher;
import com.qihoo.gamecenter.sdk.suspend.utils.FloatLog;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

/**
 * A FrameLayout whose size decides the layout, so it is meant to be built only after it has a real
 * width and height.
 */
public class QihooSetPayPwdWindow extends FrameLayout {
	/**
	 * Host activity: it supplies the context for every child view and is finished by the close
	 * icon, the back icon and the password dialog's callback.
	 */
	private Activity container;
	private Intent intent;
	LinearLayout loadingLayout;
	/**
	 * Hidden until showAd finds a valid ad whose image file exists on disk.
	 */
	private ScaledImageView adView; 
	private TextView tipText;
	private String adFilePath;
	/**
	 * Last result delivered by PayInfoLoader, or null before it arrives; isAdValid and the ad
	 * click handler read it.
	 */
	PayInfo payInfo;	
	/**
	 * Portrait design size of the frame, 640 by 990; in landscape the two values swap roles.
	 */
	private static int designWidth = 640;
	private static int designHeight = 990;
	private static int designInnerWidth = 520;
	/**
	 * Pixel size of the frame chosen in createFrame and read again by createCloseButton to place
	 * the close icon.
	 */
	int frameWidth;
	int frameHeight;
	
	public QihooSetPayPwdWindow(Activity container, Intent intent) {
		super(container);
		this.container = container;
		this.intent = intent;
	}
	
	/**
	 * The view must be built before loading, because showPayInfo writes to tipText and adView
	 * created by buildContent.
	 */
	public void init() {
		buildContent();
		loadPayInfo();
	}
	
	/**
	 * Translucent black backdrop behind the centered frame.
	 */
	public void buildContent() {
		setBackgroundColor(0x40000000);

        FrameLayout mAllView = new FrameLayout(container);
        mAllView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // createFrame must run before createCloseButton, which positions itself from frameWidth
        // and frameHeight that createFrame sets.
        mAllView.addView(createFrame(container));
        mAllView.addView(createCloseButton(container));

        // Reads the current size, so before layout both are zero and the portrait branch is taken.
        if (getWidth() > getHeight()) {
            final ScrollView mScrollView = new ScrollView(container);
            mScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mScrollView.addView(mAllView);
            addView(mScrollView);
        } else {
            addView(mAllView);
        }
	}
	
	/**
	 * Builds the header, loading row and content inside a frame sized to the design ratio and
	 * centered horizontally. In landscape the frame comes back wrapped in its own ScrollView.
	 */
	private View createFrame(Activity activity){
		
		View scrollView;
		
		int w = getWidth();
		int h = getHeight();
		
		PayLog.log("QihooSetPayPwdWindow", "width = ", w, " height = ", h);
		
		final int margin = 10;
		
		// Fit the frame to the design aspect ratio, shrinking it when it would exceed the available height
		if (h > w) {

			frameWidth = w - DimenUtil.dip2px(activity, margin) * 2;
			frameHeight = frameWidth * designHeight / designWidth;
			// 40dp of vertical room is kept free; when the ratio height would pass it, the width
			// is derived back from the capped height.
			int maxH = h - DimenUtil.dip2px(activity, 40);
			
			if (frameHeight > maxH) {
				PayLog.log("QihooSetPayPwdWindow", "mFrameHeight > maxH");
				frameHeight = maxH;
				frameWidth = (int) (frameHeight * ((float)designWidth/(float)designHeight));
			}

		}else{
			
			// Landscape example with 10dp = 30px and 40dp = 120px: w = 1920 gives frameWidth =
			// 1860 and frameHeight = 1860 * 640 / 990 = 1202. That exceeds maxH = 1080 - 120 =
			// 960, so frameHeight becomes 960 and frameWidth = 960 * 990 / 640 = 1485.
			frameWidth = w - DimenUtil.dip2px(activity, margin) * 2;
			frameHeight = frameWidth * designWidth / designHeight;
			int maxH = h - DimenUtil.dip2px(activity, 40);
			
			if (frameHeight > maxH) {
				PayLog.log("QihooSetPayPwdWindow", "mFrameHeight > maxH");
				frameHeight = maxH;
				frameWidth = (int) (frameHeight * ((float)designHeight/(float)designWidth));
			}
			
		}
		
		LinearLayout layout = new LinearLayout(activity);
	
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(frameWidth, frameHeight);
		// Vertical centering is done by margin, not gravity: (1920 - 1577) / 2 = 171 in the
		// portrait example.
		lp.topMargin = (h - frameHeight) /2;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(lp);
		
	
		layout.addView(createHeader(activity));
		layout.addView(createLoadingView(activity));
		layout.addView(createContentLayout(activity));
		PayResourceManager.getInstance(activity).setBackground(layout, -1073741622);

		if (h < w) {
			scrollView = new ScrollView(activity);
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			((ScrollView) scrollView).addView(layout);
		} else {
			scrollView = layout;
		}
		
		return scrollView;
	}
	
	/**
	 * Stacks the tip card, the set-password button and the ad area. The ad area takes the leftover
	 * height through its weight.
	 */
	private View createContentLayout(Activity activity) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		layout.addView(createTipSection(activity));
		layout.addView(createSetPwdButton(activity));
		layout.addView(createAdSection(activity));
		return layout;

	}
	
	private View createTipSection(Activity activity) {
		LinearLayout tipLayout = new LinearLayout(activity);
		// Fixed 165dp white card holding a 90dp logo and the prompt text.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 165));
		lp.topMargin = DimenUtil.dip2px(activity, 10);
		tipLayout.setLayoutParams(lp);
		tipLayout.setOrientation(LinearLayout.VERTICAL);
		tipLayout.setBackgroundColor(Color.WHITE);
		
		ImageView logoItem = new ImageView(activity);
		LinearLayout.LayoutParams logolp = new LinearLayout.LayoutParams(DimenUtil.dip2px(activity, 90), DimenUtil.dip2px(activity, 90));
		logolp.topMargin = DimenUtil.dip2px(activity, 15);
		logolp.bottomMargin = DimenUtil.dip2px(activity, 14);
		logolp.gravity = Gravity.CENTER_HORIZONTAL;
		logoItem.setLayoutParams(logolp);
		logoItem.setScaleType(ScaleType.FIT_XY);
		PayResourceManager.getInstance(activity).setBackground((View) logoItem, 1073741957);
		tipLayout.addView(logoItem);
		
		TextView tipItem = new TextView(activity);
		LinearLayout.LayoutParams tiplp = new LinearLayout.LayoutParams(-1, -2);
		tiplp.leftMargin = DimenUtil.dip2px(activity, 10);
		tiplp.rightMargin = DimenUtil.dip2px(activity, 10);
		tipItem.setLayoutParams(tiplp);
		// Unit 1 is dip, and the size first passes through DimenUtil.scaleTextSize.
		tipItem.setTextSize(1, DimenUtil.scaleTextSize(container, 13.0F));
		tipItem.setTextColor(0xff666666);
		tipItem.setText("请客官先设置一个手机支付密码吧，每次消耗360币时将验证该密码，花钱更放心");
		tipLayout.addView(tipItem);
		return tipLayout;
	}
	
	private View createSetPwdButton(Activity activity) {
		Button setPwdButton = new Button(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DimenUtil.dip2px(container, 45));
		lp.setMargins(DimenUtil.dip2px(container, 10), DimenUtil.dip2px(container, 25), DimenUtil.dip2px(container, 10), 0);
		setPwdButton.setLayoutParams(lp);
		PayResourceManager.getInstance(activity).setStateDrawable(setPwdButton, -1073741717, -1073741716,
				-1073741717);
		setPwdButton.setOnClickListener(clickListener);
		setPwdButton.setTextColor(Color.WHITE);
		setPwdButton.setTextSize(1, DimenUtil.scaleTextSize(container, 14f));
		setPwdButton.setText("设置手机支付密码");
		// Id 4097 is how clickListener tells this button apart from the ad image.
		setPwdButton.setId(4097);
		return setPwdButton;
	}
	
	/**
	 * Weight 1 lets this section fill the rest of the frame, and bottom gravity keeps the tip text
	 * and ad image at its lower edge.
	 */
	private View createAdSection(Activity activity){
		LinearLayout adLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(-1, -1);
		lps.weight = 1;
		lps.bottomMargin = DimenUtil.dip2px(activity, 10);
		adLayout.setOrientation(LinearLayout.VERTICAL);
		adLayout.setLayoutParams(lps);
		adLayout.setGravity(Gravity.BOTTOM);
		
		// Promotion line, filled by showPayInfo only when the activity window is current and its
		// type is "1".
		tipText = new TextView(activity);
		tipText.setTextColor(0xFFFF6C00);
		tipText.setLayoutParams(new LinearLayout.LayoutParams(-1, DimenUtil.dip2px(activity, 16)));
		tipText.setTextSize(1, DimenUtil.scaleTextSize(container, 13.3F));
		adLayout.addView(tipText);
		
		adView = new ScaledImageView(container);
        adView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Id 4098 routes ad taps through clickListener.
        adView.setId(4098);
        adView.setVisibility(View.GONE);
        adView.setOnClickListener(clickListener);
		adLayout.addView(adView);
		return adLayout;
	}
	
	private View createHeader(Activity activity) {
		LinearLayout headerLayout = new LinearLayout(activity);
		headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DimenUtil.dip2px(activity, 45)));
		PayResourceManager.getInstance(activity).setBackground(headerLayout, -1073741591);

		ImageView backIcon = new ImageView(activity);
		LinearLayout.LayoutParams backlp = new LinearLayout.LayoutParams(DimenUtil.dip2px(activity, 12), DimenUtil.dip2px(activity, 20));
		backlp.leftMargin = DimenUtil.dip2px(activity, 15);
		backlp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		backIcon.setLayoutParams(backlp);
		backIcon.setScaleType(ScaleType.FIT_XY);
		backIcon.setOnClickListener(closeListener);
		PayResourceManager.getInstance(activity).setStateDrawable((View) backIcon, 1073741918, 1073741919,
				1073741919);
		headerLayout.addView(backIcon);
		
		TextView headerText = new TextView(activity);
		LinearLayout.LayoutParams titleeplp = new LinearLayout.LayoutParams(-1, -1);
		// The 35dp right margin roughly balances the back icon's 15dp margin plus 12dp width, so
		// the title stays near the true center.
		titleeplp.rightMargin = DimenUtil.dip2px(activity, 35);
		titleeplp.gravity = Gravity.CENTER;
		headerText.setLayoutParams(titleeplp);
		headerText.setGravity(Gravity.CENTER);
		headerText.setTextSize(1, DimenUtil.scaleTextSize(container, 16.0F));
		headerText.setTextColor(0xff333333);
		headerText.setText("360币充值");
		headerLayout.addView(headerText);
		
		return headerLayout;
	}
	
	/**
	 * Loading row is created hidden; fetchPayInfo shows it and the loader callback hides it.
	 */
	private View createLoadingView(Activity activity) {
		loadingLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		loadingLayout.setLayoutParams(lp);
		
		LinearLayout.LayoutParams tplp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DimenUtil.dip2px(activity, 35));
		tplp.gravity = Gravity.CENTER;
		
		TextView textView = new TextView(activity);
		textView.setLayoutParams(tplp);
		textView.setGravity(Gravity.CENTER);
		textView.setText(StringResources.getString(StringKey.loading_tip));
		textView.setTextSize(1, DimenUtil.scaleTextSize(activity, 14f));
		textView.setTextColor(0xff4b4b47);
		loadingLayout.addView(textView);
		
		loadingLayout.setVisibility(View.GONE);
		return loadingLayout;
	}
	
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Shared by the set-password button and the ad image, told apart by view id.
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == 4097) {
				PayDialog2 dialog = new PayDialog2(container);
				// The dialog's listener finishes the host activity on any event, whatever the
				// result code.
				dialog.setListener(new LimitSetListener() {
					@Override
					public void onEvent(int resultCode, View view, Object... data) {
						if (PayConfig.getPayMode() == 1) {
						}
						container.finish();
					}
				});

				dialog.show(false);
			} else if (view.getId() == 4098) {

				// Taps count only while the first ad is inside its time window. The link is
				// trimmed, and a null or blank link opens nothing.
				if (isAdValid()) {
					QHStatDo.event("360sdk_wallet_ad_click", null);
					StatUtils.onEvent(container, "360sdk_wallet_ad_click");
					String mArea = payInfo.getAds()[0].getLink() == null ? null : payInfo.getAds()[0].getLink().trim();
					if(mArea != null && !mArea.equals("")){
						Intent newintent = new Intent();
						WebLauncher.open(container, newintent, mArea, "huodong");
					}
				}
			}
		}
	};
	
	/**
	 * Places the close icon at the frame's top-right corner, half above its top edge and a quarter
	 * over its right edge, clamped at the window border.
	 */
	private View createCloseButton(Activity activity) {
		final ImageView closeItem = new ImageView(activity);
		
		final int exitBtnSize = DimenUtil.dip2px(activity, 41);

		int w = getWidth();
		int h = getHeight();

		PayLog.log("QihooSetPayPwdWindow", " width = ", w, " height = ", h);

		// Place the close button over the top-right corner of the frame
		int closeItemT = (h - frameHeight) / 2 - exitBtnSize /2;

		if (closeItemT < 0) {
			closeItemT = 0;
		}
		// Same example: (1080 - 1020) / 2 - 30 = 0, so the icon touches the window's right edge.
		int closeItemR = (w - frameWidth) / 2  - exitBtnSize/4;
		
		if(closeItemR < 0) {
			closeItemR = 0;
		}

		android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
				exitBtnSize, exitBtnSize);

		layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

		layoutParams.topMargin = closeItemT;
		layoutParams.rightMargin = closeItemR;
		closeItem.setLayoutParams(layoutParams);
		PayResourceManager.getInstance(activity).setStateDrawable((View) closeItem, 1073741899, 1073741900,
				1073741900);
		closeItem.setOnClickListener(closeListener);
		return closeItem;
	}
	
	OnClickListener closeListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			FloatLog.log("QihooSetPayPwdWindow", "closeBtn is clicked.Viewid:" + view.getId());
			container.finish();
		}
	};
	
	public void loadPayInfo() {
		fetchPayInfo(container);
	}
	
	/**
	 * A null info hides the tip and skips the ad, since isInTimeWindow returns false for null.
	 * Inside the window with a type other than "1", the tip keeps whatever visibility it already
	 * had.
	 */
	public void showPayInfo(PayInfo info) {
		if (isInTimeWindow(info)) {
			if (info.getActivityType() != null && info.getActivityType().equals("1")) {
				tipText.setVisibility(View.VISIBLE);
				tipText.setText(info.getActivityText());
			}
		} else {
			tipText.setVisibility(View.INVISIBLE);
		}
		
		if (info != null) {
			AdInfo[] mAdInfo = info.getAds();
			if (mAdInfo != null && mAdInfo.length > 0) {
				String url = mAdInfo[0].getImageUrl();
				if (url != null) {
					// The cache file name comes from the image URL, so a URL seen before is shown
					// without downloading it again.
					adFilePath = container.getCacheDir() + "/" + FileNameUtils.toFileName(url);
					File file = new File(adFilePath);
					if (file.exists()) {
						showAd();
					} else {
						downloadAd(mAdInfo[0].getImageUrl(), adFilePath, info);
					}
				}
			}
		}
	}
	
	/**
	 * Validity is checked against the payInfo field, not the argument passed to showPayInfo, so
	 * that field must already be set. handleResult assigns it before calling showPayInfo.
	 */
	private void showAd() {
		if (isAdValid()) {
			if (adFilePath!= null && new File(adFilePath).exists()) {
				QHStatDo.event("360sdk_wallet_show_ad", null);
				StatUtils.onEvent(container, "360sdk_wallet_show_ad");
				Drawable drawable = new BitmapDrawable();
				// createFromPath decodes the cached file; the drawable made on the line above is
				// replaced.
				drawable = BitmapDrawable.createFromPath(adFilePath);
				adView.setImageDrawable(drawable);
				adView.setVisibility(View.VISIBLE);
			}
		} else {
			adView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Downloads the ad image on an AsyncTask and tries to show it when the task ends. An empty URL
	 * starts no task.
	 */
	private void downloadAd(String url, String locPath, final PayInfo payInfo) {
		if (!TextUtils.isEmpty(url)) {
			PayLog.log("QihooSetPayPwdWindow", "ad picture Path: ", locPath);
			final ImageDownloader downloader = ImageDownloader.getInstance(container);

			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					return download(params);
				}

				@Override
				protected void onPostExecute(String result) {
					logResult(result);
				}

				// Arguments are read by position, URL first and save path second, matching the
				// array passed to execute.
				protected String download(String... params) {
					String url = DimenUtil.getStringArg(0, params);
					String locPath = DimenUtil.getStringArg(1, params);
					// The returned string is only logged; showAd checks for the file itself, so a
					// failed download leaves the ad hidden.
					return (TextUtils.isEmpty(url) || TextUtils.isEmpty(locPath)) ? "Url or savePath is null" : downloader
							.download(url, locPath);
				}

				protected void logResult(String result) {
					PayLog.log("QihooSetPayPwdWindow", "result:" + result);
					// Skips UI work once the host activity is finishing.
					if (container != null && !container.isFinishing()) {
						showAd();
					}
				}
			};
			task.execute(new String[] { url, locPath });
		}
	}
	
	/**
	 * True only when the activity start and end both parse to non-zero times and the server time
	 * lies in the half-open range [start, end). With start 10:00 and end 12:00, a server time of
	 * exactly 12:00 gives false.
	 */
	private boolean isInTimeWindow(PayInfo payInfo) {
		boolean flag = false;
		if (payInfo != null) {
			long currTime = parseTime(payInfo.getServerTime());
			long startTime = parseTime(payInfo.getStartTime());
			long endTime = parseTime(payInfo.getEndTime());
			if (startTime != 0 && endTime != 0 && startTime <= currTime && currTime < endTime) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Same half-open rule as isInTimeWindow, applied to the first ad's own start and end. With no
	 * ads both stay 0, which makes the result false.
	 */
	private boolean isAdValid() {
		boolean flag = false;
		if (payInfo != null) {
			long currTime = parseTime(payInfo.getServerTime());
			long startTime = 0;
			long endTime = 0;
			AdInfo[] adInfo = payInfo.getAds();

			if (adInfo != null && adInfo.length > 0) {
				startTime = parseTime(adInfo[0].getStartTime());
				endTime = parseTime(adInfo[0].getEndTime());
			}
			if (startTime != 0 && endTime != 0 && startTime <= currTime && currTime < endTime) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Returns epoch milliseconds, or 0 for an empty string or a parse failure. Callers treat 0 as
	 * "no time", so a date parsing to epoch zero would also count as missing.
	 */
	private long parseTime(String currTime) {
		long curr = 0;
		if (!TextUtils.isEmpty(currTime)) {
			try {
				Date date = DateParser.parse(currTime);
				curr = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return curr;
	}
	
	/**
	 * Starts the pay-info request for the current account. The loading row stays visible until the
	 * callback runs on a live activity.
	 */
	private void fetchPayInfo(Activity activity) {
		showLoading();
		PayInfoLoader payInfoLoader = new PayInfoLoader(activity, new DataCallback() {
			@Override
			public void onResult(int localErrCode, String localErrMsg, Object param) {
				// The loader's result object is cast to PayInfo whatever the error code, so it may
				// be null on failure.
				PayInfo payInfo = (PayInfo) param;
				handleResult(localErrCode, localErrMsg, payInfo);
			}

			public void handleResult(int localErrCode, String localErrMsg, PayInfo payInfo) {
				PayLog.log("QihooSetPayPwdWindow", "localErrCode = ", localErrCode, " localErrMsg = ", localErrMsg);
				// After the activity has finished, the result is only logged and no view or field
				// is touched.
				if (container != null && !container.isFinishing()) {
					hideLoading();
					QihooSetPayPwdWindow.this.payInfo = payInfo;
					showPayInfo(payInfo);
				} else {
					PayLog.log("QihooSetPayPwdWindow", (container == null || container.isFinishing()),
							"mContainer == null   or  has finished.");
				}
			}
		});
		payInfoLoader.execute(AccountHelper.getQid(), AccountHelper.getAccessToken(), "2");
	}
}
