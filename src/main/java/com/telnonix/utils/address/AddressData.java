package com.telnonix.utils.address;

/**
 * The province, city and district picked in the area picker. A level not yet picked has ""
 * for its id and text.
 */
public class AddressData {
    private final String[] ids = {"", "", ""};
    private final String[] texts = {"", "", ""};

    /**
     * Sets the region of a level (0 province, 1 city, 2 district) and clears the levels below.
     */
    public void set(int level, AddrssBean bean) {
        ids[level] = bean.getId();
        texts[level] = bean.getName();
        for (int i = level + 1; i < ids.length; i++) {
            ids[i] = "";
            texts[i] = "";
        }
    }

    public String getFirstId() {
        return ids[0];
    }

    public String getSecondId() {
        return ids[1];
    }

    public String getThirdId() {
        return ids[2];
    }

    public String getFirstText() {
        return texts[0];
    }

    public String getSecondText() {
        return texts[1];
    }

    public String getThirdText() {
        return texts[2];
    }

    /**
     * The picked names joined without a separator, e.g. "广东省深圳市南山区"; "" if none.
     */
    public String getSelectText() {
        return texts[0] + texts[1] + texts[2];
    }

    @Override
    public String toString() {
        return "AddressData{" + ids[0] + " " + texts[0] + ", " + ids[1] + " " + texts[1]
                + ", " + ids[2] + " " + texts[2] + "}";
    }
}
