/*
 * Pairs one Tile with a mutable load state that starts at NONE; callers read and change the state,
 * which the helper never alters itself.
 */
package com.adobe.symposium2017.collectionview.controller;

import com.adobe.symposium2017.model.Tile;

public class FixedLayoutTileHelper
{
    public final Tile tile;

    public enum TileLoadState
    {
        NONE,
        TILE_ASSETS_AND_OVERLAYS,
    }

    private TileLoadState _loadState = TileLoadState.NONE;

    public FixedLayoutTileHelper(Tile tile)
    {
        this.tile = tile;
    }

    public TileLoadState getLoadState()
    {
        return _loadState;
    }

    public void setLoadState(TileLoadState loadState)
    {
        _loadState = loadState;
    }
}
