/*
 * Defines the in-app message cache's schema and routes every database request through one owning
 * helper per context. The public constructor makes a non-owning helper that hands both database
 * getters to a static owner, which shared() builds lazily. Only the owner opens the file through
 * SQLiteOpenHelper, so onCreate runs from it, once, when the file is first created.
 */
package io.selvedex.sdk.ui.inappmessage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The in-app message cache's tables: campaigns, their triggers, available times, images and
 * frequency counts. A cache is built for each lookup, so every helper hands on to one shared
 * connection per app.
 */
public class InAppMessageDbHelper extends SQLiteOpenHelper {
    public static final String NAME = "InAppMessage.db";
    public static final int VERSION = 1;
    private static InAppMessageDbHelper shared;
    private final Context context;
    private final boolean owner;

    public InAppMessageDbHelper(Context context) {
        // The application context is preferred, so helpers built from different activities share
        // one owner and do not keep an activity alive.
        this(context.getApplicationContext() != null ? context.getApplicationContext() : context, false);
    }

    private InAppMessageDbHelper(Context context, boolean owner) {
        super(context, NAME, null, VERSION);
        this.context = context;
        this.owner = owner;
    }

    private static synchronized InAppMessageDbHelper shared(Context context) {
        // Contexts are compared by identity. A helper from a different context replaces the shared
        // owner with a new one for that context.
        if (shared == null || shared.context != context) {
            // The method is synchronized on the class, so two threads asking at once get the same
            // owner.
            shared = new InAppMessageDbHelper(context, true);
        }
        return shared;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // A non-owner never calls super, so its own SQLiteOpenHelper state is never opened.
        return owner ? super.getReadableDatabase() : shared(context).getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return owner ? super.getWritableDatabase() : shared(context).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CampaignId is the primary key, so each campaign has at most one row of settings.
        db.execSQL("CREATE TABLE InAppMessage (CampaignId TEXT PRIMARY KEY, PortraitAvailable INTEGER, LandscapeAvailable INTEGER, "
                + "ExternalAttr TEXT, TimezoneOffset INTEGER, TimezoneType TEXT, Type TEXT, Layout TEXT, html TEXT, "
                + "BgStyleBgColor TEXT, BgStyleOverlayColor TEXT, ContentsText TEXT, ContentsButtons TEXT, "
                + "DefaultCloseButtonColor TEXT, DefaultCloseButtonBgColor TEXT, StickyBannerOption TEXT, ScrollableImageOption TEXT, "
                + "FrequencyCapPerSession INTEGER, FrequencyCapPerUser INTEGER, FrequencyCapForPeriodInMinutes INTEGER, "
                + "FrequencyCapForPeriodPerPeriod INTEGER, StartDateTime INTEGER, EndDateTime INTEGER, LastUpdatedTime INTEGER, "
                + "UnavailableDay TEXT, UnavailableTime INTEGER, ExtConfig TEXT)");
        // Triggers and AvailableTime have no key or unique constraint, so a campaign can have many
        // rows, including repeated ones.
        db.execSQL("CREATE TABLE Triggers (CampaignId TEXT, Type TEXT, EventName TEXT, Priority INTEGER, evt_properties TEXT)");
        db.execSQL("CREATE TABLE AvailableTime (CampaignId TEXT, Day TEXT, StartMin INTEGER, EndMin INTEGER)");
        // The unique pair allows at most one image for each orientation of a campaign.
        db.execSQL("CREATE TABLE Image (CampaignId TEXT, Orientation TEXT, Url TEXT, ImagePathString TEXT, ClickAction TEXT, "
                + "IsFirstShow INTEGER, UNIQUE(CampaignId, Orientation))");
        // Per-campaign frequency counters, keyed by CampaignId like the main table.
        db.execSQL("CREATE TABLE CurrentFrequency (CampaignId TEXT PRIMARY KEY, CurrentFrequencyCapPerSession INTEGER, "
                + "CurrentFrequencyCapPerUser INTEGER, FrequencyLastGroupStartTime INTEGER, FrequencyLastGroupCount INTEGER)");
    }

    /**
     * With VERSION at 1, onUpgrade makes no schema change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
