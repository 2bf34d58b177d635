/*
 * Shows one electronic activity ticket. onCreate sets up the title bar and views, requests the
 * order detail using the intent's "id" extra and registers on EventBus. A successful reply fills
 * in the cover, the ticket text, a map marker and a QR code built from that same id. The cover and
 * code areas are sized from the screen width in initViews, before any data arrives. A verification
 * event for this order swaps the screen for the verify-result screen, and onDestroy unregisters
 * from EventBus and destroys the map view.
 */
package com.quadavia.im.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.king.zxing.util.CodeUtils;
import com.quadavia.im.R;
import com.quadavia.im.bean.event.EventActivities;
import com.quadavia.im.bean.meet.activities.ActivityOrderDetail;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.account.auth.AuthActivity;
import com.quadavia.im.ui.activities.manage.ActivitiesTicketVerifyResultActivity;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.other.QRcodeActivity;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.MapContainer;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.text.DecimalFormat;
import java.util.HashMap;

import okhttp3.Call;

/**
 * Description : 活动门票
 */

public class ActivitiesTicketDetailActivity extends BaseActivity {

    private ScrollView scrollView;
    private MapContainer mapContainer;
    private ImageView coverImage;
    private TextView ticketTypeText;
    private TextView activityNameText;
    private FrameLayout codeLayout;
    private ImageView codeImage;
    private TextView ownerNameText;
    private TextView timeText;
    private TextView locationText;
    private MapView mapView;
    private TextView remarkText;

    /**
     * Null until a successful detail reply arrives; onTicketVerified checks for null before
     * comparing order ids.
     */
    private ActivityOrderDetail orderDetail;
    //地图相关
    private BaiduMap baiduMap;
    private MapStatus mapStatus;
    /**
     * Both bitmaps are created in showTicketInfo, and onDestroy drops the references.
     */
    private Bitmap qrBitmap;
    private Bitmap logoBitmap;

    protected boolean initLoginManager() {
        return false;
    }

    /**
     * Hides the action bar in favour of the layout's own title bar, whose back button finishes the
     * activity.
     */
    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText("星途电子门票");
    }

    /**
     * Posts the access token and the intent's "id" extra (0 if absent) as orderId to the
     * configured order-detail URL. Only result code 1 stores the data and renders it, any other
     * code shows the server message, and a failed request shows a network-error toast without
     * retrying.
     */
    private void loadOrderDetail() {
        int orderId = getIntent().getIntExtra("id", 0);
        HashMap<String, String> body = new HashMap<>();
        body.put("access_token", loginManager.getSession().accessToken);
        body.put("orderId", String.valueOf(orderId));
        HttpClient.request()
                .url(loginManager.getConfig().activityOrderDetailUrl)
                .params(body)
                .build()
                .execute(new JsonCallback<ActivityOrderDetail>(ActivityOrderDetail.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<ActivityOrderDetail> response) {
                        if(response.getResultCode()==1){
                            orderDetail = response.getData();
                            showTicketInfo();
                        }else {
                            ToastUtils.showMessage(context,response.getResultMsg());
                        }
                    }
                });
    }

    /**
     * Registration happens after the detail request has been issued; onTicketVerified ignores
     * events until orderDetail has been set.
     */
    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Binds the views, tints the root for users who are not single, and sizes the cover and QR
     * areas from the screen width.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mapContainer = (MapContainer) findViewById(R.id.mapContainer);
        mapContainer.setScrollView(scrollView);
        coverImage = (ImageView) findViewById(R.id.iv_activities_cover);
        ticketTypeText = (TextView) findViewById(R.id.tv_ticket_type);
        activityNameText = (TextView) findViewById(R.id.tv_activities_name);
        codeLayout = (FrameLayout) findViewById(R.id.ly_code);
        codeImage = (ImageView) findViewById(R.id.iv_code);
        ownerNameText = (TextView) findViewById(R.id.tv_owner_name);
        timeText = (TextView) findViewById(R.id.tv_activities_time);
        locationText = (TextView) findViewById(R.id.tv_activities_location);
        mapView = (MapView) findViewById(R.id.mapView);
        remarkText = (TextView) findViewById(R.id.tv_activities_remark);

        if(!loginManager.getUser().isSingle()){
            findViewById(R.id.root_view).setBackgroundColor(getResources().getColor(R.color.zy_theme_red));
        }

        //图片高度设为屏幕宽度的3/5
        WindowManager wm = getWindowManager();
        LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
        // E.g. a screen 1080 pixels wide gives a cover 648 pixels tall.
        coverParams.height = wm.getDefaultDisplay().getWidth() * 3 / 5;
        //二维码区域高度为屏幕宽度
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) codeLayout.getLayoutParams();
        titleParams.height = wm.getDefaultDisplay().getWidth();
        //二维码距离顶部为titleParams的33%
        FrameLayout.LayoutParams codeParams = (FrameLayout.LayoutParams) codeImage.getLayoutParams();
        // For a 1080-pixel code area the QR image starts 356 pixels down, since 1080 × 0.33 =
        // 356.4 and the cast truncates it.
        codeParams.topMargin = (int) (titleParams.height * 0.33);
        codeImage.setLayoutParams(codeParams);
        //用户名距离顶部为titleParams的70%
        FrameLayout.LayoutParams nameParams = (FrameLayout.LayoutParams) ownerNameText.getLayoutParams();
        // The same 1080-pixel area puts the owner name 756 pixels down.
        nameParams.topMargin = (int) (titleParams.height * 0.7);
        ownerNameText.setLayoutParams(nameParams);
    }

    /**
     * Renders the fetched order. Any status other than 1 instead shows a tip dialog whose click
     * finishes the activity, and none of the views are filled in.
     */
    private void showTicketInfo() {
        if(orderDetail.getStatus()!=1){
            DialogHelper.showTitledTipDialogCancelable(this, getString(R.string.dialog_tittle_tips), "该电子票已失效，无法查看",
                    v -> finish(),
                    false
            );
            return;
        }
        ImageLoader2.getInstance().displayImage(orderDetail.getPartyPoster(), coverImage);
        // E.g. reg number A12, ticket title VIP and money 88.5 give "A12 VIP 88.50元"; the "0.00"
        // pattern always prints exactly two decimals.
        String ticketTypeStr = orderDetail.getRegNumber() + " " + orderDetail.getTicketTitle() + " "
                + new DecimalFormat("0.00").format(orderDetail.getMoney()) + "元";
        ticketTypeText.setText(ticketTypeStr);
        activityNameText.setText(orderDetail.getPartyTitle());
        showLocation(orderDetail.getLatitude(), orderDetail.getLongitude());
        int id = getIntent().getIntExtra("id", 0);
        // The QR content is the configured prefix followed by QRcodeActivity.buildQrContent of
        // "PartySignUp" and the intent id, which is the same value that was sent as orderId.
        String content = loginManager.getConfig().qrCodeUrlPrefix + QRcodeActivity.buildQrContent("PartySignUp", String.valueOf(id));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) codeImage.getLayoutParams();
        logoBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon);
        // The code size comes from the code image's layout-param height, and the app icon bitmap
        // is passed as the logo.
        qrBitmap = CodeUtils.createQRCode(content, params.height, logoBitmap);
        codeImage.setImageBitmap(qrBitmap);
        ownerNameText.setText(orderDetail.getRealName());
        timeText.setText("时间：" + orderDetail.getActivityTimeTips());
        locationText.setText(orderDetail.getLocation());
        remarkText.setText("交通指南：\n" + orderDetail.getTrafficGuide());
    }

    /**
     * initViews must run before loadOrderDetail because the reply writes into the bound views. The
     * ID-card audit prompt, whose button opens AuthActivity, is shown regardless of how the ticket
     * load ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_ticket_detail);
        initTitleBar();
        initViews();
        loadOrderDetail();
        registerEventBus();
        if(!loginManager.getUser().isIdcardAudit()){
            DialogHelper.showTitledTipDialog(this, context.getString(R.string.dialog_tittle_tips), "您还没有完成实名认证\n请马上认证",
                    v -> startActivity(new Intent(context, AuthActivity.class))
            );
        }
    }

    /**
     * Unregisters the EventBus subscription made in onCreate and destroys the map view; the bitmap
     * references are only set to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (logoBitmap != null) {
            logoBitmap = null;
        }
        if (qrBitmap != null) {
            qrBitmap = null;
        }
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
    }

    /**
     * Centres the map on the point at zoom 14.5 through an animated status update and adds a
     * marker there; each call adds one more overlay.
     */
    private void showLocation(double lat, double lng) {
        LatLng point = new LatLng(lat, lng);
        mapStatus = new MapStatus.Builder().target(point).zoom(14.5f).build();
        baiduMap = mapView.getMap();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        MarkerOptions options = new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_locate));
        baiduMap.addOverlay(options);
    }

    /**
     * Runs on the main thread. Only type 3 events whose extra id equals this order's orderId (not
     * the intent id) open the verify-result screen with resultCode 1 and close this one. Events
     * that arrive before the detail is loaded are skipped by the null check.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onTicketVerified(EventActivities event) {
        // 类型3：本订单的门票已核验
        if (event.getType() == 3 && orderDetail != null && event.getExtraId() == orderDetail.getOrderId()) {
            Intent toResult = new Intent(context, ActivitiesTicketVerifyResultActivity.class);
            toResult.putExtra("resultCode", 1);
            startActivity(toResult);
            finish();
        }
    }
}
