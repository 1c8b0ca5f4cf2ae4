/*
 * Parses the AMAS permissions JSON in one Jackson pass into the plain holder classes below. It
 * then turns each account and its publications into model objects through the entity factory,
 * keeping their order.
 */
package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.preflight.MasterAccount;
import com.adobe.symposium2017.model.preflight.PreflightPublication;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the AMAS permissions answer: the accounts of the signed-in author, each with its own
 * permissions and its publications (projects) with theirs.
 * <pre>
 * {"accounts":[{"id":"..","title":"..","permissions":[".."],
 *   "publications":[{"id":"..","title":"..","name":"..","href":"..","permissions":[".."]}]}]}
 * </pre>
 */
@Singleton
public class AmasParser {

	/**
	 * The holder classes mirror the JSON. Their lists start empty, so an account or publication
	 * without that array gives an empty list rather than null.
	 */
	static class Permissions {
		public List<Account> accounts = new ArrayList<>();
	}

	static class Account {
		public String id;
		public String title;
		public ArrayList<String> permissions = new ArrayList<>();
		public List<Publication> publications = new ArrayList<>();
	}

	static class Publication {
		public String id;
		public String title;
		public String name;
		public String href;
		public ArrayList<String> permissions = new ArrayList<>();
	}

	@Inject EntityFactory _entityFactory;

	/**
	 * Unknown JSON properties are ignored instead of failing the parse.
	 */
	private final ObjectMapper _mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@Inject
	public AmasParser() {
	}

	public ArrayList<MasterAccount> parsePermissionResponse(InputStream in) throws IOException {
		final ArrayList<MasterAccount> accounts = new ArrayList<>();
		// Reads the whole stream. Malformed JSON surfaces as an IOException, and an answer with no
		// accounts gives an empty list.
		for (Account account : _mapper.readValue(in, Permissions.class).accounts) {
			final ArrayList<PreflightPublication> publications = new ArrayList<>();
			for (Publication publication : account.publications) {
				// Each account's publications are built before the account, which receives them as
				// a finished list.
				publications.add(_entityFactory.createPreflightPublication(publication.id, publication.title, publication.name, publication.href, publication.permissions));
			}
			accounts.add(_entityFactory.createMasterAccount(account.id, account.title, account.permissions, publications));
		}
		return accounts;
	}
}
