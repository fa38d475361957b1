/*
 * Persists unsent events as a JSON array of packages under a single preference key, and uploads
 * them. Each stored package is an object whose "eventModels" array holds the serialized events.
 * loadUnsentPackages parses this back into EventPackage objects, and flattenPackages merges them
 * into one event queue capped at 1000. saveUnsentPackage writes one package as the whole stored
 * array. flushPackage clears the key and hands the package to the transport, unless the
 * delete-sync state holds the upload back or the package is empty.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.condition.ConditionUtils;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.DeleteSyncState;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.eventqueue.EventPackage;
import io.selvedex.sdk.utils.CommonUtils;

import java.net.HttpURLConnection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventQueueManager {
    /**
     * Timer that EventDispatcher2.checkUploadThreshold reaches through this manager and starts.
     */
    public final SessionBuffer uploadTimer;
    /**
     * Must be a DefaultEventTransport at runtime, because flushPackage casts it before sending;
     * any other class fails there with ClassCastException.
     */
    public final EventTransport transport;

    /**
     * Returns an empty queue, never null, when the key is missing or empty or the text is not a
     * JSON array. The empty string written by flushPackage therefore reads as nothing stored.
     */
    public Queue<EventPackage> loadUnsentPackages() {
        String unsentEventsJson = preferences.getString(DataKey.STRING_UNSENT_EVENTPACKAGES, null);
        if (CommonUtils.isNullOrEmpty(unsentEventsJson)) {
            return new LinkedList<>();
        }

        JSONArray eventJSONArray = null;
        try {
            eventJSONArray = new JSONArray(unsentEventsJson);
        } catch (JSONException je) {
            AbxLog.w(je, true);
        }

        if (eventJSONArray == null) {
            return new LinkedList<>();
        }

        Queue<EventPackage> eventPackages = new LinkedList<>();
        try {
            // If reading any entry throws, the loop stops there and the packages parsed so far are
            // still returned; packages that parse to null are skipped.
            for (int i = 0; i < eventJSONArray.length(); i++) {
                JSONObject eventJSONObject = eventJSONArray.getJSONObject(i);
                EventPackage eventPackage = parseEventPackage(eventJSONObject);

                if (eventPackage != null) {
                    eventPackages.offer(eventPackage);
                }
            }
        } catch (Exception e) {
            AbxLog.w(e, true);
        }

        return eventPackages;
    }

    /**
     * A package object without "eventModels" yields an empty package rather than null. A
     * JSONException while reading any single event returns null, so the caller drops the whole
     * package.
     */
    private EventPackage parseEventPackage(JSONObject eventJSONObject) {
        ConcurrentLinkedQueue<EventModel> eventModels = new ConcurrentLinkedQueue<>();
        JSONArray eventModelsJsonArray;
        try {
            eventModelsJsonArray = eventJSONObject.getJSONArray("eventModels");
        } catch (JSONException je) {
            AbxLog.e(je, true);
            eventModelsJsonArray = new JSONArray();
        }

        try {
            for (int j = 0; j < eventModelsJsonArray.length(); j++) {
                JSONObject eventJson = eventModelsJsonArray.getJSONObject(j);
                eventModels.add(EventModel.fromJson(eventJson));
            }
        } catch (JSONException je) {
            AbxLog.e(je, true);
            return null;
        }

        return new EventPackage(eventModels);
    }

    /**
     * Concatenates the packages' events in queue order, then removes from the head until at most
     * 1000 remain, so the last 1000 are kept. For example, 1200 events lose the first 200.
     */
    public Queue<EventModel> flattenPackages(Queue<EventPackage> eventPackages) {
        Queue<EventModel> allevents = new LinkedList<>();

        for (EventPackage eventPackage : eventPackages) {
            allevents.addAll(eventPackage.eventModels);
        }

        while (allevents.size() > 1000) {
            allevents.poll();
        }
        return allevents;
    }

    /**
     * Does not merge with what is stored: it builds an array holding only this package and writes
     * it under the unsent key, so callers must include any stored events they want to keep. Null
     * models are skipped, and on a JSONException the array written may be empty.
     */
    public void saveUnsentPackage(EventPackage eventPackage) {
        JSONArray unsentEventList = new JSONArray();

        try {
            JSONObject unsentEventObject = new JSONObject();
            JSONArray eventModelArray = new JSONArray();

            for (EventModel model : eventPackage.eventModels) {
                if (model != null) {
                    eventModelArray.put(model.getJson());
                }
            }

            unsentEventObject.put("eventModels", eventModelArray);
            unsentEventList.put(unsentEventObject);
        } catch (JSONException je) {
            AbxLog.e(je, true);
        }

        preferences.putUnit(new DataItem(DataKey.STRING_UNSENT_EVENTPACKAGES, unsentEventList.toString(), 5,
                EventQueueManager.class.getName(), true));
    }

    /**
     * 파라미터로 넘어온 패키지에 있는 이벤트를 전부 전송한다.<br>
     *
     * @param eventPackage 전송할 이벤트 패키지
     * @param callback     전송 결과를 받을 콜백
     */
    public void flushPackage(EventPackage eventPackage, Completion<Result<Response>> callback) {
        // Nothing is sent while the restart is unsynced. The package is stored to be sent later,
        // and the callback receives an Error.
        if (ConditionUtils.getDeleteSyncState(preferences) == DeleteSyncState.INIT_RESTART_NOT_SYNCED) {
            AbxLog.d("Initializing restart not synced! Cannot send events.", true);
            // Saving puts this package alone in storage, so it should already contain the earlier
            // stored events, as the dispatcher's merged packages do.
            saveUnsentPackage(eventPackage);
            callback.handle(io.selvedex.sdk.domain.model.Error.of("Initializing restart not synced! Cannot send events."));
            return;
        }

        // A non-null package with no events is answered with a 200 success and leaves the stored
        // events untouched; storage is cleared only once there is something to send.
        if (CommonUtils.notNull(eventPackage) && CommonUtils.isNullOrEmpty(eventPackage.eventModels)) {
            callback.handle(
                    Success.of(new Response(HttpURLConnection.HTTP_OK, "eventModels is empty")));
            return;
        }

        // 결과와 무관하게 여기서 지움
        preferences.putUnit(
                new DataItem(DataKey.STRING_UNSENT_EVENTPACKAGES, "", 5, EventQueueManager.class.getName(), true));

        // By now storage holds an empty string, which loadUnsentPackages reads as no packages. The
        // upload result reaches callback through FlushCompletion, which is also given this
        // manager.
        AbxLog.d("flushEventsNotSent() eventModelSize: " + eventPackage.eventModels.size(), true);

        ((DefaultEventTransport) transport).sendPackage(eventPackage, new FlushCompletion(this, callback));
    }

    /**
     * Key-value store holding the serialized queue and the delete-sync state that flushPackage
     * reads.
     */
    public final DataRegistry preferences;

    public EventQueueManager(
            SessionBuffer uploadTimer, EventTransport transport, DataRegistry preferences) {
        this.uploadTimer = uploadTimer;
        this.preferences = preferences;
        this.transport = transport;
    }
}
