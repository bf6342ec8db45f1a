/*
 * Radio button that applies the typeface from Utils.getNormal when it is constructed, and on
 * devices below API 17 (Jelly Bean MR1) pads its label with three leading spaces. Every
 * constructor calls init, and setTextMy applies the same padding rule to text set later.
 */
package com.android.customviews;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.android.utils.Debug;
import com.android.utils.Utils;

public class CRadioButton extends RadioButton
{
    private String TAG = "CRadioButton";

    public CRadioButton(Context context)
    {
        super(context);
        init();
    }

    public CRadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CRadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public void init()
    {
        // Skipped in the layout editor preview, where neither the typeface lookup nor the padding
        // runs.
        if (!isInEditMode())
        {
            try
            {
                setTypeface(Utils.getNormal(getContext()));
                if (getOsAPIlevel(getContext()) < Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    setText("   " + getText());
                }

            }
            catch (Exception e)
            {
                Debug.PrintException(e);
            }
        }
    }

    public void setTextMy(CharSequence text)
    {
        if (getOsAPIlevel(getContext()) < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            setText("   " + text);
        }
        else
            setText(text);
    }

    /**
     * Ignores its context and returns the running device's SDK level.
     */
    public int getOsAPIlevel(Context context)
    {
        return Build.VERSION.SDK_INT;
    }
}
