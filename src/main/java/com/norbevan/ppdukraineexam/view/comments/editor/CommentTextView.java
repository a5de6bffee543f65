/*
 * Shows text in which sign and marking codes are rendered as clickable images, each preceded by a
 * caption. Every setText call runs the text through getTextWithImages, which copies it into a
 * builder and has addImages convert the codes one at a time. addImage converts a single match and
 * returns true, so addImages keeps calling it until nothing is left, first for codes starting with
 * * and then for those starting with _. The view's context must be a MainActivity, since it is
 * cast to one when a code is shown. Tapping a code hands it to that activity.
 */
package com.norbevan.ppdukraineexam.view.comments.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.model.LinkToPdd;
import com.norbevan.ppdukraineexam.model.PddSectionType;
import com.norbevan.ppdukraineexam.view.base.CenteredImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentTextView extends AppCompatTextView {

    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    public CommentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The click spans respond to taps only under LinkMovementMethod. The requested buffer type
        // is ignored, and the text is always set as spannable.
        setMovementMethod(LinkMovementMethod.getInstance());
        super.setText(getTextWithImages(getContext(), text, getLineHeight()), BufferType.SPANNABLE);
    }

    private static boolean addImages(final Context context, final SpannableStringBuilder builder, float lineHeight) {
        boolean hasImages = false;
        // Matches *a.b.c or *a.b, with each part 1 to 9 digits. The three-part form is tried first
        // at each position, so a.b.c is not cut short to a.b.
        final Pattern pattern = Pattern.compile("(\\*\\d{1,9}\\.\\d{1,9}\\.\\d{1,9})|" +
                "(\\*\\d{1,9}\\.\\d{1,9})");
        // Only the pattern string is passed on, and addImage compiles it again on every call.
        while (addImage(context, builder, lineHeight, pattern.pattern(), "\\*", "s")) {
            hasImages = true;
        }
        final Pattern pattern2 = Pattern.compile("(_\\d{1,9}\\.\\d{1,9}\\.\\d{1,9})|" +
                "(_\\d{1,9}\\.\\d{1,9})");
        while (addImage(context, builder, lineHeight, pattern2.pattern(), "_", "r")) {
            hasImages = true;
        }
        return hasImages;
    }

    private static boolean addImage(final Context context, final SpannableStringBuilder builder, float lineHeight,
                                    String pattern, String patternIdentifier, String sectionPrefix) {
        final Matcher matcher = Pattern.compile(pattern).matcher(builder);
        // A code that can't be shown is left as it is, and the search goes on to the next one.
        while (matcher.find()) {

            // Image spans lying wholly inside the match are removed so the code can be rendered
            // again. An image span reaching beyond the match blocks conversion of this match.
            boolean hasOnlyImageSpans = true;
            ImageSpan[] spans = builder.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
            for (ImageSpan span : spans) {
                if (builder.getSpanStart(span) >= matcher.start()
                        && builder.getSpanEnd(span) <= matcher.end()) {
                    builder.removeSpan(span);
                } else {
                    hasOnlyImageSpans = false;
                    break;
                }
            }

            String fullPddCode = builder.subSequence(matcher.start(), matcher.end()).toString().trim();
            // For example, '*1.2' with identifier '\*' gives '1_2', and '_1.2' with '_' gives
            // '1_2'.
            String imageCode = fullPddCode.replaceAll("\\.", "_")
                    .replaceFirst(patternIdentifier, "");
            String imageName = sectionPrefix + imageCode + "_preview";
            int iconRes = context.getResources().getIdentifier(
                    imageName, "drawable", context.getPackageName());
            if (iconRes > 0) {
                MainActivity controller = (MainActivity) context;
                Drawable drawable = ContextCompat.getDrawable(context, iconRes);
                int size = (int) (lineHeight * 2.5);
                drawable.setBounds(0, 0, size, size);
                if (hasOnlyImageSpans) {
                    // Each code character is replaced by one default-valued char, so the match
                    // offsets stay valid for the span. These chars no longer match either pattern,
                    // which is what ends the loops in addImages.
                    builder.replace(matcher.start(), matcher.end(), new String(new char[fullPddCode.length()]));
                    CenteredImageSpan iconSpan = new CenteredImageSpan(
                            drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                    builder.setSpan(iconSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The prefix decides the section passed on a tap: 's' selects SIGN and
                    // anything else RAZMETKA.
                    boolean isPdDSign = sectionPrefix.equals("s");
                    final String codeToPddApp = imageCode.replaceAll("_", ".");
                    ClickableSpan clickSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            LinkToPdd linkToPddTicket = new LinkToPdd(codeToPddApp,
                                    isPdDSign ? PddSectionType.SIGN : PddSectionType.RAZMETKA);
                            controller.runPddApp(linkToPddTicket);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            // Links are drawn without an underline, in the
                            // R.color.site_like_negative_count colour.
                            ds.setColor(ContextCompat.getColor(context, R.color.site_like_negative_count));
                        }
                    };
                    String sectionType;
                    if (isPdDSign) {
                        if (imageCode.startsWith("7")) {
                            sectionType = context.getString(R.string.plate);
                        } else {
                            sectionType = context.getString(R.string.sign_first_letter_upper_case);
                        }
                    } else {
                        sectionType = context.getString(R.string.razmetka_first_letter_upper_case);
                    }
                    // The caption puts the code back in dotted form, for example 'label 1.2 '.
                    String postfix = sectionType + " " + codeToPddApp + " ";
                    int startPos = matcher.start();
                    builder.insert(startPos, postfix);
                    // The click span covers both the caption and the image. For example, a
                    // 6-character caption before a 4-character match at 10 gives a span over
                    // 10..20.
                    builder.setSpan(clickSpan, startPos, startPos + postfix.length()
                            + matcher.end() - matcher.start(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The method returns after one conversion because the insert shifts the text
                    // under the matcher, and the caller then searches again from the start.
                    return true;
                }
            }
        }
        return false;
    }

    private static Spannable getTextWithImages(Context context, CharSequence text, float lineHeight) {
        final SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        addImages(context, ssb, lineHeight);
        return ssb;
    }
}
