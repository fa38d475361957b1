/*
 * Coordinates in-app messages on the current activity through one shared instance. show() checks
 * its preconditions on the caller thread, sets inProgress and hands the work to a single-thread
 * executor, which prepares images, updates frequency counters in the SQLite cache, builds a view
 * from the message type and shows it. Each image download queues an ImageRecord, and handleClose()
 * closes the view, may remember the message for the next show, and writes the queued records to
 * the Image table on the same executor. setActivity and setSdkComponents must be called first, or
 * getMessage and show return early.
 */
package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.InAppMessageAction;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.controller.SettingsProvider;
import io.selvedex.sdk.ui.inappmessage.FullscreenMessageView;
import io.selvedex.sdk.ui.inappmessage.InAppMessageCache;
import io.selvedex.sdk.ui.inappmessage.InAppMessageView2;
import io.selvedex.sdk.ui.inappmessage.ModalInAppMessageController;
import io.selvedex.sdk.ui.inappmessage.StickyBannerMessageViewFactory;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.utils.HttpConnectionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class for managing InAppMessage
 *
 * @see InAppMessageManager#getInstance()
 */
public class InAppMessageManager {
    /**
     * State flags. shown means a message is on screen, inProgress means a show or close is
     * underway, animating means a banner animates, and paused blocks show().
     */
    public final AtomicBoolean shown = new AtomicBoolean(false);
    /**
     * Set by show() before its task is submitted and by handleClose(); the failure paths of show's
     * task and the early returns of handleClose() set it back to false.
     */
    public final AtomicBoolean inProgress = new AtomicBoolean(false);
    public final AtomicBoolean animating = new AtomicBoolean(false);
    public final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Filled by rememberMessage and used once by the next show() call made with isFour false;
     * being soft, the collector may drop it, and then the given message is shown instead.
     */
    public SoftReference<DfnInAppMessage> lastMessage;
    /**
     * Single-threaded, so tasks from show() and handleClose() run one at a time in the order they
     * were submitted.
     */
    public ExecutorService executor;
    /**
     * Soft reference so the manager does not keep the activity from being collected; getActivity()
     * then returns null.
     */
    public SoftReference<Activity> activityRef;
    /**
     * Set only after show's task builds a view; while it still points to a view, show() refuses to
     * start.
     */
    public SoftReference<InAppMessageView2> inAppViewFactory;
    /**
     * Supplies dataRegistry for the active flag and the cache, and settingsProvider for the views;
     * createMessageCache needs it to be non-null.
     */
    public SdkContext sdkComponents;

    /**
     * A plain ArrayList: downloadImage adds to it from show's task, and handleClose's task empties
     * it, both on the executor thread.
     */
    public final List<ImageRecord> pendingImageUpdates = new ArrayList<>();


    /**
     * Holder-class idiom: INSTANCE is built when InstanceHolder is first loaded, and JVM class
     * initialization guarantees a single instance across threads.
     */
    public static InAppMessageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * get the {@link Activity} in which in-app message will be shown
     *
     * @return activity in which in-app message will be shown
     * @see InAppMessageManager#setActivity(Activity)
     */
    public Activity getActivity() {
        // Null when no activity was ever set; a cleared or collected reference makes the next line
        // return null as well.
        if (activityRef == null) {
            return null;
        }

        return activityRef.get();
    }



    /**
     * get valid in-app message if in-app message can be shown currently
     *
     * @param eventName event name which is used for filtering
     *                  in-app message
     * @return in-app message properly targeted for given event name.
     * if no message is applicable, then `null` is returned.
     */
    public DfnInAppMessage getMessage(String eventName) {
        // Returns null unless the stored active flag equals 1, so an inactive configuration never
        // looks up messages.
        if (!isAvailable()) {
            return null;
        }

        Activity activity = getActivity();
        if (CommonUtils.isNull(activity)) {
            AbxLog.d("activity is null", true);
            return null;
        }

        if (CommonUtils.isNull(sdkComponents)) {
            AbxLog.d("factory is null", true);
            return null;
        }

        // The cache lookup is filtered by the screen orientation at the time of the call.
        final boolean isPortrait = isPortrait(activity);

        final InAppMessageCache messageCache = createMessageCache(activity);
        // Any exception from the lookup is logged and becomes null, which callers cannot tell
        // apart from there being no message.
        try {
            return messageCache.getInAppMessageByEventName(eventName, isPortrait);
        } catch (Exception e) {
            AbxLog.w(e, true);
        }
        return null;
    }

    /**
     * notify in-app message is closed
     *
     * @param action result of user action for in-app message
     */
    public void handleClose(final InAppMessageAction action) {
        // Both early exits below remember the message, drop the view reference and clear
        // inProgress, so a later show() is not blocked.
        final Activity activity = getActivity();
        if (CommonUtils.isNull(activity)) {
            AbxLog.w("activity is null", true);
            rememberMessage(action);
            clearViewFactory();
            inProgress.set(false);
            return;
        }

        if (!shown.get()) {
            AbxLog.w("onClose() inAppMessage is not shown", true);
            rememberMessage(action);
            clearViewFactory();
            inProgress.set(false);
            return;
        }

        // Unlike the exits above, this one and the next return without clearing inProgress.
        if (CommonUtils.isNull(inAppViewFactory)) {
            AbxLog.w("onClose() inAppMessageViewFactory Reference is null", true);
            return;
        }


        final InAppMessageView2 viewFactory = inAppViewFactory.get();

        if (CommonUtils.isNull(viewFactory)) {
            AbxLog.w("onClose() inAppMessageViewFactory is null", true);
            return;
        }

        inProgress.set(true);
        // rememberMessage reads the message through inAppViewFactory, so it must run while that
        // reference is still set, before anything calls clearViewFactory or setShown(false).
        rememberMessage(action);

        viewFactory.close(activity, action);

        // Built here on the caller thread from the activity and captured by the task below.
        final InAppMessageCache cache = createMessageCache(activity);


        // Queued behind any show task that is still running, so images downloaded by that task are
        // already in pendingImageUpdates when this runs.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Each record updates the existing Image row with the same campaign and
                // orientation; when no row matches, nothing is inserted and the failure is only
                // logged.
                for (ImageRecord imageRecord : pendingImageUpdates) {
                    // store the downloaded image paths for the campaign
                    synchronized (cache) {
                        SQLiteDatabase db = cache.dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("CampaignId", imageRecord.campaignId);
                        values.put("Orientation", imageRecord.orientation);
                        values.put("Url", imageRecord.url);
                        values.put("ImagePathString", imageRecord.imagePath);
                        // A null click action leaves the ClickAction column unchanged, because
                        // update only writes the columns present in values.
                        if (CommonUtils.notNull(imageRecord.clickAction)) {
                            values.put("ClickAction", imageRecord.clickAction);
                        }
                        values.put("IsFirstShow", 1);
                        if (db.update("Image", values, "CampaignId = ? AND Orientation = ?",
                                new String[]{imageRecord.campaignId, imageRecord.orientation}) == 0) {
                            AbxLog.d("updateImageTable Fail", true);
                        }
                    }
                }
                // Emptied only after the loop ends, so records added later wait for the next
                // close.
                pendingImageUpdates.clear();
            }
        });




    }

    /**
     * Remembers the shown message only when the view and its message are still reachable.
     */
    public final void rememberMessage(InAppMessageAction action) {
        if (CommonUtils.isNull(inAppViewFactory)) {
            return;
        }
        if (CommonUtils.isNull(inAppViewFactory.get())) {
            return;
        }
        if (CommonUtils.isNull(inAppViewFactory.get().getInAppMessage())) {
            return;
        }
        int ordinal = action.ordinal();
        // The test depends on the declaration order of InAppMessageAction, so reordering its
        // constants changes which actions remember the message.
        if (ordinal == 7 || ordinal == 9) {
            lastMessage = new SoftReference<>(inAppViewFactory.get().getInAppMessage());
        }
    }

    /**
     * set activity for showing in-app message
     *
     * @param activity in which in-app message is shown
     */
    public void setActivity(Activity activity) {
        // Null only clears the existing reference; the emptied SoftReference stays in place, so
        // getActivity() returns null.
        if (activity == null) {
            if (CommonUtils.notNull(activityRef)) {
                activityRef.clear();
            }
            return;
        }

        // Clears the old reference before replacing it, so no other holder of that reference can
        // reach the previous activity.
        if (CommonUtils.notNull(activityRef)) {
            activityRef.clear();
        }

        activityRef = new SoftReference<>(activity);
    }

    /**
     * A new cache object on every call, built on the application context rather than the activity;
     * sdkComponents must already be set.
     */
    public final InAppMessageCache createMessageCache(Activity activity) {
        return new InAppMessageCache(activity.getApplicationContext(), sdkComponents.dataRegistry);
    }

    /**
     * Downloads the image, saves it as a PNG under a random file name in the private "imageDir",
     * and queues an ImageRecord. Returns null without queueing if the download fails or the
     * activity was released meanwhile.
     */
    public final Bitmap downloadImage(DfnInAppMessage inAppMessage, String url, boolean isPortrait) {
        Bitmap bitmap = HttpConnectionUtils.getBitmapFromURL(url, 0);
        if (CommonUtils.isNull(bitmap)) {
            return null;
        }

        Activity activity = getActivity();
        if (CommonUtils.isNull(activity)) {
            return null;
        }
        InAppMessageCache cache = createMessageCache(activity);
        Context applicationContext = activity.getApplicationContext();

        // A random UUID name per download means no two downloads overwrite the same file.
        String fileName = UUID.randomUUID() + ".png";

        ContextWrapper cw = new ContextWrapper(applicationContext);
        // getDir creates the private directory if it does not exist yet and returns it.
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            AbxLog.e(e, true);
            // A failed write leaves fileName null, yet the bitmap is still returned and the record
            // is still queued, with a null image path.
            fileName = null;
        } finally {
            CommonUtils.close(fos);
        }
        // These two strings must match the Orientation values that handleClose uses to find the
        // row.
        String orientation;
        if (isPortrait) {
            orientation = "portrait";
        } else {
            orientation = "landscape";
        }
        String clickAction = null;
        if (CommonUtils.notNull(inAppMessage.imageClickAction)) {
            clickAction = inAppMessage.imageClickAction.toString();
        }
        pendingImageUpdates.add(new ImageRecord(
                inAppMessage.campaignId,
                orientation,
                url,
                fileName,
                clickAction
        ));


        return bitmap;
    }

    /**
     * Starts as true, so a failing lookup counts as portrait; prepareImages passes getActivity(),
     * and a null activity throws here and is caught, giving true.
     */
    public final boolean isPortrait(Activity activity) {
        boolean isPortrait = true;
        try {
            int orientation = activity.getResources().getConfiguration().orientation;
            isPortrait = (Configuration.ORIENTATION_PORTRAIT == orientation);
        } catch (Exception e) {
            AbxLog.w(e, true);
        }
        return isPortrait;
    }

    /**
     * Sets the field to null as well as clearing it, so show's view check passes again.
     */
    public final void clearViewFactory() {
        if (CommonUtils.notNull(inAppViewFactory)) {
            inAppViewFactory.clear();
            inAppViewFactory = null;
        }
    }

    /**
     * set sdk component for creating view to show in-app message
     *
     * @param sdkComponents wrapper of components of SDK
     */
    public void setSdkComponents(SdkContext sdkComponents) {
        this.sdkComponents = sdkComponents;
    }




    /**
     * show in-app message to end-user
     *
     * @param inAppMessage to show
     */
    public void show(final DfnInAppMessage inAppMessage, final Completion<Result<Empty>> completion, final boolean isFour) {
        // Replaces a missing or shut-down executor with a new single-thread one before the checks
        // below.
        if (CommonUtils.isNull(executor) || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        if (CommonUtils.isNull(executor)) {
            AbxLog.w("inAppMessageExecutorService is null", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("inAppMessageExecutorService is null"));
            }
            return;
        }

        if (executor.isShutdown()) {
            AbxLog.w("inAppMessageExecutorService is shutdown", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("inAppMessageExecutorService is shutdown"));
            }
            return;
        }

        // Each failing check reports one Error with its message and returns before inProgress is
        // set, so a rejected call changes no state.
        if (CommonUtils.isNull(inAppMessage)) {
            AbxLog.w("No Valid InAppMessage", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("No Valid InAppMessage"));
            }
            return;
        }

        final Activity activity = getActivity();
        if (CommonUtils.isNull(activity)) {
            AbxLog.w("activity is null", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("activity is null"));
            }
            return;
        }

        if (CommonUtils.isNull(sdkComponents)) {
            AbxLog.w("factory is null", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("factory is null"));
            }
            return;
        }

        // A missing key falls back to -1 and counts as inactive; only a stored 1 lets the show go
        // ahead.
        boolean activeInAppMessage = 1 == sdkComponents.dataRegistry.getLong(DataKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, -1L);
        if (!activeInAppMessage) {
            AbxLog.w("InAppMessage is not active", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("InAppMessage is not active"));
            }
            return;
        }

        // This check and the three after it each reject a second show while one is on screen, has
        // a live view, is underway or is paused.
        if (shown.get()) {
            AbxLog.w("InAppMessage is already shown", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("InAppMessage is already shown"));
            }
            return;
        }


        if (CommonUtils.notNull(inAppViewFactory) && CommonUtils.notNull(inAppViewFactory.get())) {
            AbxLog.w("inAppMessageViewFactory is not null", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("inAppMessageViewFactory is not null"));
            }
            return;
        }

        if (inProgress.get()) {
            AbxLog.w("InAppMessage is in progress", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(Error.of("InAppMessage is in progress"));
            }
            return;
        }

        if (paused.get()) {
            AbxLog.w("InAppMessage is paused. If you want to use, then you should call SelvedexRM.resumeInAppMessage().", true);
            if (CommonUtils.notNull(completion)) {
                completion.handle(
                        Error.of("InAppMessage is paused. If you want to use, " +
                                "then you should call SelvedexRM.resumeInAppMessage()."));
            }
            return;
        }

        // Set before the task is submitted, so a second call made before the task runs is rejected
        // at the inProgress check.
        inProgress.set(true);

        // a message remembered on close is shown instead of the given one
        final DfnInAppMessage message;
        final boolean isFourFinal;
        // Cases: isFour true shows the given message with isFourFinal true; isFour false with a
        // reachable remembered message shows that one, clears it and passes true; otherwise the
        // given message is shown with false.
        if (!isFour) {
            DfnInAppMessage remembered = CommonUtils.isNull(lastMessage) ? null : lastMessage.get();
            if (CommonUtils.notNull(remembered)) {
                if (CommonUtils.notNull(lastMessage)) {
                    lastMessage.clear();
                    lastMessage = null;
                }
                message = remembered;
                isFourFinal = true;
            } else {
                message = inAppMessage;
                isFourFinal = false;
            }
        } else {
            message = inAppMessage;
            isFourFinal = true;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor because images may be downloaded over the network; on
                // failure it reports an error and clears inProgress.
                if (!prepareImages(message)) {
                    AbxLog.d("inAppMessage image download failed", true);
                    if (CommonUtils.notNull(completion)) {
                        completion.handle(Error.of("inAppMessage image download failed"));
                    }
                    inProgress.set(false);
                    return;
                }

                final InAppMessageCache messageCache = createMessageCache(activity);
                String campaignId = message.getCampaignId();

                //check frequency limits
                SQLiteDatabase db = messageCache.dbHelper.getReadableDatabase();
                String select = "SELECT FrequencyLastGroupCount, FrequencyLastGroupStartTime, CurrentFrequencyCapPerSession, CurrentFrequencyCapPerUser, FrequencyCapForPeriodInMinutes, FrequencyCapForPeriodPerPeriod, FrequencyCapPerUser, CurrentFrequencyCapPerUser FROM CurrentFrequency JOIN InAppMessage ON CurrentFrequency.CampaignId = InAppMessage.CampaignId WHERE CurrentFrequency.CampaignId = ?"
                        + "  AND (CurrentFrequency.CurrentFrequencyCapPerSession  < InAppMessage.FrequencyCapPerSession OR InAppMessage.FrequencyCapPerSession = 0 )";
                AbxLog.d("isCampaignIdFrequencyAvailableQuery: " + select, true);
                Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(campaignId)});

                if (cursor.moveToNext()) {
                    long lastGroupStartTime = cursor.getLong(cursor.getColumnIndex("FrequencyLastGroupStartTime"));
                    int lastGroupCount = cursor.getInt(cursor.getColumnIndex("FrequencyLastGroupCount"));
                    int currentFrequencyCapPerSession = cursor.getInt(cursor.getColumnIndex("CurrentFrequencyCapPerSession"));
                    int currentFrequencyCapPerUser = cursor.getInt(cursor.getColumnIndex("CurrentFrequencyCapPerUser"));
                    currentFrequencyCapPerUser = cursor.getInt(cursor.getColumnIndex("CurrentFrequencyCapPerUser"));
                    int capPerPeriodInMinutes = cursor.getInt(cursor.getColumnIndex("FrequencyCapForPeriodInMinutes"));
                    int capPerPeriodPerPeriod = cursor.getInt(cursor.getColumnIndex("FrequencyCapForPeriodPerPeriod"));
                    int capPerUser = cursor.getInt(cursor.getColumnIndex("FrequencyCapPerUser"));


                    // Example with 60-minute periods and 3 shows per period, group started at T
                    // with count 2: at T+30min the third branch sets the count to 3 and keeps T,
                    // at T+45min no branch runs, and at T+61min the second branch starts a new
                    // group at the current time with count 1.
                    long now = System.currentTimeMillis();

                    //cap per session only
                    if (capPerPeriodPerPeriod == 0) {
                        currentFrequencyCapPerSession += 1;
                        currentFrequencyCapPerUser += 1;
                        lastGroupCount += 1;
                        messageCache.insertCurrentFrequency(campaignId, currentFrequencyCapPerSession, currentFrequencyCapPerUser, now, lastGroupCount);
                        //new frequency period
                    } else if (lastGroupStartTime + ((long) capPerPeriodInMinutes * 60 * 1000) < now) {
                        currentFrequencyCapPerSession += 1;
                        currentFrequencyCapPerUser += 1;
                        lastGroupCount = 1;
                        messageCache.insertCurrentFrequency(campaignId, currentFrequencyCapPerSession, currentFrequencyCapPerUser, now, lastGroupCount);
                        //frequency period ongoing
                    } else if (lastGroupCount < capPerPeriodPerPeriod) {
                        currentFrequencyCapPerUser += 1;
                        lastGroupCount += 1;
                        currentFrequencyCapPerSession += 1;
                        messageCache.insertCurrentFrequency(campaignId, currentFrequencyCapPerSession, currentFrequencyCapPerUser, lastGroupStartTime, lastGroupCount);
                    }
                }
                // Only the cursor is closed; the database handle stays open.
                CommonUtils.close(cursor);


                SettingsProvider settingsProvider = sdkComponents.settingsProvider;
                final BaseMessageView viewFactory;

                if (message == null) {
                    AbxLog.w("inAppMessage is null", true);
                    viewFactory = null;
                    InstanceHolder.INSTANCE.inProgress.set(false);
                } else if (CommonUtils.isNullOrEmpty(message.getType())) {
                    AbxLog.w("inAppMessage Type is null or empty", true);
                    viewFactory = null;
                    InstanceHolder.INSTANCE.inProgress.set(false);
                } else {
                    // The switch compares strings with equals, so the type must match the case
                    // labels exactly, including letter case.
                    switch (message.getType()) {
                        case "full_screen":
                            viewFactory = new FullscreenMessageView(messageCache, settingsProvider);
                            break;
                        case "modal":
                            viewFactory = new ModalInAppMessageController(messageCache, settingsProvider);
                            break;
                        case "sticky_banner":
                            viewFactory = new StickyBannerMessageViewFactory(messageCache, settingsProvider);
                            break;
                        default:
                            viewFactory = null;
                            AbxLog.w("Invalid in app message type. Cannot get factory.", true);
                            InstanceHolder.INSTANCE.inProgress.set(false);
                            break;
                    }
                }
                // viewFactory is null for a null or unknown type, which ends the show. Only the
                // type strings "full_screen", "modal" and "sticky_banner" produce a view.
                if (viewFactory == null) {
                    if (CommonUtils.notNull(completion)) {
                        completion.handle(Error.of("Invalid in app message type"));
                    }
                    return;
                }
                // Stored before show is called so handleClose() can find the view; while it is
                // set, further show() calls are rejected.
                inAppViewFactory = new SoftReference<>(viewFactory);


                // shown is not set here: in this class only setShown writes it. Success is
                // reported once the view's show call returns.
                inAppViewFactory.get().show(activity, message, isFourFinal);
                if (CommonUtils.notNull(completion)) {
                    completion.handle(Success.empty());
                }
            }
        });
    }

    /**
     * True only when sdkComponents and its registry exist and the stored flag equals 1; a missing
     * key reads as -1, which gives false.
     */
    public final boolean isAvailable() {
        if (CommonUtils.isNull(sdkComponents)) {
            return false;
        }
        if (CommonUtils.isNull(sdkComponents.dataRegistry)) {
            return false;
        }
        Long inAppMessageActive = sdkComponents.dataRegistry.getLong(DataKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, -1L);
        return 1 == inAppMessageActive;
    }

    /**
     * Passing false also drops the view reference so a new show can start; inProgress is left
     * unchanged.
     */
    public void setShown(boolean value) {
        shown.set(value);
        if (!value) {
            clearViewFactory();
        }
    }

    /**
     * An empty layout fails the show, and the "text" layout needs no images. An image already set
     * for the current orientation skips any download.
     */
    public final boolean prepareImages(DfnInAppMessage inAppMessage) {
        if (CommonUtils.isNullOrEmpty(inAppMessage.getLayout())) {
            AbxLog.d("layout is null", true);
            return false;
        }
        if ("text".equals(inAppMessage.getLayout())) {
            return true;
        }

        final boolean isPortrait = isPortrait(getActivity());
        Bitmap portraitImage = inAppMessage.getPortraitImage();
        Bitmap landScapeImage = inAppMessage.getLandScapeImage();
        Bitmap imageToUse = isPortrait ? portraitImage : landScapeImage;
        if (CommonUtils.notNull(imageToUse)) {
            return true;
        }


        // Both orientations are downloaded, and each download that succeeds queues an ImageRecord,
        // even when the method then returns false.
        Bitmap downloadedPortraitImage = downloadImage(inAppMessage, inAppMessage.getPortraitImageURL(), true);
        Bitmap downloadedLandscapeImage = downloadImage(inAppMessage, inAppMessage.getLandscapeImageURL(), false);
        Bitmap downloadedImageToUse = isPortrait ? downloadedPortraitImage : downloadedLandscapeImage;


        // Only the current orientation decides the result: portrait with a failed landscape
        // download still returns true and sets the landscape image to null.
        if (CommonUtils.isNull(downloadedImageToUse)) {
            return false;
        }


        inAppMessage.setPortraitImage(downloadedPortraitImage);
        inAppMessage.setLandscapeImage(downloadedLandscapeImage);
        return true;
    }

    /**
     * Public, so INSTANCE can be reached directly, as show's task does.
     */
    public static class InstanceHolder {
        public static final InAppMessageManager INSTANCE = new InAppMessageManager();
    }

    /**
     * An inner class, so each record holds a reference to the manager; its fields are the Image
     * row values written in handleClose().
     */
    public class ImageRecord {
      public String campaignId;
      public String orientation;
      public String url;
      public String imagePath;
      public String clickAction;

      public ImageRecord(String campaignId, String orientation, String url, String imagePath, String clickAction) {
        this.campaignId = campaignId;
        this.orientation = orientation;
        this.url = url;
        this.imagePath = imagePath;
        this.clickAction = clickAction;
      }
    }


}
