/*
 * Builds and drives a native side menu that is inflated into the activity's content frame and
 * slides in and out on the x axis. CreateSideMenu inflates the view and records the available
 * button types, EnableSlideMenuFeatureBtnType moves chosen types into the enabled list, and
 * SetSideMenu binds that list to a RecyclerView adapter. All state lives in static fields shared
 * by every method: the view handles, the two item lists, the closed and open x positions, and the
 * opened and shown flags. Open and close requests animate translationX and report taps to the
 * native layer on the GL thread. Badge, text, lock and animation updates rewrite the enabled list
 * and notify the adapter, always on the UI thread.
 */
package com.calnolin.platform.sidemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradaza.cywjavalib.CYWActivity;
import com.bradaza.cywjavalib.CYWUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;

public class SideMenu {

    /**
     * Created in CreateSideMenu and used by ShowSlideMenuToasterWithMsg to delay the toaster, so
     * the toaster can only be shown after a menu has been created.
     */
    static Handler handler = null;

    static LinearLayout toasterlayout;

    static TextView toastmsgtxt;

    /**
     * Starting badge count given to every new item built in CreateSideMenu and
     * EnableSlideMenuFeatureBtnType; it stays 0 unless other code changes it.
     */
    static int notficationcount = 0;
    static TextView notificationBadge = null;
    static ImageButton sideMenuArrowLeft = null;
    static ImageButton sideMenuArrowRight = null;

    static LinearLayout buttonholder1 = null;

    static RecyclerView sidemenuRecyclerview;
    static RecyclerView.LayoutManager layoutManager;
    /**
     * Every button type passed to CreateSideMenu; only types in this list can later be enabled.
     */
    static ArrayList<Sidemenuitem> sideMenuList = new ArrayList<>();
    /**
     * The buttons actually bound to the adapter, in the order they were enabled. Badge, text and
     * animation calls look up a type here by its index.
     */
    static ArrayList<Sidemenuitem> enabledSideMenuList = new ArrayList<>();
    static SidemenuAdapter sidemenuListAdapter = null;
    /**
     * The closed x of the menu, pushed right by mButtonTranslationLength so only the arrow shows.
     * sideMenuEndPos is the open x and is 0 after any open.
     */
    static float sideMenuStartPos;
    static float sideMenuEndPos;

    static Sidemenuitem sidemenuitem = null;

    /**
     * Holds the visibility seen just before the last ShowSlideMenu or HideSlideMenu call, as read
     * by GetSideMenuLastVisibleStatus.
     */
    static int sideMenuLastVisibleStatus;

    /**
     * Source retention means this annotation only marks int parameters that take the kButton
     * values below; it is gone from the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SideMenuButtonType {
    }

    static final int kButtonDailyQuest = 0;
    static final int kButtonTokenticket = 1;
    static final int kButtonTournamania = 2;

    /**
     * Milliseconds ShowAnimationInSlideMenu keeps the menu open before closing it; being public
     * and not final, callers can change it.
     */
    public static long durationForHideAfterAnimation = 3000;

    static final int kButtonOther = -1;

    /**
     * Declared pixel width of the sidemenutranslation image, read in GetSlideMenuSlidingLength; it
     * is the distance between the open and closed positions.
     */
    static float mButtonTranslationLength = 0;

    /**
     * sideMenuShown becomes true once the menu has been made visible and changes how
     * RefreshViewPosition places a new view. sideMenuOpened tracks whether the menu is slid open
     * and guards HandleNativeSideMenuOpen and HandleNativeSideMenuClose.
     */
    static boolean sideMenuShown = false;
    static boolean sideMenuOpened = false;

    /**
     * Per button type offsets from the recycler view's screen origin. X is subtracted from the
     * origin and Y is added to it by the getters below.
     */
    static HashMap<Integer, Float> buttonX = new HashMap<>();
    static HashMap<Integer, Float> buttonY = new HashMap<>();

    static RelativeLayout layout = null;

    static String viewName = "native_side_menu";
    static View sideMenuView = null;

    /**
     * Implemented in native code. Every call in this class is posted through runOnGLThread, so the
     * native side receives it on the GL thread.
     */
    static public native void nativeSideMenuButtonCallback(String button);

    static public native void nativeSideMenuTapCallback();

    /**
     * Walks up from v and sets both clip flags on each ViewGroup ancestor, stopping at the first
     * parent that is not a ViewGroup. The flags of v itself are left unchanged.
     */
    public static void setAllParentsClip(View v, boolean enabled) {
        while (v.getParent() != null && v.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v.getParent();
            viewGroup.setClipChildren(enabled);
            viewGroup.setClipToPadding(enabled);

            v = viewGroup;
        }
    }

    /**
     * Recursive: turns off clipChildren on v, when it is a ViewGroup, and then on each View
     * ancestor, so the view can draw outside its parents' bounds. A view with no parent returns
     * before anything is changed, and clipToPadding is not touched.
     */
    static void disableClipOnParents(final View v) {
        if (v.getParent() == null) {
            return;
        }

        if (v instanceof ViewGroup) {
            ((ViewGroup) v).setClipChildren(false);
        }

        if (v.getParent() instanceof View) {
            disableClipOnParents((View) v.getParent());
        }
    }

    /**
     * Called after the translation length is known and places the freshly laid out menu in its
     * closed position.
     */
    public static void PositionSideMenuInitial() {

        if (sideMenuView == null) {
            return;
        }
        // Whatever x the view has now is taken as the open position.
        sideMenuEndPos = sideMenuView.getX();

        // Move the menu out by the translation length so only the arrow stays visible.
        if (sideMenuStartPos > 0 && sideMenuStartPos != sideMenuView.getX() || sideMenuView.getX() == 0) {
            // && binds tighter than ||, so this runs when x is 0 or when a positive start differs
            // from x. With x 0 and a length of 120, start becomes 120 and the view moves to x 120.
            // On a repeat call with x already 120 and start 120, neither case holds and nothing
            // moves.
            sideMenuStartPos = sideMenuView.getX() + mButtonTranslationLength;
            sideMenuView.setX(sideMenuStartPos);
        }
    }

    /**
     * Screen x of a button is the recycler's left edge recorded in SetSideMenu minus that type's
     * stored offset. A type with no entry in buttonX makes the unboxing throw
     * NullPointerException.
     */
    public static float GetSideMenuTournamentButtonPositionX(@SideMenuButtonType int buttonType) {
        return SidemenuAdapter.sideMenuX - buttonX.get(buttonType);
    }

    /**
     * Same as the x getter, but the stored y offset is added to the recycler's top edge.
     */
    public static float GetSideMenuTournamentButtonPositionY(@SideMenuButtonType int buttonType) {
        return SidemenuAdapter.sideMenuY + buttonY.get(buttonType);
    }

    /**
     * Opens the menu on an arrow tap or when ShowAnimationInSlideMenu needs it. Unlike
     * HandleNativeSideMenuOpen, it does not check sideMenuOpened and it also tells the native
     * layer about the tap.
     */
    public static void HandleNativeSideMenuLeftClick() {

        // Looked up again because RefreshViewPosition may have re-inflated the menu. A toaster
        // still on screen starts fading so it does not cover the opened menu.
        toasterlayout = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.toasterlayout);
        if (toasterlayout != null && toasterlayout.getVisibility() == View.VISIBLE) {
            toasterinvisible();
        }

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeSideMenuTapCallback();
            }
        });

        // Set before the animation so the end listener places the view at x 0. The same field is
        // the start value of a later close.
        sideMenuEndPos = 0;

        // Animates from the closed offset to 0 over 500 ms with a slight overshoot. The animator
        // is built here but started on the UI thread below.
        final ObjectAnimator animation = ObjectAnimator.ofFloat(sideMenuView, "translationX", sideMenuStartPos, 0);
        animation.setDuration(500);
        animation.setInterpolator(new OvershootInterpolator(.8f));

        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the animation, the arrows swap: the left (open) arrow hides and the right
                // (close) arrow becomes visible and clickable. The badge hides while the menu is
                // open.
                sideMenuView.setX(sideMenuEndPos);
                sideMenuArrowLeft.setVisibility(View.INVISIBLE);
                sideMenuArrowRight.setClickable(true);
                sideMenuArrowRight.setVisibility(View.VISIBLE);
                if (notificationBadge != null)
                    notificationBadge.setVisibility(View.INVISIBLE);
            }
        });

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });

        // Set at once, not when the animation ends, so a close request made during the opening
        // animation is not ignored.
        sideMenuOpened = true;
    }

    /**
     * A guarded open with no native tap callback and no toaster handling; it does nothing while
     * sideMenuOpened is true.
     */
    public static void HandleNativeSideMenuOpen() {
        if (!sideMenuOpened) {

            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sideMenuEndPos = 0;

                    ObjectAnimator animation = ObjectAnimator.ofFloat(sideMenuView, "translationX", sideMenuStartPos, sideMenuEndPos);
                    animation.setDuration(500);

                    animation.setInterpolator(new OvershootInterpolator(.8f));
                    animation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            sideMenuView.setX(sideMenuEndPos);
                            sideMenuArrowLeft.setVisibility(View.INVISIBLE);
                            sideMenuArrowRight.setClickable(true);
                            sideMenuArrowRight.setVisibility(View.VISIBLE);
                            if (notificationBadge != null)
                                notificationBadge.setVisibility(View.INVISIBLE);
                        }
                    });
                    animation.start();
                }
            });
            sideMenuOpened = true;
        }
    }

    /**
     * If the menu has no toaster handle yet, the view is first rebuilt and shown the same way as
     * in ShowSlideMenu. Then, 80 ms later, the message appears fully opaque, stays for 10 s, and
     * fades over 9 s before being hidden.
     */
    public static void ShowSlideMenuToasterWithMsg(final String msgfortoast) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toasterlayout == null) {
                    // Re-inflates the menu view and resets all the view handles that the lines
                    // below depend on.
                    RefreshViewPosition();
                    SetSideMenu(enabledSideMenuList);
                    // Each pass overwrites the single shared badge, so the last enabled item's
                    // count is what remains. For counts 2 and 0 the badge reads "0".
                    for (int index = 0; index < enabledSideMenuList.size(); index++) {
                        int item_count = enabledSideMenuList.get(index).getButton_noticicationbadge();
                        if (item_count == 0)
                            notificationBadge.setText("0");
                        else {
                            String str = String.valueOf(item_count);
                            notificationBadge.setText(str);
                        }
                    }
                    // parseInt expects the badge text to hold a decimal integer. A zero count
                    // leaves the badge's visibility as it was.
                    if (Integer.parseInt((String) notificationBadge.getText()) > 0)
                        notificationBadge.setVisibility(View.VISIBLE);
                    sideMenuView.setVisibility(View.VISIBLE);
                    sideMenuShown = true;
                }
                // The 80 ms delay uses the handler from CreateSideMenu, which must already have
                // run or this call throws NullPointerException.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (toastmsgtxt != null)
                            toastmsgtxt.setText(msgfortoast);
                        // Alpha is reset to 1 because an earlier fade leaves it at 0.
                        toasterlayout.setAlpha(1f);
                        toasterlayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final ObjectAnimator slide = ObjectAnimator.ofFloat(toasterlayout, "alpha", 0f);
                                slide.setDuration(9000);
                                slide.start();
                                slide.setInterpolator(new OvershootInterpolator());
                                slide.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        toasterlayout.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }, 10000);
                    }
                }, 80);
            }
        });
    }

    /**
     * Fades the toaster to alpha 0 over 9 s and then hides it; the caller must have set
     * toasterlayout first.
     */
    private static void toasterinvisible() {
        final ObjectAnimator slide = ObjectAnimator.ofFloat(toasterlayout, "alpha", 0f);
        slide.setDuration(9000);
        slide.start();
        slide.setInterpolator(new OvershootInterpolator());
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                toasterlayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Closes the menu. As on the left-click path, the native tap callback runs on the GL thread.
     */
    public static void HandleNativeSideMenuRightClick() {
        // Looked up fresh so the end listener below writes to the badge of the current view, which
        // RefreshViewPosition may have replaced.
        notificationBadge = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.main_notification_badge);
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeSideMenuTapCallback();
            }
        });

        // The reverse of the open animation, from the open position back to the closed offset. The
        // overshoot interpolator here uses its default tension.
        final ObjectAnimator animation = ObjectAnimator.ofFloat(sideMenuView, "translationX", sideMenuEndPos, sideMenuStartPos);
        animation.setDuration(500);
        animation.setInterpolator(new OvershootInterpolator());
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After closing, the left arrow becomes the tappable one and the badge is shown
                // again when there is something to count.
                sideMenuView.setX(sideMenuStartPos);
                sideMenuArrowRight.setVisibility(View.INVISIBLE);
                sideMenuArrowLeft.setClickable(true);
                sideMenuArrowLeft.setVisibility(View.VISIBLE);

                if (enabledSideMenuList != null && enabledSideMenuList.size() > 0) {
                    // Only nonzero counts overwrite the badge, so it shows the last nonzero count.
                    // If all counts are 0, the badge keeps its previous text.
                    for (int index = 0; index < enabledSideMenuList.size(); index++) {
                        int button_count = enabledSideMenuList.get(index).getButton_noticicationbadge();
                        if (button_count != 0) {
                            String str = String.valueOf(button_count);
                            if (notificationBadge != null)
                                notificationBadge.setText(str);
                        }
                    }
                }
                if (notificationBadge != null && Integer.parseInt((String) notificationBadge.getText()) > 0)
                    notificationBadge.setVisibility(View.VISIBLE);

            }
        });

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });

        // Cleared before the animation runs so HandleNativeSideMenuOpen can act straight away.
        sideMenuOpened = false;
    }

    /**
     * The guarded close: it does nothing unless sideMenuOpened is true, and it does not call the
     * native tap callback.
     */
    public static void HandleNativeSideMenuClose() {

        if (sideMenuOpened) {
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This lookup runs on the UI thread, inside the posted runnable.
                    notificationBadge = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.main_notification_badge);

                    ObjectAnimator animation = ObjectAnimator.ofFloat(sideMenuView, "translationX", sideMenuEndPos, sideMenuStartPos);
                    animation.setDuration(500);
                    animation.setInterpolator(new OvershootInterpolator());
                    animation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            sideMenuView.setX(sideMenuStartPos);
                            sideMenuArrowRight.setVisibility(View.INVISIBLE);
                            sideMenuArrowLeft.setClickable(true);
                            sideMenuArrowLeft.setVisibility(View.VISIBLE);

                            if (enabledSideMenuList != null && enabledSideMenuList.size() > 0) {
                                for (int index = 0; index < enabledSideMenuList.size(); index++) {
                                    int button_count = enabledSideMenuList.get(index).getButton_noticicationbadge();
                                    if (button_count != 0) {
                                        String str = String.valueOf(button_count);
                                        if (notificationBadge != null)
                                            notificationBadge.setText(str);
                                    }
                                }
                            }
                            if (notificationBadge != null && Integer.parseInt((String) notificationBadge.getText()) > 0)
                                notificationBadge.setVisibility(View.VISIBLE);
                        }
                    });

                    animation.start();
                }
            });
            sideMenuOpened = false;
        }
    }

    /**
     * Handles a tap on one menu row: the menu closes and the row's tag string goes to the native
     * layer. A view with a null tag throws NullPointerException before anything happens.
     */
    public static void HandleNativeSideMenuElement(View view) {
        final String viewTag = view.getTag().toString();
        // The close also posts the tap callback to the GL thread, and that post is made before the
        // button callback's post below.
        HandleNativeSideMenuRightClick();

        // Pass the tag of the element to the native layer.
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeSideMenuButtonCallback(String.valueOf(viewTag));
            }
        });
    }

    /**
     * Shared listener that routes a row tap to HandleNativeSideMenuElement; it does not read the
     * click's view type.
     */
    static View.OnClickListener sideMenuBtnCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HandleNativeSideMenuElement(v);
        }
    };

    private static int mInitialOrientation = 0;

    /**
     * Builds the menu from scratch on the UI thread. Each string in smenu must parse as an int
     * button type, or NumberFormatException stops the build partway. Types only go into
     * sideMenuList, so the menu shows no buttons until EnableSlideMenuFeatureBtnType enables some.
     */
    public static void CreateSideMenu(final String[] smenu, final boolean afterFBReload) {
        Log.v("Side Menu", "CreateSideMenu");
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both lists are emptied first, so calling this again does not add the same types
                // twice.
                DestroySideMenu();
                mInitialOrientation = ((CYWActivity) CYWUtil.GetInstance().GetContext()).getRequestedOrientation();
                FrameLayout layout = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(android.R.id.content);

                // Clipping is turned off on the content frame so parts of the menu placed off its
                // edge can still draw.
                layout.setClipChildren(false);
                layout.setClipToPadding(false);

                handler = new Handler();

                // A menu made before is removed, so the lookups below find the new copy's children.
                layout.removeView(sideMenuView);
                sideMenuView = CYWActivity._activity.getLayoutInflater().inflate(R.layout.native_side_menu, null);
                layout.addView(sideMenuView);

                toasterlayout = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.toasterlayout);
                toastmsgtxt = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.message_toaster);

                // With afterFBReload set, the progress slider is not initialised again. Its view
                // must then already exist for the clip call below.
                if (!afterFBReload)
                    ProgressSlider.init();

                disableClipOnParents(ProgressSlider.progressSliderView);

                // Click handlers tie the left arrow to opening and the right arrow to closing.
                sideMenuArrowLeft = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.arrow_left_button);
                sideMenuArrowLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HandleNativeSideMenuLeftClick();
                    }
                });

                sideMenuArrowRight = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.arrow_right_button);
                sideMenuArrowRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HandleNativeSideMenuRightClick();
                    }
                });

                notificationBadge = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.main_notification_badge);
                // GONE until a badge count is set, so the badge takes no layout space at first.
                notificationBadge.setVisibility(View.GONE);

                for (int i = 0; i < smenu.length; i++) {
                    int button_index = Integer.parseInt(smenu[i]);
                    sidemenuitem = new Sidemenuitem(button_index, "", notficationcount);
                    sideMenuList.add(sidemenuitem);
                }

                // Kept invisible; ShowSlideMenu makes it visible only once enabled buttons exist.
                sideMenuView.setVisibility(View.INVISIBLE);

                // The 80 ms delay lets the new view be laid out before its width and position are
                // read in GetSlideMenuSlidingLength.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GetSlideMenuSlidingLength();
                    }
                }, 80);
            }
        });
    }

    /**
     * Only the two item lists are cleared. The view, the flags and the positions are left as they
     * are.
     */
    public static void DestroySideMenu() {
        if (sideMenuList != null && sideMenuList.size() > 0)
            sideMenuList.clear();
        if (enabledSideMenuList != null && enabledSideMenuList.size() > 0)
            enabledSideMenuList.clear();
    }

    /**
     * Binds the given list to a new adapter on the current recycler view and sizes the holder
     * behind it. A null or empty list removes the whole menu view instead.
     */
    private static void SetSideMenu(ArrayList<Sidemenuitem> sidemenulist) {
        notificationBadge = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.main_notification_badge);
        if (sidemenulist != null && sidemenulist.size() > 0) {
            sidemenuListAdapter = null;
            sidemenuRecyclerview = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.recyclelayout);
            layoutManager = new LinearLayoutManager(CYWUtil.GetInstance().GetContext());
            sidemenuRecyclerview.setLayoutManager(layoutManager);
            sidemenuListAdapter = new SidemenuAdapter(sidemenulist, CYWUtil.GetInstance().GetContext());
            sidemenuRecyclerview.setAdapter(sidemenuListAdapter);
            // One-shot listener: after the first layout pass it stores the recycler's screen
            // coordinates for the position getters and then removes itself.
            sidemenuRecyclerview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] coords = new int[2];
                    sidemenuRecyclerview.getLocationOnScreen(coords);

                    int absoluteLeft = coords[0];
                    int absoluteTop = coords[1];

                    SidemenuAdapter.sideMenuX = absoluteLeft;
                    SidemenuAdapter.sideMenuY = absoluteTop;

                    sidemenuRecyclerview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            sidemenuListAdapter.notifyDataSetChanged();

            // A single button gets a transparent holder and keeps its layout height. Two buttons
            // give a holder two rows tall, and three or more give three rows. With a row height of
            // 100, five buttons give 300.
            if (sidemenulist.size() == 1) {
                buttonholder1 = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.buttonholder_1);
                buttonholder1.setBackgroundResource(android.R.color.transparent);
            } else {
                buttonholder1 = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.buttonholder_1);
                int buttonholderheight = 0;
                if (sidemenulist.size() < 3) {
                    buttonholderheight = 2 * (SidemenuAdapter.sideMenuButtonHeight);
                } else
                    buttonholderheight = 3 * (SidemenuAdapter.sideMenuButtonHeight);
                // A row height of 0 would give an empty holder, so 350 is used in its place.
                buttonholderheight = (buttonholderheight == 0) ? 350 : buttonholderheight;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonholderheight);
                buttonholder1.setLayoutParams(params);
                buttonholder1.setBackgroundResource(R.drawable.recyclerviewbg);

            }

        } else
            DisableSideMenu();
    }

    /**
     * The progress slider is always enabled. The menu is only made opaque again when it exists and
     * has enabled buttons.
     */
    public static void EnableSideMenu() {

        ProgressSlider.EnableProgressSlider();
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sideMenuView != null && enabledSideMenuList.size() > 0) {
                    sideMenuView.setAlpha(1.f);
                }
            }
        });
    }

    /**
     * Reads the declared layout width of the sidemenutranslation image, not its measured width, as
     * the slide distance. It then moves the menu to its closed position. Both steps are skipped if
     * the menu view or the image is missing.
     */
    public static void GetSlideMenuSlidingLength() {

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sideMenuView != null) {
                    ImageView delimitingBackground = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.sidemenutranslation);
                    if (delimitingBackground != null) {
                        mButtonTranslationLength = delimitingBackground.getLayoutParams().width;
                        PositionSideMenuInitial();
                    }
                }
            }
        });
    }

    /**
     * Removes the view from the content frame and nulls it. Later calls that check sideMenuView
     * for null then do nothing until the view is inflated again.
     */
    public static void DisableSideMenu() {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout layout = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(android.R.id.content);
                layout.removeView(sideMenuView);
                sideMenuView = null;
            }
        });
    }

    /**
     * Adds to one button's badge count. The enabled item is replaced by a new one with the summed
     * count and the same text, and the adapter row is updated too. A count of 2 raised by 3 gives
     * 5, so the badge reads "5" and is shown.
     */
    public static void IncrementNotificationBadge(final int badgecountincremented, @SideMenuButtonType final int typeofbutton) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sideMenuView != null && enabledSideMenuList.size() > 0) {

                    int index = getindexofbutton(enabledSideMenuList, typeofbutton);
                    if (index != -1) {
                        int item_count;
                        String featuretext = enabledSideMenuList.get(index).getFeaturetex();
                        item_count = enabledSideMenuList.get(index).getButton_noticicationbadge();
                        item_count += badgecountincremented;
                        Sidemenuitem item = new Sidemenuitem(typeofbutton, featuretext, item_count);
                        // remove and then add at the same index keeps the button's position in the
                        // list.
                        enabledSideMenuList.remove(index);
                        enabledSideMenuList.add(index, item);
                        // The single shared badge shows only this button's new count. A result of
                        // 0 writes "0" but does not hide a badge that is already visible.
                        if (item_count == 0)
                            notificationBadge.setText("0");
                        else {
                            String str = String.valueOf(item_count);
                            notificationBadge.setText(str);
                        }
                        if (Integer.parseInt((String) notificationBadge.getText()) > 0)
                            notificationBadge.setVisibility(View.VISIBLE);
                        sidemenuListAdapter.IncrementNotificationBadge(badgecountincremented, typeofbutton, 1);
                        // The layout manager is set again before the full data refresh.
                        sidemenuRecyclerview.setLayoutManager(layoutManager);
                        sidemenuListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Linear scan that returns the index of the last item whose type matches, or -1 when none does
     * or the list is empty.
     */
    static int getindexofbutton(ArrayList<Sidemenuitem> sidemenulist, @SideMenuButtonType int typeofbutton) {
        int indexofbutton = -1;
        for (int index = 0; index < sidemenulist.size(); index++) {
            if (typeofbutton == sidemenulist.get(index).getButtontagname()) {
                indexofbutton = index;
            }
        }
        return indexofbutton;
    }

    /**
     * Lowers one button's count, clamped at zero. With a count of 5, subtracting 2 leaves 3 and
     * subtracting 7 leaves 0. Unlike the increment, it hides the badge when the result is 0.
     */
    public static void DecrementSlideMenuBadgeCount(final int count, @SideMenuButtonType final int typeofbutton) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sideMenuView != null && enabledSideMenuList.size() > 0) {
                    int index = getindexofbutton(enabledSideMenuList, typeofbutton);
                    if (index != -1) {
                        String featuretext = enabledSideMenuList.get(index).getFeaturetex();
                        int item_count = enabledSideMenuList.get(index).getButton_noticicationbadge();
                        // Equal and larger subtractions both map to 0, so the stored count never
                        // goes negative.
                        int remaining_count = (item_count == count) ? 0 : (item_count < count ? 0 : item_count - count);
                        if (remaining_count == 0)
                            notificationBadge.setText("0");
                        else {
                            String str = String.valueOf(remaining_count);
                            notificationBadge.setText(str);
                        }
                        if (Integer.parseInt((String) notificationBadge.getText()) > 0)
                            notificationBadge.setVisibility(View.VISIBLE);
                        else
                            notificationBadge.setVisibility(View.INVISIBLE);
                        Sidemenuitem item = new Sidemenuitem(typeofbutton, featuretext, remaining_count);
                        enabledSideMenuList.remove(index);
                        enabledSideMenuList.add(index, item);
                        // The adapter gets the requested amount, not the clamped result, and
                        // applies its own decrement.
                        sidemenuListAdapter.DecrementNotificationBadge(count, typeofbutton, 1);
                        sidemenuRecyclerview.setLayoutManager(layoutManager);
                        sidemenuListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Opens the menu, has the adapter animate this button's row, refreshes just that row, and
     * closes the menu after durationForHideAfterAnimation ms. Only the button's presence in the
     * enabled list is checked before this starts.
     */
    public static void ShowAnimationInSlideMenu(final @SideMenuButtonType int typeofbutton) {


        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sideMenuView != null && enabledSideMenuList.size() > 0) {


                    int index = getindexofbutton(enabledSideMenuList, typeofbutton);
                    if (index != -1) {

                        // Goes through the tap path, so the native tap callback fires and any
                        // toaster on screen starts fading.
                        HandleNativeSideMenuLeftClick();
                        sidemenuListAdapter.showAnimationinsidemenu(typeofbutton, false, 1);
                        sidemenuRecyclerview.setLayoutManager(layoutManager);
                        // The payload limits the rebind to this row, so the other rows are not
                        // redrawn.
                        sidemenuListAdapter.notifyItemChanged(index, SidemenuAdapter.PAYLOAD_ROW);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HandleNativeSideMenuRightClick();
                            }
                        }, durationForHideAfterAnimation);

                    }
                }
            }
        });
    }

    /**
     * Same as ShowAnimationInSlideMenu, but the open time comes from duration in seconds. 2.5
     * becomes 2500 ms; the cast drops any fraction of a millisecond.
     */
    public static void ShowAnimationInSlideMenuWithDuration(final @SideMenuButtonType int typeofbutton, final float duration) {


        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sideMenuView != null && enabledSideMenuList.size() > 0) {


                    int index = getindexofbutton(enabledSideMenuList, typeofbutton);
                    if (index != -1) {

                        final long duration_final = (long) (duration * 1000);
                        HandleNativeSideMenuLeftClick();
                        sidemenuListAdapter.showAnimationinSidemenuwithduration(typeofbutton, duration, false, 1);
                        sidemenuRecyclerview.setLayoutManager(layoutManager);
                        sidemenuListAdapter.notifyItemChanged(index, SidemenuAdapter.PAYLOAD_ROW);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HandleNativeSideMenuRightClick();
                            }
                        }, duration_final);

                    }
                }
            }
        });
    }


    /**
     * Replaces the menu view with a new inflated copy and looks up every handle again, since the
     * old ones point at children of the removed view. It must run on the UI thread; both of its
     * callers post it there.
     */
    private static void RefreshViewPosition() {
        sideMenuArrowLeft = null;
        sideMenuArrowRight = null;
        notificationBadge = null;

        FrameLayout layout = ((CYWActivity) CYWUtil.GetInstance().GetContext()).
                findViewById(android.R.id.content);

        layout.removeView(sideMenuView);
        sideMenuView = null;
        sideMenuView = CYWActivity._activity.getLayoutInflater().inflate(R.layout.native_side_menu, null);
        layout.addView(sideMenuView);

        // A menu never shown before starts at x 0. After the 80 ms delay, PositionSideMenuInitial
        // sees x 0 and sets the closed offset from the new width. A menu shown before is placed at
        // its previous closed x, which that check then leaves alone.
        if (!sideMenuShown)
            sideMenuStartPos = 0;

        sideMenuView.setX(sideMenuStartPos);

        toasterlayout = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.toasterlayout);
        toastmsgtxt = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.message_toaster);

        // The progress slider's handles are reset and it is initialised again against the new view
        // tree.
        ProgressSlider.ResetViewHandles();
        ProgressSlider.init();

        sideMenuArrowLeft = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.arrow_left_button);
        sideMenuArrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleNativeSideMenuLeftClick();
            }
        });

        sideMenuArrowRight = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.arrow_right_button);
        sideMenuArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleNativeSideMenuRightClick();
            }
        });

        notificationBadge = ((CYWActivity) CYWUtil.GetInstance().GetContext()).findViewById(R.id.main_notification_badge);
        // Hidden until callers set its text and decide whether to show it.
        notificationBadge.setVisibility(View.INVISIBLE);

        if (enabledSideMenuList != null && enabledSideMenuList.size() > 0)
            sidemenuListAdapter.notifyDataSetChanged();

        // As in CreateSideMenu, the slide length is read once the new view has had time to lay
        // out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetSlideMenuSlidingLength();
            }
        }, 80);
    }

    /**
     * Shows the menu only when it exists, has enabled buttons and is not already visible. The view
     * is rebuilt, rebound and given badge text, then brought to the front of the content frame.
     */
    public static void ShowSlideMenu() {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sideMenuView != null && enabledSideMenuList.size() > 0) {
                    if (sideMenuView.getVisibility() == View.INVISIBLE || sideMenuView.getVisibility() == View.GONE) {
                        if (enabledSideMenuList.size() > 0) {
                            // Stores the hidden state it is leaving, so
                            // GetSideMenuLastVisibleStatus returns false after a show.
                            sideMenuLastVisibleStatus = sideMenuView.getVisibility();
                            mInitialOrientation = ((CYWActivity) CYWUtil.GetInstance().GetContext()).getRequestedOrientation();

                            // The view is re-created each time the menu is shown again.
                            RefreshViewPosition();

                            SetSideMenu(enabledSideMenuList);
                            // As in the toaster path, the last enabled item's count is what the
                            // badge ends up showing.
                            for (int index = 0; index < enabledSideMenuList.size(); index++) {
                                int item_count = enabledSideMenuList.get(index).getButton_noticicationbadge();
                                if (item_count == 0)
                                    notificationBadge.setText("0");
                                else {
                                    String str = String.valueOf(item_count);
                                    notificationBadge.setText(str);
                                }
                            }
                            if (Integer.parseInt((String) notificationBadge.getText()) > 0)
                                notificationBadge.setVisibility(View.VISIBLE);

                            sideMenuView.setVisibility(View.VISIBLE);

                            if (enabledSideMenuList != null) {
                                sideMenuView.bringToFront();
                                sideMenuView.setVisibility(View.VISIBLE);
                            }
                            sideMenuShown = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * The checks run on the calling thread and the hide is posted to the UI thread. The posted
     * code checks for null again because DisableSideMenu may clear the view in between. It records
     * VISIBLE, so GetSideMenuLastVisibleStatus returns true afterwards.
     */
    public static void HideSlideMenu() {
        if (sideMenuView != null && enabledSideMenuList.size() > 0 && sideMenuView.getVisibility() == View.VISIBLE) {
            sideMenuLastVisibleStatus = sideMenuView.getVisibility();
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sideMenuView != null) {
                        sideMenuView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Hides a still visible menu whose enabled list has become empty. It is reached from the
     * disable and enable feature paths.
     */
    public static void HideSlideMenuWithEmptyButton() {
        if (sideMenuView != null && enabledSideMenuList.size() == 0 && sideMenuView.getVisibility() == View.VISIBLE) {
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sideMenuView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Brings the menu forward and then the progress slider, so the slider ends up drawn above the
     * menu. Both arrows become tappable at full opacity again.
     */
    public static void EnableButtonsInSideMenu() {
        if (sideMenuView != null) {
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sideMenuView != null)
                        sideMenuView.bringToFront();
                    ProgressSlider.progressSliderView.bringToFront();
                    sideMenuArrowLeft.setEnabled(true);
                    sideMenuArrowLeft.setAlpha(1f);
                    sideMenuArrowRight.setEnabled(true);
                    sideMenuArrowRight.setAlpha(1f);
                }
            });
        }
    }

    /**
     * Arrows are disabled and drawn at half opacity; the view order and the menu's open state are
     * left as they are.
     */
    public static void DisableButtonsInSideMenu() {
        if (sideMenuView != null) {
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sideMenuArrowLeft.setEnabled(false);
                    sideMenuArrowLeft.setAlpha(0.5f);
                    sideMenuArrowRight.setEnabled(false);
                    sideMenuArrowRight.setAlpha(0.5f);
                }
            });
        }
    }

    /**
     * True only when the stored visibility is VISIBLE; before any show or hide the field holds 0,
     * which equals View.VISIBLE.
     */
    public static boolean GetSideMenuLastVisibleStatus() {
        if (sideMenuLastVisibleStatus == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The reverse of EnableSlideMenuFeatureBtnType: the type leaves the shown buttons, and the menu
     * is set again, or hidden when no button is left.
     */
    public static void DisableSlideMenuFeature(final @SideMenuButtonType int typeofbutton) {
        if (enabledSideMenuList != null && enabledSideMenuList.size() > 0) {
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes only the last matching entry and then rebinds the remaining buttons,
                    // or hides the menu once none are left.
                    int index = getindexofbutton(enabledSideMenuList, typeofbutton);
                    if (index != -1) {
                        enabledSideMenuList.remove(index);
                        if (enabledSideMenuList.size() > 0)
                            SetSideMenu(enabledSideMenuList);
                        else
                            HideSlideMenuWithEmptyButton();
                    }
                }
            });
        }
    }

    /**
     * Adds a type to the enabled buttons only if it was passed to CreateSideMenu and is not
     * already enabled. It appends one fresh item for each matching entry in sideMenuList. A type
     * that was disabled and enabled again comes back with the starting count and empty text.
     */
    public static void EnableSlideMenuFeatureBtnType(final @SideMenuButtonType int type) {
        if (sideMenuList != null && sideMenuList.size() > 0) {
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!GetButtonTypeInSideMenu(type)) {
                        for (int index = 0; index < sideMenuList.size(); index++) {
                            if (type == sideMenuList.get(index).getButtontagname()) {
                                Sidemenuitem item;
                                item = new Sidemenuitem(type, "", notficationcount);
                                enabledSideMenuList.add(item);
                            }
                        }
                        // The list is rebound after each enable so the recycler shows the new
                        // button at the end.
                        if (enabledSideMenuList != null && enabledSideMenuList.size() > 0)
                            SetSideMenu(enabledSideMenuList);
                        else
                            HideSlideMenuWithEmptyButton();
                    }
                }
            });
        }
    }

    /**
     * True when any enabled item has the given type; false for an empty list.
     */
    private static boolean GetButtonTypeInSideMenu(@SideMenuButtonType int type) {
        boolean status = false;
        if (enabledSideMenuList != null && enabledSideMenuList.size() > 0) {
            for (int index = 0; index < enabledSideMenuList.size(); index++) {
                if (type == enabledSideMenuList.get(index).getButtontagname()) {
                    status = true;
                }
            }
        }
        return status;
    }

    /**
     * Replaces the item's text and keeps its badge count, then passes the text to the adapter and
     * refreshes all rows.
     */
    public static void SetProgressTextForFeatureBtnType(final @SideMenuButtonType int typeofbutton, final String featuremsg) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sideMenuView != null && enabledSideMenuList.size() > 0) {

                    int index = getindexofbutton(enabledSideMenuList, typeofbutton);

                    if (index != -1) {
                        int item_count = enabledSideMenuList.get(index).getButton_noticicationbadge();
                        Sidemenuitem item = new Sidemenuitem(typeofbutton, featuremsg, item_count);
                        enabledSideMenuList.remove(index);
                        enabledSideMenuList.add(index, item);
                        sidemenuListAdapter.SetProgressTextForfeatureButton(typeofbutton, featuremsg, 1);
                        sidemenuRecyclerview.setLayoutManager(layoutManager);
                        sidemenuListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * The enabled list is only searched, not changed. The lock levels go straight to the adapter,
     * and only the matching row is rebound.
     */
    public static void UpdateLockStatusForFeature(final int buttontagname, final int unlockLevel, final int currentLevel) {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sideMenuView != null && enabledSideMenuList.size() > 0) {

                    int index = getindexofbutton(enabledSideMenuList, buttontagname);
                    if (index != -1) {
                        sidemenuListAdapter.UpdateLockFeature(buttontagname, unlockLevel, currentLevel, 1);
                        sidemenuRecyclerview.setLayoutManager(layoutManager);
                        sidemenuListAdapter.notifyItemChanged(index, SidemenuAdapter.PAYLOAD_ROW);
                    }
                }
            }
        });
    }
}
