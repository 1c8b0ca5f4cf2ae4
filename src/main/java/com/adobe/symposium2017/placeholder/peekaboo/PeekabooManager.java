package com.adobe.symposium2017.placeholder.peekaboo;

import android.content.Context;

import com.adobe.symposium2017.collectionview.controller.AbstractEntityViewController;
import com.adobe.symposium2017.collectionview.view.CollectionView;
import com.adobe.symposium2017.utils.PreferencesService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per object graph, built by its inject adapter from the Context and
 * PreferencesService bound there.
 */
@Singleton
public class PeekabooManager {

    private final Context _context;
    private final PreferencesService _preferencesService;

    /**
     * Maps a collection view to its controller, and a view controller back to its collection view.
     */
    private Map<CollectionView, PeekabooController> _collectionViewMap;
    private Map<AbstractEntityViewController, CollectionView> _viewControllerMap;

    @Inject
    public PeekabooManager(Context context, PreferencesService preferencesService) {
        _context = context;
        _preferencesService = preferencesService;

        _collectionViewMap = new HashMap<>();
        _viewControllerMap = new HashMap<>();
    }
}
