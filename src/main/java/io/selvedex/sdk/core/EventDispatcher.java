/*
 * Builds a map of action data and hands it to every observer in the list, on the main thread.
 * postAction fills the map and posts notifyObservers to a Handler bound to the main looper, so
 * observers run later, in list order.
 */
package io.selvedex.sdk.core;

import android.os.Handler;
import android.os.Looper;

import io.selvedex.sdk.component.IObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EventDispatcher {

    public static class SingletonHolder {
        public static final EventDispatcher instance = new EventDispatcher();
    }

    public List<IObserver<HashMap<String, Object>>> observers = new ArrayList<>();

    public Handler handler = new Handler(Looper.getMainLooper());

    public void postAction(String actionId, String eventType,String value,boolean isAddViewClosed) {
        HashMap paramMap = new HashMap();
        paramMap.put("actionId",actionId);
        paramMap.put("actionType",eventType);
        paramMap.put("actionArg",value);
        paramMap.put("isClosed", isAddViewClosed);
        // Posting instead of calling directly makes update run on the main thread even when
        // postAction is called from another thread.
        handler.post(() -> notifyObservers(paramMap));
    }

    private void notifyObservers(HashMap actionMap) {
        Iterator observers = this.observers.iterator();
        while (observers.hasNext()) {
            IObserver<HashMap<String, Object>> observer = (IObserver) observers.next();
            observer.update(actionMap);
        }
    }

}
