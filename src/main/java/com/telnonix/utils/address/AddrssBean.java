package com.telnonix.utils.address;

/**
 * One region of the picker (province, city or district), read with Gson from the server's
 * region list: {"id": .., "name": "..", "children": [..regions of the next level..]}.
 */
public class AddrssBean {
    private String id;
    private String name;
    private AddrssBean[] children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The regions one level down; null or empty at the last level.
     */
    public AddrssBean[] getChildren() {
        return children;
    }
}
