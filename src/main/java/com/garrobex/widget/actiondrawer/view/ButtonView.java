/*
 * A FrameLayout inflated from XML whose inner layout, icon and label are looked up by id once
 * inflation ends; the adapter then sets label and icon through it.
 */
package com.garrobex.widget.actiondrawer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.contacts.R;

/**
 * One drawer button: an icon above a label, both inside the button layout that the grid layout
 * managers shift sideways.
 */
public class ButtonView extends FrameLayout {
    private View buttonLayout;
    private ImageView image;
    private TextView text;

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after inflation, so the getters and setters below fail if
        // called before onFinishInflate has run.
        buttonLayout = findViewById(R.id.action_drawer_button_layout);
        image = findViewById(R.id.action_drawer_button_image);
        text = findViewById(R.id.action_drawer_button_text);
    }

    public View getButtonLayout() {
        return buttonLayout;
    }

    public CharSequence getText() {
        return text.getText();
    }

    public void setText(CharSequence label) {
        text.setText(label);
    }

    /**
     * Shows icon tinted by tint (which may tell the selected state apart), or no image when icon is null.
     */
    public void setIcon(Drawable icon, ColorStateList tint) {
        image.setImageDrawable(icon);
        image.setImageTintList(tint);
        // A null icon makes the image GONE, so it takes no layout space; any non-null icon makes
        // it visible again.
        image.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }
}
