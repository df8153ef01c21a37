package com.welbenix.android.viewpoint;

import android.app.ListActivity;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

/**
 * The location listing is provided by a second list activity.
 *
 */
public class MarkerListActivity extends ListActivity
{
  private ARView dataset;
  private ViewPointApplication app;
  private EditText searchBox = null;
  MarkerListAdapter adapter = null;
  private ListView listView;
  private Button uncheckButton;

  /**
   * Created together with the activity and removed in onDestroy.
   */
  private TextWatcher searchWatcher = new SearchTextWatcher(this);

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Prevent the initial automatic usage of the keyboard
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    // Create full-screen window
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Not touch-modal plus watching outside touches lets taps outside the window reach
    // onTouchEvent as ACTION_OUTSIDE.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

    ARView.showCheckedOnly = false;
    app = (ViewPointApplication) this.getApplication();
    this.dataset = app.getDataset();
    setContentView(R.layout.filterable_listview);

    // With no dataset, no adapter is set and the list stays empty.
    if (dataset != null)
    {
      // The adapter takes sortedPoints directly, so it is built under the shared database lock.
      synchronized (GazetteerDatabase.LOCK)
      {
        adapter = new MarkerListAdapter(this, R.layout.marker_list_item, dataset.markerRepository.sortedPoints, true);
        setListAdapter(adapter);
      }
    }

    uncheckButton = (Button) findViewById(R.id.uncheck_button);
    uncheckButton.setOnClickListener(new MarkerListClickListener(this));

    // Set up the listener for the entry edit box
    searchBox = (EditText) findViewById(R.id.search_box);
    searchBox.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    // The text is set before the watcher is added, so this does not trigger a search.
    searchBox.setText(MarkerListAdapter.lastFilterText);

    // Move cursor to end of field
    searchBox.setSelection(searchBox.getText().length());
    searchBox.addTextChangedListener(searchWatcher);

    listView = getListView();

    // Register the list for context menus
    registerForContextMenu(listView);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // If user clicks off list then close the list
    boolean result = false;

    // The full action value is compared, with no mask applied.
    if (MotionEvent.ACTION_OUTSIDE == event.getAction())
    {
      finish();
      result = true;
    }
    else
    {
      result = super.onTouchEvent(event);
    }

    return result;
  }


  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // The watcher added in onCreate is removed here.
    searchBox.removeTextChangedListener(searchWatcher);
  }

}
