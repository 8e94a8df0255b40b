/*
 * Holds one user's profile in instance fields, and keeps working data for the whole process in
 * static fields: amounts, social-login values, OCR results and the lookup tables used to tidy
 * them. No method here writes the OCR statics except resetCheckingOCR, which returns the OCR text,
 * flag and image statics to their defaults. MonthStr turns month abbreviations into two-digit
 * month numbers, and countryCode turns three-letter country codes into country names.
 * checkStateList and checkCityList pick a known state or city out of free text with a
 * case-insensitive substring search, and return the first list entry that matches.
 */
package org.app.mbooster.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable covers only the instance fields; Java serialization never writes static fields, so
 * none of the shared statics below travel with a serialized UserModel.
 */
public class UserModel implements Serializable {

    /**
     * Every instance field starts as an empty string, not null, so callers can call String methods
     * on an unfilled profile without a null check.
     */
    public String id = "";
    public String email = "";
    public String accessToken = "";
    public String firstName = "";
    public String lastName = "";
    public String avatar = "";
    public String dob = "";
    public String ic = "";
    public String passport = "";
    public String gender = "";
    public String mobileNo = "";
    public String address1 = "";
    public String address2 = "";
    public String city = "";
    public String state = "";
    public String postcode = "";
    public String country = "";
    public String countrycode = "";

    /**
     * The static fields from here on are shared by the whole process rather than stored per user,
     * so a value written from one screen stays visible everywhere until it is overwritten.
     */
    public static String SocialAvatar = "";
    public static String SocialEmail = "";
    public static String SocialFirstname = "";
    public static String SocialLastname = "";
    public static String Amount = "";
    public static String ReviewPayAmount = "";
    public static String ReviewRecAmount = "";
    public static String MemID = "";
    public static String Username = "";
    /**
     * Starts null, unlike the string statics, so readers must check it before use.
     */
    public static BranchModel bMmodel = null;
    /**
     * Starts at zero until something assigns it; zero is the only value this class gives it.
     */
    public static long TimeStamp = 0;

    /**
     * OCR text results start as empty strings and return to empty on resetCheckingOCR.
     */
    public static String ocrFullName = "";
    public static String ocrPostcode = "";
    public static String ocrCity = "";
    public static String ocrState = "";
    public static String ocrCountry = "";
    public static String ocrGender = "";
    public static String ocrAddress = "";
    public static String ocrIC = "";
    public static String ocrType = "";
    public static String ocrDOB = "";
    /**
     * Raw image bytes that start null and return to null on reset, so readers must check for null
     * before use.
     */
    public static byte[] ocrFrontIc = null;
    public static byte[] ocrBackIc = null;
    /**
     * Each flag shares its suffix with an OCR value or image above. All start false and
     * resetCheckingOCR sets them back to false. ocrPostcode has no matching flag.
     */
    public static boolean sts_ocrFullName = false;
    public static boolean sts_ocrIC = false;
    public static boolean sts_ocrAddress = false;
    public static boolean sts_ocrGender = false;
    public static boolean sts_ocrCountry = false;
    public static boolean sts_ocrState = false;
    public static boolean sts_ocrCity = false;
    public static boolean sts_ocrBack = false;
    public static boolean sts_ocrFront = false;
    public static boolean sts_ocrType = false;
    public static boolean sts_ocrDOB = false;

    /**
     * These two ints start at zero, and resetCheckingOCR does not touch them, so they keep their
     * last values across resets.
     */
    public static int ocrStartName = 0;
    public static int ocrEndName = 0;

    /**
     * Clears all eleven status flags, the ten OCR text fields and both image byte arrays. It
     * leaves ocrStartName, ocrEndName and the non-OCR statics such as Amount and the Social fields
     * unchanged.
     */
    public static void resetCheckingOCR() {
        sts_ocrFullName = false;
        sts_ocrIC = false;
        sts_ocrAddress = false;
        sts_ocrGender = false;
        sts_ocrCountry = false;
        sts_ocrState = false;
        sts_ocrCity = false;
        sts_ocrBack = false;
        sts_ocrFront = false;
        sts_ocrType = false;
        sts_ocrDOB = false;
        ocrFullName = "";
        ocrCity = "";
        ocrState = "";
        ocrCountry = "";
        ocrGender = "";
        ocrAddress = "";
        ocrIC = "";
        ocrType = "";
        ocrDOB = "";
        ocrPostcode = "";
        ocrBackIc = null;
        ocrFrontIc = null;
    }

    /**
     * Keys are upper-case month abbreviations and values are zero-padded month numbers. HashMap
     * lookups are case-sensitive, so "Jan" finds nothing and get returns null; callers must
     * upper-case the text first.
     */
    public static Map<String, String> MonthStr = new HashMap<>();

    static {
        // The static block replaces the map created on the field line and fills the new one.
        // Static initialisers run in source order, so the map is complete before any static method
        // can read it.
        MonthStr = new HashMap<String, String>();

        MonthStr.put("JAN", "01");
        MonthStr.put("FEB", "02");
        MonthStr.put("MAR", "03");
        MonthStr.put("APR", "04");
        MonthStr.put("MAY", "05");
        MonthStr.put("JUN", "06");
        // Longer spellings are mapped alongside the three-letter ones, so both "JUN" and "JUNE"
        // give "06". SEP/SEPT and JUL/JULY are handled the same way.
        MonthStr.put("JUNE", "06");
        MonthStr.put("JUL", "07");
        MonthStr.put("JULY", "07");
        MonthStr.put("AUG", "08");
        MonthStr.put("SEPT", "09");
        MonthStr.put("SEP", "09");
        MonthStr.put("OCT", "10");
        MonthStr.put("NOV", "11");
        MonthStr.put("DEC", "12");
    }

    /**
     * Order matters, because checkStateList returns the first entry found. "Wilayah Persekutuan"
     * is tested before "Kuala Lumpur" and "Labuan", so text containing both gives "Wilayah
     * Persekutuan".
     */
    public static String[] state_list = {
            "Wilayah Persekutuan",
            "Kuala Lumpur",
            "Labuan",
            "Sarawak",
            "Penang",
            "Selangor",
            "Malacca",
            "Negeri Sembilan",
            "Pahang",
            "Johor",
            "Terengganu",
            "Perak",
            "Sabah",
            "Perlis",
            "Kedah",
            "Kelantan"
    };

    /**
     * Order matters here too, because checkCityList returns the first match. "Kuala Lumpur" comes
     * early, so it wins over any later entry that is also found in the same text. Both "Klang" and
     * "Kelang" are listed, so either spelling matches.
     */
    public static String[] city_list = {
            "Petaling",
            "Kuala Lumpur",
            "Johor Bahru District",
            "Hulu Langat",
            "Klang",
            "Kelang",
            "Kinta",
            "North-East Penang Island",
            "Gombak",
            "Kuching",
            "Seremban",
            "Central Malacca",
            "Kota Bharu",
            "Muar",
            "Kota Kinabalu",
            "Kuantan",
            "Kuala Muda",
            "Batu Pahat",
            "Tawau",
            "Sandakan",
            "Central Seberang Perai",
            "Kota Setar",
            "Kuala Terengganu",
            "Larut & Matang",
            "Miri",
            "Kluang",
            "North Seberang Perai",
            "Kulim",
            "Kulai District",
            "Sibu",
            "Manjung",
            "Perlis",
            "Kuala Langat",
            "Kubang Pasu",
            "Sepang",
            "Kuala Selangor",
            "Hilir Perak",
            "Lahad Datu",
            "South-West Penang Island",
            "Hulu Selangor",
            "Kota Tinggi",
            "Segamat",
            "Pasir Mas",
            "Bintulu",
            "Alor Gajah",
            "Kerian",
            "Batang Padang",
            "Keningau",
            "Kemaman",
            "South Seberang Perai",
            "Temerloh",
    };

    /**
     * Returns the exact casing from state_list, not the input's casing, or an empty string if no
     * entry is found. A null argument throws NullPointerException at the first line, so callers
     * must pass a non-null string.
     */
    public static String checkStateList(String str) {
        // Returns early for empty input. The loop would also give an empty result, because an
        // empty string contains none of the names.
        if (str.equalsIgnoreCase("")) {
            return "";
        }

        for (int i = 0; i < state_list.length; i++) {
            // Each list name must appear whole inside the input. Example: "12 JALAN SS2, PETALING
            // JAYA, SELANGOR" upper-cases, fails every entry before "Selangor", then matches it
            // and returns "Selangor". The input is upper-cased again on each pass.
            if (str.toUpperCase().contains(state_list[i].toUpperCase())) {
                return state_list[i];
            }
        }
        return "";
    }

    /**
     * Works like checkStateList but searches city_list. It returns the list's own spelling or an
     * empty string, and throws on null input.
     */
    public static String checkCityList(String str) {

        if (str.equalsIgnoreCase("")) {
            return "";
        }
        for (int i = 0; i < city_list.length; i++) {
            // The whole list name must appear in the input, so partial names do not match.
            // "PETALING JAYA" matches "Petaling" and returns it. "KULAI, JOHOR" does not contain
            // "KULAI DISTRICT", so it finds no match and returns an empty string.
            if (str.toUpperCase().contains(city_list[i].toUpperCase())) {
                return city_list[i];
            }
        }
        return "";
    }

    /**
     * Maps three-letter country codes to display names. Lookups are exact and case-sensitive, and
     * get returns null for an unknown code, so callers must handle null.
     */
    public static Map<String, String> countryCode = new HashMap<>();

    static {
        // As with MonthStr, this static block replaces the map created on the field line before
        // filling it.
        countryCode = new HashMap<String, String>();
        countryCode.put("AFG", "Afghanistan");
        countryCode.put("ALA", "Aland Islands");
        countryCode.put("ALB", "Albania");
        countryCode.put("DZA", "Algeria");
        countryCode.put("ASM", "American Samoa");
        countryCode.put("AND", "Andorra");
        countryCode.put("AGO", "Angola");
        countryCode.put("AIA", "Anguilla");
        countryCode.put("ATA", "Antarctica");
        countryCode.put("ATG", "Antigua and Barbuda");
        countryCode.put("ARG", "Argentina");
        countryCode.put("ARM", "Armenia");
        countryCode.put("ABW", "Aruba");
        countryCode.put("AUS", "Australia");
        countryCode.put("AUT", "Austria");
        countryCode.put("AZE", "Azerbaijan");
        countryCode.put("BHS", "Bahamas");
        countryCode.put("BHR", "Bahrain");
        countryCode.put("BGD", "Bangladesh");
        countryCode.put("BRB", "Barbados");
        countryCode.put("BLR", "Belarus");
        countryCode.put("BEL", "Belgium");
        countryCode.put("BLZ", "Belize");
        countryCode.put("BEN", "Benin");
        countryCode.put("BMU", "Bermuda");
        countryCode.put("BTN", "Bhutan");
        countryCode.put("BOL", "Bolivia");
        countryCode.put("BIH", "Bosnia and Herzegovina");
        countryCode.put("BWA", "Botswana");
        countryCode.put("BVT", "Bouvet Island");
        countryCode.put("BRA", "Brazil");
        countryCode.put("VGB", "British Virgin Islands");
        countryCode.put("IOT", "British Indian Ocean Territory");
        countryCode.put("BRN", "Brunei Darussalam");
        countryCode.put("BGR", "Bulgaria");
        countryCode.put("BFA", "Burkina Faso");
        countryCode.put("BDI", "Burundi");
        countryCode.put("KHM", "Cambodia");
        countryCode.put("CMR", "Cameroon");
        countryCode.put("CAN", "Canada");
        countryCode.put("CPV", "Cape Verde");
        countryCode.put("CYM", "Cayman Islands ");
        countryCode.put("CAF", "Central African Republic");
        countryCode.put("TCD", "Chad");
        countryCode.put("CHL", "Chile");
        countryCode.put("CHN", "China");
        countryCode.put("HKG", "Hong Kong, Special Administrative Region of China");
        countryCode.put("MAC", "Macao, Special Administrative Region of China");
        countryCode.put("CXR", "Christmas Island");
        countryCode.put("CCK", "Cocos (Keeling) Islands");
        countryCode.put("COL", "Colombia");
        countryCode.put("COM", "Comoros");
        countryCode.put("COG", "Congo (Brazzaville)");
        countryCode.put("COD", "Congo, Democratic Republic of the");
        countryCode.put("COK", "Cook Islands ");
        countryCode.put("CRI", "Costa Rica");
        countryCode.put("CIV", "Côte d'Ivoire");
        countryCode.put("HRV", "Croatia");
        countryCode.put("CUB", "Cuba");
        countryCode.put("CYP", "Cyprus");
        countryCode.put("CZE", "Czech Republic");
        countryCode.put("DNK", "Denmark");
        countryCode.put("DJI", "Djibouti");
        countryCode.put("DMA", "Dominica");
        countryCode.put("DOM", "Dominican Republic");
        countryCode.put("ECU", "Ecuador");
        countryCode.put("EGY", "Egypt");
        countryCode.put("SLV", "El Salvador");
        countryCode.put("GNQ", "Equatorial Guinea");
        countryCode.put("ERI", "Eritrea");
        countryCode.put("EST", "Estonia");
        countryCode.put("ETH", "Ethiopia");
        countryCode.put("FLK", "Falkland Islands (Malvinas) ");
        countryCode.put("FRO", "Faroe Islands");
        countryCode.put("FJI", "Fiji");
        countryCode.put("FIN", "Finland");
        countryCode.put("FRA", "France");
        countryCode.put("GUF", "French Guiana");
        countryCode.put("PYF", "French Polynesia");
        countryCode.put("ATF", "French Southern Territories");
        countryCode.put("GAB", "Gabon");
        countryCode.put("GMB", "Gambia");
        countryCode.put("GEO", "Georgia");
        countryCode.put("DEU", "Germany");
        countryCode.put("GHA", "Ghana");
        countryCode.put("GIB", "Gibraltar ");
        countryCode.put("GRC", "Greece");
        countryCode.put("GRL", "Greenland");
        countryCode.put("GRD", "Grenada");
        countryCode.put("GLP", "Guadeloupe");
        countryCode.put("GUM", "Guam");
        countryCode.put("GTM", "Guatemala");
        countryCode.put("GGY", "Guernsey");
        countryCode.put("GIN", "Guinea");
        countryCode.put("GNB", "Guinea-Bissau");
        countryCode.put("GUY", "Guyana");
        countryCode.put("HTI", "Haiti");
        countryCode.put("HMD", "Heard Island and Mcdonald Islands");
        countryCode.put("VAT", "Holy See (Vatican City State)");
        countryCode.put("HND", "Honduras");
        countryCode.put("HUN", "Hungary");
        countryCode.put("ISL", "Iceland");
        countryCode.put("IND", "India");
        countryCode.put("IDN", "Indonesia");
        countryCode.put("IRN", "Iran, Islamic Republic of");
        countryCode.put("IRQ", "Iraq");
        countryCode.put("IRL", "Ireland");
        countryCode.put("IMN", "Isle of Man ");
        countryCode.put("ISR", "Israel");
        countryCode.put("ITA", "Italy");
        countryCode.put("JAM", "Jamaica");
        countryCode.put("JPN", "Japan");
        countryCode.put("JEY", "Jersey");
        countryCode.put("JOR", "Jordan");
        countryCode.put("KAZ", "Kazakhstan");
        countryCode.put("KEN", "Kenya");
        countryCode.put("KIR", "Kiribati");
        countryCode.put("PRK", "Korea, Democratic People's Republic of");
        countryCode.put("KOR", "Korea, Republic of");
        countryCode.put("KWT", "Kuwait");
        countryCode.put("KGZ", "Kyrgyzstan");
        countryCode.put("LAO", "Lao PDR");
        countryCode.put("LVA", "Latvia");
        countryCode.put("LBN", "Lebanon");
        countryCode.put("LSO", "Lesotho");
        countryCode.put("LBR", "Liberia");
        countryCode.put("LBY", "Libya");
        countryCode.put("LIE", "Liechtenstein");
        countryCode.put("LTU", "Lithuania");
        countryCode.put("LUX", "Luxembourg");
        countryCode.put("MKD", "Macedonia, Republic of");
        countryCode.put("MDG", "Madagascar");
        countryCode.put("MWI", "Malawi");
        // Example: countryCode.get("MYS") gives "Malaysia", while get("mys") gives null because
        // keys are stored in upper case.
        countryCode.put("MYS", "Malaysia");
        countryCode.put("MDV", "Maldives");
        countryCode.put("MLI", "Mali");
        countryCode.put("MLT", "Malta");
        countryCode.put("MHL", "Marshall Islands");
        countryCode.put("MTQ", "Martinique");
        countryCode.put("MRT", "Mauritania");
        countryCode.put("MUS", "Mauritius");
        countryCode.put("MYT", "Mayotte");
        countryCode.put("MEX", "Mexico");
        countryCode.put("FSM", "Micronesia, Federated States of");
        countryCode.put("MDA", "Moldova");
        countryCode.put("MCO", "Monaco");
        countryCode.put("MNG", "Mongolia");
        countryCode.put("MNE", "Montenegro");
        countryCode.put("MSR", "Montserrat");
        countryCode.put("MAR", "Morocco");
        countryCode.put("MOZ", "Mozambique");
        countryCode.put("MMR", "Myanmar");
        countryCode.put("NAM", "Namibia");
        countryCode.put("NRU", "Nauru");
        countryCode.put("NPL", "Nepal");
        countryCode.put("NLD", "Netherlands");
        countryCode.put("ANT", "Netherlands Antilles");
        countryCode.put("NCL", "New Caledonia");
        countryCode.put("NZL", "New Zealand");
        countryCode.put("NIC", "Nicaragua");
        countryCode.put("NER", "Niger");
        countryCode.put("NGA", "Nigeria");
        countryCode.put("NIU", "Niue ");
        countryCode.put("NFK", "Norfolk Island");
        countryCode.put("MNP", "Northern Mariana Islands");
        countryCode.put("NOR", "Norway");
        countryCode.put("OMN", "Oman");
        countryCode.put("PAK", "Pakistan");
        countryCode.put("PLW", "Palau");
        countryCode.put("PSE", "Palestinian Territory, Occupied");
        countryCode.put("PAN", "Panama");
        countryCode.put("PNG", "Papua New Guinea");
        countryCode.put("PRY", "Paraguay");
        countryCode.put("PER", "Peru");
        countryCode.put("PHL", "Philippines");
        countryCode.put("PCN", "Pitcairn");
        countryCode.put("POL", "Poland");
        countryCode.put("PRT", "Portugal");
        countryCode.put("PRI", "Puerto Rico");
        countryCode.put("QAT", "Qatar");
        countryCode.put("REU", "Réunion");
        countryCode.put("ROU", "Romania");
        countryCode.put("RUS", "Russian Federation");
        countryCode.put("RWA", "Rwanda");
        countryCode.put("BLM", "Saint-Barthélemy");
        countryCode.put("SHN", "Saint Helena");
        countryCode.put("KNA", "Saint Kitts and Nevis");
        countryCode.put("LCA", "Saint Lucia");
        countryCode.put("MAF", "Saint-Martin (French part)");
        countryCode.put("SPM", "Saint Pierre and Miquelon ");
        countryCode.put("VCT", "Saint Vincent and Grenadines");
        countryCode.put("WSM", "Samoa");
        countryCode.put("SMR", "San Marino");
        countryCode.put("STP", "Sao Tome and Principe");
        countryCode.put("SAU", "Saudi Arabia");
        countryCode.put("SEN", "Senegal");
        countryCode.put("SRB", "Serbia");
        countryCode.put("SYC", "Seychelles");
        countryCode.put("SLE", "Sierra Leone");
        countryCode.put("SGP", "Singapore");
        countryCode.put("SVK", "Slovakia");
        countryCode.put("SVN", "Slovenia");
        countryCode.put("SLB", "Solomon Islands");
        countryCode.put("SOM", "Somalia");
        countryCode.put("ZAF", "South Africa");
        countryCode.put("SGS", "South Georgia and the South Sandwich Islands");
        countryCode.put("SSD", "South Sudan");
        countryCode.put("ESP", "Spain");
        countryCode.put("LKA", "Sri Lanka");
        countryCode.put("SDN", "Sudan");
        countryCode.put("SUR", "Suriname *");
        countryCode.put("SJM", "Svalbard and Jan Mayen Islands ");
        countryCode.put("SWZ", "Swaziland");
        countryCode.put("SWE", "Sweden");
        countryCode.put("CHE", "Switzerland");
        countryCode.put("SYR", "Syrian Arab Republic (Syria)");
        countryCode.put("TWN", "Taiwan, Republic of China");
        countryCode.put("TJK", "Tajikistan");
        countryCode.put("TZA", "Tanzania *, United Republic of");
        countryCode.put("THA", "Thailand");
        countryCode.put("TLS", "Timor-Leste");
        countryCode.put("TGO", "Togo");
        countryCode.put("TKL", "Tokelau ");
        countryCode.put("TON", "Tonga");
        countryCode.put("TTO", "Trinidad and Tobago");
        countryCode.put("TUN", "Tunisia");
        countryCode.put("TUR", "Turkey");
        countryCode.put("TKM", "Turkmenistan");
        countryCode.put("TCA", "Turks and Caicos Islands ");
        countryCode.put("TUV", "Tuvalu");
        countryCode.put("UGA", "Uganda");
        countryCode.put("UKR", "Ukraine");
        countryCode.put("ARE", "United Arab Emirates");
        countryCode.put("GBR", "United Kingdom");
        countryCode.put("USA", "United States of America");
        countryCode.put("UMI", "United States Minor Outlying Islands");
        countryCode.put("URY", "Uruguay");
        countryCode.put("UZB", "Uzbekistan");
        countryCode.put("VUT", "Vanuatu");
        countryCode.put("VEN", "Venezuela (Bolivarian Republic of)");
        countryCode.put("VNM", "Viet Nam");
        countryCode.put("VIR", "Virgin Islands, US");
        countryCode.put("WLF", "Wallis and Futuna Islands ");
        countryCode.put("ESH", "Western Sahara");
        countryCode.put("YEM", "Yemen");
        countryCode.put("ZMB", "Zambia");
        // Keys are unique, so each put adds a new entry. A repeated key would silently replace the
        // earlier name, because HashMap keeps only the last value put.
        countryCode.put("ZWE", "Zimbabwe");
    }
}
