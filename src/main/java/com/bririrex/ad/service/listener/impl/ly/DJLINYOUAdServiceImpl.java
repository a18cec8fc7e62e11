/*
 * Serves splash, banner and interstitial ads as locally drawn placeholder views only when the
 * framework's debug flag is on; with it off, each of those calls reports failure to its listener
 * with a fixed message, and video requests always fail. Splash and banner views go into containers
 * owned by the caller or the activity, while the interstitial sits in a non-cancelable dialog. Two
 * fields carry state between calls: the current banner view, which fetchBannerAD replaces and
 * hideBannerAD detaches, and the splash countdown timer, which the splash tap handlers cancel and
 * clear. Listeners are optional and null-checked before each callback.
 */
package com.bririrex.ad.service.listener.impl.ly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririrex.ad.AdWorkerFactory;
import com.bririrex.ad.util.Logger;
import com.bririrex.ad.util.CommonUtils;
import com.bririrex.ad.listener.IBannerADListener;
import com.bririrex.ad.listener.IInterstialADListener;
import com.bririrex.ad.listener.ISplashADListener;
import com.bririrex.ad.listener.IVideoADListener;
import com.bririrex.ad.model.TypeScreenOrientation;
import com.bririrex.ad.service.listener.IAdServiceListener;

import java.io.IOException;
import java.io.InputStream;

public class DJLINYOUAdServiceImpl implements IAdServiceListener {


    /**
     * Lazy holder: the single instance is built the first time getInstance runs.
     */
    static class InstanceHolder {
        private static final DJLINYOUAdServiceImpl instance = new DJLINYOUAdServiceImpl();
    }

    public static DJLINYOUAdServiceImpl getInstance() {
        return InstanceHolder.instance;
    }

    private DJLINYOUAdServiceImpl() {
    }

    /**
     * Only logs the debug flag; no ad SDK is set up, so the fetch calls depend on nothing done
     * here.
     */
    @Override
    public void initAD(Activity act, Bundle bundle) {
        Logger.info("isDebug:" + AdWorkerFactory.getInstance().isDebug());
    }

    @Override
    public void fetchSplashAD(final Activity act, ViewGroup adContainer, TypeScreenOrientation screenOrientation, final ISplashADListener splashADListener) {
        // The whole placeholder splash is built only in debug mode; otherwise the listener gets
        // onAdFaile and the container is left untouched.
        if (AdWorkerFactory.getInstance().isDebug()) {
            FrameLayout frameLayout = new FrameLayout(act);
            frameLayout.setBackgroundColor(Color.RED);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            //renderView
            TextView tv = new TextView(act);
            tv.setText("没错这就是闪屏");
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(30);
            tv.setGravity(Gravity.CENTER);
            frameLayout.addView(tv);

            // Semi-transparent skip badge pinned to the top-right corner of the splash, 20 px in
            // from each edge; padding and margins are raw pixels, not dips.
            LinearLayout ll = new LinearLayout(act);
            ll.setBackgroundColor(Color.parseColor("#88000000"));
            ll.setPadding(15, 10, 15, 10);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.RIGHT;
            params.topMargin = 20;
            params.rightMargin = 20;
            ll.setLayoutParams(params);
            final TextView textView = new TextView(act);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(18);
            textView.setText("跳过 5");
            ll.addView(textView);

            // Six-second countdown ticking each second; onTick shows whole seconds left by integer
            // division, so 4500 ms remaining shows 4. The timer is kept in the field so both tap
            // handlers can cancel it; when it runs out, onFinish closes the splash through the
            // listener.
            timer = new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    textView.setText("跳过 " + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    textView.setText("跳过 0");
                    if (splashADListener != null) {
                        splashADListener.onAdClose(null);
                    }
                }
            };
            timer.start();
            // Tapping the skip badge stops the countdown first, so onFinish cannot send a second
            // onAdClose later, then closes the splash. Because the badge has its own click
            // listener, this tap does not reach the frame's handler.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (splashADListener != null) {
                        splashADListener.onAdClose(null);
                    }
                }
            });

            // A tap anywhere else on the splash counts as an ad click: it stops the countdown,
            // sends onAdClicke then onAdClose, and opens the system screen for this package's
            // draw-over-other-apps permission, with request code 100 so the result arrives in the
            // activity's onActivityResult.
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (splashADListener != null) {
                        splashADListener.onAdClicke(null);
                        splashADListener.onAdClose(null);
                    }
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + act.getPackageName()));
                    act.startActivityForResult(intent, 100);

                }
            });

            frameLayout.addView(ll);
            // The frame fills the caller's container; onAdShow is sent right after it is added,
            // with the countdown already running.
            adContainer.addView(frameLayout, layoutParams);
            if (splashADListener != null) {
                splashADListener.onAdShow(null);
            }
        } else {
            if (splashADListener != null) {
                splashADListener.onAdFaile("暂无闪屏广告", null);
            }
        }
    }

    @Override
    public void fetchBannerAD(final Activity act, int leftMargin, int topMargin, int width, int height, int duration, boolean isShowClose, Bundle extraOption, final IBannerADListener bannerADListener) {
        // Outside debug mode the banner fails at once, and any banner already shown stays as it
        // is.
        if (!AdWorkerFactory.getInstance().isDebug()) {
            if (bannerADListener != null) {
                bannerADListener.onAdFaile("暂无banner广告", null);
            }
            return;
        }

        // Detaching the previous banner first keeps repeated calls from stacking banners, since
        // the field is about to point at the new view and the old one could no longer be reached.
        if (bannerFrameLayout != null && bannerFrameLayout.getParent() != null) {
            ((ViewGroup) bannerFrameLayout.getParent()).removeView(bannerFrameLayout);
        }
        bannerFrameLayout = new FrameLayout(act);
        bannerFrameLayout.setBackgroundColor(Color.RED);
        // Width, height and margins are raw pixels and place the banner from the top-left of the
        // activity's content area.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width,
                height
        );
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        bannerFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerADListener != null) {
                    bannerADListener.onAdClick(null);
                }
            }
        });
        // The close button is optional. If opening the asset throws, the error is only printed and
        // the banner is still shown without a close button; the stream is closed in finally either
        // way.
        if (isShowClose) {
            InputStream imageStream = null;
            try {
                ImageView closeImageView = new ImageView(act);
                imageStream = act.getResources().getAssets().open("ly_ui_button_close.png");
                closeImageView.setImageBitmap(BitmapFactory.decodeStream(imageStream));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        CommonUtils.dipToPx(act, 30),
                        CommonUtils.dipToPx(act, 30)
                );
                layoutParams.gravity = Gravity.RIGHT;
                closeImageView.setLayoutParams(layoutParams);

                bannerFrameLayout.addView(closeImageView);
                // Closing removes the banner and clears the field, so a later hideBannerAD finds
                // nothing to detach and the next fetchBannerAD starts fresh.
                closeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ViewGroup) bannerFrameLayout.getParent()).removeView(bannerFrameLayout);
                        bannerFrameLayout = null;
                        if (bannerADListener != null) {
                            bannerADListener.onAdClose(null);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // addContentView lays the banner over the activity's existing content rather than into a
        // caller-given container.
        act.addContentView(bannerFrameLayout, params);

        if (bannerADListener != null) {
            bannerADListener.onAdShow(null);
        }
    }

    /**
     * Video is reported as unsupported, and fetchVideoAD fails every request whatever the debug
     * flag.
     */
    @Override
    public boolean isSupportVideo() {
        return false;
    }

    @Override
    public void fetchVideoAD(Activity act, Bundle extraOption, IVideoADListener videoADListener) {
        if (videoADListener != null) {
            videoADListener.onAdFaile("暂无视频广告", null);
        }
    }

    @Override
    public boolean isSupportJump2MainActivity() {
        return false;
    }

    /**
     * Splash is reported as supported; whether anything shows is still decided by the debug flag
     * inside fetchSplashAD.
     */
    @Override
    public boolean isSupportSplash() {
        return true;
    }

    /**
     * Only detaches the view; the field keeps the reference, and the next fetchBannerAD builds a
     * new banner rather than reattaching this one.
     */
    @Override
    public void hideBannerAD(Activity act) {
        if (bannerFrameLayout != null && bannerFrameLayout.getParent() != null) {
            ((ViewGroup) bannerFrameLayout.getParent()).removeView(bannerFrameLayout);
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void fetchInterstialAD(final Activity act, Bundle extraOption, final IInterstialADListener interstialADListener) {
        // Debug mode shows a 250 by 250 dip red placeholder, padded 15 dip, centred in a dialog;
        // otherwise the listener gets onAdFaile.
        if (AdWorkerFactory.getInstance().isDebug()) {
            final Dialog dialog = new Dialog(act);

            // 最外层父布局
            RelativeLayout relativeLayout = new RelativeLayout(act);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayout.setLayoutParams(layoutParams);

            ImageView ivMain = new ImageView(act);
            ivMain.setBackgroundColor(Color.RED);
            ivMain.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            RelativeLayout.LayoutParams imageLayoutParams =
                    new RelativeLayout.LayoutParams(
                            CommonUtils.dipToPx(act, 250), CommonUtils.dipToPx(act, 250));
            ivMain.setPadding(CommonUtils.dipToPx(act, 15), CommonUtils.dipToPx(act, 15), CommonUtils.dipToPx(act, 15), CommonUtils.dipToPx(act, 15));
            imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivMain.setLayoutParams(imageLayoutParams);
            // The close button anchors to this id through ALIGN_RIGHT, so the id must be set
            // before that rule is added.
            ivMain.setId(ID);
            ivMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interstialADListener != null) {
                        interstialADListener.onAdClick(null);
                    }
                }
            });
            relativeLayout.addView(ivMain);

            InputStream imageStream = null;
            try {
                ImageView closeImageView = new ImageView(act);
                imageStream = act.getResources().getAssets().open("ly_ui_button_close.png");
                closeImageView.setImageBitmap(BitmapFactory.decodeStream(imageStream));
                RelativeLayout.LayoutParams closeLayoutParams =
                        new RelativeLayout.LayoutParams(CommonUtils.dipToPx(act, 30), CommonUtils.dipToPx(act, 30));
                // Right-aligns the 30 dip close button with the placeholder image; vertically it
                // stays at the top of the layout.
                closeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, ivMain.getId());

                closeImageView.setLayoutParams(closeLayoutParams);

                relativeLayout.addView(closeImageView);
                // With setCancelable(false) below ignoring back presses and outside taps, this
                // button is the way the dialog closes; it dismisses the dialog if still showing
                // and then sends onAdClose.
                closeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (interstialADListener != null) {
                            interstialADListener.onAdClose(null);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            dialog.setContentView(relativeLayout);

            // 透明背景
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            dialog.setCancelable(false);
            dialog.show();
            if (interstialADListener != null) {
                interstialADListener.onAdShow(null);
            }
        } else {
            if (interstialADListener != null) {
                interstialADListener.onAdFaile("暂无插屏广告", null);
            }
        }

    }

    /**
     * Fixed view id for the placeholder image; it only needs to be unique within the dialog's
     * layout.
     */
    private static final int ID = 100000;
    /**
     * The banner currently owned by this object, attached or only detached by hideBannerAD; null
     * before the first banner and after its close button is tapped.
     */
    private FrameLayout bannerFrameLayout;
    /**
     * Countdown of the latest splash; set by fetchSplashAD, cancelled and nulled by either splash
     * tap, and left in place after it finishes on its own.
     */
    private CountDownTimer timer;




}
