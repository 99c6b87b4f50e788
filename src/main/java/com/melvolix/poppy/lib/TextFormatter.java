/*
 * Keeps a process-wide singleton that maps smiley names to drawable ids, found at run time by
 * probing numbered resource names. loadSet fills both maps for a prefix on its first request and
 * caches the result; the constructor preloads the default set. getSmileyPages pages a set for a
 * picker, formatText swaps each known [name] for an image span, and countChars counts each known
 * [name] as one character. Only sets already loaded are recognised by formatText and countChars.
 */
package com.melvolix.poppy.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.melvolix.poppy.model.NameCount;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 聊天文字中的表情：文字里写作“[名称]”，名称是表情图片的资源名，如 [smiley_default_001]。
 * 一套表情是同一前缀、三位序号连续的 drawable（smiley_default_001、smiley_default_002…）。
 */
public class TextFormatter {

    /** 每页表情数：7 列 3 行，最后一格是删除键 */
    private static final int PAGE_SIZE = 20;

    /** 表情在文字中的显示大小（dp） */
    private static final int SMILEY_SIZE_DP = 20;

    private static TextFormatter instance;

    private final Context context;

    /** 已载入的表情：名称 → 图片资源 */
    private final Map<String, Integer> smileys = new LinkedHashMap<String, Integer>();

    /** 已载入的表情套：前缀 → 该套的名称 */
    private final Map<String, List<String>> sets = new LinkedHashMap<String, List<String>>();

    private TextFormatter(Context context) {
        // The application context is kept because the singleton outlives any activity passed in.
        this.context = context.getApplicationContext();
        loadSet("smiley_default");
    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized TextFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new TextFormatter(context);
        }
        return instance;
    }

    /**
     * Probes prefix_001, prefix_002 and so on with getIdentifier, stopping at the first missing
     * number, so a gap ends the set: with _001, _002 and _004 present, only two smileys load. A
     * prefix with no _001 is cached as an empty list.
     */
    private synchronized List<String> loadSet(String prefix) {
        List<String> names = sets.get(prefix);
        if (names == null) {
            names = new ArrayList<String>();
            String packageName = context.getPackageName();
            for (int i = 1; ; i++) {
                String name = prefix + String.format(Locale.US, "_%03d", i);
                int resId = context.getResources().getIdentifier(name, "drawable", packageName);
                if (resId == 0) {
                    break;
                }
                names.add(name);
                smileys.put(name, resId);
            }
            sets.put(prefix, names);
        }
        return names;
    }

    public boolean isKnownSmiley(String name) {
        return smileys.containsKey(name);
    }

    /**
     * The set's smileys in pages of 20; each entry's name is the text to insert ("[name]") and its
     * count the drawable.
     */
    public ArrayList<List<NameCount>> getSmileyPages(String prefix) {
        List<String> names = loadSet(prefix);
        ArrayList<List<NameCount>> pages = new ArrayList<List<NameCount>>();
        List<NameCount> page = null;
        for (String name : names) {
            // A new page starts at the first name and after every 20 names: 45 smileys give pages
            // of 20, 20 and 5, and an empty set gives no pages.
            if (page == null || page.size() == PAGE_SIZE) {
                page = new ArrayList<NameCount>();
                pages.add(page);
            }
            page.add(new NameCount("[" + name + "]", smileys.get(name)));
        }
        return pages;
    }

    /**
     * Text with every known [name] shown as its picture; other text stays as it is.
     */
    public SpannableString formatText(String text) {
        if (text == null) {
            text = "";
        }
        SpannableString result = new SpannableString(text);
        int size = ScreenUtils.dpToPx(context.getResources(), SMILEY_SIZE_DP);
        int start = text.indexOf('[');
        while (start >= 0) {
            // Each '[' is paired with the next ']'. In "[a[smiley_default_001]", the first attempt
            // reads "a[smiley_default_001" and fails, so scanning restarts at the second '[',
            // which then matches.
            int end = text.indexOf(']', start + 1);
            if (end < 0) {
                break;
            }
            Integer resId = smileys.get(text.substring(start + 1, end));
            if (resId != null) {
                // The bounds fix every image at 20 dp, whatever the drawable's own size.
                Drawable drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, size, size);
                result.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // After a match, scanning resumes past the ']', so spans never overlap.
                start = text.indexOf('[', end + 1);
            } else {
                start = text.indexOf('[', start + 1);
            }
        }
        return result;
    }

    /**
     * 字数：一个表情算一个字
     */
    public int countChars(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '[') {
                int end = text.indexOf(']', i + 1);
                // end > 0 works as a found-check because any match lies at i + 1 or later. An
                // unmatched '[' or an unknown name counts as one character, and the scan moves on
                // by one. For example, "hi[smiley_default_001]" counts 3 when that smiley is
                // loaded.
                if (end > 0 && smileys.containsKey(text.substring(i + 1, end))) {
                    count++;
                    i = end + 1;
                    continue;
                }
            }
            count++;
            i++;
        }
        return count;
    }
}
