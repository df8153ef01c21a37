package com.welbenix.android.viewpoint;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * This class provides an extension that renders the summary text view with
 * substitutions of the question mark with the current value of the preference.
 */
public class CustomListPreference extends ListPreference
{
  // Pointer to text view with the summary of the preference
  TextView summaryView;
  // Label of the preference without the setting
  String summaryTemplate;

  /**
   * @param context
   * @param attrs
   */
  public CustomListPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * @param context
   */
  public CustomListPreference(Context context)
  {
    super(context);
  }

  @Override
  public void setValue(String newValue)
  {
    super.setValue(newValue);
    // Before the view is bound, updateSummary does nothing.
    updateSummary();
  }

  /**
   * @param view passed in from the framework
   */
  @Override
  protected void onBindView(View view)
  {
    super.onBindView(view);

    // Store the preference summary and the pointer to its text view
    CharSequence templateCS = getSummary();
    // Captured once, so the original template with "?" is kept across rebinds.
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
      String value = getValue();
      // This shows the stored entry value, not the entry label from the list.
      summaryView.setText(summaryTemplate.replace("?", value == null ? "" : value));
    }
  }
}
