/*
 * A small centred loading indicator: a fixed 20 dp ring with a spinner image on top that rotates
 * while the indicator is shown. show() sets the spinner's drawable and starts the endless
 * rotation; hide() stops it and hides the whole view.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.support.drawable.StateDrawableBinder;

public class CustProgressBar extends FrameLayout {
    private ImageView spinner;
    private Context context;

    public CustProgressBar(Context ctx, String message) {
        super(ctx);
        this.context = ctx;

        FrameLayout circle = new FrameLayout(ctx);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                DimenUtil.dip2px(ctx, 20f),
                DimenUtil.dip2px(ctx, 20f));
        lp.gravity = Gravity.CENTER;
        circle.setLayoutParams(lp);

        ImageView circleSpinner = new ImageView(ctx);
        circleSpinner.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        circleSpinner.setScaleType(ImageView.ScaleType.FIT_XY);
        // The fixed ring image sits underneath. The spinner added next draws on top of it in the
        // same frame.
        StateDrawableBinder.getInstance(ctx).setImage(circleSpinner, 0x40000037);

        circle.addView(circleSpinner);

        // -------------------- begin 转盘
        spinner = new ImageView(ctx);
        spinner.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        circle.addView(spinner);
        // -------------------- end 转盘
        addView(circle);

    }

    /**
     * Spins around the image's own centre, once per 1000 ms at constant speed, repeating until
     * hide clears it.
     */
    private void startSpinning() {
        StateDrawableBinder.getInstance(context).setBackground(spinner, 0x40000036);
        RotateAnimation anim = new RotateAnimation(0,360,1,0.5f,1,0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());
        spinner.setAnimation(anim);
    }

    /**
     * Each call sets a new animation, so calling it again restarts the rotation from 0 degrees.
     */
    public void show() {
        startSpinning();
        spinner.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        spinner.setVisibility(View.GONE);
        spinner.clearAnimation();
        setVisibility(View.GONE);
    }
}
