/*
 * Shows dictionary entries (jobs, hobbies or character traits) in an alphabetically grouped list
 * with a letter side bar, and returns the user's picks to the caller. onCreate reads the "type"
 * extra to pick a title and a select mode, then builds the title bar, the list views and the data,
 * in that order. The order matters because loadData sets an adapter on the listView found in
 * initViews. The adapter it creates is also what the side bar listener and the done button read
 * later. Entries come from DictManager under a dictionary id chosen by type, are sorted by
 * ContactSorter, and are pre-marked from the "selectedId" extra.
 */
package com.quadavia.im.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.adapter.InterestSortAdapter;
import com.quadavia.im.bean.me.DictItem;
import com.quadavia.im.data.dict.DictManager;
import com.quadavia.im.sortlist.ContactSorter;
import com.quadavia.im.sortlist.SideBar;
import com.quadavia.im.sortlist.SortEntry;
import com.quadavia.im.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 兴趣选择
 */
public class HobbiesChooseActivity extends BaseActivity {

  public static final int TYPE_JOB_SINGLE = 0;     // 单选职业
  public static final int TYPE_JOB_MULTI = 1;     // 多选职业
  public static final int TYPE_HOBBY = 3;           //兴趣爱好
  public static final int TYPE_CHARACTER = 4;       //性格特点


  private TextView dialogText;
  private ListView listView;
  private SideBar sideBar;
  private TextView doneView;
  private InterestSortAdapter adapter;

  private List<SortEntry<DictItem>> sortModels;

  private int chooseType;
  private String title;
  private int selectMode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_black);
    // Falls back to TYPE_JOB_SINGLE when the caller passes no "type" extra; a value matching no
    // case leaves title null and selectMode 0.
    chooseType = getIntent().getIntExtra("type", TYPE_JOB_SINGLE);
    switch (chooseType) {
      case TYPE_JOB_SINGLE:
        title = "职业选择(单选)";
        selectMode = 1;
        break;
      case TYPE_JOB_MULTI:
        title = "职业选择(多选)";
        selectMode = 5;
        break;
      case TYPE_HOBBY:
        title = "兴趣爱好(多选)";
        selectMode = 8;
        break;
      case TYPE_CHARACTER:
        title = "性格特点(多选)";
        selectMode = 2;
        break;
    }
    // Must run after title is set above, since initTitleBar writes it into the centre title view.
    initTitleBar();
    initViews();
    loadData();
  }

  /**
   * 标题栏
   */
  private void initTitleBar() {
    getSupportActionBar().hide();
    findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    ((TextView) findViewById(R.id.tv_title_center)).setText(title);

    doneView = (TextView) findViewById(R.id.tv_menu_right);
    doneView.setText("完成");
    doneView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A null text result means the adapter reports no selection, so the caller gets
        // RESULT_CANCELED with no data instead of empty extras.
        String valueStr = adapter.getSelectedTexts();
        String value = adapter.getSelectedIds();
        if (valueStr != null) {
          Intent intent = new Intent();
          intent.putExtra("valueStr", valueStr);
          intent.putExtra("value", value);
          setResult(Activity.RESULT_OK, intent);
        } else {
          setResult(Activity.RESULT_CANCELED, null);
        }
        finish();
      }
    });
  }

  private void loadData() {
    sortModels = new ArrayList<>();
    // The adapter starts on an empty list so the ListView has it before the dictionary is read;
    // bindList then swaps in the sorted data.
    adapter = new InterestSortAdapter(this, sortModels, selectMode);
    listView.setAdapter(adapter);

    String dictId = null;

    // Both job modes read the same dictionary and differ only in the select mode given to the
    // adapter.
    switch (chooseType) {
      case TYPE_JOB_SINGLE:
      case TYPE_JOB_MULTI:
        dictId = "75";
        break;
      case TYPE_HOBBY:
        dictId = "6";
        break;
      case TYPE_CHARACTER:
        dictId = "334";
        break;
    }

    List<DictItem> list = DictManager.getInstance().getDictList(dictId);
    bindList(list);
  }

  private void initViews() {
    listView = (ListView) findViewById(R.id.pull_refresh_list);
    sideBar = (SideBar) findViewById(R.id.sidebar);
    dialogText = (TextView) findViewById(R.id.text_dialog);
    sideBar.setTextView(dialogText);

    // 设置字母导航触摸监听
    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {

      @Override
      public void onTouchingLetterChanged(String s) {
        // 该字母首次出现的位置
        int position = adapter.getPositionForSection(s.charAt(0));
        // The adapter yields -1 for a letter with no entries, so touching it leaves the scroll
        // position unchanged.
        if (position != -1) {
          listView.setSelection(position);
        }

      }
    });
  }


  /**
   * 为ListView填充数据
   */
  private void bindList(List<DictItem> list) {
    //代表拼音首字母的map，提供sidebar查询有无该字母用。
    HashMap<String, Integer> existMap = new HashMap<String, Integer>();
    // ContactSorter fills existMap while sorting, and the side bar then uses it to know which
    // letters have entries.
    List<SortEntry<DictItem>> sortList = ContactSorter.sort(list, existMap, DictItem::getText);
    sideBar.setExistMap(existMap);
    sortModels = sortList;
    // The caller's "selectedId" extra lets the adapter mark earlier choices when the list opens.
    adapter.updateData(sortModels, getIntent().getStringExtra("selectedId"));
  }


}
