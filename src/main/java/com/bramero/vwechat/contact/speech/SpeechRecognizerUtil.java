/*
 * Builds iFlytek SpeechRecognizer instances with one fixed parameter set and flattens their JSON
 * results into plain text. The shorter createRecognizer overloads add a no-op init listener and a
 * true flag, and a null context is replaced by the application context. parseResult joins the
 * first candidate word of each result entry.
 */
package com.bramero.vwechat.contact.speech;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.bramero.vwechat.VWeChatApplication;

public class SpeechRecognizerUtil {

    public static SpeechRecognizer createRecognizer(Context context) {
        return createRecognizer(context, null);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        return createRecognizer(context, initListener, true);
    }

    /**
     * vadtEnabled only chooses the asr_ptt value, which controls punctuation in results.
     */
    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener, boolean vadtEnabled) {
        if (initListener == null) {
            initListener = new InitListener() {
                @Override
                public void onInit(int i) {

                }
            };
        }
        if (context == null) {
            context = VWeChatApplication.getApplication();
        }
        SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(context, initListener);

        //清空参数
        recognizer.setParameter("params", null);
        recognizer.setParameter("result_type", "json");
        // 设置语言
        recognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        recognizer.setParameter("accent", "mandarin");
        // 设置语音前端点标起点静音超时时间,即用户多长时间不说话则当做超时处理
        recognizer.setParameter("vad_bos", "3000");
        // 设置语音后端点标尾部静音超时时间,即用户划完最后一个字之后多长时间不再说话则当做超时处理
        recognizer.setParameter("vad_eos", "1500");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter("asr_ptt", vadtEnabled ? "1" : "0");
        // 设置音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/cmcc/wavaudio.pcm");
        recognizer.setParameter("asr_dwa", "0");
        return recognizer;
    }

    /**
     * For a result string {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} this returns "ab". An
     * entry without a cw word is logged and skipped. A null result, unparsable JSON or a missing
     * ws array is logged and gives whatever was appended so far, possibly "", instead of throwing.
     */
    public static String parseResult(RecognizerResult results) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONObject allObject = JSON.parseObject(results.getResultString());
            JSONArray items = allObject.getJSONArray("ws");
            for (int i = 0; i < items.size(); i++) {
                try {
                    String word = items.getJSONObject(i)
                            .getJSONArray("cw")
                            .getJSONObject(0)
                            .getString("w");
                    ret.append(word);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return ret.toString();
    }
}
