/*
 * Offers one subscription API across Android releases, returning int ids and
 * SubscriptionInfoHolder lists on every path. Older releases go through SubscriptionHelper's
 * long-id calls and convert the results, while newer releases call SubscriptionManager directly.
 * The two version tests agree: Lollipop and below take the old path, and Lollipop MR1 and later
 * take the new one.
 */
package app.subscription;

import app.phone.SubscriptionHelper;
import app.phone.SubscriptionInfoHolder;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionCompat {
    public static int[] getSubIds(int slotIndex) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            return SubscriptionManager.getSubId(slotIndex);
        } else {
            long[] longValues = SubscriptionHelper.getSubIds(slotIndex);
            if (longValues == null) return null;
            // Copies each long id into an int array of the same length; for example, {3L, 4L}
            // becomes {3, 4}.
            int[] values = new int[longValues.length];
            for (int i = 0;i < longValues.length;i++) {
                values[i] = (int) longValues[i];
            }

            return values;
        }
    }

    public static int getSlotIndex(int subId) {
        return SubscriptionManager.getSlotId(subId);
    }

    public static List<SubscriptionInfoHolder> getActiveSubscriptions(Context context) {
        List<SubscriptionInfo> infos;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            return SubscriptionHelper.getActiveSubscriptions(context);
        } else {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            if (subscriptionManager == null) return null;
            infos = subscriptionManager.getActiveSubscriptionInfoList();
            if (infos == null) return null;
            ArrayList<SubscriptionInfoHolder> subscriptions = new ArrayList<SubscriptionInfoHolder>();
            for (SubscriptionInfo info : infos) {
                subscriptions.add(new SubscriptionInfoHolder(
                        info.getSubscriptionId(), info.getDisplayName(), info.getNumber()));
            }

            // An empty active list becomes null, matching the older path.
            return (subscriptions.size() == 0) ? null : subscriptions;
        }
    }
}
