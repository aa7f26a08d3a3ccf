/*
 * Shows the membership purchase screen and keeps it in step with the server. onCreate needs a
 * server_time extra, from which it derives each plan's expiry and price. It then builds the
 * feature grid, the comment banner with its dot indicator, the pay-method row and two local
 * broadcast receivers, which onDestroy unregisters. onResume switches the bottom buttons between
 * login and pay modes. loadSubscription asks the server for the account's subscription expiry on
 * an IO thread; on a successful result it stores the expiry in preferences and closes the screen,
 * and the payment handler and the pay-status broadcast both call it again.
 */
package com.zenrefen.tomatotimetracker.ui.vipobtain;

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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenrefen.tomatotimetracker.AccountHelper;
import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.OnlineConfig;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.server.Result;
import com.zenrefen.tomatotimetracker.server.ServerHost;
import com.zenrefen.tomatotimetracker.ui.BackClickListener;
import com.zenrefen.tomatotimetracker.ui.LoadingDialog;
import com.zenrefen.tomatotimetracker.ui.ScrollClickListener;
import com.zenrefen.tomatotimetracker.ui.homeplanfragment.ScrollChangeListener;
import com.zenrefen.tomatotimetracker.MainActivity;

import api.ServerApi;

import app.base.BaseActivity;

import app.util.PreferenceStore;
import util.DisplayUtil;
import util.StatusBarHelper;

import time.DateUtil;
import toast.ToastUtil;

import vip.ActionListener;
import vip.BannerAdapter;
import vip.ChoiceListener;
import vip.ClickListener;
import vip.CommentItem;
import vip.FeatureAdapter;
import vip.FeatureItem;
import vip.LayoutListener;
import vip.PageChangeListener;
import vip.PriceItem;
import vip.SpacingDecoration;
import vip.SubscribeCallback;
import vip.SubscribeErrorHandler;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VIPObtainActivity extends BaseActivity {
    
    /**
     * Read only in onResume, where true reveals payCheckView; a false value never hides it again.
     */
    public boolean showPayCheck;
    
    public View payLayout;
    public TextView loginText;
    public TextView purchaseText;
    public TextView payText;
    
    public LinearLayout sellingGroup; // 套餐横栏容器
    public View masterLayout; // 一研为定套餐横栏
    public int masterPrice; // 一研为定套餐价格
    
    public View payCheckView;
    
    public AppCompatImageView weixinCheck;
    public AppCompatImageView zhifubaoCheck;
    
    public View redDot;
    public int unusedCounter;
    public boolean unusedFlag;
    public LinearLayout dotLayout;
    
    public ViewPager bannerPager;
    
    public static final int PLACEHOLDER_ZERO = 0;
    
    /**
     * Created with this activity as its target so that a successful payment message can call
     * loadSubscription(true) here.
     */
    @SuppressLint("HandlerLeak")
    public final PayResultHandler payHandler = new PayResultHandler(this);
    
    /**
     * Plan codes: 1 and 2 match the first argument of the half-year and master PriceItem entries
     * built in onCreate.
     */
    public int halfYearType = 1;
    public int masterTypeValue = 2;
    public int selectedType = 1; // 选中的套餐：1 半年版，2 一研为定
    public int payMethod = 2; // 1 微信，2 支付宝
    public int dotDistance; // 相邻灰点的间距
    
    /**
     * Filled once in onCreate, half-year plan first, then the master plan if its end date parses;
     * the master entry is added even when its row is hidden outside the sale window.
     */
    public final ArrayList<PriceItem> plans = new ArrayList<>();
    public LoadingDialog loadingDialog;
    
    /**
     * Both receivers are non-static inner classes that hold this activity; they are registered
     * with the app-wide LocalBroadcastManager in onCreate and must be unregistered in onDestroy to
     * release it.
     */
    public final PayStatusReceiver payStatusReceiver = new VIPObtainActivity.PayStatusReceiver();
    public final CloseActivityReceiver closeReceiver = new VIPObtainActivity.CloseActivityReceiver();
    // 评论轮播自动翻页
    public final Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // Each message moves the banner one page forward with animation and queues the next
            // message in 3000 ms, so a single message starts a loop that keeps paging until the
            // queued messages are removed.
            int currentItem = bannerPager.getCurrentItem();
            bannerPager.setCurrentItem(currentItem+1,true);
            
            sendEmptyMessageDelayed(0,3000);
        }
    };
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The helper sets the content layout with a transparent status bar, and its result tells
        // whether content is drawn under the status bar, which decides the top padding below.
        StatusBarHelper windowHelper = new StatusBarHelper(this);
        windowHelper.transparentStatusBar = true;
        windowHelper.setContentLayout(R.layout.activity_vip_obtain);
        StatusBarHelper.Result settings = windowHelper.apply();
        
        // 沉浸式时为状态栏留出空间
        View layout_main_view = findViewById(R.id.layout_main);
        layout_main_view.setPadding(
                layout_main_view.getPaddingLeft(),
                settings.underStatusBar ? StatusBarHelper.getStatusBarHeight(this) : 0,
                layout_main_view.getPaddingRight(),
                0
        );
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs before the server_time check, so the subscription query still starts when the
        // activity finishes just below; it returns at once for a logged-out user.
        loadSubscription(false);
        
        // The caller must pass the server's clock in ms; -1 marks a missing extra, and the screen
        // closes before any plan is built because every price and date below depends on that
        // value.
        long server_time = getIntent().getLongExtra("server_time", -1L);
        if (server_time == -1) {
            ToastUtil.show("时间异常");
            finish();
            return;
        }
        
        // 半年版：当天起始时间加 186 天
        long this_dayStart = DateUtil.startOfDay(server_time);
        // For a day starting at 1,000,000,000,000 ms, the half-year plan ends at 1,016,070,400,000
        // ms.
        long half_year_end = this_dayStart + 16070400000L;
        String format_half_year_end = DateUtil.formatDate(half_year_end);
        
        TextView text_half_year_valid_time_view = findViewById(R.id.text_half_year_valid_time);
        text_half_year_valid_time_view.setText("有效期至" + format_half_year_end);
        
        PriceItem halfYearPrice = new PriceItem(1, 29.0F, half_year_end);
        plans.add(halfYearPrice);
        
        TextView text_half_year_price_view = findViewById(R.id.text_half_year_price);
        // The pattern "0.##" drops trailing zeros, so 29.0 shows as 29 while a price like 29.5
        // would show as 29.5.
        DecimalFormat df = new DecimalFormat("0.##");
        String price = df.format(29.0F) + "元";
        text_half_year_price_view.setText(price);
        
        masterLayout = findViewById(R.id.layout_selling_master);
        
        TextView text_master_valid_time_view = findViewById(R.id.text_master_valid_time);
        // The year comes from server_time in the device's default time zone, and SimpleDateFormat
        // below also parses in that zone, so the sale window and end date are local times.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTimeInMillis(server_time);
        int this_year = calendar.get(Calendar.YEAR);
        int next_year = this_year+1;
        
        text_master_valid_time_view.setText("有效期至" + next_year + "年05月01日");
        
        // The master plan always ends on 1 May of the year after server_time's year, at 23:59:59.
        String next_date_string = next_year + "." + "05" + ".01 23:59:59";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        try {
            long next_timestamp = sdf.parse(next_date_string).getTime();
            TextView text_master_price_view = findViewById(R.id.text_master_price);
            // 按剩余时间折算价格，4.25952E10 毫秒（493 天）对应 60 元
            masterPrice = (int) ((next_timestamp - server_time) * 1.0F / 4.25952E10F * 60.0F); // 分钱有点麻烦，所以就向下取整吧
            text_master_price_view.setText(masterPrice + "元");
            
            plans.add(new PriceItem(2, masterPrice, next_timestamp));
        } catch (ParseException e) {
            ToastUtil.show("时间转换异常1");
            finish();
            return;
        }
        
        // The sale window runs from 1 January 00:00:00 to 1 July 23:59:59 of the server's year,
        // both ends inclusive; outside it the master row is GONE but still selectable in plans.
        String first_date_string = this_year + "." + "01" + ".01 00:00:00";
        String last_date_string = this_year + "." + "07" + ".01 23:59:59";
        SimpleDateFormat first_date_sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Date first_date = null;
        try {
            first_date = first_date_sdf.parse(first_date_string);
        } catch (ParseException e) {
            ToastUtil.show("时间转换异常2");
            finish();
            return;
        }
        long first_timestamp = first_date.getTime();
        
        SimpleDateFormat last_date_sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Date last_date = null;
        try {
            last_date = last_date_sdf.parse(last_date_string);
        } catch (ParseException e) {
            ToastUtil.show("时间转换异常3");
            finish();
            return;
        }
        long last_timestamp = last_date.getTime();
        
        if (server_time >= first_timestamp
        && server_time <= last_timestamp) {
            masterLayout.setVisibility(View.VISIBLE);
        } else {
            masterLayout.setVisibility(View.GONE);
        }

        
        NestedScrollView scrollView = findViewById(R.id.scroll_view);
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Keeps the scroll content above the navigation bar so its last items are not covered.
        params.bottomMargin = StatusBarHelper.getNavigationBarHeight(this);
        StatusBarHelper.getNavigationBarHeight(this);
        scrollView.setLayoutParams(params);
        
        
        loginText = findViewById(R.id.text_login);
        purchaseText = findViewById(R.id.text_purchase);
        
        // lp is pinned to the bottom centre, 26 dp above the navigation bar, and is also handed to
        // the scroll listener below.
        View lp = findViewById(R.id.layout_lp);
        params = new FrameLayout.LayoutParams(lp.getLayoutParams());
        int original_margin = DisplayUtil.dpToPx(this, 26);
        params.bottomMargin = original_margin + StatusBarHelper.getNavigationBarHeight(this);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.setLayoutParams(params);
        
        loginText.setOnClickListener(new ActionListener(this, 0));
        
        sellingGroup = findViewById(R.id.layout_selling_group);
        
        findViewById(R.id.layout_selling_half_year).setOnClickListener(new BackClickListener(15, this));
        
        masterLayout.setOnClickListener(new ClickListener(this, 1));
        
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        
        List<FeatureItem> features = new ArrayList<>();
        features.add(new FeatureItem(R.drawable.icon_cloud_backup, "云端备份"));
        features.add(new FeatureItem(R.drawable.icon_multi_sync, "多端同步"));
        features.add(new FeatureItem(R.drawable.icon_feature_nfc, "NFC"));
        features.add(new FeatureItem(R.drawable.icon_flip_timing, "翻转计时"));
        features.add(new FeatureItem(R.drawable.icon_feature_lock, "锁机"));
        features.add(new FeatureItem(R.drawable.icon_feature_more, "更多"));
        
        // Three columns for the six features give two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        
        int horizontalSpacing = DisplayUtil.dpToPx(this, 19.3f);
        int verticalSpacing = DisplayUtil.dpToPx(this, 13);
        recyclerView.addItemDecoration(new SpacingDecoration(horizontalSpacing, verticalSpacing));
        
        FeatureAdapter adapter = new FeatureAdapter(features);
        recyclerView.setAdapter(adapter);
        
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        
        
        bannerPager = findViewById(R.id.view_pager);
        dotLayout = findViewById(R.id.ll_gray_dot);
        redDot = findViewById(R.id.red_dot);
        
        // 创建数据源
        final List<CommentItem> comments = new ArrayList<>();
        // The list starts and ends with an empty CommentItem, and only the six entries between
        // them are real comments; this is why the dot count and the starting page below skip the
        // ends.
        comments.add(new CommentItem("", ""));
        comments.add(new CommentItem("11***11", "挺好的，我喜欢"));
        comments.add(new CommentItem("22***22", "相当不错，我考研之后一直在用，受益良多"));
        comments.add(new CommentItem("moonlit", "希望能发明出iPad可以使用的 软件真的很好 不花里胡哨 非常实用"));
        comments.add(new CommentItem("晨光", "没广告很简洁！同类型的软件很多，但是这个专注于记录时间没有乱七八糟一堆功能，也没有开屏广告（我真的不理解别的效率软件加开屏广告算怎么回事）支持~"));
        comments.add(new CommentItem("清风", "集美们。快种草这个软件，很棒的，超简约，不占内存"));
        comments.add(new CommentItem("33***33", "好用，备考路程的见证者"));
        comments.add(new CommentItem("", ""));
        
        // 动态生成灰色小圆点
        {
            // Removing old dots and zeroing the red dot's left margin lets the indicator start
            // from the first position each time this block runs.
            dotLayout.removeAllViews();
            
            // 重置红点位置到起始位置
            RelativeLayout.LayoutParams redDotParams = (RelativeLayout.LayoutParams) redDot.getLayoutParams();
            redDotParams.leftMargin = 0;
            redDot.setLayoutParams(redDotParams);
            
            int dotSize = DisplayUtil.dpToPx(this, 5);
            // One gray dot per real comment: 8 entries minus the 2 empty ends gives 6 dots, each 5
            // dp square, with a 5 dp gap before every dot except the first.
            for (int i = 0; i < comments.size()-2; i++) {
                // 创建灰色小圆点
                View dot = new View(VIPObtainActivity.this);
                dot.setBackgroundResource(R.drawable.shape_gray_dot);
                
                // 设置布局参数
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
                if (i != 0) layoutParams.leftMargin = DisplayUtil.dpToPx(this, 5);
                dot.setLayoutParams(layoutParams);
                dotLayout.addView(dot);
            }
            
            // 监听视图布局完成
            dotLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        }
        
        // 创建适配器
        BannerAdapter bannerAdapter = new BannerAdapter(comments);
        
        // 设置适配器
        bannerPager.setAdapter(bannerAdapter);
        
        // 页面切换监听
        bannerPager.addOnPageChangeListener(new PageChangeListener(VIPObtainActivity.this, comments));
        
        // Index 1 is the first non-empty comment, so the banner never opens on the blank entry at
        // index 0.
        bannerPager.setCurrentItem(1);
        
        TextView text_vip_desc = findViewById(R.id.text_vip_desc);
        text_vip_desc.setText(
                "此为订阅制会员，购买到的是使用天数，会员到期后需再行购买，因为云同步的原因，故软件无永久套餐\n\n" +
                "一研为定订阅套餐是为中国大陆考研用户准备的，购买后可以使用到来年复试完毕，售卖时间为每年的一月一日到七月一日，其余时间不售卖\n\n" +
                "因虚拟物品的特殊性，一经购买，不支持退款，请大家仔细思考后购买\n\n" +
                "因为网络本身固有的不稳定性，我方不为因其产生的任何问题负责，请自行确保网络畅通\n\n" +
                "会员价格可能因业务需要随时调整，请以最新显示的价格为准。因价格调整导致的差价，恕不退回\n\n" +
                "用户如果在会员有效期注销（删除）账号，将自动取消掉会员，同时不退费\n\n" +
                "支付遇到问题、支付成功后会员状态没有改变，可加QQ号123456789，或者发邮箱support@mail.example（推荐邮箱），联系客服处理，客服非24小时，看到后会尽快处理");
        
        payLayout = findViewById(R.id.layout_pay);
        scrollView.setOnScrollChangeListener(
                new ScrollChangeListener(this, lp));
        
        payText = findViewById(R.id.text_pay);
        
        payCheckView = findViewById(R.id.text_is_pay);
        payCheckView.setOnClickListener(new ActionListener(this, 1));
        
        purchaseText.setOnClickListener(new ScrollClickListener(this, 7, scrollView));
        
        weixinCheck = findViewById(R.id.view_weixin_check);
        zhifubaoCheck = findViewById(R.id.view_zhifubao_check);
        
        findViewById(R.id.layout_weixin_check).setOnClickListener(new ClickListener(this, 2));
        
        findViewById(R.id.layout_zhifubao_check).setOnClickListener(new ChoiceListener(VIPObtainActivity.this, 1));
        
        // Both actions go through LocalBroadcastManager, so only broadcasts sent inside this app
        // process reach these receivers; the same App.context manager is used again in onDestroy
        // to unregister.
        String PayActionName = "com.zenrefen.tomatotimetracker.refresh.pay.status";
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(App.context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PayActionName);
        localBroadcastManager.registerReceiver(payStatusReceiver, intentFilter);
        String CloseActivityName = "com.zenrefen.tomatotimetracker.close.pay.activity";
        IntentFilter closeIntentFilter = new IntentFilter();
        closeIntentFilter.addAction(CloseActivityName);
        localBroadcastManager.registerReceiver(closeReceiver, closeIntentFilter);

        
        OnlineConfig config = MainActivity.onlineConfig;
        if (config != null) {
            config.isShowOppoVIPLink();
        }

    }
    
    @Override
    public final void onDestroy()
    {
        // Unregistering before super.onDestroy stops late pay-status or close broadcasts from
        // reaching a destroyed activity and drops the manager's references to it.
        LocalBroadcastManager.getInstance(App.context).unregisterReceiver(payStatusReceiver);
        LocalBroadcastManager.getInstance(App.context).unregisterReceiver(closeReceiver);
        
        super.onDestroy();
    }
    
    /**
     * Any pay-status broadcast re-queries the subscription with success set to true, whatever the
     * Intent carries.
     */
    public final class PayStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSubscription(true);
        }
    }
    
    /**
     * Closes this screen whenever the close action is broadcast inside the app.
     */
    public final class CloseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
    
    /**
     * Resets both icons to unchecked, then checks the one for i, with 1 and 2 following the same
     * codes as payMethod; any other value leaves both unchecked, and the payMethod field itself is
     * not changed here.
     */
    public final void selectPayMethod(int i)
    {
        weixinCheck.setImageResource(R.drawable.icon_payment_uncheck);
        zhifubaoCheck.setImageResource(R.drawable.icon_payment_uncheck);
        switch (i)
        {
            case 1:
                weixinCheck.setImageResource(R.drawable.icon_payment_check);
                break;
            case 2:
                zhifubaoCheck.setImageResource(R.drawable.icon_payment_check);
                break;
        }
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow closes the screen instead of navigating to a parent activity.
        if (item.getItemId()==android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * 高亮选中的套餐
     * @param layoutId 选择的布局容器id
     */
    public final void highlightSellingItem(int layoutId)
    {
        // Every child of sellingGroup gets a background: the one whose id equals layoutId is
        // marked selected and all others plain, so an id that is not in the group clears the
        // highlight.
        for (int i = 0; i < sellingGroup.getChildCount(); i++)
        {
            View layout = sellingGroup.getChildAt(i);
            int id = layout.getId();
            
            if (id == layoutId)
            {
                layout.setBackgroundResource(R.drawable.shape_selling_bg_selected);
            }
            else
            {
                layout.setBackgroundResource(R.drawable.shape_selling_bg);
            }
        }
    }
    
    
    @Override
    public final void onResume()
    {
        super.onResume();
        
        // Rechecked on every resume, so returning from login switches the screen into pay mode;
        // the pay button's listener is replaced each time to match the current state.
        if (AccountHelper.isLoggedIn()) {
            loginText.setVisibility(View.GONE);
            purchaseText.setVisibility(View.VISIBLE);
            
            payText.setText("支付");
            payText.setOnClickListener(new ClickListener(this, 0));
        } else {
            loginText.setVisibility(View.VISIBLE);
            purchaseText.setVisibility(View.GONE);
            
            payText.setText("登录后可购买");
            payText.setOnClickListener(new ChoiceListener(this, 0));
        }
        
        if (showPayCheck) {
            payCheckView.setVisibility(View.VISIBLE);
        }
        
    }
    
    public final void loadSubscription(boolean success) {
        // Without a login there is no token to send, so nothing is queried and no callbacks run.
        if (!AccountHelper.isLoggedIn()) return;
        
        // 利用Retrofit连接服务器查询订阅
        Retrofit.Builder builder = new Retrofit.Builder();
        // A new Retrofit client is built on each call; the RxJava2 adapter lets the API return a
        // Single, and Gson parses the JSON body into Result.
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.baseUrl(ServerHost.url("http://server.example:8080/"));
        
        // 创建API接口实例
        ServerApi apiService = builder.build().create(ServerApi.class);
        
        // The request runs on the IO scheduler and results arrive on the main thread, which the
        // toast and finish in onResult require.
        Single<Result<Long>> call = apiService.subscribe(AccountHelper.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        
        SubscribeCallback subscribeCallback = new SubscribeCallback(this, success);
        // SubscribeCallback runs when the request is subscribed, and SubscribeErrorHandler runs in
        // doFinally after success, error or disposal; both receive the success flag passed in.
        Single<Result<Long>> disposable = call.doOnSubscribe(subscribeCallback).doFinally(new SubscribeErrorHandler(this, success));
        
        Consumer<Object> onResult = new Consumer<Object>() {
            @Override
            public final void accept(Object o) {
                Result result = (Result) o;
                result.toString();
                // A result that is not successful is ignored and the screen stays open; a
                // successful one stores the expiry under subscribe_expire_time with an
                // asynchronous apply, greets the member and closes the screen.
                if (result.isSuccessful()) {
                    long expireTime = (Long) result.getData();
                    PreferenceStore.prefs.edit().putLong("subscribe_expire_time", expireTime).apply();
                    ToastUtil.show("尊敬的会员，你好");
                    VIPObtainActivity.this.finish();
                }
            }
        };
        SubscribeErrorCallback onError = new SubscribeErrorCallback();
        // Subscribing is what starts the request; errors go to SubscribeErrorCallback.
        disposable.subscribe(onResult, onError);
        
    }
    
}
