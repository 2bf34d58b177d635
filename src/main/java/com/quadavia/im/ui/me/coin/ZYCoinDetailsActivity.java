/*
 * Lists coin income and expense records for the month the user picks. The spinner is filled with
 * labels of the form year年month月, newest first; the first label is loaded at once and each later
 * selection reloads the list. Each label is parsed back into a year and a month to produce
 * second-based timestamps for the start of that month and the start of the next one, which are
 * sent together with moneyType 1. requestedMonth holds the latest request so that replies for
 * earlier selections are ignored. Accepted replies update the totals, the shared record list
 * behind the adapter and the empty-state view.
 */
package com.quadavia.im.ui.me.coin;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.adapter.CurrencyDetailsAdapter;
import com.quadavia.im.bean.redpacket.ConsumeRecordItem;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.angmarch.views.NiceSpinner;

public class ZYCoinDetailsActivity extends BaseActivity {

    private NiceSpinner monthSpinner;
    private TextView incomeText;
    private TextView expenseText;

    private CurrencyDetailsAdapter adapter;
    private RecyclerView recyclerView;

    private List<String> monthList;
    private List<ConsumeRecordItem.PageDataEntity> records;
    private DecimalFormat amountFormat;
    /**
     * Label passed to the most recent loadRecords call; both callbacks compare their own month
     * against it.
     */
    private String requestedMonth;

    // Months from now back to June 2019, newest first
    private List<String> buildMonthList() {
        // Stored in the field as well as returned, because the selection listener and setupSpinner
        // index this field, so spinner positions match these labels.
        monthList = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;

        for (int currentYear = year; currentYear >= 2019; currentYear--) {
            // Worked example for March 2021: the current year adds 3 down to 1, 2020 adds 12 down
            // to 1, and 2019 adds 12 down to 6, so the list starts with "2021年3月"; this branch
            // handles a current year of 2019, where the list stops at month 6.
            if (year == 2019) {
                for (int month = currentMonth; month >= 6; month--) {
                    monthList.add(currentYear + "年" + month + "月");
                }
            } else if (currentYear == year) {
                for (int month = currentMonth; month >= 1; month--) {
                    monthList.add(currentYear + "年" + month + "月");
                }
            } else if (currentYear == 2019) {
                for (int month = 12; month >= 6; month--) {
                    monthList.add(currentYear + "年" + month + "月");
                }
            } else {
                for (int month = 12; month >= 1; month--) {
                    monthList.add(currentYear + "年" + month + "月");
                }
            }
        }

        return monthList;
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("约币收支明细");
    }

    private void setupSpinner() {
        amountFormat = new DecimalFormat("0.00");
        List<String> list = buildMonthList();
        monthSpinner.attachDataSource(list);                 //设置显示内容集合
        // The first label is the current month, which loads without waiting for a selection event.
        loadRecords(monthList.get(0));
    }

    private void setSpinnerListener() {
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadRecords(monthList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void findViews() {
        monthSpinner = (NiceSpinner) findViewById(R.id.nice_spinner);
        incomeText = (TextView) findViewById(R.id.tv_income);
        expenseText = (TextView) findViewById(R.id.tv_expense);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    private void loadRecords(String month) {
        // Set before the request is sent so that replies still in flight for older months can be
        // recognised as stale.
        requestedMonth = month;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appState.getSession().accessToken);
        params.put("moneyType", "1");
        params.put("begin", monthBeginTime(month));
        params.put("end", monthEndTime(month));

        HttpClient.get().url(appState.getApiConfig().consumeRecordUrl)
                .params(params)
                .build().execute(new ListCallback<ConsumeRecordItem.PageDataEntity>(ConsumeRecordItem.PageDataEntity.class) {

            @Override
            public void onResponse(ApiResult<ConsumeRecordItem.PageDataEntity> result) {
                // month is the label captured for this request; when the user has since picked
                // another month the reply is dropped, so a slow earlier reply cannot overwrite
                // newer data.
                if (!month.equals(requestedMonth)) {
                    return;
                }
                if (result.getResultCode() == 1) {
                    showRecords(result.getData());
                } else {
                    // An empty server message falls back to the generic data-error string.
                    if (TextUtils.isEmpty(result.getResultMsg())) {
                        ToastUtils.showToast(context, R.string.data_exception);
                    } else {
                        ToastUtils.showToast(context, result.getResultMsg());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (!month.equals(requestedMonth)) {
                    return;
                }
                ToastUtils.showRequestError(context);
            }
        });
    }

    /**
     * Parses the digits between 年 and 月 and moves to the next month, e.g. "2020年12月" rolls over to
     * year 2021, month 1, giving midnight on 1 January 2021 local time in seconds; begin and end
     * together span exactly one month.
     */
    private String monthEndTime(String month) {
        Calendar calendar = Calendar.getInstance();
        int year = Integer.valueOf(month.substring(0, month.indexOf("年")));
        int nextMonth = Integer.valueOf(month.substring(month.indexOf("年") + 1, month.indexOf("月")));
        if (nextMonth == 12) {
            year++;
            nextMonth = 1;
        } else {
            nextMonth++;
        }
        // set() takes a zero-based month and leaves the millisecond field untouched, and the
        // integer division by 1000 discards those leftover milliseconds.
        calendar.set(year, nextMonth - 1, 1, 0, 0, 0);
        return String.valueOf(calendar.getTimeInMillis() / 1000);
    }

    private String monthBeginTime(String month) {
        Calendar calendar = Calendar.getInstance();
        int year = Integer.valueOf(month.substring(0, month.indexOf("年")));
        int currentMonth = Integer.valueOf(month.substring(month.indexOf("年") + 1, month.indexOf("月")));
        // Same parsing as monthEndTime, but fixed at midnight on the first day of the labelled
        // month.
        calendar.set(year, currentMonth - 1, 1, 0, 0, 0);
        return String.valueOf(calendar.getTimeInMillis() / 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_zycoin_details);
        initTitleBar();
        findViews();
        setupSpinner();
        setSpinnerListener();
    }

    private void showTotals(List<ConsumeRecordItem.PageDataEntity> data) {
        // With no records both totals show a plain "0" without the sign or decimals used below.
        if (StringUtils2.isEmpty(data)) {
            incomeText.setText("0");
            expenseText.setText("0");
            return;
        }
        float totalIn = 0;
        float totalOut = 0;
        for (int i = 0; i < data.size(); i++) {
            ConsumeRecordItem.PageDataEntity record = data.get(i);
            // Positive amounts count as income, while zero and negative amounts go to expense, so
            // the expense total is zero or below and keeps its minus sign; e.g. +5, -2 and -3 show
            // "+5.00" and "-5.00".
            if (record.getMoney() > 0) {
                totalIn += record.getMoney();
            } else {
                totalOut += record.getMoney();
            }
        }

        incomeText.setText("+" + amountFormat.format(totalIn));
        expenseText.setText(amountFormat.format(totalOut));
    }

    private void showRecords(List<ConsumeRecordItem.PageDataEntity> data) {
        showTotals(data);
        if (adapter == null) {
            // The first reply's list becomes the adapter's backing list; later replies copy into
            // that same instance, so the adapter keeps one reference throughout.
            records = data;
            adapter = new CurrencyDetailsAdapter(context, records);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        } else {
            records.clear();
            records.addAll(data);
            adapter.notifyDataSetChanged();
        }

        // Checked after the update, so the empty view reflects the month just loaded.
        findViewById(R.id.fl_empty).setVisibility(
                StringUtils2.isEmpty(records) ? View.VISIBLE : View.GONE);
    }
}
