package com.adobe.symposium2017.model;

import android.util.DisplayMetrics;

import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.browseview.utils.CardTemplateDistiller;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.vo.CardTemplateDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.persistence.ModelObjectCache;
import com.adobe.symposium2017.persistence.PersistenceManager;
import com.adobe.symposium2017.persistence.Persistent;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParserException;
import com.adobe.symposium2017.utils.ModificationKey;
import com.adobe.symposium2017.utils.PrimitiveUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Describes properties of a template to be used to layout a specific position in a card matrix
 */
@DatabaseTable
public class CardTemplate extends Entity<CardTemplate> implements Persistent {
    /**
     * Layout names a card may use; parse maps the template's layout string onto one of these.
     */
    public enum CardBlueprint {
        IMAGE_ON_TOP,
        IMAGE_ON_LEFT,
        IMAGE_ON_RIGHT,
        FULL_IMAGE,
        METADATA_ONLY,
        ;

        /**
         * Unknown strings are logged and yield null, so callers must handle a null blueprint. A
         * null argument throws NullPointerException, because equals is called on it.
         */
        public static CardBlueprint parse(String layout) {
            CardBlueprint result = null;
            if (layout.equals("no-image")) {
                result = METADATA_ONLY;
            }
            else if (layout.equals("full-image")) {
                result = FULL_IMAGE;
            }
            else if (layout.equals("image-top")) {
                result = IMAGE_ON_TOP;
            }
            else if (layout.equals("image-left")) {
                result = IMAGE_ON_LEFT;
            }
            else if (layout.equals("image-right")) {
                result = IMAGE_ON_RIGHT;
            }
            else {
                DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Layout Specified: " + layout);
            }
            return result;
        }
    }

    /**
     * Side keys for the borders, margins and padding maps.
     */
    public enum Layout {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    /**
     * Created on the first getDao call and reused for every later call.
     */
    static Dao<CardTemplate, String> _dao = null;
    @Inject
    static PersistenceManager _persistenceManager;

    /**
     * Starts false; only the descriptor constructor sets it to true.
     */
    private AtomicBoolean _hasLoadedPublication = new AtomicBoolean(false);
    /**
     * The column is unique, so every row needs its own index; the descriptor constructor draws one
     * from getNextIndex.
     */
    @DatabaseField(columnName = "index", unique = true) private int _index;
    @DatabaseField(columnName = "width") private int _width;
    @DatabaseField(columnName = "height") private int _height;
    @DatabaseField(columnName = "cardBlueprint") private CardBlueprint _blueprint;
    @DatabaseField(columnName = "backgroundColor") private int _backgroundColor;
    @DatabaseField(columnName = "borders", dataType = DataType.SERIALIZABLE) private HashMap<Layout,
            CardTemplateDescriptor.Border> _borders;
    @DatabaseField(columnName = "margins", dataType = DataType.SERIALIZABLE) private HashMap<Layout, String> _margins;
    @DatabaseField(columnName = "padding", dataType = DataType.SERIALIZABLE) private HashMap<Layout, String> _padding;
    @DatabaseField(columnName = "image", dataType = DataType.SERIALIZABLE) private CardTemplateDescriptor.TemplateImage _image;
    @DatabaseField(columnName = "metadataGroup", dataType = DataType.SERIALIZABLE)  private CardTemplateDescriptor
            .MetadataGroup _metadataGroup;

    /**
     * -1 means the rows have not been read yet. The first getNextIndex call replaces it with one
     * more than the highest stored index.
     */
    private static int _count = -1;
    public static final Object DATABASE_LOCK = new Object();

    @Inject EntityDeliveryServiceParser _entityParser;

    /**
     * ORMLite and the injection adapter both use this constructor. The object starts marked as
     * persisted, so it only needs saving once updateWith changes something.
     */
    public CardTemplate() {
        super();
        _persisted.set(true);

    }

    public CardTemplate(CardTemplateDescriptor desc) {
        super(desc);

        // If numbering fails, the error is only logged, _index keeps its default 0, and
        // construction continues.
        try {
            _index = getNextIndex();
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to generate new unique CardTemplate index");
        }
        _width = PrimitiveUtils.safeAssign(desc.width);
        _height = PrimitiveUtils.safeAssign(desc.height);
        _blueprint = desc.blueprint;
        _backgroundColor = PrimitiveUtils.safeAssign(desc.backgroundColor);
        _borders = desc.borders;
        _margins = desc.margins;
        _padding = desc.padding;
        _image = desc.image;
        _metadataGroup = desc.metadataGroup;

        _hasLoadedPublication.set(true);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        // This registers this instance in the DAO's object cache under its id. The cast assumes
        // that cache is a ModelObjectCache; any other cache type throws ClassCastException.
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(CardTemplate.class, getId(), this);
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a CardTemplate to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "CardTemplate";
    }

    /**
     * Convert a JSON stream into the intermediate EntityDescriptor class.
     * @param json A Json entity
     * @return EntityDescriptor - An class representing the Json entity
     * @throws com.adobe.symposium2017.utils.EntityDeliveryServiceParserException
     */
    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseCardTemplate(json);
    }

    /**
     * Compares every field against the descriptor and applies the changed values.
     * @return A list of PropertyChange objects if models of this entity are to be notified
     */
    @Override
    public List<PropertyChange<CardTemplate>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc,
                                                         boolean suppressChangeSignal) {
        // Any other descriptor type is rejected before the lock is taken.
        if (!(desc instanceof CardTemplateDescriptor)) {
            throw new IllegalArgumentException("You must provide a CardTemplateDescriptor to update a CardTemplate");
        }
        CardTemplateDescriptor ctd = (CardTemplateDescriptor) desc;

        _writeLock.lock();

        // Passing true stops the base class from signalling, so the base changes and the changes
        // below go out as one list.
        List<PropertyChange<CardTemplate>> changeList = super.updateWith(key, caller, desc, true);
        try {
            // Scalar fields count as changed only when the descriptor supplies a value that
            // differs. A null in the descriptor leaves the current value in place.
            if (ctd.width != null && !ctd.width.equals(_width)) {
                changeList.add(new PropertyChange<>(this, "width", _width, ctd.width, caller));
                _width = ctd.width;
            }
            if (ctd.height != null && !ctd.height.equals(_height)) {
                changeList.add(new PropertyChange<>(this, "height", _height, ctd.height, caller));
                _height = ctd.height;
            }
            if (ctd.blueprint != null && !ctd.blueprint.equals(_blueprint)) {
                changeList.add(new PropertyChange<>(this, "cardBlueprint", _blueprint, ctd.blueprint, caller));
                _blueprint = ctd.blueprint;
            }
            if (ctd.backgroundColor != null && !ctd.backgroundColor.equals(_backgroundColor)) {
                changeList.add(new PropertyChange<>(this, "backgroundColor", _backgroundColor, ctd.backgroundColor,
                        caller));
                _backgroundColor = ctd.backgroundColor;
            }
            // Object fields are replaced and reported whenever the descriptor supplies them, even
            // when the new value equals the old one.
            if (ctd.borders != null) {
                changeList.add(new PropertyChange<>(this, "borders", _borders, ctd.borders, caller));
                _borders = ctd.borders;
            }
            if (ctd.margins != null) {
                changeList.add(new PropertyChange<>(this, "margins", _margins, ctd.margins, caller));
                _margins = ctd.margins;
            }
            if (ctd.padding != null) {
                changeList.add(new PropertyChange<>(this, "padding", _padding, ctd.padding, caller));
                _padding = ctd.padding;
            }
            if (ctd.image != null) {
                changeList.add(new PropertyChange<>(this, "image", _image, ctd.image, caller));
                _image = ctd.image;
            }
            if (ctd.metadataGroup != null) {
                changeList.add(new PropertyChange<>(this, "metadataGroup", _metadataGroup, ctd.metadataGroup, caller));
                _metadataGroup = ctd.metadataGroup;
            }
            // Any change, including one found by the base class, marks the entity as needing to be
            // saved.
            if (!changeList.isEmpty()) {
                _persisted.set(false);
            }
        }
        finally {
            // The lock is released before dispatching, so listeners run without holding the write
            // lock.
            _writeLock.unlock();
            // Nothing is dispatched when there are no changes or when the caller asked for no
            // signal; the list is returned either way.
            if (!changeList.isEmpty() && !suppressChangeSignal) {
                _changedSignal.dispatch(changeList);
            }
        }
        return changeList;
    }

    public int getIndex() {
        return _index;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    /**
     * Returns null for a side missing from the map. A template whose margins were never set throws
     * NullPointerException here.
     */
    public String getMargin(Layout margin) {
        return _margins.get(margin);
    }

    public String getPadding(Layout padding) {
        return _padding.get(padding);
    }

    public CardBlueprint getBlueprint() {
        return _blueprint;
    }

    public int getBackgroundColor() {
        return _backgroundColor;
    }

    public CardTemplateDescriptor.Border getBorder(Layout side) {
        return _borders.get(side);
    }

    public CardTemplateDescriptor.TemplateImage getImage() {
        return _image;
    }

    public CardTemplateDescriptor.MetadataGroup getMetadataGroup() {
        return _metadataGroup;
    }

    @Override
    protected Dao<CardTemplate, String> getInternalDao() throws SQLException {
        return CardTemplate.getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

    /**
     * Static injection must have set _persistenceManager before the first call.
     */
    public static Dao<CardTemplate, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(CardTemplate.class, "CardTemplate");
        }
        return _dao;
    }

    /**
     * Indices continue on from the highest stored index. With 7 as the highest, the first call
     * returns 8 and the next returns 9. The class-level synchronization keeps two callers from
     * getting the same number.
     */
    public static synchronized int getNextIndex() throws SQLException {
        if (_count == -1) {
            // The query reads the database, so it runs under the same lock this entity hands out
            // through getDatabaseLock.
            synchronized (CardTemplate.DATABASE_LOCK) {
                CardTemplate last = CardTemplate.getDao().queryBuilder().orderBy("index", false).queryForFirst();
                _count = last == null ? 0 : last.getIndex() + 1;
            }
        }
        return _count++;
    }

    public enum TextAlignment {
        LEFT,
        CENTER,
        RIGHT;

        /**
         * Unknown strings are logged and yield null; a null argument throws NullPointerException.
         */
        public static TextAlignment parse(String align) {
            TextAlignment result = null;
            if (align.equals("left")) {
                result = LEFT;
            }
            else if (align.equals("center")) {
                result = CENTER;
            }
            else if (align.equals("right")) {
                result = RIGHT;
            }
            else {
                DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Text Alignment: " + align);
            }
            return result;
        }
    }

    public enum GroupAlignment {
        TOP,
        CENTER,
        BOTTOM,
        ;

        /**
         * The input string "middle" maps to CENTER. Unknown strings are logged and yield null.
         */
        public static GroupAlignment parse(String align) {
            GroupAlignment result = null;
            if (align.equals("top")) {
                result = TOP;
            }
            else if (align.equals("middle")) {
                result = CENTER;
            }
            else if (align.equals("bottom")) {
                result = BOTTOM;
            }
            else {
                DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Metadata Alignment: " + align);
            }
            return result;
        }
    }

    // Distilled templates, keyed by the matrix hash code and the dimension
    private Map<String, DistilledCardTemplate> _distilledCache = new HashMap<>();

    /**
     * Check to see if this template has already been distilled
     * @param matrix View's current border matrix
     * @param dimension Width or height template is being used in
     * @return Distilled template has already been distilled in this context
     */
    public boolean hasDistilled(CardMatrix matrix, Dimension dimension) {
        // The key combines the matrix hashCode with the dimension, so two matrices with equal hash
        // codes share one entry.
        return _distilledCache.containsKey(matrix.hashCode() + "_" + dimension);
    }

    /**
     * Return a distilled template (box model)
     * @param matrix View's current border matrix
     * @param dimension Width or height template is being used in
     * @return The template distilled in this context, or null if there is none
     */
    public DistilledCardTemplate getDistilled(CardMatrix matrix, Dimension dimension) {
        return _distilledCache.get(matrix.hashCode() + "_" + dimension);
    }

    /**
     * Distill a template given sizes and coordinates of a card
     * @param distilled DistilledCardTemplate to fill
     * @param cellWidth Physical width of cell
     * @param cellHeight Physical height of cell
     * @param margin Card margin
     * @param gutter Gutter between cards
     * @param numColumns Number of view columns
     * @param displayMetrics Device display metrics
     * @param matrix View's current border matrix
     * @param dimension Width or height template is being used in
     */
    public void distill(DistilledCardTemplate distilled, int cellWidth, int cellHeight, int margin, int gutter, int
            numColumns, DisplayMetrics displayMetrics, CardMatrix matrix, Dimension dimension) {
        // A shell template is only logged. Nothing is distilled or cached, so hasDistilled stays
        // false for it.
        if (isShell()) {
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, getName() + " [" + getId() + "] Attempting to distill shell template!");
        }
        else {
            CardTemplateDistiller.distill(distilled, this, cellWidth, cellHeight, margin, gutter, numColumns,
                    displayMetrics);
            // The caller's object itself is cached, not a copy, so later changes to it show
            // through getDistilled.
            _distilledCache.put(matrix.hashCode() + "_" + dimension, distilled);
        }
    }
}
