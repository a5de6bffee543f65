// Stand-in for egslava's MaskedEditText: an EditText that shows its digits through the layout's mask
// (attribute app:mask, '#' is a digit slot), e.g. "+380 (##) ###-##-##". getText() is the masked text,
// up to the last filled slot ("" when empty); getRawText() is the slot digits alone.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskedEditText extends AppCompatEditText {

    private String mask = "";
    private String raw = "";
    private boolean formatting;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("mask".equals(attrs.getAttributeName(i))) {
                mask = attrs.getAttributeValue(i);
            }
        }
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    format(s);
                }
            }
        });
        format(getText());
    }

    public String getRawText() {
        return raw;
    }

    // Reads the slot digits out of the edited text: the mask's literals are matched where present;
    // once one is missing, the mask's literal digits are no longer taken for literals.
    private void format(Editable s) {
        if (mask.isEmpty()) {
            raw = s.toString();
            return;
        }
        StringBuilder digits = new StringBuilder();
        boolean literalsIntact = true;
        int j = 0;
        for (int i = 0; i < s.length() && j < mask.length(); ) {
            char c = s.charAt(i), m = mask.charAt(j);
            if (m == '#') {
                if (Character.isDigit(c)) {
                    digits.append(c);
                    j++;
                }
                i++;
            } else if (c == m && (literalsIntact || !Character.isDigit(c))) {
                i++;
                j++;
            } else {
                literalsIntact = false;
                j++;
            }
        }
        raw = digits.toString();
        StringBuilder shown = new StringBuilder();
        for (int j2 = 0, d = 0; j2 < mask.length() && d < raw.length(); j2++) {
            shown.append(mask.charAt(j2) == '#' ? raw.charAt(d++) : mask.charAt(j2));
        }
        if (!shown.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), shown);
            formatting = false;
        }
    }
}
