/*
 * Builds a fullscreen in-app message inside an Activity, then logs its impression and any clicks
 * as events. show picks one of three layouts from the message's layout string, inflates it, and
 * posts createInAppMessage to the UI thread. That method creates the InAppMessageDisplayer held in
 * the controller field, then fills in the image, buttons, optional text and close button, attaches
 * the view and sends the impression. An exception anywhere in that build closes the message
 * through the InAppMessageManager singleton with an ERROR action. Taps on buttons and on the image
 * go through InAppMessageView2.ButtonClickListener, which handles the action and then runs the
 * matching click-event method here.
 */
package io.selvedex.sdk.ui.inappmessage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.selvedex.sdk.R;
import io.selvedex.sdk.core.Try;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.controller.SettingsProvider;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.domain.function.ParamFunction;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.InAppMessageAction;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.functional.ParamFilter;
import io.selvedex.sdk.functional.ParamMapper;
import io.selvedex.sdk.inappmessage.BaseMessageView;
import io.selvedex.sdk.inappmessage.InAppMessageCloseListener;
import io.selvedex.sdk.inappmessage.InAppMessageDisplayer;
import io.selvedex.sdk.inappmessage.InAppMessageManager;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Map;

import compat.BlendFilterHelper;
import params.ParamStep;

/**
 * Fullscreen In-App Message View.
 */
public class FullscreenMessageView extends BaseMessageView {
    /**
     * Replaced on every createInAppMessage run and read by close; until the posted UI-thread build
     * has run it is null, and close then does nothing.
     */
    public InAppMessageDisplayer controller;

    /**
     * Shows the In-App Message Fullscreen View.
     */
    @Override
    public void show(final Activity activity, final DfnInAppMessage inAppMessage, final boolean carrierTest) {
        this.inAppMessage = inAppMessage;
        // "image" and "scrollable_image" each have their own layout resource; any other value,
        // including "image_and_text", falls back to the image-with-text layout.
        int resId = inAppMessage.getLayout().equals("image") ? R.layout.layout_full_message_image :
                    inAppMessage.getLayout().equals("scrollable_image") ? R.layout.layout_full_message_scrollable_image :
                    R.layout.layout_full_message_image_with_text;

        // Inflated on the caller's thread with no parent; the root view of each layout must be an
        // InAppMessageView, or the cast throws ClassCastException before anything is posted.
        final InAppMessageView inAppMessageView = (InAppMessageView) activity.getLayoutInflater().inflate(resId, null);
        // Building and attaching happen later on the UI thread, so show returns before the message
        // is on screen and before controller is set.
        activity.runOnUiThread(() -> createInAppMessage(inAppMessage, activity, inAppMessageView, carrierTest));
    }

    @Override
    public void close(final Activity activity, final InAppMessageAction messageAction) {
        // Goes through the current displayer's listener, which logs the action and calls
        // closeInAppMessageView on that same displayer.
        if (null != controller)
            controller.viewListener.onClose(activity, messageAction);
    }

    /**
     * Handles a close click action on the In-App Message Fullscreen View
     *
     * @param view the clicked view
     */
    public static void onCloseButtonClick(final View view) {
        // Static so it can be passed as a method reference; the clicked view is ignored and the
        // manager singleton closes the message with ON_CLICK_FROM_CLOSE_BUTTON.
        InAppMessageManager.InstanceHolder.INSTANCE.handleClose(InAppMessageAction.ON_CLICK_FROM_CLOSE_BUTTON);
    }

    /**
     * Creates the In-App Message Fullscreen View.
     *
     * @param messageStore Storage to retrieve In-App Message from
     * @param settings Settings Provider
     */
    public FullscreenMessageView(final InAppMessageCache messageStore, final SettingsProvider settings) {
        // The store becomes the cache handed to every click listener, and the settings provider is
        // later cast to SdkController to log events, so it must be one.
        super(messageStore, settings);
    }

    /**
     * Sets up the buttons for the In-App Message Fullscreen View.
     *
     * @param inAppMessage In-App Message to get the content from
     * @param bindingObject Object binding the layout
     * @param controller listener of the in-app message.
     * @param activity The activity that displays the in-app message
     */
    private void bindButtons(final DfnInAppMessage inAppMessage,
                             final View bindingObject,
                             final InAppMessageDisplayer controller,
                             final Activity activity) {
        int numberOfButtons = inAppMessage.getNumberOfButtons();

        // Example: with 1 button only the single layout is visible, using button index 0; with 2
        // the dual layout uses indices 0 and 1; 0 hides both layouts, and any other count also
        // hides both and logs an error, but the message is still shown.
        switch (numberOfButtons) {
            case 0:
                hideButtonLayouts(bindingObject);
                break;
            case 1:
                showSingleButtonLayout(inAppMessage, bindingObject, controller, activity);
                break;
            case 2:
                showTwoButtonsLayout(bindingObject, controller, inAppMessage, activity);
                break;
            default:
                hideButtonLayouts(bindingObject);

                AbxLog.e("createInAppMessage: Invalid button number!", true);
                break;
        }
    }

    // hide both single button layout and two button layout.
    public final void hideButtonLayouts(final View view) {
        LinearLayout singleButtonLayout = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_single);
        LinearLayout twoButtonsLayout = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual);

        // A layout lacking either id gives a null here and a NullPointerException, which
        // createInAppMessage catches and turns into an ERROR close.
        singleButtonLayout.setVisibility(View.GONE);
        twoButtonsLayout.setVisibility(View.GONE);
    }

    // show single button layout and ready to display single button and its content.
    private void showSingleButtonLayout(final DfnInAppMessage inAppMessage,
                                        final View view,
                                        final InAppMessageDisplayer controller,
                                        final Activity activity) {
        LinearLayout singleButtonLayout = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_single);
        LinearLayout twoButtonsLayout = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual);
        // Each show method sets both layouts, so exactly one is visible whatever their state in
        // the inflated layout.
        twoButtonsLayout.setVisibility(View.GONE);
        singleButtonLayout.setVisibility(View.VISIBLE);

        Button singleButton = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_single);
        // Index 0 selects the first button's text, colors and action in the message.
        setupButton(controller, singleButton, inAppMessage, 0);
    }

    // show two button layout and ready to display two buttons and theirs content.
    public void showTwoButtonsLayout(final View view,
                                     final InAppMessageDisplayer controller,
                                     final DfnInAppMessage inAppMessage,
                                     final Activity activity) {
        LinearLayout singleButtonLayout = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_single);
        LinearLayout twoButtonLayout = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_layout_dual);
        twoButtonLayout.setVisibility(View.VISIBLE);
        singleButtonLayout.setVisibility(View.GONE);

        Button firstButton = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_dual_first);
        Button secondButton = view.findViewById(R.id.com_selvedex_inappmessage_fullscreen_button_dual_second);
        // The two buttons read indices 0 and 1 of the message's button data, in that order.
        setupButton(controller, firstButton, inAppMessage, 0);
        setupButton(controller, secondButton, inAppMessage, 1);
    }

    /**
     * Sets up the close button of the In-App Message Fullscreen View.
     *
     * @param bindingObject Object binding the layout
     * @param inAppMessage In-App Message to get the content from
     */
    public final void setupCloseButton(final View bindingObject, final DfnInAppMessage inAppMessage) {
        ImageButton closeButton = bindingObject.findViewById(R.id.com_selvedex_inappmessage_fullscreen_close_button);
        // Clicking the close button always ends in an ON_CLICK_FROM_CLOSE_BUTTON close, whatever
        // the message's button actions are.
        closeButton.setOnClickListener(FullscreenMessageView::onCloseButtonClick);

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse;
        // createInAppMessage catches that and closes the message with ERROR.
        int colorInt = Color.parseColor(inAppMessage.getDefaultCloseButtonColor());

        // Below API 29 the icon is tinted through PorterDuff; from 29 the helper builds a
        // BlendMode filter. Both use SRC_IN, so the icon keeps its shape and takes the given
        // color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            closeButton.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
        } else {
            // BlendMode is available from API 29.
            BlendFilterHelper.prepare();

            closeButton.setColorFilter(
                    BlendFilterHelper.create(colorInt, BlendMode.SRC_IN));
        }

        // colorInt is reused: from here on it holds the background color, not the icon color.
        colorInt = Color.parseColor(inAppMessage.getDefaultCloseButtonBgColor());
        // The bordered drawable is loaded from resources, tinted with the background color the
        // same way, and set as the button's background.
        Drawable drawable = bindingObject.getResources().getDrawable(R.drawable.ic_com_selvedex_inappmessage_cancel_button_border);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            drawable.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
        } else {
            // BlendMode is available from API 29.
            BlendFilterHelper.prepare();

            drawable.setColorFilter(
                    BlendFilterHelper.create(colorInt, BlendMode.SRC_IN));
        }
        closeButton.setBackgroundDrawable(drawable);
    }

    /**
     * Sets up the image content of the Fullscreen view.
     *
     * @param bindingObject Object binding the layout
     * @param inAppMessage In-App Message to get the content from
     */
    public final void setupImage(final View bindingObject,
                                 final boolean isPortrait,
                                 final DfnInAppMessage inAppMessage,
                                 final InAppMessageDisplayer controller,
                                 final Activity activity) {
        ImageView imageView = bindingObject.findViewById(R.id.com_selvedex_inappmessage_fullscreen_imageview);
        ProgressBar progressBar = bindingObject.findViewById(R.id.com_selvedex_inappmessage_fullscreen_progressbar);
        FrameLayout progressBarLayout = bindingObject.findViewById(R.id.com_selvedex_inappmessage_fullscreen_progressbar_layout);
        ImageView errorImageView = bindingObject.findViewById(R.id.com_selvedex_inappmessage_fullscreen_default_imageview);
        LinearLayout errorImageViewLayout = bindingObject.findViewById(R.id.com_selvedex_inappmessage_fullscreen_default_imageview_layout);

        // The bitmap follows the orientation computed in createInAppMessage: portrait image in
        // portrait, landscape image otherwise.
        Bitmap imageBitmap = isPortrait ? inAppMessage.getPortraitImage() :
                inAppMessage.getLandScapeImage();

        // A missing image for the current orientation throws, so createInAppMessage closes the
        // message with ERROR and builds nothing more.
        if (CommonUtils.isNull(imageBitmap)) {
            AbxLog.e("image is null", true);
            throw new IllegalStateException("image is null");
        }

        // The bitmap is already in memory, so the progress views and the fallback image are hidden
        // and only the image view is shown.
        progressBar.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.GONE);

        imageView.setVisibility(View.VISIBLE);
        errorImageViewLayout.setVisibility(View.GONE);

        // Only the scrollable layout compares the screen shape with the image shape; all other
        // layouts center-crop the image to fill the view.
        if ("scrollable_image".equals(inAppMessage.getLayout())) {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();

                Point size = new Point();
                display.getSize(size);

                // Example: a 1080x2160 screen gives windowRatio 2.0; a 1000x3000 image gives 3.0,
                // which is taller, so it is pinned to the top; a 1000x1500 image gives 1.5, so it
                // is aligned center or top per the message's option and the scroll view is filled
                // with the message background color around it.
                double windowRatio = (double) size.y / (double) size.x;
                double imageRatio = (double) imageBitmap.getHeight() / (double) imageBitmap.getWidth();

                if (imageRatio > windowRatio) {
                    imageView.setImageBitmap(imageBitmap);
                    setImageGravity(imageView, Gravity.TOP);
                } else {
                    if ("center".equals(inAppMessage.getScrollableImageOptionAlign())) {
                        setImageGravity(imageView, Gravity.CENTER);
                    } else {
                        setImageGravity(imageView, Gravity.TOP);
                    }
                    imageView.setImageBitmap(imageBitmap);

                    ScrollView scrollView =
                            (ScrollView) bindingObject.findViewById(R.id.com_selvedex_inappmessage_fullscreen_scrollable_image_scrollview);
                    scrollView.setBackgroundColor(Color.parseColor(inAppMessage.getBgColor()));
                }
            } else {
                // Without a WindowManager the ratios cannot be compared, so the image is
                // center-cropped as in the non-scrollable layouts.
                imageView.setImageBitmap(imageBitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } else {
            imageView.setImageBitmap(imageBitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The image only reacts to taps when the message has an image action id; the listener gets
        // the displayer's view listener and the cache, and runs sendImageClickEvent once the
        // action is handled.
        if (inAppMessage.getImageClickActionId() != null) {
            imageView.setOnClickListener(new InAppMessageView2.ButtonClickListener(inAppMessage.getCampaignId(),
                                                                                   inAppMessage.getImageClickActionId(),
                                                                                   inAppMessage.getImageClickActionType(),
                                                                                   inAppMessage.getImageClickActionArg(),
                                                                                   controller.viewListener,
                                                                                   cache,
                                                                                   () -> sendImageClickEvent(inAppMessage)));
        }
    }

    /**
     * Sets up the button for the In-App Message Fullscreen view.
     *
     * @param controller displayer whose listener handles the button action
     * @param button Button object to add the behavior to
     * @param inAppMessage In-App Message to get the content from
     * @param buttonIndex Index of the button
     */
    public void setupButton(final InAppMessageDisplayer controller,
                            final Button button,
                            final DfnInAppMessage inAppMessage,
                            final int buttonIndex) {
        // buttonIndex picks which button's text, colors and action are read from the message.
        button.setText(inAppMessage.getButtonText(buttonIndex));
        button.setTextColor(Color.parseColor(inAppMessage.getButtonTextColor(buttonIndex)));

        // The background is built in code: a rectangle with a 5-pixel stroke in the border color,
        // filled with the button's background color.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setStroke(5, Color.parseColor(inAppMessage.getButtonBoarderColor(buttonIndex)));
        shape.setColor(Color.parseColor(inAppMessage.getButtonBackgroundColor(buttonIndex)));

        button.setBackground(shape);
        // The listener handles the button's action type and URL, then runs sendButtonClickEvent
        // for this index.
        button.setOnClickListener(new InAppMessageView2.ButtonClickListener(inAppMessage.getCampaignId(),
                                                                            inAppMessage.getButtonActionID(buttonIndex),
                                                                            inAppMessage.getButtonActionType(buttonIndex),
                                                                            inAppMessage.getButtonActionArgument(buttonIndex),
                                                                            controller.viewListener, cache,
                                                                            () -> sendButtonClickEvent(inAppMessage, buttonIndex)));
    }

    /**
     * Sets up the text content of the Fullscreen view.
     *
     * @param bindingObject Object binding the layout
     * @param inAppMessage In-App Message to get the content from
     */
    public final void setupText(final View bindingObject, final DfnInAppMessage inAppMessage) {
        // Called only for the "image_and_text" layout, whose inflated view must hold these text
        // views.
        RelativeLayout textLayout =
                (RelativeLayout) bindingObject.findViewById(R.id.com_selvedex_inappmessage_text_layout);

        TextView titleTextView =
                (TextView) bindingObject.findViewById(R.id.com_selvedex_inappmessage_title);
        titleTextView.setText(inAppMessage.getTitleText());
        titleTextView.setTextColor(Color.parseColor(inAppMessage.getTitleTextColor()));

        TextView bodyTextView =
                (TextView) bindingObject.findViewById(R.id.com_selvedex_inappmessage_body);
        bodyTextView.setText(inAppMessage.getBodyText());
        bodyTextView.setTextColor(Color.parseColor(inAppMessage.getBodyTextColor()));

        // Only "center", "right" and "left" change gravity; any other or null value keeps the
        // gravity from the layout.
        if ("center".equals(inAppMessage.getTextAlign())) {
            titleTextView.setGravity(Gravity.CENTER);
            bodyTextView.setGravity(Gravity.CENTER);
        } else if ("right".equals(inAppMessage.getTextAlign())) {
            titleTextView.setGravity(Gravity.RIGHT);
            bodyTextView.setGravity(Gravity.RIGHT);
        } else if ("left".equals(inAppMessage.getTextAlign())) {
            titleTextView.setGravity(Gravity.LEFT);
            bodyTextView.setGravity(Gravity.LEFT);
        }

        // The text area takes the message's background color, parsed the same way as the other
        // colors.
        textLayout.setBackgroundColor(Color.parseColor(inAppMessage.getBgColor()));
    }

    /**
     * The image view's parent must give it FrameLayout.LayoutParams, or the cast throws
     * ClassCastException; setting the params back makes the new gravity take effect.
     */
    public final void setImageGravity(final ImageView imageView, final int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.gravity = gravity;
        imageView.setLayoutParams(params);
    }

    public final void sendImpression(final Activity activity,
                                     final InAppMessageDisplayer controller,
                                     final DfnInAppMessage inAppMessage,
                                     final boolean isPortrait,
                                     final boolean carrierTest) {
        // The view is shown before the carrierTest check, so a carrier test still displays the
        // message but sends no impression event.
        controller.showInAppMessageView(activity, inAppMessage, isPortrait);

        if (carrierTest) {
            AbxLog.w("send impression is blocked because it is carried.", true);
            return;
        }

        // The payload starts from the message's growthEventParam run through Try's map, recover
        // and orElseGet steps; keys are put into the result below, so it must be a mutable map.
        Map<String, Object> impressionPayload = (Map<String, Object>) Try.attempt(() -> inAppMessage.growthEventParam)
                .map((ParamFunction) new ParamStep(23))
                .recover((ParamMapper) new ParamStep(24))
                .orElseGet((ParamFilter) new ParamStep(25));

        // An existing campaign id in the payload is kept; the message's campaign id is only added
        // when the key is absent.
        if (!impressionPayload.containsKey("abx:gf:campaign_id")) {
            impressionPayload.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
        }

        // The event type is always set, overwriting any value carried in from growthEventParam.
        impressionPayload.put("abx:gf:event_type", "impression");

        // Image details are added only when the bitmap for the current orientation exists;
        // image_size is that bitmap's allocation byte count.
        if (isPortrait) {
            if (inAppMessage.getPortraitImage() != null) {
                impressionPayload.put("abx:gf:image_url", inAppMessage.getPortraitImageURL());
                impressionPayload.put("abx:gf:is_image_downloaded", inAppMessage.getsIsPortraitImageDownloaded());
                impressionPayload.put("abx:gf:image_size", inAppMessage.getPortraitImage().getAllocationByteCount());
            }
        } else {
            if (inAppMessage.getLandScapeImage() != null) {
                impressionPayload.put("abx:gf:image_url", inAppMessage.getLandscapeImageURL());
                impressionPayload.put("abx:gf:is_image_downloaded", inAppMessage.getsIsLandscapeImageDownloaded());
                impressionPayload.put("abx:gf:image_size", inAppMessage.getLandScapeImage().getAllocationByteCount());
            }
        }

        ((SdkController) settingsProvider).logEvent(new EventRecord("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(impressionPayload, CommonUtils.FixType.PREFIX), 0L, 0L));
    }

    /**
     * Runs as the listener's afterClickAction, so it logs the click only after the action has been
     * handled; the payload is built the same way as the impression's.
     */
    private void sendButtonClickEvent(final DfnInAppMessage inAppMessage, final int buttonIndex) {
        Map<String, Object> clickPayload;

        clickPayload = (Map<String, Object>) Try.attempt(() -> inAppMessage.growthEventParam)
                .map((ParamFunction) new ParamStep(20))
                .recover((ParamMapper) new ParamStep(21))
                .orElseGet((ParamFilter) new ParamStep(22));

        if (!clickPayload.containsKey("abx:gf:campaign_id")) {
            clickPayload.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
        }

        // Overwrites any event type carried in from growthEventParam, and the action id sent is
        // the clicked button's.
        clickPayload.put("abx:gf:event_type", "click");

        clickPayload.put("abx:gf:action_id", inAppMessage.getButtonActionID(buttonIndex));

        ((SdkController) settingsProvider).logEvent(new EventRecord("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(clickPayload, CommonUtils.FixType.PREFIX), 0L, 0L));

        if ("close".equals(inAppMessage.getButtonActionType(buttonIndex)) ||
                "weblink_and_close".equals(inAppMessage.getButtonActionType(buttonIndex)) ||
                "deeplink_and_close".equals(inAppMessage.getButtonActionType(buttonIndex)) ||
                "dont_show_me_today_and_close".equals(inAppMessage.getButtonActionType(buttonIndex))) {
            // Closing action types need no further handling here.
        }
    }

    /**
     * Same payload rules as the button click, with the image's action id in place of a button's.
     */
    private void sendImageClickEvent(final DfnInAppMessage inAppMessage) {
        Map<String, Object> clickPayload;

        clickPayload = (Map<String, Object>) Try.attempt(() -> inAppMessage.growthEventParam)
                .map((ParamFunction) new ParamStep(17))
                .recover((ParamMapper) new ParamStep(18))
                .orElseGet((ParamFilter) new ParamStep(19));

        if (!clickPayload.containsKey("abx:gf:campaign_id")) {
            clickPayload.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
        }

        clickPayload.put("abx:gf:action_id", inAppMessage.getImageClickActionId());
        clickPayload.put("abx:gf:event_type", "click");

        ((SdkController) settingsProvider).logEvent(new EventRecord("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(clickPayload, CommonUtils.FixType.PREFIX), 0L, 0L));

        if ("close".equals(inAppMessage.getImageClickActionType()) ||
                "weblink_and_close".equals(inAppMessage.getImageClickActionType()) ||
                "deeplink_and_close".equals(inAppMessage.getImageClickActionType()) ||
                "dont_show_me_today_and_close".equals(inAppMessage.getImageClickActionType())) {
            // Closing action types need no further handling here.
        }
    }

    /**
     * Order matters: the displayer is created first because setupImage and setupButton read
     * controller.viewListener; the view is attached only after every part is built; the impression
     * is sent last. Any exception skips the rest and closes the message with ERROR.
     */
    private void createInAppMessage(final DfnInAppMessage inAppMessage,
                                    final Activity activity,
                                    final InAppMessageView view,
                                    final boolean carrierTest) {
        try {
            // The close listener reads the controller field when it fires, not a local copy, so it
            // closes whichever displayer the field holds at that moment.
            controller = new InAppMessageDisplayer(inAppMessage,
                                                          new InAppMessageCloseListener() {
                                                              @Override
                                                              public void onClose(final Activity activity, final InAppMessageAction action) {
                                                                  AbxLog.i("inAppMessage onClose: " + action, true);
                                                                  controller.closeInAppMessageView(activity);
                                                              }
                                                          });

            boolean isPortrait = false;

            // Only ORIENTATION_PORTRAIT counts as portrait; landscape and undefined orientations
            // both use the landscape image.
            if (activity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
            }

            // setupImage throws when the image for this orientation is missing, so nothing after
            // it is built and the catch below closes the message.
            setupImage(view, isPortrait, inAppMessage, controller, activity);
            bindButtons(inAppMessage, view, controller, activity);

            // The text section is filled only for "image_and_text"; the other two layouts skip
            // setupText.
            if (inAppMessage.getLayout().equals("image_and_text")) {
                setupText(view, inAppMessage);
            }

            setupCloseButton(view, inAppMessage);
            // The view is assigned before attachViewListener runs, since the displayer attaches
            // its listener to this fully built view.
            controller.view = view;
            controller.attachViewListener();

            // The impression goes out last, only once the whole view has been built without an
            // exception.
            sendImpression(activity, controller, inAppMessage, isPortrait, carrierTest);
        } catch (Exception e) {
            AbxLog.e("createInAppMessage: ", e, true);
            // Failures of any part close the message through the manager singleton with the ERROR
            // action, after logging the exception.
            InAppMessageManager.InstanceHolder.INSTANCE.handleClose(InAppMessageAction.ERROR);
        }
    }
}
