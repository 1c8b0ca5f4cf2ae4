/*
 * Builds the text, links and chooser intent used when a content element from a collection is
 * shared, and reports which share target was picked. getShareIntent is the entry point: for each
 * activity that accepts plain-text sends it builds a dedicated intent whose text comes from the
 * per-target helpers, which all rely on getCompleteSocialShareUrl to append view and channel
 * parameters. sendAnalytics is the counterpart that turns a chosen ComponentName back into a
 * channel label and records it through the injected ArticleEvents.
 */
package com.adobe.symposium2017.socialshare;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.ArticleEvents;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SocialShareService {

	// injected services
	@Inject ArticleEvents _articleEvents;
	/**
	 * Supplies the application label that getEmailText puts in its closing line.
	 */
	@Inject DeviceUtils _deviceUtils;

    @Inject
    public SocialShareService() {
    }

	/**
	 * Returns the element's sharing URL with query parameters appended; a null URL becomes an
	 * empty string, so callers never receive null. Parameters are added only when the URL contains
	 * the marker substring below, and each is joined with "&", so that URL must already carry a
	 * query string. Example: viewRef "v2" and method "Twitter" append
	 * "&viewRef=v2&channel=Twitter".
	 */
	public String getCompleteSocialShareUrl(ContentElement contentElement, CollectionElement collection, String socialShareMethod) {

		String completeSocialShareUrl = contentElement.getSocialSharingUrl();
		if (completeSocialShareUrl == null) {
			completeSocialShareUrl = "";
		}

		if (completeSocialShareUrl.contains("adobe.com/ssp")) {
			String viewRef = collection.getCollection().getLatestVersionHref();

			// A sideloaded collection overrides any href returned above, so only the channel
			// parameter can be added for it.
			if (collection.getCollection().isSideloaded()) {

				// Sideloaded collections carry no view reference
				viewRef = null;

			}

			if (viewRef != null) {
				completeSocialShareUrl += "&viewRef=" + viewRef;
			}

			// A null or empty method adds no channel parameter, which leaves the plain URL for
			// callers that don't know the target.
			if (socialShareMethod != null && !socialShareMethod.isEmpty()) {
				completeSocialShareUrl += "&channel=" + socialShareMethod;
			}
		}

		return completeSocialShareUrl;
	}

	/**
	 * Title and URL separated by one space; getShareIntent uses this as the default text for every
	 * target.
	 */
	public String getGenericText(ContentElement contentElement, CollectionElement collection, String socialShareMethod) {

		String completeSocialShareUrl = getCompleteSocialShareUrl(contentElement, collection, socialShareMethod);
		return contentElement.getTitle() + " " + completeSocialShareUrl;
	}

	/**
	 * The text is only the URL, with no title, tagged with the Facebook channel.
	 */
	public String getFacebookText(ContentElement contentElement, CollectionElement collection) {

		return getCompleteSocialShareUrl(contentElement, collection, "Facebook");
	}

	/**
	 * Keeps the title at most 116 characters before the URL. Example: a 130-character title with
	 * an empty short title becomes its first 115 characters plus an ellipsis, 116 in all; a short
	 * title of 116 characters or fewer is used as is. getShortTitle must not return null when the
	 * title exceeds 116 characters.
	 */
	public String getTwitterText(ContentElement contentElement, CollectionElement collection) {

		String articleTitle = contentElement.getTitle();
		String shortArticleTitle = contentElement.getShortTitle();
		String finalArticleTitle = articleTitle;

		if (articleTitle.length() > 116) {

			if (shortArticleTitle.isEmpty()) {
				finalArticleTitle = articleTitle.substring(0, 115) + "\u2026";
			} else if (shortArticleTitle.length() > 116) {
				finalArticleTitle = shortArticleTitle.substring(0, 115) + "\u2026";
			} else {
				finalArticleTitle = shortArticleTitle;
			}

		}

		String completeSocialShareUrl = getCompleteSocialShareUrl(contentElement, collection, "Twitter");
		return finalArticleTitle + " " + completeSocialShareUrl;
	}

	public String getEmailSubject(ContentElement contentElement) {
		return contentElement.getTitle();
	}

	/**
	 * Picks the body text in order of preference: an Article's own text, then the abstract, then
	 * the short abstract, and finally an empty string, so the result is never null.
	 */
	public String getArticleText(ContentElement contentElement) {

		String articleText = null;

		// If the content is an "Article" uses its article text.
		if (contentElement instanceof Article) {
			final Article currentArticle = (Article) contentElement;
			articleText = currentArticle.getArticleText();
		}

		String text = articleText;

		if (text == null) {
			if (contentElement.getAbstract() != null) {
				text = contentElement.getAbstract();
			} else if (contentElement.getShortAbstract() != null) {
				text = contentElement.getShortAbstract();
			} else {
				text = "";
			}
		}

		return text;
	}

	/**
	 * Maps the package that received the share to a channel label and records it. The known
	 * packages get fixed labels and any other package is reported under its own package name; for
	 * the docs package only the two listed activities get labels, others stay "unknown". Tracking
	 * happens only when both arguments and both names are non-null, but the label is returned in
	 * every case.
	 */
	public String sendAnalytics(ComponentName componentName, CollectionElement collection) {

		String socialShareMethod = "unknown";

		if (componentName != null && collection != null) {

			String packageName = componentName.getPackageName();
			String className = componentName.getClassName();

			if (packageName != null && className != null) {

				if (packageName.equals("com.facebook.katana")) {
					socialShareMethod = "Facebook";
				} else if (packageName.equals("com.twitter.android")) {
					socialShareMethod = "Twitter";
				} else if (packageName.equals("com.pinterest")) {
					socialShareMethod = "Pinterest";
				} else if (packageName.equals("com.google.android.apps.plus")) {
					socialShareMethod = "GooglePlus";
				} else if (packageName.equals("com.google.android.gm")) {
					socialShareMethod = "Mail";
				} else if (packageName.equals("com.google.android.apps.docs")) {
					if (className.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")) {
						socialShareMethod = "CopyToPasteboard";
					} else if (className.equals("com.google.android.apps.docs.shareitem.UploadSharedItemActivity")) {
						socialShareMethod = "GoogleDrive";
					}
				} else if (packageName.equals("com.tencent.mm")) {
					socialShareMethod = "WeChat";
				} else if (packageName.equals("com.sina.weibo")) {
					socialShareMethod = "Weibo";
				} else if (packageName.equals("com.tencent.WBlog")) {
					socialShareMethod = "TencentWeibo";
				} else {
					socialShareMethod = packageName;
				}


				_articleEvents.trackSocialShare(collection, socialShareMethod);
			}
		}

		return socialShareMethod;
	}

	/**
	 * Assembles HTML with the bold title, the body text, the bare URL, a "--" separator and a
	 * localized "shared via" line, then parses it into a Spanned. The title and body are inserted
	 * unescaped, so any markup they contain is parsed as HTML.
	 */
	public Spanned getEmailText(ContentElement contentElement, CollectionElement collection, Resources resources) {
		final String articleTitle = "<p><b>" + contentElement.getTitle() + "</b></p>";
		final String articleText = "<p>" + getArticleText(contentElement) + "</p>";
		final String readmoreMsg = getCompleteSocialShareUrl(contentElement, collection, "Mail");
		// Adds last line with application label
		final String sharedVia = "<p>" + String.format(resources.getString(R.string.shared_via),
				_deviceUtils.getApplicationLabel()) + "</p>";
		final String fullUnescapedText = "<br>" + articleTitle + articleText + readmoreMsg + "<p>--</p>" + sharedVia;

		Spanned sp;
		// From API 24 the mode-taking overload is used with legacy mode; older releases only have
		// the single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			sp = Html.fromHtml(fullUnescapedText, Html.FROM_HTML_MODE_LEGACY);
		} else {
			sp = Html.fromHtml(fullUnescapedText);
		}
		return sp;
	}

	/**
	 * Returns a chooser whose first target is the last intent in the filtered list and whose
	 * remaining intents go in EXTRA_INITIAL_INTENTS. When no activity handles a plain-text send,
	 * the bare ACTION_SEND intent is returned with no text and no chooser.
	 */
	public Intent getShareIntent(Context context, CollectionElement collection, String key) {

		final PackageManager packageManager = context.getPackageManager();
		final Resources resources = context.getResources();
		final ContentElement contentElement = collection.getContentElement();
		Intent shareIntent;

		String ourPackageName = MainApplication.getAppContext().getPackageName();

		// Broadcast back to our own package to report the chosen share target
	    Intent updateIntent = new Intent("social.analytics." + key);
	    // The broadcast is limited to this app's package, and its action includes the key so the
	    // receiver can tell this share session apart.
	    updateIntent.setPackage(ourPackageName);

	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, 0);
	    IntentSender intentSender = pendingIntent.getIntentSender();


		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// Check which apps can handle the share intent
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(shareIntent, 0);

		List<Intent> filteredShareIntents = new ArrayList<Intent>();

		if(!resolveInfos.isEmpty()){

			Boolean addToTop;

			for (ResolveInfo resolveInfo : resolveInfos) {

				addToTop = false;

				// Create a new intent for each type of sharing request (don't reuse the previous intent, be careful when setting the type!!))
	            Intent targetedShare = new Intent(Intent.ACTION_SEND);
	            targetedShare.setType("text/plain");

	            // Default text uses the activity's class name as the channel; the branches below
	            // replace it for the recognized packages.
	            targetedShare.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, collection, resolveInfo.activityInfo.name));

	            targetedShare.setPackage(resolveInfo.activityInfo.packageName);
	            targetedShare.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

	            if (targetedShare.getPackage().equals("com.facebook.katana")) {

	            	targetedShare.putExtra(Intent.EXTRA_TEXT, getFacebookText(contentElement, collection));

	            	addToTop = true;
	            } else if (targetedShare.getPackage().equals("com.twitter.android")) {

	            	targetedShare.putExtra(Intent.EXTRA_TEXT, getTwitterText(contentElement, collection));

	            	if (resolveInfo.activityInfo.name.contains("DMActivity"))
	            	{
	            		// Labels the direct-message activity separately so the chooser shows it
	            		// apart from the regular post entry of the same app.
	            		targetedShare = new LabeledIntent(targetedShare, resolveInfo.activityInfo.packageName, "Direct Message", resolveInfo.icon);
	            	}

	            	addToTop = true;
	            } else if (targetedShare.getPackage().equals("com.pinterest")) {

	            	targetedShare.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, collection, "Pinterest"));

	            	addToTop = true;
	            } else if (targetedShare.getPackage().equals("com.google.android.apps.plus")) {

	            	targetedShare.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, collection, "GooglePlus"));

	            	addToTop = true;
	            } else if (targetedShare.getPackage().equals("com.google.android.gm")) {

	            	// The mail target gets an HTML type, a subject and the Spanned body instead of
	            	// the plain-text string.
	            	targetedShare.setType("text/html");
	            	targetedShare.putExtra(Intent.EXTRA_SUBJECT, getEmailSubject(contentElement));
	            	targetedShare.putExtra(Intent.EXTRA_TEXT, getEmailText(contentElement, collection, resources));

	            	addToTop = true;
	            } else if (targetedShare.getPackage().equals("com.google.android.apps.docs")) {

	            	if (resolveInfo.activityInfo.name.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")) {
	            		targetedShare.putExtra(Intent.EXTRA_TEXT, getCompleteSocialShareUrl(contentElement, collection, "CopyToPasteboard"));

	            		addToTop = true;
	            	}
	            }

	            // Recognized targets go to the front of the list; because each is inserted at
	            // index 0, the later a recognized target appears in resolveInfos, the nearer the
	            // front it ends up.
	            if (addToTop) {
	            	filteredShareIntents.add(0, targetedShare);
	            } else {
	            	filteredShareIntents.add(targetedShare);
	            }
	        }

			// Create the Intent used to open an app select chooser dialog
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

				// The IntentSender reports which of the filtered Intents was selected
			    shareIntent = Intent.createChooser(filteredShareIntents.remove(filteredShareIntents.size() - 1), resources.getString(R.string.chooser_title), intentSender);
			} else {

				// Before API 22 there is no IntentSender callback, so the share is recorded here
				// as "unknown" when the chooser is built, not when a target is chosen.
				shareIntent = Intent.createChooser(filteredShareIntents.remove(filteredShareIntents.size() - 1), resources.getString(R.string.chooser_title));
				_articleEvents.trackSocialShare(collection, "unknown");
			}

	        // Offer the remaining targeted Intents in the chooser as well
	        shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, filteredShareIntents.toArray(new Parcelable[] {}));
	    }

		return shareIntent;
	}
}
