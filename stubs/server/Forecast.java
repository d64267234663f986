// Part of the stand-in server (see StubServer): stands in for the weather server's daily forecast.
// GET /weather/forecast?city=NAME&start=yyyy-MM-dd&days=N answers {"city", "daily":[N days]}, each
// day computed from the city's place and the date: sunrise and sunset from the sun's course,
// temperatures from latitude and season, and the day's weather varied by a hash of city and date.
package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.json.JSONObject;

final class Forecast {
    private Forecast() {}

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String city = q.getOrDefault("city", "");
        double[] place = CitySearch.place(city);
        if (place == null) {
            StubServer.sendJson(ex, 404, new JSONObject(Map.of("error", "unknown city: " + city)).toString());
            return;
        }
        LocalDate start;
        int days;
        try {
            start = LocalDate.parse(q.get("start"));
            days = Integer.parseInt(q.get("days"));
        } catch (RuntimeException e) {
            StubServer.sendJson(ex, 400, new JSONObject(Map.of("error", "start=yyyy-MM-dd and days=N are needed")).toString());
            return;
        }
        List<Map<String, String>> daily = new ArrayList<>();
        for (int i = 0; i < days; i++) daily.add(day(city, place[0], place[1], start.plusDays(i)));
        StubServer.sendJson(ex, 200, new JSONObject(Map.of("city", city, "daily", daily)).toString());
    }

    private static Map<String, String> day(String city, double lat, double lon, LocalDate date) {
        int dayOfYear = date.getDayOfYear();
        Random random = new Random((city + date).hashCode());
        // Sunrise and sunset in China Standard Time (UTC+8): the sun's declination and the
        // equation of time for the day, the sun 0.833° below the horizon.
        double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI / 365 * (dayOfYear + 10)));
        double phi = Math.toRadians(lat);
        double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15;
        double b = 2 * Math.PI / 364 * (dayOfYear - 81);
        double noon = 12 - (lon - 120) / 15 - (9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b)) / 60;
        // Mean temperature falls with latitude; the season swings it more the further north.
        double summer = -Math.cos(2 * Math.PI * (dayOfYear - 15) / 365);
        double mean = 36 - 0.6 * lat + (0.6 * lat - 9) * summer + random.nextGaussian() * 2;
        double draw = random.nextDouble();
        double rain = 0.15 + 0.1 * (summer + 1) + (lat < 30 ? 0.1 : 0);
        String text;
        int spread, humidity;
        if (draw < rain) {
            text = mean < 2 ? "小雪" : summer > 0.5 && random.nextBoolean() ? "雷阵雨" : draw < rain / 3 ? "中雨" : "小雨";
            spread = 5;
            humidity = 80 + random.nextInt(16);
        } else if (draw < rain + 0.2) {
            text = "阴";
            spread = 6;
            humidity = 60 + random.nextInt(20);
        } else if (draw < rain + 0.45) {
            text = "多云";
            spread = 8;
            humidity = 45 + random.nextInt(20);
        } else {
            text = draw > 0.97 ? "雾" : "晴";
            spread = 10;
            humidity = draw > 0.97 ? 90 + random.nextInt(8) : 25 + random.nextInt(25);
        }
        return Map.of(
                "fxDate", date.toString(),
                "textDay", text,
                "tempMax", String.valueOf(Math.round(mean + spread / 2.0)),
                "tempMin", String.valueOf(Math.round(mean - spread / 2.0)),
                "windSpeedDay", String.valueOf(5 + random.nextInt(20)),
                "pressure", String.valueOf(Math.round(1013 - 0.4 * mean + (draw < rain ? -6 : 4) + random.nextInt(5))),
                "humidity", String.valueOf(humidity),
                "sunrise", clock(noon - halfDay),
                "sunset", clock(noon + halfDay));
    }

    private static String clock(double hours) {
        int minutes = (int) Math.round(hours * 60);
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
