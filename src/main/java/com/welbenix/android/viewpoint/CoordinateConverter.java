package com.welbenix.android.viewpoint;

import android.location.Location;

import java.util.Locale;

/**
 * Provides methods for converting between different
 * coordinate systems, formats and units.
 */
public class CoordinateConverter {

    /**
     * Converts an OS grid reference to an easting and a northing
     * (i.e. 'SK 37807 66000' returns {437807, 366000}).
     *
     * Six and eight digit references are padded to the centre
     * of their grid square.
     *
     * Case is not important.
     *
     * @param gridReference an OS grid reference string
     * @return an array holding the easting and the northing
     */
    public static int[] parseGridReference(String gridReference) {
        // For 'SK 37807 66000': S gives letter1 17 after the 'I' skip and K gives letter2 9. Then
        // e1 = 0, e = 4, n1 = 4 and n = 3, so the 100 km digits are 4 and 3.
        int e1, n1, e, n;
        String et, nt;
        // The reference needs at least two leading letters; a shorter string throws from charAt.
        int letter1 = gridReference.toUpperCase(Locale.US).charAt(0) - 'A';
        int letter2 = gridReference.toUpperCase(Locale.US).charAt(1) - 'A';

        // There is no grid letter 'I'
        if (letter1 > 7) { letter1--; }
        if (letter2 > 7) { letter2--; }

        e1 = (letter1 - 2) % 5;
        e = ((e1 * 5) + (letter2 % 5));
        n1 = 19 - (letter1 / 5) * 5;
        n = (n1 - letter2 / 5);

        et = "" + e;
        nt = "" + n;
        // The digits after the letters are split in half. With an odd count the easting gets the
        // shorter half.
        String digits = gridReference.substring(2).replace(" ","");
        String easting = et + digits.substring(0, digits.length() >> 1);
        String northing = nt + digits.substring(digits.length() >> 1);

        // Each half is padded to the middle of the square it names: two digits become 1 + "5000",
        // four become 2 + "500", six 3 + "50" and eight 4 + "5". Ten digits are used as they are,
        // and any other length is left unpadded.
        switch (digits.length()) {
            case 2:
                easting += "5000";
                northing += "5000";
                break;
            case 4:
                easting += "500";
                northing += "500";
                break;
            case 6:
                easting += "50";
                northing += "50";
                break;
            case 8:
                easting += "5";
                northing += "5";
                break;
        }

        // If the easting fails to parse, both results are 0. If only the northing fails, the
        // parsed easting is kept and the northing is 0.
        e = 0;
        try {
            e = Integer.parseInt(easting);
            n = Integer.parseInt(northing);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            n = 0;
        }

        return new int[]{e, n};
    }

    /**
     * Converts an easting and northing coordinate to a Location object.
     * Returns a Location for the approximate co-ordinates provided.
     *
     * @param eastings OSGB eastings
     * @param northings OSGB northings
     * @return a Location
     */
    public static Location toLocation(int eastings, int northings){
        // North origin
        double N0 = -100000.0;
        // East origin
        double E0 = 400000.0;
        // airy 1830 major & minor semi-axes
        double a = 6377563.396, b = 6356256.910;
        // NatGrid scale factor on central meridian
        double F0 = 0.9996012717;
        // NatGrid true origin is 49N,2W
        double lat0 = 49*Math.PI/180, lon0 = -2*Math.PI/180;
        double N = northings; double E = eastings;
        // eccentricity squared
        double e2 = 1 - (b*b)/(a*a);
        double n = (a-b)/(a+b), n2 = n*n, n3 = n*n*n;
        double lat = lat0, M = 0;

        // Refines the latitude until the meridian arc M matches the northing from the true origin
        // to within 0.01 mm.
        do {
            lat = (N-N0-M)/(a*F0) + lat;
            double latMinusLat0 = lat-lat0;
            double latPlusLat0 = lat+lat0;
            // Meridian arc from lat0 to lat. The coefficients 1.25, 2.625, 1.875 and
            // 1.4583333333333333 are 5/4, 21/8, 15/8 and 35/24.
            M = b * F0 * (
                    (1 + n + (1.25 * n2) + (1.25 * n3)) * latMinusLat0
                            - (3 * n + (3 * n2) + (2.625 * n3)) * Math.sin(latMinusLat0) * Math.cos(latPlusLat0)
                            + ((1.875 * n2) + (1.875 * n3)) * Math.sin(2 * latMinusLat0) * Math.cos(2 * latPlusLat0)
                            - (1.4583333333333333 * n3) * Math.sin(3 * latMinusLat0) * Math.cos(3 * latPlusLat0)
            );
        } while ((N-N0-M) >= 0.00001);

        double cosLat = Math.cos(lat);
        double sinLat = Math.sin(lat);
        double nu = a * F0 / Math.sqrt(1 - e2 * sinLat * sinLat);
        double rho = a * F0 * (1 - e2) / Math.pow(1 - e2 * sinLat * sinLat, 1.5);
        double eta2 = (nu/rho) - 1;

        double tlat = Math.tan(lat), tlat2 = tlat*tlat, tlat4 = tlat2*tlat2;
        double secLat = 1 / cosLat, nu3 = nu*nu*nu, nu5 = nu3*nu*nu;
        double VII = tlat / (2 * rho * nu);
        double VIII = (tlat / (24 * rho * nu3)) * (5 + (3 * tlat2) + eta2 - (9 * tlat2 * eta2));
        double IX = (tlat / (720 * rho * nu5)) * (61 + (90 * tlat2) + (45 * tlat4));
        double X = secLat / nu;
        double XI = (secLat / (6 * nu3)) * ((nu / rho) + (2 * tlat2));
        double XII = (secLat / (120 * nu5)) * (5 + (28 * tlat2) + (24 * tlat4));
        double XIIA = (secLat / (5040 * (nu5*nu*nu))) * (61 + (662 * tlat2) + (1320 * tlat4) + (720 * (tlat4 * tlat2)));
        double dE = (E - E0), dE2 = dE*dE, dE3 = dE2*dE, dE4 = dE2*dE2, dE5 = dE3*dE2;

        // The result stays on the Airy 1830 ellipsoid, because no datum transformation is applied.
        // Latitude and longitude are in radians until they are converted below.
        lat = lat - (VII * dE2) + (VIII * dE4) - (IX * (dE4 * dE2));
        double lon = lon0 + (X * dE) - (XI * dE3) + (XII * dE5) - (XIIA * (dE5 * dE2));

        Location location = new Location("");

        lat = Math.toDegrees(lat);
        lon = Math.toDegrees(lon);

        location.setLatitude(lat);
        location.setLongitude(lon);

        return location;
    }
}
