/*
 * Maps a model entity to the versioned JSON media type string for its kind. getMimeType checks the
 * entity's type against a fixed chain of instanceof tests and returns the constant of the first
 * match. It splits collections by isSearch, and it logs an error and returns null when nothing
 * matches.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Banner;
import com.adobe.symposium2017.model.CardTemplate;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.model.Layout;
import com.adobe.symposium2017.model.Publication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class is responsible for providing versioned mime types for entities (e.g. view, article, etc).
 */
@Singleton
public class VersionedEntityMimeTypes {

	/**
	 * Each value ends in a version parameter after the semicolon. getMimeType never returns
	 * VIEW_ELEMENTS, PRODUCT_IDS or SEARCH_ELEMENTS.
	 */
	public static String PUBLICATION = "application/vnd.adobe.publication+json; version=1";
	public static String VIEW = "application/vnd.adobe.view+json; version=2";
	public static String VIEW_ELEMENTS = "application/vnd.adobe.viewelements+json; version=2";
	public static String LAYOUT = "application/vnd.adobe.layout+json; version=1";
	public static String ARTICLE = "application/vnd.adobe.article+json; version=2";
	public static String PRODUCT_IDS = "application/vnd.adobe.productids+json; version=1";
	public static String BANNER = "application/vnd.adobe.banner+json; version=1";
	public static String DYNAMIC_BANNER = "application/vnd.adobe.dynamicbanner+json; version=1";
	public static String CARD_TEMPLATE = "application/vnd.adobe.cardtemplate+json; version=1";
	public static String SEARCH = "application/vnd.adobe.search+json; version=2";
	public static String SEARCH_ELEMENTS = "application/vnd.adobe.searchelements+json; version=2";

	@Inject
	public VersionedEntityMimeTypes() {
	}

	/**
	 * The first instanceof test that passes decides the result, so moving a branch changes the
	 * answer for any type that extends more than one listed class. For example, a Collection whose
	 * isSearch() is true yields SEARCH, and any other Collection yields VIEW.
	 */
	public String getMimeType(Entity entity) {
		String mimeType = null;
		if (entity instanceof Publication) {
			mimeType = PUBLICATION;
		}
		else if (entity instanceof Collection) {
			// The cast is safe because the instanceof check above already passed. Search
			// collections get the search media type, not the view one.
			if (((Collection)entity).isSearch()) {
				mimeType = SEARCH;
			}
			else {
				mimeType = VIEW;
			}
		}
		else if (entity instanceof Layout) {
			mimeType = LAYOUT;
		}
		else if (entity instanceof Article) {
			mimeType = ARTICLE;
		}
		else if (entity instanceof Banner) {
			mimeType = BANNER;
		}
		else if (entity instanceof DynamicBanner) {
			mimeType = DYNAMIC_BANNER;
		}
		else if (entity instanceof CardTemplate) {
			mimeType = CARD_TEMPLATE;
		}
		else {
			// A null entity also lands here, because instanceof is false for null. The ternary
			// keeps null from being dereferenced, so the log gets null instead of a class name.
			DpsLog.e(DpsLogCategory.MODEL, "Entity mimetype not found: %s", entity == null ? null : entity.getClass().getSimpleName());
		}
		// The result stays null when no branch matched, so callers must handle a null media type.
		return mimeType;
	}
}
