// Stand-in for com.jiajunhui.xapp.medialoader.bean.BaseFolder (MediaLoader, not served): a
// MediaStore bucket.
package com.jiajunhui.xapp.medialoader.bean;

public class BaseFolder {
    private String id;
    private String name;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
