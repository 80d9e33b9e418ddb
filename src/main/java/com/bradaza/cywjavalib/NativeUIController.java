/*
 * Builds a native Android overlay of layouts, buttons, images, frame animations, meters, labels
 * and profile pictures on request from native code, and reports button clicks and animation ends
 * back through the two native methods at the end. Each public entry point hands its work to
 * runOnUiThread, so every view change and every access to _relativeLayouts happens inside a
 * runnable on the UI thread. NUIBCreateView registers each layout in _relativeLayouts under its
 * name. Every other call looks up its parent there by viewName and finds items inside it by a tag
 * equal to their name, so a layout must be created before anything is added to it or changed in
 * it. Images come from "<name>.png" assets through GetDrawableFromAssets, and callbacks return
 * through runOnGLThread.
 */
package com.bradaza.cywjavalib;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Has only static members, and its only state is the shared layout map, so every caller in the
 * process works on the same set of views.
 */
public class NativeUIController {
    /**
     * Maps the names given to NUIBCreateView to their layouts. It is read and written only inside
     * UI-thread runnables, so the unsynchronized HashMap sees no concurrent access. Putting an
     * existing name again replaces the entry, and the earlier layout stays attached but can no
     * longer be reached by name.
     */
    static Map<String, RelativeLayout> _relativeLayouts = new HashMap<>();

    //Initialisers
    public static void NUIBCreateButton(final int xValue, final int yValue, final int width, final int height, final String name, final String viewName)
    {
        // Every entry point casts the shared context to CYWActivity in the same way, so that
        // context must be this activity whenever any method here is called.
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A button uses three assets: name_00 for normal, name_01 for pressed and name_02
                // for disabled. Only name_00 is checked, and a missing one of the other two
                // reaches addState as null from GetDrawableFromAssets.
                Drawable onNormal = GetDrawableFromAssets(name + "_00");
                if (onNormal == null) {
                    // Item doesn't exist
                    return;
                }

                Log.v("NativeUIController", "CreateButton " + name + " " + viewName);

                // Get the parent view
                RelativeLayout view = _relativeLayouts.get(viewName);

                // Create a selector for the images/button
                StateListDrawable selector = new StateListDrawable();
                // StateListDrawable uses the first state set that matches, so the order is the
                // rule. A disabled button that is being pressed still shows name_02 because the
                // disabled entry comes first, and pressed comes before enabled so that a press is
                // not hidden by the normal image.
                selector.addState(new int[]{-android.R.attr.state_enabled}, GetDrawableFromAssets(name + "_02"));
                selector.addState(new int[]{android.R.attr.state_pressed}, GetDrawableFromAssets(name + "_01"));
                selector.addState(new int[]{android.R.attr.state_enabled}, onNormal);

                //Create a image button
                ImageButton btn = new ImageButton(CYWActivity._activity);
                // The tag is the lookup key for NUIBChangeButtonState, NUIBSetViewItemVisibility
                // and the other setters, which find the button with findViewWithTag(name).
                btn.setTag(name);
                // The button is not attached yet, so getRootView returns the button itself and the
                // selector becomes its own background. The same holds for the new layouts in
                // NUIBCreateView, so their translation moves the layout that is then added.
                btn.getRootView().setBackground(selector);
                // The layout params carry only the size. Position comes from translation, so the
                // button sits at the parent's top-left corner moved by xValue and yValue pixels,
                // which NUIBPlayTranslateAnimation later animates.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                btn.setTranslationX(xValue);
                btn.setTranslationY(yValue);

                // The click arrives on the UI thread and is posted with runOnGLThread before
                // nativeButtonClick is called. Native code therefore gets clicks on that thread,
                // with the same name and viewName that created the button.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("NativeUIController", "onClick " + name + " " + viewName);
                        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeButtonClick(name, viewName);
                            }
                        });
                    }
                });
                // The parent is whatever NUIBCreateView registered under viewName, so that call
                // must come first for the same viewName.
                view.addView(btn, params);
            }
        });
    }

    /**
     * The arguments come as viewName then name, the reverse of most setters here. If the layout or
     * the tag is missing, nothing happens.
     */
    public static void NUIBChangeButtonState(final String viewName, final String name, final boolean enableBtn)
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("NUIBChangeButtonState", viewName + " " + name);

                RelativeLayout view = _relativeLayouts.get(viewName);
                if (view != null)
                {
                    // findViewWithTag compares tags with equals and searches the layout itself and
                    // all its descendants, returning the first match. When two items share a name,
                    // only the first is changed. Whatever carries this tag is assigned to an
                    // ImageButton, so it must be one.
                    ImageButton btn = view.findViewWithTag(name);
                    if (btn != null)
                    {
                        btn.setEnabled(enableBtn);
                    }
                }
            }
        });
    }

    /**
     * Only the layout's direct children are checked. Buttons inside a nested layout keep their
     * state and need a call with that layout's own name.
     */
    public static void NUIBChangeAllButtonState(final String viewName, final boolean enableBtn)
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("NUIBChangeAllButtonState", viewName);

                RelativeLayout view = _relativeLayouts.get(viewName);
                if (view != null)
                {
                    // getChildCount is read again on each pass. Enabling does not add or remove
                    // children, so the count stays fixed during the loop.
                    for (int i = 0; i < view.getChildCount(); ++i) {
                        View v = view.getChildAt(i);
                        if (v instanceof ImageButton) {
                            v.setEnabled(enableBtn);
                        }
                    }
                }
            }
        });
    }

    /**
     * An empty viewName creates a top-level layout in the activity's content. Otherwise the layout
     * is nested in the registered parent, or put at top level when viewName is not registered.
     * Both kinds start INVISIBLE and are registered under name, so NUIBSetViewVisiblity(name,
     * true) is needed before they show.
     */
    public static void NUIBCreateView(final int xValue, final int yValue, final int width, final int height, final String name, final String viewName)
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.v("NativeUIController", "CreateView " + name + " " + viewName + " " + Integer.toString(xValue) + " " + Integer.toString(yValue) + " " + Integer.toString(width) + " " + Integer.toString(height));

                if (viewName.isEmpty() == true)
                {
                    // A top-level layout uses the same transparent background, size params and
                    // translation as a nested one, differing only in where it is attached.
                    RelativeLayout myView = new RelativeLayout(CYWActivity._activity);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    myView.setBackgroundColor(ContextCompat.getColor(CYWActivity._activity, R.color.transparent));
                    View rootView = myView.getRootView();
                    rootView.setTranslationX(xValue);
                    rootView.setTranslationY(yValue);

                    myView.setTag(name);
                    // Add the view to the main content layout
                    CYWActivity._activity.addContentView(myView, params);
                    // Hide view within render frame
                    myView.setVisibility(View.INVISIBLE);
                    // From here on, name works as a viewName for every other method. Children
                    // created with this name as viewName are added inside this layout.
                    _relativeLayouts.put(name, myView);
                }
                else
                {
                    // Get root view to add createView to
                    RelativeLayout view = _relativeLayouts.get(viewName);

                    // Create new view
                    RelativeLayout myView = new RelativeLayout(CYWActivity._activity);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    myView.setBackgroundColor(ContextCompat.getColor(CYWActivity._activity, R.color.transparent));
                    View rootView = myView.getRootView();
                    rootView.setTranslationX(xValue);
                    rootView.setTranslationY(yValue);

                    // Hide view within render frame
                    myView.setVisibility(View.INVISIBLE);
                    myView.setTag(name);

                    // When the parent name is unknown, the layout is still shown at top level
                    // instead of being dropped, and it is still registered below.
                    if (view != null)
                    {
                        view.addView(myView, params);
                    }
                    else
                    {
                        // Add the view to the main content layout
                        CYWActivity._activity.addContentView(myView, params);
                    }

                    _relativeLayouts.put(name, myView);
                }
            }
        });
    }

    /**
     * animation false shows the single asset "<name>.png". animation true builds a frame animation
     * from numbered assets "<name>_0000", "<name>_0001" and so on. In both cases the item is
     * tagged with name inside the layout registered as viewName.
     */
    public static void NUIBCreateImage(final int xValue, final int yValue, final int width, final int height,
                                       final String name, final String viewName, final boolean animation, final boolean looping, final int frameDuration)
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Static image: one asset, no frames and no timing. frameDuration and looping are
                // ignored on this path.
                if (animation == false) {

                    Drawable singleImage = GetDrawableFromAssets(name);
                    if (singleImage == null) {
                        // Item doesn't exist
                        return;
                    }

                    Log.v("NativeUIController", "CreateImage " + name + " " + viewName);

                    // Get the parent view
                    RelativeLayout view = _relativeLayouts.get(viewName);

                    ImageView imageView = new ImageView(CYWActivity._activity);
                    imageView.setImageDrawable(singleImage);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    imageView.setTranslationX(xValue);
                    imageView.setTranslationY(yValue);
                    imageView.setTag(name);
                    view.addView(imageView, params);
                } else {

                    // "%04d" pads the frame index to four digits, so frame 0 is "_0000" and frame
                    // 12 is "_0012". The asset names must follow that pattern.
                    Log.v("NativeUIController", "Animations " + name + "_" + String.format("%04d", 0));

                    Drawable singleImage = GetDrawableFromAssets(name + "_" + String.format("%04d", 0));
                    if (singleImage == null) {
                        // Item doesn't exist
                        return;
                    }

                    // Calculate duration in milliseconds
                    int durationMilliseconds = frameDuration * 10;

                    // The custom drawable also receives name, viewName and the raw frameDuration,
                    // besides the frames added below.
                    CustomAnimationDrawableNew animation = new CustomAnimationDrawableNew(name, viewName, frameDuration);
                    animation.addFrame(singleImage, durationMilliseconds);

                    // Add numbered frames until one is missing
                    for (int i = 1; ; i++) {
                        Drawable frame = GetDrawableFromAssets(name + "_" + String.format("%04d", i));
                        if (frame != null) {
                            animation.addFrame(frame, durationMilliseconds);
                        } else {
                            break;
                        }
                    }

                    // Get the parent view
                    RelativeLayout view = _relativeLayouts.get(viewName);

                    ImageView imageView = new ImageView(CYWActivity._activity);
                    imageView.setImageDrawable(animation);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    imageView.setTranslationX(xValue);
                    imageView.setTranslationY(yValue);
                    imageView.setTag(name);

                    // A looping animation starts at once and stays visible. A one-shot animation
                    // is added hidden and waits for NUIBPlayAnimation to show it and start it.
                    if (looping == true) {
                        animation.setOneShot(false);
                        animation.start();
                    } else {
                        animation.setOneShot(true);
                        imageView.setVisibility(View.INVISIBLE);
                    }

                    view.addView(imageView, params);
                }
            }});
    }

    /**
     * Builds a horizontal ProgressBar whose progress drawable is the asset "<name>.png" clipped
     * from the left. NUIBSetMeterProgression later moves it by name.
     */
    public static void NUIBCreateMeter(final int xValue, final int yValue, final int width, final int height, final String name, final String viewName )
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Drawable singleImage = GetDrawableFromAssets(name);
                if (singleImage == null) {
                    // Item doesn't exist
                    return;
                }

                Log.v("NativeUIController", "CreateImage " + name + " " + viewName);

                // The meter image is revealed from the left edge. ProgressBar turns progress/max
                // into the clip level, so the progress 0 set below shows none of the image and the
                // maximum shows all of it.
                ClipDrawable image = new ClipDrawable(singleImage, Gravity.LEFT | Gravity.FILL_VERTICAL, ClipDrawable.HORIZONTAL);

                // Get the parent view
                RelativeLayout view = _relativeLayouts.get(viewName);

                //Create meter ProgressBar and set clipping image
                ProgressBar imageMeter = new ProgressBar(CYWActivity._activity, null, android.R.attr.progressBarStyleHorizontal);
                // The ClipDrawable takes the place of the style's progress drawable, so the
                // clipped asset is the only thing drawn for the bar.
                imageMeter.setProgressDrawable(image);
                // The meter starts empty. With the default max of 100, setProgress(50) later
                // reveals the left half of the image.
                imageMeter.setProgress(0);
                imageMeter.setTag(name);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                imageMeter.setTranslationX(xValue);
                imageMeter.setTranslationY(yValue);
                view.addView(imageMeter, params);
            }
        });
    }

    /**
     * Creates a CYWTextView label. Its font comes from the asset fontName plus ".otf", or from
     * ".ttf" if that fails. Text size is set in points and starts at fontMinSize. The colour is
     * given as separate R, G, B and A ints, and alignment is -1 for left, 0 for centre and 1 for
     * right.
     */
    public static void NUIBCreateLabel(final int xValue, final int yValue, final int width, final int height, final String name, final String viewName,
                                       final String fontName, final int fontMinSize, final int fontMaxSize, final int alignment,
                                       final int R, final int G, final int B, final int A, final boolean useSingleLine, final float lineHeightMultiplier )
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.v("NativeUIController", "CreateLabel " + name + " " + viewName + " " + fontName + " " + Integer.toString(fontMinSize));

                // Get the parent view
                RelativeLayout view = _relativeLayouts.get(viewName);

                CYWTextView label = new CYWTextView(CYWActivity._activity);

                Typeface customFont = null;
                // createFromAsset throws when the font file is missing, so each try swallows that
                // and leaves customFont null. That lets the ".ttf" attempt run, and leaves null if
                // both fail.
                try {
                    customFont = Typeface.createFromAsset(CYWActivity._activity.getAssets(), fontName + ".otf");
                } catch (Exception e) {
                }
                if (customFont == null) {
                    try {
                        customFont = Typeface.createFromAsset(CYWActivity._activity.getAssets(), fontName + ".ttf");
                    } catch (Exception e) {
                    }
                }

                label.setTypeface(customFont);
                // Both limits are stored on the label so that NUIBUpdateNativeHudLabel can switch
                // between them later with size 0 or any other non-negative value.
                label.setMinFontSize(fontMinSize);
                label.setMaxFontSize(fontMaxSize);
                // COMPLEX_UNIT_PT is typographic points of 1/72 inch, so a fontMinSize of 12
                // renders text one sixth of an inch tall whatever the screen density.
                label.setTextSize(TypedValue.COMPLEX_UNIT_PT, fontMinSize);
                // The label starts with placeholder text until NUIBUpdateNativeHudLabel sets the
                // real value.
                label.setText("10000000");

                // Set font size / line height
                if (useSingleLine == true) {
                    // A multi-line label spaces its lines by lineHeightMultiplier with no extra
                    // offset, so 1.5 makes each line one and a half times the font's line height.
                    // A single-line label ignores the multiplier.
                    label.setSingleLine();
                } else {
                    label.setLineSpacing(0, lineHeightMultiplier);
                }

                // Set alignment
                switch (alignment) {
                    // Any alignment other than -1, 0 or 1, such as 2, falls through to the default
                    // and is centred like 0.
                    case -1:
                        label.setGravity(Gravity.LEFT);
                        break;
                    case 0:
                        label.setGravity(Gravity.CENTER);
                        break;
                    case 1:
                        label.setGravity(Gravity.RIGHT);
                        break;
                    default:
                        label.setGravity(Gravity.CENTER);
                        break;
                }

                label.setTag(name);
                // Color.argb takes alpha first, so the R, G, B, A arguments are reordered here.
                // Each must be in 0–255.
                label.setTextColor(android.graphics.Color.argb(A, R, G, B));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                label.setTranslationX(xValue);
                label.setTranslationY(yValue);
                view.addView(label, params);
            }
        });
    }

    /**
     * First shows the local asset "<name>.png" as a placeholder, which must exist or nothing is
     * created. With a non-empty URL, Picasso loads the remote image into the same ImageView,
     * cropped to a circle when maskProfilePic is true. An empty URL leaves the item hidden.
     */
    public static void NUIBCreateProfilePic(final int xValue, final int yValue, final int width, final int height, final String name, final String viewName,
                                            final String profilePicUrl, final boolean maskProfilePic )
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Drawable image = GetDrawableFromAssets(name);
                if (image == null) {
                    // Item doesn't exist
                    return;
                }

                Log.v("NativeUIController", "CreateImage " + name + " " + viewName);

                // Get the parent view
                RelativeLayout view = _relativeLayouts.get(viewName);

                ImageView imageView = new ImageView(CYWActivity._activity);
                imageView.setImageDrawable(image);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                imageView.setTranslationX(xValue);
                imageView.setTranslationY(yValue);
                imageView.setTag(name);
                view.addView(imageView, params);

                // Check if we should attempt to get the image from the web
                if (profilePicUrl.isEmpty() == false) {
                    if (maskProfilePic == true) {
                        // Picasso loads asynchronously and replaces the placeholder drawable when
                        // the download finishes, so the asset stays visible until then or if
                        // loading fails.
                        Picasso.get().load(profilePicUrl).transform(new CropCircleTransformation()).into(imageView);
                    } else {
                        Picasso.get().load(profilePicUrl).into(imageView);
                    }

                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Reloads an existing profile picture by tag with the same URL and mask rules as
     * NUIBCreateProfilePic. An empty URL hides the item instead of clearing it, and a missing
     * layout or tag does nothing.
     */
    public static void NUIBSetProfilePic(final String name, final String viewName, final String profilePicUrl, final boolean maskProfilePic)
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout view = _relativeLayouts.get(viewName);
                if (view != null) {
                    ImageView imageView = view.findViewWithTag(name);
                    if (imageView != null) {
                        // Check if we should attempt to get the image from the web
                        if (profilePicUrl.isEmpty() == false) {
                            if (maskProfilePic == true) {
                                Picasso.get().load(profilePicUrl)
                                        .transform(new CropCircleTransformation()).into(imageView);
                            } else {
                                Picasso.get().load(profilePicUrl).into(imageView);
                            }
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    //Helpers
    public static void NUIBSetViewVisiblity(final String viewName, final boolean setVisibilityTo)
    {

        // Shows or hides a whole registered layout, which is how layouts made by NUIBCreateView
        // become visible. INVISIBLE still keeps the layout's space and size, unlike GONE.
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Get root view
                RelativeLayout view = _relativeLayouts.get(viewName);
                // If the view exists
                if (view != null) {
                    if (setVisibilityTo == true) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    public static void NUIBSetViewItemVisibility(final String name, final String viewName, final boolean setVisibilityTo)
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Get root view
                RelativeLayout view = _relativeLayouts.get(viewName);
                // If the view exists
                if (view != null) {
                    // Find view within root view
                    View item = view.findViewWithTag(name);
                    // Items are found anywhere below the layout, including inside nested layouts.
                    // This is also how a one-shot animation or a hidden profile picture can be
                    // shown without playing or reloading it.
                    if (item != null) {
                        if (setVisibilityTo == true) {
                            item.setVisibility(View.VISIBLE);
                        } else {
                            item.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the asset "<name>.png" as a Drawable, or null when opening it throws IOException, as
     * it does for a missing asset. Every creator uses that null to skip an item whose main image
     * does not exist.
     */
    public static Drawable GetDrawableFromAssets(String name)
    {
        try
        {
            // Open the image asset
            InputStream inputStream = CYWActivity._activity.getAssets().open(name + ".png");

            // Load image as Drawable
            Drawable d = Drawable.createFromStream(inputStream, null);
            // The stream is closed only after decoding, since createFromStream reads the image
            // from it.
            if (inputStream != null) {
                inputStream.close();
            }

            return d;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    //Setters
    public static void NUIBUpdateNativeHudLabel(final String name, final String viewName, final String value, final int size)
    {
        // Sets a label's text and, through size, its font size. -1 keeps the current size, 0 uses
        // the stored minimum, and any other value, for example 1 or 5, uses the stored maximum.
        // Sizes are in points, as when the label was created.
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Get root view
                RelativeLayout view = _relativeLayouts.get(viewName);
                // If the view exists
                if(view != null)
                {
                    // Find labels within root view
                    CYWTextView label = view.findViewWithTag(name);
                    // The item with this tag must be a CYWTextView, since the lookup result is
                    // assigned to that type.
                    if (label != null) {
                        label.setText(value);


                        switch (size)
                        {
                            // Keep current size
                            case -1:
                                break;
                            // Set label to small
                            case 0:
                                label.setTextSize(TypedValue.COMPLEX_UNIT_PT, label.getMinFontSize());
                                break;
                            // Set label to large
                            default:
                                label.setTextSize(TypedValue.COMPLEX_UNIT_PT, label.getMaxFontSize());
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * value is a fraction of the bar's maximum. With max 100, 0.75 gives progress 75. With rollUp
     * the change is animated over 1500 ms from the current progress; otherwise it is set at once.
     */
    public static void NUIBSetMeterProgression(final String name, final String viewName, final float value, final boolean rollUp)
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Get root view
                RelativeLayout view = _relativeLayouts.get(viewName);
                // If the view exists
                if(view != null)
                {
                    // Find view within root view
                    ProgressBar progressBar = view.findViewWithTag(name);
                    if (progressBar != null) {
                        // Roll meter
                        if(rollUp == true)
                        {
                            // Do not roll to 0
                            if (value != 0) {
                                // Reuses the animation already attached to the bar, so a second
                                // roll starts from the current progress to the new target instead
                                // of stacking animations. Any animation on the bar must be a
                                // ProgressBarAnimation for this cast to hold.
                                ProgressBarAnimation animation = (ProgressBarAnimation) progressBar.getAnimation();
                                if (animation == null) {
                                    // The target is passed as a float, for example 100 * 0.6 =
                                    // 60.0. The starting point is the bar's progress at this
                                    // moment.
                                    animation = new ProgressBarAnimation(progressBar, progressBar.getProgress(), progressBar.getMax() * value, viewName);
                                    animation.setDuration(1500);
                                } else {
                                    animation.setProgressBar(progressBar.getProgress(), progressBar.getMax() * value);
                                }
                                progressBar.startAnimation(animation);
                            }
                        }
                        // Update meter
                        else
                        {
                            // The cast truncates, so 100 * 0.755 = 75.5 sets progress 75.
                            progressBar.setProgress((int)(progressBar.getMax() * value));
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows an animated image and runs it from the start. This is the trigger for the one-shot
     * animations that NUIBCreateImage adds hidden.
     */
    public static void NUIBPlayAnimation(final String name, final String viewName)
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.v("NUIBPlayAnimation", viewName + " " + name);

                // Get root view
                RelativeLayout view = _relativeLayouts.get(viewName);
                // If the view exists
                if(view != null)
                {
                    // Find items within root view
                    ImageView item = view.findViewWithTag(name);
                    if (item != null) {
                        // The item's drawable must be an AnimationDrawable for this cast to hold.
                        // A static image made by NUIBCreateImage would not satisfy it.
                        AnimationDrawable animation = (AnimationDrawable) item.getDrawable();
                        // Show and run animation
                        if(animation != null) {
                            // Stop the animation if it is already playing and visible
                            if(item.getVisibility() == View.VISIBLE) {
                                // AnimationDrawable.start has no effect while the animation is
                                // running, so a visible one is stopped first so that the following
                                // start replays it. The check uses visibility, not whether the
                                // animation is actually running.
                                animation.stop();
                            }
                            item.setVisibility(View.VISIBLE);
                            // A one-shot animation that has already finished is stopped, so start
                            // plays it again from the first frame.
                            animation.start();
                        }
                    }
                }
            }
        });
    }

    /**
     * bringToFront changes the order within the layout's own parent, so it lifts the layout above
     * its siblings only, not above views in other parents.
     */
    public static void NUIBBringNativeViewToFront(final String viewName)
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout view = _relativeLayouts.get(viewName);
                if (view != null) {
                    view.bringToFront();
                }
            }
        });
    }

    /**
     * removeAllViews clears only the children. The layout itself stays attached to its parent, and
     * a nested layout registered under its own name keeps its map entry. After this call, viewName
     * is unknown until NUIBCreateView uses it again.
     */
    public static void NUIBUnloadView(final String viewName)
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout view = _relativeLayouts.get(viewName);
                if (view != null) {
                    // Remove the children and forget the view
                    view.removeAllViews();
                    _relativeLayouts.remove(viewName);
                }
            }
        });
    }

    /**
     * Animates the scale of the layout when name is empty, or of the tagged item, from fh, fv to
     * th, tv. time is in seconds, so 0.25 lasts 250 ms. Completion is always reported on the GL
     * thread as nativeAnimationCompleted(name + animId, viewName). For example, name "btn" and
     * animId "Pop" report "btnPop", and an empty name reports only "Pop".
     */
    public static void NUIBPlayScaleAnimation(final String viewName, final String name, final String animId, final float fh, final float fv, final float th, final float tv, final int sc, final float time)
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.v("NUIBPlayScaleAnimation", viewName + " " + name);

                // Get root view to apply scaling to
                RelativeLayout view = _relativeLayouts.get(viewName);
                // If the view exists
                if(view != null)
                {
                    if (name.isEmpty() == true)
                    {
                        // Scale view
                        view.setScaleX(fh);
                        // Setting the start scale right away means a call with fh equal to th, for
                        // example both 1.0, jumps to that scale and animates nothing.
                        view.setScaleY(fv);
                        // The layout scales around its default pivot, its centre, since only the
                        // item branch sets a pivot.
                        view.animate()
                                .scaleX(th)
                                .scaleY(tv)
                                .setDuration((int) (time * 1000.0f))
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
                                        activity.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nativeAnimationCompleted(name + animId, viewName);
                                            }
                                        });
                                    }
                                });
                    }
                    // Find item within root view
                    else
                    {
                        View item = view.findViewWithTag(name);
                        if (item != null) {

                            // Set pivot for scaling
                            item.setPivotX(item.getWidth() / 2);
                            item.setPivotY(item.getHeight() / 2);

                            // Scale item
                            item.setScaleX(fh);
                            item.setScaleY(fv);
                            // A new animate() call on the same view cancels the earlier property
                            // animation, which is then not reported through its end action.
                            item.animate()
                                    .scaleX(th)
                                    .scaleY(tv)
                                    .setDuration((int) (time * 1000.0f))
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
                                            activity.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nativeAnimationCompleted(name + animId, viewName);
                                                }
                                            });
                                        }
                                    });
                        }
                    }
                }
            }
        });
    }

    /**
     * The argument order is viewName, animId, name, which differs from NUIBPlayScaleAnimation. It
     * resizes the layout or the tagged item at once to width and height, then animates its
     * translation to xValue and yValue. Completion is reported only when bCallB is not zero, with
     * the same name + animId key.
     */
    public static void NUIBPlayTranslateAnimation(final String viewName, final String animId, final String name, final int xValue, final int yValue, final int width, final int height, final int bCallB, final float time)
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.v("NUIBPlayTranslateAnimation", viewName + " " + name);

                // Get root view to move, or to find the item in
                RelativeLayout view = _relativeLayouts.get(viewName);
                // If the view exists
                if(view != null)
                {
                    // An empty name moves the view itself
                    View item = name.isEmpty() ? view : view.findViewWithTag(name);
                    // With an empty name, item is the registered layout itself, so the same call
                    // moves either a whole layout or one child.
                    if (item != null) {
                        // Resize, then move to the position given as a translation, as the
                        // creators place their items
                        item.getLayoutParams().width = width;
                        item.getLayoutParams().height = height;
                        // requestLayout makes the new size take effect on the next layout pass.
                        // Only position is animated; the size change is immediate.
                        item.requestLayout();
                        item.animate()
                                .translationX(xValue)
                                .translationY(yValue)
                                .setDuration((int) (time * 1000.0f))
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The GL-thread hop and the native call happen only for a
                                        // non-zero bCallB, so 0 gives a silent move.
                                        if (bCallB != 0) {
                                            CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
                                            activity.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    nativeAnimationCompleted(name + animId, viewName);
                                                }
                                            });
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }


    /**
     * Sets the outer shadow of a CYWTextView. clearOuterShadows runs in both branches; a non-zero
     * amount then adds a single shadow with zero offsets in the given colour, and amount 0 only
     * clears.
     */
    public static void NUIBSetFontShadowColor(final String name, final String viewName, final int R, final int G, final int B, final int A, final float amount)
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.v("NUIBSetFontShadowColor", viewName + " " + name);

                RelativeLayout view = _relativeLayouts.get(viewName);
                if(view != null)
                {
                    CYWTextView item = view.findViewWithTag(name);
                    if (item != null) {
                        if (amount != 0.0f) {
                            item.clearOuterShadows();
                            // Color.argb takes alpha first, so A is moved to the front. The two
                            // zeros are passed as the shadow's other two arguments.
                            item.addOuterShadow(amount,0,0, android.graphics.Color.argb(A, R, G, B));
                        } else {
                            item.clearOuterShadows();
                        }
                    }
                }
            }
        });
    }

    /**
     * Works like NUIBSetFontShadowColor but on the inner shadow: clear always, then add only for a
     * non-zero amount.
     */
    public static void NUIBSetFontInnerShadowColor(final String name, final String viewName, final int R, final int G, final int B, final int A, final float amount) {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.v("NUIBSetFontInnerShadowColor", viewName + " " + name);

                RelativeLayout view = _relativeLayouts.get(viewName);
                if (view != null) {
                    CYWTextView item = view.findViewWithTag(name);
                    if (item != null) {
                        if (amount != 0.0f) {
                            item.clearInnerShadows();
                            item.addInnerShadow(amount,0,0, android.graphics.Color.argb(A, R, G, B));
                        } else {
                            item.clearInnerShadows();
                        }
                    }
                }
            }
        });
    }

    /**
     * Changes only the text colour of the tagged label. Like the other setters here, it does
     * nothing when the layout or the tag is missing.
     */
    public static void NUIBSetFontColor(final String name, final String viewName, final int R, final int G, final int B, final int A) {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.v("NUIBSetFontColor", viewName + " " + name);

                RelativeLayout view = _relativeLayouts.get(viewName);
                if(view != null)
                {
                    CYWTextView item = view.findViewWithTag(name);
                    if (item != null) {
                        item.setTextColor(android.graphics.Color.argb(A, R, G, B));
                    }
                }
            }
        });
    }

    /**
     * Applies a colour matrix filter whose diagonal scales each colour channel by apply and whose
     * last column adds R, G and B on the 0–255 scale. For example, apply 1 with R=G=B=0 leaves
     * colours as they are, while apply 0 with R=255, G=0, B=0 paints every pixel red, with alpha
     * taken from the matrix's last row.
     */
    public static void NUIBSetViewColor(final String name, final String viewName, final int R, final int G, final int B, final int A, final float apply)
    {
        CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Get root view to apply colour filter to
                RelativeLayout view = _relativeLayouts.get(viewName);
                // If the view exists
                if(view != null)
                {
                    // Find item
                    View item = view.findViewWithTag(name);
                    if (item != null) {
                        // Create the matrix
                        float[] mat =
                                {
                                        apply,0,0,0,R,
                                        0,apply,0,0,G,
                                        0,0,apply,0,B,
                                        0,0,0,1,A / 255.0f
                                };

                        // Create a colour filter based on the matrix
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(mat);
                        // Apply colour filter to item
                        if (item instanceof ImageView) {
                            ((ImageView) item).getDrawable().setColorFilter(filter);
                        } else if (item instanceof ProgressBar) {
                            ((ProgressBar) item).getProgressDrawable().setColorFilter(filter);
                        } else if (item instanceof CYWTextView) {
                            // getTextCursorDrawable exists only from Android Q, so on older
                            // versions a label gets no filter at all, and on newer ones only its
                            // cursor drawable is filtered, not its text.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ((CYWTextView) item).getTextCursorDrawable().setColorFilter(filter);
                            }
                        }
                    }
                }
            }
        });
    }

    //Callbacks
    public static native void nativeButtonClick(String name, String viewName);

    /**
     * Both native methods are called only through runOnGLThread runnables.
     * nativeAnimationCompleted receives the concatenated name + animId as its first argument, not
     * the item name alone.
     */
    public static native void nativeAnimationCompleted(String completedCallBack,String viewName);
}
