/*
 * Formats a duration in milliseconds into this TextView's text in one of two styles. The first is
 * a fixed hours:minutes:seconds clock. The second is a compact form where each number is followed
 * by a unit letter from string resources, drawn at reduced size. The letter lookups use the
 * context kept at construction.
 */
package com.pelnemex.technovert.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelnemex.technovert.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DurationTextView extends TextView {
    Context mContext;
    public DurationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Each field is the remainder after the larger units are removed. For example, 3,725,000 ms
     * gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, shown as 01:02:05. %02d only
     * pads, so 100 or more hours print with more digits.
     */
    public void setDurationHourMinSec(long millis) {
        String time = String.format(
                Locale.getDefault(),
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
        setText(time);
    }

    public void setDurationWithLetters(long durationInMillis) {
        CharSequence durationText;
        String hrText = mContext.getString(R.string.hourLetter);
        String minText = mContext.getString(R.string.minuteLetter);

        // Zero shows a bare 0 with no unit letter. A negative value is flipped to its magnitude,
        // so no minus sign is shown.
        if (durationInMillis == 0) {
            durationText = "0";
        } else {
            if (durationInMillis < 0)
                durationInMillis *= -1;

            // Split the duration into whole hours and remaining minutes
            long hr = TimeUnit.MILLISECONDS.toHours(durationInMillis);
            // Minutes are truncated, not rounded: 5,430,000 ms is 1 hour plus 30.5 minutes and
            // yields hr = 1, min = 30. A nonzero duration under one minute yields hr = 0 and min =
            // 0, so it falls to the else branch and shows 0 with the minute letter.
            long min = TimeUnit.MILLISECONDS.toMinutes(durationInMillis - TimeUnit.HOURS.toMillis(hr));

            if (hr != 0) {
                String hrString = String.valueOf(hr);
                int digitsLength = hrString.length();
                SpannableString digits = new SpannableString(hrString + hrText);
                // The 0.7 size span covers exactly one character starting right after the digits,
                // which is the first character of the unit string.
                digits.setSpan(new RelativeSizeSpan(0.7f), digitsLength, digitsLength + 1, 0);


                if (min != 0) {
                    String minString = String.valueOf(min);
                    digitsLength = minString.length();
                    SpannableString digits2 = new SpannableString(minString + minText);
                    digits2.setSpan(new RelativeSizeSpan(0.7f), digitsLength, digitsLength + 1, 0);

                    durationText = TextUtils.concat(digits, digits2);
                }
                else
                    durationText = digits;
            }
            else {
                String minString = String.valueOf(min);
                int digitsLength = minString.length();
                SpannableString digits = new SpannableString(minString + minText);
                digits.setSpan(new RelativeSizeSpan(0.7f), digitsLength, digitsLength + 1, 0);
                durationText = digits;
            }
        }

        setText(durationText);
    }
}
