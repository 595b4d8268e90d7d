/*
 * Checks that, of the address book's numbers, only those the web service has accounts for are
 * stored as Talkzilla contacts, in bare international digits. For example, "+40 721 000 222" is
 * stored as 40721000222. It checks once after log in, then again for a contact added after the
 * observer's 10 s throttle has passed.
 */
package com.zalvino.talkzilla.controller;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvino.talkzilla.AppHost;
import com.zalvino.talkzilla.beans.PhoneNumber;
import com.zalvino.talkzilla.utils.Utility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import addressbook.AddressBookProvider;

/** The contact sync: the numbers the web service knows as users become Talkzilla contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

	@Rule
	public final AppHost host = new AppHost();

	private final Context context = RuntimeEnvironment.getApplication();

	private boolean talkzillaContactsAre(String... numbers) {
		// This is an exact, ordered list comparison: an extra, missing or reordered number makes
		// it false, so runUntil keeps polling.
		List<String> stored = Utility.getTalkzillaContacts(context).stream().map(PhoneNumber::getPhoneNumber)
				.collect(Collectors.toList());
		return stored.equals(Arrays.asList(numbers));
	}

	@Test
	public void theDashboardsFullSyncAndThenEachAddedContactStoreTheUsers() {
		host.webService.createAccount("40721000222");
		host.webService.createAccount("40721000333");
		AddressBookProvider.addContact(context, "Ana Pop", "+40 721 000 222");
		// This number has no account, so it must never be stored.
		AddressBookProvider.addContact(context, "Bob Ion", "0744 111 333");
		host.logIn("40721000111");
		assertTrue(host.runUntil(() -> talkzillaContactsAre("40721000222"), 10000));

		// the observer, which saw those contacts come before the log-in, syncs at most once in 10 s
		host.runFor(10500);
		// The 0040 form of the second account's number; it must be stored as 40721000333.
		AddressBookProvider.addContact(context, "Carl", "0040 721 000 333");
		assertTrue(host.runUntil(() -> talkzillaContactsAre("40721000222", "40721000333"), 10000));
	}
}
