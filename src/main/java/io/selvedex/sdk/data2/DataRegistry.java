/*
 * Keeps one DataItem per DataKey in memory and persists it as JSON under the preference key
 * "abx_data_registry_v1". The constructor reads that key and fills the map through loadFromJson.
 * putUnit accepts an item unless an existing one for the key has higher priority; it notifies that
 * key's listeners when notifyEnabled is set and marks the registry dirty for persistent items,
 * after which saveIfDirty serializes everything with toJsonString and writes it back. Typed
 * getters read under the read lock and return a default on a missing key or failure, while
 * getBoolean throws instead; increment combines getLong and putUnit into a per-key counter.
 */
package io.selvedex.sdk.data2;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.core.DefaultLogger;
import io.selvedex.sdk.core.Logger;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data.DataType;
import io.selvedex.sdk.storage.PreferenceStorage;
import io.selvedex.sdk.storage.Storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataRegistry
{
    /**
     * Current item per key; a ConcurrentHashMap, so getBoolean and toJsonString can read it
     * without taking the lock.
     */
    public ConcurrentHashMap<DataKey, DataItem> units;
    public final Storage storage;
    public final Logger logger;

    /**
     * Listener lists per key, called by putUnit only while notifyEnabled is true.
     */
    public HashMap<DataKey, List<DataListener>> listeners;
    public final ReentrantReadWriteLock lock;
    /**
     * Starts false, so putUnit calls no listener until a caller sets it.
     */
    public boolean notifyEnabled;
    /**
     * Set by putUnit when a persistent item is stored and cleared by saveIfDirty after each write
     * attempt.
     */
    public boolean dirty;

    /**
     * The casts require storage to be a PreferenceStorage and logger a DefaultLogger; any other
     * implementation throws ClassCastException here.
     */
    public DataRegistry(Storage storage, Logger logger)
    {
        notifyEnabled = false;
        units = new ConcurrentHashMap<>();
        dirty = false;

        this.storage = storage;
        this.logger = logger;

        listeners = new HashMap<>();
        lock = new ReentrantReadWriteLock();

        String jsonDataRegistry = ((PreferenceStorage) storage).getString("abx_data_registry_v1");
        // Null means nothing has been saved yet, so the map stays empty and only a message is
        // logged.
        if (jsonDataRegistry == null)
        {
            ((DefaultLogger) logger).log("DataRegistry \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4. \uc571\uc744 \ucd5c\ucd08 \uc2e4\ud589\ud588\uac70\ub098, \uc0ac\uc6a9\uc790\uac00 \ub370\uc774\ud130\ub97c \uc0ad\uc81c\ud560\uacbd\uc6b0 \ubc1c\uc0dd\ud569\ub2c8\ub2e4.");
        }
        else
        {
            loadFromJson(jsonDataRegistry);
        }
    }

    /**
     * Expects {"dataUnits":[...]} where each element has int "key", int "priority", boolean
     * "is_persistence" and optional strings "src_value" and "provider". Items go straight into the
     * map without the priority check, so a later element with the same key replaces an earlier
     * one.
     */
    public final void loadFromJson(String jsonDataRegistry)
    {
        try
        {
            JSONObject registry = new JSONObject(jsonDataRegistry);
            JSONArray dataUnits = registry.getJSONArray("dataUnits");

            for (int i = 0; i < dataUnits.length(); ++i)
            {
                JSONObject jsonDataUnit = dataUnits.getJSONObject(i);
                String src_value;
                String provider;
                // A missing src_value or provider sets both to null, so a present value is dropped
                // when the other is absent.
                try
                {
                    src_value = jsonDataUnit.getString("src_value");
                    provider = jsonDataUnit.getString("provider");
                }
                catch (JSONException ex)
                {
                    src_value = null;
                    provider = null;
                }
                DataItem dataItem = new DataItem(
                    DataKey.fromValue(jsonDataUnit.getInt("key")),
                    src_value,
                    jsonDataUnit.getInt("priority"),
                    provider,
                    jsonDataUnit.getBoolean("is_persistence"));
                units.put(DataKey.fromValue(jsonDataUnit.getInt("key")), dataItem);
            }
        }
        catch (Exception ex)
        {
            AbxLog.e(ex, true);
            AbxLog.d("DataRegistry\uc5d0\uc11c \uc804\uccb4 \ud56d\ubaa9\uc744 \uac00\uc838\uc624\ub294\ub370 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \uc6d0\ubcf8 JSON : " + jsonDataRegistry, true);
        }
    }

    public void addListener(DataKey key, DataListener listener)
    {
        if (!listeners.containsKey(key))
        {
            // The ArrayList copy is growable; Arrays.asList alone is fixed-size, so the later
            // list.add would throw UnsupportedOperationException. A listener added twice is called
            // twice.
            listeners.put(key, new ArrayList<>(Arrays.asList(listener)));
        }
        else
        {
            List<DataListener> list = listeners.get(key);
            if (list != null)
            {
                list.add(listener);
            }
        }
    }

    /**
     * Equal or higher priority replaces the stored item: with an existing priority of 5, an item
     * at 3 is ignored, while 5 or 7 replaces it.
     */
    public void putUnit(DataItem unit)
    {
        lock.writeLock().lock();

        // A null unit or key releases the lock and returns without saving.
        if (null == unit || null == unit.key)
        {
            lock.writeLock().unlock();
            return;
        }

        try
        {
            DataItem old = units.get(unit.key);
            if (old != null)
            {
                if (unit.priority < old.priority)
                {
                    // Returning inside try still runs finally, so the lock is released and
                    // saveIfDirty runs for any earlier unsaved persistent write.
                    return;
                }
            }

            units.put(unit.key, unit);
            if (notifyEnabled)
            {
                List<DataListener> list = listeners.get(unit.key);

                if (list != null)
                {
                    for (DataListener listener : list)
                    {
                        // Listeners receive the previous item (null for a new key) and the new one
                        // while the write lock is held, so read-locked getters wait until they
                        // return.
                        listener.onDataChanged(old, unit);
                    }
                }
            }
            // OR keeps dirty set while an earlier persistent write is unsaved; a non-persistent
            // item never clears it.
            dirty |= unit.persistent;
        }
        finally
        {
            lock.writeLock().unlock();
            // Saving happens after the lock is released, so serialization and the preference write
            // do not block readers.
            saveIfDirty();
        }
    }

    /**
     * Order of items follows map iteration, not insertion. If a ConcurrentModificationException
     * interrupts the loop, "dataUnits" is never added and "{}" is returned; a JSONException from
     * getJson propagates to the caller.
     */
    public final String toJsonString() throws JSONException
    {
        JSONObject registry = new JSONObject();
        JSONArray dataUnits;

        try
        {
            dataUnits = new JSONArray();
            for (DataItem unit : units.values())
            {
                dataUnits.put(unit.getJson());
            }

            registry.put("dataUnits", dataUnits);
        }
        catch (ConcurrentModificationException exception)
        {
            AbxLog.d("DataRegistry.toJsonString exception: " + Arrays.toString(exception.getStackTrace()), true);
        }
        return registry.toString();
    }

    /**
     * apply() commits the edit to the in-memory preferences and writes to disk asynchronously.
     */
    public void saveIfDirty()
    {
        if (dirty)
        {
            try
            {
                String json = toJsonString();
                ((PreferenceStorage) storage).preferences.edit().putString("abx_data_registry_v1", json).apply();
            }
            catch (JSONException e)
            {
                AbxLog.d("DataRegistry \ub370\uc774\ud130\ub97c \uc800\uc7a5\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4. \uc774\ub7f0 \uacbd\uc6b0\ub294 \ubc1c\uc0dd\ud574\uc11c\ub294 \uc548\ub429\ub2c8\ub2e4.", true);
            }
            // Cleared even after a JSONException, so that save is only attempted again after the
            // next persistent putUnit.
            dirty = false;
        }
    }

    /**
     * Reads without the lock. Boolean.parseBoolean returns true only for "true" in any letter
     * case, so a null or other value gives false.
     */
    public boolean getBoolean(DataKey key) throws DataItem.DataItemException, DataNotFoundException
    {
        if (!units.containsKey(key))
        {
            throw new DataNotFoundException();
        }
        else
        {
            DataItem unit = units.get(key);
            if (unit.type != DataType.BOOLEAN)
            {
                throw new DataItem.DataItemException();
            }
            else
            {
                return Boolean.parseBoolean(unit.value);
            }
        }
    }

    /**
     * Returns null both for a missing key and for a non-BOOLEAN item, so callers cannot tell these
     * apart.
     */
    public Boolean getBooleanOrNull(DataKey key)
    {
        try
        {
            return getBoolean(key);
        }
        catch (DataItem.DataItemException | DataNotFoundException ignored)
        {
            return null;
        }
    }

    public boolean getBooleanOrDefault(DataKey key, boolean defVal)
    {
        lock.readLock().lock();
        try
        {
            DataItem unit = units.get(key);
            if (unit == null)
            {
                return defVal;
            }
            else if (unit.type != DataType.BOOLEAN)
            {
                // Thrown only to reach the catch below, which logs it and returns defVal;
                // getBoolean propagates the same exception instead.
                throw new DataItem.DataItemException();
            }
            else
            {
                return Boolean.parseBoolean(unit.value);
            }
        }
        catch (Exception ex)
        {
            AbxLog.e(ex, true);
            return defVal;
        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    public int getInt(DataKey key, int defVal)
    {
        lock.readLock().lock();
        try
        {
            DataItem unit = units.get(key);
            if (unit == null)
            {
                return defVal;
            }
            // Conversion is left to DataItem.getIntValue; any exception it throws is logged and
            // turned into defVal.
            return unit.getIntValue();
        }
        catch (Exception ex)
        {
            AbxLog.e(ex, true);
            return defVal;
        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    public double getDouble(DataKey key, double defVal)
    {
        lock.readLock().lock();
        try
        {
            DataItem unit = units.get(key);
            if (unit == null)
            {
                return defVal;
            }
            if (unit.type != DataType.DOUBLE)
            {
                throw new DataItem.DataItemException();
            }

            // A null value throws NullPointerException and an unparsable one
            // NumberFormatException; both end in defVal.
            return Double.parseDouble(unit.value);
        }
        catch (Exception ex)
        {
            AbxLog.e(ex, true);
            return defVal;
        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    public String getString(DataKey key, String defVal)
    {
        lock.readLock().lock();
        try
        {
            DataItem unit = units.get(key);
            if (unit == null)
            {
                return defVal;
            }
            // defVal may itself be null and is returned unchanged for a missing key.
            return unit.getStringValue();
        }
        catch (Exception ex)
        {
            AbxLog.e(ex, true);
            return defVal;
        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    public long getLong(DataKey key, long defVal)
    {
        lock.readLock().lock();
        try
        {
            DataItem unit = units.get(key);
            if (unit == null)
            {
                return defVal;
            }
            return unit.getLongValue();
        }
        catch (Exception ex)
        {
            AbxLog.e(ex, true);
            return defVal;
        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    /**
     * A missing key counts from 0, so the first call stores and returns 1, the next 2. The item is
     * persistent at priority 5; if the stored item has a priority above 5, putUnit ignores the
     * write but ret is still returned.
     */
    public long increment(DataKey key)
    {
        long ret = getLong(key, 0L) + 1L;
        DataItem unit = new DataItem(key, Long.valueOf(ret), 5, DataRegistry.class.getName(), true);
        putUnit(unit);
        return ret;
    }

    /**
     * Thrown by getBoolean for a key with no item.
     */
    public static class DataNotFoundException extends Exception {}
}
