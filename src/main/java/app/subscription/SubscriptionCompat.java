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
    /**
     * Lollipop MR1 and later return int ids directly. Older releases return long ids, which are
     * narrowed one by one. A null array stays null.
     */
    public static int[] getSubIds(int slotIndex) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            return SubscriptionManager.getSubId(slotIndex);
        } else {
            long[] mLongValues = SubscriptionHelper.getSubIds(slotIndex);
            if (mLongValues == null) return null;
            int[] mValues = new int[mLongValues.length];
            for (int i = 0;i < mLongValues.length;i++) {
                mValues[i] = (int) mLongValues[i];
            }

            return mValues;
        }
    }

    public static int getSlotIndex(int subId) {
        return SubscriptionManager.getSlotId(subId);
    }

    /**
     * Splits at the same release boundary as getSubIds. Either branch returns null, never an empty
     * list, when nothing is active or the lookup fails.
     */
    public static List<SubscriptionInfoHolder> getActiveSubscriptions(Context context) {
        List<SubscriptionInfo> mInfos;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            return SubscriptionHelper.getActiveSubscriptions(context);
        } else {
            SubscriptionManager mSubscriptionManager = SubscriptionManager.from(context);
            if (mSubscriptionManager == null) return null;
            mInfos = mSubscriptionManager.getActiveSubscriptionInfoList();
            if (mInfos == null) return null;
            ArrayList<SubscriptionInfoHolder> mSubscriptions = new ArrayList<SubscriptionInfoHolder>();
            for (SubscriptionInfo mInfo : mInfos) {
                mSubscriptions.add(new SubscriptionInfoHolder(
                        mInfo.getSubscriptionId(), mInfo.getDisplayName(), mInfo.getNumber()));
            }

            return (mSubscriptions.size() == 0) ? null : mSubscriptions;
        }
    }
}
