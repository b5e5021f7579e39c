package com.opera.bream;

import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;

import java.net.URI;
import java.net.URISyntaxException;

import com.opera.common.AndroidVersion;
import com.opera.common.AppContext;

public final class UrlLauncher {

	private static BreamHandle state = null;
	
	private static Uri makeHierarchicalUri(String str) {
		Uri uri = Uri.parse(str);
		if (!uri.isHierarchical()) {
			// The scheme is non-null here because launchUrl checks it before calling.
			String rewritten = uri.getScheme() + "://" + str.substring((uri.getScheme().length()+1));
            try {
                // only use the rewritten uri if it passes the URI syntax check
                new URI(Uri.encode(rewritten));
                uri = Uri.parse(rewritten); // set uri on success
            } catch (URISyntaxException e) {
            }
		}
		return uri;
	}
	
	/**
	 * launches activities to handle urls in unknown schemes. This often exclude http:-urls etc.
	 * @param url url to try and launch
	 * @return should be true if an activity was created that handles the url scheme, false otherwise.
	 */
	public static boolean launchUrl(String url) {
		// Looping lets a rewritten url (wtai call to tel:) be parsed again; every other branch
		// returns or breaks.
		while (url != null) {
			url = url.trim();
			Uri uri = Uri.parse(url);
			if (uri == null || uri.getScheme() == null) {
				break;
			}
			String scheme = uri.getScheme().toLowerCase();
			if ("wtai".equals(scheme)) { // Wireless Telephony Applications Interface
				if (uri.isHierarchical() && uri.getAuthority().equalsIgnoreCase("wp")) {
					String path = uri.getPath();
					if (path.length() >= 4) {
						if (path.substring(0, 4).equalsIgnoreCase("/mc;")) { // phone call [wtai://wp/mc;{DestinationNumber}] 
							String storedNumber = "";
							if( path.length() > 4 ) storedNumber = path.substring(4);
							url = "tel:" + storedNumber; // let launchUrl handle the newly rewritten 'tel:'-scheme uri...
							continue;
						} else if (path.substring(0, 4).equalsIgnoreCase("/ap;")) { // add phonebook [wtai://wp/ap;{DestinationNumber};{Name};{Notes}]
							Intent i = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
							if( path.length() > 4 ) {
								// split drops trailing empty strings, so "/ap;123;;" yields only
								// the phone part.
								String[] parts = path.substring(4).split(";");

								if (parts.length > 0 ) i.putExtra("phone", parts[0]);
								if (parts.length > 1 ) i.putExtra("name", parts[1]);
								if (parts.length > 2 ) i.putExtra("notes", parts[2]);
							}
							return AppContext.launchIntent(i);
						}
					}
				}
				// Any other wtai form is refused without trying the generic intent path.
				return false;
			} else if ("mailto".equals(scheme)) {
				Uri m = Uri.parse(Uri.decode(url));
				Intent i = new Intent(Intent.ACTION_SENDTO, m);
				return AppContext.launchIntent(i);
			} else if ("sms".equals(scheme) || "smsto".equals(scheme) || "mms".equals(scheme) || "mmsto".equals(scheme)) {
				uri = makeHierarchicalUri(url);
				String authority = uri.getAuthority();
				// Example: "sms:111,222" becomes authority "111,222", sent as "sms:111;222".
				String recipients = (authority != null) ? authority.replace(',',';') : "";

				if (scheme.startsWith("mms")) {
					String mmsRecipients = uri.getQueryParameter("to");
					// mms adds "to" and "cc" recipients after a comma.
					if (mmsRecipients != null) recipients += "," + mmsRecipients;
					mmsRecipients = uri.getQueryParameter("cc");
					if (mmsRecipients != null) recipients += "," + mmsRecipients;
				}

				Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme + ":" + recipients));

				String msgBody = uri.getQueryParameter("body");
				// "body" wins over "sms_body" when both are present.
				if (msgBody == null) msgBody = uri.getQueryParameter("sms_body");
				if (msgBody != null) i.putExtra("sms_body", msgBody);

				if (scheme.startsWith("mms")) {
					String mmsSubject = uri.getQueryParameter("subject");
					if (mmsSubject != null) i.putExtra("subject", mmsSubject);
				}
				return AppContext.launchIntent(i);
			} else if ("callto".equals(scheme)) {
				// callto is rewritten to tel: and handled by the generic path below.
				url = url.replaceAll("^callto:", "tel:");
			}

			try {
				Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				// urls from web content may only reach activities that accept browsable intents
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				// Component and selector are cleared so the intent resolves only by its data and
				// the browsable category.
				i.setComponent(null);
				// setSelector exists only from API level 15.
				if (AndroidVersion.isAtLeast(15)) {
					i.setSelector(null);
				}
				return AppContext.launchIntent(i);
			} catch (URISyntaxException e) {
			}
			// A url that Intent.parseUri cannot parse is not launched.
			break;
		}
		
		return false;
	}
}
