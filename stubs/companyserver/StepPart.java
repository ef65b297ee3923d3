// Stand-in for the company server, which can't be had (see README): the step counter (server.md section 9).
package companyserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The step counter's codes: steps reported and totalled per number and day (3151), the company's
 * ranking of the day (3152), the last seven days (3153), body data (3154, 3155) and likes given
 * (3156, the liker is the requesting user) and received (3158). Seed sections "steps" (telNum,
 * daysAgo, steps, mileage, carol; rows added as "date" yyyy-MM-dd), "stepPersons" (telNum,
 * height, weight, targetSteps, sex) and "stepLikes" (telNum liked, likeTelnum liker, likeTime,
 * likeId, userId, stepDate, corpId).
 */
public class StepPart implements Part {

    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private State state;

    @Override
    public void register(CompanyServer server) {
        state = server.state;
        synchronized (state) {
            for (Object row : state.section("steps")) {
                JSONObject day = (JSONObject) row;
                if (!day.containsKey("date")) {
                    day.put("date", date(-day.getIntValue("daysAgo")));
                }
            }
        }
        server.code("3151", this::report);
        server.code("3152", this::ranking);
        server.code("3153", this::week);
        server.code("3154", this::personInfo);
        server.code("3155", this::savePersonInfo);
        server.code("3156", this::like);
        server.code("3158", this::likesReceived);
    }

    private static String date(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** The number's row of the day, or null (create: a new row of 0 steps). */
    private JSONObject day(String telNum, String date, boolean create) {
        for (Object row : state.section("steps")) {
            JSONObject day = (JSONObject) row;
            if (telNum.equals(day.getString("telNum")) && date.equals(day.getString("date"))) {
                return day;
            }
        }
        if (!create) {
            return null;
        }
        JSONObject day = new JSONObject(true);
        day.put("telNum", telNum);
        day.put("date", date);
        day.put("steps", 0L);
        day.put("mileage", 0d);
        day.put("carol", 0d);
        state.section("steps").add(day);
        return day;
    }

    private long steps(String telNum, String date) {
        JSONObject day = day(telNum, date, false);
        return day == null ? 0 : day.getLongValue("steps");
    }

    /** 3151: the steps not yet reported are added to today's total, which is answered. */
    private Answer report(Call call) {
        synchronized (state) {
            JSONObject day = day(call.login.telNum, date(0), true);
            day.put("steps", day.getLongValue("steps") + call.data.getLongValue("steps"));
            day.put("mileage", day.getDoubleValue("mileage") + call.data.getDoubleValue("mileage"));
            day.put("carol", day.getDoubleValue("carol") + call.data.getDoubleValue("carol"));
            JSONObject body = new JSONObject();
            body.put("steps", day.getLongValue("steps"));
            return Answer.ok(body);
        }
    }

    private String corpId(Call call) {
        String corpId = call.get("corpId");
        return corpId.isEmpty() ? call.login.corpId : corpId;
    }

    /** 3152: the company's members by today's steps, a page of them, and the user's own place. */
    private Answer ranking(Call call) {
        String corpId = corpId(call);
        String today = date(0);
        String me = call.login.telNum;
        synchronized (state) {
            List<JSONObject> rows = new ArrayList<>();
            for (Object row : state.section("members")) {
                JSONObject member = (JSONObject) row;
                if (!corpId.equals(member.getString("corpId"))) {
                    continue;
                }
                String telNum = member.getString("telNum");
                JSONObject rank = new JSONObject(true);
                rank.put("userName", member.getString("memberName"));
                rank.put("telNum", telNum);
                rank.put("userId", member.getString("id"));
                rank.put("avatar", member.getString("avatar"));
                rank.put("stepgauge", String.valueOf(steps(telNum, today)));
                rank.put("totalLikes", likes(telNum, null, today, corpId));
                rank.put("isLiked", likes(telNum, me, today, corpId) > 0 ? 1 : 0);
                rows.add(rank);
            }
            rows.sort((a, b) -> Long.compare(b.getLongValue("stepgauge"), a.getLongValue("stepgauge")));
            JSONObject body = new JSONObject(true);
            body.put("stepgauge", String.valueOf(steps(me, today)));
            body.put("personLikeNum", String.valueOf(likes(me, null, today, corpId)));
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).put("rangking", String.valueOf(i + 1));
                if (me.equals(rows.get(i).getString("telNum"))) {
                    body.put("rangking", String.valueOf(i + 1));
                }
            }
            int size = Math.max(1, call.data.getIntValue("row"));
            int from = Math.max(0, call.data.getIntValue("page") - 1) * size;
            body.put("list", rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
            return Answer.ok(body);
        }
    }

    /** Likes the number got on the day in the company (only those of the liker when one is given). */
    private int likes(String telNum, String liker, String date, String corpId) {
        int count = 0;
        for (Object row : state.section("stepLikes")) {
            JSONObject like = (JSONObject) row;
            if (telNum.equals(like.getString("telNum")) && date.equals(like.getString("stepDate"))
                    && corpId.equals(like.getString("corpId"))
                    && (liker == null || liker.equals(like.getString("likeTelnum")))) {
                count++;
            }
        }
        return count;
    }

    /** 3153: the target and the last seven days, oldest first, today last. */
    private Answer week(Call call) throws Exception {
        JSONObject body = new JSONObject(true);
        body.put("targetSteps", person(call.login.telNum).getIntValue("targetSteps"));
        JSONArray list = new JSONArray();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        synchronized (state) {
            for (int days = -6; days <= 0; days++) {
                Date date = dateFormat.parse(date(days));
                JSONObject day = day(call.login.telNum, date(days), false);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                JSONObject info = new JSONObject(true);
                info.put("week", WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
                info.put("monthDay", new SimpleDateFormat("MM-dd").format(date));
                info.put("stepgauge", day == null ? 0 : day.getIntValue("steps"));
                info.put("mileage", day == null ? 0 : day.getDoubleValue("mileage"));
                info.put("carol", day == null ? 0 : day.getDoubleValue("carol"));
                list.add(info);
            }
        }
        body.put("list", list);
        return Answer.ok(body);
    }

    /** The number's body data; a number without any has none but the default target. */
    private JSONObject person(String telNum) {
        JSONObject person = state.find("stepPersons", "telNum", telNum);
        if (person == null) {
            person = new JSONObject(true);
            person.put("targetSteps", 10000);
        }
        JSONObject info = new JSONObject(true);
        for (String key : new String[]{"height", "weight", "targetSteps", "sex"}) {
            info.put(key, person.get(key) == null ? 0 : person.get(key));
        }
        return info;
    }

    /** 3154: the user's body data. */
    private Answer personInfo(Call call) {
        return Answer.ok(person(call.login.telNum));
    }

    /** 3155: the user's body data saved. */
    private Answer savePersonInfo(Call call) {
        synchronized (state) {
            JSONObject person = state.find("stepPersons", "telNum", call.login.telNum);
            if (person == null) {
                person = new JSONObject(true);
                person.put("telNum", call.login.telNum);
                state.section("stepPersons").add(person);
            }
            person.put("height", call.data.getIntValue("height"));
            person.put("weight", call.data.getDoubleValue("weight"));
            person.put("targetSteps", call.data.getIntValue("targetSteps"));
            person.put("sex", call.data.getIntValue("sex"));
        }
        return Answer.ok(null);
    }

    /** 3156: the user's likes of the day, each colleague liked once a day. */
    private Answer like(Call call) {
        JSONArray likes = JSON.parseArray(call.get("likeList"));
        String corpId = corpId(call);
        String date = call.get("stepDate").isEmpty() ? date(0) : call.get("stepDate");
        synchronized (state) {
            for (int i = 0; likes != null && i < likes.size(); i++) {
                JSONObject sent = likes.getJSONObject(i);
                String liked = sent.getString("likeTelNum");
                if (liked == null || likes(liked, call.login.telNum, date, corpId) > 0) {
                    continue;
                }
                JSONObject like = new JSONObject(true);
                like.put("likeId", state.nextId("stepLikes", "likeId"));
                like.put("telNum", liked);
                like.put("likeTelnum", call.login.telNum);
                like.put("likeTime", sent.getString("likeTime"));
                like.put("userId", sent.getString("userId"));
                like.put("stepDate", date);
                like.put("corpId", corpId);
                state.section("stepLikes").add(like);
            }
        }
        return Answer.ok(null);
    }

    /** 3158: who liked the user on the day in the company. */
    private Answer likesReceived(Call call) {
        String corpId = corpId(call);
        String date = call.get("stepDate").isEmpty() ? date(0) : call.get("stepDate");
        JSONArray list = new JSONArray();
        synchronized (state) {
            for (Object row : state.section("stepLikes")) {
                JSONObject like = (JSONObject) row;
                if (call.login.telNum.equals(like.getString("telNum")) && date.equals(like.getString("stepDate"))
                        && corpId.equals(like.getString("corpId"))) {
                    list.add(like);
                }
            }
        }
        JSONObject body = new JSONObject();
        body.put("list", list);
        return Answer.ok(body);
    }
}
