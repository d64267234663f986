// Part of the stand-in server (see StubServer): stands in for the weather server's city search.
// GET /weather/city?q=TEXT answers {"cities":[names]}: the cities it knows whose name or province
// contains the text. The places of these cities are what Forecast computes the weather from.
package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

final class CitySearch {
    private CitySearch() {}

    /** Name, province, latitude, longitude. */
    private static final String[][] CITIES = {
        {"北京市", "北京", "39.90", "116.41"}, {"上海市", "上海", "31.23", "121.47"},
        {"天津市", "天津", "39.13", "117.20"}, {"重庆市", "重庆", "29.56", "106.55"},
        {"广州市", "广东省", "23.13", "113.26"}, {"深圳市", "广东省", "22.54", "114.06"},
        {"杭州市", "浙江省", "30.27", "120.16"}, {"南京市", "江苏省", "32.06", "118.80"},
        {"苏州市", "江苏省", "31.30", "120.58"}, {"武汉市", "湖北省", "30.59", "114.31"},
        {"成都市", "四川省", "30.57", "104.07"}, {"西安市", "陕西省", "34.34", "108.94"},
        {"郑州市", "河南省", "34.75", "113.63"}, {"长沙市", "湖南省", "28.23", "112.94"},
        {"沈阳市", "辽宁省", "41.81", "123.43"}, {"大连市", "辽宁省", "38.91", "121.61"},
        {"哈尔滨市", "黑龙江省", "45.80", "126.53"}, {"长春市", "吉林省", "43.82", "125.32"},
        {"济南市", "山东省", "36.65", "117.12"}, {"青岛市", "山东省", "36.07", "120.38"},
        {"福州市", "福建省", "26.07", "119.30"}, {"厦门市", "福建省", "24.48", "118.09"},
        {"昆明市", "云南省", "25.04", "102.71"}, {"贵阳市", "贵州省", "26.65", "106.63"},
        {"南宁市", "广西壮族自治区", "22.82", "108.37"}, {"海口市", "海南省", "20.04", "110.34"},
        {"拉萨市", "西藏自治区", "29.65", "91.14"}, {"乌鲁木齐市", "新疆维吾尔自治区", "43.83", "87.62"},
        {"兰州市", "甘肃省", "36.06", "103.83"}, {"呼和浩特市", "内蒙古自治区", "40.84", "111.75"},
        {"太原市", "山西省", "37.87", "112.55"}, {"石家庄市", "河北省", "38.04", "114.51"},
        {"合肥市", "安徽省", "31.82", "117.23"}, {"南昌市", "江西省", "28.68", "115.86"},
        {"西宁市", "青海省", "36.62", "101.78"}, {"银川市", "宁夏回族自治区", "38.49", "106.23"},
    };

    static void handle(HttpExchange ex) throws IOException {
        String q = StubServer.query(ex).getOrDefault("q", "").trim();
        List<String> names = new ArrayList<>();
        for (String[] c : CITIES) if (!q.isEmpty() && (c[0].contains(q) || c[1].contains(q))) names.add(c[0]);
        StubServer.sendJson(ex, 200, new JSONObject(Map.of("cities", names)).toString());
    }

    /** Latitude and longitude of the named city, null for a city it does not know. */
    static double[] place(String name) {
        for (String[] c : CITIES) if (c[0].equals(name)) return new double[] {Double.parseDouble(c[2]), Double.parseDouble(c[3])};
        return null;
    }
}
