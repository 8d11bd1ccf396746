/*
 * Shows the bulletin image as an overlay inside a host activity, with invisible tap areas for
 * detail and close. run sets window features and orientation, installs an activity control whose
 * onCreateControl builds the views, and sends show statistics. initView loads the picture from
 * pic_path, sizes it to the screen in buildImageView, then lays out the hotspots from those sizes.
 * A detail tap opens the URL through a special handler, GameUnionPlugin or a launched page, and
 * BulletinManager hears about the show and the close.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LayerLauncher.LayerTask;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

public class CompetitionBulletinLayer implements LayerTask {

	private Activity activity;
	private View detailView = null;
	private View closeView = null;
	private Intent intent;
	private RelativeLayout rootLayout;
	private Drawable contentDrawable;
	private HashMap statParams;
	/**
	 * Width, height, gap and horizontalScreen are computed in buildImageView and reused by
	 * addClickViews, so the hotspots can only be laid out after the image.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;
	private int bottomGap = 0;
	private boolean horizontalScreen = false;

	public CompetitionBulletinLayer() {
		this.statParams = new HashMap();
		closeView = null;
		imageWidth = 0;
		imageHeight = 0;
		bottomGap = 0;
		horizontalScreen = false;
	}

	@Override
	public void run(final ActivityHost host, Intent mIntent) {
		// The host must be an Activity and, for the control below, an ActivityCallback.
		activity = (Activity) host;
		intent = mIntent;
		// Window features are requested here, before onCreateControl calls setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// A missing extra defaults to landscape.
		boolean isLandscape = intent.getBooleanExtra("screen_orientation", true);
		SupportLog.info("CompetitionBulletinLayer", "landscape: ", isLandscape);
		SupportUtils.setScreenOrientation(isLandscape, activity);
		// If installing the control fails it is only logged, so no views are built but the show
		// statistics below are still sent.
		try {
			((ActivityCallback) activity).setActivityControl(new BaseActivityControl(host) {

				@Override
				public void onCreateControl(Bundle savedInstanceState) {
					super.onCreateControl(savedInstanceState);
					initView();
				}
			});
		} catch (Throwable e) {
			SupportLog.error("CompetitionBulletinLayer", e.getLocalizedMessage());
		}

		statParams.put("url", intent.getStringExtra("url"));
		SupportLog.info("CompetitionBulletinLayer", "mIntent.getIntExtra(BulletinDetailLayer.PARAM_id,0) = " + intent.getIntExtra("activityid", 0));
		// A missing activityid is reported as "0".
		statParams.put("activityid", String.valueOf(intent.getIntExtra("activityid", 0)));
		StatUtils.onEvent(activity, "360sdk_bulletin_all_show", statParams);
		// Counts as logged in only when both qid and access token are non-empty.
		if (!TextUtils.isEmpty(AccountHelper.getQid()) && !TextUtils.isEmpty(AccountHelper.getAccessToken())) {
			QHStatDo.event("360sdk_bulletin_show_logined", null);
			StatUtils.onEvent(activity, "360sdk_bulletin_show_logined", statParams);
		} else {
			QHStatDo.event("360sdk_bulletin_show_not_login", null);
			StatUtils.onEvent(activity, "360sdk_bulletin_show_not_login", statParams);
		}
	}

	private void initView() {
		loadContentPicture();
		// Finishing here skips onBulletinShow, so BulletinManager gets no show notice for an image
		// that failed to load.
		if (contentDrawable == null) {
			SupportLog.info("CompetitionBulletinLayer", "init content drawable failed!");
			activity.finish();
			return;
		}
		addContentLayout(activity);
		addClickViews(activity);
		BulletinManager.getInstance().onBulletinShow();
	}

	private void loadContentPicture() {
		String path = intent.getStringExtra("pic_path");
		SupportLog.info("CompetitionBulletinLayer", "content pic: ", path);
		if (!TextUtils.isEmpty(path)) {
			try {
				contentDrawable = Drawable.createFromPath(path);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void addContentLayout(Context context) {
		// Only the presence of the extra is checked, not its value.
		if (!intent.hasExtra("ui_background_pictrue")) {
			activity.getWindow().setBackgroundDrawable(null);
		}
		rootLayout = new RelativeLayout(context);
		// ARGB 0x99000000 is black at alpha 0x99, dimming the game behind the image.
		rootLayout.setBackgroundDrawable(new ColorDrawable(0x99000000));
		View view = buildImageView(context);
		if (view != null) {
			rootLayout.addView(view);
		}
		activity.setContentView(rootLayout);
	}

	private View buildImageView(Context context) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		if (contentDrawable == null) {
			loadContentPicture();
			if (contentDrawable == null) {
				SupportLog.info("CompetitionBulletinLayer", "reinit content drawable failed!");
				activity.finish();
				return null;
			}
		}

		int imgHeight = contentDrawable.getIntrinsicHeight();
		int imgWidth = contentDrawable.getIntrinsicWidth();
		// Fits the image to the screen width, then to the height if too tall. Example: a 600x900
		// image has rate 1.5; on 1080x1920 it becomes 1080x1620 with gap 480; on 1920x1080 the
		// height 2880 is too tall, so it becomes 720x1080, horizontal, with gap 86.
		float rate = (float) imgHeight / (float) imgWidth;
		if (rate > 0) {
			imageWidth = screenWidth;
			imageHeight = (int) (rate * imageWidth);
			if (imageHeight > screenHeight) {
				horizontalScreen = true;
				imageHeight = screenHeight;
				imageWidth = (int) (imageHeight / rate);
			}
			bottomGap = horizontalScreen ? (screenHeight * 8 / 100) : screenHeight / 4;
		} else {
			imageWidth = screenWidth;
			imageHeight = imageWidth * imgHeight / imgWidth;
			if (imageHeight > screenHeight) {
				horizontalScreen = true;
				imageHeight = screenHeight;
				imageWidth = imgWidth * imageHeight / imgHeight;
			}
			bottomGap = horizontalScreen ? (screenHeight * 8 / 100) : screenHeight / 4;
		}

		SupportLog.info("CompetitionBulletinLayer", "rate:", rate, "  mImgW:", imageWidth," mIsHScreen:", horizontalScreen, "  scrnw:", screenWidth, "  scrnh:", screenHeight, " mBottomGap:", bottomGap);
		FrameLayout fl = new FrameLayout(context);
		// Anchored bottom-center and lifted by bottomGap; id 1 is the anchor that addClickViews
		// aligns the hotspots to.
		RelativeLayout.LayoutParams flLp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		flLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		flLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		flLp.bottomMargin = bottomGap;
		fl.setLayoutParams(flLp);
		fl.setId(1);

		ImageView imageView = new ImageView(context);
		FrameLayout.LayoutParams ivLp = new FrameLayout.LayoutParams(imageWidth, imageHeight);
		ivLp.gravity = Gravity.BOTTOM;
		imageView.setImageDrawable(contentDrawable);
		// FIT_XY stretches to the computed box, which keeps the image's ratio in the rate > 0
		// case.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(ivLp);
		fl.addView(imageView);

		return fl;
	}

	private void addClickViews(Context context) {
		boolean hasDetailButton = intent.getBooleanExtra("have_detail_button", false);

		// Hotspots are fractions of the image. Example for 1080x1620: close 216x405 with top
		// margin 506, detail 360x324 at the image's bottom center.
		int closeWidth = imageWidth / 5;
		int closeHeight = imageHeight / 4;
		int detailHeight = imageHeight/5;
		int detailWidth = imageWidth/3;

		//详情按钮
		detailView = new View(context);
		// Without have_detail_button the detail view fills the whole root, so any tap outside the
		// close area counts as detail; close is added later and so sits on top.
		if(hasDetailButton){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(detailWidth, detailHeight);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			detailView.setLayoutParams(lp);
		}else{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			detailView.setLayoutParams(lp);
		}
		detailView.setOnClickListener(clickListener);
		rootLayout.addView(detailView);

		//关闭按钮
		closeView = new View(context);
		// Close sits at the image's right edge, 5/16 of the image height below its top. In
		// horizontal mode the gap is taken off, e.g. 337 - 86 = 251 for a 1080 high image.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(closeWidth, closeHeight);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, 1);
		lp.addRule(RelativeLayout.ALIGN_TOP, 1);
		lp.topMargin = imageHeight * 5 / 16;
		if (horizontalScreen) {
			lp.topMargin -= bottomGap;
		}
		closeView.setLayoutParams(lp);
		closeView.setOnClickListener(clickListener);
		rootLayout.addView(closeView);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Compares references against the two stored views; other views are ignored.
			if (detailView == view) {
				onDetailClicked();
			} else if (closeView == view) {
				onCloseClicked();
			}
		}

	};

	private void onCloseClicked() {
		SupportLog.info("CompetitionBulletinLayer", "close btn clicked!");
		StatUtils.onEvent(activity, "360sdk_bulletin_close_click", statParams);
		activity.finish();
		// The activity finishes before BulletinManager is told the bulletin closed.
		BulletinManager.getInstance().onBulletinClose();
	}

	private void onDetailClicked() {
		SupportLog.info("CompetitionBulletinLayer", "detail btn clicked!");
		String actUrlString = intent.getStringExtra("url");
		// Lamp or loan URLs, and empty URLs, still reach the statistics and finish below; an empty
		// URL simply closes the layer.
		if (BulletinHelper.isLampOrLoanUrl(actUrlString)) {
			BulletinHelper.openSpecialUrl(activity, actUrlString);
		} else if (!TextUtils.isEmpty(actUrlString)) {
			// Returning here skips finish, so the layer stays open when checkNetworkOrToast refuses.
			if (!SupportUtils.checkNetworkOrToast(activity, "无法连接到网络，请检查您的手机网络设置！")) {
				return;
			}
			openDetailPage(actUrlString);
		}

		QHStatDo.event("360sdk_bulletin_detail_click", null);
		StatUtils.onEvent(activity, "360sdk_bulletin_detail_click", statParams);
		activity.finish();
	}

	private void openDetailPage(String actUrlString) {
		// When the plugin takes the URL the close is reported now; otherwise the close is reported
		// when page 2049 calls back, while onDetailClicked finishes this layer right away.
		if (GameUnionPlugin.handleUrl(activity, actUrlString)) {
			HashMap<String, String> stat = new HashMap<String, String>();
			stat.put("url", actUrlString);
			stat.put("from", "CompetitionBulletinLayer");
			StatUtils.onEvent(activity, "360sdk_support_gameunion_plugin_call", stat);
			BulletinManager.getInstance().onBulletinClose();
		} else {
			Intent i = new Intent();
			i.putExtra("function_code", 2049);
			i.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true));
			i.putExtra("page_url", actUrlString);
			i.putExtra("is_in_sdk_call", true);
			ViewUtil.launch(activity, i, new IDispatcherCallback() {
				@Override
				public void onFinished(String result) {
					BulletinManager.getInstance().onBulletinClose();
				}
			});
		}
	}
}
