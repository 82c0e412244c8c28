/*
 * Turns contact, group, account and tab actions into telemetry events and hands each one to the
 * inherited sendEvent. The constructor initializes TelemetryClient, then builds the single
 * TelemetryAgent that every event is created with, tagged with the app's version name. Each method
 * creates a TelemetryEvent with a category and an action, adds fields through put or the two
 * shared helpers, and then sends it. Contacts, groups and accounts are reported as integer hash
 * codes, either passed in by callers or built here, and not as their text.
 */
package com.android.contacts.common.telemetry;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.contacts.common.list.ContactListFilter;
import com.android.contacts.common.model.RawContactDelta;
import com.garrobex.common.log.AppLog;
import com.garrobex.telemetry.client.TelemetryClient;
import com.garrobex.telemetry.event.EventBuilder;
import com.garrobex.telemetry.event.TelemetryAgent;
import com.garrobex.telemetry.event.TelemetryEvent;

class ContactsTelemetryLogger extends ContactsTelemetry{

    private final TelemetryAgent telemetryAgent;

    ContactsTelemetryLogger(final Context context) {
        super();
        TelemetryClient.initialize(context);
        // Starts from the package name so that both the lookup and the failure log have it; a
        // failed lookup reports the version as "unknown".
        String version = context.getPackageName();
        try {
            version = context.getPackageManager().getPackageInfo(version, 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            AppLog.d(TAG, "can't find package name: " + version);
            version = "unknown";
        }
        // Created after TelemetryClient.initialize, once per logger, and reused by every event
        // this class builds.
        telemetryAgent = new TelemetryAgent("com_garrobex_contacts", version);
    }

    /**
     * Takes the event as an EventBuilder so that contact methods can fill a TelemetryEvent; the
     * put calls chain on the returned builder.
     */
    private void addContactFields(EventBuilder event, long profileId, int contactHash, int accountHash) {
        event.put("profile_id", profileId)
                .put("contactHashCode", contactHash)
                .put("accounthashCode", accountHash);
    }

    /**
     * Common fields of every group event; the three actioned methods add their own fields after
     * these.
     */
    private void addGroupFields(EventBuilder event, long profileId, int groupHash, boolean local) {
        event.put("profile_id", profileId)
                .put("groupHashCode", groupHash)
                .put("groupLocal", local);
    }

    @Override
    public void contactAdded(long profileId, int contactHash, int accountHash, final RawContactDelta delta) {
        final TelemetryEvent event = new TelemetryEvent(telemetryAgent, "contact", "added");
        addContactFields(event, profileId, contactHash, accountHash);
        int valueHash;
        String mimetype;
        // Each ContentValues row adds one field named by its mimetype. The values that are not the
        // mimetype and not empty are hashed and summed, so "a" (97) and "b" (98) give 195; the int
        // sum wraps on overflow.
        for (final ContentValues values : delta.getContentValues()) {
            // Reset for every row so that the hash and the mimetype never carry over from the
            // previous row.
            valueHash = 0;
            mimetype = null;
            // Rows with no values are skipped and add no field.
            if (values.size() == 0) {
                continue;
            }
            for (final String field : values.keySet()) {
                if ("mimetype".equals(field)) {
                    mimetype = values.getAsString(field);
                } else {
                    final String value = values.getAsString(field);
                    if (!TextUtils.isEmpty(value)) {
                        valueHash += value.hashCode();
                    }
                }
            }
            // A row without a mimetype is dropped, whatever its values hashed to.
            if (!TextUtils.isEmpty(mimetype)) {
                event.put(mimetype, valueHash);
            }
        }
        sendEvent (event);
    }

    @Override
    public void contactDeleted(int contactHash)
    {
        final TelemetryEvent event = new TelemetryEvent(telemetryAgent, "contact", "deleted");
        // Only the contact hash is sent here, without profile or account fields.
        event.put("contactHashCode", contactHash);
        sendEvent(event);
    }

    @Override
    public void contactBanned(long profileId, int contactHash) {
        final TelemetryEvent event = new TelemetryEvent(telemetryAgent, "contact", "banned");

        // Banned and unbanned events use the key hashCode, not contactHashCode.
        event.put("profile_id", profileId)
                .put("hashCode", contactHash);
        sendEvent(event);
    }

    @Override
    public void contactUnbanned(long profileId, int contactHash) {
        final TelemetryEvent event = new TelemetryEvent(telemetryAgent, "contact", "unbanned");

        event.put("profile_id", profileId)
                .put("hashCode", contactHash);
        sendEvent(event);
    }

    @Override
    public void accountFiltered(ContactListFilter from, ContactListFilter to) {
        final TelemetryEvent event = new TelemetryEvent (telemetryAgent, "account", "filtered");
        // Both filters must be non-null because their fields are read directly; each side reports
        // an account hash from hashAccount and its filter type as text.
        event.put("changeFrom", hashAccount(from.accountName, from.accountType, from.dataSet));
        event.put("changeFromType", ContactListFilter.filterTypeToString(from.filterType));
        event.put("changeTo", hashAccount(to.accountName, to.accountType, to.dataSet));
        event.put("changeToType", ContactListFilter.filterTypeToString(to.filterType));
        sendEvent(event);
    }

    @Override
    public void groupAdded(Long profileId, int groupHashCode, boolean local)
    {
        final TelemetryEvent event = new TelemetryEvent(telemetryAgent, "group", "added");

        // profileId is a Long that is unboxed for addGroupFields, so a null value throws
        // NullPointerException.
        addGroupFields(event, profileId, groupHashCode, local);

        sendEvent(event);
    }

    @Override
    public void groupDeleted(long profileId, int groupHashCode, boolean local)
    {
        final TelemetryEvent event = new TelemetryEvent(telemetryAgent, "group", "deleted");

        addGroupFields(event, profileId, groupHashCode, local);

        sendEvent(event);
    }

    @Override
    public void groupEdited(long profileId, int groupHashCode, boolean local)
    {
        final TelemetryEvent event = new TelemetryEvent(telemetryAgent, "group", "edited");

        addGroupFields(event, profileId, groupHashCode, local);

        sendEvent (event);
    }

    @Override
    public void emailGroupActioned (long profileId, int groupHashCode, boolean local, int groupSize, int actionableGroupSize)
    {
        // The email, text and invite actions share the action name and the count fields, and
        // differ only in actionType.
        final TelemetryEvent event = new TelemetryEvent(telemetryAgent, "group", "actioned");
        addGroupFields(event, profileId, groupHashCode, local);
        event.put("actionType", "email")
                .put("groupMemberCount", groupSize)
                .put("groupActionableCount", actionableGroupSize);
        sendEvent(event);
    }

    @Override
    public void textGroupActioned (long profileId, int groupHashCode, boolean local, int groupSize, int actionableGroupSize)
    {
        final TelemetryEvent event = new TelemetryEvent(telemetryAgent, "group", "actioned");

        addGroupFields(event, profileId, groupHashCode, local);
        event.put("actionType","text")
                .put("groupMemberCount", groupSize)
                .put("groupActionableCount", actionableGroupSize);
        sendEvent(event);
    }

    @Override
    public void inviteGroupActioned (long profileId, int groupHashCode, boolean local, int groupSize, int actionableGroupSize)
    {
        final TelemetryEvent event = new TelemetryEvent(telemetryAgent, "group", "actioned");
        addGroupFields(event, profileId, groupHashCode, local);
        event.put("actionType","invite")
                .put("groupMemberCount", groupSize)
                .put("groupActionableCount", actionableGroupSize);
        sendEvent(event);
    }

    @Override
    public void tabOpened(int changeFrom, int changeTo, int tabCount)
    {
        final TelemetryEvent event = new TelemetryEvent (telemetryAgent, "tab", "opened");

        event.put("changeFrom",changeFrom)
                .put("changeTo",changeTo)
                .put("tabCount",tabCount);
        sendEvent(event);
    }

    @Override
    public void customEvent(String category, String event, String extra) {
        final TelemetryEvent telemetryEvent = new TelemetryEvent(telemetryAgent, category, event);
        // extra is added only when it is non-empty; category and event name pass through as given.
        if (!TextUtils.isEmpty(extra)) {
            telemetryEvent.put("extra", extra);
        }
        sendEvent(telemetryEvent);
    }

    @Override
    public  void accountEdited(int accountHashCode) {
        final TelemetryEvent event = new TelemetryEvent(telemetryAgent, "account","edited");
        // Uses the same accounthashCode key as contact events, with no profile field.
        event.put("accounthashCode",accountHashCode);
        sendEvent(event);
    }
}
