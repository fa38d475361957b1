/*
 * Applies a newly fetched advertising id to the stored device identifiers. If the id changed, it
 * first logs an adid_changed event carrying the previous GAID. It sets ADID only when none is
 * stored yet, and always rewrites GAID and the opt-out flag. It then recomputes the IGAW id. Every
 * read and write goes through the store's dispatcher, so the previous GAID must be read before it
 * is overwritten.
 */
package io.selvedex.sdk.identifier;

import android.text.TextUtils;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.controller.ProviderInitializer;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.security.HashUtil;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;

public class AdIdUpdater {
    public final DeviceSource store;
    public final SettingsProvider provider;

    public AdIdUpdater(DeviceSource store, SettingsProvider provider) {
        this.store = store;
        this.provider = provider;
    }

    public void updateAdIdentifiers(AdIdFetcher.AdIdInfo aid) {
        // The old GAID is read before it is replaced further down; null or empty becomes "" so the
        // comparison below works.
        String beforeGaid = store.dispatcher.getString(DataKey.STRING_GAID, null);
        String newAdId = aid.id;
        if (CommonUtils.isNullOrEmpty(beforeGaid)) {
            beforeGaid = "";
        }
        // An empty new id only logs, and the all-zero id sends no event; a first real id still
        // counts as a change, with "" as prev_gaid.
        if (CommonUtils.isNullOrEmpty(newAdId)) {
            AbxLog.d("adid is null or Empty", true);
        } else if (!beforeGaid.equals(newAdId) && !"00000000-0000-0000-0000-000000000000".equals(newAdId)) {
            // report the changed advertising id together with the previous one
            HashMap<String, Object> eventParams = new HashMap<>();
            eventParams.put("abx:prev_gaid", beforeGaid);
            EventRecord adIdChanged = new EventRecord("abx", "adid_changed",
                    CommonUtils.parseValueWithDataType(eventParams, CommonUtils.FixType.PREFIX), 0L, 0L);
            ((SdkController) store.eventProcessor).logEvent(adIdChanged);
        }

        // the ADID is only assigned once: the ad id if usable, else the uuid
        if (TextUtils.isEmpty(store.dispatcher.getString(DataKey.STRING_ADID, null))) {
            String adid;
            if (store.hasValidAdId(aid)) {
                adid = aid.id;
            } else {
                String uuid = store.dispatcher.getString(DataKey.STRING_UUID, null);
                // Falls back to the stored uuid with a "uuid:" prefix; if no uuid is stored, ADID
                // is saved as null.
                adid = uuid != null ? "uuid:".concat(uuid) : null;
            }
            store.dispatcher.putUnit(new DataItem(DataKey.STRING_ADID, adid, 5, DeviceSource.class.getName(), true));
        }

        String gaid = aid.id;
        // A null id or the all-zero id is stored as "".
        String gaidValue = gaid != null && !gaid.equals("00000000-0000-0000-0000-000000000000") ? gaid : "";
        store.dispatcher.putUnit(new DataItem(DataKey.STRING_GAID, gaidValue, 5, DeviceSource.class.getName(), true));
        store.sendBooleanEvent(DataKey.BOOLEAN_AD_ID_OPT_OUT, Boolean.valueOf(aid.optOut), 5, true);

        String igawSuffix;
        // The IGAW suffix comes from the hash of a valid ad id plus a fixed suffix. Without a
        // valid id, it uses the stored DFN id, and if that is empty, the hash of the uuid plus the
        // same suffix.
        if (store.hasValidAdId(aid)) {
            igawSuffix = HashUtil.hash(aid.id + "!gaWrk");
        } else {
            igawSuffix = store.dispatcher.getString(DataKey.STRING_DFN_ID, null);
            if (TextUtils.isEmpty(igawSuffix)) {
                String uuid = store.dispatcher.getString(DataKey.STRING_UUID, null);
                igawSuffix = HashUtil.hash(uuid + "!gaWrk");
            }
        }
        store.dispatcher.putUnit(new DataItem(DataKey.STRING_IGAW_ID, "iga:" + igawSuffix, 5, DeviceSource.class.getName(), true));

        // The cast requires the provider to be a ProviderInitializer; any other SettingsProvider
        // throws ClassCastException here.
        ProviderInitializer initializer = (ProviderInitializer) provider;
        AbxLog.d("\ud504\ub85c\ubc14\uc774\ub354 \ucd08\uae30\ud654\uc5d0 \uc131\uacf5\ud588\uc2b5\ub2c8\ub2e4.-"
                .concat(initializer.provider.getClass().getName()), true);
    }
}
