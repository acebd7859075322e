package com.mivorio.dev679836.app722924;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it is, what kind it is and what is known about it.
 */
public class AudioItem implements Parcelable {
    /**
     * The kinds of playlist entry, named in the playlist_track_types resource.
     */
    public enum Type {
        /** A file in the app's assets, relative to the playlist's folder. */
        ASSET,
        /** A remote file, which can be downloaded into the cache. */
        FILE,
        /** A live stream. */
        STREAM,
        /** A feed, which expansion replaces with its episodes. */
        FEED;

        public boolean isStream() {
            return this == STREAM;
        }

        /**
         * The type named in playlist_track_types (case ignored); FILE for an unknown name.
         */
        public static Type fromName(String name) {
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return FILE;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", Type.FILE);

    public String title;
    public String artist = "";
    public String album = "";
    public String year = "";
    public String description;
    public String uri;
    public Type type;

    public AudioItem(String uri, String title, String description, Type type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return type == Type.ASSET;
    }

    public boolean isRemote() {
        return (uri != null) && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /**
     * Only a remote address can be shared; an asset lives inside the app.
     */
    public boolean hasSharableUri() {
        return !isAsset() && isRemote();
    }

    /**
     * A remote file can be downloaded; assets, streams and feeds cannot.
     */
    public boolean isDownloadable() {
        return type == Type.FILE && isRemote();
    }

    /**
     * The uri without surrounding blanks and a trailing slash, for comparing addresses; "" for
     * null.
     */
    public static String normalizeUri(String uri) {
        if (uri == null) {
            return "";
        }
        String result = uri.trim();
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * True when both are null, or both name the same address (case ignored).
     */
    public static boolean same(AudioItem a, AudioItem b) {
        if (a == null || b == null) {
            return a == b;
        }
        return normalizeUri(a.uri).equalsIgnoreCase(normalizeUri(b.uri));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        return equal(uri, other.uri) && equal(title, other.title) && equal(description, other.description)
                && type == other.type && equal(artist, other.artist) && equal(album, other.album)
                && equal(year, other.year);
    }

    private static boolean equal(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (uri != null) ? uri.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), Type.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
