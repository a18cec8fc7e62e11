/*
 * Fakes an ad SDK on the main looper: init succeeds only when an activity and a non-empty appId
 * are given. loadAd, unless the ad is cancelled before its post runs, reports a request, then
 * error 1 before init, error 2 without an activity, or ready. A welcome ad shows at once and ticks
 * 3000, 2000 and 1000 ms before closing itself. showAd fills the container (a banner 50 dp high)
 * or a full-screen dialog. Each ad closes once; destroyAd or an unshown ad closes silently, and a
 * video reports completion before its close.
 */
package cn.sirius.nga;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sirius.nga.properties.NGABannerController;
import cn.sirius.nga.properties.NGABannerProperties;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAWelcomeListener;
import cn.sirius.nga.properties.NGAWelcomeProperties;
import cn.sirius.nga.properties.NGAdProperties;

import java.util.Map;

/**
 * Stand-in for the NGA ad SDK: init needs an app id; a loaded ad is a plain placeholder ("AD" on
 * dark blue) put in the request's container, or in a full-screen dialog with a close button.
 * Callbacks run on the main thread.
 */
public class NGASDK {
    public interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }

    private volatile boolean inited;

    NGASDK() {
    }

    private static void post(Runnable r, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delay);
    }

    public void init(final Activity activity, final Map<String, Object> args, final InitCallback callback) {
        post(() -> {
            Object appId = args == null ? null : args.get("appId");
            if (activity == null || appId == null || "".equals(appId)) {
                callback.fail(new IllegalArgumentException("appId or activity missing"));
            } else {
                inited = true;
                callback.success();
            }
        }, 0);
    }

    public void loadAd(final NGAdProperties<?> p) {
        final Ad ad = new Ad(p);
        post(() -> {
            if (ad.cancelled) {
                return;
            }
            p.listener.onRequestAd();
            if (!inited) {
                p.listener.onErrorAd(1, "sdk not initialised");
            } else if (p.activity == null) {
                p.listener.onErrorAd(2, "no activity");
            } else {
                p.listener.onReadyAd(ad);
                // A welcome ad shows itself in its container and closes after a countdown.
                if (p instanceof NGAWelcomeProperties) {
                    ad.showAd();
                    ad.tick(3);
                }
            }
        }, 0);
    }

    private static class Ad implements NGABannerController, NGAInsertController, NGAVideoController {
        private final NGAdProperties<?> p;
        private View view;
        private Dialog dialog;
        private boolean shown, closed, cancelled;

        Ad(NGAdProperties<?> p) {
            this.p = p;
        }

        @Override
        public void showAd() {
            if (shown || closed) {
                return;
            }
            shown = true;
            Activity a = p.activity;
            TextView ad = new TextView(a);
            ad.setText("AD");
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(0xFF1A237E);
            ad.setGravity(Gravity.CENTER);
            ad.setOnClickListener(v -> p.listener.onClickAd());
            if (p.container != null) {
                int h = p instanceof NGABannerProperties ? (int) (50 * a.getResources().getDisplayMetrics().density) : -1;
                p.container.addView(ad, new ViewGroup.LayoutParams(-1, h));
                view = ad;
            } else {
                FrameLayout box = new FrameLayout(a);
                box.addView(ad);
                Button close = new Button(a);
                close.setText("X");
                close.setOnClickListener(v -> close(true));
                box.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
                dialog = new Dialog(a, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(box);
                dialog.setCancelable(false);
                dialog.show();
            }
            p.listener.onShowAd();
        }

        private void tick(final int seconds) {
            if (closed) {
                return;
            }
            if (seconds == 0) {
                close(true);
                return;
            }
            ((NGAWelcomeListener) p.listener).onTimeTickAd(seconds * 1000L);
            post(() -> tick(seconds - 1), 1000);
        }

        // Takes the ad off the screen; with tell, a shown ad reports its close (a video its end first).
        private void close(boolean tell) {
            if (closed) {
                return;
            }
            closed = true;
            if (view != null) {
                p.container.removeView(view);
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            if (tell && shown) {
                if (p.listener instanceof NGAVideoListener) {
                    ((NGAVideoListener) p.listener).onCompletedAd();
                }
                p.listener.onCloseAd();
            }
        }

        @Override
        public void closeAd() {
            close(true);
        }

        @Override
        public void destroyAd() {
            close(false);
        }

        @Override
        public void cancelAd() {
            cancelled = true;
        }
    }
}
