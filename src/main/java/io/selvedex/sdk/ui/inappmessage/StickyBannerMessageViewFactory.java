/*
 * Builds and shows a sticky banner in-app message. show inflates the slide-up layout and, on the
 * UI thread, createMessage binds the image, body and close button, picks a tap action, sets a
 * slide-in animation and a touch listener, then gives the view to an InAppMessageDisplayer and
 * reports an impression. A tap either closes the message or opens the action URL; both paths log a
 * "click" event built from the campaign's growth parameters and post the action to
 * EventDispatcher. The controller field is shared state: createMessage sets it, and close and
 * sendImpression use it. Any exception while building makes the manager close the message with
 * ERROR.
 */
package io.selvedex.sdk.ui.inappmessage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.selvedex.sdk.R;
import io.selvedex.sdk.animation.AnimationFactory;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.controller.SettingsProvider;
import io.selvedex.sdk.core.EventDispatcher;
import io.selvedex.sdk.core.Try;
import io.selvedex.sdk.domain.model.DfnGrowthEventParam;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.InAppMessageAction;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.inappmessage.BaseMessageView;
import io.selvedex.sdk.inappmessage.DismissableFrameTouchListener;
import io.selvedex.sdk.inappmessage.DismissableViewTouchListener;
import io.selvedex.sdk.inappmessage.InAppMessageAnimationListener;
import io.selvedex.sdk.inappmessage.InAppMessageCloseListener;
import io.selvedex.sdk.inappmessage.InAppMessageDisplayer;
import io.selvedex.sdk.inappmessage.InAppMessageManager;
import io.selvedex.sdk.inappmessage.SwipeTouchListener;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * inAppMessage and settingsProvider are inherited from BaseMessageView. Every event log casts
 * settingsProvider to SdkController, so it must be one.
 */
public class StickyBannerMessageViewFactory extends BaseMessageView {

    /**
     * Replaced on every createMessage call and null until the first one runs. close checks for
     * null, but sendImpression dereferences it directly.
     */
    public InAppMessageDisplayer controller;

    /**
     * Runs on tap when the action type matches none of the handled ones.
     */
    private static void logUnknownButtonAction() {
        AbxLog.d("StickyBanner : unknown button action", true);
    }

    /**
     * Supplies the growth parameters to Try.attempt in sendImpression.
     */
    private DfnGrowthEventParam getGrowthEventParam() {
        return inAppMessage.growthEventParam;
    }

    @Override
    public void show(Activity activity, DfnInAppMessage inAppMessage, boolean isReplay) {
        this.inAppMessage = inAppMessage;

        // Inflated with no parent on the calling thread. It is only shown once createMessage
        // stores it in the controller and sendImpression asks the controller to display it.
        InAppMessageView inAppMessageView = (InAppMessageView) activity.getLayoutInflater().inflate(R.layout.layout_slideup_message, null);

        // All binding and listener setup touches views, so it is posted to the UI thread. isReplay
        // is passed along so that replays skip the animation and the impression event.
        activity.runOnUiThread(() -> createMessage(inAppMessage, activity, inAppMessageView, isReplay));
    }

    @Override
    public void close(Activity resumedActivity, InAppMessageAction action) {
        // Does nothing if no message has been built yet. Otherwise it hands the action to the
        // displayer's viewListener.
        if (controller != null) {
            controller.viewListener.onClose(resumedActivity, action);
        }
    }

    public StickyBannerMessageViewFactory(InAppMessageCache inAppMessageCache, SettingsProvider settingsProvider) {
        super(inAppMessageCache, settingsProvider);
        new ArrayList<>();
    }

    public final void sendImpression(Activity activity, boolean isPortrait, boolean isReplay) {
        // The view is shown before the replay check, so a replay is displayed but does not log an
        // impression.
        controller.showInAppMessageView(activity, inAppMessage, isPortrait);
        if (isReplay) {
            AbxLog.w("send impression is blocked because it is carried.", true);
            return;
        }

        // Starts from the growth parameters as a map. If they cannot be read or converted, an
        // empty HashMap is used instead, so the puts below always have a map to write to.
        Map<String, Object> params = (Map<String, Object>) Try.attempt(this::getGrowthEventParam)
                .map(DfnGrowthEventParam::toMap)
                .recover(throwable -> new HashMap<String, Object>())
                .orElseGet(HashMap::new);

        // A campaign id already in the growth parameters is kept. For example, a map holding
        // campaign_id "c1" still sends "c1", and getCampaignId is used only when the key is
        // absent.
        if (!params.containsKey("abx:gf:campaign_id")) {
            params.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
        }
        // Always overwritten, so a stale event_type in the growth parameters never leaks into the
        // impression.
        params.put("abx:gf:event_type", "impression");

        // Image fields are added only when a bitmap exists for the current orientation. In the
        // createMessage path bindImage has already thrown if it was missing, so they are always
        // added there.
        Bitmap bitmap = isPortrait ? inAppMessage.getPortraitImage() : inAppMessage.getLandScapeImage();
        if (bitmap != null) {
            String imageUrl = isPortrait ? inAppMessage.getPortraitImageURL() : inAppMessage.getLandscapeImageURL();
            Object isImageDownloaded = isPortrait ? inAppMessage.getsIsPortraitImageDownloaded() : inAppMessage.getsIsLandscapeImageDownloaded();
            params.put("abx:gf:image_url", imageUrl);
            params.put("abx:gf:is_image_downloaded", isImageDownloaded);
            // Reports the bitmap's allocated memory in bytes, not the size of the downloaded file.
            params.put("abx:gf:image_size", bitmap.getAllocationByteCount());
        }

        // parseValueWithDataType converts the params using the PREFIX fix type before they are
        // queued as an "in_app_message_action" event.
        EventRecord eventRecord = new EventRecord("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(params, CommonUtils.FixType.PREFIX), 0L, 0L);
        ((SdkController) settingsProvider).logEvent(eventRecord);
    }

    public final void bindBody(View inAppMessageView, DfnInAppMessage inAppMessage) {
        TextView bodyTextView = inAppMessageView.findViewById(R.id.com_selvedex_inappmessage_slideup_textview);
        bodyTextView.setText(inAppMessage.getBodyText());
        bodyTextView.setTextColor(Color.parseColor(inAppMessage.getBodyTextColor()));
        // "right" and "left" map to VIEW_END and VIEW_START, so they flip under right-to-left
        // layouts. Any other value, null included, keeps the layout's own alignment.
        if ("center".equals(inAppMessage.getTextAlign())) {
            bodyTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else if ("right".equals(inAppMessage.getTextAlign())) {
            bodyTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        } else if ("left".equals(inAppMessage.getTextAlign())) {
            bodyTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        RelativeLayout popupLayout = inAppMessageView.findViewById(R.id.com_selvedex_inappmessage_slideup_innerframe);
        // Color.parseColor throws on an unparseable string. During createMessage that ends in an
        // ERROR close.
        popupLayout.setBackgroundColor(Color.parseColor(inAppMessage.getBgColor()));
    }

    public final void bindCloseButton(View inAppMessageView, DfnInAppMessage inAppMessage, Activity activity) {
        RelativeLayout closeButtonLayout = inAppMessageView.findViewById(R.id.com_selvedex_inappmessage_slideup_close_button_layout);
        ImageButton closeButton = inAppMessageView.findViewById(R.id.com_selvedex_inappmessage_slideup_close_button);
        // With no close button, both the button and its layout are removed. The inner frame's
        // padding is then reset to a right-side padding only, taken from the dimen resource.
        if (!inAppMessage.hasCloseButton()) {
            closeButton.setVisibility(View.GONE);
            closeButtonLayout.setVisibility(View.GONE);
            RelativeLayout innerFrame = inAppMessageView.findViewById(R.id.com_selvedex_inappmessage_slideup_innerframe);
            int rightPaddings = (int) activity.getResources().getDimension(R.dimen.InAppMessage_SlideUp_InnerFrame_Paddings);
            innerFrame.setPadding(0, 0, rightPaddings, 0);
            return;
        }
        int buttonColor = Color.parseColor(inAppMessage.getDefaultCloseButtonColor());
        // BlendModeColorFilter exists only from API 29 (Q), so older devices use the PorterDuff
        // overload. SRC_IN recolours the icon's opaque pixels with the configured colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            closeButton.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
        } else {
            BlendModeColorFilter buttonFilter = new BlendModeColorFilter(buttonColor, BlendMode.SRC_IN);
            closeButton.setColorFilter(buttonFilter);
        }

        int buttonBgColor = Color.parseColor(inAppMessage.getDefaultCloseButtonBgColor());
        // The border drawable is tinted with the background colour in the same way and then set as
        // the button's background.
        Drawable drawable = inAppMessageView.getResources().getDrawable(R.drawable.ic_com_selvedex_inappmessage_cancel_button_border);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            drawable.setColorFilter(buttonBgColor, PorterDuff.Mode.SRC_IN);
        } else {
            BlendModeColorFilter buttonBgFilter = new BlendModeColorFilter(buttonBgColor, BlendMode.SRC_IN);
            drawable.setColorFilter(buttonBgFilter);
        }
        closeButton.setBackgroundDrawable(drawable);

        // Taps are ignored while the manager reports an animation in progress, so a tap during
        // slide-in is dropped, not queued.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppMessageManager manager = InAppMessageManager.InstanceHolder.INSTANCE;
                if (manager.animating.get()) {
                    AbxLog.w("inAppMessage is Animating..", true);
                    return;
                }
                manager.handleClose(InAppMessageAction.ON_CLICK_FROM_CLOSE_BUTTON);
            }
        });

        // The surrounding layout gets the same handler, so a tap near the icon also closes the
        // message.
        closeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppMessageManager manager = InAppMessageManager.InstanceHolder.INSTANCE;
                if (manager.animating.get()) {
                    AbxLog.w("inAppMessage is Animating..", true);
                    return;
                }
                manager.handleClose(InAppMessageAction.ON_CLICK_FROM_CLOSE_BUTTON);
            }
        });
    }

    public final void bindImage(View inAppMessageView, boolean isPortrait, DfnInAppMessage inAppMessage) {
        // Chosen by the same orientation flag that sendImpression later uses.
        Bitmap bitmap = isPortrait ? inAppMessage.getPortraitImage() : inAppMessage.getLandScapeImage();
        // A missing bitmap for the current orientation throws, so createMessage closes the message
        // with ERROR.
        if (CommonUtils.isNull(bitmap)) {
            AbxLog.e("image is null", true);
            throw new IllegalStateException("image is null");
        }

        ImageView popImageView = inAppMessageView.findViewById(R.id.com_selvedex_inappmessage_slideup_imageview);
        FrameLayout progressLayout = inAppMessageView.findViewById(R.id.com_adbirx_inappmessage_slideup_progressbar_layout);
        FrameLayout imageLayout = inAppMessageView.findViewById(R.id.com_selvedex_inappmessage_slideup_default_imageview_layout);
        // Hides the progress indicator and the default placeholder so that only the downloaded
        // image is shown.
        progressLayout.setVisibility(View.GONE);
        popImageView.setVisibility(View.VISIBLE);
        imageLayout.setVisibility(View.GONE);
        popImageView.setImageBitmap(bitmap);
    }

    private void createMessage(DfnInAppMessage inAppMessage, Activity activity, final InAppMessageView inAppMessageView, boolean isReplay) {
        try {
            // The close listener only removes the displayer's view. Click events and action
            // posting happen in the tap handlers.
            controller = new InAppMessageDisplayer(inAppMessage, new InAppMessageCloseListener() {
                @Override
                public void onClose(Activity activity, InAppMessageAction type) {
                    AbxLog.i("inAppMessage onClose: " + type, true);
                    controller.closeInAppMessageView(activity);
                }
            });

            // 1 is Configuration.ORIENTATION_PORTRAIT. Landscape and undefined orientations both
            // select the landscape image.
            boolean isPortrait = activity.getResources().getConfiguration().orientation == 1;
            bindImage(inAppMessageView, isPortrait, inAppMessage);

            Runnable buttonListener = () -> {
                logUnknownButtonAction();
            };
            // For "close", the message is closed first, then the click event is logged and the
            // action is posted with its id, type and argument.
            if ("close".equals(inAppMessage.getStickBannerClickActionActionType())) {
                buttonListener = () -> {
                    InAppMessageManager.InstanceHolder.INSTANCE.handleClose(InAppMessageAction.ON_CLICK_FROM_CLOSE_BUTTON);

                    // 클릭 리포트 전송
                    Map<String, Object> params = (Map<String, Object>) Try.attempt(() -> inAppMessage.growthEventParam)
                            .map(DfnGrowthEventParam::toMap)
                            .recover(throwable -> new HashMap<String, Object>())
                            .orElseGet(HashMap::new);
                    if (!params.containsKey("abx:gf:campaign_id")) {
                        params.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
                    }
                    params.put("abx:gf:event_type", "click");
                    params.put("abx:gf:action_id", inAppMessage.getStickBannerClickActionActionID());
                    EventRecord eventRecord = new EventRecord("abx", "in_app_message_action",
                            CommonUtils.parseValueWithDataType(params, CommonUtils.FixType.PREFIX), 0L, 0L);
                    ((SdkController) settingsProvider).logEvent(eventRecord);

                    EventDispatcher.SingletonHolder.instance.postAction(inAppMessage.getStickBannerClickActionActionID(),
                            inAppMessage.getStickBannerClickActionActionType(),
                            inAppMessage.getStickBannerClickOptionActionArg(), true);
                };
            } else if ("deeplink_and_close".equals(inAppMessage.getStickBannerClickActionActionType()) ||
                    "weblink".equals(inAppMessage.getStickBannerClickActionActionType()) ||
                    "weblink_and_close".equals(inAppMessage.getStickBannerClickActionActionType())) {
                buttonListener = () -> {
                    openDeepLink(inAppMessage, inAppMessageView);
                };
            } else {
                // The default listener stays in place, so this case is logged once at build time
                // and again on each tap.
                AbxLog.d("StickyBannerMessageViewFactory: unknown button action '" + inAppMessage.getStickBannerClickActionActionType() + "'", true);
            }

            bindBody(inAppMessageView, inAppMessage);
            bindCloseButton(inAppMessageView, inAppMessage, activity);

            SwipeTouchListener touchListener;
            // "top" starts the animation at -1.0 and any other alignment at 1.0; both end at 0.0
            // over 500. Replays get no animation.
            if ("top".equals(inAppMessage.getStickyBannerAlign())) {
                if (!isReplay) {
                    inAppMessageView.clearAnimation();
                    Animation slideInAnimation = AnimationFactory.createVerticalAnimation(-1.0f, 0.0f, 500, false);
                    slideInAnimation.setAnimationListener(new InAppMessageAnimationListener(this));
                    inAppMessageView.setAnimation(slideInAnimation);
                }
                // Top banners use the frame touch listener and all others the view listener. Each
                // receives buttonListener to run on a tap.
                touchListener = new DismissableFrameTouchListener(this, activity, buttonListener);
            } else {
                if (!isReplay) {
                    inAppMessageView.clearAnimation();
                    Animation slideInAnimation = AnimationFactory.createVerticalAnimation(1.0f, 0.0f, 500, false);
                    slideInAnimation.setAnimationListener(new InAppMessageAnimationListener(this));
                    inAppMessageView.setAnimation(slideInAnimation);
                }
                touchListener = new DismissableViewTouchListener(this, activity, buttonListener);
            }

            inAppMessageView.setOnTouchListener(touchListener);

            // The view must be set before attachViewListener and before sendImpression asks the
            // controller to show it.
            controller.view = inAppMessageView;
            controller.attachViewListener();

            sendImpression(activity, isPortrait, isReplay);
        } catch (Exception ex) {
            AbxLog.e("createInAppMessage: ", ex, true);
            InAppMessageManager.InstanceHolder.INSTANCE.handleClose(InAppMessageAction.ERROR);
        }
    }

    private void openDeepLink(DfnInAppMessage inAppMessage, InAppMessageView inAppMessageView) {
        String url = inAppMessage.getStickBannerClickOptionActionArg();
        // Uri.parse does not validate the argument. A malformed URL only shows up when
        // startActivity finds no handler.
        Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // 클릭 리포트 전송
        Map<String, Object> params = (Map<String, Object>) Try.attempt(() -> inAppMessage.growthEventParam)
                .map(DfnGrowthEventParam::toMap)
                .recover(throwable -> new HashMap<String, Object>())
                .orElseGet(HashMap::new);
        if (!params.containsKey("abx:gf:campaign_id")) {
            params.put("abx:gf:campaign_id", inAppMessage.getCampaignId());
        }
        params.put("abx:gf:event_type", "click");
        params.put("abx:gf:action_id", inAppMessage.getStickBannerClickActionActionID());
        EventRecord eventRecord = new EventRecord("abx", "in_app_message_action",
                CommonUtils.parseValueWithDataType(params, CommonUtils.FixType.PREFIX), 0L, 0L);
        ((SdkController) settingsProvider).logEvent(eventRecord);

        // The message is closed before the activity starts, so the banner goes away even when no
        // app can handle the URL.
        InAppMessageManager.InstanceHolder.INSTANCE.handleClose(InAppMessageAction.OPEN_DEEPLINK);

        // The view's context comes from the activity's inflater, so no new-task flag is needed to
        // start the activity.
        try {
            inAppMessageView.getContext().startActivity(deepLinkIntent);
        } catch (ActivityNotFoundException ex) {
            // Only a missing handler is caught. It is logged, and the action is still posted
            // below.
            AbxLog.d("ModalMessageViewFactory: ActivityNotFoundException, button action url was " + url, true);
        }
        // Posted whether or not an activity was found for the URL.
        EventDispatcher.SingletonHolder.instance.postAction(inAppMessage.getStickBannerClickActionActionID(),
                inAppMessage.getStickBannerClickActionActionType(),
                inAppMessage.getStickBannerClickOptionActionArg(), true);
    }
}
