/*
 * Draws a contact avatar tile: a filled square or circle in a color picked from an identifier,
 * topped by either the uppercased first letter of a display name or an icon bitmap. The first
 * constructor call loads the color list, font color, letter ratio and all icon bitmaps into static
 * fields. All instances then share those fields, along with one Paint, one Rect and one char
 * buffer that each draw overwrites. Callers configure an instance through chained setters such as
 * setContact, setContactType, setScale, setOffset and setCircular. Drawing then goes through
 * drawTile, which picks a letter or an icon from the letter and the account type.
 */
package com.android.contacts.common.avatar;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.subscription.DefaultTelephony;

import com.android.contacts.common.AccountIconIds;

public class LetterTileDrawable extends Drawable {
    /**
     * Holds one decoded bitmap per AccountIconIds.ICON_IDS entry at the same index, so an index
     * from AccountIconIds.indexOf selects the matching icon.
     */
    private static Bitmap[] contactBitmaps = new Bitmap[AccountIconIds.ICON_IDS.length];
    private static TypedArray colors;
    private static Bitmap businessBitmap;
    private static int defaultColor;
    private static float letterToTileRatio;
    /**
     * Shared scratch state: drawScaledBitmap uses letterBounds as the source rectangle and
     * drawTile uses it as the measured glyph box, so each draw rewrites it before use.
     */
    private static final Rect letterBounds;
    private static final char[] letterChars;
    private static final Paint letterPaint;
    private static Bitmap personBitmap;
    private static Bitmap voicemailBitmap;
    private Account account;
    private final Paint bitmapPaint;
    private boolean circular;
    private int color;
    /**
     * 1 selects the person icon, 2 the business icon and 3 the voicemail icon with the default
     * color; other values fall back to the person icon.
     */
    private int contactType;
    private static int fontColor;
    private Context mContext;
    private float offset;
    private float scale;
    private static Bitmap simBitmap;
    private Character letter;

    public LetterTileDrawable(final Resources res, final Context context, final Account account) {
        this.contactType = 1;
        this.scale = 1.0f;
        this.offset = 0.0f;
        this.circular = false;
        this.letter = null;
        // colors doubles as the loaded flag: only the first construction reads resources, and
        // later calls ignore their res argument for these static values.
        if (colors == null) {
            colors = res.obtainTypedArray(com.garrobex.contacts.common.R.array.letter_tile_colors);
            defaultColor = res.getColor(com.garrobex.contacts.common.R.color.letter_tile_default_color);
            fontColor = res.getColor(com.garrobex.contacts.common.R.color.letter_tile_font_color);
            letterToTileRatio = res.getFraction(com.garrobex.contacts.common.R.fraction.letter_to_tile_ratio, 1, 1);
            personBitmap = BitmapFactory.decodeResource(res, com.garrobex.contacts.common.R.drawable.ic_person_white_120dp);
            businessBitmap = BitmapFactory.decodeResource(res, com.garrobex.contacts.common.R.drawable.ic_business_white_120dp);
            voicemailBitmap = BitmapFactory.decodeResource(res, com.garrobex.contacts.common.R.drawable.ic_voicemail_avatar);
            simBitmap = BitmapFactory.decodeResource(res, com.garrobex.contacts.common.R.drawable.ic_contact_picture_sim);
            for (int i = 0; i < AccountIconIds.ICON_IDS.length; ++i) {
                LetterTileDrawable.contactBitmaps[i] = BitmapFactory.decodeResource(res, AccountIconIds.ICON_IDS[i]);
            }
            // letterPaint is configured once here; drawTile changes only its color, alpha and text
            // size on each draw.
            letterPaint.setTypeface(Typeface.create(res.getString(com.garrobex.contacts.common.R.string.letter_tile_letter_font_family), Typeface.NORMAL));
            letterPaint.setTextAlign(Paint.Align.CENTER);
            letterPaint.setAntiAlias(true);
        }
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setFilterBitmap(true);
        this.bitmapPaint.setDither(true);
        this.color = LetterTileDrawable.defaultColor;
        this.account = account;
        this.mContext = context;
    }

    @Override
    public void draw(final Canvas canvas) {
        final Rect bounds = this.getBounds();
        // Skips drawing when the drawable is hidden or the bounds are empty, which would otherwise
        // give drawScaledBitmap a zero-size square.
        if (this.isVisible() && !bounds.isEmpty()) {
            this.drawTile(canvas);
        }
    }

    /**
     * Draws the bitmap's width x height source rectangle into a square centered in the bounds, sized by
     * scale and moved down by offset. Example: bounds 200x100 and scale 0.8 give a half side of
     * 40, so an 80x80 square; offset 0.1 moves it 10px down.
     */
    private void drawScaledBitmap(final Bitmap bitmap, final int width, final int height, final Canvas canvas) {
        final Rect copyBounds = this.copyBounds();
        final int halfSide = (int) (this.scale * Math.min(copyBounds.width(), copyBounds.height()) / 2.0f);
        copyBounds.set(copyBounds.centerX() - halfSide, (int) (copyBounds.centerY() - halfSide + this.offset * copyBounds.height()), halfSide + copyBounds.centerX(), (int) (halfSide + copyBounds.centerY() + this.offset * copyBounds.height()));
        LetterTileDrawable.letterBounds.set(0, 0, width, height);
        canvas.drawBitmap(bitmap, LetterTileDrawable.letterBounds, copyBounds, this.bitmapPaint);
    }

    private void drawTile(final Canvas canvas) {
        LetterTileDrawable.letterPaint.setColor(this.color);
        // Alpha is set after setColor because setColor replaces the alpha too; this carries the
        // value from setAlpha, stored on bitmapPaint, onto the tile fill.
        LetterTileDrawable.letterPaint.setAlpha(this.bitmapPaint.getAlpha());
        final Rect bounds = this.getBounds();
        // The circle uses the shorter side, so 200x100 bounds get a circle of radius 50 at the
        // center, while the rectangle case fills the whole bounds.
        final int min = Math.min(bounds.width(), bounds.height());
        if (this.circular) {
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), min / 2, LetterTileDrawable.letterPaint);
        } else {
            canvas.drawRect(bounds, LetterTileDrawable.letterPaint);
        }
        // A SIM account always gets its icon even when a letter is set; a null account or any
        // other type shows the letter when one exists.
        if (this.letter != null && (this.account == null || !this.account.type.equals("com.android.sim"))) {
            LetterTileDrawable.letterChars[0] = this.letter;
            // Text size scales with the shorter side: min 100, scale 1 and a ratio of 0.5 give
            // 50px.
            LetterTileDrawable.letterPaint.setTextSize(min * (this.scale * LetterTileDrawable.letterToTileRatio));
            LetterTileDrawable.letterPaint.getTextBounds(LetterTileDrawable.letterChars, 0, 1, LetterTileDrawable.letterBounds);
            LetterTileDrawable.letterPaint.setColor(LetterTileDrawable.fontColor);
            // Glyph bounds are measured relative to the baseline, so subtracting their center Y
            // centers the glyph: a top of -40 and a bottom of 0 give a center of -20, which puts
            // the baseline at centerY + 20 plus any offset.
            canvas.drawText(LetterTileDrawable.letterChars, 0, 1, bounds.centerX(), bounds.centerY() + this.offset * bounds.height() - LetterTileDrawable.letterBounds.exactCenterY(), LetterTileDrawable.letterPaint);
        } else {
            // Icon path: width and height are the bitmap's full size, so the whole bitmap is drawn
            // into the scaled square.
            final Bitmap icon = chooseBitmap(this.contactType, this.account, this.mContext);
            this.drawScaledBitmap(icon, icon.getWidth(), icon.getHeight(), canvas);
        }
    }

    public int getColor() {
        return this.color;
    }

    private int pickColor(final String key) {
        // A null or empty key and voicemail tiles (type 3) get the default color; otherwise the
        // same key always maps to the same color.
        if (TextUtils.isEmpty(key) || this.contactType == 3) {
            return LetterTileDrawable.defaultColor;
        }
        // Example: a hash of -13 with 8 colors gives index 13 % 8 = 5; an entry that holds no
        // color returns defaultColor.
        return LetterTileDrawable.colors.getColor(Math.abs(key.hashCode()) % LetterTileDrawable.colors.length(), LetterTileDrawable.defaultColor);
    }

    /**
     * Only ASCII letters count, so a name that starts with a digit or an accented letter gets an
     * icon instead.
     */
    private static boolean isLetter(final char c) {
        return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z');
    }

    @Override
    public void setAlpha(final int alpha) {
        // Stored on bitmapPaint only; drawTile copies it to the shared letterPaint on each draw.
        this.bitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        this.bitmapPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    public LetterTileDrawable setScale(final float scale) {
        // No range check is made; scale multiplies both the icon square and the letter size, so
        // 0.5 halves both.
        this.scale = scale;
        return this;
    }

    public LetterTileDrawable setOffset(final float offset) {
        // offset is a fraction of the tile height, from -0.5 to 0.5. A value outside that range
        // fails the check and throws.
        if (!(offset >= -0.5f && offset <= 0.5f)) throw new IllegalArgumentException();
        this.offset = offset;
        return this;
    }

    /**
     * displayName supplies the letter and identifier the color key, and the two are independent. A
     * null, empty or non-letter displayName clears the letter so that an icon is drawn.
     */
    public LetterTileDrawable setContact(final String displayName, final String identifier) {
        if (displayName != null && displayName.length() > 0 && isLetter(displayName.charAt(0))) {
            this.letter = Character.toUpperCase(displayName.charAt(0));
        } else {
            this.letter = null;
        }
        // pickColor reads contactType, so setContactType must come before setContact for voicemail
        // to get the default color; calling it afterwards does not recolor the tile.
        this.color = this.pickColor(identifier);
        return this;
    }

    public LetterTileDrawable setContactType(final int contactType) {
        this.contactType = contactType;
        return this;
    }

    public LetterTileDrawable setCircular(final boolean circular) {
        this.circular = circular;
        return this;
    }

    /**
     * Chooses the bitmap for the icon path. A SIM account enters the SIM branch only with a
     * non-null context. With multi-SIM enabled it uses the per-account icon, or the person icon
     * when indexOf returns a negative index; otherwise it uses the SIM icon. All other accounts
     * choose by contactType.
     */
    private static Bitmap chooseBitmap(final int contactType, final Account account, final Context context) {
        Bitmap bitmap;
        if (context != null && account != null && "com.android.sim".equals(account.type)) {
            if (DefaultTelephony.isMultiSimEnabled()) {
                final int index = AccountIconIds.indexOf(account.type, account.name);
                if (index < 0) {
                    bitmap = LetterTileDrawable.personBitmap;
                } else {
                    bitmap = LetterTileDrawable.contactBitmaps[index];
                }
            } else {
                bitmap = LetterTileDrawable.simBitmap;
            }
        } else {
            switch (contactType) {
                case 1:
                    return LetterTileDrawable.personBitmap;
                case 2:
                    return LetterTileDrawable.businessBitmap;
                case 3:
                    return LetterTileDrawable.voicemailBitmap;
                default:
                    bitmap = LetterTileDrawable.personBitmap;
                    break;
            }
        }
        return bitmap;
    }

    static {
        // Created once here so the constructor can configure letterPaint and each draw can reuse
        // these objects without allocating.
        letterBounds = new Rect();
        letterChars = new char[1];
        letterPaint = new Paint();
    }
}
