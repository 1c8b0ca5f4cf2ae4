package com.adobe.symposium2017.collectionview.controller;

import android.graphics.Rect;
import android.net.Uri;

import com.adobe.symposium2017.articlemodel.HtmlAsset;
import com.adobe.symposium2017.articlemodel.LayoutType;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.ArticleScrollPosition;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.Tile;
import com.adobe.symposium2017.model.enums.AccessState;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.vo.DynamicContentManifestDescriptor;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A single shared instance. The two collaborators are field-injected after the empty constructor
 * runs, so they are null until injection has finished.
 */
@Singleton
public class ArticleViewUtils {

    @Inject NetworkUtils _networkUtils;
    @Inject BackgroundExecutor _executor;

    @Inject
    public ArticleViewUtils() {
    }

    // TODO use database records instead of File.listFiles?
    public enum DirectoryType {
        ARTICLE_COLLECTION,
        FOLIO_ARTICLE,
        JUPITER_ARTICLE,
        NONE
    }

    /**
     * The Jupiter checks run first, and passing either check is enough.
     */
    public boolean isHtmlArticle(ContentElement<?> article) {
        return isJupiterHtmlArticle(article) || isLegacyHtmlArticle(article);
    }

    public boolean isJupiterHtmlArticle(ContentElement<?> article) {
        // Anything that is not an Article, including null, never counts as a Jupiter HTML article.
        if (article instanceof Article) {
            final Article candidate = (Article) article;
            // If this is a PhoneGap URL it doesn't have a manifest, so we have to rely on a server
            // side hint.
            if (candidate.isServedFromPhoneGap()) {
                return true;
            }

            DynamicContentManifestDescriptor manifest = candidate.getManifest();
            if (manifest != null && manifest.isHtmlIndexType()) {
                return true;
            }
        }

        return false;
    }

    public boolean isLegacyHtmlArticle(ContentElement<?> article) {
        if (article instanceof Article) {
            List<Tile> tiles = ((Article) article).getTiles();
            // The article must have exactly one tile and that tile must hold an HtmlAsset. An
            // article with more tiles is not legacy even if one of them is HTML.
            if (tiles != null && tiles.size() == 1 && tiles.get(0).content instanceof HtmlAsset) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the URI of an HTML DynamicContent that should be loaded in an ArticleWebView.
     *
     * The HTML content may be retrieved in multiple ways:
     * - may be the content href of an article served from PhoneGap
     * - may be the HTML index file named by the manifest, relative to the content root
     * - may be contained in a legacy HTML article, specified by a single HtmlAsset
     *
     * @param dynamicContent The dynamic content that has an HTML URI.
     * @return The URI of an HTML DynamicContent that should be loaded in an ArticleWebView, or null
     */
    public Uri getDynamicContentHtmlUri(DynamicContent dynamicContent) {
        // If this is a PhoneGap URL it doesn't have a manifest, so we have to rely on a server side
        // hint.
        if (dynamicContent instanceof Article && ((Article)dynamicContent).isServedFromPhoneGap()) {
            // This runs before the manifest lookup because a PhoneGap article has no manifest. Its
            // content href is parsed as it stands and is not resolved against the root.
            return Uri.parse(dynamicContent.getContentHref());
        }

        final DynamicContentManifestDescriptor manifest = dynamicContent.getManifest();
        if (manifest != null && "text/html".equals(manifest.indexType)) {
            // The manifest's index href is relative to the content root.
            final File staticHomeFile = new File(dynamicContent.getRoot(), manifest.indexHRef);
            return Uri.fromFile(staticHomeFile);
        }

        if (dynamicContent instanceof Article) {
            List<Tile> articleTiles = ((Article) dynamicContent).getTiles();
            if (articleTiles.size() == 1 && articleTiles.get(0).content instanceof HtmlAsset) {
                // This uses the same single-tile rule as isLegacyHtmlArticle, and the asset source
                // is taken relative to the content root.
                final File staticHomeFile = new File(dynamicContent.getRoot(), ((HtmlAsset) articleTiles.get(0).content).source);
                return Uri.fromFile(staticHomeFile);
            }
        }

        return null;
    }

    public DirectoryType getSideloadedDirectoryType(File globalDirectory) {
        boolean foundJupiterManifest = false;
        boolean foundFolioManifest = false;

        boolean foundSubFolioManifest = false;
        boolean foundSubJupiterManifest = false;

        // listFiles returns null when the path is not a readable directory, and that case falls
        // through to NONE.
        File[] files = globalDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    // Names match case-insensitively. A top-level match is tested before the
                    // directory check, so a directory named manifest.xml also counts.
                    if ("manifest.xml".compareToIgnoreCase(file.getName()) == 0) {
                        foundJupiterManifest = true;
                    } else if ("Folio.xml".compareToIgnoreCase(file.getName()) == 0) {
                        foundFolioManifest = true;
                    } else if (file.isDirectory()) {
                        File[] subfiles = file.listFiles();
                        if (subfiles != null) {
                            for (File subfile : subfiles) {
                                if (subfile != null ) {
                                    // The sub flags are shared across all subdirectories, so a
                                    // Folio.xml in any one of them counts.
                                    if (!foundSubFolioManifest && "Folio.xml".compareToIgnoreCase(subfile.getName()) == 0) {
                                        foundSubFolioManifest = true;
                                    } else if (!foundSubJupiterManifest && "manifest.xml".compareToIgnoreCase(subfile.getName()) == 0) {
                                        foundSubJupiterManifest = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The order matters here. A top-level manifest.xml wins over everything else. A top-level
        // Folio.xml means a single article only when no subdirectory has one too. A nested
        // manifest.xml, or a Folio.xml at both levels, marks a collection.
        if (foundJupiterManifest) {
            return DirectoryType.JUPITER_ARTICLE;
        } else if (foundFolioManifest && !foundSubFolioManifest) {
            return DirectoryType.FOLIO_ARTICLE;
        } else if (foundSubJupiterManifest || (foundFolioManifest && foundSubFolioManifest)) {
            return DirectoryType.ARTICLE_COLLECTION;
        } else {
            return DirectoryType.NONE;
        }
    }

    /**
     * Check if it is necessary to update the content (or shell content) or entitlement data
     * @param collection The parent collection.
     * @param article The article that may need an Update operation.
     * @return true if there is some reason to download, possibly asynchronously, an entitlement response, publication, or both.
     */
    public boolean needsUpdateOperation(Article article, Collection collection) {
        // Because of short-circuiting, the sync entitlement check runs only when no content
        // refresh is needed, and it may start a background refresh. The async check runs only when
        // the sync check returns true.
        return needsRefresh(article) || (needsSynchronousEntitlementRefresh(collection, article) && needsEntitlementRefresh(article));
    }

    public boolean needsRefresh(ContentElement contentElement) {
        // Only shells that were not sideloaded need a content refresh.
        return contentElement.isShell() && !contentElement.isSideloaded();
    }

    /**
     * Checks whether an asynchronous entitlements related Update operation should be run.
     * @param contentElement The content to check entitlement refresh needs.
     * @return true if there is some reason to asynchronously download an updated entitlement response.
     */
    public boolean needsEntitlementRefresh(ContentElement contentElement) {
        if (contentElement instanceof Collection) {
            // The flag passed to isEntitled is whether the device is offline.
            return !contentElement.isEntitled(!_networkUtils.isOnline());
        } else if (contentElement instanceof Article) {
            // Sideloaded and free articles never need an entitlement refresh. Otherwise the
            // current entitlement decides.
            if (contentElement.isSideloaded()) {
                return false;
            }

            if (((Article) contentElement).getAccessState() == AccessState.FREE) {
                return false;
            }

            if (contentElement.isEntitled(!_networkUtils.isOnline())) {
                return false;
            }

            return true;
        } else {
            // Only Collection and Article are supported, and null also ends up here.
            throw new IllegalArgumentException("Unexpected ContentElement " + contentElement);
        }
    }

    /**
     * Check if it is necessary to synchronously update the entitlement data.
     *
     * This method will not return true if synchronous data is already available on the parent
     * collection.
     *
     * If asynchronous update of entitlements is required, this method will start that operation on
     * the BackgroundExecutor and return false.
     *
     * @param collection The parent collection.
     * @param article The article that may need an Update operation.
     * @return true if there is some reason to synchronously download an updated entitlement response.
     */
    public boolean needsSynchronousEntitlementRefresh(final Collection collection, Article article) {
        // For a free article whose collection has no entitlement, this queues
        // collection.refreshEntitlements() on the executor and returns false so the caller does
        // not wait.
        if (!collection.hasEntitlement()) {
            if (article.getAccessState() == AccessState.FREE) {
                // free articles don't have to wait, so refresh the collection entitlements in the background
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Asynchronously updating collection entitlements for %s", collection.getId());
                _executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        collection.refreshEntitlements();
                    }
                });
            } else {
                return true;
            }
        }
        // no synchronous collection Update was found to be required
        return false;
    }

    /**
     * @param unscaledPageGap must be unscaled to work with unscaled Tile rectangles
     */
    public int calculateArticleOffset(CollectionElement collectionElement, Article article, int unscaledPageGap) {
        int articleOffset;
        // A null element or article gives offset 0. So does a missing scroll position or an
        // article with no tiles.
        if (collectionElement != null && article != null) {
            // This throws ClassCastException if the element holds a different kind of
            // ScrollPosition.
            ArticleScrollPosition articlePosition =
                (ArticleScrollPosition) collectionElement.getScrollPosition();
            List<Tile> tiles = article.getTiles();
            articleOffset = 0;
            if (articlePosition != null && !tiles.isEmpty()) {
                boolean isHorizontalArticle = article.getLayoutPolicy() == LayoutType.HORIZONTAL;
                int index;
                double offset;

                // Only a forced recalculation derives pixels from an index and a fraction.
                // Otherwise the stored pixel offset is used as it is.
                if (articlePosition.getOptions() ==
                        ArticleScrollPosition.ScrollPositionOptions.FORCE_RECALCULATE_PIXELOFFSET) {
                    index = 0;
                    offset = articlePosition.getFractionOffset();
                    if (articlePosition.isPercentage()) {
                        int totalLength = 0;
                        for (Tile tile : tiles) {
                            totalLength += isHorizontalArticle ?
                                tile.bounds.width() :
                                tile.bounds.height();
                        }
                        // For example, two 1000 px tiles at 75% give 1500 px. The loop below then
                        // leaves index 1 with a fraction of 0.5 within that tile.
                        offset = offset / 100.0 * totalLength;
                        for (Tile tile : tiles) {
                            int length = isHorizontalArticle ?
                                tile.bounds.width() :
                                tile.bounds.height();
                            offset = offset - length;
                            if (offset <= 0) {
                                offset = (offset + length) / length;
                                break;
                            }
                            ++index;
                        }
                    } else {
                        // Non-percentage positions keep the stored fraction as the offset within
                        // the focused tile.
                        index = articlePosition.getFocusIndex();
                    }

                    // Clamp the page index to the available tiles
                    if (index == -1 || index >= tiles.size()) {
                        // A percentage above 100 ends the loop with index equal to tiles.size(),
                        // so it lands here at the start of the last tile.
                        index = tiles.size() - 1;
                        offset = 0.0;
                    } else if (index < 0) {
                        index = 0;
                        offset = 0.0;
                    }

                    Rect tileBounds = tiles.get(index).bounds;
                    if (isHorizontalArticle) {
                        articleOffset = tileBounds.left +
                            (int) Math.round(tileBounds.width() * offset);
                    } else {
                        // Vertical offsets also add index page gaps. For example, index 2,
                        // top 2000, height 1000, fraction 0.5 and gap 20 give 2000 + 500 + 40 =
                        // 2540.
                        articleOffset = tileBounds.top +
                            (int) Math.round(tileBounds.height() * offset) +
                            index * unscaledPageGap;
                    }
                } else {
                    articleOffset = articlePosition.getPixelOffset();
                }

            }
        } else {
            articleOffset = 0;
        }

        return articleOffset;
    }

}
