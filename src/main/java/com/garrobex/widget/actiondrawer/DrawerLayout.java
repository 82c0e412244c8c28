package com.garrobex.widget.actiondrawer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;

import com.garrobex.contacts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A top-level widget that hosts a bar button set (the tool bar) and a drawer which can be shown on demand.
 */
public class DrawerLayout extends FrameLayout {
	// Primary views
	private View barView = null;
	private FrameLayout barContainer;
	private FrameLayout drawerContainer = null;
	private ScrollView drawerScrollView = null;

	// Button related variables
	private List<ButtonData> buttonDataList;
	private ButtonAdapter.ButtonClickListener buttonClickListener;
	private AnimationProvider animationProvider;
	
	// State
	private int barBackgroundColor;
	private int drawerBackgroundColor;
	private DividerDecoration dividerDecoration;
	private ColorStateList iconTint;
	/**
	 * Five columns, the default of the XML attributes, until setGridDimensions sets another count.
	 */
	private int gridColumns = 5;

	/**
	 * Use this constructor when programmatically instantiating the layout.
	 *
	 * @param context the context within which this will live
	 */
	public DrawerLayout(final Context context) {
		this(context, null);
	}

	/**
	 * Use this constructor when declaring this in an xml layout. Also used when the system instantiates this via
	 * reflection.
	 *
	 * @param context the context within which this will live
	 * @param attrs the XML attributes collected
	 */
	public DrawerLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Use this constructor when declaring this in an xml layout with a default style.
	 *
	 * @param context the context within which this will live
	 * @param attrs the XML attributes collected
	 * @param defStyleAttr the default style value
	 */
	public DrawerLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	/**
	 * Use this constructor when declaring this in an xml layout with a default style and default style resources.
	 *
	 * @param context the context within which this will live
	 * @param attrs the XML attributes collected
	 * @param defStyleAttr the default style value
	 * @param defStyleRes the default style resources
	 */
	public DrawerLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		new SelectionSyncListener();
		// Saving is switched on so onSaveInstanceState is called and the children's hierarchy
		// states are stored there.
		setSaveEnabled(true);

		/* parse the layout now so we can work with view hierarchy */
		inflate(getContext(), R.layout.action_drawer_layout, this);

		/* initialize the views */
		barContainer = findViewById(R.id.drawerBarAndDrawerLayout);
		drawerContainer = findViewById(R.id.actionDrawerFrameLayout);
		drawerScrollView = findViewById(R.id.actionDrawerScrollView);

		/* apply given styles */
		setGridSize(attrs);
		setColors(attrs);
		loadContentAttributes(attrs);
	}

	/**
	 * Set up a default adapter using the visible items of the provided menu.
	 *
	 * @param menu a menu defining the buttons
	 * @see #setButtonData(List)
	 */
	public void setMenu(final Menu menu) {
		List<ButtonData> data = new ArrayList<ButtonData>();
		MenuItem item;

		for (int i = 0; i < menu.size(); i++) {
			item = menu.getItem(i);

			if (item.isVisible()) {
				if (item.hasSubMenu()) {
					List<ButtonData> subData = createButtonDataList(item.getSubMenu());
					data.add(createButtonDataWithChildren(item, subData));
				}
				else {
					data.add(createButtonData(item));
				}
			}
		}

		setButtonData(data);
	}

	/**
	 * Specify the view for the tool bar. It replaces the current bar view inside {@link #barContainer}. If no
	 * {@link AnimationProvider} has been set and the new view is a RecyclerView, a {@link DefaultAnimationHandler}
	 * is created for it; otherwise the existing provider is pointed at the new RecyclerView.
	 *
	 * @param bar the view to be used as the tool bar
	 */
	public void setBar(View bar) {
		barContainer.removeView(barView);

		barView = bar;
		barContainer.addView(barView);

		// A provider is created at most once. Later RecyclerView bars are handed to the existing
		// provider, including one set through setAnimationProvider. A bar that is not a
		// RecyclerView leaves the provider untouched.
		if(animationProvider == null && barView instanceof RecyclerView) {
			animationProvider = new DefaultAnimationHandler((RecyclerView)barView, drawerScrollView,
					getContext().getResources().getInteger(R.integer.drawer_slide_duration),
					getContext().getResources().getInteger(R.integer.drawer_transition_duration));
		} else if(barView instanceof RecyclerView){
			animationProvider.setRecyclerView((RecyclerView)barView);
		}
	}

	public void setAnimationProvider(AnimationProvider animationProvider) {
		this.animationProvider = animationProvider;
	}

	/**
	 * Set the root adapter for this action drawer. If the adapter is a {@link ButtonAdapter}, the defaults of this
	 * layout are applied to it and its sub-adapters, and the drawer views are rebuilt.
	 *
	 * @param adapter the root adapter for the bar
	 * @see #setOnClickListener(View.OnClickListener)
	 * @see #setGridDimensions(int, int)
	 */
	public void setBarAdapter(RecyclerView.Adapter adapter) {
		if (adapter instanceof ButtonAdapter) {
			ButtonAdapter buttonAdapter = (ButtonAdapter) adapter;

			// Defaults go onto the adapter before the bar view is created, so the bar and every
			// sub-adapter pick up the tint, divider and colors.
			bindAdapterDefaults(buttonAdapter);
			View bar = buttonAdapter.createBarView(this);

			// setBar must come before attachAnimationProvider, because setBar may create the
			// DefaultAnimationHandler that supplies the exclusive handler.
			setBar(bar);
			buttonAdapter.bindBarView(bar);
			attachAnimationProvider(buttonAdapter);

			// Remove any old views in the drawer, in case we are
			// re-setting the adapter now
			for (int i = drawerContainer.getChildCount() - 1; i >= 0; i--) {
				View child = drawerContainer.getChildAt(i);
				drawerContainer.removeView(child);
			}

			// Get sub-adapters for each submenu item and bind them.
			for (int i = 0; i < buttonAdapter.getButtonCount(); i++) {
				ButtonData data = buttonAdapter.getButtonData(i);
				// Sub views are only added when an animation provider exists by now. Sub-adapters
				// that already have a selection handler get no sub view.
				bindButtonAdapter(data, data.getSubOptionsAdapter());
			}

			// For other adapter types buttonDataList keeps its previous value.
			buttonDataList = buttonAdapter.getButtonDataList();
		}

		if (barView instanceof RecyclerView) {
			((RecyclerView) barView).setAdapter(adapter);
		}

		attachButtonClickListener();
		// This runs last, so the sub views just added to drawerContainer also get the column
		// count.
		updateSpanCounts();
	}

	private void attachAnimationProvider(ButtonAdapter adapter) {
		// The exclusive handler is only given to an adapter that has no selection handler yet.
		if (adapter != null && adapter.getSelectionHandler() == null && animationProvider != null) {
			adapter.setExclusiveHandler(animationProvider.getExclusiveHandler());
		}
	}

	/**
	 * Set the data for the buttons for the action bar and drawer. The ButtonData provided will be sorted into a
	 * ButtonAdapter which will be used to display the content. The ButtonAdapter can be obtained using
	 * {@link #getBarDefaultAdapter()}.
	 * <p>
	 * Sub-menus will automatically be displayed in the drawer when the adapter for that button is clicked.
	 *
	 * @param data A list of data to apply to the buttons
	 * @see #setBarAdapter(RecyclerView.Adapter)
	 */
	public void setButtonData(final List<ButtonData> data) {
		if (data == null) {
			return;
		}

		setBarAdapter(createButtonAdapter(data));
	}

	/**
	 * Get a handle on the bar view. This may or may not be the actual recycler view containing the buttons, it depends
	 * on if you have changed the tool bar view.
	 *
	 * @return the bar view
	 * @see #setBar(android.view.View)
	 */
	public View getBar() {
		return barView;
	}

	/**
	 * Get the tool bar's backing recycler view.
	 *
	 * @return the recycler view inside the tool bar, or null if the sub-view is not a RecyclerView
	 */
	public RecyclerView getBarRecyclerView() {
		if (!(barView instanceof RecyclerView)) {
			return null;
		}

		return (RecyclerView) barView;
	}

	/**
	 * Grab the backing ButtonAdapter.
	 *
	 * @return the recycler view's adapter, or null if it's not set or if it's not an implementation of ButtonAdapter
	 */
	public ButtonAdapter getBarDefaultAdapter() {
		RecyclerView recyclerView = getBarRecyclerView();

		if (recyclerView == null) {
			return null;
		}

		RecyclerView.Adapter adapter = recyclerView.getAdapter();

		if (!(adapter instanceof ButtonAdapter)) {
			return null;
		}

		return (ButtonAdapter) adapter;
	}

	/**
	 * Resize the drawer to hold the bar plus a sub view of the given height.
	 *
	 * @param subviewHeight the height of the shown sub view
	 */
	protected void adjustDrawerHeight(int subviewHeight) {
		if(drawerScrollView != null && isDrawerEnabled()) {
			// The drawer holds the bar plus the shown sub view. For example, a 56 px bar and a 112
			// px sub view give 168.
			int height = barView.getHeight() + subviewHeight;

			// Layout params are only replaced on a real change, so repeated calls with the same
			// height cause no extra layout pass.
			if (drawerScrollView.getHeight() != height) {
				LayoutParams layoutParams = (LayoutParams) drawerScrollView.getLayoutParams();
				layoutParams.height = height;
				drawerScrollView.setLayoutParams(layoutParams);
			}
		}
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		// Children do not restore from the shared container. Their states travel inside
		// DrawerSavedState and are restored in onRestoreInstanceState.
		dispatchThawSelfOnly(container);
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Only this view's own state goes into the container. onSaveInstanceState packs the
		// children's hierarchy states into DrawerSavedState itself.
		dispatchFreezeSelfOnly(container);
	}

	/**
	 * Once the first shown sub view has been laid out again, the drawer height is adjusted to it.
	 *
	 * @param configuration the configuration that changed
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);

		// Adjust drawer height
		if(isDrawerEnabled() && drawerScrollView != null) {
			for(int i = 0; i < buttonDataList.size(); i++){
				final ButtonData buttonData = buttonDataList.get(i);

				if (buttonData != null && buttonData.getSubOptionsAdapter() != null
						&& buttonData.getSubOptionsAdapter().getView() != null
						&& buttonData.getSubOptionsAdapter().getView().isShown()) {

					final View subView = buttonData.getSubOptionsAdapter().getView();

					// The sub view's height is only valid after it is laid out for the new
					// configuration. The listener removes itself, so it adjusts the height once.
					subView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							adjustDrawerHeight(subView.getHeight());
							subView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					});
					// Only the first shown sub view is tracked
					break;
				}
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Any state not produced by onSaveInstanceState fails this cast with a ClassCastException.
		final DrawerSavedState savedState = (DrawerSavedState) state;

		super.onRestoreInstanceState(savedState.getSuperState());

		// Set the position and selection
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).restoreHierarchyState(savedState.hierarchyStates);
		}

		// If we have an animation provider saved then re-apply it
		animationProvider = savedState.animationProvider;

		// Carry the icons of the current buttons over to the matching restored buttons that have no text resource,
		// stopping at the first id that does not match
		if(buttonDataList != null && savedState.buttonDataList != null && buttonDataList.size() == savedState.buttonDataList.size()) {
			// A mismatched id, at the top level or among sub-options, stops the whole carry-over.
			// That is why this loop has a label.
			restoreButtons:
			for (int i = 0; i < buttonDataList.size(); i++) {
				final ButtonData oldButton = buttonDataList.get(i);
				final ButtonData savedStateButton = savedState.buttonDataList.get(i);

				if (oldButton.getId() != savedStateButton.getId()) {
					break;
				}

				// Icons are copied only when both buttons have text resource id 0 and the current
				// button has an icon. Every other restored button keeps what it was parcelled
				// with.
				if (oldButton.getTextResId() == 0 && oldButton.getIcon() != null
						&& savedStateButton.getTextResId() == 0) {
					savedStateButton.setIcon(oldButton.getIcon());
				}

				// Sub-options are matched by index, and only when both lists have the same size.
				if (oldButton.getSubOptions() != null && savedStateButton.getSubOptions() != null
						&& oldButton.getSubOptions().size() == savedStateButton.getSubOptions().size()) {
					for (int j = 0; j < oldButton.getSubOptions().size(); j++) {
						final ButtonData oldSubButton = oldButton.getSubOptions().get(j);
						final ButtonData savedStateSubButton = savedStateButton.getSubOptions().get(j);

						if (oldSubButton.getId() != savedStateSubButton.getId()) {
							break restoreButtons;
						}

						if (oldSubButton.getTextResId() == 0 && oldSubButton.getIcon() != null
								&& savedStateSubButton.getTextResId() == 0) {
							savedStateSubButton.setIcon(oldSubButton.getIcon());

							ButtonDataUIState savedButtonDataState = savedStateButton.getUiState();
							ButtonData objectFromState = savedButtonDataState != null ? savedButtonDataState.getButton() : null;

							// The saved UI state's button is replaced by the live sub button only
							// when it has the same id, no text resource and no icon.
							if (savedButtonDataState != null && objectFromState != null
									&& objectFromState.getId() == oldSubButton.getId()
									&& objectFromState.getTextResId() == 0
									&& objectFromState.getIcon() == null){
								savedButtonDataState.setButton(oldSubButton);
							}
						}
					}
				}
			}
		}

		buttonDataList = savedState.buttonDataList;

		// Clearing the sub-option adapters makes setButtonData create fresh ones through
		// getOrCreateAdapter. Fresh adapters lead bindButtonAdapter to build new drawer sub views
		// after the old ones are removed.
		if(buttonDataList != null){
			for(ButtonData buttonData : buttonDataList){
				buttonData.setSubOptionsAdapter(null);
			}
		}

		// Rebuild adapters from the restored button data
		setButtonData(buttonDataList);

		// The restored handler is rebound to the views of this instance after the bar has been
		// rebuilt.
		if (animationProvider instanceof DefaultAnimationHandler && barView instanceof RecyclerView) {
			((DefaultAnimationHandler)animationProvider).bindViews((RecyclerView) barView, drawerScrollView);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable saveState = super.onSaveInstanceState();

		final DrawerSavedState ret = new DrawerSavedState(saveState);

		// The selection is captured before the provider is stored, so it goes into the parcel with
		// it.
		if (animationProvider instanceof DefaultAnimationHandler) {
			((DefaultAnimationHandler) animationProvider).saveSelection();
		}

		ret.animationProvider = this.animationProvider;

		// Record the hierarchy states of the views in this group.
		ret.hierarchyStates = new SparseArray<Parcelable>();

		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).saveHierarchyState(ret.hierarchyStates);
		}

		// The list is stored by reference and only written out when the state is parcelled.
		ret.buttonDataList = this.buttonDataList;

		return ret;
	}

	/**
	 * Set both tool bar and drawer background colors. If you wish to set these values to different values,
	 * follow-up this method by calling {@link #setBarBackgroundColor(int)} and/or
	 * {@link #setDrawerBackgroundColor(int)}.
	 *
	 * @param color the color to be set
	 */
	@Override
	public void setBackgroundColor(final int color) {
		setBarBackgroundColor(color);
		setDrawerBackgroundColor(color);
	}

	/**
	 * Set the background color for the bar.
	 * <p>
	 * <b>Set the default adapter for the recycler view for the bar color to be applied</b>
	 *
	 * @param barBackgroundColor the background color for the bar
	 */
	public void setBarBackgroundColor(final int barBackgroundColor) {
		this.barBackgroundColor = barBackgroundColor;
		ButtonAdapter adapter = getBarDefaultAdapter();
		RecyclerView recyclerView = getBarRecyclerView();

		// The color is stored even without a default adapter. bindAdapterDefaults hands it to an
		// adapter set later.
		if (adapter == null || recyclerView == null) {
			return;
		}

		adapter.setBarBackgroundColor(this.barBackgroundColor);
		adapter.applyBackgroundColor(recyclerView, this.barBackgroundColor);
	}

	/**
	 * Set the background color for the drawer.
	 * <p>
	 * This method sets the background for the drawer scroll view and all of the sub-menus' RecyclerViews.
	 *
	 * @param drawerBackgroundColor the background color for the drawer
	 */
	public void setDrawerBackgroundColor(final int drawerBackgroundColor) {
		this.drawerBackgroundColor = drawerBackgroundColor;
		drawerScrollView.setBackgroundColor(this.drawerBackgroundColor);

		if (buttonDataList == null) {
			return;
		}

		for (ButtonData data : buttonDataList) {
			ButtonAdapter adapter = data.getSubOptionsAdapter();

			// Only sub views that are RecyclerViews are recolored. The scroll view above is
			// recolored in every case.
			if (adapter == null || !(adapter.getView() instanceof RecyclerView)) {
				continue;
			}

			adapter.setBackgroundColor(drawerBackgroundColor);
			adapter.applyBackgroundColor((RecyclerView) adapter.getView(), drawerBackgroundColor);
		}
	}

	/**
	 * Get the background color to be applied to the tool bar.
	 *
	 * @return the background color for the tool bar
	 */
	public int getBarBackgroundColor() {
		return barBackgroundColor;
	}

	/**
	 * Get the background color to be used in the sub-menus.
	 *
	 * @return the drawer background color
	 */
	public int getDrawerBackgroundColor() {
		return drawerBackgroundColor;
	}

	/**
	 * Bind a single click listener for all buttons and their sub-buttons. It is attached to the bar adapter if that
	 * adapter has no click listener yet.
	 *
	 * @param listener the view click listener to add
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// Each call replaces the stored listener. attachButtonClickListener only gives it to a bar
		// or sub adapter that has none, so an adapter that already has a listener keeps the old one.
		buttonClickListener = new ButtonAdapter.ButtonClickListener() {
			@Override
			public void onButtonClick(View view, ButtonAdapter adapter, int position) {
				listener.onClick(view);
			}
		};
		attachButtonClickListener();
	}

	/**
	 * Specify how many columns and rows each tool bars and drawer should have. The column count is used as the span
	 * count of every {@link android.support.v7.widget.GridLayoutManager} of the child RecyclerViews.
	 *
	 * @param rows the number of rows, must be greater than 0
	 * @param columns the number of columns for all child RecyclerViews
	 */
	public void setGridDimensions(int rows, int columns) {
		// Both values must be at least 1, or an IllegalArgumentException is thrown. The column
		// count becomes the span count of the bar grid and of every drawer grid.
		if (rows < 1 || columns < 1) {
			throw new IllegalArgumentException("ActionBar rows and columns must be greater than 0");
		}

		gridColumns = columns;
		updateSpanCounts();
	}

	private void attachButtonClickListener() {
		if (buttonClickListener == null) {
			return;
		}

		if (barView instanceof RecyclerView && ((RecyclerView) barView).getAdapter() instanceof ButtonAdapter) {
			ButtonAdapter adapter = (ButtonAdapter) ((RecyclerView) barView).getAdapter();

			if (adapter.getClickListener() == null) {
				adapter.setClickListener(buttonClickListener);
			}
			// The listener is for the sub-buttons too.
			for (int i = 0; i < adapter.getButtonCount(); i++) {
				ButtonAdapter subAdapter = adapter.getButtonData(i).getSubOptionsAdapter();
				if (subAdapter != null && subAdapter.getClickListener() == null) {
					subAdapter.setClickListener(buttonClickListener);
				}
			}
		}
	}

	/**
	 * Load extra content attributes from the view XML. If none are set, then nothing is loaded.
	 *
	 * @param attrs an attribute set which contains view declarations
	 */
	private void loadContentAttributes(AttributeSet attrs) {
		TypedArray attributes = null;

		if (attrs != null) {
			attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ActionDrawerContent, 0, 0);
		}

		if (attributes == null) {
			return;
		}

		try {
			// -1 marks "no menu attribute"; then no menu is inflated.
			int menuResId = attributes.getResourceId(R.styleable.ActionDrawerContent_drawer_menu, -1);

			if (menuResId != -1) {
				inflateContentMenu(menuResId);
			}
		}
		finally {
			attributes.recycle();
		}
	}

	/**
	 * Specify how many rows and columns are fitted into the tool bar and drawer. Missing values default to two rows
	 * and five columns.
	 *
	 * @param attrs attributes to check for style values, or null
	 */
	private void setGridSize(AttributeSet attrs) {
		TypedArray attributes = null;

		if (attrs != null) {
			attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ActionDrawerGrid, 0, 0);
		}

		if (attributes != null) {
			try {
				setGridDimensions(
						attributes.getInt(R.styleable.ActionDrawerGrid_drawer_max_rows, 2),
						attributes.getInt(R.styleable.ActionDrawerGrid_drawer_max_columns, 5)
				);
			}
			finally {
				attributes.recycle();
			}
		}
	}

	/**
	 * Configure the bar background color, drawer background color, icon tint and divider color. By default both
	 * background colors are transparent.
	 *
	 * @param attrs attributes to check for style values, or null
	 */
	private void setColors(AttributeSet attrs) {
		TypedArray attributes = null;

		if (attrs != null) {
			attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ActionDrawerColors, 0, 0);
		}

		if (attributes == null) {
			return;
		}

		try {
			barBackgroundColor = attributes.getColor(R.styleable.ActionDrawerColors_drawer_bar_background, Color.TRANSPARENT);
			// The drawer color falls back to the bar color, so setting only the bar attribute
			// colors both.
			drawerBackgroundColor = attributes.getColor(R.styleable.ActionDrawerColors_drawer_background, barBackgroundColor);
			drawerScrollView.setBackgroundColor(drawerBackgroundColor);

			int selectedTint = attributes.getColor(R.styleable.ActionDrawerColors_drawer_icon_tint_selected,
					ContextCompat.getColor(getContext(), R.color.action_drawer_accent));
			int tint = attributes.getColor(R.styleable.ActionDrawerColors_drawer_icon_tint, Color.TRANSPARENT);

			// The tint list is only built for a non-transparent tint. It maps the selected state
			// to selectedTint and every other state to tint.
			if (tint != Color.TRANSPARENT) {
				iconTint = new ColorStateList(new int[][] {{ android.R.attr.state_selected }, { -android.R.attr.state_selected }}, new int[] { selectedTint, tint });
			}

			int dividerColor = attributes.getColor(R.styleable.ActionDrawerColors_drawer_divider_color, Color.TRANSPARENT);

			// A transparent or missing divider color means no divider decoration.
			if (dividerColor != Color.TRANSPARENT) {
				dividerDecoration = new DividerDecoration(dividerColor);
			}
		}
		finally {
			attributes.recycle();
		}
	}

	/**
	 * Inflate the given menu resource and use it as the content of this layout.
	 *
	 * @param menuResId the resource ID for the menu
	 * @see #setMenu(android.view.Menu)
	 */
	public void inflateContentMenu(final int menuResId) {
		// The PopupMenu only serves to inflate the resource into a Menu, so no anchor is needed.
		PopupMenu popupMenu = new PopupMenu(getContext(), null);
		popupMenu.inflate(menuResId);
		setMenu(popupMenu.getMenu());
	}

	/**
	 * Convert the visible items of a sub menu into button data.
	 *
	 * @param menu the menu to be inspected
	 * @return a list of converted button data objects
	 * @see #createButtonData(android.view.MenuItem)
	 */
	protected List<ButtonData> createButtonDataList(final SubMenu menu) {
		ArrayList<ButtonData> list = new ArrayList<ButtonData>();
		MenuItem menuItem;

		for (int i = 0; i < menu.size(); i++) {
			menuItem = menu.getItem(i);

			if (menuItem.isVisible()) {
				list.add(createButtonData(menuItem));
			}
		}

		return list;
	}

	/**
	 * Convert a single menu item into a directly usable button data without sub-options.
	 *
	 * @param item the menu item to be converted
	 * @return a simple button data object for the menu item
	 * @see #createButtonDataList(android.view.SubMenu)
	 */
	protected ButtonData createButtonData(final MenuItem item) {
		return createButtonDataWithChildren(item, null);
	}

	/**
	 * Convert a single menu item into a button data object with the specified sub-options. Subclass to provide custom
	 * sub-option data.
	 *
	 * @param parent the parent menu item to be used for the data
	 * @param childData the sub-options data for the parent item
	 * @return the parent converted into a button data object
	 */
	protected ButtonData createButtonDataWithChildren(final MenuItem parent, final List<ButtonData> childData) {
		/* collapse the data into different variables */
		Drawable icon = parent.getIcon();
		int id = parent.getItemId();
		String text = parent.getTitle() == null ? null : parent.getTitle().toString();
		boolean isCheckable = parent.isCheckable();
		boolean isChecked = parent.isChecked();

		/* we must parse out the digit from the Character */
		int menuShortcut = Character.digit(parent.getNumericShortcut(), 10);
		// Checkable items default to BAR and all others to DEFAULT. A matching shortcut digit
		// overrides this.
		ButtonAdapter.ButtonType buttonType = isCheckable ? ButtonAdapter.ButtonType.BAR : ButtonAdapter.ButtonType.DEFAULT;

		/* now the shortcut to work out specifically which type is requested */
		if (menuShortcut != buttonType.getShortcutDigit()) {
			// If several types share the digit, the last one in values() wins.
			for (ButtonAdapter.ButtonType type : ButtonAdapter.ButtonType.values()) {
				if (type.getShortcutDigit() == menuShortcut) {
					buttonType = type;
				}
			}
		}

		/* finally we can create our button */
		return new ButtonData(id, icon, text, childData, buttonType, isChecked);
	}

	/**
	 * Create the button adapter used for the bar.
	 *
	 * @param data the data to put into the adapter.
	 * @return an adapter containing the input data
	 */
	protected ButtonAdapter createButtonAdapter(List<ButtonData> data) {
		return new ButtonAdapter(data, true);
	}

	/**
	 * Gets the sub-adapter of the supplied top level button data. If the button data has an adapter, this will be
	 * returned. Otherwise, if it has sub-options, a new adapter is created. The result is stored in the button data.
	 *
	 * @param parent The button data owning the adapter
	 * @param data The data to place into a new adapter
	 * @return The adapter of the button data, or null if it has none and no sub-options
	 */
	protected ButtonAdapter getOrCreateAdapter(ButtonData parent, List<ButtonData> data) {
		ButtonAdapter adapter = parent.getSubOptionsAdapter();

		if (adapter == null) {
			// An adapter is only created for a non-empty sub-option list. The result, possibly
			// null, is stored back on the parent.
			if (parent.getSubOptions() != null && !parent.getSubOptions().isEmpty()) {
				adapter = new ButtonAdapter(data);
				adapter.setTopLevel(true);
			}
		}

		parent.setSubOptionsAdapter(adapter);
		return adapter;
	}

	/**
	 * Bind the sub adapter to a new sub view in the drawer.
	 *
	 * @param data    The data that contains the sub option
	 * @param adapter The assigned sub adapter. Only non null values with no set selection handler are bound, and
	 *                only when an animation provider exists.
	 */
	private void bindButtonAdapter(ButtonData data, ButtonAdapter adapter) {
		// Sub views are only built when an adapter exists, it has no selection handler yet, and an
		// animation provider exists.
		if (adapter != null && adapter.getSelectionHandler() == null && animationProvider != null) {
			View subView = adapter.createSubView(data, drawerContainer);
			drawerContainer.addView(subView);

			// The drawer color is set before bindSubView binds the new sub view.
			adapter.setBackgroundColor(drawerBackgroundColor);
			adapter.bindSubView(data, subView);
			adapter.setToggleHandler(animationProvider.getToggleHandler());

			if (subView instanceof RecyclerView) {
				((RecyclerView) subView).setAdapter(adapter);
			}
		}
	}

	/**
	 * Set the values in this object to the provided adapter. All values set in this
	 * may be overridden by setting specific values in the adapter directly.
	 *
	 * @param adapter The adapter to set the values for
	 */
	private void bindAdapterDefaults(ButtonAdapter adapter) {
		// Bind the decoration and tint if they exist
		if (dividerDecoration != null && adapter.getDividerDecoration() == null) {
			// Layout defaults only fill values the adapter has not set, so values set on the
			// adapter directly take precedence. The bar background color is the one exception and
			// is always overwritten.
			adapter.setDividerDecoration(dividerDecoration);
		}

		if (iconTint != null && adapter.getIconTint() == null) {
			adapter.setIconTint(iconTint);
		}

		adapter.setBarBackgroundColor(barBackgroundColor);

		// Bind the values to the sub adapter
		for (int i = 0; i < adapter.getButtonCount(); i++) {
			ButtonData buttonData = adapter.getButtonData(i);
			ButtonAdapter subAdapter = getOrCreateAdapter(buttonData, buttonData.getSubOptions());

			if (subAdapter != null) {
				// Sub-adapters inherit the bar adapter's own click listener only when no
				// layout-wide listener was set through setOnClickListener.
				if (buttonClickListener == null && adapter.getClickListener() != null
						&& subAdapter.getClickListener() == null) {
					subAdapter.setClickListener(adapter.getClickListener());
				}
				if (subAdapter.getDividerDecoration() == null && dividerDecoration != null) {
					subAdapter.setDividerDecoration(dividerDecoration);
				}
				if (subAdapter.getIconTint() == null && iconTint != null) {
					subAdapter.setIconTint(iconTint);
				}
			}
		}
	}

	/**
	 * Update the recycler views owned by this control to have the correct span count.
	 */
	private void updateSpanCounts() {
		if (barView instanceof RecyclerView
				&& ((RecyclerView) barView).getLayoutManager() instanceof GridLayoutManager) {
			((GridLayoutManager) ((RecyclerView) barView).getLayoutManager()).setSpanCount(gridColumns);
		}

		// Every drawer sub view with a grid gets the same column count as the bar.
		for (int i = 0; i < drawerContainer.getChildCount(); i++) {
			View child = drawerContainer.getChildAt(i);

			if (child instanceof RecyclerView && ((RecyclerView) child).getLayoutManager()
					instanceof GridLayoutManager) {
				((GridLayoutManager) ((RecyclerView) child).getLayoutManager()).setSpanCount(gridColumns);
			}
		}
	}

	/**
	 * Check if the drawer is enabled. This checks the selection handler of
	 * the bar adapter.
	 *
	 * @return True if the selection handler of the default bar adapter is enabled,
	 * false otherwise
	 */
	public boolean isDrawerEnabled() {
		ButtonAdapter adapter = getBarDefaultAdapter();

		if (adapter == null) {
			return false;
		}

		return adapter.getSelectionHandler().isOpen();
	}

	/**
	 * Clear the selected option in the bar.
	 */
	public void clearSelection() {
		ButtonAdapter adapter = getBarDefaultAdapter();

		if (adapter == null) {
			return;
		}

		adapter.getSelectionHandler().close();
	}

	/**
	 * Saved state of the drawer: animation provider, child hierarchy states and button data.
	 */
	static class DrawerSavedState extends BaseSavedState {
		public static final Parcelable.ClassLoaderCreator<DrawerSavedState> CREATOR
				= new Parcelable.ClassLoaderCreator<DrawerSavedState>() {
			@Override
			public DrawerSavedState[] newArray(int size) {
				return new DrawerSavedState[size];
			}

			@Override
			public DrawerSavedState createFromParcel(Parcel in, ClassLoader loader) {
				return new DrawerSavedState(in, loader);
			}

			@Override
			public DrawerSavedState createFromParcel(Parcel in) {
				// Without a given loader, this class's loader is used for the nested parcelables.
				return new DrawerSavedState(in, DrawerSavedState.class.getClassLoader());
			}
		};

		/**
		 * The set of hierarchy states to be restored in this saved state. These
		 * states are parcelable.
		 */
		SparseArray hierarchyStates;

		/**
		 * The list of buttons that is restored when we rebuild the <b>default</b> adapter
		 */
		List<ButtonData> buttonDataList;

		/**
		 * The animation provider that the drawer is currently using
		 */
		AnimationProvider animationProvider;

		DrawerSavedState(Parcelable in) {
			super(in);
		}

		private DrawerSavedState(Parcel in, ClassLoader loader) {
			super(in);

			// The read order must match the write order in writeToParcel: provider, hierarchy
			// states, button list.
			animationProvider = in.readParcelable(loader);
			hierarchyStates = in.readSparseArray(loader);
			buttonDataList = new ArrayList<ButtonData>();
			in.readList(buttonDataList, loader);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeParcelable(animationProvider, flags);
			out.writeSparseArray(hierarchyStates);
			out.writeList(buttonDataList);
		}
	}

	/**
	 * Delegate the sync step to the selection handler.
	 * <p>
	 * This waits to restore the selection information
	 * until the RecyclerView has its layout complete.
	 */
	private class SelectionSyncListener implements ViewTreeObserver.OnGlobalLayoutListener {
		// The ID of the selections we want to sync
		private int buttonId;
		// The selection state we need to restore
		private boolean selected;
		// The adapter whose buttons are synced
		private ButtonAdapter adapter;
		// The owner of the buttons to be synced
		private RecyclerView recyclerView;

		private boolean restoreSelection() {
			// The lookup is by stable item id, which RecyclerView only resolves when the adapter
			// has stable ids.
			RecyclerView.ViewHolder holder = recyclerView.findViewHolderForItemId(buttonId);

			// If we couldn't sync the holder directly
			// then return false to continue deeper into the sync tree
			if(holder == null){
				// False sends onGlobalLayout on to search the sub-option views.
				return false;
			}

			// Either we are already in the right state
			// or all sub views are already selected
			// no action required
			if(holder.itemView.isSelected() == selected){
				return true;
			}

			// Refresh this buttons selected state
			adapter.getSelectionHandler().onButtonSelected(holder.itemView, adapter.getButtonData(holder.getAdapterPosition()), null);
			return true;
		}

		private void restoreChildSelections() {
			// Grab the button data adapter and iterate over all of the children
			for(ButtonData parent : adapter.getButtonDataList()) {
				ButtonAdapter parentAdapter = parent.getSubOptionsAdapter();

				if (parentAdapter == null) {
					continue;
				}

				// If we can't find the parent, continue
				RecyclerView.ViewHolder parentHolder = recyclerView.findViewHolderForItemId(parent.getId());

				if (parentHolder == null) {
					continue;
				}

				// If the sub option view is not a RecyclerView, there is nothing to do here
				View parentView = parentAdapter.getView();

				if(!(parentView instanceof RecyclerView)) {
					continue;
				}

				// If we can acquire the child view holder
				RecyclerView.ViewHolder childHolder = ((RecyclerView)parentView).findViewHolderForItemId(buttonId);

				if(childHolder == null){
					continue;
				}

				// Either we are already in the correct state, or we are in an invalid state
				// and we can't do anything now
				if(childHolder.itemView.isSelected() == selected) {
					// Once one child already has the wanted state, the remaining parents are not
					// checked.
					break;
				}

				// Refresh this buttons selected state
				adapter.getSelectionHandler().onButtonSelected(parentHolder.itemView, parent, childHolder.itemView);
			}
		}

		@Override
		public void onGlobalLayout() {
			// Cleanup our listener
			recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

			// Check if the top level view was selected
			if(restoreSelection()){
				return;
			}

			// Otherwise iterate over all the children
			restoreChildSelections();
		}
	}
}
