/*
 * Builds a fixed reason list for either users or groups, shows each reason's text in the common
 * dialog's list view, and maps a tapped row back to its Report by position. The content text,
 * input row, confirm button and divider are hidden, so only the title, the list and a cancel
 * button remain.
 */
package com.quadavia.im.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报对话框：举报理由列表 + 取消。
 * A tap on a reason closes the dialog, then hands that reason to the callback; its id is what
 * the server receives. Users and groups have separate reason lists (ids 1xx and 2xx).
 */
public class ReportDialog extends Dialog {

    public interface ReportCallback {
        void onReport(Report report);
    }

    /**
     * @param isGroup true 举报群组，false 举报用户
     */
    public ReportDialog(Context context, boolean isGroup, final ReportCallback callback) {
        super(context, R.style.TranslucentDialog);
        setContentView(R.layout.dialog_common);

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.report_title);
        findViewById(R.id.tv_content).setVisibility(View.GONE);
        findViewById(R.id.ll_input).setVisibility(View.GONE);

        // Built once per dialog and captured by the click listener, so the rows and the Reports
        // stay in the same order.
        final List<Report> reports = isGroup ? groupReports() : userReports();
        // items holds the texts in the same order as reports, so a row's position is its index in
        // reports.
        List<String> items = new ArrayList<>();
        for (Report report : reports) {
            items.add(report.getReportContent());
        }
        ListView listView = (ListView) findViewById(R.id.lv_items);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (callback != null) {
                    // For example, the third row of the user list gives the report with id 102.
                    callback.onReport(reports.get(position));
                }
            }
        });

        // Only the cancel button is kept, over the whole width.
        findViewById(R.id.v_button_divider).setVisibility(View.GONE);
        findViewById(R.id.btn_confirm).setVisibility(View.GONE);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the callback; the back key does the
                // same, because no cancel listener is set.
                dismiss();
            }
        });

        // Sets the width to 80% of the screen, for example 720 * 4 / 5 = 576 pixels.
        getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static List<Report> userReports() {
        List<Report> reports = new ArrayList<>();
        // User reason ids run from 100 to 105 in list order.
        reports.add(new Report(100, "发布色情、低俗内容"));
        reports.add(new Report(101, "存在欺诈骗钱行为"));
        reports.add(new Report(102, "冒充他人或资料虚假"));
        reports.add(new Report(103, "骚扰、辱骂他人"));
        reports.add(new Report(104, "发布广告、营销信息"));
        reports.add(new Report(105, "其他"));
        return reports;
    }

    private static List<Report> groupReports() {
        List<Report> reports = new ArrayList<>();
        // Group reason ids run from 200 to 204 in list order.
        reports.add(new Report(200, "群内传播色情、低俗内容"));
        reports.add(new Report(201, "群内存在欺诈骗钱行为"));
        reports.add(new Report(202, "群内发布广告、营销信息"));
        reports.add(new Report(203, "群名称或群介绍违规"));
        reports.add(new Report(204, "其他"));
        return reports;
    }
}
