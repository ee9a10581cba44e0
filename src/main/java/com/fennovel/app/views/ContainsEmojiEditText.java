/*
 * Undoes any typed insertion that contains emoji and shows a localized toast. When
 * setFilteringChinese(true) is set, it also undoes insertions while the text holds Chinese
 * characters. beforeTextChanged snapshots the text and cursor, onTextChanged inspects the change,
 * and on a match replaceChineseOrEmojiByNull restores the snapshot. resetText is raised before the
 * emoji restore so the callbacks fired by that setText neither overwrite the snapshot nor re-check
 * the text; the next onTextChanged lowers it again.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.fennovel.app.common.LanguageUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContainsEmojiEditText extends EditText {
    private boolean flag = false;
    private boolean resetText;
    private int cursorPos;
    private String inputAfterText;
    private Context mContext;
    /**
     * Matches one character in the CJK ideograph range U+4E00 to U+9FA5.
     */
    private final String CHINESEREGULAR = "[\\u4e00-\\u9fa5]";

    public ContainsEmojiEditText(Context context) {
        super(context);
        mContext = context;
        initEditText();
    }

    public ContainsEmojiEditText(Context context,
                                 AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initEditText();
    }

    public ContainsEmojiEditText(Context context,
                                 AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        initEditText();
    }

    private void initEditText() {
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!resetText) {
                        // Only pure insertions are checked; deletions and replacements (before >
                        // 0) pass untouched.
                        if (before != 0) {
                            return;
                        }
                        String text = s.toString();
                        // The whole text is tested, not only the inserted part, so a Chinese
                        // character anywhere undoes the insertion.
                        if(flag ){
                            if(isContainChinese(text)) {
                                // 是中文就将文本还原为输入之前的内容
                                replaceChineseOrEmojiByNull();
                                return;
                            }
                        }
                        // The three listed symbols are single chars that containsEmoji treats as
                        // ordinary, so they are looked for in the whole text whatever the count.
                        if ( count >= 2 || text.contains("☺")||text.contains("✌")|| text.contains("✊")){//表情符号的字符长度最小为2
                            // The slice starts at the cursor recorded in beforeTextChanged; e.g.
                            // inserting a two-char emoji at cursor 3 checks chars 3 and 4.
                            CharSequence input = s.subSequence(cursorPos, cursorPos + count);
                            if (containsEmoji(input.toString()) || text.contains("☺")|| text.contains("✌")|| text.contains("✊")) {
                                resetText = true;
                                Toast.makeText(mContext, LanguageUtil.getInstance().getString("common_emoil"),Toast.LENGTH_SHORT).show();
                                //是表情符号就将文本还原为输入表情符号之前的内容
                                replaceChineseOrEmojiByNull();
                            }

                        }


                } else {
                    resetText = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (!resetText) {
                    // Skipped during a restore so the restore's own setText cannot replace the
                    // snapshot.
                    cursorPos = getSelectionEnd();
                    // 这里用s.toString()而不直接用s
                    inputAfterText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 将文本还原为输入表情符号之前的内容或者过滤中文
     */
    private void replaceChineseOrEmojiByNull(){
        // setText re-enters the TextWatcher; afterwards the cursor goes to the end of the restored
        // text, not back to its old spot.
        setText(inputAfterText);
        CharSequence text = getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * 判断是否含有表情符号
     *
     * @param source 要检查的文本
     * @return 含有表情符号时返回true
     */
    public static boolean containsEmoji(String source) {
        // Checks UTF-16 chars one at a time and returns at the first one isEmojiCharacter rejects;
        // an empty string gives false.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配，则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是普通字符（非Emoji）
     *
     * @param codePoint 比较的单个字符
     * @return 是普通字符时返回true
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Returns true for ordinary chars. A 16-bit char can never reach the 0x10000–0x10FFFF
        // range, so each surrogate half (0xD800–0xDFFF) is rejected; an emoji outside the BMP is
        // two such halves, so containsEmoji reports true. Control chars such as 0x1 are rejected
        // as well.
        return (codePoint == 0x0) || (codePoint == 0x9) ||
                (codePoint == 0xA) || (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * 设置是否过滤中文
     * @param flag true时过滤中文输入
     */

    public void setFilteringChinese(boolean flag){
        this.flag = flag;
    }
    /**
     * 判断是否包含中文
     * @param str 要检查的文本
     * @return 包含中文时返回true
     */
    private boolean isContainChinese(String str) {
        Matcher m = null;
        // Recompiled on every call; find succeeds at the first ideograph anywhere, e.g. "ab中"
        // returns true.
        Pattern p = Pattern.compile(CHINESEREGULAR);
        m = p.matcher(str);
        if (m.find()){
            return true;
        }
        return false;
    }
}
