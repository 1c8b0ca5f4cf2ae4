package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the {@code articles.json} of a development server: {@code {"articles":[{"name":"..",
 * "title":"..", "author":"..", "shortAbstract":".."}]}}. Each article's folder on the server is
 * its name. The entity id is derived from the name, so a reload finds the same article.
 */
@Singleton
public class ArticlesJsonParser {

	private final ObjectMapper _mapper = new ObjectMapper();

	@Inject
	public ArticlesJsonParser() {
	}

	public ArrayList<ArticleDescriptor> parse(InputStream in) throws IOException {
		final ArrayList<ArticleDescriptor> descriptors = new ArrayList<>();
		for (JsonNode article : _mapper.readTree(in).path("articles")) {
			final String name = article.path("name").asText(null);
			if (name == null) {
				continue;
			}
			final ArticleDescriptor descriptor = new ArticleDescriptor();
			descriptor.name = name;
			descriptor.entityId = UUID.nameUUIDFromBytes(("articles.json:" + name).getBytes(StandardCharsets.UTF_8)).toString();
			descriptor.selfHref = descriptor.entityId;
			descriptor.title = article.path("title").asText(name);
			descriptor.author = article.path("author").asText(null);
			descriptor.shortAbstract = article.path("shortAbstract").asText(null);
			descriptors.add(descriptor);
		}
		return descriptors;
	}
}
