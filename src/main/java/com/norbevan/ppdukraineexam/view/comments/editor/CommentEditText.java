/*
 * Editable text view that applies bold, italic and underline toggles to newly typed text and turns
 * sign or marking codes into inline images with a caption. The watcher callbacks run in a fixed
 * order: beforeTextChanged saves the old text, onTextChanged records the changed range in startPos
 * and endPos, and afterTextChanged applies the three styles to that range, then parses codes when
 * the text gained exactly one space. onSelectionChanged reads the styles at the cursor or
 * selection back into the toggle flags and notifies the listener. Each code turned into an image
 * is recorded as a Transformation, which getSourceString reverses before exporting HTML.
 */
package com.norbevan.ppdukraineexam.view.comments.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.DynamicDrawableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.model.OnPropertyChangeListener;
import com.norbevan.ppdukraineexam.view.base.CenteredImageSpan;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public class CommentEditText extends AppCompatEditText implements TextWatcher {

    /**
     * Replacements made by convertImageCode, in the order made; getSourceString replays them in
     * that same order to restore the typed codes.
     */
    private List<Transformation> transformations;
    /**
     * Range of the latest edit: the start, and the start plus the inserted count. Both are set in
     * onTextChanged and read in afterTextChanged. A pure deletion leaves them equal.
     */
    private int startPos = 0, endPos = 0;
    /**
     * Text as it was before the current change. It is compared with the new text to count the
     * spaces that were added.
     */
    private String prevString;
    private OnPropertyChangeListener onSelectionChangedListener;

    /**
     * Style toggles. Each selection change recomputes them from the spans, the change methods flip
     * them, and afterTextChanged applies them to every insertion.
     */
    private boolean isBold, isItalic, isUnderline;

    /**
     * Each constructor ends in setup, so the list and the watcher exist however the view is
     * created.
     */
    public CommentEditText(Context context) {
        super(context);
        setup();
    }

    public CommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CommentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        transformations = new ArrayList<>();
        addTextChangedListener(this);
    }

    /**
     * Saves the whole text before the change so afterTextChanged can compare space counts.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        prevString = String.valueOf(s);
    }

    /**
     * Sets the three toggles from the spans at the caret or across the selection, then notifies
     * the listener.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Editable editable = getEditableText();
        boolean isBold = false;
        boolean isItalic = false;
        boolean isUnderline = false;
        // For a caret after the first character, the spans over the character just before it
        // decide the styles, so typing continues that formatting. For example, a caret at 5 reads
        // the spans over 4..5, and any overlapping bold or italic span counts.
        if (selStart > 0 && selStart == selEnd) {
            CharacterStyle[] styleSpans = editable.getSpans(selStart-1, selStart, CharacterStyle.class);
            for (CharacterStyle span : styleSpans) {
                if (span instanceof StyleSpan) {
                    StyleSpan styleSpan = (StyleSpan) span;
                    if (styleSpan.getStyle() == Typeface.BOLD) {
                        isBold = true;
                    } else if (styleSpan.getStyle() == Typeface.ITALIC) {
                        isItalic = true;
                    }
                } else if (span instanceof UnderlineSpan) {
                    isUnderline = true;
                }
            }
        } else {
            // For a selection, or for a caret at 0, a style counts only if one span covers the
            // whole range. For example, selecting 2..8 with bold over 0..5 leaves isBold false. A
            // BOLD_ITALIC span sets both flags.
            CharacterStyle[] styleSpans = editable.getSpans(selStart, selEnd, CharacterStyle.class);
            for (CharacterStyle span : styleSpans) {
                if (span instanceof StyleSpan) {
                    StyleSpan styleSpan = (StyleSpan) span;
                    if (styleSpan.getStyle() == Typeface.BOLD) {
                        if (editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd) {
                            isBold = true;
                        }
                    } else if (styleSpan.getStyle() == Typeface.ITALIC) {
                        if (editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd) {
                            isItalic = true;
                        }
                    } else if (styleSpan.getStyle() == Typeface.BOLD_ITALIC) {
                        if (editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd) {
                            isBold = true;
                            isItalic = true;
                        }
                    }
                } else if (span instanceof UnderlineSpan) {
                    if (editable.getSpanStart(span) <= selStart && editable.getSpanEnd(span) >= selEnd) {
                        isUnderline = true;
                    }
                }
            }
        }

        // The fields are written only after every span has been read. A toggle flipped by hand is
        // overwritten at the next selection change.
        this.isBold = isBold;
        this.isItalic = isItalic;
        this.isUnderline = isUnderline;

        // The listener always receives true. It is expected to read the new state through the
        // getters.
        if (onSelectionChangedListener != null) {
            onSelectionChangedListener.onChanged(true);
        }
    }

    /**
     * For a deletion count is 0, so endPos equals startPos and applyStyle takes its cleanup
     * branches.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        startPos = start;
        endPos = start + count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each toggle is applied to the range just inserted. A false toggle cuts that range out of
        // a span that grew over it.
        applyStyle(s, startPos, endPos, isBold, BoldSpan.class);
        applyStyle(s, startPos, endPos, isItalic, ItalicSpan.class);
        applyStyle(s, startPos, endPos, isUnderline, UnderlineSpan.class);

        // A gain of exactly one space triggers code parsing. Typing a space gives a gain of 1,
        // while deleting one or pasting text with two spaces does not.
        int count = Tools.getSpaceCount(String.valueOf(s));
        int prevCount = Tools.getSpaceCount(prevString);

        if (count - prevCount == 1) {
            onSpaceButtonTapped();
        }
    }

    /**
     * Called when the inserted range already lies inside a single span of the pressed style. It is
     * empty here, so such text is left unchanged.
     */
    protected <E> void changeSpanInsideStyle(Editable s, int startPos, int endPos, E span) {
    }

    /**
     * Removes the spans of the type found inside the range and sets one new span over it. That
     * span is widened to the start of a span found at startPos and to the end of one found at
     * endPos. For example, inserting 3..5 next to a span found at 3 that starts at 0, with none at
     * 5, gives a new span 0..5.
     */
    private <E> void checkAndMergeSpan(Editable s, int startPos, int endPos, Class<E> classType) {
        E startSpan = null, endSpan = null;
        E[] spans = s.getSpans(startPos, startPos, classType);
        if (spans.length > 0) {
            startSpan = spans[0];
        }
        spans = s.getSpans(endPos, endPos, classType);
        if (spans.length > 0) {
            endSpan = spans[0];
        }
        // These indices are used only in the branches where the matching span was found.
        int startIndex = s.getSpanStart(startSpan);
        int endIndex = s.getSpanEnd(endSpan);
        removeAllSpans(s, startPos, endPos, classType);
        if (startSpan != null && endSpan != null) {
            //extend to left and right
            s.setSpan(newSpan(classType), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else if (startSpan != null && endSpan == null) {
            //only extend to left
            s.setSpan(newSpan(classType), startIndex, endPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else if (startSpan == null && endSpan != null) {
            //only extend to right
            s.setSpan(newSpan(classType), startPos, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            //create new span
            s.setSpan(newSpan(classType), startPos, endPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Creates a span through its public no-argument constructor, which BoldSpan, ItalicSpan and
     * UnderlineSpan all have. If construction throws, it prints the trace and returns null.
     */
    private <E> E newSpan(Class<E> classType) {
        E span = null;
        try {
            span = classType.getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return span;
    }

    private <E> void removeAllSpans(Editable s, int startPos, int endPos, Class<E> classType) {
        E[] spans = s.getSpans(startPos, endPos, classType);
        for (E span : spans) {
            s.removeSpan(span);
        }
    }

    /**
     * Called after a span emptied by a deletion has been removed. It is empty here.
     */
    protected void extendPreviousSpan(Editable s, int position) {
    }

    /**
     * With the style pressed, an insertion either merges into neighbouring spans or is left alone
     * when one span already covers it. A deletion removes a span that has shrunk to zero length.
     * With the style not pressed, the inserted range is cut out of an overlapping span, and a
     * deletion removes a span it has emptied.
     */
    public <E> void applyStyle(Editable s, int startPos, int endPos, boolean isPressed, Class<E> classType) {

        if (isPressed) {
            // A positive range means text was inserted. Otherwise this was a deletion.
            if (endPos > startPos) {
                E span = null;
                // Only the first span returned for the range is examined.
                E[] spans = s.getSpans(startPos, endPos, classType);
                if (spans.length > 0) {
                    span = spans[0];
                }
                if (span == null) {
                    checkAndMergeSpan(s, startPos, endPos, classType);
                } else {
                    int spanStart = s.getSpanStart(span);
                    int spanEnd = s.getSpanEnd(span);
                    // The range is already wholly covered, so nothing needs merging.
                    if (spanStart <= startPos && spanEnd >= endPos) {
                        changeSpanInsideStyle(s, startPos, endPos, span);
                    } else {
                        //merge with new style
                        checkAndMergeSpan(s, startPos, endPos, classType);
                    }
                }
            } else {
                // Among the spans at the deletion point, this picks the one that starts last. For
                // example, spans 0..4 and 4..4 yield 4..4, which is then removed as empty.
                E span = null;
                E[] spans = s.getSpans(startPos, endPos, classType);
                if (spans.length > 0) {
                    span = spans[0];
                    int lastStart = s.getSpanStart(span);
                    for (E newSpan : spans) {
                        int newStart = s.getSpanStart(newSpan);
                        if (newStart > lastStart) {
                            lastStart = newStart;
                            span = newSpan;
                        }
                    }
                    int spanStart = s.getSpanStart(span);
                    int spanEnd = s.getSpanEnd(span);
                    if (spanStart >= spanEnd) { //this span is empty
                        s.removeSpan(span);
                        extendPreviousSpan(s, spanStart);
                    }
                }
            }
        } else {
            // With the style off, any part of the inserted text that a span covers is cut out of
            // that span.
            if (endPos > startPos) {
                E span = null;
                E[] spans = s.getSpans(startPos, endPos, classType);
                if (spans.length > 0) {
                    span = spans[0];
                    if (span != null) {
                        int spanStart = s.getSpanStart(span);
                        int spanEnd = s.getSpanEnd(span);
                        if (startPos >= spanEnd) { //span ends before the change - trimming it
                            s.removeSpan(span);
                            s.setSpan(span, spanStart, startPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else if (startPos == spanStart && endPos == spanEnd) {
                            // The inserted range is exactly the span, so the span is dropped.
                            s.removeSpan(span);
                        } else if (startPos > spanStart && endPos < spanEnd) {
                            // The range lies strictly inside the span, so it is split around the
                            // range. For example, span 0..10 with an insertion at 4..6 gives 0..4
                            // and 6..10.
                            s.removeSpan(span);
                            s.setSpan(newSpan(classType), spanStart, startPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            s.setSpan(newSpan(classType), endPos, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else if (startPos == spanStart && endPos < spanEnd) {
                            // The range sits at the start of the span, so only the part after it
                            // is kept.
                            s.removeSpan(span);
                            s.setSpan(newSpan(classType), endPos, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else if (startPos > spanStart && endPos == spanEnd) {
                            // The range sits at the span's end. This is common because an
                            // EXCLUSIVE_INCLUSIVE span grows when text is typed at its end. For
                            // example, bold 0..5 grows to 0..7 after two letters, and is cut back
                            // to 0..5.
                            s.removeSpan(span);
                            s.setSpan(newSpan(classType), spanStart, startPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            } else {
                E span = null;
                // With the style off, a deletion only drops the first span if it is now empty.
                E[] spans = s.getSpans(startPos, endPos, classType);
                if (spans.length > 0) {
                    span = spans[0];
                    if (span != null) {
                        int spanStart = s.getSpanStart(span);
                        int spanEnd = s.getSpanEnd(span);
                        if (spanStart >= spanEnd) { //this span is empty
                            s.removeSpan(span);
                        }
                    }
                }
            }
        }
    }

    /**
     * Works on a copy of the text, so the visible text is untouched. Each recorded caption plus
     * image is swapped back to its code at the first match. This lets two identical codes resolve
     * one after the other. An entry whose caption is no longer present is skipped. The copy is
     * then converted to HTML.
     */
    public String getSourceString() {
        Editable editable = Editable.Factory.getInstance().newEditable(getText());
        if (transformations != null) {
            for (Transformation transformation : transformations) {
                String text = editable.toString();
                String expSource = transformation.getSpanSourceCode();
                int indexOfExpSource = text.indexOf(expSource);
                if (indexOfExpSource > -1) {
                    editable.replace(indexOfExpSource,
                            indexOfExpSource + expSource.length(),
                            transformation.getSourceCode());
                }
            }
        }
        String result = Tools.toHtml(editable);
        // Strips this exact paragraph opening tag and every closing p tag, leaving the inline
        // markup.
        result = result.replaceAll("<p dir=\"ltr\" style=\"margin-top:0; margin-bottom:0;\">", "");
        result = result.replaceAll("</p>", "");
        // Turns HTML entities such as &amp; back into plain characters.
        result = StringEscapeUtils.unescapeHtml4(result);
        return result;
    }

    /**
     * Re-parses the whole text. Codes already converted no longer appear as words, so they are not
     * converted again.
     */
    private void onSpaceButtonTapped() {
        parseText(getText());
    }

    private void parseText(Editable text) {
        // Splits on single spaces. The position comes from indexOf of the whole word between
        // spaces, so a repeated word always resolves to its first occurrence.
        String[] words = text.toString().split(" ");
        for (String word : words) {
            // A word starting with * is treated as a sign code, and one starting with _ as a
            // marking code.
            if (word.startsWith("*") || word.startsWith("_")) {
                // The padding lets the first and last words match. The index found is that of the
                // space before the word, which in the unpadded text equals the word's own start.
                // For example, padding '*1.1 x' gives ' *1.1 x ', where ' *1.1 ' is found at 0.
                int wordPos = (" " + text + " ").indexOf(" " + word + " ");
                convertImageCode(word, text, wordPos);
            }
        }
    }

    /**
     * Looks up a drawable named after the code. For example, '*1.2' becomes imageCode '1_2' and
     * resource 's1_2_preview', while '_1.2' becomes 'r1_2_preview'.
     */
    private void convertImageCode(String word, Editable text, int wordPos) {
        boolean isPdDSign = word.startsWith("*");
        String imageCode = word.replaceAll("\\.", "_")
                .replaceFirst(isPdDSign ? "\\*" : "_", "");
        String imageName = (isPdDSign ? "s" : "r") + imageCode + "_preview";
        int iconRes = getContext().getResources().getIdentifier(
                imageName, "drawable", getContext().getPackageName());
        // A resource that is not found yields identifier 0, and the word is then left as typed.
        if (iconRes > 0) {
            // The whole word is replaced by one default-valued char, which carries the image span.
            text.replace(wordPos, wordPos + word.length(), new String(new char[1]));
            MainActivity controller = MainActivity.getInstance();
            Drawable drawable = ContextCompat.getDrawable(controller, iconRes);
            // The icon is a square 2.5 line heights wide. For example, a line height of 40 px
            // gives 100 px.
            int size = (int)(getLineHeight()*2.5);
            drawable.setBounds(0, 0, size, size);
            CenteredImageSpan iconSpan = new CenteredImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
            text.setSpan(iconSpan, wordPos, wordPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String sectionType;
            String imageNameWithDots = imageCode.replaceAll("_", ".");
            if (isPdDSign) {
                // Sign codes starting with 7 take the R.string.plate caption instead of the sign
                // caption.
                if (imageCode.startsWith("7")) {
                    sectionType = controller.getString(R.string.plate);
                } else {
                    sectionType = controller.getString(R.string.sign_first_letter_upper_case);
                }
            } else {
                sectionType = controller.getString(R.string.razmetka_first_letter_upper_case);
            }
            // The caption 'label code ' is inserted before the image character, which moves that
            // character to wordPos plus the caption length.
            String postfix = sectionType + " " + imageNameWithDots + " ";
            text.insert(wordPos, postfix);
            // Stores the typed word together with the caption and image character it became. For
            // example, a 10-character caption records wordPos..wordPos+11.
            Transformation transformation = new Transformation(word,
                    text.subSequence(wordPos, wordPos + postfix.length() + 1).toString());
            transformations.add(transformation);
        }
    }

    /**
     * Inserts the code and a trailing space at the selection start and converts it at once. The
     * trailing space stays after the image.
     */
    public void addImage(String pddCode) {
        // The watcher is detached during these edits, so they are neither styled nor parsed again.
        removeTextChangedListener(this);
        String pddCodeWithSpace = (pddCode + " ");
        Editable text = getText();
        int selection = getSelectionStart();
        text.insert(selection, pddCodeWithSpace);
        convertImageCode(pddCode, text, selection);
        addTextChangedListener(this);
    }

    /**
     * Loads HTML and then converts the codes found in it. The watcher is detached, so the loaded
     * text receives no toggled styles.
     */
    public void setupText(String text) {
        removeTextChangedListener(this);
        setText(Tools.fromHtml(text));
        parseText(getText());
        addTextChangedListener(this);
    }

    /**
     * Each toggle affects the next insertion until the next selection change recomputes it from
     * the spans.
     */
    public void changeBold() {
        isBold = !isBold;
    }

    public void changeItalic() {
        isItalic = !isItalic;
    }

    public void changeUnderline() {
        isUnderline = !isUnderline;
    }

    public boolean isBold() {
        return isBold;
    }

    public boolean isItalic() {
        return isItalic;
    }

    public boolean isUnderline() {
        return isUnderline;
    }

    public void setOnSelectionChangedListener(OnPropertyChangeListener onSelectionChangedListener) {
        this.onSelectionChangedListener = onSelectionChangedListener;
    }
}
