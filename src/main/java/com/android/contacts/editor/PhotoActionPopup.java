/*
 * Builds the anchored list popup offered for a contact photo and routes the chosen entry to a
 * caller-supplied PhotoActionListener. createPhotoActionPopup decides which entries to show from
 * bit flags and tags each one with a numeric id. Its click handler maps that id back to one
 * listener method and then dismisses the popup. The cloud entry appears only when the label lookup
 * finds its app installed and enabled.
 */
package com.android.contacts.editor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.android.contacts.common.util.PermissionsUtil;
import com.android.contacts.util.CameraSupport;
import com.android.contacts.util.PopupUtils;
import com.garrobex.contacts.R;

import java.util.ArrayList;

/**
 * Utility class for creating and handling the popup menu for a "photo action".
 */
public class PhotoActionPopup {

    /**
     * Callbacks fired from the popup's click handler, one per selected entry.
     */
    public interface PhotoActionListener {
        public void onPickFromCloud();

        public void onRemovePhoto();

        public void onTakePhoto();

        public void onPickPhoto();
    }

    /**
     * One adapter row: ArrayAdapter shows the toString text, and the id picks the listener
     * callback on click.
     */
    private static final class PhotoActionItem {
        private final int id;
        private final String label;

        public PhotoActionItem(int id, String label) {
            this.id = id;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Returns the display label of the cloud app whose package name comes from resources, but only
     * when it is installed and enabled; otherwise null. A missing package makes getApplicationInfo
     * throw NameNotFoundException, which falls through to the null return.
     */
    public static String getVerizonCloudLabel(Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();

            final String packageName = context.getString(R.string.verizon_cloud_package_name);

            final ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(packageName, 0 /* default flags */);

            if (applicationInfo != null &&
                    PermissionsUtil.isApplicationEnabled(packageManager, packageName)) {
                return packageManager.getApplicationLabel(applicationInfo).toString();
            }
        } catch (PackageManager.NameNotFoundException exception) {
            // If the package was not found, it means that the Verizon Cloud package is not installed
        }

        return null;
    }

    public static ListPopupWindow createPhotoActionPopup(Context context, View anchorView,
            final PhotoActionListener listener, int contactVisibilities) {
        // Item ids: 1 take photo, 2 pick photo, 3 remove photo, 4 pick from cloud.
        final ArrayList<PhotoActionItem> items = new ArrayList<PhotoActionItem>(4);

        // Bit 2 adds the remove entry first, so it sits at the top of the list when present.
        if ((contactVisibilities & 2) > 0) {
            items.add(new PhotoActionItem(3,
                    context.getString(R.string.removePhoto)));
        }

        if ((contactVisibilities & 4) > 0) {
            // Bit 8 only switches the take and pick labels to their "new" wording; it adds no
            // entries.
            final boolean isNewPhoto = (contactVisibilities & 8) > 0;
            final String takePhotoLabel = context.getString(isNewPhoto
                    ? R.string.take_new_photo : R.string.take_photo);
            final String pickPhotoLabel = context.getString(isNewPhoto
                    ? R.string.pick_new_photo : R.string.pick_photo);

            // The take-photo entry is offered only on devices with a camera, while the pick entry
            // is added whenever bit 4 is set.
            if (CameraSupport.hasCamera(context)) {
                items.add(new PhotoActionItem(1, takePhotoLabel));
            }
            items.add(new PhotoActionItem(2, pickPhotoLabel));
            final String cloudLabel = getVerizonCloudLabel(context);
            // isEmpty covers both the null returned for a missing or disabled app and an empty
            // label.
            if (!TextUtils.isEmpty(cloudLabel)) {
                items.add(new PhotoActionItem(4,
                        context.getString(R.string.pick_photo_cloud, cloudLabel)));
            }
        }
        // Example: flags 6 (bits 2 and 4) on a device with a camera and no cloud app give the rows
        // remove (id 3), take (id 1) and pick (id 2), in that order.
        final ArrayAdapter<PhotoActionItem> dialogAdapter = new ArrayAdapter<PhotoActionItem>(
                context, R.layout.select_dialog_item, items);
        final ListPopupWindow popup = new ListPopupWindow(context);
        final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The position indexes the same items list the adapter shows, so in the example
                // above position 1 yields id 1 and calls onTakePhoto.
                PhotoActionItem item = items.get(position);
                switch (item.getId()) {
                    case 1:
                        listener.onTakePhoto();
                        break;
                    case 2:
                        listener.onPickPhoto();
                        break;
                    case 3:
                        listener.onRemovePhoto();
                        break;
                    case 4:
                        listener.onPickFromCloud();
                        break;
                }
                // Dismissal follows the callback on every click.
                PopupUtils.dismissOnSelect(popup);
            }
        };

        popup.setAnchorView(anchorView);
        popup.setAdapter(dialogAdapter);
        popup.setOnItemClickListener(clickListener);
        // A modal popup receives all touch and key input while shown.
        popup.setModal(true);
        popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);

        final int minWidth =
                context.getResources().getDimensionPixelSize(R.dimen.photo_action_popup_min_width);
        // Widens the popup to the minimum dimension only when the anchor is narrower; otherwise
        // the width stays at the popup's default.
        if (anchorView.getWidth() < minWidth) {
            popup.setWidth(minWidth);
        }

        return popup;
    }
}
