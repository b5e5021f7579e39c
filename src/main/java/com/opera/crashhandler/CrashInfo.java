/*
 * Keeps crash context in static fields: per-filter excerpts of /proc/self/maps, the latest and
 * active URLs, a status string, open tabs keyed by id and a previous version code. It formats that
 * context, together with package, device and locale facts, into report text. The app updates these
 * fields while it runs; CrashHandler copies them into an Intent at crash time and back again in
 * the service. An instance bound to a Context then builds the KEY="value" report. URLs are cut at
 * the first question mark in the tab list, in getStrippedLatestUrl and in the report, while
 * getLatestUrl and getActiveUrl return them whole.
 */
package com.opera.crashhandler;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.opera.common.AndroidVersion;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CrashInfo {
	/**
	 * Maps each filter string to the maps lines that contained it; getMapsCombined joins the
	 * values in HashMap iteration order.
	 */
	private static Map mapsCache = new HashMap();
	/**
	 * Stays null until it is first combined or set. Once non-null, getMapsCombined returns it as
	 * it is, and later readMapsContaining calls no longer change it.
	 */
	private static String mapsCombined = null;
	private static int previousVersionCode = 0;
	/**
	 * latestUrl and activeUrl start empty and their setters ignore null, so they are never null
	 * and stripQuery can always run on them.
	 */
	private static String latestUrl = "";
	private static String activeUrl = "";
	private static String status = "";
	/**
	 * Insertion-ordered map from tab id to URL; putting an existing id replaces its URL but keeps
	 * its position.
	 */
	private static Map tabs = new LinkedHashMap();
	/**
	 * When non-null, getTabs returns this string verbatim instead of the registered tabs.
	 */
	private static String tabsOverride = null;
	private Context context;

	/**
	 * Reads /proc/self/maps once per filter and stores every line containing filter, each ending
	 * in a newline. A filter already cached is not read again, even when its stored result is
	 * empty. An IOException leaves the filter uncached, so a later call tries again.
	 */
	public static void readMapsContaining(String filter) {
		if (mapsCache.get(filter) == null) {
			try {
				final BufferedReader mapping = new BufferedReader(
						new FileReader("/proc/self/maps"));
				String filtered = "";
				try {
					String line = "";
					while ((line = mapping.readLine()) != null) {
						if (line.contains(filter)) {
							filtered += line + "\n";
						}
					}
				} catch (IndexOutOfBoundsException e) {
				}
				mapsCache.put(filter, filtered);
				mapping.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setMapsCache(String cache) {
		mapsCombined = cache;
	}

	/**
	 * Scans the combined maps text, which must already be set. For each line naming libName it
	 * splits on runs of spaces and parses the third field as a hex file offset, and the first line
	 * with offset 0 returns its start address. For example, 7f000000-7f100000 r-xp 00000000
	 * followed by the rest of the line gives 0x7f000000. Lines that fail to parse are skipped, and
	 * -1 means no line matched.
	 */
	public static long findMapsBaseAddress(String libName) {
		final String[] split = mapsCombined.split("\n");
		for (String line : split) {
			if (line.contains(libName)) {
				final String[] fields = line.split(" +");
				try {
					final long offset = Long.parseLong(fields[2], 16);
					if (offset == 0) {
						final String[] addresses = fields[0].split("-");
						return Long.parseLong(addresses[0], 16);
					}
				} catch (NumberFormatException e) {
				} catch (ArrayIndexOutOfBoundsException e) {
				}
			}
		}
		return -1;
	}

	/**
	 * Builds the string from mapsCache once and caches it; the result is empty if nothing was
	 * read.
	 */
	public static String getMapsCombined() {
		if (mapsCombined != null) {
			return mapsCombined;
		}

		mapsCombined = "";
		Iterator iter = mapsCache.values().iterator();
		while (iter.hasNext()) {
			mapsCombined += (String) iter.next();
		}
		return mapsCombined;
	}

	public static void setPreviousVersionCode(int version) {
		previousVersionCode = version;
	}

	public static int getPreviousVersionCode() {
		return previousVersionCode;
	}

	/**
	 * Register current tab with ID and URL.
	 */
	public static void registerTab(int id, String url) {
		if (url != null) {
			CrashInfo.tabs.put(id, url);
			CrashInfo.latestUrl = url;
		}
	}

	/**
	 * Update the "latest URL" to the given value.
	 */
	public static void setLatestUrl(String url) {
		if (url != null) {
			CrashInfo.latestUrl = url;
		}
	}

	public static String getLatestUrl() {
		return CrashInfo.latestUrl;
	}

	public static String getStrippedLatestUrl() {
		return stripQuery(CrashInfo.latestUrl);
	}

	public static void setActiveUrl(String url) {
		if (url != null) {
			CrashInfo.activeUrl = url;
		}
	}

	public static String getActiveUrl() {
		return CrashInfo.activeUrl;
	}

	/**
	 * Unlike the URL setters, this stores null as given, and the report then shows STATUS="null".
	 */
	public static void setStatus(String status) {
		CrashInfo.status = status;
	}

	public static String getStatus() {
		return CrashInfo.status;
	}

	public static void setTabsOverride(String tabsOverride) {
		CrashInfo.tabsOverride = tabsOverride;
	}

	/**
	 * Return the set of currently open browser tabs. If the field
	 * <code>tabsOverride</code> has been set by
	 * <code>setTabsOverride</code>, the latter define the return value.
	 * Otherwise, the current set of registered tabs define the return value.
	 * All URLs have their queries stripped, but the domain and path remain
	 * intact.
	 */
	public static String getTabs() {
		if (tabsOverride != null) {
			return tabsOverride;
		}

		// Each stripped URL is followed by a newline; for example, tabs a?x=1 and b give
		// "a?\nb\n".
		StringBuilder stream = new StringBuilder();
		Iterator iter = CrashInfo.tabs.values().iterator();
		while (iter.hasNext()) {
			stream.append(stripQuery((String) iter.next()));
			stream.append("\n");
		}
		return stream.toString();
	}

	/**
	 * Unregister the tab of a given ID.
	 */
	public static void removeTab(int id) {
		CrashInfo.tabs.remove(id);
	}

	/**
	 * Returns the given URL, except the part after "?". In particular, the
	 * input string is returned unchanged if it contains no "?".
	 */
	private static String stripQuery(String urlWithQuery) {
		// For page?q=1 the index is 4, so substring(0, 5) keeps page? with the question mark.
		// Input without a question mark is returned unchanged. A null argument would throw, but
		// the URL fields and tab values passed here are never null.
		int i = urlWithQuery.indexOf("?");
		return i == -1 ? urlWithQuery : urlWithQuery.substring(0, i + 1);
	}

	/**
	 * Calls AndroidVersion.initialize() so that it has run before buildReportText reads
	 * AndroidVersion.manufacturer, cpuAbi and sdkVersion.
	 */
	public CrashInfo(Context context) {
		this.context = context;
		AndroidVersion.initialize();
	}

	/**
	 * The three package lookups catch any exception and fall back to a fixed unknown string, so
	 * building the report does not stop when package information is missing.
	 */
	public final String getVersionName() {
		String result = "unknown version";
		try {
			result = this.context.getPackageManager().getPackageInfo(
					this.context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return result;
	}

	private String getPackageNameSafe() {
		String result = "unknown package";
		try {
			result = this.context.getPackageName();
		} catch (Exception e) {
		}
		return result;
	}

	private String getVersionCodeText() {
		String result = "unknown code";
		try {
			result = Integer.toString(this.context.getPackageManager()
					.getPackageInfo(this.context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Matches non-digits, then -v, then a number. armeabi-v7a gives 7 and stays armeabi-v7a, while
	 * armeabi-v6l gives 6 and becomes armeabi. An ABI without that shape, such as x86, is returned
	 * unchanged.
	 */
	public static String getAbi() {
		// Map versioned ARM ABI names to armeabi or armeabi-v7a.
		String abi = AndroidVersion.cpuAbi;
		final Matcher m = Pattern.compile("\\D+-v(\\d+).*").matcher(abi);
		if (m.find()) {
			if (Integer.parseInt(m.group(1)) < 7) {
				abi = "armeabi";
			} else {
				abi = "armeabi-v7a";
			}
		}
		return abi;
	}

	/**
	 * Several SDK levels share one name; for example, 9 and 10 both give Gingerbread. Any level
	 * not listed, such as 15, gives Unknown-15.
	 */
	public static String getAndroidCodename() {
		String result = "";
		switch (AndroidVersion.sdkVersion) {
		case 3:
			result = "Cupcake";
			break;
		case 4:
			result = "Donut";
			break;
		case 5:
		case 6:
		case 7:
			result = "\u00c9clair";
			break;
		case 8:
			result = "Froyo";
			break;
		case 9:
		case 10:
			result = "Gingerbread";
			break;
		case 11:
		case 12:
		case 13:
			result = "Honeycomb";
			break;
		case 14:
			result = "Ice-cream";
			break;
		default:
			result = "Unknown-" + AndroidVersion.sdkVersion;
		}
		return result;
	}

	/**
	 * Read build.prop and parse ro.modversion attribute for version
	 * information.
	 */
	private static String readModVersion() {
		String modVersion = "none";
		try {
			final BufferedReader prop = new BufferedReader(new FileReader(
					"/system/build.prop"));
			String line = "";
			// Stops at the first line containing ro.modversion= and keeps everything after that
			// line's first equals sign, so ro.modversion=abc gives abc. The value stays none if
			// the key is absent or the file cannot be read.
			while ((line = prop.readLine()) != null) {
				if (line.contains("ro.modversion=")) {
					modVersion = line.substring(line
							.indexOf("=") + 1);
					break;
				}
			}
			prop.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return modVersion;
	}

	/**
	 * A key-value catalogue of interesting information for troubleshooting.
	 */
	public final String buildReportText() {
		// Writes each entry as KEY="value" on its own line, in this fixed order.
		StringBuilder builder = new StringBuilder();
		builder.append("VERSION_NAME=\"" + getVersionName() + "\"\n");
		builder.append("PACKAGE_NAME=\"" + getPackageNameSafe() + "\"\n");
		builder.append("VERSION_CODE=\"" + getVersionCodeText() + "\"\n");
		builder.append("PREVIOUS_VERSION_CODE=\"" + previousVersionCode
				+ "\"\n");
		builder.append("DEVICE=\"" + Build.DEVICE + "\"\n");
		builder.append("MODEL=\"" + Build.MODEL + "\"\n");
		builder.append("MANUFACTURER=\"" + AndroidVersion.manufacturer
				+ "\"\n");
		builder.append("BRAND=\"" + Build.BRAND + "\"\n");
		builder.append("TRUE_CPU_ABI=\"" + AndroidVersion.cpuAbi + "\"\n");
		builder.append("SDK=\"" + AndroidVersion.sdkVersion + "\"\n");
		builder.append("ANDROID_VERSION=\"" + Build.VERSION.RELEASE
				+ "\"\n");
		builder.append("MOD_VERSION=\"" + readModVersion() + "\"\n");
		final TelephonyManager telephony = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Writes -1 when no telephony service is available, and otherwise the manager's network
		// type constant.
		builder.append("NETWORK_TYPE=\""
				+ (telephony == null ? -1 : telephony.getNetworkType())
				+ "\"\n");
		builder.append("LATEST_URL=\"" + stripQuery(latestUrl) + "\"\n");
		builder.append("ACTIVE_URL=\"" + stripQuery(activeUrl) + "\"\n");
		builder.append("LOCALES=\""
				+ Locale.getDefault().getLanguage() + "-"
				+ Locale.getDefault().getCountry() + "\"\n");
		builder.append("STATUS=\"" + status + "\"\n");
		return builder.toString();
	}
}
