/*
 * Drives the personal-center screen: it builds the layout, fetches the user's profile data, and
 * fills the header with login state, membership icons, a six-slot grid and red dots. On creation,
 * a background thread prepares the image cache; then, on the UI thread, it starts the first load
 * and registers the login and phone-bind receivers. Each load shows the loading view, calls
 * PersonalInfoLoader with the current session, and on success routes the result through
 * applyPersonalInfo into either the logged-in or the logged-out header, then syncs the
 * orientation-specific skin. Header and grid clicks mostly funnel into openContainer, which wraps
 * a JSON request and starts an explicit activity; some URLs are handed to GameUnionPlugin first.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.account.SimInfoReader;
import com.qihoo.gamecenter.sdk.common.net.ImageDownloader;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.suspend.data.PersonalInfoCallback;
import com.qihoo.gamecenter.sdk.suspend.data.PersonalInfoLoader;
import com.qihoo.gamecenter.sdk.suspend.data.model.GridItemInfo;
import com.qihoo.gamecenter.sdk.suspend.data.model.PersonalInfo;
import com.qihoo.gamecenter.sdk.suspend.data.model.VipInfo;
import com.qihoo.gamecenter.sdk.suspend.image.cache.CacheImageLoader;
import com.qihoo.gamecenter.sdk.suspend.image.cache.PersonalCacheInit;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.ActivityPersonalLayout;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalHeadLayout;
import com.qihoo.gamecenter.sdk.suspend.res.GridIconLoader;
import com.qihoo.gamecenter.sdk.suspend.res.ResourceIds;
import com.qihoo.gamecenter.sdk.suspend.settings.SettingsStore;
import com.qihoo.gamecenter.sdk.suspend.stat.FloatEventReporter;
import com.qihoo.gamecenter.sdk.suspend.status.ServiceStatus;
import com.qihoo.gamecenter.sdk.suspend.utils.FloatLog;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.drawable.StateDrawableBinder;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.zentero.qcoinpay.QcoinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterControl extends BaseActivityControl {

	/**
	 * Host activity cast from the ActivityHost passed to the constructor; every view lookup, stat
	 * event and launch goes through it.
	 */
	private final Activity activity;
	/**
	 * Root layout built in onCreateControl; initViews reads the content and skin layers from it,
	 * and onWindowFocusChangedControl reveals it.
	 */
	ActivityPersonalLayout layout;
	/**
	 * Content layer holding the list and the loading, error, refresh and close views.
	 */
	private View contentLayout;
	/**
	 * Header inflated separately and added to the list as its header view, so it scrolls with the
	 * list items; most profile and grid widgets are looked up inside it.
	 */
	private View headView;
	private View headContainer;
	/**
	 * Skin layer, whose background image shows the stored skin file for the current orientation.
	 */
	private View skinLayout;
	private ListView listView;
	private ImageView backgroundImage;

	/**
	 * Loading and error status views toggle against each other through showLoading,
	 * hideStatusViews and showLoadFailed.
	 */
	private View loadingView;
	private View errorView;
	/**
	 * Inside the header, not the content layer, so it can be null-checked where it is used.
	 */
	private View emptyView;
	private View refreshButton;
	private View closeButton;
	private ProgressBar loadingBar;

	private ImageView avatarView;
	private FrameLayout memberFrame;
	private TextView nameText;
	private ImageView vipBadge;
	private TextView subText;
	private ImageView memberIcon;
	private ImageView paidMemberIcon;
	private ImageView switchAccountIcon;
	private View loginEntry;

	private View loginPrompt;
	private View loginButton;
	private ImageView gridIcon5;
	private TextView gridText5;
	private ImageView gridIcon1;
	private TextView gridText1;
	private ImageView gridIcon3;
	private TextView gridText3;
	private ImageView gridIcon0;
	private TextView gridText0;
	private ImageView gridIcon4;
	private TextView gridText4;
	private ImageView gridIcon2;
	private TextView gridText2;

	private TextView giftText;
	private View serviceDot;
	private View paysaleDot;
	private View giftDot;
	private View shopEntry;
	private View serviceIcon;
	private View floatMsgEntry;
	private View floatShopEntry;
	private View msgPanel;
	private View serviceEntry;
	private TextView memberCenterText;
	private View systemMsgDot;

	/**
	 * Grid cells that receive gridClick once the user is logged in; their ids pick the branch in
	 * gridClick and the type in getGridItem.
	 */
	private View gridItem1;
	private View gridItem2;
	private View gridItem3;
	private View paysaleEntry;

	/**
	 * Created lazily by the first loadPersonalInfo call and reused, so its callback is registered
	 * only once.
	 */
	private PersonalInfoLoader infoLoader;
	private PersonalListAdapter adapter;

	/**
	 * Refreshed from AccountHelper at creation and again on each login broadcast, so the next load
	 * uses the current session.
	 */
	String sessionId = "";
	/**
	 * True only after a load whose VIP info carries a non-empty user id; loginClick and
	 * loginReceiver branch on it.
	 */
	boolean isLoggedIn = false;
	/**
	 * Set after the first successful applyPersonalInfo; until then loginClick ignores taps, so
	 * login cannot start before the header state is known.
	 */
	boolean dataLoaded = false;
	/**
	 * Host package name, set in onCreateControl before initViews; the adapter, stat reports,
	 * broadcasts and most launches use it.
	 */
	String packageName;
	/**
	 * Last successful result, kept so click handlers can read grid items, VIP and friend data
	 * after the load.
	 */
	PersonalInfo personalInfo;

	/**
	 * Makes onWindowFocusChangedControl call layout.show() only on the first focus change.
	 */
	private boolean firstFocusDone = false;
	/**
	 * Set in onDestroyControl; the deferred UI-thread start in onCreateControl checks it so a
	 * screen closed before cache setup finishes never loads or registers receivers.
	 */
	private boolean destroyed = false;
	/**
	 * True only after both receivers are registered, so onDestroyControl unregisters them only
	 * when that really happened.
	 */
	private boolean receiversRegistered = false;
	/**
	 * Chooses the layout variant, the skin URL (landscape or portrait), the skin cache directory
	 * and the skin settings slot.
	 */
	private boolean landscape = false;

	/**
	 * Member link taken from VIP info in showLoggedInView; an empty value makes the member-icon
	 * click return early.
	 */
	String memberUrl;

	String paidMemberUrl;
	/**
	 * Avatar URL from the last logged-in view, passed as "headurl" in the wallet request; stays ""
	 * while logged out.
	 */
	private String headUrl = "";

	/**
	 * Retry action on the error view: it hides the status views and then starts a fresh load,
	 * which shows the loading view again.
	 */
	View.OnClickListener refreshClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideStatusViews();
			loadPersonalInfo();
		}
	};

	View.OnClickListener closeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StatUtils.onEvent(activity, "360sdk_support_personal_center_close_click");
			closeActivity();
		}
	};

	View.OnClickListener switchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (activity != null) {
				StatUtils.onEvent(activity, "360sdk_login_switch_account_personal_click");
			}
			switchAccount();
		}
	};

	/**
	 * Serves both the header login entry and the login button. Taps are ignored until data has
	 * loaded and once the user is logged in. The view id only chooses which click stat is sent;
	 * both paths then record the login-entrance event and call startLogin.
	 */
	View.OnClickListener loginClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!dataLoaded || isLoggedIn) {
				return;
			}
			if (v.getId() == ResourceIds.LOGIN_ENTRY) {
				FloatEventReporter.report("360FloatSdk_profile_login_click", packageName,
						activity.getApplicationContext());
				StatUtils.onEvent(activity, "360sdk_support_profile_login_click");
			} else if (v.getId() == ResourceIds.LOGIN_BUTTON) {
				FloatEventReporter.report("360FloatSdk_fuli_login_click", packageName,
						activity.getApplicationContext());
				StatUtils.onEvent(activity, "360sdk_support_fuli_login_click");
			}

			HashMap<String, String> extParam = new HashMap<String, String>();
			extParam.put("ent_source", "浮窗福利中个人中心调起登录");
			StatUtils.onEvent(activity, "360sdk_login_entrance", extParam);
			startLogin();
		}
	};

	/**
	 * Avatar-frame click: opens a fixed profile URL inside the container activity with function
	 * code 2049; JSON errors are printed and otherwise ignored.
	 */
	View.OnClickListener memberClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				StatUtils.onEvent(activity, "360sdk_support_avator_click");
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("function_code", 2049);
				jsonParams.put("url", "http://relation.portal.example/9/user/me");
				openContainer(jsonParams.toString(), packageName,
						"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Shared handler for every grid cell and header shortcut. It stops with a toast when there is
	 * no network. Otherwise it looks up the matching grid item by view id and branches on the id.
	 * Branches that clear a red dot also send a broadcast naming the cleared kind. A JSONException
	 * while building any request ends the click without a launch.
	 */
	View.OnClickListener gridClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!ViewUtil.isNetworkAvailable(activity)) {
				ToastUtil.showWithGravity(activity, "网络环境不通，请检查后重试", Gravity.BOTTOM);
				return;
			}
			// Computed before branching; it is null for ids that getGridItem does not map, or when
			// fewer than six grid items are loaded, and each branch that needs it checks for null.
			GridItemInfo info = getGridItem(v.getId());
			try {
				StatUtils.onEvent(activity, "360sdk_support_grid_total_click");
				// Gift cell: a fixed gift URL with the host package name appended.
				// GameUnionPlugin.handleUrl gets first chance; only when it returns false is the
				// URL opened in the container, otherwise a plugin-call stat is logged.
				if (v.getId() == ResourceIds.GRID_ITEM_2) {
					FloatEventReporter.report("360FloatSdk_click_gift", packageName,
							activity.getApplicationContext());
					StatUtils.onEvent(activity, "360sdk_support_grid_click_gift");

					JSONObject jsonParams = new JSONObject();
					jsonParams.put("function_code", 2049);
					String url = "http://next.portal.example/6/tui/minegamegift?diyorder=1&from=dtchajian&pname="
							+ packageName;
					jsonParams.put("url",url);

					if (!GameUnionPlugin.handleUrl(activity, url)) {
						SupportLog.info("PersonalActivity", "start go2SdkWebView");
						openContainer(jsonParams.toString(), packageName,
								"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
					} else {
						SupportLog.info("PersonalActivity", "start GameUnionPlugin");
						HashMap<String, String> extParam = new HashMap<String, String>();
						extParam.put("url", url);
						extParam.put("from", "personalCenter");
						StatUtils.onEvent(activity, "360sdk_support_gameunion_plugin_call", extParam);
					}
					if ((giftDot.getVisibility() == View.VISIBLE)) {
						giftDot.setVisibility(View.GONE);
						sendPersonalBroadcast("action_no_new_mygift_message");
					}
				} else if (v.getId() == ResourceIds.SERVICE_ENTRY || v.getId() == ResourceIds.MEMBER_CENTER_TEXT) {
					FloatEventReporter.report("360FloatSdk_click_tab_vip", packageName,
							activity.getApplicationContext());
					StatUtils.onEvent(activity, "360sdk_support_tab_click_vip");
					String url = "";
					if (personalInfo != null) {
						VipInfo vip = personalInfo.getVipInfo();
						if (vip != null)
							url = vip.getVipUrl();
					}
					if (!GameUnionPlugin.handleUrl(activity, url)) {
						JSONObject jsonParams = new JSONObject();
						jsonParams.put("function_code", 2049);
						jsonParams.put("url", url);
						openContainer(jsonParams.toString(), packageName,
								"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
					} else {
						HashMap<String, String> extParam = new HashMap<String, String>();
						extParam.put("url", url);
						extParam.put("from", "personalCenter");
						StatUtils.onEvent(activity, "360sdk_support_gameunion_plugin_call", extParam);
					}
				} else if (v.getId() == ResourceIds.FLOAT_MSG_ENTRY || v.getId() == ResourceIds.FLOAT_SHOP_ENTRY) {
					FloatEventReporter.report("360FloatSdk_click_msg", packageName,
							activity.getApplicationContext());
					StatUtils.onEvent(activity, "360sdk_support_tab_click_msg");
					if ((systemMsgDot.getVisibility() == View.VISIBLE)) {
						systemMsgDot.setVisibility(View.GONE);
						sendPersonalBroadcast("action_no_new_system_message");
					}
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("function_code", 2059);
					if (info != null) {
						jsonParams.put("url", info.getUrl() + "");
						jsonParams.put("app_name", info.getAppName() + "");
						jsonParams.put("sms", info.getSms() + "");
					}
					openContainer(jsonParams.toString(), packageName,
							"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
				} else if (v.getId() == ResourceIds.SERVICE_ICON) {
					FloatEventReporter.report("360FloatSdk_click_service", packageName,
							activity.getApplicationContext());
					StatUtils.onEvent(activity, "360sdk_support_grid_click_service");
					if (info != null) {
						if ((serviceDot.getVisibility() == View.VISIBLE)) {
							serviceDot.setVisibility(View.GONE);
							sendPersonalBroadcast("action_no_new_service_message");
						}
						JSONObject jsonParams = new JSONObject();
						jsonParams.put("function_code", 2057);
						jsonParams.put("url", info.getUrl() + "");
						jsonParams.put("app_name", info.getAppName() + "");
						jsonParams.put("sms", info.getSms() + "");
						openContainer(jsonParams.toString(), info.getPackageName(), info.getActivityName());
					}
				} else if (v.getId() == ResourceIds.PAYSALE_ENTRY) {
					FloatEventReporter.report("360FloatSdk_click_paysale", packageName,
							activity.getApplicationContext());
					StatUtils.onEvent(activity, "360sdk_support_grid_click_wallet");
					String isShareRedDotHide = "0";
					if ((paysaleDot.getVisibility() == View.VISIBLE)) {
						paysaleDot.setVisibility(View.GONE);
						sendPersonalBroadcast("action_no_new_paysale_message");
						isShareRedDotHide = "1";
					}
					JSONObject jsonParams = new JSONObject();
					jsonParams.put("function_code", 1030);
					jsonParams.put("url", "");
					jsonParams.put("app_name", "");
					jsonParams.put("sms", "");
					jsonParams.put("position", isShareRedDotHide);
					jsonParams.put("headurl", headUrl);
					openContainer(jsonParams.toString(), packageName,
							"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
				} else if (v.getId() == ResourceIds.PAID_MEMBER_ICON) {
					if (TextUtils.isEmpty(paidMemberUrl)) {
						SupportLog.info("PersonalActivity", "url is empty.in[vipImgOnclick]");
						return;
					}
					HashMap<String, String> extParam = new HashMap<String, String>();
					extParam.put("url", paidMemberUrl);
					extParam.put("iconUrl", paidMemberIconUrl);
					StatUtils.onEvent(activity, "360sdk_vip_report_paid_mem_click", extParam);

					JSONObject jsonParams = new JSONObject();
					jsonParams.put("function_code", 2049);
					jsonParams.put("url", paidMemberUrl);
					openContainer(jsonParams.toString(), packageName,
							"com.qihoo.gamecenter.sdk.activity.ContainerActivity");

				} else if (v.getId() == ResourceIds.MEMBER_ICON) {
					if (TextUtils.isEmpty(memberUrl)) {
						SupportLog.info("PersonalActivity", "url is empty.in[memberImgOnclick]");
						return;
					}
					HashMap<String, String> extParam = new HashMap<String, String>();
					extParam.put("url", memberUrl);
					extParam.put("iconUrl", memberIconUrl);
					StatUtils.onEvent(activity, "360sdk_vip_report_mem_click", extParam);

					JSONObject jsonParams = new JSONObject();
					jsonParams.put("function_code", 2049);
					jsonParams.put("url", memberUrl);
					openContainer(jsonParams.toString(), packageName,
							"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
				} else {
					if (info != null) {
						String type = info.getType();
						if (!TextUtils.isEmpty(type)) {
							HashMap<String, String> extParam = new HashMap<String, String>();
							extParam.put("url", info.getUrl());
							String logName = "360sdk_support_grid_click_" + info.getType();
							StatUtils.onEvent(activity, logName, extParam);

							// Friend items launch with function code 527 in the friend package
							// from personalInfo, passing the item URL as "topnid". Other types try
							// GameUnionPlugin and fall back to a 2049 container launch.
							if ("friend".compareToIgnoreCase(type) == 0) {
								String url = personalInfo.getFriendPackageName();
								JSONObject jsonParams = new JSONObject();
								jsonParams.put("function_code", 527);
								jsonParams.put("url", "");
								jsonParams.put("app_name", "");
								jsonParams.put("sms", "");
								if (info != null) {
									jsonParams.put("topnid", info.getUrl());
								}
								openContainer(jsonParams.toString(), url,
										"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
							} else if (!GameUnionPlugin.handleUrl(activity, info.getUrl())) {
								JSONObject jsonParams = new JSONObject();
								jsonParams.put("function_code", 2049);
								jsonParams.put("url", info.getUrl());
								openContainer(jsonParams.toString(), packageName,
										"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
							} else {
								HashMap<String, String> extParam1 = new HashMap<String, String>();
								extParam1.put("url", info.getUrl());
								extParam1.put("from", "personalCenter");
								StatUtils.onEvent(activity, "360sdk_support_gameunion_plugin_call", extParam1);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reacts to login results. The session cookie is re-read on every broadcast. A success always
	 * reloads. A failure reloads only if the screen showed a logged-in user and the cookie is now
	 * empty, e.g. isLoggedIn true with an empty cookie, so the header drops back to the logged-out
	 * view.
	 */
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				boolean isSucc = intent.getBooleanExtra("login_success", false);
				FloatLog.log("PersonalActivity", "mLoginReceiver  has received  broadcast.isSucc=" + isSucc
						+ ", isLogined=" + isLoggedIn);
				sessionId = AccountHelper.getCookie();
				if (isSucc) {
					loadPersonalInfo();
				} else if (isLoggedIn && !isSucc && TextUtils.isEmpty(sessionId)) {
					loadPersonalInfo();
				}
			}
		}
	};

	/**
	 * The ActivityHost must also be an Activity, because the cast is unchecked; the orientation
	 * flag is fixed for the control's lifetime.
	 */
	public PersonalCenterControl(final ActivityHost act, boolean isLandscape) {
		super(act);
		this.activity = (Activity) act;
		landscape = isLandscape;
	}

	/**
	 * Launches the login flow with function code 257 and the fixed orientation, marked as an
	 * in-SDK call. The callback only reports success (errno 0) or failure: a missing errno reads
	 * as -1 and counts as failure, and unparsable results are swallowed. Refreshing the screen
	 * after login happens through loginReceiver.
	 */
	public void startLogin() {
		Intent intent = new Intent();
		intent.putExtra("function_code", 257);
		intent.putExtra("screen_orientation", landscape);
		intent.putExtra("is_in_sdk_call", true);
		ViewUtil.launch(activity, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String result) {
				try {
					JSONObject resultJson = new JSONObject(result);
					int error = resultJson.optInt("errno", -1);
					if (error == 0) {
						FloatEventReporter.report("360FloatSdk_personal_login_succeed", packageName,
								activity.getApplicationContext());
						StatUtils.onEvent(activity, "360sdk_support_personal_login_succeed");
					} else {
						FloatEventReporter.report("360FloatSdk_personal_login_failed", packageName,
								activity.getApplicationContext());
						StatUtils.onEvent(activity, "360sdk_support_personal_login_failed");
					}

				} catch (Throwable e) {
				}
			}
		});
	}

	/**
	 * Does nothing unless a matrix callback is registered, the same condition under which
	 * showLoggedInView shows the switch-account icon; code 258 is passed unchanged to that
	 * callback.
	 */
	public void switchAccount() {
		CPCallBackMgr.MatrixCallBack callBack = CPCallBackMgr.getMatrixCallBack();
		if (callBack != null) {
			callBack.execute(activity, 258, null);
		}
	}

	public void closeActivity() {
		activity.finish();
	}

	/**
	 * Maps a header view to its grid item and needs at least six items; fewer gives null.
	 * personalInfo must already be set. It returns the first item whose type matches the view's,
	 * ignoring case.
	 */
	private GridItemInfo getGridItem(int viewId) {
		GridItemInfo info = null;
		ArrayList<GridItemInfo> itemList = personalInfo.getGridItems();
		if (itemList != null && itemList.size() >= 6) {
			String type = "";
			if (viewId == ResourceIds.GRID_ITEM_1) {
				type = "bbs";
			} else if (viewId == ResourceIds.FLOAT_MSG_ENTRY) {
				type = "float_msg";
			} else if (viewId == ResourceIds.SERVICE_ICON) {
				type = "service";
			} else if (viewId == ResourceIds.GRID_ITEM_3) {
				type = "friend";
			} else if (viewId == ResourceIds.SHOP_ENTRY) {
				type = "float_shop";
			}
			if (!TextUtils.isEmpty(type)) {
				ArrayList<GridItemInfo> items = personalInfo.getGridItems();
				if (items == null) {
					return null;
				}
				for (int i = 0; i < items.size(); ++i) {
					info = items.get(i);
					if (type.equalsIgnoreCase(info.getType())) {
						return info;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Wraps the request as {"screen_orientation": bool, "params": object}, where params is the
	 * parsed json or "" when json is empty. Orientation is read from the current configuration
	 * rather than the landscape field. If json fails to parse, the wrapper keeps only
	 * screen_orientation. The target activity is started inside packgename, and launch errors are
	 * printed rather than thrown.
	 */
	public void openContainer(String json, String packgename, String activityName) {
		JSONObject jsonParamsObj = null;
		try {
			jsonParamsObj = new JSONObject();

			// 是否是横屏
			jsonParamsObj.put("screen_orientation", activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

			jsonParamsObj.put("params", TextUtils.isEmpty(json) ? "" : new JSONObject(json));

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		FloatLog.log("PersonalActivity", "JSON:[" + jsonParamsObj.toString() + "]");
		try {
			launchActivity(packgename, packgename, activityName, jsonParamsObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves the empty view alone, so an empty-list state set by applyPersonalInfo survives the
	 * status reset.
	 */
	public void hideStatusViews() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	/**
	 * Shows the skin file currently stored for this orientation, or clears the image when no path
	 * is stored or the file is gone. It runs from initViews, so a skin stored later takes effect
	 * the next time the screen is built.
	 */
	private void refreshBackground() {
		if (activity == null) {
			return;
		}

		if (backgroundImage == null) {
			return;
		}

		String skinPath = SettingsStore.getSkinPath(activity, landscape);
		File skinFile = new File(skinPath);
		if (!TextUtils.isEmpty(skinPath) && skinFile.exists()) {
			Drawable drawable = BitmapDrawable.createFromPath(skinPath);
			backgroundImage.setImageDrawable(drawable);
		} else {
			backgroundImage.setImageDrawable(null);
		}
	}

	/**
	 * Syncs the skin with the server URL. An empty URL deletes the current skin file. A URL whose
	 * cache file already exists just records that path. Otherwise the download runs on a new
	 * thread, and the result is posted back through a Handler made on the calling thread. There,
	 * replaceSkinFile runs only if a path came back.
	 */
	private void loadSkin(Context context, final String url) {
		if (context == null) {
			return;
		}

		if (TextUtils.isEmpty(url)) {
			SupportLog.info("PersonalActivity", "url null clear");
			deleteSkinFile(context);
		} else {
			final String path = getSkinCachePath(context, url);
			File file = new File(path);
			if (file.exists()) {
				SupportLog.info("PersonalActivity", "exists[" + path + "]");
				SettingsStore.setSkinPath(context, path, landscape);
			} else {
				FloatEventReporter.report("360FloatSdk_skin_checked", packageName,
						context.getApplicationContext());
				final Handler handler = new Handler();
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String downloadPath = downloadSkin(context, url);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (!TextUtils.isEmpty(downloadPath)) {
									replaceSkinFile(downloadPath, path, context);
									FloatEventReporter.report("360FloatSdk_skin_configed", packageName,
											context.getApplicationContext());
								}
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * oldPath is the freshly downloaded file and newPath the per-URL cache name. The skin named in
	 * settings is deleted first, then the download is renamed onto the cache name and that name is
	 * stored, whatever the rename returned.
	 */
	private void replaceSkinFile(String oldPath, String newPath, Context context) {
		if (context == null || TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
			return;
		}

		deleteSkinFile(context);

		File newSkinFile = new File(oldPath);
		boolean isSuccess = newSkinFile.renameTo(new File(newPath));
		SupportLog
				.info("PersonalActivity", "rename return " + isSuccess + "[" + newPath + "]");
		SettingsStore.setSkinPath(context, newPath, landscape);
	}

	/**
	 * Deletes only the file the stored setting points to for this orientation; the stored path
	 * itself is not cleared here.
	 */
	private void deleteSkinFile(Context context) {
		if (context == null) {
			return;
		}
		// 删除原先设置的皮肤文件
		String skinPath = SettingsStore.getSkinPath(context, landscape);
		File skinFile = new File(skinPath);
		if (skinFile.exists()) {
			boolean isSuccess = skinFile.delete();
			SupportLog
					.info("PersonalActivity", "delete return " + isSuccess + "[" + skinPath + "]");
		}
	}

	/**
	 * Downloads to a random name in the cache directory, so a partial file never takes over the
	 * cache name for the URL. The path is returned only when the download succeeded, so a failed
	 * one leaves the current skin in place; the log records the outcome.
	 */
	private String downloadSkin(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return null;
		}

		// UUID names make collisions unlikely; the exists/delete check below still clears any file
		// already at that name.
		String filename = UUID.randomUUID().toString() + ".dat";
		String cacheDir = getSkinCacheDir(context);
		File file = new File(cacheDir);
		file.mkdirs();
		String savePath = cacheDir + filename;
		File cacheFile = new File(savePath);
		if (cacheFile.exists()) {
			cacheFile.delete();
		}

		SupportLog.info("PersonalActivity", "begin download image[url=" + url + "]");

		// A null return from download is what this code counts as success.
		boolean isSuccess = ImageDownloader.getInstance(context).download(url, savePath) == null;

		SupportLog
				.info("PersonalActivity", "download image return " + isSuccess + "[savePath=" + savePath + "]");

		return isSuccess ? savePath : null;
	}

	/**
	 * Gives the stable cache name for a skin URL, so a second visit with the same URL finds the
	 * file and skips the download, e.g. landscape gives
	 * <cacheDir>/imgcache_personal_center_h/<name>.dat. Null context or empty URL yield "".
	 */
	private String getSkinCachePath(Context context, String url) {
		String path = "";
		if (context == null || TextUtils.isEmpty(url)) {
			return path;
		}

		String filename = FileNameUtils.toFileName(url);
		String cacheDir = getSkinCacheDir(context);
		path = cacheDir + filename + ".dat";
		return path;
	}

	/**
	 * Separate directories per orientation keep landscape and portrait skins apart; the trailing
	 * separator lets callers append a file name directly.
	 */
	private String getSkinCacheDir(Context context) {
		if (context == null) {
			return "";
		}
		String dirName = landscape ? "imgcache_personal_center_h" : "imgcache_personal_center_v";
		return context.getCacheDir() + File.separator + dirName + File.separator;
	}

	/**
	 * Must run after packageName is set, because the adapter is built with it, and before the
	 * first load, because every status and header view used by the callbacks is looked up here.
	 * Grid listeners are attached later in showLoggedInView, so grid cells stay inert while logged
	 * out.
	 */
	private void initViews() {
		// 内容层
		contentLayout = layout.findViewById(ResourceIds.CONTENT_LAYOUT);
		headView = new PersonalHeadLayout(activity, landscape);
		headContainer = headView.findViewById(ResourceIds.HEAD_CONTAINER);
		loginEntry = headContainer.findViewById(ResourceIds.LOGIN_ENTRY);

		// 状态视图
		loadingView = contentLayout.findViewById(ResourceIds.LOADING_VIEW);
		errorView = contentLayout.findViewById(ResourceIds.ERROR_VIEW);
		refreshButton = contentLayout.findViewById(ResourceIds.REFRESH_BUTTON);
		loadingBar = (ProgressBar) contentLayout.findViewById(ResourceIds.LOADING_BAR);
		closeButton = contentLayout.findViewById(ResourceIds.CLOSE_BUTTON);
		emptyView = headView.findViewById(ResourceIds.EMPTY_VIEW);

		// 皮肤层
		skinLayout = layout.findViewById(ResourceIds.SKIN_LAYOUT);
		backgroundImage = (ImageView) skinLayout.findViewById(ResourceIds.BACKGROUND_IMAGE);

		// Placed after backgroundImage is found, since refreshBackground returns early while it is
		// null.
		refreshBackground();

		listView = (ListView) contentLayout.findViewById(ResourceIds.LIST_VIEW);

		if (listView != null) {
			listView.addHeaderView(headView);
		}

		// headView里view
		avatarView = (ImageView) headView.findViewById(ResourceIds.AVATAR);
		memberFrame = (FrameLayout) headView.findViewById(ResourceIds.MEMBER_FRAME);
		vipBadge = (ImageView) headView.findViewById(ResourceIds.VIP_BADGE);
		nameText = (TextView) headView.findViewById(ResourceIds.NAME_TEXT);
		subText = (TextView) headView.findViewById(ResourceIds.SUB_TEXT);
		memberIcon = (ImageView) headView.findViewById(ResourceIds.MEMBER_ICON);
		paidMemberIcon = (ImageView) headView.findViewById(ResourceIds.PAID_MEMBER_ICON);
		switchAccountIcon = (ImageView) headView.findViewById(ResourceIds.SWITCH_ACCOUNT_ICON);
		loginPrompt = headView.findViewById(ResourceIds.LOGIN_PROMPT);
		loginButton = headView.findViewById(ResourceIds.LOGIN_BUTTON);
		gridIcon5 = (ImageView) headView.findViewById(ResourceIds.GRID_ICON_5);
		gridText5 = (TextView) headView.findViewById(ResourceIds.GRID_TEXT_5);
		gridIcon1 = (ImageView) headView.findViewById(ResourceIds.GRID_ICON_1);
		gridText1 = (TextView) headView.findViewById(ResourceIds.GRID_TEXT_1);
		gridIcon3 = (ImageView) headView.findViewById(ResourceIds.GRID_ICON_3);
		gridText3 = (TextView) headView.findViewById(ResourceIds.GRID_TEXT_3);

		gridIcon0 = (ImageView) headView.findViewById(ResourceIds.GRID_ICON_0);
		gridText0 = (TextView) headView.findViewById(ResourceIds.GRID_TEXT_0);

		gridIcon4 = (ImageView) headView.findViewById(ResourceIds.GRID_ICON_4);
		gridText4 = (TextView) headView.findViewById(ResourceIds.GRID_TEXT_4);

		gridIcon2 = (ImageView) headView.findViewById(ResourceIds.GRID_ICON_2);
		gridText2 = (TextView) headView.findViewById(ResourceIds.GRID_TEXT_2);

		gridItem1 = headView.findViewById(ResourceIds.GRID_ITEM_1);
		gridItem2 = headView.findViewById(ResourceIds.GRID_ITEM_2);
		gridItem3 = headView.findViewById(ResourceIds.GRID_ITEM_3);

		paysaleEntry = headView.findViewById(ResourceIds.PAYSALE_ENTRY);
		shopEntry = headView.findViewById(ResourceIds.SHOP_ENTRY);
		serviceIcon = headView.findViewById(ResourceIds.SERVICE_ICON);

		giftText = (TextView) headView.findViewById(ResourceIds.GIFT_TEXT);
		serviceDot = headView.findViewById(ResourceIds.SERVICE_DOT);
		paysaleDot = headView.findViewById(ResourceIds.PAYSALE_DOT);
		giftDot = headView.findViewById(ResourceIds.GIFT_DOT);

		floatMsgEntry = headView.findViewById(ResourceIds.FLOAT_MSG_ENTRY);
		floatShopEntry = headView.findViewById(ResourceIds.FLOAT_SHOP_ENTRY);
		systemMsgDot = headView.findViewById(ResourceIds.SYSTEM_MSG_DOT);
		msgPanel = headView.findViewById(ResourceIds.MSG_PANEL);
		serviceEntry = headView.findViewById(ResourceIds.SERVICE_ENTRY);
		memberCenterText = (TextView) headView.findViewById(ResourceIds.MEMBER_CENTER_TEXT);

		// 事件
		loginEntry.setOnClickListener(loginClick);
		loginButton.setOnClickListener(loginClick);
		refreshButton.setOnClickListener(refreshClick);
		closeButton.setOnClickListener(closeClick);

		adapter = new PersonalListAdapter(activity, packageName, "", landscape);
		if (adapter != null && listView != null) {
			listView.setAdapter(adapter);
		}
		switchAccountIcon.setOnClickListener(switchClick);
	}

	/**
	 * With no network it only toasts and leaves the current views as they are. Otherwise it shows
	 * the loading view and asks the loader for data using the current sessionId. On a result with
	 * errno 0 it stores the data, fills the header and syncs the skin for the current orientation.
	 * A null result or a non-zero errno marks the user logged out and shows the error view.
	 */
	public void loadPersonalInfo() {
		if (!ViewUtil.isNetworkAvailable(activity)) {
			ToastUtil.showWithGravity(activity.getApplicationContext(), "网络状态不佳，请稍后再试...",
					Gravity.BOTTOM);
			return;
		}

		showLoading();
		if (infoLoader == null) {
			infoLoader = new PersonalInfoLoader(activity, new PersonalInfoCallback() {
				@Override
				public void onResult(PersonalInfo info) {
					hideStatusViews();
					if (info != null && info.getErrno() == 0) {
						personalInfo = info;
						applyPersonalInfo(info);
						String url = landscape ? personalInfo.getLandscapeSkinUrl() : personalInfo.getPortraitSkinUrl();
						loadSkin(activity, url);
					} else {
						isLoggedIn = false;
						showLoadFailed();
					}
				}
			});
		}
		infoLoader.load(packageName, sessionId);
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreateControl(savedInstanceState);
		StatUtils.onEvent(activity, "360sdk_support_personal_center_show");

		activity.getWindow().setBackgroundDrawable(null);
		layout = new ActivityPersonalLayout(activity, landscape);
		if (layout != null) {
			activity.setContentView(layout);

			// 初始化
			packageName = activity.getPackageName();
			sessionId = AccountHelper.getCookie();
			initViews();

			new Thread(new Runnable() {
				@Override
				public void run() {
					PersonalCacheInit.init(activity.getApplicationContext());
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (destroyed) {
								return;
							}
							loadPersonalInfo();
							LoginReceiverHelper.register(activity, loginReceiver);
							IntentFilter filter = new IntentFilter(activity.getPackageName() + "mg_is_caller");
							activity.registerReceiver(bindReceiver, filter);
							receiversRegistered = true;
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void onDestroyControl() {
		if (CacheImageLoader.getInstance(activity.getApplicationContext()) != null) {
			CacheImageLoader.getInstance(activity.getApplicationContext()).cancelAll();
			CacheImageLoader.getInstance(activity.getApplicationContext()).clearCache();
		}
		destroyed = true;
		if (receiversRegistered) {
			LoginReceiverHelper.unregister(activity, loginReceiver);
			activity.unregisterReceiver(bindReceiver);
			receiversRegistered = false;
		}
		super.onDestroyControl();
	}

	@Override
	public void onWindowFocusChangedControl(boolean hasFocus) {
		super.onWindowFocusChangedControl(hasFocus);
		if (!firstFocusDone) {
			layout.show();
		}
		firstFocusDone = true;
	}

	/**
	 * Login state comes from the VIP user id alone: a non-empty id picks the logged-in header,
	 * anything else the logged-out one. The adapter receives list items only when there is at
	 * least one; otherwise the empty view is shown.
	 */
	private void applyPersonalInfo(PersonalInfo data) {
		if (data.getVipInfo() != null && !TextUtils.isEmpty(data.getVipInfo().getUserId())) {
			isLoggedIn = true;
			showLoggedInView(data);
			FloatEventReporter.report("360FloatSdk_logined_personal", packageName,
					activity.getApplicationContext());
			StatUtils.onEvent(activity, "360sdk_support_logined_personal");
		} else {
			isLoggedIn = false;
			showLoggedOut();
			FloatEventReporter.report("360FloatSdk_unlogined_personal", packageName,
					activity.getApplicationContext());
			StatUtils.onEvent(activity, "360sdk_support_unlogined_personal");
		}
		dataLoaded = true;

		if (data.getListItems() != null && data.getListItems().size() > 0) {
			if (adapter != null) {
				adapter.setData(data.getListItems());
			}
		} else {
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sent right after a red dot is hidden; the action names which kind was cleared and the extra
	 * carries the host package.
	 */
	private void sendPersonalBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.putExtra("packagename", packageName);
		activity.sendBroadcast(intent);
	}

	public void showLoading() {
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds one grid slot. It requires index 0 to 5, a list of at least six items and non-null
	 * views, and otherwise returns silently. An item without a type leaves the slot untouched. A
	 * missing title falls back to the type's default title, and the type's default icon covers all
	 * three drawable states while the remote icon URL loads.
	 */
	private void bindGridItem(ArrayList<GridItemInfo> list, int index, ImageView imageView, TextView textView) {
		if (index < 0 || imageView == null || textView == null || activity == null
				|| list == null || list.size() < 6 || index > 5) {
			return;
		}
		GridItemInfo info = list.get(index);
		if (info != null) {
			String type = info.getType();
			if (!TextUtils.isEmpty(type)) {
				String title = info.getTitle();
				textView.setText(TextUtils.isEmpty(title) ? PersonalInfo.getDefaultTitle(type) : title);
				int logo = PersonalInfo.getDefaultIcon(type);
				String url = info.getIconUrl();
				StateDrawableBinder.getInstance(activity).bind(imageView, url,
						logo, logo, logo);
				HashMap<String, String> extParam = new HashMap<String, String>();
				extParam.put("url", info.getUrl());
				String logName = "360sdk_support_grid_show_" + info.getType();
				StatUtils.onEvent(activity, logName, extParam);
				StatUtils.onEvent(activity, "360sdk_support_grid_total_show");
			}
		}
	}

	/**
	 * Slot i is bound to gridIcon i and gridText i, so the server's item order decides placement.
	 */
	private void bindGridItems(PersonalInfo info) {
		if (info == null) {
			return;
		}
		ArrayList<GridItemInfo> list = info.getGridItems();
		if (list == null || list.size() < 6) {
			return;
		}
		bindGridItem(list, 0, gridIcon0, gridText0);
		bindGridItem(list, 1, gridIcon1, gridText1);
		bindGridItem(list, 2, gridIcon2, gridText2);
		bindGridItem(list, 3, gridIcon3, gridText3);
		bindGridItem(list, 4, gridIcon4, gridText4);
		bindGridItem(list, 5, gridIcon5, gridText5);
	}

	/**
	 * Switches the header to the logged-in layout. Each grid icon first gets a fixed drawable id
	 * for all three states, then bindGridItems overrides them with server data. Click listeners
	 * for grid cells and shortcuts are attached here only.
	 */
	private void showLoggedInView(PersonalInfo data) {
		loginPrompt.setVisibility(View.GONE);
		GridIconLoader.getInstance(activity).setImage(gridIcon5, 67108937, 67108937, 67108937);
		GridIconLoader.getInstance(activity).setImage(gridIcon1, 67108955, 67108955, 67108955);
		GridIconLoader.getInstance(activity).setImage(gridIcon3, 67108935, 67108935, 67108935);

		GridIconLoader.getInstance(activity).setImage(gridIcon0, 67108979, 67108979, 67108979);
		GridIconLoader.getInstance(activity).setImage(gridIcon4, 67108958, 67108958, 67108958);
		GridIconLoader.getInstance(activity).setImage(gridIcon2, 67108989, 67108989, 67108989);

		msgPanel.setVisibility(View.VISIBLE);

		FloatEventReporter.report("360FloatSdk_show_msg", packageName,
				activity.getApplicationContext());
		FloatEventReporter.report("360FloatSdk_show_paysale", packageName,
				activity.getApplicationContext());
		FloatEventReporter.report("360FloatSdk_show_gift", packageName,
				activity.getApplicationContext());
		FloatEventReporter.report("360FloatSdk_show_service", packageName,
				activity.getApplicationContext());

		bindGridItems(data);
		gridItem1.setOnClickListener(gridClick);
		gridItem2.setOnClickListener(gridClick);
		gridItem3.setOnClickListener(gridClick);
		floatMsgEntry.setOnClickListener(gridClick);
		floatShopEntry.setOnClickListener(gridClick);
		serviceEntry.setOnClickListener(gridClick);
		memberCenterText.setOnClickListener(gridClick);
		serviceIcon.setOnClickListener(gridClick);
		paysaleEntry.setOnClickListener(gridClick);
		gridItem2.setOnClickListener(gridClick);
		shopEntry.setOnClickListener(gridClick);
		paysaleEntry.setOnClickListener(gridClick);
		giftText.setText("福利大放送");
		// The first grid label becomes the wallet text only when the wallet is enabled, and this
		// replaces whatever bindGridItems set.
		if (AccountHelper.isWalletEnabled()) {
			gridText0.setText("钱包");
		}

		// Without VIP info the avatar, name, member icons and switch icon keep their earlier
		// state.
		VipInfo vipInfo = data.getVipInfo();
		if (vipInfo != null) {
			CacheImageLoader.getInstance(activity.getApplicationContext()).loadImage(
					vipInfo.getAvatarUrl(), avatarView, true);
			memberFrame.setOnClickListener(memberClick);
			headUrl = vipInfo.getAvatarUrl();
			SupportLog.info("PersonalActivity", "mHeadUrl = " + headUrl);
			vipBadge.setVisibility(View.VISIBLE);
			nameText.setText(TextUtils.isEmpty(vipInfo.getNickName()) ? AccountHelper.getUserName()
					: vipInfo.getNickName());
			memberCenterText.setText("会员中心");
			StatUtils.onEvent(activity, "360sdk_vip_report_mem_center_show");
			subText.setVisibility(View.GONE);
			if (imageLoader == null) {
				imageLoader = StateDrawableBinder.getInstance(activity);
			}

			if (!TextUtils.isEmpty(vipInfo.getMemberIconUrl())) {
				memberIcon.setVisibility(View.VISIBLE);
				imageLoader.bind(memberIcon, vipInfo.getMemberIconUrl(),
						0, 0, 0);
				memberIcon.setOnClickListener(gridClick);
				memberUrl = vipInfo.getMemberUrl();
				memberIconUrl = vipInfo.getMemberIconUrl();
				HashMap<String, String> extParam = new HashMap<String, String>();
				extParam.put("icou_url", vipInfo.getMemberIconUrl());
				extParam.put("url", vipInfo.getMemberUrl());
				StatUtils.onEvent(activity, "360sdk_vip_report_mem_show", extParam);
			}

			if (!TextUtils.isEmpty(vipInfo.getPaidMemberIconUrl())) {
				paidMemberIcon.setVisibility(View.VISIBLE);
				CacheImageLoader.getInstance(activity.getApplicationContext()).loadImage(
						vipInfo.getPaidMemberIconUrl(), paidMemberIcon, true);
				paidMemberIcon.setOnClickListener(gridClick);
				paidMemberUrl = vipInfo.getPaidMemberUrl();
				paidMemberIconUrl = vipInfo.getPaidMemberIconUrl();
				HashMap<String, String> extParam = new HashMap<String, String>();
				extParam.put("icou_url", vipInfo.getPaidMemberIconUrl());
				extParam.put("url", vipInfo.getPaidMemberUrl());
				StatUtils.onEvent(activity, "360sdk_vip_report_paid_mem_show", extParam);
			}
			if (CPCallBackMgr.getMatrixCallBack() != null) {
				if (activity != null) {
					StatUtils.onEvent(activity, "360sdk_login_switch_account_personal_show");
				}
				switchAccountIcon.setVisibility(View.VISIBLE);
			}
		}

		// A pending paysale item shows only its own dot; the message, service and gift dots are
		// checked only when there is no paysale item.
		if (ServiceStatus.getInstance(activity).hasNewPaysale()) {
			paysaleDot.setVisibility(View.VISIBLE);
		} else {
			if (ServiceStatus.getInstance(activity).hasNewSystemMessage()) {
				systemMsgDot.setVisibility(View.VISIBLE);
			}
			if (ServiceStatus.getInstance(activity).hasNewServiceMessage()) {
				serviceDot.setVisibility(View.VISIBLE);
			}
			if (ServiceStatus.getInstance(activity).hasNewGift()) {
				giftDot.setVisibility(View.VISIBLE);
			}
		}
		adapter.setData(data.getListItems());
	}

	/**
	 * Shows the login prompt and the tap-to-login texts; views revealed by an earlier logged-in
	 * result are not hidden here.
	 */
	private void showLoggedOut() {
		loginPrompt.setVisibility(View.VISIBLE);
		nameText.setText("点击登录");
		subText.setClickable(false);
		subText.setText("登录后享受更多私人定制的服务");
	}

	/**
	 * Besides switching to the error view, it toasts, so every failed load is announced even when
	 * the error view is hidden behind the list.
	 */
	public void showLoadFailed() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		ToastUtil.showWithGravity(activity.getApplicationContext(), "数据获取失败，请稍后再试...",
				Gravity.BOTTOM);
	}

	/**
	 * Returns silently if any name is empty. The intent is explicit, with the component in
	 * packWhoLaunch, and carries the wrapped JSON as "params" and the target package as
	 * "pkg_name".
	 */
	public void launchActivity(String packgename, String packWhoLaunch, String activityName,
							   String paramJson) {
		if (TextUtils.isEmpty(packgename) || TextUtils.isEmpty(packWhoLaunch)
				|| TextUtils.isEmpty(activityName)) {
			return;
		}
		FloatLog.log("PersonalActivity", "packgename:[" + packgename + "] ." + "activityName:["
				+ activityName + "] . paramJson:[" + paramJson + "]");
		Intent intent = new Intent();
		intent.putExtra("params", paramJson);
		intent.putExtra("pkg_name", packgename);
		intent.setComponent(new ComponentName(packWhoLaunch, activityName));
		activity.startActivity(intent);
	}

	/**
	 * Created lazily in showLoggedInView before the member icon is bound.
	 */
	StateDrawableBinder imageLoader = null;

	/**
	 * Icon URLs kept from the last logged-in view so click stats can report them with the member
	 * links.
	 */
	private String memberIconUrl = null;
	private String paidMemberIconUrl = null;

	/**
	 * Handles phone-bind results: only state 1700 reloads the personal data, and states 0, 1500,
	 * 1600 and any other value are ignored. A broadcast without extras throws inside the try and
	 * is printed.
	 */
	protected BroadcastReceiver bindReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				Bundle bundle = intent.getExtras();
				@SuppressWarnings("unused")
				String pcCode = bundle.getString("pc_error_code");
				@SuppressWarnings("unused")
				String ucCode = bundle.getString("uc_error_code");
				@SuppressWarnings("unused")
				String errorMsg = bundle.getString("error_msg");
				int state = bundle.getInt("bind_state");
				switch (state)
				{
					case 0:
						break;
					case 1500:
						break;
					case 1600:
						break;
					case 1700:// 刷新数据

						loadPersonalInfo();
						break;
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reads SIM numbers and, when at least two entries come back, drops the first two characters
	 * of each entry longer than two characters before asking QcoinUtil to bind a phone. The
	 * "mg_is_caller" tag passed along matches the suffix of the action bindReceiver listens for.
	 * With no network it only toasts.
	 */
	protected View.OnClickListener bindPhoneClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			try
			{
				String mobile0 = null;
				String mobile1 = null;
				if (!ViewUtil.isNetworkAvailable(activity)) {
					ToastUtil.showWithGravity(activity, "网络环境不通，请检查后重试", Gravity.BOTTOM);
				}else {
					String[] mobiles = SimInfoReader.readSimInfo();
					if (null != mobiles && mobiles.length >= 2)
					{
						if (!TextUtils.isEmpty(mobiles[0]) && mobiles[0].length() > 2)
						{
							mobile0 = mobiles[0].substring(2);
						}
						if (!TextUtils.isEmpty(mobiles[1]) && mobiles[1].length() > 2)
						{
							mobile1 = mobiles[1].substring(2);
						}
						QcoinUtil.bindPhoneNunmber(activity, AccountHelper.getQid(),
								mobile0, mobile1, "mg_is_caller", "绑定手机号可以找到更多好友，还能用于找回密码哦~",
								"绑定手机号需要短信确认，验证码已下发至", (String) null);
					}
				}

			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	};
}
