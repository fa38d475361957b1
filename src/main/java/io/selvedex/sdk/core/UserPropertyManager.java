/*
 * Keeps user properties in an in-memory map, stores them as JSON, and renews a snapshot id in the
 * config when they change. The constructor reloads the saved JSON. applyCommand drains an event's
 * queue of replace and remove commands, checks and normalises each key, updates the map and
 * rewrites storage. getSnapshot pairs a copy of the map with the current snapshot id.
 * notifyChanged stores a new random UUID as that id, and clear and a changing applyCommand both
 * call it.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.domain.model.PropertySnapshot;
import io.selvedex.sdk.domain.model.SdkEvent;
import io.selvedex.sdk.storage.Storage;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPropertyManager  implements SessionProvider {

    /**
     * applyCommand writes this map back to storage after each command.
     */
    public HashMap<String, Object> properties = new HashMap<>();

    public Storage storage;
    public DataRegistry config;
    public Logger logger;

    public UserPropertyManager(Storage storage, Logger logger, DataRegistry config) {
        this.storage = storage;
        this.logger = logger;
        this.config = config;

        // load previously saved properties
        String oldProperties = storage.getString(STORAGE_KEY_LAST_USER_PROPERTY);
        if (oldProperties != null) {
            try {
                JSONObject savedProperties = new JSONObject(oldProperties);
                for (Iterator<?> propertyKeys = savedProperties.keys(); propertyKeys.hasNext(); ) {
                    String key = propertyKeys.next().toString();
                    Object value = savedProperties.get(key);
                    properties.put(key, value);
                }
            } catch (Exception e) {
                // When the saved string is corrupt the error is logged, and properties parsed
                // before the failure stay in the map.
                logger.error(e.toString());
            }
        }
    }

    public void clear() {
        properties.clear();
        storage.remove(STORAGE_KEY_LAST_USER_PROPERTY);
        notifyChanged();
    }

    public Boolean applyCommand(SdkEvent sdkEvent) {

        boolean changed = false;

        Queue<SdkEvent.CommandUnit> propertyQueue = sdkEvent.commandQueue;
        // poll empties the caller's queue, so applying the same event again finds nothing to do.
        while (!propertyQueue.isEmpty()) {

            SdkEvent.CommandUnit commandUnit = propertyQueue.poll();

            if (commandUnit == null) {
                AbxLog.w("commandUnit is null", true);
                continue;
            }

            boolean valid = false;

            if(CommonUtils.isNullOrEmpty(commandUnit.key)){
                logger.d(String.format("UserProperty Key 에는 빈값이나 null을 사용할 수 없습니다. 호출은 무시됩니다. Input key : %s",commandUnit.key));
            }
            else{
                valid = true;
            }

            // "-" -> "_" 로직 적용
            if(valid) {
                // Dashes are replaced before the length and pattern checks, and the unit's key is
                // changed in place, so "user-id" is stored as "user_id" and passes.
                if (commandUnit.key.contains("-")) {
                    logger.d(String.format("UserProperty Key 에는 \"-\"를 사용할 수 없습니다. \"_\"으로 대체하여 저장하겠습니다. Input key : %s", commandUnit.key));
                    commandUnit.key = commandUnit.key.replace('-', '_');
                }
            }

            // Key 최대 길이 50자 제한
            if(valid) {
                // Replacement keeps the length, so a 51-character key is rejected whether or not
                // it had dashes.
                if(commandUnit.key.length() > 50) {
                    logger.d(String.format("UserProperty Key 는 50자를 넘을 수 없습니다. 호출은 무시됩니다. Input key : %s", commandUnit.key));
                    valid = false;
                }
            }

            // Key ^[a-z0-9_:]*$ 문법 체크 (소문자 알파벳, 숫자, _,: 만 사용 가능)
            if(valid) {
                // Only lowercase letters, digits, underscore and colon pass, so "UserId" is
                // rejected; empty keys were already turned away above.
                if(!Pattern.matches("^[a-z0-9_:]*$", commandUnit.key)){
                    logger.d(String.format("UserProperty Key 는 소문자 알파벳과 숫자만 사용할 수 있습니다. 호출은 무시됩니다. Input key : %s", commandUnit.key));
                    valid = false;
                }
            }

            // 위 규칙에 위배되면 무조건 패스
            if(valid) {
                switch (commandUnit.type) {

                    // Replace counts as a change only for a new key or a different value; putting
                    // the same value again leaves changed false and sends no notification.
                    case Replace:
                        // 호출값이 이전에 호출값과 다를떄만 유효값으로 특정함.
                        if (!properties.containsKey(commandUnit.key) || !properties.get(commandUnit.key).equals(commandUnit.value)) {
                            properties.put(commandUnit.key, commandUnit.value);
                            changed = true;
                        }
                        break;

                    // Removing a key that is not there is no change.
                    case Remove:
                        if (properties.containsKey(commandUnit.key)) {
                            properties.remove(commandUnit.key);
                            changed = true;
                        }
                        break;

                }
            }

            try {
                // Storage is rewritten after every command, including invalid or unchanged ones.
                storage.putString(STORAGE_KEY_LAST_USER_PROPERTY, getSnapshot().getJson().toString());
            } catch (JSONException e) {
                logger.d(e.toString());
            }
        }

        // Notification happens once per call, after the whole queue, however many commands changed
        // something.
        if (changed) {
            notifyChanged();
        }

        return changed;
    }

    /**
     * The one storage key used by the constructor, clear and applyCommand.
     */
    public static final String STORAGE_KEY_LAST_USER_PROPERTY = "LAST_USER_PROPERTY";

    @Override
    public PropertySnapshot getSnapshot() {
        // Entries are copied into a new map, so later changes to properties do not alter the
        // snapshot's map.
        HashMap<String, Object> properties = new HashMap<>();
        for (String key : this.properties.keySet()) {
            properties.put(key, this.properties.get(key));
        }
        return new PropertySnapshot(
                config.getString(DataKey.STRING_USER_SNAPSHOT_ID, (String)null),
                properties
        );
    }

    public final void notifyChanged() {
        // Each change stores a fresh random UUID as the snapshot id, which getSnapshot then
        // reports.
        config.putUnit(new DataItem(DataKey.STRING_USER_SNAPSHOT_ID, UUID.randomUUID().toString(), 5,
                UserPropertyManager.class.getName(), true));
    }
}
