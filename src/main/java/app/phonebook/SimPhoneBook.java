/*
 * Counts the ADN records on the SIM in a slot by asking the "simphonebook" service. The slot's
 * long subscription ids come from SubscriptionHelper. When ids exist and multi-SIM is on, the
 * first id selects the subscriber; otherwise the default phone book is read. PhoneBookBinder calls
 * this below Lollipop MR1.
 */
package app.phonebook;

import app.phone.SubscriptionHelper;
import app.phone.TelephonyManagers;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.internal.telephony.IIccPhoneBook;
import com.android.internal.telephony.uicc.IccConstants;

import java.util.List;

public class SimPhoneBook {
    private static final String TAG = SimPhoneBook.class.getSimpleName();

    public static int getSimPhonebookCount(int slotIndex) {
        long[] subscriptionIds = SubscriptionHelper.getSubIds(slotIndex);
        int count = 0;
        try {
            IIccPhoneBook phoneBook = IIccPhoneBook.Stub.asInterface(
                    ServiceManager.getService("simphonebook"));
            if (phoneBook != null) {
                // With ids {2, 4} for the slot on a multi-SIM device, records are read for
                // subscriber 2.
                if ((subscriptionIds != null) && TelephonyManagers.isMultiSimEnabled()) {
                    List records = phoneBook.getAdnRecordsInEfForSubscriber(
                            subscriptionIds[0], IccConstants.EF_ADN);
                    if (records != null) {
                        count = records.size();
                    }
                } else {
                    List records = phoneBook.getAdnRecordsInEf(IccConstants.EF_ADN);
                    if (records != null) {
                        count = records.size();
                    }
                }
            }
        } catch (RemoteException e) {
            // Any remote failure reports 0 records.
            Log.e(TAG, "Failed to IIccPhoneBookMSim", e);
            count = 0;
        }

        return count;
    }

}
