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

    /**
     * Used before Lollipop MR1. It returns null rather than an empty list when no subscription is
     * active or the list is unavailable.
     */
    public static List<SubscriptionInfoHolder> getActiveSubscriptions(Context context) {
        SubscriptionManager mSubscriptionManager = new SubscriptionManager();
        if (mSubscriptionManager == null) return null;
        List<SubInfoRecord> mRecords = SubscriptionManager.getActiveSubInfoList();
        if (mRecords == null) return null;
        ArrayList<SubscriptionInfoHolder> mSubscriptions = new ArrayList<SubscriptionInfoHolder>();
        for (SubInfoRecord mRecord : mRecords) {
            // Sub ids are narrowed to int so this list matches the int-based newer API.
            mSubscriptions.add(new SubscriptionInfoHolder(
                    (int) mRecord.subId, mRecord.displayName, mRecord.number));
        }

        return (mSubscriptions.size() == 0) ? null : mSubscriptions;
    }
}
