/*
 * Attaches a Bundle of extras to any cursor by calling AbstractCursor's setExtras through
 * reflection, passing an empty Bundle when none is given.
 */
package com.garrobex.common.cursor;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;

public final class CursorUtils {

    public static void applyExtras(Cursor cursor,Bundle extras){
        if(extras == null){
            extras = new Bundle();
        }
        try {
            Class<?> cursorClass = Class.forName("android.database.AbstractCursor");
            final Method setExtrasMethod = cursorClass.getMethod("setExtras",Bundle.class);
            setExtrasMethod.invoke(cursor, extras);
        } catch (Exception e) {
            Log.w("PIMDBUtils","Unable to set section bundle on cursor");
        }
    }
}
