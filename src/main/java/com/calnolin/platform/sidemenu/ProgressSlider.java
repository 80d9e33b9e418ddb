/*
 * Shows a panel on the activity's content frame that slides in with either a progress bar and
 * count or a plain message, all held in static fields. init inflates the layout on the UI thread
 * and keeps it at near-zero alpha; 80 ms later PositionAfterViewLoad reads the width of
 * progress_bar_bg and PositionProgressSliderInitial shifts the panel aside by that width. The two
 * show methods fill the texts, slide the panel from the start to the end position and post
 * HideProgress on the shared handler after 3 seconds, which slides it back and calls
 * SideMenu.ShowSlideMenu. ResetViewHandles removes the view and drops the references, so init must
 * run again before anything can be shown.
 */
package com.calnolin.platform.sidemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradaza.cywjavalib.CYWActivity;
import com.bradaza.cywjavalib.CYWUtil;

public class ProgressSlider {
    public static View progressSliderView ;
    public static float progressSliderStartPos;
    public static float progressSliderEndPos;
    public static Handler handler;
    static ProgressBar progressBar;
    static TextView questDescription;
    static TextView progressText;
    static TextView messageText;
    static float mSlideMovementLength;
    /**
     * Evaluated when the class first loads, so CYWUtil must already hold a context by then.
     */
    static float mMovementOffset = ConvertToPixels(CYWUtil.GetInstance().GetContext().getResources().getDimension(R.dimen._32sdp));

    /**
     * Treats the argument as dp and scales it by the screen density; at a density of 2.0, 16
     * becomes 32.
     */
    public static float ConvertToPixels(float dims) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dims, CYWUtil.GetInstance().GetContext().getResources().getDisplayMetrics());
    }

    public static void PositionProgressSliderInitial() {
        // Records where the panel sits before any slide; this resting place becomes the end point
        // that the show methods animate to.
        progressSliderEndPos = progressSliderView.getX();

        // Moves the panel aside by the measured width in 20 ms, and the listener then pins the
        // final position exactly.
        ObjectAnimator animx = ObjectAnimator.ofFloat(progressSliderView, "translationX", mSlideMovementLength);
        animx.setDuration(20);
        animx.setInterpolator(new OvershootInterpolator());
        animx.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // With an end position of 0 and a width of 300, the start position becomes 300, so
                // the panel sits one background width away from its resting place.
                progressSliderStartPos = progressSliderEndPos + mSlideMovementLength;
                progressSliderView.setX(progressSliderStartPos);
            }
        });

        animx.start();
    }

    static void MoveOutProgressSlider() {
        // Runs over 500 ms from the start position to the end position, which slides the panel
        // into view.
        final ObjectAnimator animation = ObjectAnimator.ofFloat(progressSliderView, "translationX", progressSliderStartPos,
                progressSliderEndPos);
        animation.setDuration(500);
        final Runnable r = new Runnable() {
            public void run() {
                if (progressSliderView != null) {
                    progressSliderView.bringToFront();
                }
                animation.start();
            }
        };
        ((CYWActivity) (CYWUtil.GetInstance().GetContext())).runOnUiThread(r);
    }

    static void MoveInProgressSlider() {
        final ObjectAnimator animation = ObjectAnimator.ofFloat(progressSliderView, "translationX", progressSliderEndPos,
                progressSliderStartPos);
        animation.setDuration(500);
        final Runnable r = new Runnable() {
            public void run() {
                animation.start();
            }
        };
        ((CYWActivity) (CYWUtil.GetInstance().GetContext())).runOnUiThread(r);
    }

    static void ResetViewHandles() {
        final Runnable r = new Runnable() {
            public void run() {
                if (progressSliderView!=null) {
                    ((FrameLayout) ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(android.R.id.content)).removeView(progressSliderView);
                }
                // Once these are null, ShowSlideMenuProgress's guard skips its text updates until
                // init runs again.
                progressSliderView = null;
                progressBar = null;
                questDescription = null;
                progressText = null;
            }
        };
        ((CYWActivity) (CYWUtil.GetInstance().GetContext())).runOnUiThread(r);

    }

    public static void init() {
        final Runnable r = new Runnable() {
            public void run() {
                FrameLayout layout = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(android.R.id.content);
                // Created on the UI thread, so the delayed hides posted to it also run there.
                handler = new Handler();
                progressSliderView = CYWActivity._activity.getLayoutInflater().inflate(R.layout.native_progress_bar, null);
                layout.addView(progressSliderView);
                progressBar = progressSliderView.findViewById(R.id.quest_progress_meter);
                questDescription = progressSliderView.findViewById(R.id.quest_description_text);
                progressText = progressSliderView.findViewById(R.id.progress_text);
                messageText = progressSliderView.findViewById(R.id.message_text);

                /* Nearly invisible until it has been positioned. */
                progressSliderView.setAlpha(0.01f);

                /* Positioning the view after a short delay. */
                final Handler handler = new Handler();
                // The delay gives the layout pass time to run; before it, progress_bar_bg would
                // report a width of zero.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PositionAfterViewLoad();
                    }
                }, 80);
            }
        };

        ((CYWActivity) (CYWUtil.GetInstance().GetContext())).runOnUiThread(r);
    }

    static  public void EnableProgressSlider() {
        final Runnable r = new Runnable() {
            public void run() {
                if (progressSliderView != null) {
                    progressSliderView.setAlpha(1.0f);
                }
            }
        };
        ((CYWActivity) (CYWUtil.GetInstance().GetContext())).runOnUiThread(r);
    }

    static void PositionAfterViewLoad() {
        // When the background view is missing, the panel is left unpositioned at 0.01 alpha.
        if (((CYWActivity) (CYWUtil.GetInstance().GetContext())).findViewById(R.id.progress_bar_bg) == null) {
            return;
        }

        final Runnable r = new Runnable() {
            public void run() {
                mSlideMovementLength = ((CYWActivity) (CYWUtil.GetInstance().GetContext())).findViewById(R.id.progress_bar_bg).getWidth();
                PositionProgressSliderInitial();
            }
        };

        ((CYWActivity) (CYWUtil.GetInstance().GetContext())).runOnUiThread(r);
    }

    static public void ShowSlideMenuProgress(final String progressMsg, final String maxlimit, final String progress, final float percentage) {
        try {
            final Runnable r = new Runnable() {
                public void run() {
                    if (progressSliderView != null) {
                        progressSliderView.setAlpha(1.0f);
                        progressSliderView.bringToFront();
                        questDescription.setText(progressMsg);
                        progressBar.setVisibility(View.VISIBLE);
                        // The fraction is scaled and truncated, so 0.456 becomes 45.
                        progressBar.setProgress((int) (percentage * 100));
                        // Shown as progress over limit, for example "3/10".
                        progressText.setText(progress + "/" + maxlimit);
                    }

                    SideMenu.HideSlideMenu();
                    MoveOutProgressSlider();
                    // The handler stays null until init's runnable has run, and in that case no
                    // automatic hide is scheduled.
                    if(handler != null) {
                        // An earlier show's hide is dropped, so the slider stays its full time.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HideProgress();
                            }
                        }, 3000);
                    }
                }
            };
            ((CYWActivity) (CYWUtil.GetInstance().GetContext())).runOnUiThread(r);
        } catch (Exception e) {
            // runOnUiThread runs the runnable at once when called from the UI thread, and only
            // then do exceptions from inside it reach this catch.
            Log.e("ExceptionCaught", e.getLocalizedMessage());
        }
    }

    /**
     * Reached from the 3-second callback, so it runs on the UI thread; calling it directly also
     * slides the panel back and shows the side menu.
     */
    static public void HideProgress() {
        MoveInProgressSlider();
        SideMenu.ShowSlideMenu();
    }

    static public void ShowSlideMenuMessageBoxWithMsg(final String message) {
        final Runnable r = new Runnable() {
            public void run() {
                // Clears the progress fields and sets the bar to INVISIBLE, so it keeps its space.
                // Unlike ShowSlideMenuProgress, this method does not hide the side menu.
                messageText.setText(message);
                questDescription.setText("");
                if ( progressSliderView != null) {
                    progressSliderView.bringToFront();
                }
                progressBar.setVisibility(View.INVISIBLE);
                progressText.setText("");
                MoveOutProgressSlider();
                // Drops an earlier pending hide, so each new message gets its full 3 seconds.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HideProgress();
                    }
                }, 3000);
            }
        };

        ((CYWActivity) (CYWUtil.GetInstance().GetContext())).runOnUiThread(r);
    }
}
