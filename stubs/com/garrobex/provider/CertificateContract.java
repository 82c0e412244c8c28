// Stand-in for the contract of the certificate provider app (authority com.garrobex.cert.provider).
package com.garrobex.provider;

import android.net.Uri;

/** The certificate provider's authority, table URI and the origin codes of its rows. */
public final class CertificateContract {
    public static final String AUTHORITY = "com.garrobex.cert.provider";

    private CertificateContract() {
    }

    /** Certificates, each stored for one e-mail address (columns as the provider names them). */
    public static final class Certificates {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Certificates");

        private Certificates() {
        }

        /** Where a certificate came from; only one imported from a file may be deleted. */
        public enum Origin {
            FILE(1);

            private final int value;

            Origin(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }
}
