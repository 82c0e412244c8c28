/*
 * Carries one subscription's id, display name and number. Each is set once in the constructor and
 * read through getters; the subscription helpers fill it from platform records.
 */
package app.phone;

public class SubscriptionInfoHolder {
    private final int subscriptionId;
    private final CharSequence displayName;
    private final String number;

    public SubscriptionInfoHolder(int subscriptionId, CharSequence displayName, String number) {
        this.subscriptionId = subscriptionId;
        this.displayName = displayName;
        this.number = number;
    }

    public int getSubscriptionId() {
        return this.subscriptionId;
    }

    public CharSequence getDisplayName() {
        return this.displayName;
    }

    public String getNumber() {
        return this.number;
    }
}
