/*
 * Sets contact photos on image views. The photo is read and decoded on the calling thread before
 * the view is set. Every load call goes through load, which checks a shared LRU cache keyed by URI
 * string, reads either a data row's photo blob or a stream, and caches what decodes. The call then
 * goes through show, which sets a bitmap drawable or, when there is no bitmap, a letter tile. One
 * instance per process holds the application context and that cache, so all callers share decoded
 * photos.
 */
package com.android.contacts.common;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.contacts.common.avatar.LetterTileDrawable;
import com.garrobex.common.log.AppLog;
import com.garrobex.profile.ContactUriUtils;

import java.io.InputStream;

/**
 * Puts contact photos into image views: a thumbnail by its photo data id, or a photo by URI.
 * Decoded photos are kept in a small cache. A contact without a photo, or whose photo cannot be
 * read, gets a letter tile built from its name and key.
 */
public class ContactPhotoRequest {
    private static final String TAG = "ContactPhotoRequest";
    /**
     * Created lazily by getInstance under the class lock and never replaced.
     */
    private static ContactPhotoRequest instance;

    private final Context context;
    /**
     * LruCache counts entries here because sizeOf is not overridden, so at most 64 bitmaps are
     * kept whatever their byte size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);

    /**
     * What the letter tile shows: the first letter of displayName, in a colour picked from
     * identifier.
     */
    public static class DefaultImageRequest {
        public final String displayName;
        public final String identifier;
        public final boolean isCircular;

        public DefaultImageRequest(String displayName, String identifier, boolean isCircular) {
            this.displayName = displayName;
            this.identifier = identifier;
            this.isCircular = isCircular;
        }
    }

    public static synchronized ContactPhotoRequest getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, since this instance
            // outlives any one screen that asks for it.
            instance = new ContactPhotoRequest(context.getApplicationContext());
        }
        return instance;
    }

    private ContactPhotoRequest(Context context) {
        this.context = context;
    }

    /**
     * The thumbnail stored in the data row photoId, read in the profile profileId.
     */
    public void loadThumbnail(ImageView view, long photoId, Account account, boolean darkTheme,
            boolean circular, long profileId) {
        // A photoId of 0 skips the read and yields the tile. With a null request the tile gets no
        // name and takes its shape from circular.
        Bitmap bitmap = photoId == 0 ? null : load(thumbnailUri(photoId, profileId));
        show(view, bitmap, account, circular, null);
    }

    public void loadPhoto(ImageView view, long photoId, Account account, boolean darkTheme,
            boolean circular, DefaultImageRequest defaultImageRequest) {
        // Reads the row in the default profile only, since profileId 0 is passed.
        Bitmap bitmap = photoId == 0 ? null : load(thumbnailUri(photoId, 0));
        show(view, bitmap, account, circular, defaultImageRequest);
    }

    public void loadPhoto(ImageView view, Uri photoUri, Account account, boolean darkTheme,
            boolean circular, DefaultImageRequest defaultImageRequest) {
        show(view, photoUri == null ? null : load(photoUri), account, circular,
                defaultImageRequest);
    }

    private static Uri thumbnailUri(long photoId, long profileId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
        // For example, photoId 42 gives the Data content URI ending in /42. A non-zero profileId
        // goes through ContactUriUtils.appendProfileId.
        return profileId == 0 ? uri : ContactUriUtils.appendProfileId(uri, profileId);
    }

    private void show(ImageView view, Bitmap bitmap, Account account, boolean circular,
            DefaultImageRequest request) {
        Drawable drawable;
        if (bitmap != null) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        } else {
            LetterTileDrawable tile = new LetterTileDrawable(context.getResources(), context,
                    account);
            if (request != null) {
                // Without a request the tile is drawn without a contact's name or key.
                tile.setContact(request.displayName, request.identifier);
            }
            // A request's isCircular takes precedence over the circular argument.
            drawable = tile.setCircular(request != null ? request.isCircular : circular);
        }
        view.setImageDrawable(drawable);
    }

    /**
     * A data row URI is read from its photo blob column, any other URI as a stream.
     */
    private Bitmap load(Uri uri) {
        // The full URI string is the key, so the same photo id under two profile ids is cached
        // twice.
        String key = uri.toString();
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            // A prefix test on the URI string. Every URI from thumbnailUri with profileId 0 passes
            // it and is read as a row, while photo URIs from elsewhere are opened as streams.
            if (uri.toString().startsWith(ContactsContract.Data.CONTENT_URI.toString())) {
                try (Cursor cursor = context.getContentResolver().query(uri,
                        new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null,
                        null)) {
                    // A null cursor, an empty result or a null blob leave bitmap null, so the
                    // caller shows the tile.
                    if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                        byte[] data = cursor.getBlob(0);
                        // decodeByteArray returns null for bytes it cannot decode, which also
                        // leads to the tile.
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                }
            } else {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and ends as a null bitmap, so a bad photo shows the tile
            // instead of throwing to the view code.
            AppLog.error(TAG, e, "Cannot load photo %s", uri);
        }
        // Only decoded photos are cached, so a missing or failed photo is read again on every
        // request.
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
        return bitmap;
    }
}
