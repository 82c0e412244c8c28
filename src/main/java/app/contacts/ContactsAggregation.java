/*
 * Groups contacts-provider constants with a suggestion-URI builder used by the aggregation code.
 * The builder sets the limit and contact id, then adds each non-empty name as a name parameter.
 * The other nested classes only expose a provider-status URI and a key string.
 */
package app.contacts;

import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

public final class ContactsAggregation {
    public static class ContactSuggestions {
        public static final class ContactSuggestionsGroup {
            public static final class SuggestionUriBuilder {
                public static final Uri buildSuggestionUri(int limit, long contactId,
                        String name, String alternateName) {
                    ContactsContract.Contacts.AggregationSuggestions.Builder builder =
                            new ContactsContract.Contacts.AggregationSuggestions.Builder()
                                    .setLimit(limit).setContactId(contactId);
                    if (!TextUtils.isEmpty(name)) {
                        builder.addNameParameter(name);
                    }

                    // Both names may be added, name first and then alternateName; a null or empty
                    // one is skipped.
                    if (!TextUtils.isEmpty(alternateName)) {
                        builder.addNameParameter(alternateName);
                    }

                    return builder.build();
                }
            }
        }
    }

    public static final class ProviderStatusUris {
        public static final Uri CONTENT_URI = ContactsContract.ProviderStatus.CONTENT_URI;
    }

    public static final class VerifiedNameKeys {
        public static String verifiedKey = "name_verified";
    }
}
