/*
 * Resolves the shared resources listed in a piece of dynamic content's manifest.json into
 * persisted shared-resource entities and join records. doWork first gets the manifest descriptor,
 * either cached on the content or read from manifest.json under the content root. For each listed
 * resource it finds any existing join by symbolic link and decides whether to skip it. Otherwise
 * it fetches the resource's delivery JSON, builds a SharedResourceDescriptor and stores the
 * resulting shared resource. Joins are created under a per-content-type database lock and recorded
 * in the descriptor's sharedResourcesMap, and the injected services must be set before doWork
 * runs.
 */
package com.adobe.symposium2017.operation.download;

import com.adobe.symposium2017.ViewerExceptionCode;
import com.adobe.symposium2017.articlemodel.parser.ManifestJsonReader;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.ArticleSharedResource;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.DynamicBannerSharedResource;
import com.adobe.symposium2017.model.joins.DynamicContentSharedResource;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.vo.LinkDescriptor;
import com.adobe.symposium2017.model.vo.ManifestJsonDescriptor;
import com.adobe.symposium2017.model.vo.Resource;
import com.adobe.symposium2017.model.vo.SharedResourceDescriptor;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.operation.exceptions.DistributionException;
import com.adobe.symposium2017.operation.purge.PurgeManager;
import com.adobe.symposium2017.utils.FileUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.SharedResourceUtils;
import com.adobe.symposium2017.utils.factories.StreamFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class ManifestJsonParseOperation extends Operation<OperationProgress>
{
	@Inject
	SettingsService _settingsService;
	@Inject
	EntityFactory _entityFactory;
	@Inject
	PurgeManager _purgeManager;
	@Inject
	SharedResourceUtils _sharedResourceUtils;
	@Inject
	NetworkUtils _networkUtils;
	@Inject
	EntitlementHelper _entitlementHelper;

	/**
	 * Per-operation inputs fixed at construction. The collection element only supplies the
	 * collection sent with each entitlement request. The file, stream and reader helpers are used
	 * only when the content has no cached manifest descriptor.
	 */
	private final CollectionElement _collectionElement;
	private final DynamicContent _dynamicContent;
	private final FileUtils _fileUtils;
	private final StreamFactory _streamFactory;
	private final ManifestJsonReader _manifestJsonReader;

	public ManifestJsonParseOperation( CollectionElement collectionElement, DynamicContent dynamicContent,
									   FileUtils fileUtils, StreamFactory streamFactory, ManifestJsonReader manifestJsonReader )
	{
		super(false);

		_collectionElement = collectionElement;
		_dynamicContent = dynamicContent;
		_fileUtils = fileUtils;
		_streamFactory = streamFactory;
		_manifestJsonReader = manifestJsonReader;
	}

	@Override
	public void doWork() throws Throwable
	{
		String basePath = _dynamicContent.getRoot().getAbsolutePath();
		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for dynamicContent %s at path %s",
				_dynamicContent.getId(), basePath);

		ManifestJsonDescriptor jsonDescriptor;
		// A descriptor already on the content is reused, so manifest.json is read from disk only
		// when none is stored; the same null check after the loop decides whether the descriptor
		// is saved back.
		if (_dynamicContent.getManifestJson() == null)
		{
			//create file at the path and pass it into the manifest json reader
			File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
			InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
			jsonDescriptor = _manifestJsonReader.readManifestJson(isManifestJson);
		}
		else
		{
			jsonDescriptor = _dynamicContent.getManifestJson();
		}

		// Network state is sampled once for the whole loop, so a connection change partway through
		// does not affect the decisions for later resources.
		boolean isOnline = _networkUtils.isOnline();

		// Existing joins are loaded once before the loop; joins created later in this loop are not
		// in this list and are found through sharedResourcesMap instead.
		List<DynamicContentSharedResource> contentSharedResources = _dynamicContent.getSharedResources();
		for (Resource resource : jsonDescriptor.sharedResources)
		{
			// For an unmapped resource, look for an existing join whose symbolic link path equals
			// the one derived from the resource, and map the first match found.
			if (!jsonDescriptor.sharedResourcesMap.containsKey(resource))
			{
				final File symbolicLinkFrom = _sharedResourceUtils.createSymbolicLinkFrom(resource);
				for (DynamicContentSharedResource contentSharedResource : contentSharedResources)
					if (symbolicLinkFrom.equals(contentSharedResource.getSymbolicLinkFrom()))
					{
						jsonDescriptor.sharedResourcesMap.put(resource, contentSharedResource);
						break;
					}
			}

			UnversionedReference<SharedResource> reference = null;
			if (jsonDescriptor.sharedResourcesMap.containsKey(resource))
			{
				DynamicContentSharedResource contentSharedResource = jsonDescriptor.sharedResourcesMap.get(resource);
				reference = contentSharedResource.getSharedResource();
			}

			// Only resources that already have a reference can be skipped. One not flagged for
			// auto-update is left as is, and one flagged while offline keeps its cached version. A
			// resource with no reference is always fetched, whatever the network state.
			if (reference != null)
			{
				if (!reference.shouldTryAutoUpdate())
				{
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource does not need an update: %s",
							reference.getEntityId());
					continue;
				}

				if (!isOnline)
				{
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource needs to be updated. " +
							"However, we're not online and will use the cached version. %s", reference.getEntityId());
					continue;
				}

				DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "We're online and the shared resource" +
						" needs updating. Attempting update. %s", reference.getEntityId());
			}

			String url = _settingsService.createDeliveryUrl(resource.href);
			EntitlementHelper.TokenResponse tokenResponse =
					_entitlementHelper.performBasicHttpRequest(url, _dynamicContent, _collectionElement.getCollection());

			// The body is captured now because tokenResponse is reassigned for the latest request
			// below; the outer finally closes this first body and the inner finally closes the
			// second one.
			final ResponseBody body = tokenResponse.response.body();
			try
			{
				if (!tokenResponse.response.isSuccessful())
					throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null,
							tokenResponse.requestUrl, tokenResponse.response.code());

				SharedResourceDescriptor descriptor = new SharedResourceDescriptor();

				// The response is a JSON document whose href field the code depends on and whose
				// latest field may be absent.
				ObjectMapper mapper = new ObjectMapper();
				JsonNode root = mapper.readTree(body.byteStream());
				String href = root.get("href").asText();
				JsonNode latestNode = root.get("latest");
				String latest = latestNode == null ? null : latestNode.asText();

				// Without latest, the href itself serves as self link and entity id and the
				// last-modified value is the literal unknown, so the shared resource is keyed by
				// href.
				if (latest == null)
				{
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Symlink file was missing the " +
							"latest link. This can happen for content that has never been updated. %s",
							href);

					descriptor.selfHref = href;
					descriptor.entityId = href;
					descriptor.lastModified = "unknown";
				}
				else
				{
					// With latest, the shared resource is keyed by the latest link, which is also
					// recorded as the latestVersion link; a second request to that link supplies
					// the modification time and self href.
					descriptor.entityId = latest;
					descriptor.links = new HashMap<>();
					LinkDescriptor childDescriptor = new LinkDescriptor();
					childDescriptor.href = latest;
					childDescriptor.name = "latest";
					descriptor.links.put("latestVersion", childDescriptor);

					tokenResponse = _entitlementHelper.performBasicHttpRequest(
							_settingsService.createDeliveryUrl(latest),
							_dynamicContent, _collectionElement.getCollection());
					try
					{
						if (!tokenResponse.response.isSuccessful())
							throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null,
									tokenResponse.requestUrl, tokenResponse.response.code());

						descriptor.lastModified = tokenResponse.response.header("Last-Modified", null);

						//Resources without specific version don't contain 'href'
						//So we use 'Link' http header to get the href
						String link = tokenResponse.response.header("Link", null);
						// The self href is the Link header with its first character and everything
						// from the last manifest.json onward dropped; for example a header
						// <a/b/manifest.json>; rel=x gives a/b/.
						int manifestIndex = link.lastIndexOf("manifest.json");
						descriptor.selfHref = link.substring(1, manifestIndex);

						DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource lastModified:%s, href:%s, latest:%s, Link:%s, selfHref:%s",
								descriptor.lastModified, href, latest, link, descriptor.selfHref);
					}
					finally
					{
						final ResponseBody latestBody = tokenResponse.response.body();
						if (latestBody != null)
							latestBody.close();
					}
				}

				// Every shared resource built here is tied to the content's publication.
				descriptor.publicationId = _dynamicContent.getPublication().getEntityId();

				// Fetches or creates the entity for this descriptor. Last-modified is overwritten
				// whenever it differs, but an existing latest-version href is never replaced.
				final SharedResource sharedResource = _entityFactory.getOrCreateSharedResource(descriptor);
				final String lastModified = sharedResource.getLastModified();
				if (lastModified == null || !lastModified.equals(descriptor.lastModified))
					sharedResource.setLastModified(descriptor.lastModified);

				final String latestVersionHref = sharedResource.getLatestVersionHref();
				if (latestVersionHref == null)
					if (descriptor.links != null && descriptor.links.containsKey("latestVersion"))
						sharedResource.setLatestVersionHref(descriptor.links.get("latestVersion").href);

				sharedResource.persist();

				// A reference that led here is repointed to the fetched resource and its
				// auto-update flag is cleared and persisted, so the next parse skips it at the
				// shouldTryAutoUpdate check unless the flag is set again.
				if (reference != null)
				{
					reference.setLatest(sharedResource);
					reference.setTryAutoUpdate(false);
					reference.persist();
				}

				// Articles and dynamic banners each have their own join-table lock; any other
				// content type throws here, after the shared resource has already been persisted.
				Object databaseLock;
				if (_dynamicContent instanceof Article)
				{
					databaseLock = ArticleSharedResource.DATABASE_LOCK;
				}
				else if(_dynamicContent instanceof DynamicBanner)
				{
					databaseLock = DynamicBannerSharedResource.DATABASE_LOCK;
				}
				else
				{
					throw new IllegalArgumentException("Unsupported content type: " + _dynamicContent.getClass().getSimpleName());
				}

				synchronized (databaseLock)
				{
					// Map the resource to every existing join that points at the same shared
					// resource entity; with several matches, the last one in the list wins.
					for (final DynamicContentSharedResource contentSharedResource : contentSharedResources)
					{
						if (sharedResource.getEntityId().equals(contentSharedResource.getSharedResource().getEntityId()))
						{
							jsonDescriptor.sharedResourcesMap.put(resource, contentSharedResource);
						}
					}

					// When no join exists, create one, first creating and pointing a reference if
					// this resource had none. The new join is persisted and mapped so that later
					// lookups for the same resource find it.
					if (!jsonDescriptor.sharedResourcesMap.containsKey(resource))
					{
						if (reference == null)
						{
							reference = _entityFactory.getOrCreateUnversionedReference(sharedResource.getEntityId(),
									sharedResource);
							reference.setLatest(sharedResource);
						}
						final DynamicContentSharedResource contentSharedResource;
						if (_dynamicContent instanceof Article)
						{
							contentSharedResource = _entityFactory.createArticleSharedResource((Article) _dynamicContent,
									resource, reference);
						}
						else if(_dynamicContent instanceof DynamicBanner)
						{
							contentSharedResource = _entityFactory.createDynamicBannerSharedResource((DynamicBanner)_dynamicContent,
									resource, reference);
						}
						else
						{
							throw new IllegalArgumentException("Unsupported content type: " + _dynamicContent.getClass().getSimpleName());
						}

						contentSharedResource.persist();

						jsonDescriptor.sharedResourcesMap.put(resource, contentSharedResource);
					}
				}
			}
			finally
			{
				if (body != null)
					//noinspection ThrowFromFinallyBlock
					body.close();
			}
		}

		// Stores the descriptor only when it was read from disk in this run; a descriptor taken
		// from the content has already been updated in place through its map.
		if(_dynamicContent.getManifestJson() == null)
		{
			//save this descriptor to the article
			_dynamicContent.setManifestJson(jsonDescriptor);
		}
		// Called once, after every listed resource has been processed, with the content whose
		// joins were just updated.
		_purgeManager.updateSharedResourcePurgeBlockers(_dynamicContent);

		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for dynamicContent %s at path %s",
				_dynamicContent.getId(), basePath);
	}

	/**
	 * Describes the operation by the content's id.
	 */
	@Override
	public String getThreadDescription()
	{
		return _dynamicContent.getId();
	}
}
