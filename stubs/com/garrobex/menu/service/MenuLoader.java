// Stand-in for the menu service: actions for items come from the apps installed to handle them.
package com.garrobex.menu.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.RequestedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the actions for a set of items: every activity that sends items of their MIME type
 * (one item: ACTION_SEND, several: ACTION_SEND_MULTIPLE).
 */
public class MenuLoader {
    private final List<RequestedItem> items = new ArrayList<>();
    private MenuItemDetails.Listener detailsListener;

    public void setDetailsListener(MenuItemDetails.Listener listener) {
        detailsListener = listener;
    }

    public void reset() {
        items.clear();
    }

    public void setItems(List<RequestedItem> selection) {
        items.addAll(selection);
    }

    public List<MenuItemDetails> getMenuItems(Context context) {
        final List<MenuItemDetails> details = new ArrayList<>();
        if (items.isEmpty()) {
            return details;
        }
        final Intent intent = new Intent(items.size() == 1 ? Intent.ACTION_SEND
                : Intent.ACTION_SEND_MULTIPLE).setType(items.get(0).getMimeType());
        final ArrayList<Uri> uris = new ArrayList<>();
        for (RequestedItem item : items) {
            uris.add(item.getId());
        }
        if (items.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        final PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            details.add(new MenuItemDetails(info.loadLabel(pm), new Intent(intent).setClassName(
                    info.activityInfo.packageName, info.activityInfo.name), detailsListener));
        }
        return details;
    }

    /** Adds the actions to the menu; choosing one starts it and tells the details listener. */
    public static void populateMenu(final Context context, Menu menu, List<MenuItemDetails> details) {
        if (menu == null) {
            return;
        }
        for (final MenuItemDetails detail : details) {
            menu.add(detail.getLabel()).setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                context.startActivity(detail.getIntent()
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } catch (ActivityNotFoundException e) {
                                return false;
                            }
                            detail.chosen();
                            return true;
                        }
                    });
        }
    }
}
