/*
 * Builds a modal in-app message from a DfnInAppMessage on the UI thread, inflating an image,
 * image-and-text or text layout and binding colors, text, an optional image, zero to two buttons
 * and a close button onto it. show stores the message and posts createInAppMessage, which creates
 * a new InAppMessageDisplayer in modalController, binds every view, hands the finished view to
 * that displayer and finally calls sendImpressionEvent to display it and log an impression. Button
 * and image clicks go to InAppMessageView2.ButtonClickListener together with a callback that logs
 * an "in_app_message_action" click event through settingsProvider, which must be an SdkController.
 * Any failure while building is routed to the shared InAppMessageManager as an ERROR close.
 */
package io.selvedex.sdk.ui.inappmessage;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.selvedex.sdk.R;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.controller.SettingsProvider;
import io.selvedex.sdk.domain.model.DfnGrowthEventParam;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.InAppMessageAction;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.core.Try;
import io.selvedex.sdk.inappmessage.BaseMessageView;
import io.selvedex.sdk.inappmessage.InAppMessageCloseListener;
import io.selvedex.sdk.inappmessage.InAppMessageDisplayer;
import io.selvedex.sdk.inappmessage.InAppMessageManager;
import io.selvedex.sdk.inappmessage.InAppMessageTouchListener;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ModalInAppMessageController extends BaseMessageView {

    /**
     * Used as the supplier of the Try chain in the event loggers; whatever this throws is turned
     * into an empty parameter map by the chain's recover step, so logging still goes ahead with
     * only the keys added afterwards.
     */
    public static DfnGrowthEventParam getGrowthEventParam(DfnInAppMessage inAppMessage) {
        return inAppMessage.growthEventParam;
    }

    /**
     * Static bridge that lets code holding an instance trigger the private button-click logger;
     * buttonIndex follows the same 0-or-1 numbering as setupButton.
     */
    public static void invokeButtonClick(ModalInAppMessageController self, DfnInAppMessage inAppMessage, int i) {
        self.sendButtonClickEvent(inAppMessage, i);
    }

    /**
     * Static bridge to the private image-click logger, with the same effect as tapping an image
     * that has a click action.
     */
    public static void invokeImageClick(ModalInAppMessageController self, DfnInAppMessage inAppMessage) {
        self.sendImageClickEvent(inAppMessage);
    }

    public static DfnGrowthEventParam getGrowthEventParamForClose(DfnInAppMessage inAppMessage) {
        return inAppMessage.growthEventParam;
    }

    /**
     * Target of the close button's method reference; the view argument is ignored and the close
     * goes through the shared manager singleton with ON_CLICK_FROM_CLOSE_BUTTON, not through this
     * instance's displayer.
     */
    public static void onCloseButtonClick(View view) {
        InAppMessageManager.InstanceHolder.INSTANCE.handleClose(InAppMessageAction.ON_CLICK_FROM_CLOSE_BUTTON);
    }

    /**
     * Same field as getGrowthEventParam; this is the supplier that sendImageClickEvent wraps in
     * its Try chain.
     */
    public static DfnGrowthEventParam getGrowthEventParamForImage(DfnInAppMessage inAppMessage) {
        return inAppMessage.growthEventParam;
    }

    /**
     * Replaced with a new displayer on every createInAppMessage call and null until the first one
     * runs; close checks it for null and forwards to its viewListener.
     */
    public InAppMessageDisplayer modalController;

    /**
     * settingsProvider is cast to SdkController each time an event is logged, so a provider of any
     * other type raises ClassCastException at the first impression or click.
     */
    public ModalInAppMessageController(InAppMessageCache cache, SettingsProvider settings) {
        super(cache, settings);
        new ArrayList<>();
    }

    /**
     * Stores the message before posting to the UI thread, so inAppMessage is set even if
     * inflation later fails.
     */
    @Override
    public void show(Activity activity, DfnInAppMessage inAppMessage, boolean isCarried) {
        this.inAppMessage = inAppMessage;
        // runOnUiThread runs the lambda at once when already on the UI thread and otherwise posts
        // it, so views are always inflated and bound on the thread that owns them.
        activity.runOnUiThread(() -> {
            createInAppMessage(inAppMessage, activity, isCarried);
        });
    }

    /**
     * Builds the image-click event: starts from the growth event parameters, adds the campaign id
     * only if absent, always overwrites action_id and event_type, then converts the map with
     * PREFIX typing and logs it.
     */
    private void sendImageClickEvent(DfnInAppMessage inAppMessage) {
        Map<String, Object> inAppMessageActionEventParams = Try.attempt(() -> getGrowthEventParamForImage(inAppMessage))
                .map(growthEventParam -> growthEventParam.toMap())
                .recover(throwable -> new HashMap<>())
                .orElseGet(() -> new HashMap<>());
        // A campaign id already present in the growth parameters wins; the message's own id is
        // only a fallback.
        if (!inAppMessageActionEventParams.containsKey("abx:gf:campaign_id")) {
            inAppMessageActionEventParams.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
        }
        // Unlike the campaign id, the action id and event type are always overwritten, so stale
        // values in the growth map never reach the event.
        inAppMessageActionEventParams.put("abx:gf:action_id", inAppMessage.getImageClickActionId());
        inAppMessageActionEventParams.put("abx:gf:event_type", "click");

        ((SdkController) settingsProvider).logEvent(new EventRecord("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(inAppMessageActionEventParams, CommonUtils.FixType.PREFIX), 0L, 0L));

        if ("close".equals(inAppMessage.getImageClickActionType()) ||
                "weblink_and_close".equals(inAppMessage.getImageClickActionType()) ||
                "deeplink_and_close".equals(inAppMessage.getImageClickActionType())) {
            // no additional handling for these action types
        } else if ("dont_show_me_today_and_close".equals(inAppMessage.getImageClickActionType())) {
            // no additional handling for this action type
        }
    }

    @Override
    public void close(Activity activity, InAppMessageAction action) {
        // The listener is the one built in createInAppMessage, whose onClose calls
        // closeInAppMessageView; before any modal has been built this does nothing.
        if (modalController != null) {
            modalController.viewListener.onClose(activity, action);
        }
    }

    /**
     * Used for zero buttons and for any unsupported button count. The spacer and the outer button
     * frame are null-checked because the inflated layout may lack them, while the single and dual
     * layouts are required; a missing one throws inside createInAppMessage and ends in an ERROR
     * close.
     */
    public final void hideButtonLayouts(final View modalView) {
        final LinearLayout singleButtonLayout = (LinearLayout) modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_single);
        final LinearLayout dualButtonLayout = (LinearLayout) modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_dual);
        final View modalButtonSpace = modalView.findViewById(R.id.com_selvedex_inappmessage_modal_view_button_space);

        if (CommonUtils.notNull(modalButtonSpace)) {
            modalButtonSpace.setVisibility(View.GONE);
        }
        singleButtonLayout.setVisibility(View.GONE);
        dualButtonLayout.setVisibility(View.GONE);
        final FrameLayout buttonFrameLayout = (FrameLayout) modalView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout);
        if (CommonUtils.notNull(buttonFrameLayout)) {
            buttonFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Displays the view first and only then decides whether to log, so a carried message is still
     * shown but produces no second impression. For non-text layouts the image fields describe the
     * bitmap for the current orientation: portrait with a portrait image adds the portrait URL,
     * downloaded flag and size, while landscape with no landscape image adds none of them.
     */
    public void sendImpressionEvent(Activity activity, InAppMessageDisplayer inAppMessageDisplayer, DfnInAppMessage inAppMessage, boolean isPortraitOrientation, boolean isCarried) {
        inAppMessageDisplayer.showInAppMessageView(activity, inAppMessage, isPortraitOrientation);

        if (isCarried) {
            AbxLog.w("send impression is blocked because it is carried.", true);
            return;
        }

        final Map<String, Object> inAppMessageActionEventParams = Try.attempt(() -> getGrowthEventParam(inAppMessage))
                .map(growthEventParam -> growthEventParam.toMap())
                .recover(throwable -> new HashMap<>())
                .orElseGet(() -> new HashMap<>());

        if (!inAppMessageActionEventParams.containsKey("abx:gf:campaign_id")) {
            inAppMessageActionEventParams.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
        }

        inAppMessageActionEventParams.put("abx:gf:event_type", "impression");

        // getLayout is known to be one of the three accepted strings here, since
        // createInAppMessage returns early for anything else.
        if (!inAppMessage.getLayout().equals("text")) {
            Bitmap bitmap = null;
            if (isPortraitOrientation && inAppMessage.getPortraitImage() != null) {
                inAppMessageActionEventParams.put("abx:gf:image_url", inAppMessage.getPortraitImageURL());
                inAppMessageActionEventParams.put("abx:gf:is_image_downloaded", inAppMessage.getsIsPortraitImageDownloaded());
                bitmap = inAppMessage.getPortraitImage();
                // getAllocationByteCount is the memory held by the bitmap, not the file size; a
                // 1080x1920 ARGB_8888 image gives 1080*1920*4 = 8,294,400 bytes.
                inAppMessageActionEventParams.put("abx:gf:image_size", bitmap.getAllocationByteCount());
            } else if (!isPortraitOrientation && inAppMessage.getLandScapeImage() != null) {
                inAppMessageActionEventParams.put("abx:gf:image_url", inAppMessage.getLandscapeImageURL());
                inAppMessageActionEventParams.put("abx:gf:is_image_downloaded", inAppMessage.getsIsLandscapeImageDownloaded());
                bitmap = inAppMessage.getLandScapeImage();
                inAppMessageActionEventParams.put("abx:gf:image_size", bitmap.getAllocationByteCount());
            }
        }
        ((SdkController) settingsProvider).logEvent(new EventRecord("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(inAppMessageActionEventParams, CommonUtils.FixType.PREFIX), 0L, 0L));
    }

    /**
     * Fills the title and body and colors them with Color.parseColor, which accepts forms such as
     * #RRGGBB or #AARRGGBB and throws IllegalArgumentException on anything else; the background of
     * the text-and-button block uses the same bg color as the button frame.
     */
    public void bindTextContent(View inAppMessageView, DfnInAppMessage inAppMessage) {
        final RelativeLayout layoutForTextAndButton = (RelativeLayout) inAppMessageView.findViewById(R.id.com_adbirx_inappmessage_modal_text_and_button_layout);
        final TextView headerTextView = (TextView) inAppMessageView.findViewById(R.id.com_selvedex_inappmessage_modal_header_text);
        final TextView messageTextView = (TextView) inAppMessageView.findViewById(R.id.com_selvedex_inappmessage_modal_message_text);
        headerTextView.setText(inAppMessage.getTitleText());
        headerTextView.setVisibility(View.VISIBLE);
        headerTextView.setTextColor(Color.parseColor(inAppMessage.getTitleTextColor()));
        messageTextView.setText(inAppMessage.getBodyText());
        messageTextView.setVisibility(View.VISIBLE);
        messageTextView.setTextColor(Color.parseColor(inAppMessage.getBodyTextColor()));
        // Only "center", "right" and "left" change gravity; any other value, including null, keeps
        // the gravity from the layout XML.
        if ("center".equals(inAppMessage.getTextAlign())) {
            headerTextView.setGravity(Gravity.CENTER);
            messageTextView.setGravity(Gravity.CENTER);
        } else if ("right".equals(inAppMessage.getTextAlign())) {
            headerTextView.setGravity(Gravity.RIGHT);
            messageTextView.setGravity(Gravity.RIGHT);
        } else if ("left".equals(inAppMessage.getTextAlign())) {
            headerTextView.setGravity(Gravity.LEFT);
            messageTextView.setGravity(Gravity.LEFT);
        }
        layoutForTextAndButton.setBackgroundColor(Color.parseColor(inAppMessage.getBgColor()));
    }

    /**
     * Shows the spacer and the single-button row, hides the dual row, and binds the button as
     * index 0, so a one-button message reads its text, colors and action from the first button
     * slot.
     */
    public void showSingleButton(View view, InAppMessageDisplayer inAppMessageDisplayer, DfnInAppMessage inAppMessage, Activity activity) {
        final LinearLayout singleButtonLayout = (LinearLayout) view.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_single);
        final LinearLayout dualButtonLayout = (LinearLayout) view.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_dual);
        final View modalButtonSpace = view.findViewById(R.id.com_selvedex_inappmessage_modal_view_button_space);
        if (CommonUtils.notNull(modalButtonSpace)) {
            modalButtonSpace.setVisibility(View.VISIBLE);
        }
        singleButtonLayout.setVisibility(View.VISIBLE);
        dualButtonLayout.setVisibility(View.GONE);
        final Button button = (Button) view.findViewById(R.id.com_selvedex_inappmessage_modal_button_single);
        setupButton(inAppMessageDisplayer, button, inAppMessage, 0);
    }

    /**
     * Wires the close button to onCloseButtonClick and tints both its icon and its border
     * background. BlendModeColorFilter exists only from API 29 (Q), so older devices use the
     * PorterDuff overload; SRC_IN keeps each drawable's shape and alpha and replaces its color.
     */
    public void setupCloseButton(View modalView, DfnInAppMessage inAppMessage) {
        final ImageButton imageButton = (ImageButton) modalView.findViewById(R.id.com_selvedex_inappmessage_modal_close_button);
        imageButton.setOnClickListener(ModalInAppMessageController::onCloseButtonClick);
        int iconColor = Color.parseColor(inAppMessage.getDefaultCloseButtonColor());
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.Q) {
            imageButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        } else {
            imageButton.setColorFilter(new BlendModeColorFilter(iconColor, BlendMode.SRC_IN));
        }

        // setup background
        int bgColor = Color.parseColor(inAppMessage.getDefaultCloseButtonBgColor());
        // The border drawable is loaded from resources and tinted with the close-button background
        // color before being set as the button background.
        Drawable d = modalView.getResources().getDrawable(R.drawable.ic_com_selvedex_inappmessage_cancel_button_border);

        if (sdkVersion < Build.VERSION_CODES.Q) {
            d.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        } else {
            d.setColorFilter(new BlendModeColorFilter(bgColor, BlendMode.SRC_IN));
        }
        imageButton.setBackgroundDrawable(d);
    }

    /**
     * Shows the bitmap and hides the progress bar and default placeholder views, so the loading
     * and fallback states never appear together with a real image.
     */
    public void bindImage(View inAppMessageView,
                          DfnInAppMessage inAppMessage,
                          InAppMessageDisplayer inAppMessageDisplayer,
                          Bitmap bitmap) {

        // A null bitmap throws, so createInAppMessage closes the whole message with ERROR instead
        // of showing the default placeholder layout.
        if (CommonUtils.isNull(bitmap)) {
            AbxLog.e("image is null", true);
            throw new IllegalStateException("image is null");
        }

        ImageView imageView = inAppMessageView.findViewById(R.id.com_selvedex_inappmessage_modal_imageview);

        ProgressBar progressBar = inAppMessageView.findViewById(R.id.com_adbirx_inappmessage_modal_progressbar);
        ImageView defaultImageView = inAppMessageView.findViewById(R.id.com_selvedex_inappmessage_modal_default_imageview);
        LinearLayout defaultImageLayout = inAppMessageView.findViewById(R.id.com_selvedex_inappmessage_modal_default_imageview_layout);
        FrameLayout progressLayout = inAppMessageView.findViewById(R.id.com_adbirx_inappmessage_modal_progressbar_layout);

        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        defaultImageLayout.setVisibility(View.GONE);

        // CENTER_CROP scales the bitmap to fill the view on both axes and crops whatever
        // overflows, keeping the aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);

        // Without an image click action id the image gets no listener and taps on it do nothing.
        if (inAppMessage.getImageClickActionId() != null) {
            imageView.setOnClickListener(
                    new InAppMessageView2.ButtonClickListener(inAppMessage.getCampaignId(),
                            inAppMessage.getImageClickActionId(),
                            inAppMessage.getImageClickActionType(),
                            inAppMessage.getImageClickActionArg(),
                            inAppMessageDisplayer.viewListener,
                            cache,
                            () -> {
                                sendImageClickEvent(inAppMessage);
                            }));
        }
    }

    /**
     * Mirror of showSingleButton for two buttons: the dual row is shown, the single row hidden,
     * and the first and second views are bound to indices 0 and 1.
     */
    public void showDualButtons(View view, InAppMessageDisplayer inAppMessageDisplayer, DfnInAppMessage inAppMessage, Activity activity) {
        final LinearLayout singleButtonLayout = (LinearLayout) view.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_single);
        final LinearLayout dualButtonLayout = (LinearLayout) view.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout_dual);
        final View modalButtonSpace = view.findViewById(R.id.com_selvedex_inappmessage_modal_view_button_space);

        if (CommonUtils.notNull(modalButtonSpace)) {
            modalButtonSpace.setVisibility(View.VISIBLE);
        }

        singleButtonLayout.setVisibility(View.GONE);
        dualButtonLayout.setVisibility(View.VISIBLE);

        final Button firstButton = (Button) view.findViewById(R.id.com_selvedex_inappmessage_modal_button_dual_first);
        final Button secondButton = (Button) view.findViewById(R.id.com_selvedex_inappmessage_modal_button_dual_second);
        setupButton(inAppMessageDisplayer, firstButton, inAppMessage, 0);
        setupButton(inAppMessageDisplayer, secondButton, inAppMessage, 1);
    }

    /**
     * Same event construction as sendImageClickEvent, except the action id comes from the button
     * slot; example: index 1 logs getButtonActionID(1) with event_type "click".
     */
    private void sendButtonClickEvent(DfnInAppMessage inAppMessage, int buttonIndex) {
        final Map<String, Object> eventParameters = Try.attempt(() -> getGrowthEventParam(inAppMessage))
                .map(growthEventParam -> growthEventParam.toMap())
                .recover(throwable -> new HashMap<>())
                .orElseGet(() -> new HashMap<>());

        if (!eventParameters.containsKey("abx:gf:campaign_id")) {
            eventParameters.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
        }

        eventParameters.put("abx:gf:event_type", "click");
        eventParameters.put("abx:gf:action_id", inAppMessage.getButtonActionID(buttonIndex));

        ((SdkController) settingsProvider).logEvent(new EventRecord("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(eventParameters, CommonUtils.FixType.PREFIX), 0L, 0L));

        if ("close".equals(inAppMessage.getButtonActionType(buttonIndex)) ||
                "weblink_and_close".equals(inAppMessage.getButtonActionType(buttonIndex)) ||
                "deeplink_and_close".equals(inAppMessage.getButtonActionType(buttonIndex))) {
            // no additional handling for these action types
        } else if ("dont_show_me_today_and_close".equals(inAppMessage.getButtonActionType(buttonIndex))) {
            // no additional handling for this action type
        }
    }

    /**
     * Builds and shows the modal on the UI thread. The layout string picks one of three inflated
     * views, and an unknown layout is closed with ERROR before anything is shown or logged. Any exception
     * thrown while binding (for example from Color.parseColor on a malformed color string, or a
     * view id missing from the inflated layout) is caught, and the message is then closed with
     * ERROR rather than left half built.
     */
    private void createInAppMessage(DfnInAppMessage inAppMessage, Activity activity, boolean isCarried) {
        // The anonymous listener reads the modalController field when it fires, not a captured
        // copy, so after a later show it closes whichever displayer is current at that moment.
        try {
            modalController = new InAppMessageDisplayer(inAppMessage, new InAppMessageCloseListener() {
                @Override
                public void onClose(Activity activity, InAppMessageAction reason) {
                    AbxLog.i("inAppMessage onClose: " + reason, true);
                    modalController.closeInAppMessageView(activity);
                }
            });
            // Any orientation other than portrait, including undefined, selects the landscape
            // image.
            boolean isPortraitOrientation =
                    activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            InAppMessageView inAppMessageView = null;
            if ("image_and_text".equals(inAppMessage.getLayout())) {
                // Inflated with no parent, so the root's layout params are not resolved here; the
                // cast needs the layout root to be an InAppMessageView, and a ClassCastException
                // would land in the catch below.
                inAppMessageView = (InAppMessageView) activity.getLayoutInflater().inflate(R.layout.layout_modal_message_image_and_text, null);

                // The bitmap for the current orientation may be null if it was not loaded;
                // bindImage then throws and the message is closed with ERROR.
                Bitmap bitmap = isPortraitOrientation ? inAppMessage.getPortraitImage() : inAppMessage.getLandScapeImage();
                bindImage(inAppMessageView, inAppMessage, modalController, bitmap);
                bindTextContent(inAppMessageView, inAppMessage);

            } else if ("image".equals(inAppMessage.getLayout())) {
                inAppMessageView = (InAppMessageView) activity.getLayoutInflater().inflate(R.layout.layout_modal_message_image, null);

                Bitmap bitmap = isPortraitOrientation ? inAppMessage.getPortraitImage() : inAppMessage.getLandScapeImage();
                bindImage(inAppMessageView, inAppMessage, modalController, bitmap);

            } else if ("text".equals(inAppMessage.getLayout())) {
                inAppMessageView = (InAppMessageView) activity.getLayoutInflater().inflate(R.layout.layout_modal_message_text, null);
                bindTextContent(inAppMessageView, inAppMessage);
            } else {
                AbxLog.d("createInAppMessage: unknown modal layout type", true);
                InAppMessageManager.InstanceHolder.INSTANCE.handleClose(InAppMessageAction.ERROR);
                return;
            }
            RelativeLayout modalContentViewLayoutContainer =
                    (RelativeLayout) inAppMessageView.findViewById(R.id.com_selvedex_inappmessage_modal_container);
            // The container covers the screen behind the modal, so the overlay color fills
            // everything outside the message body; the touch listener is handed this instance.
            modalContentViewLayoutContainer.setBackgroundColor(Color.parseColor(inAppMessage.getOverlayColor()));
            modalContentViewLayoutContainer.setOnTouchListener(new InAppMessageTouchListener(this));

            // Optional view; when present it takes the same bg color as the text block so both
            // read as one surface.
            final FrameLayout buttonFrameLayout = (FrameLayout) inAppMessageView.findViewById(R.id.com_selvedex_inappmessage_modal_button_layout);
            if (CommonUtils.notNull(buttonFrameLayout)) {
                buttonFrameLayout.setBackgroundColor(Color.parseColor(inAppMessage.getBgColor()));
            }

            // Counts other than 0, 1 or 2, such as 3 or -1, hide all buttons and log an error, but
            // the message is still shown.
            switch (inAppMessage.getNumberOfButtons()) {
                case 0:
                    hideButtonLayouts(inAppMessageView);
                    break;
                case 1:
                    showSingleButton(inAppMessageView, modalController, inAppMessage, activity);
                    break;
                case 2:
                    showDualButtons(inAppMessageView, modalController, inAppMessage, activity);
                    break;
                default:
                    hideButtonLayouts(inAppMessageView);
                    AbxLog.e("CreateInAppMessage : Invalid button number!", true);
            }
            // Configured after the buttons and for every layout, so each modal gets a close button
            // whatever its button count.
            setupCloseButton(inAppMessageView, inAppMessage);

            // The view reaches the displayer only after all binding succeeded, so a throw earlier
            // in this block never leaves a half-built view attached.
            modalController.view = inAppMessageView;
            modalController.attachViewListener();
            sendImpressionEvent(activity, modalController, inAppMessage, isPortraitOrientation, isCarried);

        } catch (Exception e) {
            AbxLog.e("CreateInAppMessage : ", e, true);
            InAppMessageManager.InstanceHolder.INSTANCE.handleClose(InAppMessageAction.ERROR);
        }
    }

    /**
     * Styles one button slot: text, text color, and a rectangular background whose fill and border
     * come from that slot's colors. Every color goes through Color.parseColor, so one malformed
     * value aborts the whole modal through the catch in createInAppMessage.
     */
    public void setupButton(InAppMessageDisplayer inAppMessageDisplayer, Button button, DfnInAppMessage inAppMessage, int buttonNumber) {
        button.setText(inAppMessage.getButtonText(buttonNumber));
        button.setTextColor(Color.parseColor(inAppMessage.getButtonTextColor(buttonNumber)));

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // setStroke takes raw pixels, not dp, so the border looks thinner on dense screens; 5 px
        // is about 1.7 dp at 3x density.
        int borderWidth = 5;
        gradientDrawable.setStroke(borderWidth, Color.parseColor(inAppMessage.getButtonBoarderColor(buttonNumber)));
        gradientDrawable.setColor(Color.parseColor(inAppMessage.getButtonBackgroundColor(buttonNumber)));
        button.setBackground(gradientDrawable);

        button.setOnClickListener(
                new InAppMessageView2.ButtonClickListener(inAppMessage.getCampaignId(),
                        inAppMessage.getButtonActionID(buttonNumber),
                        inAppMessage.getButtonActionType(buttonNumber),
                        inAppMessage.getButtonActionArgument(buttonNumber),
                        inAppMessageDisplayer.viewListener,
                        cache,
                        () -> {
                            // buttonNumber is captured here so each listener logs the action id of
                            // its own slot when tapped.
                            sendButtonClickEvent(inAppMessage, buttonNumber);
                        }));
    }
}
