// Part of the stand-in server (see StubServer): stands in for the English essay correction service.
// POST /correct {content, grade} answers the SDK's result shape, computed from the essay: each
// sentence is checked by a few plain rules (capital letters, "i", repeated words, "a" before a
// vowel, end punctuation), and the scores follow from the errors found, the variety of words and
// the length asked for at the grade.
package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CorrectionEndpoint {
    private CorrectionEndpoint() {}

    private static final Map<String, Integer> GRADE_WORDS = Map.of(
            "小学", 40, "初中", 80, "高中", 120, "大学四级", 150, "大学六级", 180, "考研", 200);
    private static final Pattern WORD = Pattern.compile("[A-Za-z']+");

    static void answer(HttpExchange ex) throws IOException, JSONException {
        JSONObject req = new JSONObject(new String(StubServer.body(ex), StandardCharsets.UTF_8));
        String essay = req.optString("content").trim();
        if (essay.isEmpty()) {
            StubServer.sendJson(ex, 400, new JSONObject().put("error", "empty essay").toString());
            return;
        }
        int target = GRADE_WORDS.getOrDefault(req.optString("grade"), 80);
        JSONArray sentences = new JSONArray();
        int errors = 0, count = 0;
        for (String raw : essay.split("(?<=[.!?])\\s+|\\n+")) {
            if (raw.isBlank()) continue;
            count++;
            List<String> reasons = new ArrayList<>();
            String fixed = fix(raw.trim(), reasons);
            errors += reasons.size();
            JSONArray pos = new JSONArray();
            for (String r : reasons) pos.put(new JSONObject().put("detailReason", r));
            sentences.put(new JSONObject().put("rawSent", raw.trim()).put("correctedSent", fixed)
                    .put("sentFeedback", reasons.isEmpty() ? "本句没有发现错误" : "发现" + reasons.size() + "处问题")
                    .put("errorPosInfos", pos));
        }
        List<String> words = new ArrayList<>();
        Matcher m = WORD.matcher(essay);
        while (m.find()) words.add(m.group().toLowerCase(Locale.ROOT));
        Set<String> distinct = new HashSet<>(words);
        double variety = words.isEmpty() ? 0 : (double) distinct.size() / words.size();
        double wordScore = round(50 + 50 * variety);
        double grammarScore = round(Math.max(0, 100 - 40.0 * errors / count));
        double avg = (double) words.size() / count;
        double structureScore = round(40 + 40 * Math.min(1, (double) words.size() / target) + (avg >= 8 && avg <= 25 ? 20 : 10));
        JSONObject major = new JSONObject().put("wordScore", wordScore).put("grammarScore", grammarScore)
                .put("structureScore", structureScore)
                .put("grammarAdvice", errors == 0 ? "语法使用正确" : "共发现" + errors + "处语法问题，建议复习相关语法")
                .put("wordAdvice", variety < 0.6 ? "词汇重复较多，建议使用更多样的词汇" : "词汇使用丰富");
        StubServer.sendJson(ex, 200, new JSONObject()
                .put("totalScore", round(0.3 * wordScore + 0.4 * grammarScore + 0.3 * structureScore))
                .put("majorScore", major)
                .put("essayAdvice", "文章共" + words.size() + "词，" + (words.size() < target
                        ? "少于该年级建议的" + target + "词，可适当扩充内容" : "篇幅符合要求"))
                .put("essayFeedback", new JSONObject().put("sentsFeedback", sentences))
                .toString());
    }

    /** The sentence with each rule's fault mended; the reason of each mend goes into reasons. */
    private static String fix(String s, List<String> reasons) {
        String t = s;
        if (Character.isLowerCase(t.charAt(0))) {
            t = Character.toUpperCase(t.charAt(0)) + t.substring(1);
            reasons.add("句首字母应大写");
        }
        t = rule(t, "\\bi\\b", "I", "代词 I 应大写", reasons);
        t = rule(t, "(?i)\\b([a-z]+)\\s+\\1\\b", "$1", "单词重复", reasons);
        t = rule(t, "\\b([Aa]) ([aeiouAEIOU])", "$1n $2", "元音开头的单词前应使用 an", reasons);
        if (!t.matches("(?s).*[.!?]$")) {
            t = t + ".";
            reasons.add("句末缺少标点");
        }
        return t;
    }

    private static String rule(String s, String regex, String replacement, String reason, List<String> reasons) {
        String t = s.replaceAll(regex, replacement);
        if (!t.equals(s)) reasons.add(reason);
        return t;
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }
}
