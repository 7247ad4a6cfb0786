/*
 * Robolectric shadow for MediaMetadataRetriever that remembers the path given to setDataSource and
 * reads that file's tag with jaudiotagger on every request. Album, artist and title come from the
 * tag when it has them, otherwise from the parent shadow, and the embedded picture is the tag's
 * first artwork.
 */
package aboard.and.andbird;

import android.media.MediaMetadataRetriever;
import java.io.File;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The host's media metadata reader: album, artist and the embedded picture come from the file's
 * own tag (read with jaudiotagger), as the device's retriever reads them.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowRetrieverTags extends ShadowMediaMetadataRetriever {
    /**
     * Null until setDataSource runs; tag() then fails inside its catch and returns null.
     */
    private String path;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        super.setDataSource(path);
        this.path = path;
    }

    /**
     * The file is read again on every call; any Exception or Error, such as an unreadable file,
     * yields null.
     */
    private Tag tag() {
        try {
            return AudioFileIO.read(new File(path)).getTag();
        } catch (Exception | Error e) {
            return null;
        }
    }

    @Override
    @Implementation
    protected String extractMetadata(int key) {
        Tag tag = tag();
        // Only album, artist and title are mapped to tag fields; any other key goes straight to
        // the parent shadow.
        FieldKey field = key == MediaMetadataRetriever.METADATA_KEY_ALBUM ? FieldKey.ALBUM
                : key == MediaMetadataRetriever.METADATA_KEY_ARTIST ? FieldKey.ARTIST
                : key == MediaMetadataRetriever.METADATA_KEY_TITLE ? FieldKey.TITLE : null;
        String value = tag == null || field == null ? null : tag.getFirst(field);
        // A missing or empty tag value falls back to what the parent shadow holds for that key.
        return value == null || value.isEmpty() ? super.extractMetadata(key) : value;
    }

    @Implementation
    protected byte[] getEmbeddedPicture(int type) {
        Tag tag = tag();
        Artwork art = tag == null ? null : tag.getFirstArtwork();
        // Null when the file has no tag or its tag has no artwork.
        return art == null ? null : art.getBinaryData();
    }
}
