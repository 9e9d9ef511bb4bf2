/*
 * Stand-in (see BackendServer): distances on the earth for the backend's searches, and Google's
 * encoded polyline format for the route it sends back.
 */
package standin.backend;

final class Geo {

    private static final double EARTH_RADIUS = 6_371_000;

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /**
     * For the point (lat, lon) and the segment from start to end: how far along the segment its
     * nearest point lies, and how far the point is from it, both in metres (on a plane around the
     * start, which is close enough for a few hundred kilometres).
     */
    static double[] alongSegment(double sLat, double sLon, double eLat, double eLon, double lat, double lon) {
        double k = Math.toRadians(1) * EARTH_RADIUS, c = Math.cos(Math.toRadians(sLat));
        double ex = (eLon - sLon) * c * k, ey = (eLat - sLat) * k;
        double px = (lon - sLon) * c * k, py = (lat - sLat) * k;
        double length2 = ex * ex + ey * ey;
        double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, (px * ex + py * ey) / length2));
        return new double[]{t * Math.sqrt(length2), Math.hypot(px - t * ex, py - t * ey)};
    }

    /** Points as {lat, lon}, in the encoded polyline format (five decimals). */
    static String encode(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
