/*
 * Two-step guided tutorial drawn over the contacts screen: step 0 reveals the bottom action drawer
 * and highlights the toolbar's navigation button together with the drawer, and step 1 highlights
 * the drawer's sort item. The constructors install a LearningStepAdapter, and onMeasure asks it to
 * show the current step once the drawer, its bar and the sort item can be found. Each showStep
 * call swaps the single TutorialView held in stepView inside rootLayout, and the tutorial buttons
 * move between steps through goToStep. Any exception while measuring or while building a step
 * dismisses the overlay.
 */
package com.android.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toolbar;

import com.garrobex.common.ui.actiondrawer.learning.LearningOverlay;
import com.garrobex.common.ui.actiondrawer.learning.LearningOverlayAdapter;
import com.garrobex.contacts.R;
import com.garrobex.widget.actiondrawer.RelativeLayoutBottomDrawer;
import com.shared.learning.overlay.HighlightTutorial;
import com.shared.learning.overlay.SwipeTutorial;
import com.shared.learning.overlay.TutorialListener;
import com.shared.learning.overlay.TutorialView;

import java.util.ArrayList;

public class ContactsLearningOverlay extends LearningOverlay {
    public ContactsLearningOverlay(Context context) {
        this(context, null);
    }

    public ContactsLearningOverlay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The adapter has to be set here because onMeasure casts adapter to LearningStepAdapter on
        // every measure pass.
        setAdapter(new LearningStepAdapter());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            // The current step is shown once, when the drawer, its bar and the sort item can first
            // all be found. showStep replaces stepView, which would trigger another measure.
            RelativeLayoutBottomDrawer drawer = (RelativeLayoutBottomDrawer) this.rootLayout.findViewById(R.id.actionDrawerContainer);
            if (((LearningStepAdapter) adapter).stepView == null
                    && !(drawer == null || drawer.getBar() == null || drawer.findViewById(R.id.menu_sort) == null)) {
                adapter.showStep(getCurrentItem());
            }
        } catch (Exception e) {
            // A failure here, such as the cast of the drawer container failing, dismisses the
            // overlay instead of propagating out of measure.
            dismiss();
        }
    }

    // Temporarily gives the navigation button a content description so it can be found by text.
    private View findNavigationButton(Toolbar toolbar) {
        // Remembers whether the toolbar had no description, so that afterwards only the
        // placeholder set below is removed and a real description is left in place.
        boolean isContentDescriptionEmpty = TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        String navigationContentDescription = "navigationIcon";
        if (!isContentDescriptionEmpty) {
            navigationContentDescription = toolbar.getNavigationContentDescription().toString();
        }
        toolbar.setNavigationContentDescription(navigationContentDescription);
        ArrayList<View> matches = new ArrayList<>();
        // This matches on content description, not on visible text.
        toolbar.findViewsWithText(matches, navigationContentDescription,
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Takes the first matching view, or null when nothing matches; setTarget then receives
        // that null as it is.
        View navigationButton = matches.size() > 0 ? matches.get(0) : null;
        if (isContentDescriptionEmpty) {
            toolbar.setNavigationContentDescription(null);
        }
        return navigationButton;
    }

    /**
     * Maps index 0 and index 1 to their tutorials, and sends any other index to goToStep with the
     * step count.
     */
    public class LearningStepAdapter extends LearningOverlayAdapter {
        /**
         * The TutorialView currently attached to rootLayout, or null before any step has been
         * shown; onMeasure reads null as "no step shown yet".
         */
        TutorialView stepView;

        @Override
        public int getStepCount() {
            return 2;
        }

        @Override
        public void showStep(final int step) {
            try {
                // Nothing is built while the overlay is not showing, and in that case the previous
                // step view stays where it is.
                if (ContactsLearningOverlay.this.isShowing()) {
                    // Removing the old view first means this adapter keeps only one TutorialView
                    // in rootLayout at a time.
                    if (this.stepView != null) {
                        ContactsLearningOverlay.this.rootLayout.removeView(this.stepView);
                    }
                    this.stepView = new TutorialView(ContactsLearningOverlay.this.overlayContext);
                    ContactsLearningOverlay.this.rootLayout.addView(this.stepView);
                    final RelativeLayoutBottomDrawer drawer = (RelativeLayoutBottomDrawer) ContactsLearningOverlay.this.rootLayout.findViewById(R.id.actionDrawerContainer);
                    if (step == 0) {
                        // The drawer is revealed before its bar and the navigation button are used
                        // as highlight targets.
                        drawer.revealDrawer(true);
                        Toolbar toolbar = (Toolbar) ContactsLearningOverlay.this.rootLayout.findViewById(R.id.toolbar);
                        View navigationButton = findNavigationButton(toolbar);
                        HighlightTutorial navigationTutorial = new HighlightTutorial(ContactsLearningOverlay.this.overlayContext, "", ContactsLearningOverlay.this.resources.getString(R.string.learning_overlay_navigation));
                        navigationTutorial.setTarget(navigationButton, HighlightTutorial.Shape.CIRCLE, true);
                        navigationTutorial.addRegion(drawer, HighlightTutorial.Shape.RECTANGLE);
                        navigationTutorial.setAccentColor(ContactsLearningOverlay.this.accentColor);
                        // Dismissing this highlight moves on to step 1; any other button is
                        // ignored.
                        navigationTutorial.setTutorialListener(new TutorialListener() {
                            @Override
                            public void onButtonClicked(TutorialListener.Button button) {
                                if (button == TutorialListener.Button.DISMISS_BUTTON) {
                                    LearningStepAdapter.this.goToStep(1);
                                }
                            }
                        });
                        SwipeTutorial actionDrawerSwipeTutorial = new SwipeTutorial(drawer, ContactsLearningOverlay.this.resources.getString(R.string.learning_overlay_action_bar));
                        // The swipe hint is neither cancelable nor animated, and in step 0 it is
                        // the only tutorial that carries the step label.
                        actionDrawerSwipeTutorial.setCancelable(false);
                        actionDrawerSwipeTutorial.setAnimated(false);
                        actionDrawerSwipeTutorial.setAccentColor(ContactsLearningOverlay.this.accentColor);
                        actionDrawerSwipeTutorial.setStepLabelVisible(true);
                        // With two steps, step 0 formats the label with the arguments 1 and 2, and
                        // step 1 formats it with 2 and 2.
                        actionDrawerSwipeTutorial.setStepLabel(String.format(ContactsLearningOverlay.this.stepLabelFormat, step + 1, getStepCount()));
                        // Both tutorials go into the same view, with the swipe hint added first.
                        this.stepView.addTutorial(actionDrawerSwipeTutorial);
                        this.stepView.addTutorial(navigationTutorial);
                    } else if (step == 1) {
                        final View menuSortButton = drawer.findViewById(R.id.menu_sort);
                        if (menuSortButton != null) {
                            // The sort item is clicked only while the drawer is not expanded; an
                            // expanded drawer is left as it is.
                            if (!drawer.isExpanded()) {
                                menuSortButton.performClick();
                            }
                            HighlightTutorial sortTutorial = new HighlightTutorial(ContactsLearningOverlay.this.overlayContext, "", ContactsLearningOverlay.this.resources.getString(R.string.learning_overlay_sort));
                            // Highlights the image inside the sort item rather than the whole
                            // item.
                            sortTutorial.setTarget(menuSortButton.findViewById(R.id.action_drawer_button_image), HighlightTutorial.Shape.RECTANGLE, true);
                            sortTutorial.addRegion(drawer, HighlightTutorial.Shape.RECTANGLE);
                            sortTutorial.setAccentColor(ContactsLearningOverlay.this.accentColor);
                            sortTutorial.setStepLabelVisible(true);
                            sortTutorial.setStepLabel(String.format(ContactsLearningOverlay.this.stepLabelFormat, step + 1, getStepCount()));
                            sortTutorial.setBackButtonVisible(true);
                            sortTutorial.setOnBackClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Back returns to step 0 (here step is 1) and clears the
                                    // drawer's selection.
                                    LearningStepAdapter.this.goToStep(step - 1);
                                    drawer.clearSelection();
                                }
                            });
                            sortTutorial.setTutorialListener(new TutorialListener() {
                                @Override
                                public void onButtonClicked(TutorialListener.Button button) {
                                    if (button == TutorialListener.Button.DISMISS_BUTTON) {
                                        drawer.clearSelection();
                                        // Dismiss clears the selection first and then requests
                                        // index 2, one past the last step.
                                        LearningStepAdapter.this.goToStep(step + 1);
                                    }
                                }
                            });
                            this.stepView.addTutorial(sortTutorial);
                        } else {
                            // Without a sort item, step 1 is skipped by requesting index 2, the
                            // step count.
                            goToStep(getStepCount());
                        }
                    } else {
                        // Any index other than 0 or 1 is passed on to goToStep as the step count,
                        // 2.
                        goToStep(getStepCount());
                    }
                }
            } catch (Exception e) {
                // Errors while building a step, for example a missing drawer or toolbar, dismiss
                // the overlay.
                ContactsLearningOverlay.this.dismiss();
            }
        }
    }
}
