/*
 * Serializable holder for one document scan result: text fields start empty, both bitmaps start
 * null, and documentType and percentage start at zero.
 */
package org.app.mbooster.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class XendityModel implements Serializable {
    public String name = "";
    public String ic = "";

    public Bitmap selfieImage;
    public Bitmap documentImage;

    public String address = "";
    public String passportNo = "";
    public String gender = "";
    public String dob = "";
    public String nationality = "";
    public String doe = "";

    public int documentType = 0;
    public double percentage = 0;
}
