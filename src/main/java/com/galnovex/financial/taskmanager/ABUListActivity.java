/*
 * Shows a list of strings passed in the launching intent under "abulist", lets the user narrow it
 * by substring as they type, and returns the tapped entry to the caller. onCreate binds views,
 * then builds the adapter from the intent list, then wires listeners; that order matters because
 * initData and setListener use the views found in initUI. Each edit of the search box swaps in a
 * new adapter built from either the filtered list or the full list. A tap sets result code 1 with
 * the row text under key "result" and finishes, while cancel finishes without calling setResult.
 */
package com.galnovex.financial.taskmanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.application.TaskApp;

import java.util.ArrayList;
import java.util.List;

public class ABUListActivity extends BaseActivity implements View.OnClickListener
{
  /**
   * Result code sent back when an entry is picked, so the caller sees 1 rather than RESULT_OK
   * (-1).
   */
  private static int abuChooseResult = 1;
  private Button cancel;
  private Button clear_search_btn;
  private LinearLayout clear_search_ly;
  private EditText search_et;
  private ListView lv_abu;
  private ArrayAdapter ABUAdapter;
  /**
   * Full list from the intent; searchItem reads it and the empty-search branch shows it again, and
   * nothing here changes it.
   */
  private List<String> abulist;
  private TaskApp myTaskApp;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_abulist);
    this.myTaskApp = TaskApp.the();
    initUI();
    initData();
    setListener();
  }

  private void initUI()
  {
    this.cancel = ((Button)findViewById(R.id.abulist_cancel));
    this.lv_abu = ((ListView)findViewById(R.id.abulist_lv));
    this.search_et = ((EditText)findViewById(R.id.abulist_search_et));
    this.clear_search_ly = ((LinearLayout)findViewById(R.id.abulist_clear_search_ly));
    this.clear_search_btn = ((Button)findViewById(R.id.abulist_clear_search_btn));
  }

  private void initData()
  {
    // The caller must supply this extra, since searchItem iterates the list and needs it non-null.
    this.abulist = getIntent().getStringArrayListExtra("abulist");
    this.ABUAdapter = new ArrayAdapter(this, R.layout.abu_list, R.id.abulist_item_tv, this.abulist);
    this.lv_abu.setAdapter(this.ABUAdapter);
  }

  private void setListener() {
    this.cancel.setOnClickListener(this);
    this.lv_abu.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the label from the tapped row instead of indexing abulist, because position refers
        // to whichever adapter, full or filtered, is currently set.
        TextView tv = (TextView)view.findViewById(R.id.abulist_item_tv);
        Intent intent = new Intent();
        intent.putExtra("result", tv.getText().toString());
        ABUListActivity.this.setResult(ABUListActivity.abuChooseResult, intent);
        ABUListActivity.this.finish();
      }
    });
    this.search_et.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable s)
      {
        // Reads the field rather than s; both hold the same text at this point.
        String text = ABUListActivity.this.search_et.getText().toString();
        ArrayAdapter adapter;
        if (text.length() > 0) {
          // The clear button shows only while there is search text.
          ABUListActivity.this.clear_search_ly.setVisibility(View.VISIBLE);
          List<String> aburesult = ABUListActivity.this.searchItem(text);
          adapter = new ArrayAdapter(ABUListActivity.this, R.layout.abu_list, R.id.abulist_item_tv, aburesult);
        } else {
          ABUListActivity.this.clear_search_ly.setVisibility(View.GONE);
          adapter = new ArrayAdapter(ABUListActivity.this, R.layout.abu_list, R.id.abulist_item_tv, ABUListActivity.this.abulist);
        }
        ABUListActivity.this.lv_abu.setTextFilterEnabled(true);
        ABUListActivity.this.lv_abu.setAdapter(adapter);
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
    this.clear_search_btn.setOnClickListener(this);
  }

  /**
   * Case-sensitive substring match that keeps the original order, e.g. searching "AB" in ["ABU1",
   * "xab", "CAB"] returns ["ABU1", "CAB"]. Always returns a new list, empty when nothing matches.
   */
  private List<String> searchItem(String SearchText) {
    List<String> temp = new ArrayList<String>();
    for (int i = 0; i < this.abulist.size(); i++) {
      if (this.abulist.get(i).indexOf(SearchText) != -1) {
        temp.add(this.abulist.get(i));
      }
    }
    return temp;
  }

  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.abulist_cancel:
      finish();
      break;
    case R.id.abulist_clear_search_btn:
      // Clearing the text fires afterTextChanged, which restores the full list and hides the clear
      // layout, so the next line repeats that hide.
      this.search_et.setText("");
      this.clear_search_ly.setVisibility(View.GONE);
    }
  }
}
