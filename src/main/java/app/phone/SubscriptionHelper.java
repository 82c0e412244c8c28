/*
 * Reads subscription ids, slot indexes and the active subscription list through the older
 * SubscriptionManager calls, which use long ids and SubInfoRecord. SubscriptionCompat calls it on
 * releases up to Lollipop.
 */
package app.phone;

import android.content.Context;
import android.telephony.SubInfoRecord;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionHelper {
    public static long[] getSubIds(int slotIndex) {
        return SubscriptionManager.getSubId(slotIndex);
    }

    public static int getSlotIndex(int subId) {
        return SubscriptionManager.getSlotId(subId);
    }

    public static List<SubscriptionInfoHolder> getActiveSubscriptions(Context context) {
        SubscriptionManager subscriptionManager = new SubscriptionManager();
        if (subscriptionManager == null) return null;
        List<SubInfoRecord> records = SubscriptionManager.getActiveSubInfoList();
        if (records == null) return null;
        ArrayList<SubscriptionInfoHolder> subscriptions = new ArrayList<SubscriptionInfoHolder>();
        for (SubInfoRecord record : records) {
            // Each long subId is narrowed to int, keeping its low 32 bits.
            subscriptions.add(new SubscriptionInfoHolder(
                    (int) record.subId, record.displayName, record.number));
        }

        // An empty result becomes null, so callers see null when there are no subscriptions.
        return (subscriptions.size() == 0) ? null : subscriptions;
    }
}
