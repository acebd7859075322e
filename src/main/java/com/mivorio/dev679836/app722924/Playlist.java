/*
 * Playlist holds the track list and its navigation state, which is the current index, the play
 * order and the repeat mode. PlaylistExpander builds a Playlist from resource string arrays; its
 * expand step replaces each feed entry with the RSS episodes it fetches over HTTP.
 * PlaylistLoader.write saves a playlist as one UTF-8 JSON object. PlaylistLoader.load reads that
 * object back into its data field, and the Playlist(loader, …) constructor then rebuilds the
 * fields from it, so load must finish before that constructor runs. moveToNext and moveToPrevious
 * walk playOrder, which is either 0..n-1 or the shuffle permutation, and setCurrentIndex keeps the
 * index at -1 or inside the list.
 */
package com.mivorio.dev679836.app722924;

import android.content.Context;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An ordered list of tracks with a current track, a play order and a repeat mode.
 */
public class Playlist {
    /**
     * Chooses whether playOrder walks the list as stored or through shuffleOrder.
     */
    public enum Order { SEQUENTIAL, SHUFFLE }

    /**
     * ONE_TRACK only matters at a track's end; ALL_TRACKS wraps in both directions.
     */
    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum Type { AUTOMATIC }

    /**
     * Why the playlist moves on: the user asked for it, or the current track has ended.
     */
    public enum Advance { MANUAL, TRACK_END }

    public String id;
    public String name;
    public String title;
    public String folder;
    public Order order = Order.SEQUENTIAL;
    public Type type = Type.AUTOMATIC;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public String ownerClassName;
    public List<AudioItem> items = new ArrayList<>();
    /**
     * A permutation of item indexes that is used only in SHUFFLE order; it stays null until
     * shuffle runs or a loaded file supplies one of matching length.
     */
    public List<Integer> shuffleOrder;
    /**
     * Saved and restored with the rest of the playlist by PlaylistLoader and the loading
     * constructor.
     */
    public AudioService.State playerState = AudioService.State.Stopped;
    public Map<String, String> attributes = new HashMap<>();
    public Map<String, String> settings = new HashMap<>();
    public Map<String, String> options = new HashMap<>();
    public Map<String, String> extras = new HashMap<>();
    /**
     * -1 means no current track; setCurrentIndex turns any out-of-range value into -1.
     */
    private int currentIndex = -1;

    /**
     * Package-private so that only PlaylistExpander.create builds playlists from scratch.
     */
    Playlist() {
    }

    /**
     * Builds the playlist that the loader read from its file.
     */
    public Playlist(PlaylistLoader loader, Context context, byte unused) {
        // The loader's data is set only by a load that parsed the file, so this constructor needs
        // a finished load.
        JSONObject data = loader.data;
        // write leaves out null strings because org.json's put drops a null value, and
        // optString(key, null) then reads the missing key back as null.
        id = data.optString("id", null);
        name = data.optString("name", null);
        title = data.optString("title", null);
        folder = data.optString("folder", null);
        ownerClassName = data.optString("ownerClassName", null);
        // A missing key gives the default, but a name that is not one of the enum's constants
        // makes valueOf throw IllegalArgumentException.
        order = Order.valueOf(data.optString("order", Order.SEQUENTIAL.name()));
        type = Type.valueOf(data.optString("type", Type.AUTOMATIC.name()));
        repeatMode = RepeatMode.valueOf(data.optString("repeatMode", RepeatMode.OFF.name()));
        playerState = AudioService.State.valueOf(data.optString("playerState", AudioService.State.Stopped.name()));
        attributes = readMap(data.optJSONObject("attributes"));
        settings = readMap(data.optJSONObject("settings"));
        options = readMap(data.optJSONObject("options"));
        extras = readMap(data.optJSONObject("extras"));
        JSONArray array = data.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Missing item fields read as "" from optString, and a missing type defaults to FILE.
            AudioItem item = new AudioItem(o.optString("uri"), o.optString("title"), o.optString("description"),
                    AudioItem.Type.valueOf(o.optString("type", AudioItem.Type.FILE.name())));
            item.artist = o.optString("artist");
            item.album = o.optString("album");
            item.year = o.optString("year");
            items.add(item);
        }
        JSONArray shuffled = data.optJSONArray("shuffleOrder");
        // A saved order is kept only when its length equals the item count; otherwise shuffleOrder
        // stays null, and playOrder makes a fresh one when SHUFFLE needs it.
        if (shuffled != null && shuffled.length() == items.size()) {
            shuffleOrder = new ArrayList<>();
            for (int i = 0; i < shuffled.length(); i++) {
                shuffleOrder.add(shuffled.optInt(i));
            }
        }
        // This runs after the items are loaded so that the saved index is checked against the real
        // list size. If it ran before, every index would be rejected as -1.
        setCurrentIndex(data.optInt("currentIndex", -1));
    }

    /**
     * Turns each key's value into a string with optString. A null object gives an empty map, so
     * the fields are never null after loading.
     */
    private static Map<String, String> readMap(JSONObject o) {
        Map<String, String> map = new HashMap<>();
        if (o != null) {
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, o.optString(key));
            }
        }
        return map;
    }

    /**
     * True when the other playlist is the same list: same id and owner.
     */
    public boolean matches(Playlist other) {
        // A null id or owner matches only a null on the other side.
        return (other != null) && equal(id, other.id) && equal(ownerClassName, other.ownerClassName);
    }

    private static boolean equal(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * The track at the index, or null outside the list.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return (item != null) ? item.uri : null;
    }

    public boolean isCurrent(int index) {
        // Checking validity as well means that isCurrent(-1) is false even when no track is
        // current.
        return index == currentIndex && isValidIndex(index);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * An index outside the list clears the current track (-1).
     */
    public void setCurrentIndex(int index) {
        // For example, with 3 items, setCurrentIndex(3) and setCurrentIndex(-5) both leave -1, and
        // setCurrentIndex(2) keeps 2.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * A new random order in which every index comes once.
     */
    public void shuffle() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            indexes.add(i);
        }
        // Collections.shuffle uses its default random source, so each call gives a new permutation
        // of 0..n-1.
        Collections.shuffle(indexes);
        shuffleOrder = indexes;
    }

    /**
     * The positions in play order: the shuffle order when shuffling, else the list's own.
     */
    private List<Integer> playOrder() {
        if (order == Order.SHUFFLE) {
            // The order is remade when its size no longer matches the items, for example after
            // items are replaced. The live list is returned, not a copy.
            if (shuffleOrder == null || shuffleOrder.size() != items.size()) {
                shuffle();
            }
            return shuffleOrder;
        }
        // In sequential order a fresh 0..n-1 list is built on every call.
        List<Integer> sequence = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            sequence.add(i);
        }
        return sequence;
    }

    /**
     * Moves to the next track in play order. At a track's end ONE_TRACK stays on it; past the
     * last track only ALL_TRACKS wraps to the first. Returns false when there is no next track.
     */
    public boolean moveToNext(Advance advance) {
        if (items.isEmpty()) {
            return false;
        }
        // Only a track ending repeats under ONE_TRACK; a MANUAL advance skips ahead as usual.
        // Returning true without moving the index means the same track plays again.
        if (advance == Advance.TRACK_END && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        List<Integer> sequence = playOrder();
        // When there is no current track, indexOf gives -1, so position + 1 is 0 and the first
        // track in play order is chosen. With 3 sequential items and current 2, position 2 has no
        // successor: OFF returns false and ALL_TRACKS goes to 0.
        int position = sequence.indexOf(currentIndex);
        if (position + 1 < sequence.size()) {
            currentIndex = sequence.get(position + 1);
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = sequence.get(0);
            return true;
        }
        return false;
    }

    /**
     * Moves to the previous track in play order; before the first only ALL_TRACKS wraps to the
     * last. Returns false when there is no previous track.
     */
    public boolean moveToPrevious() {
        if (items.isEmpty()) {
            return false;
        }
        List<Integer> sequence = playOrder();
        int position = sequence.indexOf(currentIndex);
        // With shuffle order [2, 0, 1] and current 0, position is 1, so the current track becomes
        // 2.
        if (position > 0) {
            currentIndex = sequence.get(position - 1);
            return true;
        }
        // With no current track (position -1), the first track in play order is chosen whatever
        // the repeat mode. At position 0, only ALL_TRACKS moves, and it goes to the last entry: in
        // [2, 0, 1] that is 1.
        if (position < 0 || repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = sequence.get(position < 0 ? 0 : sequence.size() - 1);
            return true;
        }
        return false;
    }

    /**
     * True when the resource playlist holds a feed, which expansion turns into tracks.
     */
    public static boolean isExpandable(Context context) {
        // Scans the resource's type names and answers true as soon as one maps to FEED.
        for (String type : context.getResources().getStringArray(R.array.playlist_track_types)) {
            if (AudioItem.Type.fromName(type) == AudioItem.Type.FEED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before a new playlist is handed to the audio service; nothing is kept between syncs.
     */
    public static void onSync() {
    }

    /**
     * Reads and writes a playlist file (JSON) in the app's private files.
     */
    public static class PlaylistLoader {
        public enum State { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * volatile because isCancelled may read the state from a thread other than the one running
         * load.
         */
        public volatile State state = State.PENDING;
        /**
         * The milliseconds time that write stored, read back by load.
         */
        public long savedTime;
        /**
         * Package-private so that the Playlist constructor can read the parsed object directly.
         */
        JSONObject data;
        /**
         * Set only by the one-argument constructor; write needs it and cannot work with a loader
         * made empty.
         */
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        /**
         * Reads the file; a missing file throws FileNotFoundException and a file that is not a
         * playlist throws IOException.
         */
        public void load(Context context, String filename) throws IOException {
            state = State.RUNNING;
            try (InputStream in = context.openFileInput(filename)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Cancellation is checked after each chunk; returning here leaves the state
                // CANCELLED and data unparsed.
                while ((n = in.read(buffer)) > 0) {
                    if (isCancelled()) {
                        return;
                    }
                    bytes.write(buffer, 0, n);
                }
                // Decoded as UTF-8, the charset that write uses.
                data = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                // getLong throws JSONException when savedTime is absent, so a JSON file without it
                // is rejected as not a playlist file.
                savedTime = data.getLong("savedTime");
                // A cancel that arrives after parsing keeps the CANCELLED state even though data
                // is set.
                if (!isCancelled()) {
                    state = State.DONE;
                }
            } catch (JSONException e) {
                state = State.FAILED;
                throw new IOException("Not a playlist file: " + filename, e);
            } catch (IOException e) {
                state = State.FAILED;
                throw e;
            }
        }

        public void write(DataOutputStream out) throws IOException {
            try {
                JSONObject o = new JSONObject();
                // A new save time is stamped on every write; load requires this key.
                o.put("savedTime", System.currentTimeMillis());
                o.put("id", playlist.id);
                o.put("name", playlist.name);
                o.put("title", playlist.title);
                o.put("folder", playlist.folder);
                o.put("ownerClassName", playlist.ownerClassName);
                o.put("order", playlist.order.name());
                o.put("type", playlist.type.name());
                o.put("repeatMode", playlist.repeatMode.name());
                o.put("playerState", playlist.playerState.name());
                // The constructor checks this value again with setCurrentIndex when it reads the
                // file.
                o.put("currentIndex", playlist.getCurrentIndex());
                // Each map is copied into its own JSON object; the constructor reads it back with
                // readMap.
                o.put("attributes", new JSONObject(playlist.attributes));
                o.put("settings", new JSONObject(playlist.settings));
                o.put("options", new JSONObject(playlist.options));
                o.put("extras", new JSONObject(playlist.extras));
                JSONArray array = new JSONArray();
                for (AudioItem item : playlist.items) {
                    JSONObject i = new JSONObject();
                    i.put("uri", item.uri);
                    i.put("title", item.title);
                    i.put("description", item.description);
                    i.put("type", item.type.name());
                    i.put("artist", item.artist);
                    i.put("album", item.album);
                    i.put("year", item.year);
                    array.put(i);
                }
                o.put("items", array);
                // When there is no shuffle order, the key is left out and the playlist reads back
                // with shuffleOrder null.
                if (playlist.shuffleOrder != null) {
                    o.put("shuffleOrder", new JSONArray(playlist.shuffleOrder));
                }
                // Only the JSON bytes are written, with no length prefix. The stream is left open
                // for the caller to close.
                out.write(o.toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Builds a playlist from the resource arrays; expanding also fetches each feed entry and puts
     * its episodes in its place.
     */
    public static class PlaylistExpander {
        public enum Origin { RESOURCES }

        public enum State { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * Applied separately to connecting and to each read, so a feed fetch can wait this long on
         * each.
         */
        private static final int TIMEOUT_MILLIS = 10000;

        public String id;
        public String name;
        public Origin origin = Origin.RESOURCES;
        public Type type = Type.AUTOMATIC;
        public Order order = Order.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String ownerClassName;
        public Map<String, String> attributes = new HashMap<>();
        public Map<String, String> settings = new HashMap<>();
        public Map<String, String> options = new HashMap<>();
        public Map<String, String> extras = new HashMap<>();
        /**
         * volatile so that a cancel from another thread is seen by the expand loop.
         */
        public volatile State state = State.PENDING;
        /**
         * Replaced as a whole by setTracks and by expand; create copies it.
         */
        private final List<AudioItem> tracks = new ArrayList<>();

        public PlaylistExpander(Context context) {
        }

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Takes the tracks as they stand in the arrays, feeds included.
         */
        public void setTracks(String[] urls, String[] titles, String[] descriptions, String[] types) {
            // The list is cleared first so that repeated calls replace the tracks instead of
            // adding to them.
            tracks.clear();
            // urls sets the count; when a shorter or null titles, descriptions or types array runs
            // out, "" is used through at.
            for (int i = 0; i < urls.length; i++) {
                tracks.add(new AudioItem(urls[i], at(titles, i), at(descriptions, i), AudioItem.Type.fromName(at(types, i))));
            }
        }

        /**
         * For example, with titles of length 2, at(titles, 3) gives "".
         */
        private static String at(String[] array, int i) {
            return (array != null && i < array.length) ? array[i] : "";
        }

        /**
         * The playlist of the tracks set so far.
         */
        public Playlist create() {
            Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.name = name;
            playlist.title = name;
            // Assets stand in a folder named after the screen, the part of the id before "/".
            playlist.folder = (id != null && id.indexOf('/') > 0) ? id.substring(0, id.indexOf('/')) : "";
            playlist.type = type;
            playlist.order = order;
            playlist.repeatMode = repeatMode;
            playlist.ownerClassName = ownerClassName;
            // The maps are assigned, not copied, so the expander and the playlist share them and a
            // change to one shows in the other.
            playlist.attributes = attributes;
            playlist.settings = settings;
            playlist.options = options;
            playlist.extras = extras;
            // The tracks are copied so that a later setTracks or expand does not change a playlist
            // already built.
            playlist.items = new ArrayList<>(tracks);
            // A SHUFFLE playlist gets a fresh permutation each time it is built.
            if (order == Order.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }

        public Playlist build() {
            return create();
        }

        /**
         * Sets the tracks from the arrays, each feed replaced by its episodes. A feed that cannot
         * be fetched is left out, and the other tracks stay.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            state = State.RUNNING;
            tracks.clear();
            // Cancellation is checked before each entry. Stopping early leaves the tracks gathered
            // so far, and the state stays CANCELLED.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                AudioItem item = new AudioItem(files[i], at(titles, i), at(descriptions, i), AudioItem.Type.fromName(at(types, i)));
                if (item.type == AudioItem.Type.FEED) {
                    try {
                        // The episodes go where the feed entry stood, which keeps the arrays'
                        // order.
                        tracks.addAll(fetchFeed(item.uri));
                    } catch (IOException | XmlPullParserException e) {
                        e.printStackTrace();
                    }
                } else {
                    tracks.add(item);
                }
            }
            if (!isCancelled()) {
                state = State.DONE;
            }
            return this;
        }

        /**
         * The episodes of an RSS feed: each item's title, description and enclosure address.
         */
        static List<AudioItem> fetchFeed(String feedUri) throws IOException, XmlPullParserException {
            // A fetch in progress does not check the state, so cancel only takes effect once this
            // call returns or times out.
            HttpURLConnection connection = (HttpURLConnection) new URL(feedUri).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try {
                // Any status other than 200 becomes an IOException, which expand catches.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + feedUri);
                }
                try (InputStream in = connection.getInputStream()) {
                    return parseFeed(in);
                }
            } finally {
                // disconnect runs after the stream is closed, whether parsing succeeds or throws.
                connection.disconnect();
            }
        }

        static List<AudioItem> parseFeed(InputStream in) throws IOException, XmlPullParserException {
            List<AudioItem> episodes = new ArrayList<>();
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take the encoding from the document.
            parser.setInput(in, null);
            // title, description and enclosure are reset at each item start. tag is the element
            // whose text is being read.
            String title = "", description = "", enclosure = null, tag = null;
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("item".equals(tag)) {
                        inItem = true;
                        title = "";
                        description = "";
                        enclosure = null;
                    } else if (inItem && "enclosure".equals(tag)) {
                        // When an item has more than one enclosure, the last one's url wins.
                        enclosure = parser.getAttributeValue(null, "url");
                    }
                } else if (event == XmlPullParser.TEXT && inItem && tag != null) {
                    if ("title".equals(tag)) {
                        title += parser.getText().trim();
                    } else if ("description".equals(tag)) {
                        description += parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // Clearing tag on every end tag stops text that follows a closing tag, such as
                    // whitespace between elements, from joining the title or description.
                    tag = null;
                    if ("item".equals(parser.getName())) {
                        inItem = false;
                        // An item with no enclosure is dropped. For example, an item with the
                        // title "Ep 1" and an enclosure url "a.mp3" gives AudioItem("a.mp3", "Ep
                        // 1", "", FILE).
                        if (enclosure != null) {
                            episodes.add(new AudioItem(enclosure, title, description, AudioItem.Type.FILE));
                        }
                    }
                }
            }
            return episodes;
        }

        public void cancel() {
            // The flag is read by expand before its next entry and is not reset, so one expander
            // cannot run again after a cancel.
            state = State.CANCELLED;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }
    }
}
