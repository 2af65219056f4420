package g3.videov2.module.medialoader.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of one MediaStore bucket (folder); cover is the path of its first item.
 */
public class VideoFolder {
    private String id;
    private String name;
    private String cover;
    private List<VideoItem> items = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public List<VideoItem> getItems() { return items; }
    public void setItems(List<VideoItem> items) { this.items = items; }
}
