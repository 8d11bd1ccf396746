/*
 * Shows the outcome page of the mobile-password flow, using the SetMPProcessModel passed in the
 * launch intent. Every back press and goBack lead to handleExit. handleExit reports the result
 * through ExitHelper with the model's reset flag and exit target, then closes the flow's
 * activities from its start tag.
 */
package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.listener.MimaSetResultListener;
import com.zentero.qcoinpay.payview.page.MimaSetResultPage;
import com.zentero.qcoinpay.utils.ExitHelper;

/**
 * 手机密码结果状态页
 * 
 */
public class MimaSetResultAct implements ActView, MimaSetResultListener {
	private QcoinActivity mContainer;
	private MimaSetResultPage mMainPage;
	private SetMPProcessModel mModel;
	
	public MimaSetResultAct(QcoinActivity container) {
		mContainer = container;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMainPage = new MimaSetResultPage(mContainer, this);
		mContainer.setContentView(mMainPage.getRootFrame());
		
		Bundle bundle = mContainer.getIntent().getExtras();
		// handleExit relies on this model, so the launch intent must carry it.
		mModel = bundle.getParcelable("set_mp_process_model");
		
	}

	@Override
	public void onResume() {
		// The scroll to the top is delayed 200 ms, here on each resume and again after each
		// configuration change.
		autoScrollToTop(200);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onFinish() {
		if (mMainPage != null && mMainPage.isProgressShowing()) {
			mMainPage.dismissProgress();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// A first back press always exits with a result; unlike the other steps, no dialog or
		// keyboard is checked.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			bRet = true;
		}
		return bRet;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.onConfigChanged(newConfig);
		autoScrollToTop(200);
	}
	
	private void autoScrollToTop(int delay) {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mMainPage.scrollToTop();
			}
		}, delay);
	}

	@Override
	public void goBack() {
		handleExit();
	}
	
	@Override
	public void handleExit() {
		ExitHelper.exitWithResult(mContainer, mModel.isReset(), mModel.getExitTarget());
		QcoinActivity.finishActivities(mModel.getStartTag(), mModel.getKeepStart());
	}
}
