package org.app.mbooster.model;

/**
 * One banner of the shop, filled by hand in Data.
 */
public class BannerModel {
    public String id;
    public String title;
    public String images;
    public String URL;
}
