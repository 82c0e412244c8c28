/*
 * Opens and closes an action drawer by animating the height of an anchor view that holds a
 * RecyclerView of buttons plus at most one sub-option panel below it. Clicks come through the two
 * SelectionHandlers into bindClick, then onButtonClicked or onSubButtonClicked. These update the
 * primary and secondary selections and the selected button's UI state, and then call bindHeight,
 * which shows a panel through a layout wait and a height animation or hides it by animating to
 * zero. A four-value DrawerState blocks clicks while an animation runs and triggers accessibility
 * announcements once the drawer settles. Only ids, durations and the state are parcelled;
 * bindViews resolves the ids against the current adapter.
 */
package com.garrobex.widget.actiondrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import com.garrobex.contacts.R;
import com.garrobex.widget.actiondrawer.view.ButtonView;

import java.util.List;

public class DefaultAnimationHandler implements AnimationProvider {

    /**
     * OPENED and CLOSED are settled states; the two ANIMATING values last from animateHeight until
     * its end callback, and clicks are ignored while either one holds.
     */
    private enum DrawerState {
        CLOSED,
        OPENED,
        ANIMATING_TO_HEIGHT,
        ANIMATING_CLOSED
    }

    private RecyclerView recyclerView;
    private View anchorView;

    private PrimarySelection primarySelection;
    private SecondarySelection secondarySelection;

    /**
     * Id of the button whose sub-option panel is open or opening; -1 means no button.
     */
    private int selectedButtonId = -1;
    private DrawerState state = DrawerState.CLOSED;
    /**
     * Panel currently shown below the recycler. Its height plus the recycler's height gives the
     * anchor's open height.
     */
    private View openView = null;

    // Saved selection IDs, resolved to buttons in bindViews.
    private int primaryId = -1;
    private int primarySubId = -1;
    private int secondaryId = -1;
    private int secondarySubId = -1;

    /**
     * UI state of the selected button; its selected flag is cleared when another button is chosen
     * or the drawer finishes closing.
     */
    private ButtonDataUIState selectedState;
    private int openDuration;
    private int fadeDuration;
    private ResizeListener resizeListener;
    private PendingOpenListener pendingOpen;

    private SelectionHandler exclusiveHandler;
    private SelectionHandler toggleHandler;

    public DefaultAnimationHandler(RecyclerView recyclerView, View anchorView, int openDuration,
                                   int fadeDuration) {
        this.recyclerView = recyclerView;
        this.anchorView = anchorView;
        this.openDuration = openDuration;
        this.fadeDuration = fadeDuration;
        this.primarySelection = new PrimarySelection(recyclerView);
        this.secondarySelection = new SecondarySelection(recyclerView);
        this.pendingOpen = new PendingOpenListener();
        this.resizeListener = new ResizeListener();
        this.exclusiveHandler = new ExclusiveHandler();
        this.toggleHandler = new ToggleHandler();
    }

    /**
     * isOpen counts ANIMATING_TO_HEIGHT as open but not ANIMATING_CLOSED. close hides the current
     * panel with no listener to call afterwards.
     */
    private abstract class BaseHandler implements SelectionHandler {

        @Override
        public boolean isOpen() {
            DrawerState state = getState();
            return state == DrawerState.OPENED || state == DrawerState.ANIMATING_TO_HEIGHT;
        }

        @Override
        public void close() {
            bindHeight(DrawerState.CLOSED, openView, null);
        }

        @Override
        public void onButtonSelected(View button, ButtonData buttonData,
                                     View subButton) {
            DefaultAnimationHandler.this.onButtonSelected(button, buttonData, subButton);
        }
    }

    private class ExclusiveHandler extends BaseHandler {

        @Override
        public void handleClick(RecyclerView.Adapter adapter, View view, int position,
                                ButtonAdapter.ButtonClickListener listener) {
            bindClick(adapter, view, position, listener, true);
        }
    }

    private class ToggleHandler extends BaseHandler {

        @Override
        public void handleClick(RecyclerView.Adapter adapter, View view, int position,
                                ButtonAdapter.ButtonClickListener listener) {
            bindClick(adapter, view, position, listener, false);
        }
    }

    /**
     * Only the OPENED state counts sub-options. The count comes from the first button in the
     * adapter list with the selected id and a sub-options adapter; with 3 sub-options the plural
     * string gets 3, and with none the zero string is used. setState calls this only for OPENED or
     * CLOSED, so the else branch covers CLOSED.
     */
    private String getAccessibilityText() {
        Resources res = recyclerView.getContext().getResources();
        int numChildren = 0;
        if (getState() == DrawerState.OPENED) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof ButtonAdapter) {
                List<ButtonData> buttonDataList = ((ButtonAdapter) adapter).getButtonDataList();
                for (ButtonData buttonData : buttonDataList) {
                    if (buttonData != null && buttonData.getId() == selectedButtonId
                            && buttonData.getSubOptionsAdapter() != null) {
                        numChildren = buttonData.getSubOptions().size();
                        break;
                    }
                }
            }
            if (numChildren == 0) {
                return res.getString(R.string.action_drawer_opened_zero_sub_options);
            } else {
                return res.getQuantityString(R.plurals.action_drawer_opened, numChildren,
                        numChildren);
            }
        } else {
            return res.getString(R.string.action_drawer_closed);
        }
    }

    /**
     * Returns null when the service is missing or disabled, so setState sends nothing.
     */
    private AccessibilityManager getAccessibilityManager() {
        Context context = recyclerView.getContext();
        AccessibilityManager am =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null || !am.isEnabled()) {
            return null;
        }
        return am;
    }

    private DrawerState getState() {
        return state;
    }

    private boolean isAnimating() {
        DrawerState drawerState = getState();
        return drawerState == DrawerState.ANIMATING_TO_HEIGHT
                || drawerState == DrawerState.ANIMATING_CLOSED;
    }

    /**
     * Sets the anchor to the recycler height plus the panel height, for example 56 + 120 = 176 px.
     * If the panel has not been laid out yet, its height is not usable, so the work is handed to
     * resizeListener, which calls back here after layout.
     */
    private void updateLayoutHeight() {
        if (openView != null) {
            openView.setVisibility(View.VISIBLE);
            // A panel shown again after a restore has no height before its first layout.
            if (!openView.isLaidOut()) {
                resizeListener.observeView(openView);
                return;
            }
            int height = recyclerView.getHeight() + openView.getHeight();
            FrameLayout.LayoutParams parentParams =
                    (FrameLayout.LayoutParams) anchorView.getLayoutParams();
            parentParams.height = height;
            anchorView.setLayoutParams(parentParams);
        }
    }

    /**
     * Watches one view at a time; a new observeView call unregisters the previous view first. A
     * view that is laid out but not visible still waits for a layout pass.
     */
    private class ResizeListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private View observedView;

        void observeView(View view) {
            if (observedView != null) {
                observedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            observedView = view;

            // Call the callback manually if the view is laid out already
            if (observedView.getVisibility() == View.VISIBLE && observedView.isLaidOut()) {
                onGlobalLayout();
            } else {
                observedView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }

        @Override
        public void onGlobalLayout() {
            // Cleared before updateLayoutHeight runs, so a nested observeView call from there
            // starts clean.
            if (observedView != null) {
                // Listeners can only be used once
                observedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                observedView = null;
            }

            updateLayoutHeight();
        }
    }

    /**
     * Defers showSubView until the panel has been measured. INVISIBLE keeps the panel in layout so
     * it gets a real height without being drawn; GONE would leave it unmeasured.
     */
    private class PendingOpenListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private View pendingView;
        private View.OnClickListener pendingListener;

        void waitForLayout(View view, View.OnClickListener listener) {
            pendingView = view;
            pendingListener = listener;
            // An already invisible view is shown right away
            if (pendingView.getVisibility() == View.INVISIBLE) {
                onGlobalLayout();
            } else {
                pendingView.getViewTreeObserver().addOnGlobalLayoutListener(this);
                pendingView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onGlobalLayout() {
            // Listeners can only be used once
            pendingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // showSubView reads the panel's height, which is valid only now that a layout pass has
            // finished.
            showSubView(pendingView, pendingListener);

            pendingView = null;
            pendingListener = null;
        }
    }

    @Override
    public SelectionHandler getExclusiveHandler() {
        return exclusiveHandler;
    }

    @Override
    public SelectionHandler getToggleHandler() {
        return toggleHandler;
    }

    /**
     * The selections are replaced in bindViews, so they can still be null here; both are checked.
     */
    @Override
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (primarySelection != null) {
            primarySelection.setRecyclerView(recyclerView);
        }
        if (secondarySelection != null) {
            secondarySelection.setRecyclerView(recyclerView);
        }
    }

    private void dispatchClick(View view, View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    /**
     * Resolves the ids saved by saveSelection against the buttons now in the adapter. An id with
     * no matching button leaves that selection null. Any button whose UI state is selected and
     * that has a sub-options adapter becomes openView; if several match, the last in the list
     * wins. Sub-option ids are matched across every button's sub-options, again with the last
     * match winning. Both selections are rebuilt, and the recycler is observed so the anchor
     * height is set once it is laid out.
     */
    protected void bindViews(RecyclerView recyclerView, View anchorView) {
        this.recyclerView = recyclerView;
        this.anchorView = anchorView;

        ButtonData primary = null;
        ButtonData primarySub = null;
        ButtonData secondary = null;
        ButtonData secondarySub = null;
        if (this.recyclerView.getAdapter() instanceof ButtonAdapter) {
            for (ButtonData button : ((ButtonAdapter) this.recyclerView.getAdapter()).getButtonDataList()) {
                if (primaryId == button.getId()) {
                    primary = button;
                }
                if (secondaryId == button.getId()) {
                    secondary = button;
                }
                if (selectedButtonId == button.getId()) {
                    selectedState = button.getUiState();
                }

                if (button.getUiState() != null && button.getUiState().isSelected()) {
                    if (button.getSubOptionsAdapter() != null) {
                        openView = button.getSubOptionsAdapter().getView();
                    }
                }

                List<ButtonData> subOptions = button.getSubOptions();
                if (subOptions == null) {
                    continue;
                }
                for (ButtonData buttonData : subOptions) {
                    if (primarySubId == buttonData.getId()) {
                        primarySub = buttonData;
                    }
                    if (secondarySubId == buttonData.getId()) {
                        secondarySub = buttonData;
                    }
                }
            }
        }

        this.primarySelection = new PrimarySelection(this.recyclerView, primary, primarySub);
        this.secondarySelection = new SecondarySelection(this.recyclerView, secondary, secondarySub);
        this.resizeListener.observeView(this.recyclerView);
    }

    /**
     * writeToParcel writes these ids as they stand, so this should run first for them to match the
     * current selections.
     */
    protected void saveSelection() {
        // Reset IDs before saving the current values
        primaryId = -1;
        primarySubId = -1;
        secondaryId = -1;
        secondarySubId = -1;

        if (primarySelection.getButton() != null) {
            primaryId = primarySelection.getButton().getId();
        }
        if (primarySelection.getSubButton() != null) {
            primarySubId = primarySelection.getSubButton().getId();
        }
        if (secondarySelection.getButton() != null) {
            secondaryId = secondarySelection.getButton().getId();
        }
        if (secondarySelection.getSubButton() != null) {
            secondarySubId = secondarySelection.getSubButton().getId();
        }
    }

    /**
     * Announces only when the state actually changes into OPENED or CLOSED; moves into the
     * animating states are silent. The new state is stored even when no announcement is made.
     */
    private void setState(DrawerState drawerState) {
        DrawerState oldState = state;
        state = drawerState;
        if (recyclerView != null && oldState != drawerState) {
            if (drawerState != DrawerState.OPENED && drawerState != DrawerState.CLOSED) {
                return;
            }
            final AccessibilityManager am = getAccessibilityManager();
            if (am == null) {
                return;
            }
            final AccessibilityEvent event =
                    AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(getAccessibilityText());

            am.sendAccessibilityEvent(event);
        }
    }

    /**
     * The state is set before the animator starts, so isAnimating blocks clicks for the whole
     * animation. The animation runs from the anchor's current height, so it continues smoothly if
     * the height was changed elsewhere.
     */
    private void animateHeight(int heightPx, DrawerState drawerState,
                               final AnimatorListenerAdapter endListener) {
        setState(drawerState);
        final ValueAnimator animator = ValueAnimator.ofInt(anchorView.getHeight(), heightPx);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are removed before endListener runs, so this animator cannot call back
                // again.
                animator.removeAllListeners();
                endListener.onAnimationEnd(animation);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FrameLayout.LayoutParams parentParams =
                        (FrameLayout.LayoutParams) anchorView.getLayoutParams();
                // Each frame writes the interpolated pixel height straight into the anchor's
                // layout params.
                parentParams.height = (Integer) animation.getAnimatedValue();
                anchorView.setLayoutParams(parentParams);
            }
        });

        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.setDuration(openDuration);
        animator.start();
    }

    /**
     * Fades the new panel in from alpha 0 while the old one fades out over the same fadeDuration.
     */
    private void crossFade(final View hidingView, final View shownView) {
        shownView.setAlpha(0f);
        shownView.setVisibility(View.VISIBLE);
        shownView.animate().alpha(1f).setDuration(fadeDuration).setListener(null);

        final ViewPropertyAnimator hideAnimator = hidingView.animate();
        hideAnimator.alpha(0f)
                .setDuration(fadeDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hidingView.setVisibility(View.GONE);
                        // Alpha is reset to 1 after hiding, because a later showSubView without an
                        // open panel only sets the view VISIBLE and would otherwise show it fully
                        // transparent.
                        hidingView.setAlpha(1f);
                        hideAnimator.setListener(null);
                    }
                });
    }

    /**
     * Target height is the recycler height plus the new panel's height. When one panel replaces
     * another of the same height, for example 120 and 120 px, only the cross-fade runs, and the
     * listener fires at once with the state left unchanged.
     */
    private void showSubView(final View view, final View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        final int anchorTo = recyclerView.getHeight() + view.getHeight();
        boolean needAnimation = true;
        if (openView != null) {
            crossFade(openView, view);
            if (openView.getHeight() == view.getHeight()) {
                needAnimation = false;
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }
        openView = view;

        if (needAnimation) {
            animateHeight(anchorTo, DrawerState.ANIMATING_TO_HEIGHT, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The state is OPENED before the focus event and the click listener, so code
                    // that runs from the listener sees a settled drawer.
                    setState(DrawerState.OPENED);
                    if (view instanceof RecyclerView) {
                        RecyclerView recycler = (RecyclerView) view;
                        // For a RecyclerView panel, accessibility focus goes to its first item
                        // when that item is bound; otherwise nothing is focused.
                        RecyclerView.ViewHolder firstChild = recycler.findViewHolderForAdapterPosition(0);
                        if (firstChild != null) {
                            View firstChildView = firstChild.itemView;
                            if (firstChildView != null) {
                                firstChildView.sendAccessibilityEvent(
                                        AccessibilityEvent.TYPE_VIEW_FOCUSED);
                            }
                        }
                    } else {
                        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                    dispatchClick(view, listener);
                }
            });
        } else {
            dispatchClick(view, listener);
        }
    }

    /**
     * Animates the anchor to height 0, hides both the given view and any open panel, and clears
     * the selection before the state becomes CLOSED and the listener fires.
     */
    private void hideSubView(final View view, final View.OnClickListener listener) {
        // If there is no animation, avoid waiting for the animation's callback
        if (getState() == DrawerState.CLOSED) {
            dispatchClick(view, listener);
        } else {
            animateHeight(0, DrawerState.ANIMATING_CLOSED, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (openView != null && openView.getVisibility() == View.VISIBLE) {
                        openView.setVisibility(View.GONE);
                    }
                    openView = null;

                    selectedButtonId = -1;
                    if (selectedState != null) {
                        selectedState.setSelected(false);
                    }
                    setState(DrawerState.CLOSED);
                    dispatchClick(view, listener);
                }
            });
        }
    }

    /**
     * OPENED goes through pendingOpen so the panel is measured before its height is used; CLOSED
     * clears the primary selection before hiding. The shown callers pass only these two states;
     * anything else throws.
     */
    private void bindHeight(DrawerState drawerState, View view, View.OnClickListener listener) {
        if (drawerState == DrawerState.OPENED) {
            pendingOpen.waitForLayout(view, listener);
        } else if (drawerState == DrawerState.CLOSED) {
            if (primarySelection != null) {
                primarySelection.close();
            }
            hideSubView(view, listener);
        } else {
            throw new IllegalArgumentException("Unhandled drawer state : " + drawerState);
        }
    }

    /**
     * Three cases: the drawer is closed and the button has sub-options, so it opens; the drawer is
     * open and this button's panel is hidden (another panel is showing), so it switches panels;
     * the drawer is open and this panel is visible, so it returns false and the click closes the
     * drawer. A button without a sub-options adapter always gives false.
     */
    public boolean shouldOpen(ButtonData buttonData, View subView) {
        DrawerState drawerState = getState();
        boolean hasChildren = buttonData.getSubOptionsAdapter() != null;
        boolean isClosedAndHasChildren = hasChildren && drawerState == DrawerState.CLOSED;
        boolean isOpenAndNotVisible = drawerState == DrawerState.OPENED && hasChildren &&
                (subView.getVisibility() == View.GONE || subView.getVisibility() == View.INVISIBLE);
        return isClosedAndHasChildren || isOpenAndNotVisible;
    }

    /**
     * Ignored while animating. BAR_NO_SELECTION moves the selection to the secondary side,
     * BAR_TOGGLE flips the button and fires the listener without touching the drawer, and every
     * other mode selects on the primary side.
     */
    public void onButtonClicked(ButtonData buttonData, View view, View.OnClickListener listener) {
        if (isAnimating()) {
            return;
        }

        View subView = null;
        if (buttonData.getSubOptionsAdapter() != null) {
            subView = buttonData.getSubOptionsAdapter().getView();
        }

        if (view instanceof ButtonView) {
            ButtonView button = (ButtonView) view;
            if (buttonData.getDisplayMode() ==
                    ButtonAdapter.ButtonType.BAR_NO_SELECTION.getValue()) {
                primarySelection.clear();
                secondarySelection.select(buttonData, button, buttonData.getDisplayMode());
            } else if (buttonData.getDisplayMode() ==
                    ButtonAdapter.ButtonType.BAR_TOGGLE.getValue()) {
                button.setSelected(!button.isSelected());
                dispatchClick(view, listener);
                return;
            } else {
                secondarySelection.clear();
                primarySelection.select(buttonData, button, subView != null);
            }
        }

        boolean shouldOpen = shouldOpen(buttonData, subView);

        // The previous button is deselected before the new one is marked, so at most one UI state
        // handled here stays selected.
        if (selectedState != null) {
            selectedState.setSelected(false);
        }
        if (shouldOpen) {
            selectedButtonId = buttonData.getId();
            selectedState = buttonData.getUiState();
            selectedState.setSelected(true);
        } else {
            selectedButtonId = -1;
            selectedState = null;
        }
        // When not opening, subView is the panel that gets hidden, and the listener fires only
        // after the close animation ends.
        bindHeight(shouldOpen ? DrawerState.OPENED : DrawerState.CLOSED, subView, listener);
    }

    /**
     * The sub-button is recorded on the secondary selection if it already holds a sub-button view,
     * otherwise on the primary one. The drawer then closes, with the listener running after the
     * close animation.
     */
    public void onSubButtonClicked(ButtonData buttonData, View view, View subView,
                                   View.OnClickListener listener) {
        if (isAnimating()) {
            return;
        }

        if (subView instanceof ButtonView) {
            ButtonView button = (ButtonView) subView;
            if (secondarySelection.getSubButtonView() != null) {
                secondarySelection.selectSubButton(buttonData, button, selectedButtonId);
            } else {
                primarySelection.selectSubButton(buttonData, button, selectedButtonId);
            }
        }
        bindHeight(DrawerState.CLOSED, view, listener);
    }

    /**
     * Applies a selection without animating the drawer height. The sub-button's data is found by
     * matching the view's id to a sub-option id; with no match, null is passed on.
     */
    public void onButtonSelected(View button, ButtonData newButton, View subButton) {
        if (button instanceof ButtonView) {
            ButtonView buttonView = (ButtonView) button;
            if (newButton.getDisplayMode() ==
                    ButtonAdapter.ButtonType.BAR_NO_SELECTION.getValue()) {
                primarySelection.clear();
                secondarySelection.select(newButton, buttonView, newButton.getDisplayMode());
            } else if (newButton.getDisplayMode() ==
                    ButtonAdapter.ButtonType.BAR_TOGGLE.getValue()) {
                buttonView.setSelected(!buttonView.isSelected());
            } else {
                secondarySelection.clear();
                primarySelection.select(newButton, buttonView, false);
            }
        }
        // selectedButtonId keeps its old value when newButton is null.
        if (newButton != null) {
            selectedButtonId = newButton.getId();
        }

        if (selectedButtonId != -1 && newButton != null) {
            selectedState = newButton.getUiState();
        }

        if (subButton instanceof ButtonView) {
            ButtonView subButtonView = (ButtonView) subButton;

            ButtonData buttonData = null;
            if (newButton != null && newButton.getSubOptions() != null) {
                for (ButtonData data : newButton.getSubOptions()) {
                    if (data.getId() == subButton.getId()) {
                        buttonData = data;
                        break;
                    }
                }
            }

            if (secondarySelection.getSubButtonView() != null) {
                secondarySelection.selectSubButton(buttonData, subButtonView, selectedButtonId);
            } else {
                primarySelection.setSubButton(buttonData, subButtonView, selectedButtonId, true);
            }
        }
    }

    /**
     * Wraps the adapter's click listener so it runs only after the drawer finishes its animation.
     * The exclusive handler passes true and treats the view as a top-level button; the toggle
     * handler passes false and treats it as a sub-button inside the adapter's container view.
     * Adapters other than ButtonAdapter are ignored.
     */
    private void bindClick(final RecyclerView.Adapter adapter, final View view, final int position,
                           final ButtonAdapter.ButtonClickListener buttonClickListener,
                           boolean isButtonClick) {

        if (isAnimating() || adapter == null) {
            return;
        }

        if (adapter instanceof ButtonAdapter) {
            final ButtonAdapter buttonAdapter = (ButtonAdapter) adapter;
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonClickListener == null) {
                        return;
                    }
                    buttonClickListener.onButtonClick(view, buttonAdapter, position);
                }
            };

            if (isButtonClick) {
                onButtonClicked(buttonAdapter.getButtonData(position), view, listener);
            } else {
                View containerView = buttonAdapter.getView();
                onSubButtonClicked(buttonAdapter.getButtonData(position), containerView, view,
                        listener);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only ids, durations and the state are written; views, selections and listeners are
        // rebuilt afterwards. The state is written by enum name, so renaming a DrawerState value
        // breaks reading older parcels.
        dest.writeInt(this.selectedButtonId);
        dest.writeInt(this.openDuration);
        dest.writeInt(this.fadeDuration);
        dest.writeString(this.state.name());
        dest.writeInt(this.primaryId);
        dest.writeInt(this.primarySubId);
        dest.writeInt(this.secondaryId);
        dest.writeInt(this.secondarySubId);
    }

    /**
     * Recycler, anchor and both selections stay null here; bindViews must supply them before a
     * click reaches onButtonClicked, which uses the selections without null checks.
     */
    protected DefaultAnimationHandler(Parcel in) {
        this.selectedButtonId = in.readInt();
        this.openDuration = in.readInt();
        this.fadeDuration = in.readInt();
        this.state = DrawerState.valueOf(in.readString());
        // No animator survives the parcel, so a drawer saved mid-animation comes back settled: open
        // while a button is selected, closed otherwise.
        if (this.state == DrawerState.ANIMATING_TO_HEIGHT || this.state == DrawerState.ANIMATING_CLOSED) {
            this.state = this.selectedButtonId == -1 ? DrawerState.CLOSED : DrawerState.OPENED;
        }
        this.primaryId = in.readInt();
        this.primarySubId = in.readInt();
        this.secondaryId = in.readInt();
        this.secondarySubId = in.readInt();
        this.resizeListener = new ResizeListener();
        this.pendingOpen = new PendingOpenListener();
        this.exclusiveHandler = new ExclusiveHandler();
        this.toggleHandler = new ToggleHandler();
    }

    public static final Parcelable.Creator<DefaultAnimationHandler> CREATOR =
            new Parcelable.Creator<DefaultAnimationHandler>() {
                @Override
                public DefaultAnimationHandler createFromParcel(Parcel source) {
                    return new DefaultAnimationHandler(source);
                }

                @Override
                public DefaultAnimationHandler[] newArray(int size) {
                    return new DefaultAnimationHandler[size];
                }
            };
}
