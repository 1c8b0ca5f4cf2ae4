package com.adobe.symposium2017.collectionview.controller;

import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Describes what a collection fragment loads: how the element is found (the type) and the data
 * that type needs. It travels as the "load_at" intent extra and fragment argument.
 */
public class LoadAt implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Type {
        LOAD_VIA_TOP_LEVEL_CONTENT,
        LOAD_VIA_ELEMENT_ID_DIRECT,
        LOAD_VIA_ELEMENT_ID_INDIRECT,
        LOAD_VIA_FIND_ELEMENT,
        LOAD_VIA_GET_ENTITY,
        LOAD_VIA_LOCAL_CACHE,
        LOAD_VIA_SEARCH,
        LOAD_VIA_SEARCH_RESULT,
        LOAD_VIA_SIDELOADING,
        LOAD_VIA_PHONEGAP_SERVER
    }

    /** The kind of entity a search result target is. */
    public enum TargetType {
        VIEW,
        ARTICLE
    }

    /** A named child to focus once the element is loaded. */
    public static class Target implements Serializable {
        private static final long serialVersionUID = 1L;
        public final TargetType type;
        public final String name;

        public Target(TargetType type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    private final Type _type;
    private int _collectionElementId = -1;
    /** The drawer (top level) element of the context this was created from, if any. */
    private Integer _topLevelCollectionElementId = null;
    private String _publicationId = null;
    private ArrayList<String> _sideloadDirs = null;
    private String _phonegapServer = null;
    /** Not serializable; only used by the activity that parsed the intent. */
    private transient ArrayList<ArticleDescriptor> _articleDescriptors = null;
    private String _searchString = null;
    private Target _childTarget = null;

    public LoadAt(Type type, int collectionElementId) {
        _type = type;
        _collectionElementId = collectionElementId;
    }

    /**
     * Also keeps the publication and the drawer element of the given context, so the new fragment
     * stays in the same tree.
     */
    public LoadAt(Type type, int collectionElementId, CollectionContext context) {
        this(type, collectionElementId);
        if (context != null) {
            _topLevelCollectionElementId = context.getDrawerCollectionElement().getId();
            if (context.getPublication() != null) {
                Publication publication = context.getPublication().getCurrent();
                _publicationId = publication != null ? publication.getId() : null;
            }
        }
    }

    public LoadAt(Type type, ArrayList<String> sideloadDirs) {
        _type = type;
        _sideloadDirs = sideloadDirs;
    }

    public LoadAt(Type type, String phonegapServer, ArrayList<ArticleDescriptor> articleDescriptors) {
        _type = type;
        _phonegapServer = phonegapServer;
        _articleDescriptors = articleDescriptors;
    }

    public LoadAt(Type type, String searchString, Target childTarget) {
        _type = type;
        _searchString = searchString;
        _childTarget = childTarget;
    }

    public Type getType() {
        return _type;
    }

    public int getCollectionElementId() {
        return _collectionElementId;
    }

    public void setCollectionElementId(int collectionElementId) {
        _collectionElementId = collectionElementId;
    }

    public Integer getTopLevelCollectionElementId() {
        return _topLevelCollectionElementId;
    }

    public String getPublicationId() {
        return _publicationId;
    }

    public ArrayList<String> getSideloadDirs() {
        return _sideloadDirs;
    }

    public String getPhonegapServer() {
        return _phonegapServer;
    }

    public ArrayList<ArticleDescriptor> getArticleDescriptors() {
        return _articleDescriptors;
    }

    public String getSearchString() {
        return _searchString;
    }

    public Target getChildTarget() {
        return _childTarget;
    }

    @Override
    public String toString() {
        return "LoadAt(" + _type + ", id=" + _collectionElementId + ", tlc=" + _topLevelCollectionElementId
                + ", search=" + _searchString + ")";
    }
}
