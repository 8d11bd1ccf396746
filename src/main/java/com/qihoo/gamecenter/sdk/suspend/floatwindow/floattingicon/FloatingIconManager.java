/*
 * Shows a draggable floating icon in its own panel window above the current activity, docks it
 * against the left or right screen edge, tucks it partly off-screen after idle time or a quick
 * flick, and opens a menu window, plus an optional second "more" window, beside it. Every state
 * lives in instance fields, and aniType is the state machine that touch handling, menu callbacks
 * and timer ticks all read and change. A Timer posts message 1 every 30 ms, and each tick turns
 * the current aniType into a window move, an animation or a menu step. show() has to run first,
 * because it builds the layout params, views and timer. destroyAndHide() saves the position,
 * removes the windows and clears every view and window reference.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.stat.StatKeys;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconLayout;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconMenu;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconMoreMenu;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.model.FloatInfo;
import com.qihoo.gamecenter.sdk.suspend.menu.model.FloatExtra;
import com.qihoo.gamecenter.sdk.suspend.res.ResourceIds;
import com.qihoo.gamecenter.sdk.suspend.session.SessionInfo;
import com.qihoo.gamecenter.sdk.suspend.settings.SettingsStore;
import com.qihoo.gamecenter.sdk.suspend.stat.FloatEventReporter;
import com.qihoo.gamecenter.sdk.suspend.util.collection.CollectionUtils;
import com.qihoo.gamecenter.sdk.suspend.utils.FloatLog;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Handler is created without an explicit looper, so it binds to the looper of the thread that
 * constructs the manager. All tick work therefore runs on that thread, while the Timer thread only
 * posts messages.
 */
@SuppressLint("HandlerLeak")
public class FloatingIconManager implements View.OnTouchListener {

	/**
	 * Mutable pair of raw screen coordinates. The manager keeps two of these and overwrites them
	 * on each touch event instead of allocating new ones.
	 */
	public static class TouchPoint {
		public float x = .0f;
		public float y = .0f;
	}

	/**
	 * Read and written only inside the synchronized getInstance, so no two callers can create
	 * separate instances.
	 */
	private static volatile FloatingIconManager instance = null;

	/**
	 * 获取浮标管理类的实例
	 */
	public synchronized static FloatingIconManager getInstance(Activity activity) {
		// A null activity always yields null, even after an instance exists. The first non-null
		// activity creates the instance with statusBarTop left at 0. Later calls whose activity
		// has a window refresh statusBarTop from the visible display frame and make that activity
		// the new context.
		if (instance == null || activity == null || activity.getWindow() == null) {
			if (activity == null) {
				return null;
			} else if (instance == null) {
				instance = new FloatingIconManager(activity);
			}
		} else {
			Rect r = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			// The visible frame's top is the status bar height. moveIconTo uses it as the upper
			// drag limit and initLayout uses it for the default y.
			instance.statusBarTop = r.top;
			instance.context = activity;
		}
		return instance;
	}

	private Context context = null;
	/**
	 * 状态栏的高度
	 */
	private int statusBarTop = 0;

	private WindowManager windowManager = null;
	/**
	 * Display size in pixels, filled by initLayout. destroyAndHide sets it to null, which is why
	 * each tick step checks it before use.
	 */
	private Point screenSize = new Point();
	/**
	 * Half of SizeUtil.getMarginSize. The docked positions are x = -halfWidth on the left and
	 * screenWidth - iconWidth + halfWidth on the right, so a docked icon overhangs the screen by
	 * this amount.
	 */
	private int halfWidth = 0;

	public FloatingIconManager(Context context) {
		this.context = context;
	}

	/**
	 * Supplies the icon URL for click and red-point stats, and decides isShowFlash. It is also
	 * passed to the icon layout.
	 */
	FloatInfo floatInfo;

	/**
	 * 保存的位置信息
	 */
	private Point savedPosition = null;
	/**
	 * 当前的动画效果类型：
	 * 11/12 贴靠左/右边缘，21/22 隐藏到左/右边缘，31/32 从左/右边缘展示，
	 * 40 移动中，51/52 向左/右展开菜单，61/62 收起左/右菜单
	 */
	private int aniType = 11;
	/**
	 * 空闲状态计时
	 */
	private long idleStartTime = 0;
	/**
	 * 菜单展开idle计时
	 */
	private long menuIdleTime = 0;
	/**
	 * Last alpha target given to setIconAlpha. An equal target is skipped, so the 0.5f requested
	 * on every idle tick does not restart the fade.
	 */
	private float iconAlpha = 1.0f;
	private long lastActionTime = 0;

	/**
	 * 正在执行隐藏旋转
	 */
	private boolean rotateStarted = false;

	/**
	 * 当前icon是否完整显示
	 */
	private boolean iconShown = true;

	/**
	 * Set to 0 after each release. A move that arrives without a DOWN therefore measures a huge
	 * elapsed time and can never count as a click.
	 */
	private long touchDownTime = 0;
	private final TouchPoint touchDownPos = new TouchPoint();
	private final TouchPoint currentPos = new TouchPoint();

	/**
	 * Created together by startTimer and cancelled by destroyAndHide, or by show when no window
	 * can be added.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;

	/**
	 * Passed unchanged to the main menu list when its window is first built.
	 */
	private MenuListener.MenuItem menuItem = null;

	/**
	 * Only aniType is reset here. show overwrites it again from the icon's x after initLayout.
	 */
	private void clearState() {
		aniType = 11;
	}

	/**
	 * 播放边缘隐藏效果
	 */
	private void playEdgeRotation() {
		// The hide animation plays once per hide, because rotateStarted stays true until
		// checkAutoHide or checkEdgeSlide sets a new hide state. The repeating tick cannot restart
		// it.
		if ((aniType == 21 || aniType == 22) && !rotateStarted) {
			if (iconContainer == null || baseParams == null || screenSize == null || windowManager == null || iconView == null) {
				return;
			}

			setIconAlpha(1f);
			rotateStarted = true;
			iconContainer.clearAnimation();
			Animation rotate;

			int endoffset = 0;
			float angle;

			// Over 400 ms the container spins two full turns, toward the edge it leaves from,
			// while sliding its own width off the screen. fillAfter keeps it there until the
			// window is moved.
			if (aniType == 21) {
				// 隐藏到最左边
				endoffset = 0 - iconContainer.getWidth();
				angle = -720f;
			} else {
				// 隐藏到最右边
				endoffset = iconContainer.getWidth();
				angle = 720f;
			}

			rotate = new RotateAnimation(0, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			rotate.setDuration(400);

			TranslateAnimation ani = new TranslateAnimation(0, endoffset, 0, 0);
			ani.setInterpolator(new DecelerateInterpolator());
			ani.setDuration(400);

			AnimationSet set = new AnimationSet(false);
			set.addAnimation(rotate);
			set.addAnimation(ani);
			set.setFillAfter(true);
			set.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The window is moved so that only part of the icon stays on screen. With a
					// 100 px icon, showWidth is 42: on the left, baseParams.x = -58 and the
					// container margin is -100, fully outside the window, until slideInIcon brings
					// it back to margin 0.
					if (iconView == null || iconContainer == null || screenSize == null || baseParams == null || windowManager == null)
						return;

					int iconWidth = iconView.getWidth();
					int width = screenSize.x;
					// 隐藏后仍露出的宽度
					int showWidth = (int) (iconWidth * 0.42857143f);

					// A tucked icon stays at half alpha until a tap or a show gesture sets it back
					// to 1.
					setIconAlpha(0.5f);
					FrameLayout.LayoutParams relayout = new FrameLayout.LayoutParams(iconContainer.getWidth(),
							iconContainer.getHeight());
					relayout.gravity = Gravity.TOP | Gravity.LEFT;
					if (aniType == 21) {
						baseParams.x = 0 - (iconWidth - showWidth);
						relayout.leftMargin = 0 - iconWidth;
					} else {
						baseParams.x = width - showWidth;
						relayout.leftMargin = iconWidth;
					}
					iconContainer.setLayoutParams(relayout);
					windowManager.updateViewLayout(iconView, baseParams);
					slideInIcon();
				}
			});
			iconContainer.startAnimation(set);
		}
	}

	/**
	 * 检测是否需要智能隐藏
	 */
	private void checkAutoHide() {
		// 首次初始化计时
		if (idleStartTime == 0) {
			// The three clocks start on the first tick after show. destroyAndHide sets them back
			// to 0 so the next show starts fresh.
			idleStartTime = System.currentTimeMillis();
		}

		if (menuIdleTime == 0) {
			menuIdleTime = System.currentTimeMillis();
		}

		if (lastActionTime == 0) {
			lastActionTime = System.currentTimeMillis();
		}

		// Runs every tick. While docked, the icon fades to half alpha after 2 s and switches to
		// hide state 21/22 after 15 s, and playEdgeRotation picks that up in the same tick. In any
		// other state the idle clock restarts on each tick, so the 15 s count only runs while the
		// icon stays docked.
		if (aniType == 11 || aniType == 12) {
			long now = System.currentTimeMillis();
			// 启动计时
			if (now - idleStartTime >= 15000) {
				rotateStarted = false;
				// 贴左侧
				if (aniType == 11) {
					aniType = 21;
				}
				// 贴右侧
				else if (aniType == 12) {
					aniType = 22;
				}
			}
			if (now - idleStartTime >= 2000) {
				setIconAlpha(0.5f);
			}

		} else {
			// 重置计时
			idleStartTime = System.currentTimeMillis();
			lastActionTime = System.currentTimeMillis();
		}

		// An open menu (51/52) closes by itself after 10 s without showMoreMenu resetting the
		// clock. The move to 61/62 lets hideMenuAnimation close it on the following ticks, and
		// code 3 tells the callback. Any other state keeps restarting this clock.
		if ((aniType == 51 || aniType == 52) && hasMenu()) {
			if (System.currentTimeMillis() - menuIdleTime >= 10000) {
				// 贴左侧
				if (aniType == 51) {
					aniType = 61;
					dispatchAction(3);
				}
				// 贴右侧
				else if (aniType == 52) {
					aniType = 62;
					dispatchAction(3);
				}
			}
		} else {
			menuIdleTime = System.currentTimeMillis();
		}
	}

	private void updateEdgeState() {
		// Runs only when a drag ends (state 40) and picks the edge to dock on. Exact edge
		// positions win; otherwise the nearer side wins. Example: screen 1080, icon 100, x 400
		// gives a right gap of 580, so 400 <= 580 and the icon docks left (11); x 600 gives a gap
		// of 380, so it docks right (12).
		if (baseParams == null || iconView == null || screenSize == null || aniType != 40) {
			return;
		}
		/*
		 * 移动中状态
		 */
		int w = iconView.getWidth();
		int leftedge = screenSize.x;
		int leftEdgeValue = 0 - halfWidth;
		int rightEdgeValue = leftedge - w + halfWidth;
		// 左侧
		if (baseParams.x == leftEdgeValue) {
			aniType = 11;
		}
		// 右侧
		else if (baseParams.x == rightEdgeValue) {
			aniType = 12;
		} else {
			// 左侧一半
			if (baseParams.x <= leftedge - baseParams.x - w) {
				aniType = 11;
			} else {
				aniType = 12;
			}
		}
	}

	/**
	 * 将浮标在x轴的位置逐步调整到所贴靠的边缘
	 */
	private void moveToEdge() {
		// Each tick moves the icon 20 px toward its docked edge and clamps it there. Example: x
		// 400 with halfWidth 10 needs 21 ticks, about 630 ms, to reach -10. The do/while(false)
		// lets every break fall through to one assignment, so edgeAnimating is true only on ticks
		// that actually moved the window.
		boolean doEdgeAni = false;
		do {

			if (aniType != 11 && aniType != 12) {
				break;
			}

			if (baseParams == null || screenSize == null || windowManager == null || iconView == null) {
				break;
			}

			int w = iconView.getWidth();
			int screenSizeX = screenSize.x;
			int leftEdgeValue = 0 - halfWidth;
			int rightEdgeValue = screenSizeX - w + halfWidth;
			// 贴左侧
			if (baseParams.x == leftEdgeValue) {
				break;
			}
			// 贴右侧
			else if (baseParams.x == rightEdgeValue) {
				break;
			} else {
				doEdgeAni = true;
				/*
				 * 移动状态，执行效果动画，重复执行多次以获得动画效果
				 */
				FloatLog.log("FloatSdkFloatingIconMgrV2", "doEdgeAnimation");
				switch (aniType) {
					// 正在左移
					case 11:
						baseParams.x = baseParams.x - 20;
						if (baseParams.x < leftEdgeValue) {
							baseParams.x = leftEdgeValue;
						}
						break;

					// 正在右移
					case 12:
						baseParams.x = baseParams.x + 20;
						if (baseParams.x > rightEdgeValue) {
							baseParams.x = rightEdgeValue;
						}
						break;
				}
				windowManager.updateViewLayout(iconView, baseParams);
			}
		} while (false);
		// handleIconClick and openMenu ignore input while this is true, so a tap during the slide
		// does nothing.
		edgeAnimating = doEdgeAni;
	}

	/**
	 * A gesture counts as a click only when it lasts 200 ms or less and moves 10 px or less on
	 * each axis. During ACTION_MOVE the same test keeps small jitters from starting a drag.
	 */
	private boolean checkCutMove(long downTime, TouchPoint down, TouchPoint move) {
		long cutTime = System.currentTimeMillis() - downTime;
		float cutX = Math.abs(move.x - down.x);
		float cutY = Math.abs(move.y - down.y);

		boolean isCutClick = false;

		FloatLog.log("FloatSdkFloatingIconMgrV2", "cutTime=" + String.valueOf(cutTime) + " cutX=" + String.valueOf(cutX) + " cutY"
				+ String.valueOf(cutY));

		// 移动时间少于N毫秒，XY轴移动少于N，认为是click
		if (cutTime <= 200 && cutX <= 10 && cutY <= 10) {
			isCutClick = true;
			FloatLog.log("FloatSdkFloatingIconMgrV2", "mMoveAction = ACTION_CLICK");
		}

		return isCutClick;
	}

	/**
	 * This check both tests the gesture and changes state. When tucked (21/22), further movement
	 * toward the hidden edge is absorbed and nothing changes. When docked, a horizontal move of at
	 * least 10 px toward the docked edge within 700 ms switches to hide. Example: docked left,
	 * down at x 50, now at 30 after 300 ms, so cutX 20 moves the state to 21.
	 */
	private boolean checkEdgeSlide(long downTime, TouchPoint down, TouchPoint move) {

		/*
		 * 边缘隐藏状态下，继续往隐藏方向滑动时视为已处理；贴边状态下快速往边缘方向滑动时触发隐藏。
		 */
		if (aniType == 21 || aniType == 22) {

			boolean result = false;
			if (aniType == 21) {
				if (move.x < down.x) {
					result = true;
				}
			} else {
				if (move.x > down.x) {
					result = true;
				}
			}

			return result;
		} else if (aniType == 11 || aniType == 12) {
			boolean result = false;
			long cutTime = System.currentTimeMillis() - downTime;
			float cutX = Math.abs(move.x - down.x);
			if (cutX < 10)
				return false;

			// 停靠至左侧
			if (aniType == 11) {
				if (move.x >= down.x) {
					return false;
				}
			}
			// 停靠至右侧
			else {
				if (move.x <= down.x) {
					return false;
				}
			}

			if (cutTime <= 700) {
				result = true;
				rotateStarted = false;

				// 停靠至左侧，触发缩到左侧
				if (aniType == 11) {
					aniType = 21;
				}
				// 停靠至右侧，触发缩到右侧
				else {
					aniType = 22;
				}
				FloatLog.log("FloatSdkFloatingIconMgrV2", "cutTime=" + String.valueOf(cutTime) + " cutX=" + String.valueOf(cutX));
			}

			return result;
		}

		return false;
	}

	/**
	 * 检查边缘滑动出icon
	 *
	 * @param downTime touch down time
	 * @param down     down point
	 * @param move     move point
	 */
	private boolean checkShowEdge(long downTime, TouchPoint down, TouchPoint move) {
		/*
		 * 边缘滑动显示。在边缘隐藏状态下，往浮标展示的方向滑动，则显示出全部浮标
		 */
		if (aniType == 31 || aniType == 32) {
			// A show already under way (31/32) absorbs every further move. When tucked, any move
			// away from the edge, of any length or speed, starts the show state. Every other state
			// returns false so the caller can drag.
			return true;
		} else if (aniType == 21 || aniType == 22) {
			boolean result = false;
			if (aniType == 21) {
				if (move.x > down.x) {
					result = true;
				}
			} else {
				if (move.x < down.x) {
					result = true;
				}
			}

			if (result) {
				if (aniType == 21) {
					aniType = 31;
				} else {
					aniType = 32;
				}
			}

			return result;
		}
		return false;
	}

	private boolean isMenuShown() {
		// Tests only the list view's visibility, not the menu window. Both a drag and a tap that
		// closes the menu depend on it.
		return menuManager != null && menuManager.getVisibility() == View.VISIBLE;
	}

	/**
	 * 菜单项点击回调
	 */
	private final MenuListener menuCallback = new MenuListener() {

		// Selected actions are forwarded straight to the outer callback, with no state change.
		@Override
		public void onItemSelected(int action) {
			FloatLog.log("FloatSdkFloatingIconMgrV2", "onIconAction ts:" + System.currentTimeMillis());
			if (callback != null) {
				callback.onItemSelected(action);
			}
		}

		@Override
		public void onItemUpdated(MenuListener.MenuItem item) {

			// An item tap moves an open menu to its closing state, so the next ticks run
			// hideMenuAnimation.
			if (aniType == 51) {
				aniType = 61;
			} else if (aniType == 52) {
				aniType = 62;
			}

			if (callback != null) {
				// clickGuard lets one item update through per second. A second tap within 1000 ms
				// still closes the menu but is not forwarded. The handler's delayed runnable sets
				// the guard back to -1.
				if (clickGuard == -1) {
					callback.onItemUpdated(item);
				}
			}
			FloatLog.log("FloatSdkFloatingIconMgrV2", "onMenuClick ts:" + System.currentTimeMillis() + "----------name:" + item.title);

			clickGuard = 1;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					clickGuard = -1;
				}
			}, 1000);
			// instanceof is false for null, so the tag test runs only for FloatExtra items. Those
			// two tags also pause both menus' items and hide the red-point badge.
			if (item.extra != null && item.extra instanceof FloatExtra) {
				FloatExtra fe = (FloatExtra) item.extra;
				if ("float_personal".equals(fe.getTag()) || "float_live".equals(fe.getTag())) {
					hideMenus();
				}
			}

		}
	};

	/**
	 * -1 means item updates may be forwarded; 1 means a forward happened less than a second ago.
	 */
	int clickGuard = -1;

	/**
	 * 处理点击
	 */
	private void handleIconClick() {

		FloatLog.log("FloatSdkFloatingIconMgrV2", "doIconClick mAniType: " + aniType + " mDoEdgeAni: " + edgeAnimating
				+ " has menu: " + hasMenu());

		// Taps closer than 500 ms apart are dropped, and lastClickTime starts at -1 so the first
		// tap passes. While the snap slide is running the tap is recorded but nothing else
		// happens. Stats are sent for every accepted tap, even when no state below matches.
		final long current = System.currentTimeMillis();
		if (current - lastClickTime < 500) {
			SupportLog.info("FloatSdkFloatingIconMgrV2", "doIconClick click too frequently, return!");
			return;
		}
		lastClickTime = current;
		if (!edgeAnimating) {

			FloatEventReporter.report("360FloatSdk_click_view", SessionInfo.getInstance().getGameId(), context);
			// stat icon click.
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("iconurl", floatInfo != null ? floatInfo.iconUrl : "");
			StatUtils.onEvent(context, "360sdk_support_base_floaticon_click", values);
			StatUtils.onEvent(context, StatKeys.FLOAT_ICON_CLICK, values);

			// A tucked icon starts showing (31/32) at full alpha. A docked icon opens its menu
			// (51/52) and sends code 1. An open icon whose list is visible starts closing (61/62)
			// and sends code 2. Each menu step also needs a non-empty item list.
			if (aniType == 21) {
				aniType = 31;
				setIconAlpha(1f);
			} else if (aniType == 22) {
				aniType = 32;
				setIconAlpha(1f);
			} else if (hasMenu() && aniType == 11) {
				aniType = 51;
				dispatchAction(1);
			} else if (hasMenu() && aniType == 12) {
				aniType = 52;
				dispatchAction(1);
			} else if (hasMenu() && aniType == 51 && isMenuShown()) {
				aniType = 61;
				dispatchAction(2);
			} else if (hasMenu() && aniType == 52 && isMenuShown()) {
				aniType = 62;
				dispatchAction(2);
			}

			FloatLog.log("FloatSdkFloatingIconMgrV2", "after icon click mAniType: " + aniType);

		}
	}

	private boolean edgeAnimating = false;

	/**
	 * The handler reads this and handleIconClick sets it; nothing else changes it.
	 */
	private long lastClickTime = -1L;

	private void dragIcon() {
		// startRotateAnimation switches the state to 40 when the rotating view exists, and once in
		// that state both edge checks return false. That is why every later move of the same
		// gesture drags.
		setIconAlpha(1f);
		startRotateAnimation();
		moveIconTo((int) currentPos.x, (int) currentPos.y);
	}

	private void onTouchUp() {
		// 停止旋转动画
		stopRotateAnimation();
		FloatLog.log("FloatSdkFloatingIconMgrV2", "onTouchUp");

		// click
		if (checkCutMove(touchDownTime, touchDownPos, currentPos)) {
			FloatLog.log("FloatSdkFloatingIconMgrV2", "mMoveAction = ACTION_CLICK");
			handleIconClick();
		}
		// 缩回边缘动画触发
		else if (checkEdgeSlide(touchDownTime, touchDownPos, currentPos)) {
			FloatLog.log("FloatSdkFloatingIconMgrV2", "mMoveAction = ANI_HIDE_EDGE_LEFT ANI_HIDE_EDGE_RIGHT");
			/*
			 * hide edge动画的触发统一在check edge slide中。这里不需要再检查
			 */
		}
		// 展示边缘动画触发
		else if (checkShowEdge(touchDownTime, touchDownPos, currentPos)) {
			FloatLog.log("FloatSdkFloatingIconMgrV2", "mMoveAction = ANI_SHOW_EDGE_LEFT ANI_SHOW_EDGE_RIGHT");
			/*
			 * show edge动画的触发统一在check show edge中。这里不需要再检查
			 */
		}
		// 移动结束（吸附）
		else if (aniType == 40) {
			FloatLog.log("FloatSdkFloatingIconMgrV2", "mAniType == ANI_MOVE");
			updateEdgeState();
		}
	}

	public void collapse() {
		if (ApkPluggingManager.apkPluginIsWork()) {
			return;
		}
		// Closes the menu from outside with code 2, as a tap on an open icon would, but without
		// requiring the list to be visible.
		if (hasMenu() && aniType == 51) {
			aniType = 61;
			dispatchAction(2);
		} else if (hasMenu() && aniType == 52) {
			aniType = 62;
			dispatchAction(2);
		}
	}

	/**
	 * 播放收回缩进效果
	 */
	private void slideInIcon() {
		// Runs after the hide rotation has placed the container fully outside its window. It
		// slides the container back by its own width over 300 ms with an overshoot, rightward when
		// hidden on the left (21) and leftward otherwise, then sets the margin to 0 so the strip
		// stays visible without a held animation.
		iconContainer.clearAnimation();
		int fromX = iconContainer.getWidth();
		int toX = 0;
		if (aniType != 21) {
			fromX = 0 - fromX;
		}
		TranslateAnimation in = new TranslateAnimation(0, fromX, 0, toX);
		in.setInterpolator(new OvershootInterpolator());
		in.setDuration(300);

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(in);
		set.setFillAfter(true);

		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (iconContainer != null) {
					FrameLayout.LayoutParams relayout = new FrameLayout.LayoutParams(iconContainer.getWidth(),
							iconContainer.getHeight());
					relayout.gravity = Gravity.TOP | Gravity.LEFT;
					relayout.leftMargin = 0;
					iconContainer.setLayoutParams(relayout);
					iconContainer.clearAnimation();
					// iconShown false is what allows playShowEdgeAnimation to run on the next show
					// state.
					iconShown = false;
				}

			}
		});
		iconContainer.startAnimation(set);
	}

	/**
	 * 保存位置信息
	 */
	private void savePosition() {

		// Does nothing once baseParams is gone, for example on a second destroyAndHide. The
		// in-memory copy takes precedence over the stored values when initLayout runs again.
		if (baseParams != null) {
			if (savedPosition == null) {
				savedPosition = new Point();
			}
			savedPosition.x = baseParams.x;
			savedPosition.y = baseParams.y;
			SettingsStore.saveX(context, baseParams.x);
			SettingsStore.saveY(context, baseParams.y);
		}
	}

	private WindowManager.LayoutParams baseParams;

	private WindowManager.LayoutParams createLayoutParams() {
		// A panel window attached to the activity's window. NOT_TOUCH_MODAL passes touches outside
		// it to the windows behind, NOT_FOCUSABLE keeps key focus with the game, and
		// LAYOUT_NO_LIMITS allows the negative and off-screen x values that docking and tucking
		// need. Callers replace the fill-parent size.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSPARENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;

		params.x = 0;
		params.y = 0;
		params.format = PixelFormat.RGBA_8888;
		return params;
	}

	public void destroyAndHide() {
		if (ApkPluggingManager.apkPluginIsWork()) {
			return;
		}
		FloatLog.log("FloatSdkFloatingIconMgrV2", "destroyAndHide");
		// Takes the same class lock as show, so a teardown cannot overlap a rebuild. The position
		// is saved before baseParams is cleared.
		synchronized (FloatingIconManager.class) {
			// 保存位置信息
			savePosition();

			if (timer != null) {
				timer.cancel();
			}
			// 移除窗体
			try {
				if (rotateIcon != null) {
					rotateIcon.release();
				}
				if (moreMenuView != null) {
					windowManager.removeView(moreMenuView);
				}
				if (menuView != null) {
					windowManager.removeView(menuView);
				}

				if (iconView != null && windowManager != null) {
					windowManager.removeView(iconView);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				FloatLog.log("FloatSdkFloatingIconMgrV2", e);
			}
			// savedPosition and aniType are left as they are. The next show restores the position
			// from savedPosition, and clearState resets aniType.
			menuView = null;
			iconView = null;
			iconView = null;
			iconContainer = null;
			rotateIcon = null;
			menuManager = null;
			baseParams = null;
			menuParams = null;
			windowManager = null;
			screenSize = null;
			timer = null;
			timerTask = null;
			rotateStarted = false;
			iconShown = true;
			idleStartTime = 0;
			menuIdleTime = 0;
			lastActionTime = 0;
			menuItem = null;
			moreMenuView = null;
			moreMenuManager = null;
			moreMenuParams = null;
		}
	}

	private void setIconAlpha(float alpha) {
		// Fades from the previous target to the new one over 300 ms and holds the end value with
		// fillAfter. Calls made before initViews, when alphaIcon is null, change nothing, not even
		// iconAlpha.
		if (alphaIcon != null && iconAlpha != alpha) {
			alphaIcon.clearAnimation();
			Animation fadein = new AlphaAnimation(iconAlpha, alpha);
			iconAlpha = alpha;
			fadein.setDuration(300);
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(fadein);
			set.setFillAfter(true);
			set.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			alphaIcon.startAnimation(set);
		}
	}

	/**
	 * Raw list of menu entries. hasMenu tests that it is non-empty, and show refuses an empty
	 * list.
	 */
	private List menuItems = null;

	private void initViews() {
		// The icon layout is built from floatInfo. The rotating frame view is loaded and then
		// hidden until a drag starts.
		iconView = new GameunionFloatingIconLayout(context, floatInfo);
		iconContainer = iconView.findViewById(ResourceIds.ICON_CONTAINER);
		rotateIcon = (RotateIconView) iconView.findViewById(ResourceIds.ROTATE_ICON);
		rotateIcon.loadFrames(this);
		stopRotateAnimation();

		if (iconView != null) {
			alphaIcon = (ImageView) iconView.findViewById(ResourceIds.ICON_ALPHA);
			redPoint = (ImageView) iconView.findViewById(ResourceIds.RED_POINT);
			iconImage = (ImageView) iconView.findViewById(ResourceIds.ICON_IMAGE);
		}
	}

	public void hideMenus() {
		if (ApkPluggingManager.apkPluginIsWork()) {
			return;
		}
		// Leaves the menu windows in place. It only pauses items in both lists and hides the
		// red-point badge.
		if (menuManager != null) {
			menuManager.pauseItems();
		}
		if (moreMenuManager != null) {
			moreMenuManager.pauseItems();
		}
		if (redPoint != null) {
			redPoint.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 展开菜单
	 */
	private void openMenu() {
		// Called every tick but does its work only once per open. After the guards, showMenuView
		// creates the menu window on first use. A list that is already visible returns early,
		// which stops later ticks from repeating this setup.
		if (edgeAnimating) {
			return;
		}
		if (aniType != 51 && aniType != 52) {
			return;
		}

		if (!hasMenu()) {
			return;
		}

		if (baseParams == null || windowManager == null || iconContainer == null || screenSize == null) {
			return;
		}

		showMenuView();

		if (menuManager == null || menuManager.getVisibility() == View.VISIBLE) {
			return;
		}

		SupportLog.info("FloatSdkFloatingIconMgrV2", "begin open menu animation!");

		dispatchAction(5);

		// always set this to visible
		setIconAlpha(1.0f);
		// Left-docked, the menu window starts at the icon's x. Right-docked, its right edge sits
		// halfWidth past the screen. Example: screen 1080, menu width 500 and halfWidth 10 give x
		// = 590.
		if (aniType == 51) {
			menuParams.x = baseParams.x;
		} else {
			menuParams.x = screenSize.x - menuParams.width + halfWidth;
		}

		int appendH = 0;
		if (context != null) {
			appendH = DimenUtil.dip2px(context, 7f);
		}

		// The menu sits 7 dp below the icon's top.
		menuParams.y = baseParams.y + appendH;
		menuView.setVisibility(View.VISIBLE);
		windowManager.updateViewLayout(menuView, menuParams);

		FrameLayout.LayoutParams relayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		relayout.gravity = Gravity.TOP | Gravity.LEFT;
		relayout.leftMargin = 0;
		relayout.topMargin = 0;
		menuManager.setLayoutParams(relayout);
		menuManager.setAlignment(aniType);

		// 直接展开
		if (aniType == 51) {
			menuManager.layoutOpen();
		} else {
			menuManager.layoutClosed();
		}

		try {
			// Opening the menu clears the stored red-point flag for this game and then hides the
			// badge.
			SettingsStore.setRedPoint(context, SessionInfo.getInstance().getGameId(), false);
		} catch (RemoteException e) {
			FloatLog.log("FloatSdkFloatingIconMgrV2", e);
		}
		hideMenus();
	}

	/**
	 * 从边缘展示浮标
	 */
	private void playShowEdgeAnimation() {
		// Runs once per show, because it needs iconShown false, which only slideInIcon's end sets,
		// and then sets it true. The window jumps to the docked edge position, while the container
		// is offset so the same part stays visible. Example: width 100 gives showWidth 28 and a
		// margin of -72 on the left, and a 500 ms half turn with an overshoot slides it back by
		// 72.
		if ((aniType == 31 || aniType == 32) && !iconShown) {

			setIconAlpha(1f);
			iconShown = true;

			iconContainer.clearAnimation();
			int width = iconView.getWidth();
			int screenWidth = screenSize.x;
			int showWidth = (int) (width * 0.2857143f);
			if (aniType == 31) {
				baseParams.x = 0 - halfWidth;
			} else {
				baseParams.x = screenWidth - width + halfWidth;
			}

			final FrameLayout.LayoutParams relayout = new FrameLayout.LayoutParams(iconContainer.getWidth(),
					iconContainer.getHeight());
			relayout.gravity = Gravity.TOP | Gravity.LEFT;
			if (aniType == 31) {
				relayout.leftMargin = 0 - (width - showWidth);
			} else {
				relayout.leftMargin = width - showWidth;
			}
			iconContainer.setLayoutParams(relayout);

			windowManager.updateViewLayout(iconView, baseParams);

			int fromXDelta = 0;
			int toXDelta = 0;
			float angleFrom = 0f;
			float angleTo = 0f;
			if (aniType == 31) {
				angleFrom = 180;
				angleTo = 360;

				fromXDelta = 0;
				toXDelta = width - showWidth;
			} else {
				angleFrom = -180;
				angleTo = -360;

				fromXDelta = 0;
				toXDelta = 0 - (width - showWidth);
			}

			Animation rotate = new RotateAnimation(angleFrom, angleTo, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(500);

			TranslateAnimation ani = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
			ani.setInterpolator(new OvershootInterpolator());
			ani.setDuration(500);

			AnimationSet set = new AnimationSet(false);
			set.addAnimation(rotate);
			set.addAnimation(ani);
			set.setFillAfter(true);

			set.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The show leads straight into the open state (31 becomes 51), so the next
					// tick's openMenu opens the menu. If a drag end has already set 11 or 12, the
					// container is left as the animation leaves it.
					if (iconContainer == null) {
						return;
					}
					if (aniType == 12 || aniType == 11) {
						return;
					}

					if (aniType == 31) {
						aniType = 51;
					} else if (aniType == 32) {
						aniType = 52;
					}

					iconContainer.clearAnimation();
					relayout.leftMargin = 0;
					iconContainer.setLayoutParams(relayout);
				}
			});
			iconContainer.startAnimation(set);
		}
	}

	/**
	 * Internal events go through the same onItemSelected as menu actions. In this code, 1 follows
	 * a tap that opens, 2 a close by tap or collapse(), 3 the idle close, 4 the more menu and 5
	 * the start of openMenu's layout.
	 */
	private void dispatchAction(int code) {
		SupportLog.info("FloatSdkFloatingIconMgrV2", "action: ", code, " mCallback is null: ", callback == null);
		if (callback != null) {
			callback.onItemSelected(code);
		}
	}

	/**
	 * 移动浮标到指定的位置
	 */
	private void moveIconTo(int x, int y) {
		// Puts the finger at the horizontal centre and 80% of the icon's height. Example: finger
		// (500, 300) with a 100x100 icon gives (450, 220). While dragging, x stays within [0,
		// screen - width], so the icon is fully on screen, and y stays between statusBarTop -
		// halfWidth and the screen height. An icon that has not been measured yet, with zero size,
		// is not moved.
		if (iconView == null || screenSize == null) {
			return;
		}

		if (iconView.getHeight() > 0 && iconView.getWidth() > 0) {
			int w = iconView.getWidth();
			int screenSizeX = screenSize.x;
			int maxWidth = screenSizeX - w;

			baseParams.x = x - iconView.getWidth() / 2;
			baseParams.y = y - (int) (iconView.getHeight() * 0.8f);
			if (baseParams.x > maxWidth) {
				baseParams.x = maxWidth;
			} else if (baseParams.x < 0) {
				baseParams.x = 0;
			}

			int screenSizeY = screenSize.y;

			int top = 0 - halfWidth + statusBarTop;
			if (baseParams.y > screenSizeY) {
				baseParams.y = screenSizeY;
			} else if (baseParams.y < top) {
				baseParams.y = top;
			}

			FloatLog.log("FloatSdkFloatingIconMgrV2", "mBaseParams.x=" + baseParams.x + " mBaseParams.y=" + baseParams.y);
			windowManager.updateViewLayout(iconView, baseParams);
		}
	}

	private MenuListener callback = null;

	private boolean hasMenu() {
		return !CollectionUtils.isEmpty(menuItems);
	}

	public void show(List menuItems, MenuListener.MenuItem menuItem, final MenuListener callback, FloatInfo floatInfo) {
		// Any existing icon is torn down first, outside the lock. A later empty list then returns
		// after that teardown, so such a call only removes the icon. initLayout also starts the
		// timer, builds the views and restores the position.
		if (ApkPluggingManager.apkPluginIsWork()) {
			return;
		}
		SupportLog.info("FloatSdkFloatingIconMgrV2", "init show float icon entry!");
		this.floatInfo = floatInfo;
		if (iconView != null) {
			destroyAndHide();
		}
		synchronized (FloatingIconManager.class) {
			if (CollectionUtils.isEmpty(menuItems)) {
				return;
			}
			clearState();
			FloatLog.log("FloatSdkFloatingIconMgrV2", "menu size=" + menuItems.size());
			this.menuItems = menuItems;
			this.callback = callback;
			this.menuItem = menuItem;
			initLayout();
			if (screenSize == null) {
				screenSize = new Point();
			}

			if (baseParams == null) {
				baseParams = createLayoutParams();
			}

			// The starting side comes from x against half the screen width. Example: the default x
			// of -halfWidth docks left, and a saved x past 540 on a 1080 px screen docks right, so
			// moveToEdge slides there.
			int width = baseParams.x;
			int leftEdge = screenSize.x / 2;
			if (width <= leftEdge) {
				aniType = 11;
			} else {
				aniType = 12;
			}

			// The icon window is added only when the activity window already has a token;
			// otherwise a toast is shown and the timer stops, as there is no view to update.
			if (context != null && context instanceof Activity
					&& ((Activity) context).getWindow().getDecorView().getWindowToken() != null) {
				windowManager.addView(iconView, baseParams);
			} else {
				ToastUtil.show(context, "由于activity初始化未完成，导致浮窗无法显示");
				timer.cancel();
				timer = null;
				timerTask = null;
			}

			if (iconContainer != null) {
				iconContainer.setOnTouchListener(this);
			}

			FloatLog.log("FloatSdkFloatingIconMgrV2", "float show finished. mAniType: " + aniType);
		}
	}

	private void showMenuView() {
		// The menu window is built only once and kept until destroyAndHide; later calls just make
		// it visible again. Its width is the list's measured width plus the container width, and
		// its height matches the container.
		if (iconContainer != null && menuParams == null && menuView == null) {
			menuParams = createLayoutParams();
			menuView = new GameunionFloatingIconMenu(context);
			menuManager = (MenuIconManager) menuView.findViewById(ResourceIds.MENU_LIST);
			menuManager.setVisibility(View.GONE);
			menuManager.show(this, menuItems, menuItem, menuCallback, moreMenuListener);

			int w = menuManager.measureWidth(iconContainer.getHeight(), iconContainer.getWidth());

			menuParams.width = w + iconContainer.getWidth();
			menuParams.height = iconContainer.getHeight();

			windowManager.addView(menuView, menuParams);
		} else if (menuView != null) {
			menuView.setVisibility(View.VISIBLE);
		}
	}

	private void showMoreMenuView() {
		// Requires the main menu's params, so the main menu must exist first. It copies that
		// window's size, and showMoreMenu replaces the width afterwards. Item actions go to
		// menuCallback, the same listener as the main menu.
		if (iconContainer != null && moreMenuParams == null && moreMenuView == null && menuParams != null
				&& iconContainer != null) {
			moreMenuParams = createLayoutParams();
			moreMenuView = new GameunionFloatingIconMoreMenu(context);
			moreMenuManager = (MoreMenuIconManager) moreMenuView.findViewById(ResourceIds.MENU_LIST);
			moreMenuManager.setVisibility(View.GONE);
			moreMenuManager.show(this, menuItems, menuCallback);
			moreMenuParams.width = menuParams.width;
			moreMenuParams.height = menuParams.height;
			windowManager.addView(moreMenuView, moreMenuParams);
		}
	}

	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Tick order matters. checkAutoHide may set a hide state that playEdgeRotation starts
			// in the same tick, rotation frames advance only while dragging, and the snap step
			// runs before the menu open and close steps. An icon that is not visible skips the
			// whole tick.
			switch (msg.what) {

				case 1:
					if (iconView == null) {
						return;
					}

					if (iconView.getVisibility() != View.VISIBLE) {
						return;
					}
					checkAutoHide();
					playEdgeRotation();
					playShowEdgeAnimation();
					if (rotateIcon != null && aniType == 40) {
						rotateIcon.advanceFrame();
					}
					moveToEdge();
					openMenu();
					hideMenuAnimation();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void startTimer() {
		// An existing task or timer is reused. The first tick comes after 1000 ms and later ticks
		// about every 30 ms. The timer thread only posts messages, so every view change happens on
		// the handler's thread.
		if (timerTask == null) {
			timerTask = new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			};
		}

		if (timer == null) {
			timer = new Timer();
			timer.schedule(timerTask, 1000, 30);
		}
	}

	private void initLayout() {
		// The icon window is a square of SizeUtil.getMenuSize. The position comes from
		// savedPosition first, then the stored values, then the default: docked left and 80 dp
		// below the status bar.
		halfWidth = (SizeUtil.getMarginSize(context)) / 2;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		if (screenSize == null) {
			screenSize = new Point();
		}

		screenSize.x = displayMetrics.widthPixels;
		screenSize.y = displayMetrics.heightPixels;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		baseParams = createLayoutParams();
		baseParams.width = baseParams.height = SizeUtil.getMenuSize(context);

		int top = 0 - halfWidth;
		if (savedPosition == null) {
			int x = SettingsStore.getSavedX(context);
			int y = SettingsStore.getSavedY(context);
			// 显示默认位置
			if (x <= 0 && y <= 0) {
				baseParams.x = top;
				baseParams.y = statusBarTop + top + DimenUtil.dip2px(context, 80f);
			} else {
				baseParams.x = x;
				baseParams.y = y;
			}

		} else {
			baseParams.x = savedPosition.x;
			baseParams.y = savedPosition.y;
		}

		// Values outside [-halfWidth, screen size] are reset to -halfWidth on either axis.
		// Example: halfWidth 10 and a stored x of -50 give x = -10.
		if (baseParams.x < top || baseParams.x > screenSize.x) {
			baseParams.x = top;
		}

		if (baseParams.y < top || baseParams.y > screenSize.y) {
			baseParams.y = top;
		}
		startTimer();
		initViews();
		showRedPoint(SessionInfo.getInstance().getGameId());
	}

	private final MenuListener moreMenuListener = new MenuListener() {

		// Actions from the more list go straight to the outer callback.
		@Override
		public void onItemSelected(int action) {
			if (callback != null) {
				callback.onItemSelected(action);
			}
		}

		@Override
		public void onItemUpdated(MenuListener.MenuItem item) {
			showMoreMenu();
			onItemSelected(4);
			FloatEventReporter.report("360FloatSdk_click_more", SessionInfo.getInstance().getGameId(), context);
		}
	};

	/**
	 * Returns false in every case, so the view's own touch handling still receives the events.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (ApkPluggingManager.apkPluginIsWork()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchDownTime = System.currentTimeMillis();
				touchDownPos.x = event.getRawX();
				touchDownPos.y = event.getRawY();
				currentPos.x = event.getRawX();
				currentPos.y = event.getRawY();
				break;
			case MotionEvent.ACTION_CANCEL:
			// A CANCEL is handled like a release, so a cancelled short gesture can still count as
			// a click. The positions are cleared afterwards so the next gesture starts fresh.
			case MotionEvent.ACTION_UP:
				currentPos.x = event.getRawX();
				currentPos.y = event.getRawY();
				onTouchUp();
				touchDownTime = 0;
				touchDownPos.x = touchDownPos.y = 0f;
				currentPos.x = currentPos.y = 0f;
				break;
			case MotionEvent.ACTION_MOVE:
				currentPos.x = event.getRawX();
				currentPos.y = event.getRawY();
				// No drag begins while the move is still click-sized or a menu is visible. The
				// edge checks get the first chance, so a quick flick toward the edge tucks the
				// icon instead of dragging it.
				if (!checkCutMove(touchDownTime, touchDownPos, currentPos)) {
					if (!isMenuShown()) {
						if (!checkEdgeSlide(touchDownTime, touchDownPos, currentPos)
								&& !checkShowEdge(touchDownTime, touchDownPos, currentPos)) {
							// 滑动浮标
							dragIcon();
						}
					}
				}
				break;
		}
		return false;
	}

	/**
	 * Frame animation shown only while dragging. Each tick advances it one frame in state 40.
	 */
	private RotateIconView rotateIcon;
	/**
	 * menu layout
	 */
	private View menuView;
	private WindowManager.LayoutParams menuParams;
	/**
	 * container, layout : gravity left|top
	 */
	private View iconContainer;
	/**
	 * Root of the icon window whose layout params are baseParams.
	 */
	private View iconView;
	private ImageView alphaIcon;
	private ImageView redPoint;
	private ImageView iconImage;
	/**
	 * more menu
	 */
	private View moreMenuView;
	private MoreMenuIconManager moreMenuManager;
	private WindowManager.LayoutParams moreMenuParams;

	private MenuIconManager menuManager;

	protected boolean isShowFlash() {
		// True only when the stored flash count is positive and there is no icon URL.
		boolean showFlash = false;
		if (context != null) {
			int flash = SettingsStore.getFlashCount(context);
			FloatLog.log("FloatSdkFloatingIconMgrV2", "[isShowFlash] flash=" + flash);
			if (flash > 0) {
				if (floatInfo == null || TextUtils.isEmpty(floatInfo.iconUrl)) {
					showFlash = true;
					if (floatInfo != null) {
						FloatLog.log("FloatSdkFloatingIconMgrV2", "[isShowFlash] TextUtils.isEmpty(mFloatInfos.mFloatIconUrl)==true");
					} else {
						FloatLog.log("FloatSdkFloatingIconMgrV2", "[isShowFlash] mFloatIconUrl==null");
					}
				} else {
					showFlash = false;
					FloatLog.log("FloatSdkFloatingIconMgrV2", "[isShowFlash] mFloatIconUrl=" + floatInfo.iconUrl);
				}
			}
		}
		return showFlash;
	}

	public void showRedPoint(final String gameid) {
		if (ApkPluggingManager.apkPluginIsWork()) {
			return;
		}

		// Items in both menus resume first. While the menu is open the stored flag is cleared and
		// the badge stays hidden. Otherwise a non-empty game id whose flag is set shows the badge
		// and records stats. RemoteException from the store is only logged.
		if (menuManager != null) {
			menuManager.resumeItems();
		}

		if (moreMenuManager != null) {
			moreMenuManager.resumeItems();
		}
		try {

			// 如果菜单展开，不显示
			if (aniType == 51 || aniType == 52) {
				SettingsStore.setRedPoint(context, gameid, false);
				return;
			}

			if (!TextUtils.isEmpty(gameid)) {

				if (SettingsStore.hasRedPoint(context, gameid)) {
					if (redPoint != null) {
						redPoint.setVisibility(View.VISIBLE);
					}

					if (context != null) {
						// stat float icon with red point.
						HashMap<String, String> values = new HashMap<String, String>();
						values.put("iconurl", floatInfo != null ? floatInfo.iconUrl : "");
						StatUtils.onEvent(context, "360sdk_support_floaticon_red_point", values);
						StatUtils.onEvent(context, "360sdk_support_floaticon_red_point_total", values);
					}

					FloatLog.log("FloatSdkFloatingIconMgrV2", "[showRedPoint] flash=" + isShowFlash());
				}
			}
		} catch (RemoteException e) {

			FloatLog.log("FloatSdkFloatingIconMgrV2", e);
		}
	}

	private void showMoreMenu() {
		// Resetting the menu clock makes the 10 s auto-close count from this tap. The main menu
		// window must exist, because the second window is placed from its params.
		menuIdleTime = System.currentTimeMillis();
		if (windowManager == null || screenSize == null || menuParams == null) {
			return;
		}

		showMoreMenuView();

		if (moreMenuManager == null || moreMenuManager.getVisibility() == View.VISIBLE) {
			return;
		}

		int w = moreMenuManager.measureWidth(iconContainer.getHeight(), iconContainer.getWidth());

		moreMenuParams.width = w + iconContainer.getWidth();
		moreMenuParams.x = menuParams.x;

		// Example: screen height 1920 and menu height 150. A menu at y 1700 gives 2000 > 1920, so
		// the second window goes above at 1550; at y 400 it goes below at 550.
		if (menuParams.y + menuParams.height * 2 > screenSize.y) {// 如果更多按钮下面超过了手机屏幕底部,则向上展开

			moreMenuParams.y = menuParams.y - menuParams.height;

		} else {// 否则向下展开

			moreMenuParams.y = menuParams.y + menuParams.height;

		}

		// Right-docked or open on the right, the window's right edge sits halfWidth past the
		// screen, like the main menu.
		if (aniType == 52 || aniType == 12) {

			moreMenuParams.x = screenSize.x - moreMenuParams.width + halfWidth;

		}

		moreMenuView.setVisibility(View.VISIBLE);
		windowManager.updateViewLayout(moreMenuView, moreMenuParams);

		FrameLayout.LayoutParams relayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		relayout.gravity = Gravity.TOP | Gravity.LEFT;
		relayout.leftMargin = 0;
		relayout.topMargin = 0;
		moreMenuManager.setLayoutParams(relayout);

		moreMenuManager.setAlignment(aniType);

		// 直接展开

		if (aniType == 51) {

			moreMenuManager.layoutOpen();

		} else {

			moreMenuManager.layoutClosed();

		}

	}

	/** 收起菜单时播放的动画 */
	private void hideMenuAnimation() {
		// Runs every tick while closing (61/62). The main list's expand() on the left or
		// collapse() on the right is called once per tick, and a true result hides the list, its
		// window and the more window and returns to docked 11 or 12. The more list is then stepped
		// the same way if it is still visible.
		if ((aniType == 61 || aniType == 62) && hasMenu()) {

			if (menuManager != null && menuManager.getVisibility() == View.VISIBLE && menuView != null) {
				menuManager.beginAnimation();
				if (aniType == 61) {
					// 处于收回动画中
					boolean returned = menuManager.expand();
					if (returned) {
						menuManager.hide();
						menuView.setVisibility(View.GONE);
						aniType = 11;

						if (moreMenuManager != null) {
							moreMenuManager.hide();
						}
						if (moreMenuView != null) {
							moreMenuView.setVisibility(View.GONE);
						}
					}
				} else {

					boolean returned = menuManager.collapse();
					if (returned) {
						menuManager.hide();
						menuView.setVisibility(View.GONE);
						aniType = 12;

						if (moreMenuManager != null) {
							moreMenuManager.hide();
						}
						if (moreMenuView != null) {
							moreMenuView.setVisibility(View.GONE);
						}
					}
				}
			}

			if (moreMenuManager != null && moreMenuManager.getVisibility() == View.VISIBLE && moreMenuView != null) {
				moreMenuManager.beginAnimation();
				if (aniType == 61) {
					// 处于收回动画中
					boolean returned = moreMenuManager.expand();
					if (returned) {
						moreMenuManager.hide();
						moreMenuView.setVisibility(View.GONE);
					}
				} else {

					boolean returned = moreMenuManager.collapse();
					if (returned) {
						moreMenuManager.hide();
						moreMenuView.setVisibility(View.GONE);
					}
				}
			}

		}
	}

	/**
	 * 开始旋转动画
	 */
	private void startRotateAnimation() {
		FloatLog.log("FloatSdkFloatingIconMgrV2", "startRotateAnimation");
		// The state moves to 40 only when the rotating view exists. The tick advances its frames
		// from then on.
		if (rotateIcon != null) {
			aniType = 40;
			rotateIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 停止旋转动画
	 */
	private void stopRotateAnimation() {
		FloatLog.log("FloatSdkFloatingIconMgrV2", "stopRotateAnimation");
		// Only hides the frames. onTouchUp settles the state afterwards.
		if (rotateIcon != null) {
			rotateIcon.setVisibility(View.GONE);
		}
	}
}
