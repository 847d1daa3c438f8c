// Stand-in for the app's feed hosts ({region}.feeds/newsfeed/feedhub.example, traffic.newsfeed.example, the zip search, reverse geocoding, the scores feed, the iSend upload): answers built from the JSON files under the data directory.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Every answer is built from the data files at the moment of the request, so a test can rewrite a
 * file to change what the next download sees. "{region}" in a region's files stands for the
 * region's host label.
 */
public class Feeds implements Handler {

	private static final String[] REGION_DOMAINS = { ".feeds.example", ".newsfeed.example", ".feedhub.example" };
	private static final String TRAFFIC_HOST = "traffic.newsfeed.example";
	private static final String SCORES_HOST = "sports-scores.example";
	private static final String ZIP_SEARCH_HOST = "www.intellicast.com";
	private static final String PLACES_HOST = "maps.googleapis.com";
	private static final double EARTH_RADIUS_MILES = 3958.8;
	private static final double EARTH_RADIUS_METRES = 6371000;
	private static final double GEOCODE_RANGE_METRES = 25000;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static final AtomicInteger UPLOADS = new AtomicInteger();

	/** Accounts registered while this server runs (waiting for validation), by email. */
	private final Map<String, String> mRegistered = new ConcurrentHashMap<String, String>();
	/** Home regions changed while this server runs, by user id. */
	private final Map<String, String> mHomeRegions = new ConcurrentHashMap<String, String>();
	private final int mPort;

	public Feeds(int port) {
		mPort = port;
	}

	static File dataDir() {
		return new File(System.getProperty("standin.data", "stubs/standin/data"));
	}

	static File uploadDir() {
		return new File(System.getProperty("standin.uploads", "target/standin-uploads"));
	}

	@Override
	public Reply handle(String method, String host, String path, Map<String, String> query, Map<String, String> headers, byte[] body) throws IOException {
		if (host.equals("localhost") || host.equals("127.0.0.1")) {
			return path.equals("/isend/upload") ? upload(method, headers, body) : null;
		}
		if (host.equals(ZIP_SEARCH_HOST)) {
			return path.equalsIgnoreCase("/Search.axd") ? zipSearch(query.get("q")) : null;
		}
		if (host.equals(TRAFFIC_HOST)) {
			return traffic(path, query);
		}
		if (host.equals(SCORES_HOST)) {
			return path.equals("/apps/scores_3days.php") ? scores(query.get("league")) : null;
		}
		if (host.equals(PLACES_HOST)) {
			if (path.equals("/maps/api/geocode/json")) {
				return geocode(query.get("latlng"));
			}
			return path.equals("/maps/api/place/textsearch/json") ? places(query) : null;
		}
		String region = regionOf(host);
		if (region == null) {
			return null;
		}
		if (path.equals("/iosfeeds/") || path.equals("/iosfeeds")) {
			return view(region, query);
		}
		String[] seg = path.substring(1).split("/");
		String last = seg[seg.length - 1];
		if (seg.length == 3 && seg[0].equals("iosfeeds")) {
			switch (seg[1]) {
			case "section":
				return section(region, last);
			case "article":
				return article(region, last);
			case "related":
				return related(region, last);
			case "numbers":
				return numbers(region, last);
			case "features":
				return feature(region, last);
			case "weather":
				return weather(region, last, query.get("city_id"));
			default:
				return null;
			}
		}
		if (seg.length == 2 && seg[0].equals("device")) {
			switch (seg[1]) {
			case "accountservices":
				return accountServices(method, body);
			case "login":
				return login(method, body);
			case "register":
				return register(method, body);
			case "alerts":
				return alertRegions(query.get("userid"));
			case "updateregion":
				return updateRegion(region, query);
			default:
				return null;
			}
		}
		if (seg.length == 2 && seg[0].equals("images") && last.endsWith(".png")) {
			return image(last, query, 640, 360);
		}
		if (seg.length == 2 && seg[0].equals("story") && last.endsWith(".html")) {
			return storyPage(region, last.substring(0, last.length() - 5));
		}
		if (seg.length == 2 && seg[0].equals("pages") && last.endsWith(".html")) {
			String html = text(new File(dataDir(), region + "/pages/" + last), region);
			return html == null ? null : new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
		if (seg.length == 2 && (seg[0].equals("live") || seg[0].equals("media")) && last.endsWith(".m3u8")) {
			return playlist(region, seg[0], last.substring(0, last.length() - 5));
		}
		return null;
	}

	// ---------------------------------------------------------------- hosts and files

	/** The region a host serves: the first label of a region host, or an alias from hosts.json. */
	private String regionOf(String host) {
		String region = null;
		for (String domain : REGION_DOMAINS) {
			if (host.endsWith(domain) && host.indexOf('.') == host.length() - domain.length()) {
				region = host.substring(0, host.length() - domain.length());
			}
		}
		if (region == null || !new File(dataDir(), region + "/navigation.json").isFile()) {
			JsonObject aliases = json(new File(dataDir(), "hosts.json"), null);
			if (aliases != null && aliases.has(host)) {
				region = aliases.get(host).getAsString();
			}
		}
		return region != null && new File(dataDir(), region + "/navigation.json").isFile() ? region : null;
	}

	private static String text(File file, String region) throws IOException {
		if (!file.isFile()) {
			return null;
		}
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		return region == null ? text : text.replace("{region}", region);
	}

	private static JsonObject json(File file, String region) {
		try {
			String text = text(file, region);
			return text == null ? null : JsonParser.parseString(text).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	private static JsonObject regionFile(String region, String name) {
		return json(new File(dataDir(), region + "/" + name + ".json"), region);
	}

	/** A content item (article, video or photo album) of the region, or null. */
	private static JsonObject doc(String region, String id) {
		if (!id.matches("[A-Za-z0-9._-]+")) {
			return null;
		}
		return regionFile(region, "articles/" + id);
	}

	private static String docType(JsonObject doc) {
		return str(doc, "content_type", "article");
	}

	private static String docTitle(JsonObject doc) {
		return doc.has("headline") ? str(doc, "headline", "") : str(doc, "name", "");
	}

	/** Epoch milliseconds of the item's last change: its own value, else its file's time. */
	private static String lastUpdated(String region, String id, JsonObject doc) {
		if (doc.has("lastUpdated")) {
			return str(doc, "lastUpdated", "");
		}
		return String.valueOf(new File(dataDir(), region + "/articles/" + id + ".json").lastModified());
	}

	private static String str(JsonObject o, String key, String fallback) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? fallback : e.getAsString();
	}

	private static String base(String region) {
		return "http://" + region + ".newsfeed.example";
	}

	private static String docUrl(String region, String id) {
		return base(region) + "/iosfeeds/article/" + id;
	}

	private static String streamUrl(String region, String id) {
		return base(region) + "/media/" + id + ".m3u8";
	}

	private static JsonObject omniture(String region, String type, String title) {
		JsonObject o = new JsonObject();
		o.addProperty("contentType", type);
		o.addProperty("hierarchy", "androidphone:" + region + ":" + type);
		o.addProperty("pageName", "androidphone - " + region + " - " + type + " - " + title.toLowerCase(Locale.US));
		o.addProperty("contentTitle", title);
		return o;
	}

	/** Image paths in every size the parsers read, all served by /images/. */
	private static JsonObject images(String region, String name) {
		String path = base(region) + "/images/" + name + ".png";
		JsonObject o = new JsonObject();
		o.addProperty("image_path", path + "?w=640&h=360");
		o.addProperty("image_path_small", path + "?w=160&h=90");
		o.addProperty("image_path_large", path + "?w=1024&h=576");
		o.addProperty("image_path_list", path + "?w=300&h=169");
		o.addProperty("image_path_search", path + "?w=200&h=113");
		o.addProperty("image_path_139x78", path + "?w=139&h=78");
		return o;
	}

	private static Reply json(JsonElement element) {
		return Reply.json(GSON.toJson(element));
	}

	private static Reply failure(int status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "failure");
		o.addProperty("message", message);
		return new Reply(status, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- content items

	/** A section-front headline for a content item. Videos link to their stream. */
	private static JsonObject headline(String region, String id) {
		JsonObject doc = doc(region, id);
		if (doc == null) {
			return null;
		}
		String type = docType(doc);
		String title = docTitle(doc);
		JsonObject h = new JsonObject();
		h.addProperty("id", id);
		h.addProperty("title", title);
		h.addProperty("summary", str(doc, "summary", str(doc, "description", "")));
		h.addProperty("time", str(doc, "time", ""));
		h.addProperty("pubDate", str(doc, "date", ""));
		h.addProperty("lastUpdated", lastUpdated(region, id, doc));
		h.addProperty("sectionName", str(doc, "category", ""));
		h.addProperty("link", type.equals("video") ? streamUrl(region, id) : docUrl(region, id));
		h.addProperty("content_type", type);
		h.addProperty("shareLink", base(region) + "/story/" + id + ".html");
		h.addProperty("facebookCommentingId", id);
		if (doc.has("duration")) {
			h.add("duration", doc.get("duration"));
		}
		h.add("image", images(region, id));
		if (type.equals("video")) {
			h.add("video", mediaItem(region, id));
		}
		h.add("omniture", omniture(region, type, title));
		return h;
	}

	/** A media item (related media, features, media front, search) for a content item. */
	private static JsonObject mediaItem(String region, String id) {
		JsonObject doc = doc(region, id);
		if (doc == null) {
			return null;
		}
		String type = docType(doc);
		String title = docTitle(doc);
		JsonObject m = new JsonObject();
		m.addProperty("link", type.equals("video") ? streamUrl(region, id) : docUrl(region, id));
		m.addProperty("headline", title);
		m.addProperty("summary", str(doc, "summary", str(doc, "description", "")));
		m.addProperty("time", str(doc, "time", ""));
		m.addProperty("shareLink", base(region) + "/story/" + id + ".html");
		m.addProperty("lastUpdated", lastUpdated(region, id, doc));
		m.addProperty("sectionName", str(doc, "category", ""));
		if (doc.has("duration")) {
			m.add("duration", doc.get("duration"));
		}
		m.addProperty("content_type", type.equals("photolist") ? "imagegallery" : type);
		m.addProperty("facebookCommentingId", id);
		m.add("image", images(region, id));
		m.add("omniture", omniture(region, type, title));
		return m;
	}

	/** Expands ids into built items (null entries dropped); objects are kept as written. */
	private static JsonArray expand(JsonArray entries, String region, boolean asHeadlines) {
		JsonArray out = new JsonArray();
		if (entries == null) {
			return out;
		}
		for (JsonElement e : entries) {
			if (e.isJsonPrimitive()) {
				JsonObject item = asHeadlines ? headline(region, e.getAsString()) : mediaItem(region, e.getAsString());
				if (item != null) {
					out.add(item);
				}
			} else {
				out.add(e);
			}
		}
		return out;
	}

	private Reply article(String region, String id) {
		JsonObject doc = doc(region, id);
		if (doc == null) {
			return null;
		}
		String type = docType(doc);
		String title = docTitle(doc);
		JsonObject content = new JsonObject();
		JsonObject out = new JsonObject();
		out.add("content", content);
		if (type.equals("photolist")) {
			// photo album
			content.addProperty("category", str(doc, "category", ""));
			content.addProperty("date", str(doc, "date", ""));
			content.addProperty("name", title);
			content.addProperty("description", str(doc, "description", ""));
			content.addProperty("lastUpdated", lastUpdated(region, id, doc));
			content.addProperty("shareLink", base(region) + "/story/" + id + ".html");
			content.addProperty("facebookCommentingId", id);
			content.add("image", images(region, id));
			JsonArray images = new JsonArray();
			JsonArray written = doc.getAsJsonArray("images");
			for (int i = 0; written != null && i < written.size(); i++) {
				JsonObject img = written.get(i).getAsJsonObject();
				String name = id + "-" + (i + 1);
				int w = img.has("width") ? img.get("width").getAsInt() : 1024;
				int h = img.has("height") ? img.get("height").getAsInt() : 683;
				img.addProperty("name", name);
				img.addProperty("image_path", base(region) + "/images/" + name + ".png?w=" + w + "&h=" + h);
				img.addProperty("width", String.valueOf(w));
				img.addProperty("height", String.valueOf(h));
				img.addProperty("image_orientation", w >= h ? "landscape" : "portrait");
				images.add(img);
			}
			content.add("images", images);
			out.add("omniture", omniture(region, "photolist", title));
			return json(out);
		}
		content.addProperty("id", id);
		content.addProperty("headline", title);
		content.addProperty("content_type", type);
		content.addProperty("byline", str(doc, "byline", ""));
		content.addProperty("content", str(doc, "content", str(doc, "summary", "")));
		content.addProperty("date", str(doc, "date", ""));
		content.addProperty("category", str(doc, "category", ""));
		content.addProperty("shareLink", base(region) + "/story/" + id + ".html");
		content.addProperty("facebookCommentingId", id);
		if (doc.has("duration")) {
			content.add("duration", doc.get("duration"));
		}
		content.add("image", images(region, id));
		if (doc.has("related")) {
			content.addProperty("relatedMedia", base(region) + "/iosfeeds/related/" + id);
		}
		if (doc.has("numbers")) {
			content.addProperty("numbers_and_links", base(region) + "/iosfeeds/numbers/" + str(doc, "numbers", ""));
		}
		if (doc.has("gallery")) {
			JsonObject gallery = new JsonObject();
			gallery.addProperty("link", docUrl(region, str(doc, "gallery", "")));
			content.add("related-gallery", gallery);
		}
		String video = type.equals("video") ? id : str(doc, "video", null);
		if (video != null && mediaItem(region, video) != null) {
			content.add("related-video", mediaItem(region, video));
		}
		content.add("omniture", omniture(region, type, title));
		return json(out);
	}

	private Reply related(String region, String id) {
		JsonObject doc = doc(region, id);
		if (doc == null || !doc.has("related")) {
			return null;
		}
		JsonObject content = new JsonObject();
		content.add("relatedMedia", expand(doc.getAsJsonArray("related"), region, false));
		JsonObject out = new JsonObject();
		out.add("content", content);
		out.add("omniture", omniture(region, "relatedmedia", docTitle(doc)));
		return json(out);
	}

	/** A numbers-and-links page: title, HTML content, link and date. */
	private static JsonObject numbersContent(String region, String id, JsonObject n) {
		JsonObject c = new JsonObject();
		c.addProperty("title", str(n, "title", ""));
		c.addProperty("content", str(n, "content", ""));
		c.addProperty("link", str(n, "link", base(region) + "/iosfeeds/numbers/" + id));
		c.addProperty("date", str(n, "date", ""));
		c.addProperty("shareLink", base(region) + "/iosfeeds/numbers/" + id);
		return c;
	}

	private Reply numbers(String region, String id) {
		JsonObject n = id.matches("[A-Za-z0-9._-]+") ? regionFile(region, "numbers/" + id) : null;
		if (n == null) {
			return null;
		}
		JsonObject out = new JsonObject();
		out.add("content", numbersContent(region, id, n));
		out.add("omniture", omniture(region, "numbersandlinks", str(n, "title", "")));
		return json(out);
	}

	private Reply storyPage(String region, String id) {
		JsonObject doc = doc(region, id);
		if (doc == null) {
			return null;
		}
		String html = "<html><head><title>" + docTitle(doc) + "</title></head><body><h1>" + docTitle(doc) + "</h1>"
				+ str(doc, "content", "<p>" + str(doc, "summary", str(doc, "description", "")) + "</p>") + "</body></html>";
		return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private Reply playlist(String region, String kind, String name) {
		boolean known;
		if (kind.equals("media")) {
			JsonObject doc = doc(region, name);
			known = doc != null && docType(doc).equals("video");
		} else {
			JsonObject m = regionFile(region, "media");
			known = channel(region, name) != null || (m != null && m.has("streams") && m.getAsJsonArray("streams").contains(new com.google.gson.JsonPrimitive(name)));
		}
		if (!known) {
			return null;
		}
		String m3u8 = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n" + (kind.equals("media") ? "#EXT-X-ENDLIST\n" : "");
		return new Reply(200, "application/vnd.apple.mpegurl", m3u8.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- views

	private Reply view(String region, Map<String, String> query) throws IOException {
		String view = query.get("view");
		if (view == null) {
			return null;
		}
		switch (view) {
		case "navigation":
			return json(regionFile(region, "navigation"));
		case "facebookLinks": {
			JsonObject social = regionFile(region, "social");
			JsonObject top = new JsonObject();
			top.add("top", social.get("facebook"));
			JsonArray fb = new JsonArray();
			fb.add(top);
			JsonObject out = new JsonObject();
			out.add("facebook", fb);
			out.add("omniture", omniture(region, "facebook", "Facebook"));
			return json(out);
		}
		case "twitterLinks": {
			JsonObject out = new JsonObject();
			out.add("twitter", regionFile(region, "social").get("twitter"));
			out.add("omniture", omniture(region, "twitter", "Twitter"));
			return json(out);
		}
		case "alerts":
			return json(alerts(region));
		case "ticker": {
			// the ticker carries the current alerts' headlines
			JsonArray ticker = new JsonArray();
			for (JsonElement e : alerts(region).getAsJsonArray("alerts")) {
				JsonObject a = e.getAsJsonObject();
				JsonObject t = new JsonObject();
				t.addProperty("title", str(a, "headline", ""));
				t.addProperty("tag", str(a, "type", ""));
				JsonElement content = a.get("content");
				t.addProperty("link", content != null && content.isJsonObject() ? str(content.getAsJsonObject(), "link", "") : "");
				ticker.add(t);
			}
			JsonObject out = new JsonObject();
			out.add("alerts", ticker);
			return json(out);
		}
		case "pushAlerts":
			return json(json(new File(dataDir(), "pushalerts.json"), null));
		case "isend": {
			JsonObject isend = regionFile(region, "isend");
			isend.addProperty("upload_url", "http://localhost:" + mPort + "/isend/upload");
			return json(isend);
		}
		case "media":
			return media(region, query.get("type"));
		case "livechannel":
			return liveChannel(region, query);
		case "search":
			return search(region, query.get("type"), query.get("q"));
		default:
			return null;
		}
	}

	private static JsonObject alerts(String region) {
		JsonObject alerts = regionFile(region, "alerts");
		for (JsonElement e : alerts.getAsJsonArray("alerts")) {
			JsonObject a = e.getAsJsonObject();
			JsonElement content = a.get("content");
			if (content != null && content.isJsonPrimitive()) {
				JsonObject h = headline(region, content.getAsString());
				if (h != null) {
					a.add("content", h);
				} else {
					a.remove("content");
				}
			}
		}
		return alerts;
	}

	private Reply section(String region, String name) {
		JsonObject s = name.matches("[A-Za-z0-9._-]+") ? regionFile(region, "sections/" + name) : null;
		if (s == null) {
			return null;
		}
		String title = str(s, "title", name);
		JsonObject out = new JsonObject();
		if (str(s, "type", "").equals("advertising")) {
			// advert fronts list their items in top_stories, typed by contentType
			JsonArray items = expand(s.getAsJsonArray("items"), region, true);
			for (JsonElement e : items) {
				JsonObject item = e.getAsJsonObject();
				if (!item.has("contentType")) {
					String type = str(item, "content_type", "");
					item.addProperty("contentType", type.equals("photolist") ? "imagegallery" : type.equals("video") ? "video" : "other");
				}
			}
			out.add("top_stories", items);
			if (s.has("isend")) {
				out.add("isend", s.get("isend"));
			}
			out.add("omniture", omniture(region, "advertising", title));
			return json(out);
		}
		JsonObject content = new JsonObject();
		content.addProperty("title", title);
		content.addProperty("widget_link", str(s, "widget_link", ""));
		JsonArray items = expand(s.getAsJsonArray("items"), region, true);
		content.add("items", items);
		if (s.has("header_tabs")) {
			JsonObject tabs = s.getAsJsonObject("header_tabs");
			for (String key : new String[] { "news_12_live", "traffic_and_weather" }) {
				JsonObject tab = tabs.getAsJsonObject(key);
				if (tab != null && !tab.has("omniture")) {
					tab.add("omniture", omniture(region, "live", str(tab, "tab_title", key)));
				}
			}
			// the tablet layout leads with the front's first story
			if (!tabs.has("top_stories") && items.size() > 0) {
				JsonObject top = new JsonObject();
				top.add("story", items.get(0));
				top.addProperty("widget_link", str(s, "widget_link", ""));
				tabs.add("top_stories", top);
			}
			content.add("header_tabs", tabs);
		}
		out.add("content", content);
		out.add("omniture", omniture(region, "sectionfront", title));
		return json(out);
	}

	private Reply feature(String region, String id) {
		JsonObject f = id.matches("[A-Za-z0-9._-]+") ? regionFile(region, "features/" + id) : null;
		if (f == null) {
			return null;
		}
		JsonObject content = new JsonObject();
		if (f.has("numbers")) {
			content.addProperty("numbers_and_links", base(region) + "/iosfeeds/numbers/" + str(f, "numbers", ""));
		}
		if (f.has("latest")) {
			content.add("latest", mediaItem(region, str(f, "latest", "")));
		}
		content.add("items", expand(f.getAsJsonArray("items"), region, false));
		JsonArray segments = new JsonArray();
		if (f.has("segments")) {
			for (JsonElement e : f.getAsJsonArray("segments")) {
				JsonObject seg = e.getAsJsonObject();
				JsonObject img = new JsonObject();
				img.addProperty("image_path_list", base(region) + "/images/" + str(seg, "segmentId", "segment") + ".png?w=300&h=169");
				seg.add("image", img);
				segments.add(seg);
			}
			content.add("segments", segments);
		}
		JsonObject out = new JsonObject();
		out.add("content", content);
		out.add("omniture", omniture(region, "feature", str(f, "title", id)));
		return json(out);
	}

	/** The phone media front; type "photos" or "video" keeps only that kind of item. */
	private Reply media(String region, String type) {
		JsonObject m = regionFile(region, "media");
		if (m == null) {
			return null;
		}
		JsonArray content = new JsonArray();
		for (JsonElement e : expand(m.getAsJsonArray("items"), region, false)) {
			String kind = str(e.getAsJsonObject(), "content_type", "");
			if (type == null || type.isEmpty() || type.equals("both") || (type.equals("photos") && kind.equals("imagegallery"))
					|| (type.equals("video") && kind.equals("video"))) {
				content.add(e);
			}
		}
		JsonObject out = new JsonObject();
		out.add("content", content);
		out.add("tabs", m.get("tabs"));
		JsonArray live = new JsonArray();
		for (JsonElement e : m.getAsJsonArray("live")) {
			JsonObject group = e.getAsJsonObject();
			JsonArray channels = new JsonArray();
			for (JsonElement c : group.getAsJsonArray("channels")) {
				JsonObject ch = c.getAsJsonObject();
				JsonObject out2 = new JsonObject();
				out2.addProperty("name", str(ch, "name", ""));
				out2.addProperty("channelId", base(region) + "/iosfeeds/?view=livechannel&channel=" + str(ch, "id", ""));
				out2.addProperty("liveId", str(ch, "liveId", ""));
				out2.add("image", images(region, "channel-" + str(ch, "id", "")));
				out2.add("omniture", omniture(region, "live", str(ch, "name", "")));
				channels.add(out2);
			}
			JsonObject g = new JsonObject();
			g.addProperty("title", str(group, "title", ""));
			g.add("channels", channels);
			live.add(g);
		}
		out.add("live", live);
		out.add("omniture", omniture(region, "media", "Photos and Video"));
		return json(out);
	}

	private static JsonObject channel(String region, String id) {
		JsonObject m = regionFile(region, "media");
		if (m == null || id == null) {
			return null;
		}
		for (JsonElement e : m.getAsJsonArray("live")) {
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("channels")) {
				if (id.equals(str(c.getAsJsonObject(), "id", null))) {
					return c.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/**
	 * A live channel's stream. Code "0" carries the URL; an off-air channel, or a subscriber channel
	 * asked for by an unknown user, answers its own code and message.
	 */
	private Reply liveChannel(String region, Map<String, String> query) {
		String id = query.get("channel");
		JsonObject ch = channel(region, id);
		if (ch == null) {
			return null;
		}
		String code = "0";
		String message = "OK";
		if (ch.has("offAir")) {
			code = "2";
			message = str(ch, "offAir", "");
		} else if (ch.has("subscribers") && ch.get("subscribers").getAsBoolean() && user("userID", query.get("user_id")) == null) {
			code = "1";
			message = "Please log in with a subscriber account to watch " + str(ch, "name", "this channel") + ".";
		}
		JsonObject status = new JsonObject();
		status.addProperty("Message", message);
		status.addProperty("Code", code);
		JsonObject stream = new JsonObject();
		stream.add("Status", status);
		if (code.equals("0")) {
			stream.addProperty("URL", base(region) + "/live/" + id + ".m3u8?user_id=" + (query.containsKey("user_id") ? query.get("user_id") : "") + "&iswifi=null");
		}
		JsonObject out = new JsonObject();
		out.add("StreamingURL", stream);
		return json(out);
	}

	// ---------------------------------------------------------------- search

	private Reply search(String region, String type, String q) {
		String kind;
		if ("example.StandardArticle".equals(type)) {
			kind = "article";
		} else if ("example.Video".equals(type)) {
			kind = "video";
		} else if ("newsday.ImageGallery".equals(type)) {
			kind = "photolist";
		} else if ("newsday.NumbersAndLinks".equals(type)) {
			kind = "numbers";
		} else {
			return failure(400, "Unknown search type " + type);
		}
		String term = q == null ? "" : q.trim();
		List<String> words = new ArrayList<String>();
		for (String w : term.toLowerCase(Locale.US).split("\\s+")) {
			if (!w.isEmpty()) {
				words.add(w);
			}
		}
		JsonArray found = new JsonArray();
		File dir = new File(dataDir(), region + (kind.equals("numbers") ? "/numbers" : "/articles"));
		String[] names = dir.list();
		if (names != null && !words.isEmpty()) {
			Arrays.sort(names);
			for (String file : names) {
				if (!file.endsWith(".json")) {
					continue;
				}
				String id = file.substring(0, file.length() - 5);
				JsonObject doc = json(new File(dir, file), region);
				if (!kind.equals("numbers") && !docType(doc).equals(kind)) {
					continue;
				}
				String haystack = GSON.toJson(searchable(doc)).toLowerCase(Locale.US);
				boolean all = true;
				for (String w : words) {
					all &= haystack.contains(w);
				}
				if (all) {
					found.add(kind.equals("numbers") ? numbersContent(region, id, doc) : kind.equals("article") ? headline(region, id) : mediaItem(region, id));
				}
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("number", found.size());
		result.add("headlines", found);
		JsonArray results = new JsonArray();
		results.add(result);
		JsonArray pages = new JsonArray();
		pages.add(1);
		JsonObject out = new JsonObject();
		out.addProperty("searchTerm", term);
		out.add("pages", pages);
		out.add("results", results);
		out.add("omniture", omniture(region, "search", term));
		return json(out);
	}

	/** The words of an item that a search looks at (not its links or ids). */
	private static JsonArray searchable(JsonObject doc) {
		JsonArray a = new JsonArray();
		for (String key : new String[] { "headline", "name", "title", "summary", "description", "content", "byline", "category" }) {
			if (doc.has(key)) {
				a.add(doc.get(key));
			}
		}
		if (doc.has("images")) {
			for (JsonElement e : doc.getAsJsonArray("images")) {
				a.add(str(e.getAsJsonObject(), "image_title", "") + " " + str(e.getAsJsonObject(), "caption", ""));
			}
		}
		return a;
	}

	// ---------------------------------------------------------------- weather and places

	private Reply weather(String region, String core, String cityId) {
		JsonObject w = json(new File(dataDir(), "weather.json"), region);
		JsonObject coreData = w.getAsJsonObject("cores").getAsJsonObject(core);
		JsonObject city = cityId == null ? null : w.getAsJsonObject("cities").getAsJsonObject(cityId);
		if (coreData == null || city == null) {
			return null;
		}
		Calendar now = Calendar.getInstance();
		JsonObject current = city.getAsJsonObject("current");
		current.addProperty("location", str(city, "name", cityId));
		current.addProperty("lastUpdated", (int) (now.getTimeInMillis() / 1000));
		JsonArray forecast = new JsonArray();
		SimpleDateFormat day = new SimpleDateFormat("EEEE", Locale.US);
		Calendar c = (Calendar) now.clone();
		for (JsonElement e : city.getAsJsonArray("forecast")) {
			JsonObject f = e.getAsJsonObject();
			f.addProperty("day", day.format(c.getTime()));
			c.add(Calendar.DAY_OF_MONTH, 1);
			forecast.add(f);
		}
		JsonArray hourly = new JsonArray();
		SimpleDateFormat hour = new SimpleDateFormat("h a", Locale.US);
		c = (Calendar) now.clone();
		int n = 0;
		for (JsonElement e : city.getAsJsonArray("hourly")) {
			JsonObject h = e.getAsJsonObject();
			h.addProperty("hour", hour.format(c.getTime()));
			h.addProperty("num", n++);
			c.add(Calendar.HOUR_OF_DAY, 1);
			hourly.add(h);
		}
		JsonObject out = new JsonObject();
		out.add("current", current);
		out.add("forecast", forecast);
		out.add("hourly", hourly);
		for (String key : new String[] { "forecast_detail_url", "live_video", "local_forcast", "related_media" }) {
			if (coreData.has(key)) {
				JsonElement value = coreData.get(key);
				if (value.isJsonObject() && !key.equals("related_media")) {
					value.getAsJsonObject().add("omniture", omniture(region, "weather", key));
				}
				out.add(key, value);
			}
		}
		out.add("omniture", omniture(region, "weather", str(city, "name", cityId)));
		return json(out);
	}

	/** Zip or place-name search over the weather cities. */
	private Reply zipSearch(String q) {
		JsonObject cities = json(new File(dataDir(), "weather.json"), null).getAsJsonObject("cities");
		String term = q == null ? "" : q.trim().toLowerCase(Locale.US);
		JsonArray found = new JsonArray();
		for (Map.Entry<String, JsonElement> e : cities.entrySet()) {
			JsonObject city = e.getValue().getAsJsonObject();
			if (!term.isEmpty() && (str(city, "zip", "").equals(term) || str(city, "name", "").toLowerCase(Locale.US).contains(term))) {
				JsonObject loc = new JsonObject();
				loc.addProperty("name", str(city, "name", ""));
				loc.addProperty("id", e.getKey());
				loc.add("lat", city.get("lat"));
				loc.add("lon", city.get("lon"));
				found.add(loc);
			}
		}
		JsonObject locations = new JsonObject();
		locations.add("location", found);
		JsonObject results = new JsonObject();
		results.add("locations", locations);
		JsonObject out = new JsonObject();
		out.add("results", results);
		return json(out);
	}

	/** Places whose name or address holds every word of the query, within radius metres of location. */
	private Reply places(Map<String, String> query) {
		JsonObject out = new JsonObject();
		// Any non-empty key is accepted here. Google's Places API also answers REQUEST_DENIED for
		// a key it does not recognise, not only for a missing one.
		if (query.get("key") == null || query.get("key").isEmpty()) {
			out.addProperty("status", "REQUEST_DENIED");
			out.add("results", new JsonArray());
			return json(out);
		}
		String[] at = query.containsKey("location") ? query.get("location").split(",") : new String[0];
		double lat = at.length == 2 ? parse(at[0]) : Double.NaN;
		double lon = at.length == 2 ? parse(at[1]) : Double.NaN;
		double radius = query.containsKey("radius") ? parse(query.get("radius")) : Double.NaN;
		String q = query.containsKey("query") ? query.get("query").toLowerCase(Locale.US).trim() : "";
		// A request without a usable location and radius gets INVALID_REQUEST here. Google's Text
		// Search needs only the query and treats location and radius as optional.
		if (q.isEmpty() || Double.isNaN(lat) || Double.isNaN(lon) || Double.isNaN(radius)) {
			out.addProperty("status", "INVALID_REQUEST");
			out.add("results", new JsonArray());
			return json(out);
		}
		JsonArray results = new JsonArray();
		for (JsonElement e : json(new File(dataDir(), "places.json"), null).getAsJsonArray("places")) {
			JsonObject p = e.getAsJsonObject();
			String text = (str(p, "name", "") + " " + str(p, "formatted_address", "")).toLowerCase(Locale.US);
			boolean all = true;
			for (String w : q.split("\\s+")) {
				all &= text.contains(w);
			}
			double plat = p.get("lat").getAsDouble();
			double plng = p.get("lng").getAsDouble();
			// The radius here is a strict cut-off in metres, measured as haversine distance.
			// Google's Text Search uses radius only to bias results, so it can also return places
			// outside it.
			if (all && distance(lat, lon, plat, plng, EARTH_RADIUS_METRES) <= radius) {
				JsonObject location = new JsonObject();
				location.addProperty("lat", plat);
				location.addProperty("lng", plng);
				JsonObject geometry = new JsonObject();
				geometry.add("location", location);
				// Each result carries only name, formatted_address and geometry.location, in the
				// order of places.json. Google's results hold more fields, such as place_id and
				// types, and are ranked by relevance rather than by file order.
				JsonObject r = new JsonObject();
				r.addProperty("name", str(p, "name", ""));
				r.addProperty("formatted_address", str(p, "formatted_address", ""));
				r.add("geometry", geometry);
				results.add(r);
			}
		}
		out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
		out.add("results", results);
		return json(out);
	}

	/** Reverse geocoding: the postal code of the nearest place in places.json, within GEOCODE_RANGE_METRES. */
	private Reply geocode(String latlng) {
		// The key parameter is ignored here, whereas Google's Geocoding API answers REQUEST_DENIED
		// without a valid key. A missing or malformed latlng gives ZERO_RESULTS here rather than
		// Google's INVALID_REQUEST: every distance is then NaN, so no place passes d <= best.
		String[] at = latlng == null ? new String[0] : latlng.split(",");
		JsonArray results = new JsonArray();
		JsonObject nearest = null;
		// Only places within 25 km count, and just the nearest one is kept. Google's reverse
		// geocoding has no such range and returns several results for one point.
		double best = GEOCODE_RANGE_METRES;
		for (JsonElement e : json(new File(dataDir(), "places.json"), null).getAsJsonArray("places")) {
			JsonObject p = e.getAsJsonObject();
			double d = at.length == 2 ? distance(parse(at[0]), parse(at[1]), p.get("lat").getAsDouble(), p.get("lng").getAsDouble(), EARTH_RADIUS_METRES) : Double.NaN;
			if (d <= best) {
				best = d;
				nearest = p;
			}
		}
		if (nearest != null) {
			// The postal code is taken as the last space-separated word of the place's
			// formatted_address, and it is the only component returned. Google lists every address
			// component of a result (street, locality, country and so on), each with its own
			// types.
			String[] words = str(nearest, "formatted_address", "").split(" ");
			JsonArray types = new JsonArray();
			types.add("postal_code");
			JsonObject component = new JsonObject();
			component.addProperty("long_name", words[words.length - 1]);
			component.add("types", types);
			JsonArray components = new JsonArray();
			components.add(component);
			JsonObject r = new JsonObject();
			r.add("address_components", components);
			r.add("types", types);
			results.add(r);
		}
		JsonObject out = new JsonObject();
		out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
		out.add("results", results);
		return json(out);
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Great-circle (haversine) distance in the unit of the radius given. */
	private static double distance(double lat1, double lon1, double lat2, double lon2, double radius) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * radius * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	// ---------------------------------------------------------------- scores

	/** Yesterday's, today's and tomorrow's games; a game's "day" is its offset from today. */
	private Reply scores(String league) {
		JsonObject data = json(new File(dataDir(), "scores.json"), null);
		String wanted = league == null || league.isEmpty() ? "pro" : league;
		SimpleDateFormat date = new SimpleDateFormat("EEE, MMM d", Locale.US);
		String[] titles = { "Yesterday", "Today", "Tomorrow" };
		JsonArray content = new JsonArray();
		boolean known = false;
		// In the order of the app's tabs: today, yesterday, then the schedule.
		for (int offset : new int[] { 0, -1, 1 }) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, offset);
			JsonArray sports = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("sports")) {
				JsonObject sport = e.getAsJsonObject();
				if (!wanted.equals(str(sport, "league", "pro"))) {
					continue;
				}
				known = true;
				JsonArray games = new JsonArray();
				for (JsonElement g : sport.getAsJsonArray("games")) {
					JsonObject game = g.getAsJsonObject();
					if (game.get("day").getAsInt() == offset) {
						game.addProperty("date", new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).format(c.getTime()));
						games.add(game);
					}
				}
				JsonObject s = new JsonObject();
				s.addProperty("sport", str(sport, "sport", ""));
				s.add("games", games);
				sports.add(s);
			}
			JsonObject scores = new JsonObject();
			scores.addProperty("date", date.format(c.getTime()));
			scores.addProperty("title", titles[offset + 1]);
			scores.add("sports", sports);
			JsonObject day = new JsonObject();
			day.add("scores", scores);
			day.add("omniture", omniture("sports", "scores", titles[offset + 1]));
			content.add(day);
		}
		if (!known) {
			return null;
		}
		JsonObject out = new JsonObject();
		out.add("content", content);
		return json(out);
	}

	// ---------------------------------------------------------------- traffic

	private Reply traffic(String path, Map<String, String> query) throws IOException {
		JsonObject t = json(new File(dataDir(), "traffic.json"), null);
		if (path.startsWith("/tiles/") && path.endsWith(".png")) {
			return tile(path);
		}
		if (path.startsWith("/cameras/images/") && path.endsWith(".png")) {
			String name = path.substring("/cameras/images/".length(), path.length() - 4);
			String webid = name.replaceAll("_(half|full)$", "");
			return camera(t, webid) == null ? null : image(name, query, name.endsWith("_half") ? 320 : 640, name.endsWith("_half") ? 240 : 480);
		}
		if (path.equals("/cameras/getCamsMobile.php")) {
			String regionId = query.get("regionId");
			String roadId = query.get("roadId");
			JsonObject out = new JsonObject();
			if (regionId == null) {
				out.add("regions", t.get("regions"));
			} else if (roadId == null) {
				JsonArray roads = new JsonArray();
				for (JsonElement e : t.getAsJsonArray("roads")) {
					if (regionId.equals(str(e.getAsJsonObject(), "regionId", null))) {
						JsonObject road = e.getAsJsonObject();
						road.remove("regionId");
						road.remove("direction");
						roads.add(road);
					}
				}
				out.add("roads", roads);
			} else {
				JsonArray cams = new JsonArray();
				for (JsonElement e : t.getAsJsonArray("cams")) {
					JsonObject cam = e.getAsJsonObject();
					if (regionId.equals(str(cam, "regionID", null)) && roadId.equals(str(cam, "roadID", null))) {
						cams.add(cam(t, cam));
					}
				}
				for (JsonElement e : t.getAsJsonArray("roads")) {
					if (roadId.equals(str(e.getAsJsonObject(), "id", null))) {
						out.addProperty("direction", str(e.getAsJsonObject(), "direction", ""));
					}
				}
				out.add("cams", cams);
			}
			return json(out);
		}
		if (path.equals("/cameras/getCamsByLocation.php")) {
			double lat = parse(String.valueOf(query.get("lat")));
			double lon = parse(String.valueOf(query.get("lon")));
			double range = parse(String.valueOf(query.get("range")));
			if (Double.isNaN(lat) || Double.isNaN(lon) || Double.isNaN(range)) {
				return failure(400, "lat, lon and range are needed");
			}
			List<JsonObject> near = new ArrayList<JsonObject>();
			final Map<JsonObject, Double> miles = new LinkedHashMap<JsonObject, Double>();
			for (JsonElement e : t.getAsJsonArray("cams")) {
				JsonObject cam = e.getAsJsonObject();
				double d = distance(lat, lon, cam.get("latitude").getAsDouble(), cam.get("longitude").getAsDouble(), EARTH_RADIUS_MILES);
				if (d <= range) {
					JsonObject c = cam(t, cam);
					miles.put(c, d);
					near.add(c);
				}
			}
			near.sort((a, b) -> Double.compare(miles.get(a), miles.get(b)));
			JsonArray cams = new JsonArray();
			for (JsonObject c : near) {
				cams.add(c);
			}
			JsonObject out = new JsonObject();
			out.add("cams", cams);
			return json(out);
		}
		return null;
	}

	private static JsonObject camera(JsonObject t, String webid) {
		for (JsonElement e : t.getAsJsonArray("cams")) {
			if (webid.equals(str(e.getAsJsonObject(), "webid", null))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A camera as the feed lists it: its road and region names and image links filled in. */
	private static JsonObject cam(JsonObject t, JsonObject cam) {
		JsonObject c = cam.deepCopy();
		for (JsonElement e : t.getAsJsonArray("roads")) {
			if (str(cam, "roadID", "").equals(str(e.getAsJsonObject(), "id", null))) {
				c.addProperty("roadName", str(e.getAsJsonObject(), "name", ""));
			}
		}
		for (JsonElement e : t.getAsJsonArray("regions")) {
			if (str(cam, "regionID", "").equals(str(e.getAsJsonObject(), "id", null))) {
				c.addProperty("regionName", str(e.getAsJsonObject(), "name", ""));
			}
		}
		String images = "http://" + TRAFFIC_HOST + "/cameras/images/" + str(cam, "webid", "");
		c.addProperty("halfimage", images + "_half.png");
		c.addProperty("fullimage", images + "_full.png");
		c.addProperty("latitude", str(cam, "latitude", ""));
		c.addProperty("longitude", str(cam, "longitude", ""));
		return c;
	}

	// ---------------------------------------------------------------- accounts

	/** The user whose field equals value (emails compared without case), or null. */
	private static JsonObject user(String field, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (JsonElement e : json(new File(dataDir(), "users.json"), null).getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			String v = str(u, field, "");
			if (field.equals("email") ? v.equalsIgnoreCase(value.trim()) : v.equals(value)) {
				return u;
			}
		}
		return null;
	}

	private static Map<String, String> form(byte[] body) {
		return FeedServer.parseQuery(new String(body, StandardCharsets.UTF_8).replace("+", "%20"));
	}

	private Reply accountServices(String method, byte[] body) {
		if (!method.equals("POST")) {
			return failure(405, "POST only");
		}
		Map<String, String> form = form(body);
		if (!"getUserData".equals(form.get("serviceType"))) {
			return failure(400, "Unknown serviceType " + form.get("serviceType"));
		}
		JsonObject u = user("email", form.get("reg_Em"));
		if (u == null) {
			return failure(404, "No account for " + form.get("reg_Em"));
		}
		JsonObject out = new JsonObject();
		for (String key : new String[] { "first name", "last name", "username", "zipcode" }) {
			out.addProperty(key, str(u, key, ""));
		}
		return json(out);
	}

	private Reply login(String method, byte[] body) {
		if (!method.equals("POST")) {
			return failure(405, "POST only");
		}
		Map<String, String> form = form(body);
		String email = form.get("reg_Em");
		JsonObject u = user("email", email);
		if (u == null && email != null && mRegistered.containsKey(email.trim().toLowerCase(Locale.US))) {
			return failure(200, "Please validate your account from the email we sent you before logging in.");
		}
		if (u == null || !str(u, "password", "").equals(form.get("reg_Pw"))) {
			return failure(200, "The email address or password you entered is incorrect.");
		}
		JsonObject user = new JsonObject();
		user.addProperty("username", str(u, "username", str(u, "email", "")));
		user.addProperty("userID", str(u, "userID", ""));
		user.addProperty("accessLevel", str(u, "accessLevel", ""));
		user.addProperty("zipCode", str(u, "zipcode", ""));
		user.addProperty("optLoginName", str(u, "optLoginName", ""));
		String home = mHomeRegions.get(str(u, "userID", ""));
		user.addProperty("news12Home", home != null ? home : str(u, "news12Home", ""));
		user.addProperty("news12Weather", str(u, "news12Weather", ""));
		JsonObject out = new JsonObject();
		out.addProperty("status", "success");
		out.addProperty("token", Integer.toHexString((str(u, "userID", "") + System.currentTimeMillis()).hashCode()));
		out.add("user", user);
		return json(out);
	}

	private Reply register(String method, byte[] body) {
		if (!method.equals("POST")) {
			return failure(405, "POST only");
		}
		Map<String, String> form = form(body);
		String email = form.get("reg_Em") == null ? "" : form.get("reg_Em").trim().toLowerCase(Locale.US);
		String pass = form.get("reg_Pw") == null ? "" : form.get("reg_Pw");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return failure(200, "Email address must be in a valid format.");
		}
		if (pass.length() < 4 || pass.contains(" ")) {
			return failure(200, "Your password must be at least 4 characters, without spaces.");
		}
		if (user("email", email) != null || mRegistered.putIfAbsent(email, pass) != null) {
			return failure(200, "An account already exists for " + email + ".");
		}
		JsonObject out = new JsonObject();
		out.addProperty("status", "success");
		out.addProperty("message", "Validation email sent to " + email);
		return json(out);
	}

	/** The regions whose breaking news the user follows, as "[LI, BX]". */
	private Reply alertRegions(String userId) {
		JsonObject u = user("userID", userId);
		if (u == null) {
			return failure(404, "No account " + userId);
		}
		JsonObject out = new JsonObject();
		out.addProperty("selectedRegions", str(u, "selectedRegions", "[]"));
		return json(out);
	}

	/** Records the account's new home region; the next log in reports it. */
	private Reply updateRegion(String region, Map<String, String> query) {
		String userId = query.get("userid");
		String loginRegion = query.get("loginregion");
		if (user("userID", userId) == null) {
			return failure(404, "No account " + userId);
		}
		if (loginRegion == null || !loginRegion.matches("\\d+")) {
			return failure(400, "loginregion must be a region number");
		}
		mHomeRegions.put(userId, loginRegion);
		JsonObject out = new JsonObject();
		out.addProperty("status", "success");
		out.addProperty("userid", userId);
		out.addProperty("region", query.containsKey("region") ? query.get("region") : region);
		out.addProperty("loginregion", loginRegion);
		return json(out);
	}

	// ---------------------------------------------------------------- iSend upload

	/** Stores a multipart upload's fields and file under the upload directory. */
	private Reply upload(String method, Map<String, String> headers, byte[] body) throws IOException {
		if (!method.equals("POST")) {
			return ugc(405, "failure", "POST only");
		}
		String type = headers.get("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return ugc(400, "failure", "multipart/form-data expected");
		}
		String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		Map<String, String> fields = new LinkedHashMap<String, String>();
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		Map<String, String> fileNames = new LinkedHashMap<String, String>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
			byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
			String name = param(partHeaders, "name");
			String fileName = param(partHeaders, "filename");
			if (name != null) {
				if (fileName != null) {
					files.put(name, data);
					fileNames.put(name, new File(fileName).getName());
				} else {
					fields.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
		String part = files.containsKey("video_0") ? "video_0" : "image_0";
		if (!files.containsKey(part) || files.get(part).length == 0) {
			return ugc(400, "failure", "No photo or video was received.");
		}
		if (!fields.containsKey("email") || !fields.containsKey("title")) {
			return ugc(400, "failure", "The email and title fields are needed.");
		}
		File dir = new File(uploadDir(), System.currentTimeMillis() + "-" + UPLOADS.incrementAndGet());
		if (!dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			try (OutputStream out = new FileOutputStream(new File(dir, f.getKey() + "-" + fileNames.get(f.getKey())))) {
				out.write(f.getValue());
			}
		}
		try (OutputStream out = new FileOutputStream(new File(dir, "fields.json"))) {
			out.write(GSON.toJson(fields).getBytes(StandardCharsets.UTF_8));
		}
		String what = part.equals("video_0") ? "video" : "photo";
		return ugc(200, "success", "Thank you, your " + what + " " + fields.get("title") + " was received.");
	}

	/** The upload reply: a JSON member without its braces, which the client wraps itself. */
	private static Reply ugc(int status, String result, String response) {
		JsonObject o = new JsonObject();
		o.addProperty("status", result);
		o.addProperty("response", response);
		String text = "\"ugc_photos\":" + GSON.toJson(o);
		return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static String param(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- images

	/** A picture of w x h pixels (query w and h, else the default), its colour taken from its name. */
	private static Reply image(String name, Map<String, String> query, int w, int h) throws IOException {
		int width = size(query.get("w"), w);
		int height = size(query.get("h"), h);
		int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean band = y > height * 2 / 3;
				argb[y * width + x] = 0xff000000 | (band ? (rgb >> 1) & 0x7f7f7f : rgb);
			}
		}
		return new Reply(200, "image/png", png(width, height, argb));
	}

	/** A transparent 256 x 256 map tile with a road drawn across it, its colour the traffic level. */
	private static Reply tile(String path) throws IOException {
		String[] zxy = path.substring("/tiles/".length(), path.length() - 4).split("/");
		if (zxy.length != 3 || !(zxy[0] + zxy[1] + zxy[2]).matches("\\d+")) {
			return null;
		}
		int z = Integer.parseInt(zxy[0]);
		long x = Long.parseLong(zxy[1]);
		long y = Long.parseLong(zxy[2]);
		if (z > 22 || x >= (1L << z) || y >= (1L << z)) {
			return null;
		}
		int[] levels = { 0xff2eb82e, 0xffe6c619, 0xffd92626 };
		int colour = levels[(int) ((x + y) % 3)];
		int[] argb = new int[256 * 256];
		for (int i = 0; i < 256; i++) {
			for (int t = -3; t <= 3; t++) {
				int row = i + t;
				if (row >= 0 && row < 256) {
					argb[row * 256 + i] = colour;
				}
			}
		}
		return new Reply(200, "image/png", png(256, 256, argb));
	}

	private static int size(String value, int fallback) {
		try {
			int v = Integer.parseInt(value);
			return v > 0 && v <= 2048 ? v : fallback;
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static byte[] png(int width, int height, int[] argb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + width * 4];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int p = argb[y * width + x];
					row[1 + x * 4] = (byte) (p >> 16);
					row[2 + x * 4] = (byte) (p >> 8);
					row[3 + x * 4] = (byte) p;
					row[4 + x * 4] = (byte) (p >>> 24);
				}
				deflate.write(row);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, width);
		writeInt(ihdr, height);
		ihdr.write(new byte[] { 8, 6, 0, 0, 0 });
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
