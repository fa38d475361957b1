/*
 * Places an in-app message view into the current activity's content container, fits it to the
 * window insets and the screen size, and later removes it and hands focus back. view must be
 * assigned before attachViewListener or showInAppMessageView does anything. showInAppMessageView
 * waits for a first layout if the container still has zero height. addInAppMessageViewToViewGroup
 * then adds the view and posts the focus, inset and resize work to run after the add.
 * closeInAppMessageView reverses this on the UI thread, using previouslyFocusedView and
 * softInputPending, which are kept between show and close, and the manager singleton's inProgress
 * and shown flags track the state.
 */
package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.view.WindowInsetsCompat;

import io.selvedex.sdk.R;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.ui.inappmessage.InAppMessageView;
import io.selvedex.sdk.utils.CommonUtils;

public class InAppMessageDisplayer {
    /**
     * The message whose type and layout choose the layout params, the focus handling and the modal
     * resizing.
     */
    public final DfnInAppMessage inAppMessage;
    /**
     * attachViewListener hands this to the view; this class never calls it itself.
     */
    public final InAppMessageCloseListener viewListener;

    /**
     * The caller must set this before attachViewListener or showInAppMessageView. While it is
     * null, both only log, and show also clears inProgress.
     */
    public InAppMessageView view;
    /**
     * Captured from the activity when showing starts. close returns focus to it and hideSoftInput
     * uses its window token, so when it is null neither happens.
     */
    public View previouslyFocusedView = null;
    /**
     * Set by the hide callback only when the keyboard was really hidden. close then reopens the
     * keyboard on previouslyFocusedView and clears this flag.
     */
    public boolean softInputPending = false;

    public InAppMessageDisplayer(DfnInAppMessage inAppMessage, InAppMessageCloseListener inAppMessageCloseListener) {
        this.inAppMessage = inAppMessage;
        this.viewListener = inAppMessageCloseListener;
    }

    public void attachViewListener() {
        if (CommonUtils.isNull(this.view)) {
            AbxLog.d("setInAppMessageViewListener contentView is null", true);
            return;
        }
        view.setInAppMessageViewListener(viewListener);
    }

    /**
     * Full-screen params are the default for a null message, a null type and any type but
     * sticky_banner. A sticky banner spans the width, wraps its height and starts at the top. An
     * align of "top" keeps it there, any other non-empty value such as "bottom" moves it to the
     * bottom, and a null or empty align leaves it at the top.
     */
    public ViewGroup.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (CommonUtils.isNull(inAppMessage)) {
            AbxLog.d("getLayoutParams inAppMessage is null", true);
            return params;
        }

        if (CommonUtils.isNull(inAppMessage.getType())) {
            AbxLog.d("getLayoutParams inAppMessageType is null", true);
            return params;
        }

        if ("sticky_banner".equals(inAppMessage.getType())) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            String stickyBannerAlign = inAppMessage.getStickyBannerAlign();

            if (!CommonUtils.isNullOrEmpty(stickyBannerAlign)) {
                if ("top".equals(stickyBannerAlign)) {
                    params.gravity = Gravity.TOP;
                } else {
                    params.gravity = Gravity.BOTTOM;
                }
            }
        }
        return params;
    }

    /**
     * Returns the activity's content container (android.R.id.content) found through the decor
     * view, or null when the window or decor view is missing. Adding and removing both look up the
     * container here, so they target the same container.
     */
    public ViewGroup getParentViewGroup(Activity activity) {
        Window parentWindow = activity.getWindow();
        if (CommonUtils.isNull(parentWindow)) {
            AbxLog.d("parentWindow is null", true);
            return null;
        }

        View parentDecorView = parentWindow.getDecorView();
        if (CommonUtils.isNull(parentDecorView)) {
            AbxLog.d("parentDecorView is null", true);
            return null;
        }
        return parentDecorView.findViewById(android.R.id.content);
    }

    /**
     * The manager's flags are cleared at once so that a new message can start. The view removal is
     * posted to the UI thread, where view changes must happen, and the flags are cleared again
     * there after the removal.
     */
    public void closeInAppMessageView(Activity activity) {
        AbxLog.d("closeInAppMessageView", true);
        // With no activity or no view there is nothing to remove, so only inProgress is released.
        if (CommonUtils.isNull(activity)) {
            AbxLog.d("activity is null", true);
            InAppMessageManager.InstanceHolder.INSTANCE.inProgress.set(false);
            return;
        }
        if (CommonUtils.isNull(view)) {
            AbxLog.d("view is null", true);
            InAppMessageManager.InstanceHolder.INSTANCE.inProgress.set(false);
            return;
        }

        InAppMessageManager manager = InAppMessageManager.InstanceHolder.INSTANCE;
        manager.setShown(false);
        manager.inProgress.set(false);
        manager.animating.set(false);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Focus is handed back only when the removal returned normally and some view had
                // focus when the message was shown.
                if (removeViewFromParent(activity, view)) {
                    if (CommonUtils.notNull(previouslyFocusedView)) {
                        AbxLog.d("Returning focus to previouslyFocusedView. View: " + previouslyFocusedView, true);
                        previouslyFocusedView.requestFocus();

                        // Reopens the keyboard that hideSoftInput closed for a full_screen or
                        // modal message, then clears the marker so the keyboard is reopened only
                        // once.
                        if (softInputPending) {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(previouslyFocusedView, InputMethodManager.SHOW_IMPLICIT);
                            softInputPending = false;
                        }
                    }
                }
                InAppMessageManager manager = InAppMessageManager.InstanceHolder.INSTANCE;
                manager.setShown(false);
                manager.inProgress.set(false);
            }
        });
    }

    /**
     * Records the focused view before the message takes focus. It then adds the view at once if
     * the container already has a height, or after the next global layout if not. A null view or
     * container releases inProgress and returns.
     */
    public void showInAppMessageView(final Activity activity, final DfnInAppMessage message,
                                     final boolean isPortrait) {
        if (CommonUtils.isNull(view)) {
            AbxLog.d("view is null", true);
            InAppMessageManager.InstanceHolder.INSTANCE.inProgress.set(false);
            return;
        }
        final ViewGroup parentViewGroup = getParentViewGroup(activity);
        if (CommonUtils.isNull(parentViewGroup)) {
            AbxLog.d("parentViewGroup is null", true);
            InAppMessageManager.InstanceHolder.INSTANCE.inProgress.set(false);
            return;
        }
        AbxLog.d("parentViewGroup : " + parentViewGroup.getChildCount(), true);
        previouslyFocusedView = activity.getCurrentFocus();

        // The parent has not been laid out yet, so wait for the next global layout.
        if (parentViewGroup.getHeight() == 0) {
            final ViewTreeObserver viewTreeObserver = parentViewGroup.getViewTreeObserver();
            // When the observer is no longer alive, no listener is attached and the view is not
            // added.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        AbxLog.d("Detected root view height of " + parentViewGroup.getHeight() + " in onGlobalLayout", true);
                        parentViewGroup.removeView(view);
                        // The listener removes itself after this first call, so the add runs once
                        // per show.
                        addInAppMessageViewToViewGroup(activity, parentViewGroup, view, message, isPortrait);

                        // Remove the listener through the current ViewTreeObserver.
                        parentViewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            AbxLog.d("Detected root view height of " + parentViewGroup.getHeight() + " in onGlobalLayout", true);
            addInAppMessageViewToViewGroup(activity, parentViewGroup, view, message, isPortrait);
        }
    }

    /**
     * Makes sure the view has no parent and refuses to add it while the manager marks a message as
     * shown. The view is added invisible so that it does not appear before it is fitted. The rest
     * of the setup is posted to the container's queue to run after the add; inProgress is released
     * and shown is set only at the end of that runnable.
     */
    public void addInAppMessageViewToViewGroup(final Activity activity, final ViewGroup parentViewGroup,
                                               final View view, final DfnInAppMessage inAppMessage, final boolean isPortrait) {
        AbxLog.d("adding inAppMessageView to parentViewGroup", true);
        try {
            parentViewGroup.removeView(view);

            // removeView on the container does nothing when the view belongs to another parent, so
            // any other parent is detached explicitly.
            if (CommonUtils.notNull(view.getParent())) {
                AbxLog.d("view's parent is removed. because view already has a parent.", true);
                ((ViewGroup) view.getParent()).removeView((ViewGroup) view);
            }

            // If the view still has a parent after both removals, it cannot be added, so the
            // attempt ends and inProgress is released.
            if (CommonUtils.notNull(view.getParent())) {
                AbxLog.d("view already has a parent", true);
                InAppMessageManager.InstanceHolder.INSTANCE.inProgress.set(false);
                return;
            }

            InAppMessageManager manager = InAppMessageManager.InstanceHolder.INSTANCE;
            // A message already on screen takes precedence; this one is dropped without being
            // added.
            if (manager.shown.get()) {
                AbxLog.d("InAppMessage is already shown", true);
                manager.inProgress.set(false);
                return;
            }

            view.setVisibility(View.INVISIBLE);

            // The params come from getLayoutParams, so a sticky banner is added at its top or
            // bottom edge and other types fill the container.
            parentViewGroup.addView(view, getLayoutParams());

            parentViewGroup.post(new Runnable() {
                @Override
                public void run() {
                    AbxLog.d("add view: " + view + "\nfrom parent: " + parentViewGroup + "\n" + activity, true);
                    view.invalidate();

                    // Insets are turned into the view's margins each time the container dispatches
                    // them. requestApplyInsets only schedules a new dispatch, so the listener set
                    // right after it still receives that dispatch.
                    InsetsMarginListener listener = new InsetsMarginListener(new InAppMessageEventHandler() {
                        @Override
                        public void onApplyWindowInsets(WindowInsetsCompat insets, View parentView) {
                            if (CommonUtils.isNull(insets)) {
                                return;
                            }
                            applyWindowInsets(view, insets);
                        }
                    });

                    parentViewGroup.requestApplyInsets();
                    parentViewGroup.setOnApplyWindowInsetsListener(listener);

                    // Null and sticky_banner types only take focus. full_screen and modal also
                    // hide the keyboard through hideSoftInput, which acts only if something had
                    // focus before. Any other type gets neither.
                    String type = InAppMessageDisplayer.this.inAppMessage.getType();
                    if (CommonUtils.isNull(type)) {
                        requestFocusInTouchMode(view);
                    } else {
                        switch (type) {
                            case "sticky_banner":
                                requestFocusInTouchMode(view);
                                break;
                            case "full_screen":
                            case "modal":
                                requestFocusInTouchMode(view);
                                hideSoftInput(activity);
                                break;
                            default:
                                break;
                        }
                    }

                    // Resizing happens while the view is still invisible, so the size changes are
                    // in place before it first appears.
                    InAppMessageDisplayer.this.resizeContentSize(activity, view,
                            inAppMessage, isPortrait);

                    view.requestLayout();

                    // Only at this point is the message made visible and marked shown, and
                    // inProgress released for the next message.
                    view.setVisibility(View.VISIBLE);
                    InAppMessageManager manager = InAppMessageManager.InstanceHolder.INSTANCE;
                    manager.inProgress.set(false);
                    manager.setShown(true);
                }
            });
        } catch (Exception e) {
            // Any exception while adding releases inProgress so that later messages are not
            // blocked; shown is left unchanged.
            AbxLog.e("addInAppMessageViewToViewGroup failed. ", e, true);
            InAppMessageManager.InstanceHolder.INSTANCE.inProgress.set(false);
        }
    }

    // Pushes the in-app message view inside the display cutout and system window insets.
    private void applyWindowInsets(View view, WindowInsetsCompat insets) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only margin-capable params can carry insets. The FrameLayout.LayoutParams from
        // getLayoutParams are such params.
        if (layoutParams == null || !(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            AbxLog.d("Not applying window insets.", true);
            return;
        }
        ViewGroup.MarginLayoutParams marginParams;
        try {
            marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } catch (Exception e) {
            AbxLog.w(e, true);
            return;
        }

        // Each side takes the larger of the cutout's safe inset and the system window inset, so
        // the view clears both. With a status bar inset of 63 and a top cutout safe inset of 80,
        // the top margin becomes 80. Without a cutout, only the system window inset is used.
        int left = insets.getDisplayCutout() != null
                ? Math.max(insets.getDisplayCutout().getSafeInsetLeft(),
                insets.getSystemWindowInsetLeft())
                : insets.getSystemWindowInsetLeft();
        int top = insets.getDisplayCutout() != null
                ? Math.max(insets.getDisplayCutout().getSafeInsetTop(),
                insets.getSystemWindowInsetTop())
                : insets.getSystemWindowInsetTop();
        int right = insets.getDisplayCutout() != null
                ? Math.max(insets.getDisplayCutout().getSafeInsetRight(),
                insets.getSystemWindowInsetRight())
                : insets.getSystemWindowInsetRight();
        int bottom = insets.getDisplayCutout() != null
                ? Math.max(insets.getDisplayCutout().getSafeInsetBottom(),
                insets.getSystemWindowInsetBottom())
                : insets.getSystemWindowInsetBottom();

        // Only the params object is changed; no layout is requested here.
        marginParams.setMargins(left, top, right, bottom);
    }

    /**
     * In touch mode a view can take focus only if it is focusable in touch mode, so that flag is
     * set before requestFocus. Failures are logged instead of thrown.
     */
    public void requestFocusInTouchMode(View view) {
        try {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        } catch (Exception e) {
            AbxLog.e("Caught exception while setting view to focusable in touch mode and requesting focus.", e, true);
        }
    }

    /**
     * True when contents is at most min. For example, min 918 with contents 600 gives true, 918
     * with 918 gives true, and 918 with 1000 gives false. The callers use it to detect content
     * shorter than the minimum height.
     */
    public boolean isAtLeast(int min, int contents) {
        return min >= contents;
    }

    private void resizeContentSize(Context context, View view,
                                   DfnInAppMessage inAppMessage, boolean isPortrait) {
        AbxLog.i("resizeContentSize", true);
        // Only "modal" is resized. A null type is not, since a switch on a null String throws.
        if (CommonUtils.isNull(inAppMessage.getType())) {
            return;
        }
        switch (inAppMessage.getType()) {
            case "modal":
                resizeModalContentSize(context, view, inAppMessage, isPortrait);
                break;
            default:
                break;
        }
    }

    /**
     * Sizes the modal from 85% of the screen. In portrait the width is fixed and the height is
     * bounded by the text container; in landscape the height is fixed and the width follows the
     * layout. The content height comes from scrollableContainer.getHeight(), which is 0 before the
     * container is laid out, and 0 is then treated as shorter than the minimum.
     */
    private void resizeModalContentSize(Context context, View view,
                                        DfnInAppMessage inAppMessage, boolean isPortrait) {
        RelativeLayout modalLayout = view.findViewById(R.id.com_selvedex_inappmessage_modal);
        RelativeLayout textAndButtonLayout = view.findViewById(R.id.com_adbirx_inappmessage_modal_text_and_button_layout);
        FrameLayout buttonLayout = view.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout);
        LinearLayout scrollableContainer;


        if (isPortrait) {
            double percentage = 0.85;
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // A screen 1080 px wide gives 918 px.
            int desiredWidth = (int) (displayMetrics.widthPixels * percentage);

            modalLayout.getLayoutParams().width = desiredWidth;
            if ("image_and_text".equals(inAppMessage.getLayout())) {
                scrollableContainer = view.findViewById(R.id.com_adbirx_inappmessage_modal_scrollable_container);

                // The minimum height equals the width, which makes short content square, and the
                // maximum is 1.5 times that: 918 and 1377 for a 918 px width.
                int desiredMinHeight = desiredWidth;
                int desiredMaxHeight = (int) (desiredMinHeight * 1.5);
                int textHeight = scrollableContainer.getHeight();

                AbxLog.d("isShorterThanMinimumHeight. min: " +
                        desiredMinHeight + " contents: " + textHeight, true);
                boolean isShorterThanMinimumHeight = isAtLeast(desiredMinHeight, textHeight);
                // For short content, the text-and-button area is stretched to the square height.
                // The button area is detached from below the text (addRule with 0 clears BELOW)
                // and pinned across the bottom, so the buttons sit at the bottom edge.
                if (isShorterThanMinimumHeight) {
                    textAndButtonLayout.getLayoutParams().height = desiredMinHeight;

                    RelativeLayout.LayoutParams buttonLayoutLayoutParams = (RelativeLayout.LayoutParams)
                            buttonLayout.getLayoutParams();
                    buttonLayoutLayoutParams.addRule(RelativeLayout.BELOW, 0);
                    buttonLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    buttonLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    buttonLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    buttonLayout.setLayoutParams(buttonLayoutLayoutParams);
                    buttonLayout.requestLayout();
                } else {
                    AbxLog.d("isLargerThanMaximumHeight. max: " +
                            desiredMaxHeight + " contents: " + textHeight, true);
                    // Content above the maximum caps both the modal and the text-and-button area
                    // at 1377 px. Content between the bounds, such as 1000 px, keeps its natural
                    // height.
                    boolean isLargerThanMaximumHeight = desiredMaxHeight < textHeight;
                    if (isLargerThanMaximumHeight) {
                        modalLayout.getLayoutParams().height = desiredMaxHeight;
                        textAndButtonLayout.getLayoutParams().height = desiredMaxHeight;
                    }
                }
            } else if ("text".equals(inAppMessage.getLayout())) {
                scrollableContainer = view.findViewById(R.id.com_adbirx_inappmessage_modal_scrollable_container);

                modalLayout.getLayoutParams().width = desiredWidth;
                int desiredMinHeight = desiredWidth;
                int desiredMaxHeight = (int) (desiredMinHeight * 1.5);
                int textHeight = scrollableContainer.getHeight();

                AbxLog.d("isShorterThanMinimumHeight. min: " +
                        desiredMinHeight + " contents: " + textHeight, true);
                boolean isShorterThanMinimumHeight = isAtLeast(desiredMinHeight, textHeight);
                // For short text, the scroll view fills the area and the text container is
                // centered in it, instead of the buttons being moved.
                if (isShorterThanMinimumHeight) {
                    textAndButtonLayout.getLayoutParams().height = desiredMinHeight;

                    ScrollView scrollView = view.findViewById(R.id.com_selvedex_inappmessage_modal_scrollview);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    scrollView.setLayoutParams(layoutParams);
                    scrollView.requestLayout();
                    centerScrollableContainer(view.findViewById(R.id.com_adbirx_inappmessage_modal_scrollable_container));
                } else {
                    AbxLog.d("isLargerThanMaximumHeight. max: " +
                            desiredMaxHeight + " contents: " + textHeight, true);
                    boolean isLargerThanMaximumHeight = desiredMaxHeight < textHeight;
                    if (isLargerThanMaximumHeight) {
                        modalLayout.getLayoutParams().height = desiredMaxHeight;
                        textAndButtonLayout.getLayoutParams().height = desiredMaxHeight;
                    }
                }
            }
        } else {
            double percentage = 0.85;
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // A landscape screen 1080 px tall gives 918 px for both heights, whatever the layout.
            int desiredHeight = (int) (displayMetrics.heightPixels * percentage);

            modalLayout.getLayoutParams().height = desiredHeight;
            textAndButtonLayout.getLayoutParams().height = desiredHeight;

            if ("image_and_text".equals(inAppMessage.getLayout())) {
                // An image_and_text modal becomes square.
                modalLayout.getLayoutParams().width = desiredHeight;
            } else if ("text".equals(inAppMessage.getLayout())) {
                scrollableContainer = view.findViewById(R.id.com_adbirx_inappmessage_modal_scrollable_container);

                modalLayout.getLayoutParams().width = desiredHeight;
                int desiredMinHeight = desiredHeight;
                int textHeight = scrollableContainer.getHeight();

                AbxLog.d("isShorterThanMinimumHeight. min: " +
                        desiredMinHeight + " contents: " + textHeight, true);
                boolean isShorterThanMinimumHeight = isAtLeast(desiredMinHeight, textHeight);
                // Text no taller than the full height is centered; longer text gets no further
                // resizing.
                if (isShorterThanMinimumHeight) {
                    centerScrollableContainer(view.findViewById(R.id.com_adbirx_inappmessage_modal_scrollable_container));
                }
            } else {
                // Other layouts keep the landscape image's aspect ratio at the fixed height. A
                // 1200 by 800 image gives a width of 1.5 × 918 = 1377 px.
                modalLayout.getLayoutParams().width = (int)
                        (((float) inAppMessage.getLandScapeImage().getWidth()
                                / (float) inAppMessage.getLandScapeImage().getHeight()) * desiredHeight);
            }
        }

        // The params were changed in place, and changing their fields alone does not start a new
        // layout, so layout is requested explicitly.
        modalLayout.requestLayout();
        textAndButtonLayout.requestLayout();
    }

    private void centerScrollableContainer(LinearLayout scrollableContainer) {
        // The cast requires the container's parent to use FrameLayout params. The layout gravity
        // centers the container in its parent, while setGravity centers the container's own
        // children.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrollableContainer.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        scrollableContainer.setGravity(Gravity.CENTER);
        scrollableContainer.requestLayout();
    }

    /**
     * Hides the keyboard from the window of the view that had focus before the message, and only
     * when such a view exists. The receiver records in softInputPending whether the keyboard was
     * really hidden, so close reopens it only in that case.
     */
    public void hideSoftInput(final Activity activity) {
        if (previouslyFocusedView == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager)
                activity.
                        getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(previouslyFocusedView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS,
                new ResultReceiver(null) {
                    @Override
                    public void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        if (resultCode == InputMethodManager.RESULT_HIDDEN) {
                            softInputPending = true;
                        }
                    }
                });
    }

    /**
     * Returns false when there is no content container or removeView throws IllegalStateException.
     * Otherwise it returns true, including when the view was not a child of that container,
     * because removeView then does nothing.
     */
    public boolean removeViewFromParent(final Activity activity, final View view) {
        ViewGroup parentView = getParentViewGroup(activity);
        if (CommonUtils.isNull(parentView)) {
            AbxLog.d("parentView is null", true);
            return false;
        }
        try {
            parentView.removeView(view);
            AbxLog.d("Removed view: " + view + "\nfrom parent: " + parentView + "\n" + activity, true);
            return true;
        } catch (IllegalStateException e) {
            AbxLog.e(e, true);
            return false;
        }
    }
}
