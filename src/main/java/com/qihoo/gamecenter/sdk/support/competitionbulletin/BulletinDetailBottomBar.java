/*
 * Builds a bottom bar with a square avatar tile on the left and a user panel to its right, made of
 * a user-info view and a narrow arrow column. Construction builds the views, binds one shared
 * click listener and, if the account has both a qid and an access token, fetches user info. A
 * successful fetch fills the info view and starts an avatar download. The downloaded file is
 * decoded, scaled and cropped to a circle on a worker thread, then posted back through a Handler.
 * The animating and expanded flags order the two slide animations, and headerBitmap holds the one
 * circular avatar the bar owns.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.support.drawable.StateDrawableBinder;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

import org.json.JSONObject;

public class BulletinDetailBottomBar extends RelativeLayout {

	private static final String TAG = "BulletinDetailBottomBar";

	private ImageView headerImage = null;
	private BottomBarUserInfoView userInfoView = null;

	/**
	 * True from the start of a slide until its onAnimationEnd; both slide methods return early
	 * while it is set, so repeated taps cannot stack animations.
	 */
	private boolean animating = false;
	/**
	 * Starts false and is set true by collapsePanel and false by expandPanel, so collapsePanel is
	 * the only slide that can run first.
	 */
	private boolean expanded = false;
	private FrameLayout contentLayout = null;
	/**
	 * Circular avatar currently shown; it is replaced on the Handler's thread in loadHeaderImage
	 * and freed there or by recycleHeader.
	 */
	private Bitmap headerBitmap = null;
	/**
	 * Blocks a second login launch until the login callback has run.
	 */
	private boolean loginInProgress = false;
	private StateDrawableBinder themer;

	/**
	 * 39dp converted to pixels; used as the size of both header image views and as the target size
	 * passed to scaleBitmap.
	 */
	private int iconSize;

	/**
	 * Frees the avatar bitmap and nulls the field so a later call skips it; headerImage is not
	 * cleared here and keeps whatever bitmap it was last given.
	 */
	public void recycleHeader() {

		if (headerBitmap != null && !headerBitmap.isRecycled()) {
			headerBitmap.recycle();
			headerBitmap = null;
		}
	}

	/**
	 * Order matters: themer and iconSize must be set before buildLayout because the view factories
	 * read them, click binding needs the views with ids to exist, and refreshUser needs
	 * userInfoView.
	 */
	private void init() {
		themer = StateDrawableBinder.getInstance(getContext());
		iconSize = DimenUtil.dip2px(getContext(), 39);
		buildLayout(getContext());
		bindClickListeners();
		refreshUser();

	}

	/**
	 * Only when both qid and access token are non-empty is a network fetch started; otherwise the
	 * info view shows its not-logged-in state.
	 */
	private void refreshUser() {
		if (!TextUtils.isEmpty(AccountHelper.getQid()) &&
				!TextUtils.isEmpty(AccountHelper.getAccessToken())) {
			fetchUserInfo(getContext());
		} else {
			userInfoView.showNotLogin();
		}
	}

	/**
	 * Runs init straight away, so a logged-in user triggers a network fetch as soon as the bar is
	 * constructed.
	 */
	public BulletinDetailBottomBar(Context context, Intent activityIntent) {
		super(context);
		init();
	}

	private void bindClickListeners() {
		findViewById(BID_HEADER).setOnClickListener(clickListener);
		findViewById(BID_ARROW).setOnClickListener(clickListener);
		userInfoView.setOnClickListener(clickListener);
	}

	/**
	 * Dispatches by view id: arrow slides the panel away, header slides it back, and the info view
	 * runs the action for its current state.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (BID_ARROW == id) {
				collapsePanel();
			} else if (BID_HEADER == id) {
				expandPanel();
			} else if (BID_ACTION == id) {
				onActionClick();
			}
		}
	};

	/**
	 * Header first, then panel; the layout rules on each refer to the other's id, and
	 * RelativeLayout resolves them at layout time.
	 */
	private void buildLayout(Context context) {
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		addView(createHeaderView(context));
		addView(createUserPanel(context));
	}

	/**
	 * Ids set with setId so findViewById can find these views inside this bar.
	 */
	private static final int BID_HEADER = 1;
	private static final int BID_CONTENT = 2;
	private static final int BID_LL_CONTENT = 3;
	private static final int BID_ACTION = 4;
	private static final int BID_ARROW = 5;

	private View createHeaderView(Context context) {
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setId(BID_HEADER);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Aligning top and bottom to the panel makes the header tile exactly as tall as the panel
		// beside it.
		layoutParams.addRule(ALIGN_BOTTOM, BID_CONTENT);
		layoutParams.addRule(ALIGN_TOP, BID_CONTENT);
		frameLayout.setLayoutParams(layoutParams);
		themer.setBackground(frameLayout, 12583074);
		int padding = DimenUtil.dip2px(context, 6);
		frameLayout.setPadding(padding, padding, padding, padding);
		headerImage = new ImageView(context);
		FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
		imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		headerImage.setLayoutParams(imageLayoutParams);
		headerImage.setPadding(2, 2, 2, 2);
		headerImage.setScaleType(ScaleType.FIT_XY);
		themer.setImage(headerImage, 4194462);
		frameLayout.addView(headerImage);
		// A second image of the same size is stacked in the same FrameLayout, so it is drawn over
		// the avatar.
		ImageView imageView = new ImageView(context);
		imageLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
		imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		imageView.setLayoutParams(imageLayoutParams);
		imageView.setScaleType(ScaleType.FIT_XY);
		themer.setBackground(imageView, 4194463);
		frameLayout.addView(imageView);
		return frameLayout;
	}

	private View createUserPanel(Context context) {
		contentLayout = new FrameLayout(context);
		contentLayout.setId(BID_CONTENT);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// With MATCH_PARENT width, aligning right and sitting right of the header makes the panel
		// fill the width left after the header.
		layoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
		layoutParams.addRule(RIGHT_OF, BID_HEADER);
		contentLayout.setLayoutParams(layoutParams);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setId(BID_LL_CONTENT);
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		themer.setBackground(linearLayout, 12583074);
		contentLayout.addView(linearLayout);
		userInfoView = new BottomBarUserInfoView(context);
		userInfoView.setId(BID_ACTION);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 gives the info view all the width the 28dp arrow column does not take.
		contentLayoutParams.weight = 1.0f;
		linearLayout.addView(userInfoView, contentLayoutParams);
		contentLayoutParams = new LinearLayout.LayoutParams(DimenUtil.dip2px(
				context, 14 * 2),
				LayoutParams.MATCH_PARENT);
		linearLayout.addView(createArrowButton(context), contentLayoutParams);
		return contentLayout;
	}

	private View createArrowButton(Context context) {
		FrameLayout arrowButton = new FrameLayout(context);
		arrowButton.setId(BID_ARROW);
		ImageView imageView = new ImageView(context);
		// A 2-pixel-wide (raw pixels, not dp) strip pinned to the left edge of the arrow column.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(2,
				LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.LEFT;
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ScaleType.FIT_XY);
		themer.setImage(imageView, 12583072);
		arrowButton.addView(imageView);
		imageView = new ImageView(context);
		// The arrow glyph is 9 by 17.5 dp and centered in its column.
		float arrowX = 9;
		float arrowY = 17.5f;
		layoutParams = new FrameLayout.LayoutParams(DimenUtil.dip2px(context, arrowX),
				DimenUtil.dip2px(context, arrowY));
		layoutParams.gravity = Gravity.CENTER;
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ScaleType.FIT_XY);
		themer.setImage(imageView, 4194461);
		arrowButton.addView(imageView);
		return arrowButton;
	}

	/**
	 * Slides the panel's inner row left by its own width; view animations move only the drawing,
	 * not the touch area, so clicks on the info view and arrow are turned off at the end to stop
	 * taps on the now-hidden controls.
	 */
	private void collapsePanel() {
		if (animating || expanded)
			return;
		View contentView = findViewById(BID_LL_CONTENT);
		Animation animation = createCollapseAnimation();
		animating = true;
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				userInfoView.setClickable(false);
				findViewById(BID_ARROW).setClickable(false);
			}
		});
		contentView.startAnimation(animation);
		// Set right away rather than at the end; the animating guard keeps another slide from
		// starting before this one finishes.
		expanded = true;
	}

	/**
	 * Reverse slide, started by a header tap; clicks on the info view and arrow are turned back on
	 * only once the row is back in place.
	 */
	private void expandPanel() {
		if (animating || !expanded)
			return;
		View contentView = findViewById(BID_LL_CONTENT);
		Animation animation = createExpandAnimation();
		animating = true;
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
				userInfoView.setClickable(true);
				findViewById(BID_ARROW).setClickable(true);
			}
		});
		contentView.startAnimation(animation);
		expanded = false;
	}

	/**
	 * X moves from 0 to minus one self-width over 300 ms with deceleration, and fill-after keeps
	 * the row at its end position.
	 */
	private Animation createCollapseAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(300);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		return translateAnimation;
	}

	private Animation createExpandAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(300);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		return translateAnimation;
	}

	/**
	 * Acts on the info view's state: 3 shares, 4 logs in, 2 refetches; any other state does
	 * nothing. Share and login also record a click event with both stat libraries.
	 */
	private void onActionClick() {
		int curState = userInfoView.getState();
		if (3 == curState) {
			// share
			shareBulletin();
			QHStatDo.event("360sdk_bulletin_detail_share_click", null);
			StatUtils.onEvent(getContext(),
					"360sdk_bulletin_detail_share_click");
		} else if (4 == curState) {
			// login
			loginUser();
			QHStatDo.event("360sdk_bulletin_detail_login_click", null);
			StatUtils.onEvent(getContext(),
					"360sdk_bulletin_detail_login_click");
		} else if (2 == curState) {
			// refresh
			fetchUserInfo(getContext());
		}
	}

	/**
	 * Scales so the shorter side equals targetSize, keeping aspect ratio; e.g. 200x100 with target
	 * 50 gives scale 0.5 and a 100x50 result, with filtering on.
	 */
	private Bitmap scaleBitmap(Bitmap src, int targetSize) {
		int w = src.getWidth();
		int h = src.getHeight();
		float scale = 1.0f;
		if (w > h) {
			scale = (float) targetSize / h;
		} else {
			scale = (float) targetSize / w;
		}
		android.graphics.Matrix m = new android.graphics.Matrix();
		m.postScale(scale, scale);
		Bitmap newBitmap = Bitmap
				.createBitmap(src, 0, 0, w, h, m, true);
		return newBitmap;
	}

	/**
	 * Cuts the centered square and masks it to a circle. E.g. 100x60: x = 20, w becomes 80, so
	 * source rect is (20,0,80,60) and the output is 60x60. An opaque disc is drawn first; SRC_IN
	 * then keeps image pixels only where the disc is, leaving the corners transparent.
	 */
	private Bitmap cropCircle(Bitmap image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int x = 0, y = 0;
		if (w > h) {
			x = (w - h) / 2;
			w = x + h;
		} else {
			y = (h - w) / 2;
			h = y + w;
		}
		final int color = -15584170;
		Bitmap result = Bitmap.createBitmap(w - x, h - y, Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		paint.setColor(color);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawArc(new RectF(0, 0, w - x, h - y), 0, 360, true, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(image, new Rect(x, y, w, h), new Rect(0, 0, w - x, h
				- y), paint);
		return result;
	}

	/**
	 * Without network it toasts and shows failure. Otherwise success needs errno 0 and data.user
	 * with both word_score and word_invite non-empty; a missing data or user object throws, is
	 * logged, and like every other miss falls through to showLoadFailed. The avatar is fetched
	 * only on success.
	 */
	private void fetchUserInfo(final Context context) {
		SupportLog.info(TAG, "fetchUserInfo Entry!");
		if (!SupportUtils.checkNetworkOrToast(context, "\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u624b\u673a\u7f51\u7edc\u8bbe\u7f6e\uff01")) {
			userInfoView.showLoadFailed();
			return;
		}
		userInfoView.showLoading();
		BulletinTasks2.fetchUserInfoAsync(context,
				new BulletinTasks2.JsonCallback() {
					@Override
					public void onResult(JSONObject res) {
						SupportLog.info(TAG, "fetchUserInfo fine! res = ",
								res);
						if (res == null) {
							userInfoView.showLoadFailed();
							return;
						}
						try {
							int errno = res.optInt(
									"errno", -1);
							if (errno == 0) {
								res = res.getJSONObject("data");
								JSONObject userObj = res.getJSONObject("user");

								String imageUrl = userObj.optString(
										"avatar", "");
								String thisMonthStr = userObj.optString(
										"word_score", "");
								String thisWeekStr = userObj.optString(
										"word_invite", "");
								if (!TextUtils.isEmpty(thisMonthStr)
										&& !TextUtils.isEmpty(thisWeekStr)) {
									userInfoView.setUserInfo(thisMonthStr, thisWeekStr);
									userInfoView.showUserInfo();
									if (!TextUtils.isEmpty(imageUrl)) {
										fetchHeaderImage(getContext(),
												imageUrl);
									}
									// Returning here is what keeps the failure display below from
									// overwriting the shown info.
									return;
								}
							}
						} catch (Throwable e) {
							SupportLog.error(TAG,
									"fetchUserInfo res parse error",
									e.getLocalizedMessage());
						}
						userInfoView.showLoadFailed();
					}
				});
	}

	/**
	 * Quietly does nothing when offline; the download callback reports a local file under "path",
	 * and an empty or missing path leaves the themed default image in place.
	 */
	private void fetchHeaderImage(Context context, final String imageUrl) {
		SupportLog.info(TAG, "fetchHeaderImage Entry! url = ", imageUrl);
		if (!NetworkUtil.isNetworkAvailable(context))
			return;
		BulletinTasks2.downloadImageAsync(context, false, imageUrl,
				new BulletinTasks2.JsonCallback() {
					@Override
					public void onResult(JSONObject res) {
						SupportLog.info(TAG,
								"fetchHeaderImage fine! res = ", res);
						if (res == null)
							return;
						try {
							String imagePath = res.optString("path", "");
							if (!TextUtils.isEmpty(imagePath))
								loadHeaderImage(imagePath);
						} catch (Throwable e) {
							SupportLog.info(TAG,
									"fetchHeaderImage res parse error",
									e.getLocalizedMessage());
						}
					}
				});
	}

	/**
	 * The Handler binds to the looper of the thread calling this method, so decoding runs on a new
	 * thread while the view update is posted back to that caller's thread.
	 */
	private void loadHeaderImage(final String imagePath) {
		Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeFile(imagePath);
					if (bitmap == null)
						return;
					Bitmap scaledBitmap = scaleBitmap(bitmap, iconSize);
					// The full-size decode is freed as soon as the scaled copy exists to limit
					// peak memory.
					bitmap.recycle();
					System.gc();
					if (scaledBitmap == null)
						return;
					final Bitmap circleBitmap = cropCircle(scaledBitmap);
					scaledBitmap.recycle();
					System.gc();
					handler.post(new Runnable() {
						@Override
						public void run() {
							SupportLog.info(TAG, "header updated!");
							// Recycles the old avatar once the view shows the new one, so only one
							// header bitmap is held at a time.
							Bitmap oldBitmap = null;
							if (circleBitmap != null) {
								oldBitmap = headerBitmap;
								headerBitmap = circleBitmap;
							}
							// If the crop produced nothing, the view is simply reset to the
							// existing avatar.
							headerImage.setImageBitmap(headerBitmap);
							if (oldBitmap != null && oldBitmap != headerBitmap
									&& !oldBitmap.isRecycled()) {
								oldBitmap.recycle();
							}
						}
					});
				} catch (Throwable e) {
					SupportLog.error(TAG, "updateHeader error",
							e.getLocalizedMessage());
					e.printStackTrace();
				} finally {
					try {
						if (bitmap != null && !bitmap.isRecycled())
							bitmap.recycle();
					} catch (Throwable ignored) {
					}
				}
			}
		}).start();
	}

	/**
	 * Launches the share screen with a fixed function code and share slot. In the callback, errno
	 * 0 records a finish event and 1 a success event, both tagged with share_way as social_way;
	 * other values record nothing and malformed JSON is logged.
	 */
	private void shareBulletin() {
		Intent intent = new Intent();
		intent.putExtra("function_code", 2069);
		intent.putExtra("screen_orientation", false);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("share_slot", "5");
		ViewUtil.launch(getContext(), intent,
				new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {
						try {
							JSONObject json = new JSONObject(data);
							int blnOK = json.optInt("errno", -1);
							String socialType = json.optString("share_way", "");
							HashMap param = new HashMap();
							param.put("social_way", socialType);
							if (0 == blnOK) {
								QHStatDo.event("360sdk_bulletin_detail_share_finish", param);
								StatUtils.onEvent(getContext(),
										"360sdk_bulletin_detail_share_finish", param);
							} else if (1 == blnOK) {
								QHStatDo.event("360sdk_bulletin_detail_share_success", param);
								StatUtils.onEvent(getContext(),
										"360sdk_bulletin_detail_share_success", param);
							}
						} catch (Throwable e) {
							SupportLog.error(TAG,
									"parse share res error",
									e.getLocalizedMessage());
						}
					}
				});
	}

	/**
	 * Success needs errno 0 and a non-empty token and qid afterwards; then user info is refetched,
	 * which redraws the panel, and a success event is recorded.
	 */
	private void loginUser() {
		if (loginInProgress)
			return;
		loginInProgress = true;

		Intent intent = new Intent();
		intent.putExtra("function_code", 257);
		intent.putExtra("screen_orientation", false);
		intent.putExtra("is_in_sdk_call", true);
		ViewUtil.launch(getContext(), intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				boolean loginSuccess = false;
				try {
					JSONObject json = new JSONObject(data);
					int errno = json.optInt("errno", -1);
					if (0 == errno) {
						loginSuccess = true;
					}
				} catch (Throwable e) {
					loginSuccess = false;
				}
				if (loginSuccess
						&& !TextUtils.isEmpty(AccountHelper.getAccessToken())
						&& !TextUtils.isEmpty(AccountHelper.getQid())) {
					fetchUserInfo(getContext());
					QHStatDo.event("360sdk_bulletin_detail_login_success", null);
					StatUtils.onEvent(getContext(),
							"360sdk_bulletin_detail_login_success");
				}
				// Cleared after every callback, parse failures included, so the next tap can try
				// again.
				loginInProgress = false;
			}
		});
	}

}
