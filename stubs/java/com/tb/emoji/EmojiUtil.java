// Stand-in for the emoji panel library (not served): the emoji set, and text whose emoji codes show as pictures.
package com.tb.emoji;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmojiUtil {

    private static final String[] FACES = {"[微笑]", "[大笑]", "[害羞]", "[可爱]", "[得意]", "[流泪]", "[惊讶]",
            "[生气]", "[睡觉]", "[疑问]", "[再见]", "[鼓掌]", "[点赞]", "[握手]", "[胜利]", "[爱心]", "[玫瑰]",
            "[太阳]", "[月亮]", "[咖啡]"};
    private static final String[] GIFTS = {"[鲜花]", "[蛋糕]", "[礼物]", "[奖杯]"};
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static final Map<String, Emoji> ALL = new LinkedHashMap<>();

    static {
        int total = FACES.length + GIFTS.length;
        for (int i = 0; i < total; i++) {
            boolean gift = i >= FACES.length;
            String code = gift ? GIFTS[i - FACES.length] : FACES[i];
            int color = Color.HSVToColor(new float[]{360f * i / total, 0.6f, 0.9f});
            ALL.put(code, new Emoji(code, color, gift));
        }
    }

    private EmojiUtil() {
    }

    /** The faces offered in the panel. */
    public static List<Emoji> getFaces() {
        return pick(false);
    }

    /** The gifts offered in the panel. */
    public static List<Emoji> getGifts() {
        return pick(true);
    }

    private static List<Emoji> pick(boolean gift) {
        List<Emoji> list = new ArrayList<>();
        for (Emoji emoji : ALL.values()) {
            if (emoji.isGift() == gift) {
                list.add(emoji);
            }
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Shows text in the view with each known code such as "[微笑]" drawn as its picture, one line
     * high; unknown codes stay as text. Declared to throw IOException, as pictures may be read
     * from files.
     */
    public static void handlerEmojiText(TextView textView, String text, Context context) throws IOException {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        int size = (int) (textView.getTextSize() * 1.3f);
        Matcher matcher = CODE.matcher(builder);
        while (matcher.find()) {
            Emoji emoji = ALL.get(matcher.group());
            if (emoji != null) {
                builder.setSpan(new ImageSpan(emoji.getDrawable(size), ImageSpan.ALIGN_BOTTOM),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
    }
}
