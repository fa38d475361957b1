/*
 * Routes events either into the stored unsent queue or straight to upload, and flushes the stored
 * queue when the upload timer ticks. Each send loads the stored packages from packageStore,
 * flattens them and appends the new events. It then either saves the merged list back as one
 * package or uploads it at once, when the first new event's name is in settings.exemptEvents. The
 * constructor subscribes the dispatcher to uploadTimer, so each tick calls update, which flushes
 * everything stored and reports success to onFlushResult whatever the upload outcome.
 * checkUploadThreshold starts the store's timer and flushes early once the stored count reaches
 * the threshold.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.CommonInfo;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.EventData;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.eventqueue.EventPackage;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * 이벤트 발송을 관리한다.<br>
 */
public class EventDispatcher2 implements IObserver<Void> {
    /**
     * Every send and flush here reads the stored events from this store and then writes them back
     * or uploads them through it.
     */
    public final EventQueueManager packageStore;
    public final SessionBuffer uploadTimer;
    /**
     * Supplies exemptEvents, the event names whose batches skip storage and are uploaded at once.
     */
    public final SamplingFilter settings;

    /**
     * Subscribes this instance to uploadTimer, so each timer tick reaches update; nothing here
     * starts the timer.
     */
    public EventDispatcher2(
            SessionBuffer uploadTimer, EventQueueManager packageStore, SamplingFilter settings) {
        this.packageStore = packageStore;
        this.settings = settings;

        this.uploadTimer = uploadTimer;
        this.uploadTimer.addObserver(this);
    }

    /**
     * Called with null on each timer tick; the parameter is ignored and the stored queue is
     * flushed.
     */
    @Override
    public void update(Void param) {
        flushPending();
    }

    /**
     * Loads and flattens the stored events, capped at the newest 1000 by flattenPackages. When any
     * exist, it starts the store's timer, which does nothing if one is already referenced, and
     * when the count reaches eventCountThreshold it runs a FlushTask. For example, with the
     * default threshold of 30, 29 stored events only start the timer, while 30 or more also flush.
     */
    public void checkUploadThreshold() {
        FlushTask eventSendTimerTask = new FlushTask(packageStore);
        SessionBuffer storeTimer = packageStore.uploadTimer;
        Queue<EventModel> allEvents = packageStore.flattenPackages(packageStore.loadUnsentPackages());

        String traceId = UUID.randomUUID().toString();
        if (!CommonUtils.isNullOrEmpty(allEvents)) {
            AbxLog.d("EventQueue size : " + allEvents.size(), true);
            storeTimer.startTimer();

            if (CommonUtils.isNullOrEmpty(allEvents)) {
                AbxLog.d("packageQueue.eventModels is null or empty", true);
            } else if (allEvents.size() >= storeTimer.eventCountThreshold) {
                AbxLog.d("Trying to upload " + storeTimer.eventCountThreshold + " events.", true);
                // run is called directly, so the flush work begins on the calling thread and not
                // on the timer's thread.
                eventSendTimerTask.run();
            }
        }
    }

    public void reset() {
    }

    /**
     * Receives the results of exempt sends that came without a completion; its body is empty.
     */
    public static void onUploadResult(Result<?> result) {
    }

    /**
     * Flushes all stored events and hands the outcome to onFlushResult; because of the wrapper in
     * flushUnsentEvents, that outcome is always a success.
     */
    public void flushPending() {
        flushUnsentEvents(new Completion<Result<Empty>>() {
                @Override
                public void handle(Result<Empty> result) {
                    onFlushResult(result);
                }
            });
    }

    /**
     * Takes every stored event, at most the last 1000 after flattening, and uploads them as a
     * single package through packageStore.flushPackage, which clears storage before sending.
     */
    public void flushUnsentEvents(Completion<Result<Empty>> completion) {

        // 전송 결과와 상관없이 성공으로 알린다.
        Completion<Result<Response>> wrapper = new Completion<Result<Response>>() {
            @Override
            public void handle(Result<Response> result) {
                completion.handle(Success.empty());
            }
        };

        Queue<EventPackage> unsentPackages = packageStore.loadUnsentPackages();
        Queue<EventModel> unsentEvents = packageStore.flattenPackages(unsentPackages);
        // With nothing stored, no upload is made: the wrapper is called directly with an Error,
        // and completion still receives Success.empty().
        if (CommonUtils.isNullOrEmpty(unsentEvents)) {
            wrapper.handle(io.selvedex.sdk.domain.model.Error.of("unsentEvents is null or empty"));
        } else {
            // The merged package stands in for the separate stored packages; flushPackage clears
            // the stored key before the request.
            packageStore.flushPackage(new EventPackage(unsentEvents), wrapper);
        }
    }

    /**
     * Completion target for flushPending; its body is empty.
     */
    public static void onFlushResult(Result<?> result) {

    }

    /**
     * Called by sendEvent for each single event before the event is queued.
     */
    public final void checkEventAllowed(EventModel e) {
        // 현재는 항상 여기서 반환된다.
        if (CommonUtils.isNull(null)) {
            return;
        }
        if (!isSystemEvent(e)) {
            CommonInfo commonInfo = ((DefaultEventTransport) packageStore.transport).getCommonInfo();
            new EventData(e, commonInfo);
            throw new NullPointerException();
        }
    }

    /**
     * 이벤트 모델 하나를 이벤트큐에 넣는다.<br>
     *
     * @param eventModel 이벤트 모델
     */
    public void sendEvent(EventModel eventModel, Completion<Result<Response>> completion) {
        // The single event is wrapped in a one-element queue so it takes the same merge-and-route
        // path as batches in sendEvents.
        Queue<EventModel> events = new LinkedList<>();
        events.add(eventModel);
        checkEventAllowed(eventModel);
        sendEvents(events, completion);
    }

    /**
     * 파라미터의 큐를 이벤트 큐의 이벤트 뒤에 합쳐 전송하거나 저장한다.
     *
     * @param eventQueue 전송할 이벤트 큐
     */
    public void sendEvents(Queue<EventModel> eventQueue, Completion<Result<Response>> completion) {

        // A null or empty queue returns without calling completion, so a caller waiting on it gets
        // no result.
        if (CommonUtils.isNullOrEmpty(eventQueue)) {
            AbxLog.d("buffer is null", true);
            return;
        }
        // Stored events go first and new ones after, keeping arrival order. Only the stored part
        // is capped at 1000 by flattenPackages, so the merged list can exceed that by the size of
        // eventQueue.
        Queue<EventModel> flattenEvents = new LinkedList<>();

        Queue<EventPackage> unsentPackages = packageStore.loadUnsentPackages();
        flattenEvents.addAll(packageStore.flattenPackages(unsentPackages));

        flattenEvents.addAll(eventQueue);

        // Only the first new event's name decides the route for the whole batch. For example, a
        // batch starting with "abx:login" is uploaded at once, together with any non-exempt events
        // behind it and all stored events.
        final EventModel firstEventModel = eventQueue.peek();
        if (CommonUtils.isNull(firstEventModel)) {
            AbxLog.d("firstEventModel is null", true);
            return;
        }
        String eventName = firstEventModel.eventName;

        // 예외대상 이벤트인 경우 바로 전송을 시도한다. completion은 null일 수 있다.
        if (settings.exemptEvents.contains(eventName)) {
            if (CommonUtils.isNull(completion)) {
                // completion이 없으면 빈 응답처리를 쓴다.
                Completion<Result<Response>> empty = result -> onUploadResult(result);
                packageStore.flushPackage(new EventPackage(flattenEvents), empty);
            } else {
                packageStore.flushPackage(new EventPackage(flattenEvents), completion);
            }
        }
        // 예외대상이 아닌 이벤트는 저장한다.
        else {
            // Saving writes a single package holding the stored events plus the new ones, so the
            // earlier stored packages are folded into it; completion is not called on this path.
            packageStore.saveUnsentPackage(new EventPackage(flattenEvents));
        }
    }

    /**
     * Strips every "abx:" occurrence from the name and matches the rest. For example,
     * "abx:set_push" becomes "set_push" and returns true. A null model, a null or empty name, or
     * any other name returns false.
     */
    public final boolean isSystemEvent(EventModel eventModel) {
        if (CommonUtils.isNull(eventModel)) {
            return false;
        }
        String eventName = eventModel.eventName;
        if (CommonUtils.isNullOrEmpty(eventName)) {
            return false;
        }

        eventName = eventName.replace("abx:", "");
        /**
         * 여기에 condition 으로 리스트 업
         */
        switch (eventName) {
            case "set_push":{
                return true;
            }
            case "adid_changed":
                return true;
            default:
                return false;
        }
    }
}
