/*
 * Maps a region code such as "MY" or "SG" to guide content: lists of guide page URLs for two
 * sections, getting around and need to know, plus a drawable id for a welcome image. There are two
 * lookups side by side. In the first, getCountryName turns a code into a doubled path segment,
 * which gettingAroundDataByRegion and needToKnowDataByRegion splice into URL templates. In the
 * second, the methods ending in 2 and getWelcomeImgByRegion pick prebuilt static arrays or ids
 * through a switch and fall back to placeholder content for unlisted codes. All state is private
 * and static, and nothing in the class writes to it, so no call order is needed.
 */
package org.app.mbooster.data;

import com.tlslaj.nativeweb.R;

public class HttpsContentData {
    /**
     * Fallback returned by gettingAroundByRegion2 when the code matches no case. It has five
     * entries, the same as every region's getting-around array, so callers that index slots 0 to 4
     * also work for unknown codes.
     */
    private static String[] noContentGettingAround = {
            "https://guide.example/content-not-available/",
            "https://guide.example/content-not-available/",
            "https://guide.example/content-not-available/",
            "https://guide.example/content-not-available/",
            "https://guide.example/content-not-available/"};

    /**
     * Fallback for needToKnowDataByRegion2. Its four entries match the four slots of every
     * region's need-to-know array.
     */
    private static String[] noContentNeedToKnow = {
            "https://guide.example/content-not-available/",
            "https://guide.example/content-not-available/",
            "https://guide.example/content-not-available/",
            "https://guide.example/content-not-available/"};

    /**
     * Drawable ids read once, when the class loads, from the generated R class and handed out by
     * getWelcomeImgByRegion; the MY entry uses the klview image.
     */
    private static int malaysiaImg = R.drawable.klview;
    private static int singaporeImg = R.drawable.sgview;
    private static int taiwanImg = R.drawable.taiwanview;
    private static int indiaImg = R.drawable.indiaview;
    private static int koreaImg = R.drawable.koreaview;
    private static int australiaImg = R.drawable.australiaview;
    private static int japanImg = R.drawable.japanview;
    private static int bangkokImg = R.drawable.bangkokview;
    private static int hanoiImg = R.drawable.hanoiview;
    private static int manilaImg = R.drawable.manilaview;
    private static int jakartaImg = R.drawable.jakartaview;
    private static int beijingImg = R.drawable.beijingview;
    private static int hongkongImg = R.drawable.hongkongview;

    //MY
    private static String [] malaysiaGettingAround = {
            "https://guide.example/getting-around-kuala-lumpur/kuala-lumpur-on-arrival/",
            "https://guide.example/getting-around-kuala-lumpur/kuala-lumpur-public-transport/",
            "https://guide.example/getting-around-kuala-lumpur/kuala-lumpur-taxi-ride-service/",
            "https://guide.example/getting-around-kuala-lumpur/kuala-lumpur-driving/",
            "https://guide.example/getting-around-kuala-lumpur/kuala-lumpur-walking-biking/"
    };
    /**
     * Need-to-know slots run health and emergencies, shopping, money, internet. The getting-around
     * array above runs on arrival, public transport, taxi and ride service, driving, walking and
     * biking. Callers rely on this index order being the same for every region.
     */
    private static String [] malaysiaNeedToKnow = {
            "https://guide.example/need-to-know-kuala-lumpur/kuala-lumpur-health-emergencies/",
            "https://guide.example/need-to-know-kuala-lumpur/kuala-lumpur-shopping/",
            "https://guide.example/need-to-know-kuala-lumpur/kuala-lumpur-money/",
            "https://guide.example/need-to-know-kuala-lumpur/kuala-lumpur-internet/"
    };

    //SG
    private static String [] singaporeGettingAround = {
            "https://guide.example/getting-around-singapore/singapore-on-arrival/",
            "https://guide.example/getting-around-singapore/singapore-public-transport/",
            "https://guide.example/getting-around-singapore/singapore-taxi-ride-service/",
            "https://guide.example/getting-around-singapore/singapore-driving/",
            "https://guide.example/getting-around-singapore/singapore-walking-biking/"
    };
    private static String [] singaporeNeedToKnow = {
            "https://guide.example/need-to-know-singapore/singapore-health-emergencies/",
            "https://guide.example/need-to-know-singapore/singapore-shopping/",
            "https://guide.example/need-to-know-singapore/singapore-money/",
            "https://guide.example/need-to-know-singapore/singapore-internet/"
    };

    //India
    private static String [] indiaGettingAround = {
            "https://guide.example/getting-around-india/india-on-arrival/",
            "https://guide.example/getting-around-india/india-public-transport/",
            "https://guide.example/getting-around-india/india-taxi-ride-service/",
            "https://guide.example/getting-around-india/india-driving/",
            "https://guide.example/getting-around-india/india-walking-biking/"
    };
    private static String [] indiaNeedToKnow = {
            "https://guide.example/need-to-know-india/india-health-emergencies/",
            "https://guide.example/need-to-know-india/india-shopping/",
            "https://guide.example/need-to-know-india/india-money/",
            "https://guide.example/need-to-know-india/india-internet/"
    };

    //Korea
    private static String [] koreaGettingAround = {
            "https://guide.example/getting-around-korea/korea-on-arrival/",
            "https://guide.example/getting-around-korea/korea-public-transport/",
            "https://guide.example/getting-around-korea/korea-taxi-ride-service/",
            "https://guide.example/getting-around-korea/korea-driving/",
            "https://guide.example/getting-around-korea/korea-walking-biking/"
    };
    private static String [] koreaNeedToKnow = {
            "https://guide.example/need-to-know-korea/korea-health-emergencies/",
            "https://guide.example/need-to-know-korea/korea-shopping/",
            "https://guide.example/need-to-know-korea/korea-money/",
            "https://guide.example/need-to-know-korea/korea-internet/"
    };

    // Japan
    private static String [] japanGettingAround = {
            "https://guide.example/getting-around-japan/japan-on-arrival/",
            "https://guide.example/getting-around-japan/japan-public-transport/",
            "https://guide.example/getting-around-japan/japan-taxi-ride-service/",
            "https://guide.example/getting-around-japan/japan-driving/",
            "https://guide.example/getting-around-japan/japan-walking-biking/"
    };
    private static String [] japanNeedToKnow = {
            "https://guide.example/need-to-know-japan/japan-health-emergencies/",
            "https://guide.example/need-to-know-japan/japan-shopping/",
            "https://guide.example/need-to-know-japan/japan-money/",
            "https://guide.example/need-to-know-japan/japan-internet/"
    };

    //Bangkok
    private static String [] bangkokGettingAround = {
            "https://guide.example/getting-around-bangkok/bangkok-on-arrival/",
            "https://guide.example/getting-around-bangkok/bangkok-public-transport/",
            "https://guide.example/getting-around-bangkok/bangkok-taxi-ride-service/",
            "https://guide.example/getting-around-bangkok/bangkok-driving/",
            "https://guide.example/getting-around-bangkok/bangkok-walking-biking/"
    };
    /**
     * For this region, and for VN, PH, ID, CN and TW, only slot 1 (shopping) points at a region
     * page; the other three slots hold the content-not-available page.
     */
    private static String [] bangkokNeedToKnow = {
            "https://guide.example/content-not-available/",
            "https://guide.example/need-to-know-bangkok/bangkok-shopping/",
            "https://guide.example/content-not-available/",
            "https://guide.example/content-not-available/"
    };

    //Hanoi
    private static String [] hanoiGettingAround = {
            "https://guide.example/getting-around-hanoi/hanoi-on-arrival/",
            "https://guide.example/getting-around-hanoi/hanoi-public-transport/",
            "https://guide.example/getting-around-hanoi/hanoi-taxi-ride-service/",
            "https://guide.example/getting-around-hanoi/hanoi-driving/",
            "https://guide.example/getting-around-hanoi/hanoi-walking-biking/"
    };
    private static String [] hanoiNeedToKnow = {
            "https://guide.example/content-not-available/",
            "https://guide.example/need-to-know-hanoi/hanoi-shopping/",
            "https://guide.example/content-not-available/",
            "https://guide.example/content-not-available/"
    };

    //Manila
    private static String [] manilaGettingAround = {
            "https://guide.example/getting-around-manila/manila-on-arrival/",
            "https://guide.example/getting-around-manila/manila-public-transport/",
            "https://guide.example/getting-around-manila/manila-taxi-ride-service/",
            "https://guide.example/getting-around-manila/manila-driving/",
            "https://guide.example/getting-around-manila/manila-walking-biking/"
    };
    private static String [] manilaNeedToKnow = {
            "https://guide.example/content-not-available/",
            "https://guide.example/need-to-know-manila/manila-shopping/",
            "https://guide.example/content-not-available/",
            "https://guide.example/content-not-available/"
    };

    //Jakarta
    private static String [] jakartaGettingAround = {
            "https://guide.example/getting-around-jakarta/jakarta-on-arrival/",
            "https://guide.example/getting-around-jakarta/jakarta-public-transport/",
            "https://guide.example/getting-around-jakarta/jakarta-taxi-ride-service/",
            "https://guide.example/getting-around-jakarta/jakarta-driving/",
            "https://guide.example/getting-around-jakarta/jakarta-walking-biking/"
    };
    private static String [] jakartaNeedToKnow = {
            "https://guide.example/content-not-available/",
            "https://guide.example/need-to-know-jakarta/jakarta-shopping/",
            "https://guide.example/content-not-available/",
            "https://guide.example/content-not-available/"
    };

    //Beijing
    private static String [] beijingGettingAround = {
            "https://guide.example/getting-around-beijing/beijing-on-arrival/",
            "https://guide.example/getting-around-beijing/beijing-public-transport/",
            "https://guide.example/getting-around-beijing/beijing-taxi-ride-service/",
            "https://guide.example/getting-around-beijing/beijing-driving/",
            "https://guide.example/getting-around-beijing/beijing-walking-biking/"
    };
    private static String [] beijingNeedToKnow = {
            "https://guide.example/content-not-available/",
            "https://guide.example/need-to-know-beijing/beijing-shopping/",
            "https://guide.example/content-not-available/",
            "https://guide.example/content-not-available/"
    };

    //Hong Kong
    private static String [] hongkongGettingAround = {
            "https://guide.example/getting-around-hong-kong/hong-kong-on-arrival/",
            "https://guide.example/getting-around-hong-kong/hong-kong-public-transport/",
            "https://guide.example/getting-around-hong-kong/hong-kong-taxi-ride-service/",
            "https://guide.example/getting-around-hong-kong/hong-kong-driving/",
            "https://guide.example/getting-around-hong-kong/hong-kong-walking-biking/"
    };
    /**
     * The hyphenated hong-kong slug matches what getCountryName returns for HK. All four slots
     * here point at region pages, as they do for MY, SG, IN, KR, JP and AU.
     */
    private static String [] hongkongNeedToKnow = {
            "https://guide.example/need-to-know-hong-kong/hong-kong-health-emergencies/",
            "https://guide.example/need-to-know-hong-kong/hong-kong-shopping/",
            "https://guide.example/need-to-know-hong-kong/hong-kong-money/",
            "https://guide.example/need-to-know-hong-kong/hong-kong-internet/"
    };

    //Taiwan
    private static String [] taiwanGettingAround = {
            "https://guide.example/getting-around-taiwan/taiwan-on-arrival/",
            "https://guide.example/getting-around-taiwan/taiwan-public-transport/",
            "https://guide.example/getting-around-taiwan/taiwan-taxi-ride-service/",
            "https://guide.example/getting-around-taiwan/taiwan-driving/",
            "https://guide.example/getting-around-taiwan/taiwan-walking-biking/"
    };
    private static String [] taiwanNeedToKnow = {
            "https://guide.example/content-not-available/",
            "https://guide.example/need-to-know-taiwan/taiwan-shopping/",
            "https://guide.example/content-not-available/",
            "https://guide.example/content-not-available/"
    };

    //Australia
    private static String [] australiaGettingAround = {
            "https://guide.example/getting-around-australia/australia-on-arrival/",
            "https://guide.example/getting-around-australia/australia-public-transport/",
            "https://guide.example/getting-around-australia/australia-taxi-ride-service/",
            "https://guide.example/getting-around-australia/australia-driving/",
            "https://guide.example/getting-around-australia/australia-walking-biking/"
    };
    private static String [] australiaNeedToKnow = {
            "https://guide.example/need-to-know-australia/australia-health-emergencies/",
            "https://guide.example/need-to-know-australia/australia-shopping/",
            "https://guide.example/need-to-know-australia/australia-money/",
            "https://guide.example/need-to-know-australia/australia-internet/"
    };


    /**
     * Returns the path segment that sits between a section prefix and a topic suffix. The name
     * appears twice because each page lives under a folder such as getting-around-singapore and
     * its own slug starts with the name again, as in singapore-on-arrival.
     */
    public static String getCountryName(String regionId) {
        // The switch has no default, so any unlisted code returns this empty string. Callers then
        // build URLs with an empty segment, such as getting-around--on-arrival/.
        String countryName = "";

        // Upper-casing lets "my" and "MY" reach the same case. toUpperCase uses the default
        // locale, so under Turkish casing "id" does not become "ID". A null code throws
        // NullPointerException here.
        switch (regionId.toUpperCase()) {
            case "MY":
                countryName = "kuala-lumpur/kuala-lumpur";
                break;
            case "SG":
                countryName = "singapore/singapore";
                break;
            case "JP":
                countryName = "japan/japan";
                break;
            case "KR":
                countryName = "korea/korea";
                break;
            case "IN":
                countryName = "india/india";
                break;
            case "TH":
                countryName = "bangkok/bangkok";
                break;
            case "VN":
                countryName = "hanoi/hanoi";
                break;
            case "PH":
                countryName = "manila/manila";
                break;
            case "ID":
                countryName = "jakarta/jakarta";
                break;
            case "CN":
                countryName = "beijing/beijing";
                break;
            case "HK":
                // Multi-word names, such as this one and kuala-lumpur, use hyphens so the segment
                // matches the slugs in the static arrays.
                countryName = "hong-kong/hong-kong";
                break;
            case "TW":
                countryName = "taiwan/taiwan";
                break;
            case "AU":
                countryName = "australia/australia";
                break;
        }
        return countryName;
    }

    /**
     * Builds the five getting-around URLs from templates rather than taking the static arrays,
     * keeping the same slot order; each template calls getCountryName again. Example: "SG" gives
     * getting-around-singapore/singapore-on-arrival/ as slot 0, the same path as
     * singaporeGettingAround[0].
     */
    public static String [] gettingAroundDataByRegion(String regionId) {
        String gettingAroundUrl = "https://guide.example/getting-around-" + getCountryName(regionId) + "-on-arrival/";
        String publicTranspo = "https://guide.example/getting-around-" + getCountryName(regionId) + "-public-transport/";
        String taxiRideService = "https://guide.example/getting-around-" + getCountryName(regionId) + "-taxi-ride-service/";
        String driving = "https://guide.example/getting-around-" + getCountryName(regionId) + "-driving/";
        String walkingBiking = "https://guide.example/getting-around-" + getCountryName(regionId) + "-walking-biking/";
        // A new array is built on every call, so a caller can change it without affecting anyone
        // else. For an unknown code all five entries carry the empty segment, not the
        // content-not-available page that gettingAroundByRegion2 falls back to.
        String [] gettingAroundData = {gettingAroundUrl, publicTranspo, taxiRideService, driving, walkingBiking};

        return gettingAroundData;
    }

    /**
     * Builds need-to-know URLs from the same templates, in the slot order health and emergencies,
     * shopping, money, internet.
     */
    public static String [] needToKnowDataByRegion(String regionId) {
        // For "AU" this gives need-to-know-australia/australia-health-emergencies/, the same path
        // as australiaNeedToKnow[0].
        String healthEmergenciesUrl = "https://guide.example/need-to-know-" + getCountryName(regionId) + "-health-emergencies/";
        String shoppingUrl = "https://guide.example/need-to-know-" + getCountryName(regionId) + "-shopping/";
        String moneyUrl = "https://guide.example/need-to-know-" + getCountryName(regionId) + "-money/";
        String internetUrl = "https://guide.example/need-to-know-" + getCountryName(regionId) + "-internet/";
        String notAvailableUrl = "https://guide.example/content-not-available/";

        String[] needToKnowData = {healthEmergenciesUrl, shoppingUrl, moneyUrl, internetUrl};
        // This layout keeps only the shopping URL and puts the content-not-available page in the
        // other slots, the same pattern the static arrays use for TH, VN, PH, ID, CN and TW.
        String[] noNeedToKnowUrls = {notAvailableUrl, shoppingUrl, notAvailableUrl, notAvailableUrl};

        return null;
    }

    /**
     * Picks the prebuilt getting-around array for a code. Unlike getCountryName, the code is
     * matched exactly, so "my" falls to the placeholder array. A null code throws
     * NullPointerException at the switch.
     */
    public static String [] gettingAroundByRegion2(String regionId) {
        String [] gettingAroundData;

        switch (regionId) {
            // The default label sits first, but Java checks every case label before falling back
            // to it, so its position does not change which branch runs.
            default:
                gettingAroundData = noContentGettingAround;
                break;
            case "MY":
                gettingAroundData = malaysiaGettingAround;
                break;
            case "SG":
                gettingAroundData = singaporeGettingAround;
                break;
            case "IN":
                gettingAroundData = indiaGettingAround;
                break;
            case "KR":
                gettingAroundData = koreaGettingAround;
                break;
            case "JP":
                gettingAroundData = japanGettingAround;
                break;
            case "TH":
                gettingAroundData = bangkokGettingAround;
                break;
            case "VN":
                gettingAroundData = hanoiGettingAround;
                break;
            case "PH":
                gettingAroundData = manilaGettingAround;
                break;
            case "ID":
                gettingAroundData = jakartaGettingAround;
                break;
            case "CN":
                gettingAroundData = beijingGettingAround;
                break;
            case "HK":
                gettingAroundData = hongkongGettingAround;
                break;
            case "TW":
                gettingAroundData = taiwanGettingAround;
                break;
            case "AU":
                gettingAroundData = australiaGettingAround;
                break;
        }


        // Returns the static array itself, not a copy. A caller that writes into it changes what
        // every later call for that region returns.
        return gettingAroundData;
    }

    /**
     * Same exact-match lookup for need-to-know arrays. Unknown or lower-case codes get
     * noContentNeedToKnow, and the array returned is the shared static one.
     */
    public static String [] needToKnowDataByRegion2(String regionId) {
        String [] needToKnowData;

        switch (regionId) {
            default:
                needToKnowData = noContentNeedToKnow;
                break;
            case "MY":
                needToKnowData = malaysiaNeedToKnow;
                break;
            case "SG":
                needToKnowData = singaporeNeedToKnow;
                break;
            case "IN":
                needToKnowData = indiaNeedToKnow;
                break;
            case "KR":
                needToKnowData = koreaNeedToKnow;
                break;
            case "JP":
                needToKnowData = japanNeedToKnow;
                break;
            case "TH":
                needToKnowData = bangkokNeedToKnow;
                break;
            case "VN":
                needToKnowData = hanoiNeedToKnow;
                break;
            case "PH":
                needToKnowData = manilaNeedToKnow;
                break;
            case "ID":
                needToKnowData = jakartaNeedToKnow;
                break;
            case "CN":
                needToKnowData = beijingNeedToKnow;
                break;
            case "HK":
                needToKnowData = hongkongNeedToKnow;
                break;
            case "TW":
                needToKnowData = taiwanNeedToKnow;
                break;
            case "AU":
                needToKnowData = australiaNeedToKnow;
                break;
        }

        return needToKnowData;
    }

    /**
     * Returns the welcome image's drawable id, matched exactly like the other switch lookups.
     * Unlisted codes, lower-case ones included, get the explore_more drawable; a null code throws
     * NullPointerException.
     */
    public static int getWelcomeImgByRegion(String regionId) {
        int imgResourceId;

        switch (regionId) {
            default:
                // Unlike the region images, the fallback id is read straight from R rather than
                // from a field.
                imgResourceId = R.drawable.explore_more;
                break;
            case "MY":
                imgResourceId = malaysiaImg;
                break;
            case "SG":
                imgResourceId = singaporeImg;
                break;
            case "JP":
                imgResourceId = japanImg;
                break;
            case "KR":
                imgResourceId = koreaImg;
                break;
            case "IN":
                imgResourceId = indiaImg;
                break;
            case "TH":
                imgResourceId = bangkokImg;
                break;
            case "VN":
                imgResourceId = hanoiImg;
                break;
            case "PH":
                imgResourceId = manilaImg;
                break;
            case "ID":
                imgResourceId = jakartaImg;
                break;
            case "CN":
                imgResourceId = beijingImg;
                break;
            case "HK":
                imgResourceId = hongkongImg;
                break;
            case "TW":
                imgResourceId = taiwanImg;
                break;
            case "AU":
                imgResourceId = australiaImg;
                break;
        }

        return imgResourceId;
    }

}
