/*
 * Builds a single ordered map from each preset face code to its drawable. The emoji grid lists the
 * map's keys as cells and looks up each cell's picture in it.
 */
package com.bramero.emotionpage.emview.util;

import com.bramero.vwechat.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The preset faces of the emoji panel: each code (as it travels in message text) and its picture.
 */
public class presetEmoji {
    private static final presetEmoji instance = new presetEmoji();
    /**
     * LinkedHashMap keeps insertion order, so the grid shows the faces in the order of the codes
     * array.
     */
    private final Map<String, Integer> faceMap = new LinkedHashMap<>();

    private presetEmoji() {
        String[] codes = {"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]",
                "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]"};
        int[] faces = {R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003, R.drawable.f004,
                R.drawable.f005, R.drawable.f006, R.drawable.f007, R.drawable.f008, R.drawable.f009,
                R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013, R.drawable.f014,
                R.drawable.f015, R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019};
        // Codes and faces pair up by index. Both arrays hold 20 entries and must keep the same
        // length and order, or faces land on the wrong code.
        for (int i = 0; i < codes.length; i++) {
            faceMap.put(codes[i], faces[i]);
        }
    }

    public static presetEmoji getInstance() {
        return instance;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Integer> getmFaceMap() {
        return faceMap;
    }
}
