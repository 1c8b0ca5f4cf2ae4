package com.adobe.symposium2017.collectionview.drawer;

/**
 * Class encapsulating a drawer menu item.
 */
public class DrawerMenuItem {

    /**
     * Enum specifying the types of a drawer menu item.
     */
    public enum ItemType {
        /**
         * Adapter view types: DIVIDER is 1, BRANDING_IMAGE is 2, and all others are 0.
         */
        BRANDING_IMAGE, COLLECTION_ELEMENT, SIGN_IN, SETTINGS, MY_PROJECTS, DIVIDER, TEST_ACTIVITY
    }

    public final ItemType type;
    /**
     * Depends on type: a CollectionElement for COLLECTION_ELEMENT, the AuthenticationModel for
     * SIGN_IN, the logo href for BRANDING_IMAGE, otherwise null. Holders cast it by type.
     */
    public final Object extra;

    /**
     * Construct a drawer menu item.
     * @param type The type of the drawer item.
     * @param extra Optional data associated with the item.
     */
    public DrawerMenuItem(final ItemType type, final Object extra) {
        this.type = type;
        this.extra = extra;
    }

    /**
     * Construct a drawer menu item without a data object.
     *
     * @param type The type of the drawer item.
     */
    public DrawerMenuItem(final ItemType type) {
        this.type = type;
        this.extra = null;
    }
}
