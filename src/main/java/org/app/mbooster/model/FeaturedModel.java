package org.app.mbooster.model;

/**
 * One shop item, filled by hand in Data. The field names follow the keys Data assigns.
 */
public class FeaturedModel {
    public String id;
    public String title;
    public String images;
    public String URL;
    public String cat;
    public String cat_id;
    public String tag_id;
    public String item_type;
    public String points;
    public String discount_points;
    public String discount_percent;
    public String wishlist;
    public String quatity;
    public String rating;
    public String stock;
}
