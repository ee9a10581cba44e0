package com.fennovel.app.utils.yzydownloads;

/**
 * A download of url into the folder dir, saved under name (the last part of the url's path).
 * Two entities are equal when url and dir are.
 */
public class DownLoadEntity {

    public enum DownLoadStatus {
        waiting, downloading, complete, error
    }

    public final String url;
    public final String dir;
    public String name;
    /**
     * volatile makes a status set on one thread visible to reads on other threads.
     */
    public volatile DownLoadStatus status = DownLoadStatus.waiting;

    public DownLoadEntity(String url, String dir) {
        this.url = url;
        this.dir = dir;
        String path = url;
        // The query is cut off, so "a/b.apk?v=2" saves as "b.apk".
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        name = path.substring(path.lastIndexOf('/') + 1);
        // A url ending in "/" has no last part. Its hash, which may be negative, names the file
        // instead.
        if (name.isEmpty()) {
            name = String.valueOf(url.hashCode());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownLoadEntity)) {
            return false;
        }
        DownLoadEntity other = (DownLoadEntity) o;
        // name and status take no part, so one url and folder count as the same download whatever
        // its state.
        return url.equals(other.url) && dir.equals(other.dir);
    }

    @Override
    public int hashCode() {
        return url.hashCode() * 31 + dir.hashCode();
    }
}
