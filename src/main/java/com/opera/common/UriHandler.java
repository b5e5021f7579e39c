/*
 * Turns a URI string into an intent and launches it through AppContext.launchIntent. It returns
 * that call's result, or false when no intent applies. mailto opens a send-to with the decoded
 * address. sms, smsto, mms and mmsto build a send-to from the recipients and query fields. wtai
 * handles the call and add-contact forms. Every other scheme goes through intent-URI parsing.
 */
package com.opera.common;

import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;

import java.net.URI;
import java.net.URISyntaxException;

public final class UriHandler {
    private static Uri normalizeUri(String uriStr) {
        Uri parsedUri = Uri.parse(uriStr);
        if (!parsedUri.isHierarchical()) {
            String hierarchical = parsedUri.getScheme() + "://" + uriStr.substring(parsedUri.getScheme().length() + 1);
            try {
                new URI(Uri.encode(hierarchical));
                parsedUri = Uri.parse(hierarchical);
            } catch (URISyntaxException e) {
            }
        }
        return parsedUri;
    }

    public static boolean openUri(String uriStr) {
        boolean launched;
        // Loops so that a wtai call rewritten to tel: is parsed again. Every other path returns or
        // breaks, so at most two passes run.
        while (true) {
            String trimmedUri = uriStr.trim();
            Uri parsed = Uri.parse(trimmedUri);
            // The string must have a scheme; without one, getScheme returns null and toLowerCase
            // throws.
            String scheme = parsed.getScheme().toLowerCase();
            if (!"wtai".equals(scheme)) {
                if ("mailto".equals(scheme)) {
                    launched = AppContext.launchIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse(Uri.decode(trimmedUri))));
                } else if (!"sms".equals(scheme) && !"smsto".equals(scheme) && !"mms".equals(scheme) && !"mmsto".equals(scheme)) {
                    launched = false;
                    try {
                        // "intent:" URIs become full intents.
                        Intent viewIntent = Intent.parseUri(trimmedUri, Intent.URI_INTENT_SCHEME);
                        // Adding the browsable category and clearing component and selector leave
                        // the intent to be resolved only by filters that accept browsable links.
                        viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        viewIntent.setComponent(null);
                        viewIntent.setSelector(null);
                        launched = AppContext.launchIntent(viewIntent);
                    } catch (URISyntaxException e) {
                    }
                } else {
                    Uri messageUri = normalizeUri(trimmedUri);
                    String authority = messageUri.getAuthority();
                    // Example: sms:111,222?body=hi normalizes to authority 111,222, which gives
                    // recipients 111;222. With no authority the list is empty.
                    String recipients = authority != null ? authority.replace(',', ';') : "";
                    if (scheme.startsWith("mms")) {
                        String to = messageUri.getQueryParameter("to");
                        if (to != null) {
                            recipients = recipients + "," + to;
                        }
                        String cc = messageUri.getQueryParameter("cc");
                        if (cc != null) {
                            recipients = recipients + "," + cc;
                        }
                    }
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme + ":" + recipients));
                    // body takes precedence over sms_body; whichever is found is sent as the
                    // sms_body extra.
                    String body = messageUri.getQueryParameter("body");
                    if (body == null) {
                        body = messageUri.getQueryParameter("sms_body");
                    }
                    if (body != null) {
                        sendIntent.putExtra("sms_body", body);
                    }
                    if (scheme.startsWith("mms")) {
                        String subject = messageUri.getQueryParameter("subject");
                        if (subject != null) {
                            sendIntent.putExtra("subject", subject);
                        }
                    }
                    launched = AppContext.launchIntent(sendIntent);
                }
                return launched;
            }
            // WTAI: "wp/mc;<number>" makes a call, "wp/ap;<number>;<name>;<notes>" adds a contact
            if (!parsed.isHierarchical() || !parsed.getAuthority().equalsIgnoreCase("wp")) {
                break;
            }
            String path = parsed.getPath();
            // Paths shorter than four characters cannot hold the /mc; or /ap; prefix.
            if (path.length() < 4) {
                break;
            }
            if (path.substring(0, 4).equalsIgnoreCase("/mc;")) {
                uriStr = "tel:" + (path.length() > 4 ? path.substring(4) : "");
                continue;
            }
            if (path.substring(0, 4).equalsIgnoreCase("/ap;")) {
                Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                if (path.length() > 4) {
                    // Example: /ap;555;Ann gives phone 555 and name Ann with no notes. split drops
                    // trailing empty fields.
                    String[] split = path.substring(4).split(";");
                    if (split.length > 0) {
                        intent.putExtra("phone", split[0]);
                    }
                    if (split.length > 1) {
                        intent.putExtra("name", split[1]);
                    }
                    if (split.length > 2) {
                        intent.putExtra("notes", split[2]);
                    }
                }
                return AppContext.launchIntent(intent);
            }
            break;
        }
        launched = false;
        return launched;
    }
}
