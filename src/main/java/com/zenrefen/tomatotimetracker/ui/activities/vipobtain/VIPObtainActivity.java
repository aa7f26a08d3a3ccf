/*
 * Shows the VIP purchase screen. onCreate builds the plan cards, feature grid, comment banner and
 * pay-method rows, and every click listener it sets is built with this activity and an int code.
 * Plan prices and expiry times come from the "server_time" intent extra: the half-year plan always
 * goes into plans, and the master plan follows only if its end time parses. fetchVipStatus is the
 * shared refresh path, reached from onCreate, from the pay-status broadcast and from
 * PayResultHandler after a "9000" status. onResume picks the login or purchase controls from
 * p_2.a0(), and the two receivers registered in onCreate are removed in onDestroy.
 */
package com.zenrefen.tomatotimetracker.ui.activities.vipobtain;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.p_2;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.AppClickListener;
import com.zenrefen.tomatotimetracker.BaseActivity;
import com.zenrefen.tomatotimetracker.OnlineConfig;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.SubscribeCallback;
import com.zenrefen.tomatotimetracker.server.Result;
import com.zenrefen.tomatotimetracker.ui.LoadingDialog;
import com.zenrefen.tomatotimetracker.ui.activities.homeplanfragment.HomePlanListener;
import com.zenrefen.tomatotimetracker.ui.activities.mainactivity.MainActivity;

import vip.BannerPageListener;
import vip.CommentAdapter;
import vip.CommentItem;
import vip.FeatureAdapter;
import vip.FeatureItem;
import vip.GridSpacingDecoration;
import vip.LayoutReadyListener;
import vip.PayClickListener;
import vip.PayItem;
import vip.PayOptionClickListener;
import vip.PayStatusAction;
import vip.PayStatusCallback;
import vip.TextClickListener;

import common.DimenUtils;
import common.ImmersiveHelper;
import common.PreferencesHelper;

import api.PayInfoApi;
import api.VipStatusApi;

import listener.SharedClickListener;

import timeutil.TimeUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import lb.g0_2;

import mb.h_2;

import ob.k_2;

import toast.ToastUtil;

public class VIPObtainActivity extends BaseActivity {

    /**
     * Static, so it needs no instance. One LoadingDialog is created and passed to both callbacks
     * given to v8.f_2: HomePlanListener with code 4 and SubscribeCallback with code 6.
     */
    public static void requestPayInfo(Context context){
        LoadingDialog userAccount = LoadingDialog.create(context);

        g0_2.b_2 builder = new g0_2.b_2();
        k_2 factory = new k_2();
        builder.d.add(factory);
        builder.a(new h_2());
        builder.b("http://api.example:8080/");
        n8.e_2 call = builder.c().b(PayInfoApi.class)
                .getPayInfo("为之时间是最棒的计时软件")
                .g(u9.a_2.b).e(o8.a_2.a());

        call.a(new v8.f_2<>(new HomePlanListener(4, userAccount, context),
                new SubscribeCallback(6, userAccount)));
    }

    /**
     * updatePayTypeCheck uses the same values literally: 1 checks weixinCheck and 2 checks
     * zhifubaoCheck.
     */
    public int PAY_TYPE_WEIXIN=1;
    public int PAY_TYPE_ZHIFUBAO=2;
    /**
     * 0 matches neither case in updatePayTypeCheck, so both icons stay unchecked for it.
     */
    public static final int DEFAULT_PAY_TYPE = 0;
    public int selectedPayType;

    public LoadingDialog loadingDialog;

    public boolean paying;

    /**
     * Holds this activity so that a "9000" result can call fetchVipStatus(true) on it.
     */
    @SuppressLint("HandlerLeak") public final PayResultHandler payHandler = new PayResultHandler(this);

    public AppCompatImageView weixinCheck;
    public AppCompatImageView zhifubaoCheck;

    public TextView loginText;

    public TextView purchaseText;
    public View payLayout;

    public TextView payText;

    public int masterPrice;

    public LinearLayout sellingGroup;
    public View masterLayout;


    public ViewPager bannerPager;
    public LinearLayout dotContainer;
    public View redDot;

    /**
     * Holds the half-year plan at index 0 and, when the master end time parses, the master plan at
     * index 1; it is filled only in onCreate.
     */
    public ArrayList<PayItem> plans = new ArrayList<>();


    /**
     * Each broadcast with the refresh action re-fetches VIP status with toasts on.
     */
    public PayStatusReceiver payStatusReceiver = new PayStatusReceiver();

    public final class PayStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            fetchVipStatus(true);
        }
    }

    /**
     * Finishes this activity when a broadcast with the close action arrives.
     */
    public CloseActivityReceiver closeActivityReceiver = new CloseActivityReceiver();

    public final class CloseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Auto-scrolls the comment banner. Each message moves the pager one page forward with
     * animation and re-posts itself after 3000 ms, so a single message starts an endless
     * three-second cycle; msg.what is ignored. The no-argument Handler constructor binds it to the
     * Looper of the thread that creates the activity.
     */
    public final Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            bannerPager.w(bannerPager.getCurrentItem() + 1, true);
            sendEmptyMessageDelayed(0, 3000);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersiveHelper helper = ImmersiveHelper.with(this);
        helper.immersive = true;
        helper.setContentView(R.layout.activity_vip_obtain);
        ImmersiveHelper.StatusBarConfig statusBarConfig = helper.apply();


        //状态栏处理
        View toolbar_container = findViewById(R.id.layout_main);
        // Top padding equals the status bar height only when the applied config is translucent, so
        // content starts below the status bar; bottom padding is forced to 0.
        toolbar_container.setPadding(toolbar_container.getPaddingLeft()
                , statusBarConfig.translucent ? ImmersiveHelper.getStatusBarHeight(this) : 0
                , toolbar_container.getPaddingRight()
                , 0);



        v(findViewById(R.id.toolbar));
        t().m(true); //返回箭头

        //获得VIP信息
        fetchVipStatus(false);

        // -1 is the default returned for a missing extra, and it is treated as a time error.
        long serverTime = getIntent().getLongExtra("server_time", -1);
        if (serverTime == -1) {
            ToastUtil.show("时间异常");
            finish();
        }

        //半年时间
        long dayTime = 186 * 24 * 60 * 60 * 1000L;
        // The half-year plan ends 186 days after TimeUtils.getDayStart(serverTime), and the same
        // value is displayed and stored in the PayItem.
        long halfYearExpireTime = TimeUtils.getDayStart(serverTime) + dayTime;
        String str = TimeUtils.formatDate(halfYearExpireTime);
        TextView halfYearText = findViewById(R.id.text_half_year_valid_time);
        halfYearText.setText("有效期至".concat(str));
        // The 29 here and the 29 in the price label on the next line must change together;
        // DecimalFormat "0.##" renders it as "29".
        plans.add(new PayItem(1, 29, halfYearExpireTime));
        ( (TextView) findViewById(R.id.text_half_year_price)).setText(new DecimalFormat("0.##").format(29)+"元");


        masterLayout = findViewById(R.id.layout_selling_master);

        TextView textView1 = findViewById(R.id.text_master_valid_time);

        // Reads the server time's year in the default time zone; that year sets both the master
        // end date and the sale window.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTimeInMillis(serverTime);
        int year = calendar.get(Calendar.YEAR);
        // For server year Y the label shows Y+1 with month 05 and day 01; masterEndTime below
        // parses the same day at 23:59:59.
        String str1 = "有效期至" + (year+1) + "年05月01日";
        textView1.setText(str1);

        long masterEndTime;
        try {
            masterEndTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
                    .parse((year+1) + ".05.01 23:59:59").getTime();
            TextView textView2 = findViewById(R.id.text_master_price);
            // The price scales with the time left until masterEndTime: remaining ms divided by
            // 4.25952E10, times 60, computed in float and truncated by the int cast. A gap of
            // exactly 4.25952E10 ms gives 60 and half that gap gives 30, so the price falls as the
            // end date nears.
            int price = (int) ((masterEndTime - serverTime) * 1.0F / 4.25952E10F * 60.0F);
            // masterPrice keeps the same int that appears in the label and in the PayItem.
            masterPrice = price;
            String str2 = price + "元";
            textView2.setText(str2);
            plans.add(new PayItem(2, price, masterEndTime));
        } catch (ParseException e) {
            ToastUtil.show("时间转换异常1");
            finish();
        }


        // Sets the master plan's sale window from .01.01 00:00:00 through .07.01 23:59:59 of the
        // server year; both ends are inclusive in the check below, and the parsing uses the
        // default time zone.
        String sTimeStart = calendar.get(Calendar.YEAR) + ".01.01 00:00:00";
        String sTimeEnd = calendar.get(Calendar.YEAR) + ".07.01 23:59:59";

        Date startTime=null, endTime=null;
        try {
            startTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
                    .parse(sTimeStart);
        } catch (ParseException e) {
            ToastUtil.show("时间转换异常2");
            finish();
        }
        long startTimeL = startTime.getTime();

        try {
            endTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").parse(sTimeEnd);
        } catch (ParseException e) {
            ToastUtil.show("时间转换异常3");
            finish();
        }

        long endTimeL = endTime.getTime();

        // Outside the window the master card is GONE, so it takes no space and cannot be clicked.
        if (serverTime >= startTimeL && serverTime <= endTimeL) masterLayout.setVisibility(View.VISIBLE);
        else masterLayout.setVisibility(View.GONE);

        NestedScrollView nestedScrollView = findViewById(R.id.scroll_view);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        // A bottom margin of the navigation bar height keeps the scroll content above that bar.
        flp.bottomMargin = ImmersiveHelper.getNavigationBarHeight(this);
        ImmersiveHelper.getNavigationBarHeight(this);
        nestedScrollView.setLayoutParams(flp);

        loginText = findViewById(R.id.text_login);
        purchaseText = findViewById(R.id.text_purchase);
        View layout_lp = findViewById(R.id.layout_lp);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layout_lp.getLayoutParams());
        // The login/purchase bar sits 26dp above the navigation bar, centered at the bottom.
        // Copying the existing params keeps its width and height.
        layoutParams.bottomMargin = DimenUtils.dp2px(this, 26.0F) + ImmersiveHelper.getNavigationBarHeight(this);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layout_lp.setLayoutParams(layoutParams);
        loginText.setOnClickListener(new TextClickListener(this, 0));


        sellingGroup = findViewById(R.id.layout_selling_group);

        View be_selected_view = findViewById(R.id.layout_selling_half_year);
        be_selected_view.setOnClickListener(new SharedClickListener(18, this));

        masterLayout.setOnClickListener(new PayClickListener(this, 1));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        ArrayList<FeatureItem> dataList = new ArrayList<>();
        dataList.add(new FeatureItem(R.drawable.icon_cloud_backup, "云端备份"));
        dataList.add(new FeatureItem(R.drawable.icon_multi_sync, "多端同步"));
        dataList.add(new FeatureItem(R.drawable.icon_feature_nfc, "NFC"));
        dataList.add(new FeatureItem(R.drawable.icon_flip_timing, "翻转计时"));
        dataList.add(new FeatureItem(R.drawable.icon_feature_lock, "锁机"));
        dataList.add(new FeatureItem(R.drawable.icon_feature_more, "更多"));

        recyclerView.setLayoutManager(new GridLayoutManager(this));
        recyclerView.g(new GridSpacingDecoration(3
                , DimenUtils.dp2px(this, 19.3F)
                , DimenUtils.dp2px(this, 13.0F)));
        FeatureAdapter adapter = new FeatureAdapter(dataList);
        recyclerView.setAdapter(adapter);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);


        bannerPager = findViewById(R.id.view_pager);
        dotContainer = findViewById(R.id.ll_gray_dot);
        redDot = findViewById(R.id.red_dot);

        // The first and last items are empty placeholders at the pager's ends, so the six real
        // comments sit at positions 1 to 6.
        ArrayList<CommentItem> commentItems = new ArrayList<>();
        commentItems.add(new CommentItem("", ""));
        commentItems.add(new CommentItem("10***11", "挺好的，我喜欢"));
        commentItems.add(new CommentItem("20***22", "相当不错，我考研之后一直在用，受益良多"));
        commentItems.add(new CommentItem("tomato_fan", "希望能发明出iPad可以使用的 软件真的很好 不花里胡哨 非常实用"));
        commentItems.add(new CommentItem("小明", "没广告很简洁！同类型的软件很多，但是这个专注于记录时间没有乱七八糟一堆功能，也没有开屏广告（我真的不理解别的效率软件加开屏广告算怎么回事）支持~"));
        commentItems.add(new CommentItem("小红", "集美们。快种草这个软件，很棒的，超简约，不占内存"));
        commentItems.add(new CommentItem("30***33", "好用，备考路程的见证者"));
        commentItems.add(new CommentItem("", ""));

        // 创建小灰点和红点
        dotContainer.removeAllViews(); // 清空容器

        // The red dot starts at leftMargin 0, the spot of the first gray dot, which has no left
        // margin.
        RelativeLayout.LayoutParams redDotLayoutParams = (RelativeLayout.LayoutParams) redDot.getLayoutParams();
        redDotLayoutParams.leftMargin = 0;
        redDot.setLayoutParams(redDotLayoutParams);

        int dotSize = DimenUtils.dp2px(this, 5.0F); // 小灰点的大小

        // 首尾两个空评论不对应小灰点
        for (int i = 0; i < commentItems.size()-2; i++) {
            View dotView;
            dotView = new View(this);
            dotView.setBackgroundResource(R.drawable.shape_gray_dot); // 设置灰色小点的样式

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(dotSize, dotSize);
            if (i != 0)
                layoutParams1.leftMargin = DimenUtils.dp2px(this, 5.0F); // 设置左边距
            dotView.setLayoutParams(layoutParams1);

            dotContainer.addView(dotView);
        }

        // Global layout callbacks fire after layout passes, when the dots have their measured
        // sizes and positions.
        dotContainer.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));

        CommentAdapter commentAdapter = new CommentAdapter(commentItems);
        bannerPager.setAdapter(commentAdapter);
        bannerPager.b(new BannerPageListener(this, commentItems));
        // Starts on position 1, the first real comment, because position 0 is an empty
        // placeholder.
        bannerPager.setCurrentItem(1);

        TextView vip_desc_text = findViewById(R.id.text_vip_desc);
        vip_desc_text.setText("此为订阅制会员，购买到的是使用天数，会员到期后需再行购买，因为云同步的原因，故软件无永久套餐\n\n一研为定订阅套餐是为中国大陆考研用户准备的，购买后可以使用到来年复试完毕，售卖时间为每年的一月一日到七月一日，其余时间不售卖\n\n因虚拟物品的特殊性，一经购买，不支持退款，请大家仔细思考后购买\n\n因为网络本身固有的不稳定性，我方不为因其产生的任何问题负责，请自行确保网络畅通\n\n会员价格可能因业务需要随时调整，请以最新显示的价格为准。因价格调整导致的差价，恕不退回\n\n用户如果在会员有效期注销（删除）账号，将自动取消掉会员，同时不退费\n\n支付遇到问题、支付成功后会员状态没有改变，可加QQ号123456789，或者发邮箱support@mail.example（推荐邮箱），联系客服处理，客服非24小时，看到后会尽快处理");

        //支付界面
        payLayout = findViewById(R.id.layout_pay);

        // Scroll changes go to HomePlanListener together with layout_lp, the bottom bar positioned
        // above.
        nestedScrollView.setOnScrollChangeListener(new HomePlanListener(this,
                layout_lp));


        payText = findViewById(R.id.text_pay);
        // These views must be assigned here, because onResume, which runs after onCreate, reads
        // payText and agreementCheckView.
        agreementCheckView = findViewById(R.id.text_is_pay);
        agreementCheckView.setOnClickListener(new TextClickListener(this, 1));

        //购买按钮
        purchaseText.setOnClickListener(new AppClickListener(this, 8, nestedScrollView));

        //支付方式

        weixinCheck = findViewById(R.id.view_weixin_check);
        zhifubaoCheck = findViewById(R.id.view_zhifubao_check);

        View layout_weixin_check = findViewById(R.id.layout_weixin_check);
        layout_weixin_check.setOnClickListener(new PayClickListener(this, 2));

        View layout_zhifubao_check = findViewById(R.id.layout_zhifubao_check);
        layout_zhifubao_check.setOnClickListener(new PayOptionClickListener(this, 1));







        // Both receivers are registered on the instance from b1.a_2.a(App.context), and onDestroy
        // removes them through the same call. Any receiver added here must also be removed there.
        b1.a_2 localBroadcastManager = b1.a_2.a(App.context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.tomatotimetracker.refresh.pay.status");
        localBroadcastManager.b(payStatusReceiver, intentFilter);

        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.example.tomatotimetracker.close.pay.activity");
        localBroadcastManager.b(closeActivityReceiver, intentFilter1);

        OnlineConfig onlineConfig = MainActivity.onlineConfig;
        if (onlineConfig != null) {
            onlineConfig.isShowOppoVIPLink();
        }
    }

    /**
     * When true, onResume makes agreementCheckView visible; false leaves its visibility unchanged.
     */
    public boolean agreementVisible;
    public View agreementCheckView;

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, mirroring onCreate. Without this, the receivers
        // would keep referring to a destroyed activity.
        b1.a_2.a(App.context).d(payStatusReceiver);
        b1.a_2.a(App.context).d(closeActivityReceiver);

        super.onDestroy();
    }

    // 更新支付方式的选中状态
    public final void updatePayTypeCheck(int payType) {
        weixinCheck.setImageResource(R.drawable.icon_payment_uncheck);
        zhifubaoCheck.setImageResource(R.drawable.icon_payment_uncheck);

        switch (payType) {
            case 1:
                weixinCheck.setImageResource(R.drawable.icon_payment_check);
                break;
            case 2:
                zhifubaoCheck.setImageResource(R.drawable.icon_payment_check);
                break;
        }
    }

    /**
     * Compares each child's id with selectedId: the match gets the selected background and every
     * other child the plain one. An id with no match leaves all children plain.
     */
    public final void updateSellingSelection(int selectedId) {

        //遍历，改变布局样式
        for (int i = 0; i < sellingGroup.getChildCount(); i++) {
            View child = sellingGroup.getChildAt(i);
            if (child.getId() == selectedId) {
                child.setBackgroundResource(R.drawable.shape_selling_bg_selected);
            } else {
                child.setBackgroundResource(R.drawable.shape_selling_bg);
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to the screen, so the controls are chosen again
        // each time from p_2.a0(). True shows purchaseText and a 支付 button with PayClickListener
        // code 0. False shows loginText and a 登录后可购买 button with PayOptionClickListener code 0.
        super.onResume();

        //设置一些界面
        if (p_2.a0()) {
            loginText.setVisibility(View.GONE);
            purchaseText.setVisibility(View.VISIBLE);

            payText.setText("支付");
            payText.setOnClickListener(new PayClickListener(this, 0));

        } else {
            loginText.setVisibility(View.VISIBLE);
            purchaseText.setVisibility(View.GONE);

            payText.setText("登录后可购买");
            payText.setOnClickListener(new PayOptionClickListener(this, 0));
        }

        if (agreementVisible) {
            agreementCheckView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while p_2.a0() is false. Otherwise it sends the stored token to
     * getSubscribeExpireTime and passes isToast on to PayStatusCallback and PayStatusAction. A
     * successful Result saves its Long data as "subscribe_expire_time", shows a greeting toast and
     * finishes the activity, so even the call from onCreate closes the screen. A failure only
     * prints the stack trace.
     */
    public final void fetchVipStatus(boolean isToast){
        if (!p_2.a0()) return;

        g0_2.b_2 builder = new g0_2.b_2();
        nb.a_2 factory = nb.a_2.c();
        builder.d.add(factory);
        builder.a(new h_2());
        builder.b("http://api.example:8080/");
        x8.j_2 call = builder.c().b(VipStatusApi.class)
                .getSubscribeExpireTime(PreferencesHelper.getToken())
                .g(u9.a_2.b).e(o8.a_2.a());
        new x8.e_2<>(call, new PayStatusCallback(this, isToast))
                .d(new PayStatusAction(this, isToast))
                .a(new v8.f_2<>((r8.b_2) s -> {
                    Result<Long> result = (Result<Long>) s;
                    result.toString();

                    if (result.isSuccessful()){
                        Long subscribeExpireTime = ((Result<Long>) s).getData();
                        // apply writes to disk asynchronously, but the in-memory preferences show
                        // the new value at once.
                        PreferencesHelper.preferences.edit().putLong("subscribe_expire_time",
                                subscribeExpireTime).apply();

                        ToastUtil.show("尊敬的会员，你好");
                        finish();
                    }
                }, (r8.b_2) throwable -> ((Throwable) throwable).printStackTrace()));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's back arrow, enabled in onCreate, arrives here as android.R.id.home and
        // closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
