package com.welbenix.android.viewpoint;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * This class provides an extension that renders the summary text view with
 * substitutions of the question mark with the current value of the preference.
 */
public class CustomEditTextPreference extends EditTextPreference
{
  // Pointer to text view with the summary of the preference
  TextView summaryView;
  // Label of the preference without the setting
  String summaryTemplate;

  // Bounds read from the custom XML attributes
  String minValue;
  String maxValue;

  /**
   * Reads the minimum and maximum values from the XML attributes.
   *
   * @param context
   * @param attrs
   */
  public CustomEditTextPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    // Index 0 is read as the minimum and index 1 as the maximum, so the attribute order in
    // ATTRS_PAIR must match.
    TypedArray array = context.obtainStyledAttributes(attrs, MessageCodes.ATTRS_PAIR);
    minValue = array.getString(0);
    maxValue = array.getString(1);
    array.recycle();
  }

  /**
   * @param context
   */
  public CustomEditTextPreference(Context context)
  {
    // This constructor leaves minValue and maxValue null, so setText does no clamping.
    super(context);
  }

  @Override
  public void setText(String text)
  {
    // Clamp the value to the range from the XML attributes
    if (minValue != null && ViewPointHelper.parseDouble(text, 0.0) < ViewPointHelper.parseDouble(minValue, 0.0))
    {
      text = minValue;
    }

    super.setText(maxValue != null && ViewPointHelper.parseDouble(text, 0.0) > ViewPointHelper.parseDouble(maxValue, 0.0) ? maxValue : text);

    updateSummary();
  }

  /**
   * @param view passed in from framework
   */
  @Override
  protected void onBindView(View view)
  {
    super.onBindView(view);

    // Store the preference summary and the pointer to its text view
    CharSequence templateCS = this.getSummary();
    // The template is captured only on the first bind that has a summary. Later summary changes
    // are ignored.
    if (templateCS != null && summaryTemplate == null)
    {
      summaryTemplate = templateCS.toString();
    }

    summaryView = (TextView) view.findViewById(android.R.id.summary);
    updateSummary();
  }

  /**
   * Replace "?" in the summary template with the current value, if the
   * template has one and the summary view is bound
   */
  private void updateSummary()
  {
    if (summaryTemplate != null &&
        summaryTemplate.indexOf('?') > -1 &&
        summaryView != null)
    {
      String value = getText();
      // Every "?" is replaced, and a null value shows as empty.
      summaryView.setText(summaryTemplate.replace("?", value == null ? "" : value));
    }
  }
}
