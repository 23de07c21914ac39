// Stand-in for br.com.sapereaude.maskedEditText.MaskedEditText, written for this project:
// an EditText that lays the typed characters into the app:mask attribute ('#' takes one typed
// character, every other character is shown as it is) and returns only the typed ones from
// getRawText(). Without a mask it is a plain EditText.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import offo.vl.ru.offo.R;

public class MaskedEditText extends AppCompatEditText {

    private final String mask;
    private final StringBuilder raw = new StringBuilder();
    private boolean formatting;
    private int rawStart;
    private int rawEnd;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        mask = a.getString(R.styleable.MaskedEditText_mask);
        a.recycle();
        if (mask == null) {
            return;
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!formatting) {
                    rawStart = rawIndex(start);
                    rawEnd = rawIndex(start + count);
                    // Deleting only a mask character deletes the typed character before it.
                    if (count > 0 && after == 0 && rawStart == rawEnd && rawStart > 0) {
                        rawStart--;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!formatting) {
                    String typed = typedChars(s.subSequence(start, start + count), start);
                    raw.replace(rawStart, rawEnd, typed);
                    raw.setLength(Math.min(raw.length(), slots()));
                    rawEnd = Math.min(rawStart + typed.length(), raw.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    formatting = true;
                    s.replace(0, s.length(), format());
                    formatting = false;
                    setSelection(Math.min(maskPosition(rawEnd), s.length()));
                }
            }
        });
        setText(getText().toString());
    }

    public String getRawText() {
        return mask == null ? getText().toString() : raw.toString();
    }

    private int slots() {
        int slots = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == '#') slots++;
        }
        return slots;
    }

    /** Number of typed characters before the shown position. */
    private int rawIndex(int position) {
        int index = 0;
        for (int i = 0; i < position && i < mask.length(); i++) {
            if (mask.charAt(i) == '#') index++;
        }
        return Math.min(index, raw.length());
    }

    /** Shown position just after the given number of typed characters. */
    private int maskPosition(int rawIndex) {
        int i = 0;
        for (int seen = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == '#') {
                if (seen == rawIndex) break;
                seen++;
            }
        }
        return i;
    }

    /** Drops the mask characters an inserted text brings along, e.g. a whole formatted value. */
    private String typedChars(CharSequence inserted, int start) {
        StringBuilder typed = new StringBuilder();
        int j = start;
        for (int k = 0; k < inserted.length(); k++) {
            char c = inserted.charAt(k);
            while (j < mask.length() && mask.charAt(j) != '#' && mask.charAt(j) != c) j++;
            if (j < mask.length() && mask.charAt(j) != '#') {
                j++;
                continue;
            }
            typed.append(c);
            j++;
        }
        return typed.toString();
    }

    private String format() {
        StringBuilder shown = new StringBuilder();
        int r = 0;
        for (int i = 0; i < mask.length() && r < raw.length(); i++) {
            shown.append(mask.charAt(i) == '#' ? raw.charAt(r++) : mask.charAt(i));
        }
        return shown.toString();
    }
}
