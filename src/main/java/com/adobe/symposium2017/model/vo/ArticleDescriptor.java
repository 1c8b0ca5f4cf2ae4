package com.adobe.symposium2017.model.vo;

import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.articlemodel.LayoutType;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.articlemodel.parser.ContentStackAsset;
import com.adobe.symposium2017.model.Tile;
import com.adobe.symposium2017.model.enums.Orientation;
import com.adobe.symposium2017.utils.Version;

import java.util.List;

/**
 * Descriptor for an article. Contains the parsed data of the article.
 */
public class ArticleDescriptor extends DynamicContentDescriptor {
	/**
	 * Boxed fields stay null until the parser sets them, so null means absent rather than false or
	 * zero.
	 */
	public Boolean hideFromBrowsePage = null;
	public String accessState = null;
	public Boolean includeInHome = null;
	public Boolean isFitToScreen = null;
	public Integer pages = null;
	public List<Tile> tiles = null;
	public LayoutType layoutPolicy = null;
	public Boolean isSmoothscrolling = null;
	public Version formatVersion = null;
	public List<ContentStackAsset> assets = null; //Holds the assets for the article
	public List<Overlay> overlays = null;
	public Dimension dimensions = null;
	/**
	 * Unlike its neighbours, this starts at false rather than null.
	 */
	public Boolean isParsed = false; //flag to check if the article has already been parsed
	
	public String articleText = null;
	public Orientation orientation = null;
	
	/**
	 * Null means the format flags have not been determined yet.
	 */
	public Boolean isLegacyFolioFormat = null;
	public Boolean isMigrated = null;
	public Boolean isServedFromPhoneGap = null;
	
}
