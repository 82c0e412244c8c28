/*
 * Builds the content URI that asks the contacts provider for aggregation suggestions for one
 * contact. The URI is capped at a result limit and narrowed by up to two names. On M and later it
 * uses the platform builder directly. On older releases it passes the same four arguments to
 * ContactsAggregation's builder, which applies the same steps.
 */
package app.aggregation;

import app.contacts.ContactsAggregation.ContactSuggestions.ContactSuggestionsGroup.SuggestionUriBuilder;

import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

public final class AggregationUris {
    public static class AggregationSuggestions {
        public static final class AggregationGroup {
            public static final class AggregationUriBuilder {
                public static final Uri buildSuggestionUri(int limit, long contactId,
                        String name, String alternateName) {
                    Uri result = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ContactsContract.Contacts.AggregationSuggestions.Builder builder =
                                new ContactsContract.Contacts.AggregationSuggestions.Builder()
                                        .setLimit(limit).setContactId(contactId);
                        // TextUtils.isEmpty is true for both null and "", so a blank name adds no
                        // parameter. With name "Ann" and alternateName null, the URI carries one
                        // name.
                        if (!TextUtils.isEmpty(name)) {
                            builder.addNameParameter(name);
                        }

                        if (!TextUtils.isEmpty(alternateName)) {
                            builder.addNameParameter(alternateName);
                        }

                        result = builder.build();
                    } else {
                        result = SuggestionUriBuilder.buildSuggestionUri(limit,
                                contactId, name, alternateName);
                    }

                    return result;
                }
            }
        }
    }
}
