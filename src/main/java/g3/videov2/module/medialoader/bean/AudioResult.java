/*
 * The audio files of one MediaStore read, in query order (newest first). Unlike photos and videos,
 * they are not grouped into folders.
 */
package g3.videov2.module.medialoader.bean;

import java.util.ArrayList;
import java.util.List;

public class AudioResult {
    private List<AudioItem> items = new ArrayList<>();

    public AudioResult() {
    }

    public AudioResult(List<AudioItem> items) {
        this.items = items;
    }

    public List<AudioItem> getItems() { return items; }
    public void setItems(List<AudioItem> items) { this.items = items; }
}
