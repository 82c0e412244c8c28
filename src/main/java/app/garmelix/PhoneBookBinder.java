/*
 * Wraps the SIM phone book binder interface and counts the ADN records on a SIM slot. The instance
 * methods forward capacity queries to the wrapped IIccPhoneBook, each in a default form and a form
 * that takes a subscription id. The static count picks its path by API level: older releases go to
 * SimPhoneBook, while newer ones resolve int subscription ids through SubscriptionCompat and query
 * the "simphonebook" service themselves. PhoneBookStub turns a raw IBinder into a wrapper.
 */
package app.garmelix;

import app.phonebook.SimPhoneBook;
import app.subscription.DefaultTelephony;
import app.subscription.SubscriptionCompat;

import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.internal.telephony.IIccPhoneBook;
import com.android.internal.telephony.uicc.IccConstants;

import java.util.List;

public class PhoneBookBinder {
    private static final String TAG = PhoneBookBinder.class.getSimpleName();
    /**
     * Set only by the constructor, and every instance method calls it, so it must be non-null
     * before any query.
     */
    private IIccPhoneBook phoneBook;

    public PhoneBookBinder(IIccPhoneBook phoneBook) {
        this.phoneBook = phoneBook;
    }

    public int getAnrCountForSubscription(int subId) {
        return phoneBook.getAnrCountUsingSubId(subId);
    }

    public int getAnrCount() {
        return phoneBook.getAnrCount();
    }

    public int getSpareAnrCountForSubscription(int subId) {
        return phoneBook.getSpareAnrCountUsingSubId(subId);
    }

    public int getSpareAnrCount() {
        return phoneBook.getSpareAnrCount();
    }

    public int getEmailCountForSubscription(int subId) {
        return phoneBook.getEmailCountUsingSubId(subId);
    }

    public int getEmailCount() {
        return phoneBook.getEmailCount();
    }

    public int getSpareEmailCountForSubscription(int subId) {
        return phoneBook.getSpareEmailCountUsingSubId(subId);
    }

    public int getSpareEmailCount() {
        return phoneBook.getSpareEmailCount();
    }

    public static int getSimPhonebookCount(int slotIndex) {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            return SimPhoneBook.getSimPhonebookCount(slotIndex);
        }

        // Resolved before the service lookup; a null array sends the count down the single-SIM
        // path.
        int[] subscriptionIds = SubscriptionCompat.getSubIds(slotIndex);
        int count = 0;
        try {
            IIccPhoneBook phoneBook = IIccPhoneBook.Stub.asInterface(
                    ServiceManager.getService("simphonebook"));
            if (phoneBook != null) {
                // Only the first subscription id of the slot is used. For a slot mapped to ids {5,
                // 7}, records are read for subscriber 5.
                if ((subscriptionIds != null)
                        && DefaultTelephony.isMultiSimEnabled()) {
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
            // A failed remote call yields 0, the same result as a missing service or a null record
            // list.
            Log.e(TAG, "Failed to IIccPhoneBookMSim", e);
            count = 0;
        }

        return count;
    }

    public abstract static class PhoneBookStub extends Binder {
        /**
         * Returns null when the binder yields no IIccPhoneBook interface, so callers must check
         * the result before use.
         */
        public static PhoneBookBinder asPhoneBookInterface(IBinder binder) {
            IIccPhoneBook phoneBook = IIccPhoneBook.Stub.asInterface(binder);
            return (phoneBook == null) ? null : new PhoneBookBinder(phoneBook);
        }
    }
}
