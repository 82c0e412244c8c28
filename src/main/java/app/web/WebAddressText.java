/*
 * Parses a URL into a WebAddress at construction and returns the parsed form as text from
 * toString.
 */
package app.web;

import android.net.WebAddress;

public final class WebAddressText {
    private WebAddress address;

    public WebAddressText(String url) {
        this.address = new WebAddress(url);
    }

    @Override
    public String toString() {
        return this.address.toString();
    }
}
