package com.adobe.symposium2017.collectionview.drawer;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.chrome.DrawerMenuItemView;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.joins.CollectionElement;

/**
 * Viewholder class for an item in the left drawer menu.
 */
public class DrawerItemHolder extends RecyclerView.ViewHolder {

    private DrawerMenuItem _menuItem;
    private Runnable _navTo;
    private CollectionActivity _activity;
    private boolean _isSelected = false;
    private Selector<CollectionElement> _selector;
    private DrawerMenuItemView _itemView;

    /**
     * Construct a RecyclerView.ViewHolder.
     * @param itemView The view for the menu item
     * @param selector A selector object used to handle the selection of items in the list. The
     *                 DrawerAdapter owns the selector and all the holders will point to the
     *                 same instance.
     * @param activity The activity that hosts the parent list.
     */
    public DrawerItemHolder(
            final View itemView,
            final Selector<CollectionElement> selector,
            final CollectionActivity activity) {
        super(itemView);
        _selector = selector;
        _activity = activity;
        // Holders built from a plain View (dividers, branding image) have no menu view, so select
        // and deselect change only the flag.
        _itemView = null;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Construct a RecyclerView.ViewHolder.
     * @param itemView The view for the menu item
     * @param selector A selector object used to handle the selection of items in the list. The
     *                 DrawerAdapter owns the selector and all the holders will point to the
     *                 same instance.
     * @param activity The activity that hosts the parent list.
     */
    public DrawerItemHolder(
            final DrawerMenuItemView itemView,
            final Selector<CollectionElement> selector,
            final CollectionActivity activity) {
        super(itemView);
        _selector = selector;
        _activity = activity;
        _itemView = itemView;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Bind the data for the menu item supplied to the view of this viewholder.
     * @param menuItem The menu item data
     */
    public void bindMenuItem(final DrawerMenuItem menuItem) {
        // Save the menu item
        _menuItem = menuItem;

        // Create the "on click" callback
        _navTo = new Runnable() {
            @Override
            public void run() {
                _activity.onDrawerItemSelected(_menuItem);
            }
        };

        // Set up the view's onClick handler
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted rather than run directly, so navigation happens after the click handler
                // has returned.
                itemView.post(_navTo);
            }
        });

        // Set the view text based on the type of item and the current selection.
        switch (menuItem.type) {
            case COLLECTION_ELEMENT: {
                // Text-setting cases require itemView to be a TextView; the casts throw otherwise.
                final CollectionElement element = (CollectionElement)menuItem.extra;
                if (element != null) {
                    ((TextView)itemView).setText(
                            getContentElementText(element.getContentElement()));
                    // Selection is re-evaluated on each bind, so a recycled holder does not keep a
                    // stale highlight.
                    if (_selector.isSelected(element)) {
                        select();
                    } else {
                        deselect();
                    }
                }
                break;
            }

            case SIGN_IN: {
                final AuthenticationModel authModel = (AuthenticationModel)menuItem.extra;
                if (authModel.isSignedIn()) {
                    ((TextView)itemView).setText(itemView.getResources().getText(R.string.menu_sign_out));
                } else {
                    ((TextView)itemView).setText(itemView.getResources().getText(R.string.menu_sign_in));
                }
                // Non-element items are always shown deselected.
                deselect();
                break;
            }

            case SETTINGS:
                ((TextView)itemView).setText(itemView.getResources().getText(R.string.menu_settings));
                deselect();
                break;

            case TEST_ACTIVITY:
                ((TextView)itemView).setText("Test Activity");
                deselect();
                break;

            case MY_PROJECTS:
                deselect();
                break;

            default:
                // Must follow setOnClickListener, which makes a view clickable. Dividers and the
                // branding image end up not clickable.
                itemView.setClickable(false);
                break;
        }
    }

    /**
     * Fallback order: short title, then title, then a type-specific string, then "". Example: a
     * blank short title with title "News" gives "News".
     */
    private String getContentElementText(final ContentElement content) {
        String s = "";
        if (content.getShortTitle() != null && !content.getShortTitle().isEmpty()) {
            s = content.getShortTitle();
        } else if (content.getTitle() != null && !content.getTitle().isEmpty()) {
            s = content.getTitle();
        } else {
            if (content instanceof Article) {
                s = itemView.getResources().getText(R.string.menu_article_fallback).toString();
            } else if (content instanceof Collection) {
                s = itemView.getResources().getText(R.string.menu_collection_fallback).toString();
            }
            // else s is best left as empty string
        }
        return s;
    }

    /**
     * Set this view in a selected state. This will happen to all the views if the
     * selection changes.
     */
    public void select() {
        // Colours change only on a state transition. A new holder starts deselected, so deselect()
        // on it keeps the inflated default colour.
        if (!_isSelected) {
            _isSelected = true;
            // Get the selected color from resources
            if (_itemView != null) {
                _itemView.setSelectedWithDefault(ContextCompat.getColor(itemView.getContext(), R.color.menu_selected_item_background));
            }
        }
    }

    /**
     * Set this view in the default (not selected) state. This typically happens as the result
     * of a change in the selection.
     */
    public void deselect() {
        if (_isSelected) {
            _isSelected = false;
            // Get the deselected color from resources
            if (_itemView != null) {
                _itemView.setDeselectedWithDefault(ContextCompat.getColor(itemView.getContext(), R.color.menu_background));
            }
        }
    }
}
