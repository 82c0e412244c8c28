package com.garrobex.ui.slideshow;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.contacts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Slideshow view.  Can be used in a Java/XML defined layout, to present common view elements,
 * including a background, a large image, a title and a subtitle on each slide.
 * <p>
 * Configuration of a slideshow from XML is done using the following slideshow attributes:
 * <ul>
 * <li>{@code slideshow_layouts} - One or more slide layout resources.</li>
 * <li>{@code slideshow_backgrounds} - One or more slide background color/drawable resources.</li>
 * <li>{@code slideshow_imageDrawables} - One or more slide large image resources.</li>
 * <li>{@code slideshow_titleStrings} - One or more slide title string resources.</li>
 * <li>{@code slideshow_subtitleStrings} - One or more slide subtitle string resources.</li>
 * </ul>
 * <p>
 * Each attribute may reference a single resource, an array resource or a theme attribute. A list
 * holding a single resource is repeated for every slide.
 * <p>
 * Note that the child elements of the pages within the slide show use the R.id
 * references to ensure that reusing common layout XML is simplified.
 */
public class Slideshow extends ViewPager {

    /**
     * Creates a new Slideshow instance from a XML.
     * <p>
     * If the layout attributes contain references to the layouts, backgrounds, large images,
     * titles, and/or subtitles of the slides, they are resolved and the slides are created.
     *
     * @param context A Context instance for loading resources, drawables and colors from.
     * @param attrs An AttributeSet instance that the theme attributes will be retrieved from.
     */
    public Slideshow(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Without attributes, no slides are built and no adapter is set here.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Slideshow);

            // A zero ID marks the attribute as absent for resolveResourceIds.
            final int layoutsTypedArrayResourceId = a.hasValue(R.styleable.Slideshow_slideshow_layouts) ?
                    a.getResourceId(R.styleable.Slideshow_slideshow_layouts, 0) : 0;
            final int backgroundsTypedArrayResourceId = a.hasValue(R.styleable.Slideshow_slideshow_backgrounds) ?
                    a.getResourceId(R.styleable.Slideshow_slideshow_backgrounds, 0) : 0;
            final int imageDrawablesTypedArrayResourceId = a.hasValue(R.styleable.Slideshow_slideshow_imageDrawables) ?
                    a.getResourceId(R.styleable.Slideshow_slideshow_imageDrawables, 0) : 0;
            final int titleStringsTypedArrayResourceId = a.hasValue(R.styleable.Slideshow_slideshow_titleStrings) ?
                    a.getResourceId(R.styleable.Slideshow_slideshow_titleStrings, 0) : 0;
            final int subtitleStringsTypedArrayResourceId = a.hasValue(R.styleable.Slideshow_slideshow_subtitleStrings) ?
                    a.getResourceId(R.styleable.Slideshow_slideshow_subtitleStrings, 0) : 0;

            // Recycled once the IDs are read; the TypedArray must not be used after this.
            a.recycle();

            // Build the slide resources from the slide attributes and then resolve the list of
            // slide resources.
            final List<List<Integer>> slideResources = buildSlideResources(
                    context, layoutsTypedArrayResourceId, backgroundsTypedArrayResourceId,
                    imageDrawablesTypedArrayResourceId, titleStringsTypedArrayResourceId,
                    subtitleStringsTypedArrayResourceId);

            // Throws IllegalArgumentException when no layout resolves, so any XML use with
            // attributes needs slideshow_layouts.
            resolveInitialResources(slideResources);
        }
    }

    /**
     * Loads a resource array into a List of Integer resource IDs.
     * <p>
     * If a value in the array is a theme attribute, the attribute is resolved using the theme and
     * the resolved resource ID is loaded into the list.
     *
     * @param context A Context instance.
     * @param resourceArrayId A resource ID for an array TypedArray resource.
     * @return List of integer resource IDs for each element in the array (in sequential array
     * order).
     *
     * @throws IllegalArgumentException A resource ID of 0 was specified for the resourceArrayId
     * argument or the resource array contained a resource that could not be resolved.
     */
    public static List<Integer> loadResourceArray(final Context context,
                                                  final int resourceArrayId) {

        // A zero ID would mean no array was given.
        if (resourceArrayId == 0) {
            throw new IllegalArgumentException("loadResourceArray(): arrayResource argument is 0");
        }

        final List<Integer> resourceIds = new ArrayList<>();

        // Build a list of resource IDs from the typed array.
        final Resources resources = context.getResources();
        final TypedArray typedArray = resources.obtainTypedArray(resourceArrayId);
        final int numResources = typedArray.length();

        for (int i = 0; i < numResources; i++) {
            final int resourceId;

            // Theme attributes are resolved, other values are taken as resource references.
            if (typedArray.getType(i) == TypedValue.TYPE_ATTRIBUTE) {
                final TypedValue tv = new TypedValue();
                typedArray.getValue(i, tv);

                resourceId = resolveThemeAttr(context, tv.data);
            }
            else {
                // Entries that are not references, such as literal colors or strings, give 0 here
                // and are rejected below.
                resourceId = typedArray.getResourceId(i, 0);
            }

            // Zero comes from a theme attribute that cannot be resolved or from a non-reference
            // entry.
            if (resourceId == 0) {
                throw new IllegalArgumentException("loadResourceArray(): got a bad resource");
            }

            resourceIds.add(resourceId);
        }

        typedArray.recycle();

        return resourceIds;
    }

    /**
     * Resolve the theme attribute with the given ID.
     *
     * @param context A Context instance.
     * @param themeAttrId The ID of the theme attribute to resolve.
     * @return An integer resource ID of the resolved theme attribute resource.
     */
    public static int resolveThemeAttr(final Context context, final int themeAttrId) {
        final TypedValue tv = new TypedValue();

        // With resolveRefs true, references are followed to the final resource. tv.resourceId
        // stays 0 when the theme lacks the attribute or holds a literal value such as an inline
        // color.
        context.getTheme().resolveAttribute(themeAttrId, tv, true);
        return tv.resourceId;
    }

    /**
     * Create a new adapter for the slide show.
     * <p>
     * This method may be overridden to replace the default SlideAdapter instance with a new
     * adapter.
     *
     * @return New Adapter instance for the slide show. Return null to prevent an adapter from
     * being set.
     */
    protected SlideAdapter createAdapter() {
        return new SlideAdapter();
    }

    /**
     * Called back when the view assigns a size and position to all of its children.
     * <p>
     * On the first layout, a SlideAdapter (if set) is notified of the current item.
     *
     * @param changed See the ViewPager description of the "changed" parameter for details.
     * @param l See the ViewPager description of the "l" parameter for details.
     * @param t See the ViewPager description of the "t" parameter for details.
     * @param r See the ViewPager description of the "r" parameter for details.
     * @param b See the ViewPager description of the "b" parameter for details.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
                            final int b) {

        // Read before super.onLayout, because isLaidOut() turns true once that layout finishes.
        // This is true only on the first layout since the view was attached.
        final boolean firstLayout = !isLaidOut();

        super.onLayout(changed, l, t, r, b);

        if (firstLayout) {
            final PagerAdapter adapter = getAdapter();

            if (adapter instanceof SlideAdapter) {
                // On the first layout only, tells the adapter which page is shown first.
                ((SlideAdapter) adapter).notifyPageSelected(getCurrentItem());
            }
        }
    }

    /**
     * Restore the current position state to the last saved position.
     *
     * @param state The {@link Parcelable} previously returned by a call to {@link
     *              #onSaveInstanceState()}.
     */
    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // State that this class's onSaveInstanceState did not write goes to the pager unchanged.
        if (!(state instanceof SavedState)) {

            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState ss = (SavedState) state;

        // The pager's own state is restored before the saved position is applied.
        super.onRestoreInstanceState(ss.getSuperState());
        setCurrentItem(ss.position);
    }

    /**
     * Saved the current position of the slideshow.
     *
     * @return The saved instance state.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Wraps the pager state so that onRestoreInstanceState can unwrap it with getSuperState.
        return new SavedState(superState, getCurrentItem());
    }

    /**
     * Extends the ViewPager setAdapter method by also delivering the pending slide views (if any)
     * to the adapter when it is a SlideAdapter.
     *
     * @param adapter PagerAdapter instance to deliver the pending views to.  If the adapter is
     * not a SlideAdapter derived type, the pending views are kept.
     */
    @Override
    public void setAdapter(final PagerAdapter adapter) {

        // Set for any adapter, including null or one that is not a SlideAdapter.
        adapterSet = true;

        if (!pendingViews.isEmpty() &&
                adapter instanceof SlideAdapter) {

            final SlideAdapter slideAdapter = (SlideAdapter) adapter;

            for (final View view : pendingViews) {
                // The views are handed over before super.setAdapter, so the adapter already holds
                // them when the pager first uses it.
                slideAdapter.addSlideView(view);
            }

            // Cleared so a later SlideAdapter does not get the same views again. If the adapter is
            // not a SlideAdapter, the views stay pending.
            pendingViews.clear();
        }

        super.setAdapter(adapter);
    }

    /**
     * Create a single resource list from a reference to a resource (or a theme attribute
     * containing a reference to a resource) or an array resource.
     * <p>
     * If the resourceId is a 0, an empty list is returned.  If the resourceId is an array, then a
     * new list created by {@link #loadResourceArray(Context, int)}  will be returned.  If the
     * resource type is in the validResourceTypeNames list, a new list with a single element
     * (the resource ID) will be returned.  If neither of the above are true, an empty list will
     * be returned.
     *
     * @param context A Context instance for resolving the resource.
     * @param resourceId The ID of the resource specified in the layout attributes XML.
     * @param validResourceTypeNames A list of valid resource types (ie. types that may be
     *                               specified for the attribute being handled).
     * @return A list containing the resource IDs resolved from resourceId.
     */
    public static List<Integer> resolveResourceIds(final Context context,
                                                   final int resourceId,
                                                   final List<String> validResourceTypeNames) {

        // If the attribute is not specified, return an empty list.
        if (resourceId == 0) {
            return new ArrayList<>();
        }

        final Resources resources = context.getResources();
        // getResourceTypeName throws Resources.NotFoundException for an ID that names no resource.
        String resourceType = resources.getResourceTypeName(resourceId);

        // If the resource ID is a theme attribute ID, then get its resolved resource ID.
        final int actualResourceId;

        if ("attr".equals(resourceType)) {
            // If the theme lacks the attribute, this is 0, and the type lookup below throws
            // NotFoundException.
            actualResourceId = resolveThemeAttr(context, resourceId);

            resourceType = resources.getResourceTypeName(actualResourceId);
        }
        else {
            actualResourceId = resourceId;
        }

        // Array entries are not checked against validResourceTypeNames; each only has to resolve
        // to a nonzero ID. A single resource is wrapped in an ArrayList because
        // buildSlideResources appends to these lists when padding, and a singletonList cannot
        // grow.
        if ("array".equals(resourceType)) {

            // This is an array of resources rather than a single resource.
            return loadResourceArray(context, actualResourceId);
        }
        else if (validResourceTypeNames.contains(resourceType)) {

            // This is just a resource of one of the expected types - either specified directly
            // or within a theme attribute - rather than an array of resources.
            return new ArrayList<Integer>(Collections.singletonList(actualResourceId));
        }

        // Unknown resource type... no list elements.
        return new ArrayList<>();
    }

    /**
     * Build the lists of slide resources from the resource IDs of the slideshow attributes.
     *
     * @param context Context instance to use to resolve the resources.
     * @param layoutsTypedArrayResourceId Layout resource or array reference.
     * @param backgroundsTypedArrayResourceId Background resource or array reference.
     * @param imageDrawablesTypedArrayResourceId Image resource or array reference.
     * @param titleStringsTypedArrayResourceId Title resource or array reference.
     * @param subtitleStringsTypedArrayResourceId Subtitle resource or array reference.
     * @return A new list of the layout, background, image, title and subtitle resource lists.
     */
    public static List<List<Integer>> buildSlideResources(final Context context,
                                                          final int layoutsTypedArrayResourceId,
                                                          final int backgroundsTypedArrayResourceId,
                                                          final int imageDrawablesTypedArrayResourceId,
                                                          final int titleStringsTypedArrayResourceId,
                                                          final int subtitleStringsTypedArrayResourceId) {

        // Backgrounds accept either drawables or colors; each other attribute accepts one type.
        final List<Integer> layoutResources = resolveResourceIds(context, layoutsTypedArrayResourceId,
                Collections.singletonList("layout"));
        final List<Integer> backgroundResources = resolveResourceIds(context, backgroundsTypedArrayResourceId,
                Arrays.asList("drawable","color"));
        final List<Integer> imageResources = resolveResourceIds(context, imageDrawablesTypedArrayResourceId,
                Collections.singletonList("drawable"));
        final List<Integer> titleResources = resolveResourceIds(context, titleStringsTypedArrayResourceId,
                Collections.singletonList("string"));
        final List<Integer> subtitleResources = resolveResourceIds(context, subtitleStringsTypedArrayResourceId,
                Collections.singletonList("string"));

        // Build the ordered list of layouts, backgrounds, images, titles, and subtitles.
        final int numLayoutResources = layoutResources.size();
        final int numBackgroundResources = backgroundResources.size();
        final int numImageResources = imageResources.size();
        final int numTitleResources = titleResources.size();
        final int numSubtitleResources = subtitleResources.size();
        // With no layouts there are no slides, whatever the other lists hold. Otherwise the
        // longest list sets the count, e.g. 1 layout, 3 titles and no images give 3 slides, 3
        // layouts and still no images.
        final int numSlides = (numLayoutResources == 0) ? 0 :
                Collections.max(Arrays.asList(numLayoutResources, numBackgroundResources,
                        numImageResources, numTitleResources, numSubtitleResources));
        // No size check is needed here: with no layouts, numSlides is 0.
        final boolean padLayouts = (numLayoutResources < numSlides);
        final boolean padBackgrounds = ((numBackgroundResources > 0) && (numBackgroundResources < numSlides));
        final boolean padImages = ((numImageResources > 0) && (numImageResources < numSlides));
        final boolean padTitles = ((numTitleResources > 0) && (numTitleResources < numSlides));
        final boolean padSubtitles = ((numSubtitleResources > 0) && (numSubtitleResources < numSlides));

        // Each padded list gains numSlides - 1 copies of its first entry. A list must therefore
        // hold either one entry or numSlides entries to end at numSlides, e.g. 1 background with 3
        // slides becomes 3. Empty lists stay empty.
        for (int i = 0; i < numSlides; i++) {

            // Pad the shorter lists by repeating their first element for every further slide.
            if (padLayouts && (i > 0)) {
                layoutResources.add(layoutResources.get(0));
            }
            if (padBackgrounds && (i > 0)) {
                backgroundResources.add(backgroundResources.get(0));
            }
            if (padImages && (i > 0)) {
                imageResources.add(imageResources.get(0));
            }
            if (padTitles && (i > 0)) {
                titleResources.add(titleResources.get(0));
            }
            if (padSubtitles && (i > 0)) {
                subtitleResources.add(subtitleResources.get(0));
            }
        }

        // resolveInitialResources reads these by position, so the order must stay layouts,
        // backgrounds, images, titles, subtitles.
        return Arrays.asList(layoutResources, backgroundResources, imageResources,
                titleResources, subtitleResources);
    }

    /**
     * Resolve the initial resources.
     *
     * @param slideResourcesList The layout, background, image, title and subtitle resource lists.
     */
    protected void resolveInitialResources(final List<List<Integer>> slideResourcesList) {
        final Context context = getContext();

        // These indexes follow the order that buildSlideResources returns.
        final List<Integer> layoutResources = slideResourcesList.get(0);
        final List<Integer> backgroundResources = slideResourcesList.get(1);
        final List<Integer> imageResources = slideResourcesList.get(2);
        final List<Integer> titleResources = slideResourcesList.get(3);
        final List<Integer> subtitleResources = slideResourcesList.get(4);
        final List<View> layoutPageViews = new ArrayList<>();
        final List<Drawable> backgrounds = new ArrayList<>();
        final List<Drawable> largeImages = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        final List<String> subtitles = new ArrayList<>();

        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Validate and then resolve the layout resources.
        if (!layoutResources.isEmpty()) {

            // Create the individual page views.
            for (Integer layoutResourceId : layoutResources) {

                // Passing this as the parent gives the root its layout parameters from the pager.
                // False leaves the attaching to the adapter.
                layoutPageViews.add(layoutInflater.inflate(layoutResourceId, this, false));
            }
        }
        else {
            // A slideshow needs at least one layout; this is where an empty or absent layouts
            // attribute fails.
            throw new IllegalArgumentException("resolveInitialResources(): no layouts specified");
        }

        // Resolve the background resources.
        for (int backgroundResource : backgroundResources) {

            // getDrawable also accepts a color resource and returns a drawable for it, so both
            // allowed background types load here.
            backgrounds.add(context.getDrawable(backgroundResource));
        }

        // Resolve the image resources.
        for (int imageResource : imageResources) {

            largeImages.add(context.getDrawable(imageResource));
        }

        // Resolve the title resources.
        for (int titleResource : titleResources) {

            titles.add(context.getString(titleResource));
        }

        // Resolve the subtitle resources.
        for (int subtitleResource : subtitleResources) {

            subtitles.add(context.getString(subtitleResource));
        }

        // Set the initial slides now based on the resources resolved.
        resolveInitialSlides(layoutPageViews, backgrounds, largeImages, titles, subtitles);
    }

    /**
     * Resolves the initial page views.
     *
     * @param pageViews The view hierarchies for each slide in a pager.
     * @param backgrounds The background drawable for each slide in a pager.
     * @param largeImages The large image drawable for each slide in a pager.
     * @param titles The title for each slide in a pager.
     * @param subtitles The subtitle for each slide in a pager.
     */
    protected void resolveInitialSlides(final List<View> pageViews,
                                        final List<Drawable> backgrounds,
                                        final List<Drawable> largeImages,
                                        final List<String> titles,
                                        final List<String> subtitles) {

        final int numPages = pageViews.size();
        final int numResourceBackgrounds = backgrounds.size();
        final int numResourceLargeImages = largeImages.size();
        final int numResourceTitles = titles.size();
        final int numResourceSubtitles = subtitles.size();
        // A list sets its views only when it has one entry per page. An empty list leaves those
        // views as inflated.
        final boolean setBackgroundImages = (numResourceBackgrounds == numPages);
        final boolean setLargeImages = (numResourceLargeImages == numPages);
        final boolean setTitles = (numResourceTitles == numPages);
        final boolean setSubtitles = (numResourceSubtitles == numPages);

        // There must be a matching background, large image, title, and/or subtitle resource for
        // each page view.
        if ((numResourceBackgrounds != 0) && (numResourceBackgrounds != numPages)) {
            throw new IllegalArgumentException("resolveInitialSlides(): wrong number of " +
                    "backgrounds specified (expected=" + numPages + " actual=" +
                    numResourceBackgrounds + ")");
        }
        if ((numResourceLargeImages != 0) && (numResourceLargeImages != numPages)) {
            throw new IllegalArgumentException("resolveInitialSlides(): wrong number of " +
                    "images specified (expected=" + numPages + " actual=" +
                    numResourceLargeImages + ")");
        }
        if ((numResourceTitles != 0) && (numResourceTitles != numPages)) {
            throw new IllegalArgumentException("resolveInitialSlides(): wrong number of " +
                    "titles specified (expected=" + numPages + " actual=" +
                    numResourceTitles + ")");
        }
        if ((numResourceSubtitles != 0) && (numResourceSubtitles != numPages)) {
            throw new IllegalArgumentException("resolveInitialSlides(): wrong number of " +
                    "subtitles specified (expected=" + numPages + " actual=" +
                    numResourceSubtitles + ")");
        }

        for (int i = 0; i < numPages; i++) {

            final View pageView = pageViews.get(i);

            if (setBackgroundImages) {

                // Image views get the drawable as their image, other views as their background.
                final View backgroundView = pageView.findViewById(R.id.slideshow_background);

                // A page without this view is skipped. A view that is not an ImageView gets the
                // drawable as its background.
                if (backgroundView instanceof ImageView) {
                    ((ImageView) backgroundView).setImageDrawable(backgrounds.get(i));
                }
                else if (backgroundView != null) {
                    backgroundView.setBackground(backgrounds.get(i));
                }
            }
            if (setLargeImages) {

                // Image views get the drawable as their image, other views as their background.
                final View imageView = pageView.findViewById(R.id.slideshow_image);

                if (imageView instanceof ImageView) {
                    ((ImageView) imageView).setImageDrawable(largeImages.get(i));
                }
                else if (imageView != null) {
                    imageView.setBackground(largeImages.get(i));
                }
            }
            if (setTitles) {

                final View titleView = pageView.findViewById(R.id.slideshow_title);

                // A title view that is not a TextView is left unchanged.
                if (titleView instanceof TextView) {
                    ((TextView) titleView).setText(titles.get(i));
                }
            }
            if (setSubtitles) {

                final View subtitleView = pageView.findViewById(R.id.slideshow_subtitle);

                if (subtitleView instanceof TextView) {
                    ((TextView) subtitleView).setText(subtitles.get(i));
                }
            }

            // Retain the page view until it can be delivered to the adapter.
            pendingViews.add(pageView);
        }

        // Derived classes may skip setting an adapter by returning null from createAdapter.
        final SlideAdapter adapter = createAdapter();

        // A null adapter leaves the views in pendingViews until a SlideAdapter is passed to
        // setAdapter.
        if (adapter != null) {
            setAdapter(adapter);
        }
    }

    /** State storage for the current slide show position. */
    public static class SavedState extends AbsSavedState {

        /**
         * Creates a SavedState instance for the current view hierarchy state.
         *
         * @param parcelable Parcelable state to store.
         * @param position Current slide position to store.
         */
        public SavedState(final Parcelable parcelable, final int position) {
            super(parcelable);
            this.position = position;
        }

        /**
         * Writes the current state to the specified parcel.
         *
         * @param dest A Parcel instance to write to.
         * @param flags Flags.
         */
        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(position);
        }

        /**
         * Creates a SavedState instance from the specified parcel.
         *
         * @param source A Parcel instance to read from.
         */
        public SavedState(final Parcel source) {
            // Reads in the same order that writeToParcel writes: the pager state first, then the
            // position. The class loader lets the nested state's class be found.
            super((Parcelable) source.readParcelable(SavedState.class.getClassLoader()));

            position = source.readInt();
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };

        /**
         * Index of the slide that was current when the state was saved.
         */
        protected final int position;
    }

    /** The views pending delivery to the adapter. */
    protected final List<View> pendingViews = new ArrayList<>();
    /** True if the adapter has been set. */
    protected boolean adapterSet;
}
