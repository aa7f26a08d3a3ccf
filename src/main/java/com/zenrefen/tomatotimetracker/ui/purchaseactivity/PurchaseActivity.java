/*
 * Sells and unlocks the app's paid tier. A static launcher fetches a purchase config from a
 * server, and only if the config is enabled does it store the price in the static payAmount and
 * start this screen. onCreate then shows that price beside a struck-through ¥12. The View-taking
 * handlers offer three ways to pay: copying a contact for a manual email transfer, copying one for
 * a messaging transfer, or creating a server order that PayTask runs on a worker thread, with the
 * result returning through paymentHandler. A 9000 payment status or a matching code typed into
 * onActive both end in saveActivation, which sets a flag keyed by the first-start time and closes
 * the screen.
 */
package com.zenrefen.tomatotimetracker.ui.purchaseactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.base.ThemedActivity;
import app.base.api.VersionService;
import toast.ToastUtil;
import util.DisplayUtil;
import app.util.PreferenceStore;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.server.Purchase;
import com.zenrefen.tomatotimetracker.server.ServerHost;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PurchaseActivity extends ThemedActivity {


    /**
     * Holds the price line; it is assigned and filled only in onCreate.
     */
    public TextView priceText;
    /**
     * Price from the last enabled purchase config. launchIfEnabled writes it before starting the
     * activity, and onCreate and the order request read it; it stays 0.0 if the activity is
     * started any other way.
     */
    public static float payAmount;


    /**
     * Shows a progress dialog while the purchase config loads, and every response or failure
     * dismisses it. The activity is launched only after a 200 response whose config is enabled.
     */
    public static void launchIfEnabled(final Activity activity) {
        final Intent intent = new Intent(activity, PurchaseActivity.class);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(R.layout.dialog_progress).show();
        Retrofit.Builder builder = new Retrofit.Builder();
        Gson gson = new Gson();
        final GsonConverterFactory factory = GsonConverterFactory.create(gson);
        builder.addConverterFactory(Objects.requireNonNull(factory, "factory == null"));
        // The Gson converter maps the JSON response body onto Purchase.
        Retrofit retrofit = builder.baseUrl(ServerHost.url("https://config.example/version/raw/master/timetracker/")).build();
        VersionService service = retrofit.create(VersionService.class);
        Call<Purchase> getPurchase = service.getPurchase();
        getPurchase.enqueue(new Callback<Purchase>() {
            @Override
            public void onResponse(Call<Purchase> call, Response<Purchase> response) {
                Log.e("TAG", "code:" + response.code());
                dialog.dismiss();
                // A non-200 response only closes the dialog and shows no message.
                if (response.code() == 200) {
                    Purchase purchase = response.body();
                    if (purchase.isEnable()) {
                        float price = purchase.getPrice();
                        String priceInfo = "" + price;
                        // Stored in the static field because the new activity instance reads it in
                        // onCreate, so it must be set before startActivity.
                        payAmount = price;
                        activity.startActivity(intent);
                    } else {
                        // A disabled config shows the server-supplied text instead of opening the
                        // screen.
                        new AlertDialog.Builder(activity)
                                .setMessage(purchase.getText())
                                .setPositiveButton("确定", null)
                                .show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Purchase> call, Throwable t) {
                ToastUtil.showMessage("打开失败，可能未开启网络");
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Captured once per activity instance. onActive builds the expected code from this date,
        // so a screen left open past midnight still checks against the day it was created.
        calendar = Calendar.getInstance();
        String payAmountStr = "¥" + payAmount + " ";
        String originalPriceStr = payAmountStr + "¥12";
        SpannableString spannableString = new SpannableString(originalPriceStr);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        // The strikethrough starts right after payAmountStr and spans 3 characters, exactly "¥12".
        // For payAmount 6.0, payAmountStr is "¥6.0 " (length 5), so the span covers indices 5 to 8
        // and the new price stays unstruck.
        spannableString.setSpan(strikethroughSpan, payAmountStr.length(), payAmountStr.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        priceText = findViewById(R.id.text_price);
        priceText.setText(spannableString);
    }

    /**
     * Copies the support address to the clipboard first, so it can be pasted into the mail app
     * that the dialog's positive button opens. The dialog lists the manual transfer steps.
     */
    public void onPurchaseEmail(View view) {
        ClipboardManager clipboard = (ClipboardManager) App.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("email", "support@mail.example");
        clipboard.setPrimaryClip(clip);
        ToastUtil.showMessage("邮箱号已复制");
        String msg = "1、支付宝转账\n2、付费成功的截图发到邮箱" + "support@mail.example"
                + "\n3、然后会回复给您激活码";
        new AlertDialog.Builder(PurchaseActivity.this)
                .setTitle("")
                .setMessage(msg)
                .setNegativeButton(android.R.string.cancel,null)
                .setPositiveButton("打开邮箱", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.openMailApp(PurchaseActivity.this);
                    }
                })
                .show();
    }


    /**
     * Same pattern as onPurchaseEmail, but the copied value is a messaging ID, and the button
     * launches that app's launcher activity directly by component name.
     */
    public void onPurchaseWeixin(View view) {
        ClipboardManager clipboard = (ClipboardManager) App.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("weixin", "wechat_example");
        clipboard.setPrimaryClip(clip);
        ToastUtil.showMessage("微信号已复制");
        String msg = "1、添加微信(" + "wechat_example" + ")，此微信号仅作为临时收款，不会打扰到您"
                + "\n2、您可以选择发红包或转账付费"
                + "\n3、然后会回复给您激活码";
        new AlertDialog.Builder(PurchaseActivity.this)
                .setTitle("")
                .setMessage(msg)
                .setNegativeButton(android.R.string.cancel,null)
                .setPositiveButton("打开微信", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checking first avoids calling startActivity with an explicit component
                        // that is not installed; if the package is missing, a toast is shown
                        // instead.
                        if(isWeixinInstalled(App.context)){
                            Intent intent = new Intent();
                            ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            // NEW_TASK starts the other app in its own task rather than on top of
                            // this one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(cmp);
                            startActivity(intent);
                        }else{
                            ToastUtil.show("您没有安装微信!");
                        }
                    }
                })
                .show();
    }

    /**
     * Requests an order for payAmount and, on success, passes the returned order string to
     * PayTask.
     */
    public void onPurchaseZhiFuBao(View view) {

        Retrofit.Builder builder = new Retrofit.Builder();
        // The scalars converter delivers the response body as the raw order string that payV2
        // takes, not as parsed JSON.
        ScalarsConverterFactory factory = ScalarsConverterFactory.create();
        builder.addConverterFactory(Objects.requireNonNull(factory, "factory == null"));
        Retrofit retrofit = builder.baseUrl(ServerHost.url("http://203.0.113.10:8080/test4/")).build();
        VersionService service = retrofit.create(VersionService.class);
        Call<String> order = service.createOrder(PurchaseActivity.payAmount);
        order.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                final String body = response.body();
                String bodyInfo = "" + body;
                // Both a 200 code and a non-empty body are required; anything else is reported as
                // a failed order.
                if(response.code() == 200 && !TextUtils.isEmpty(body)){

                    // payV2 runs on a new thread. Its result map is posted to paymentHandler,
                    // which handles it on the thread that created the handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PurchaseActivity.this);
                            Map<String, String> result = alipay.payV2(body, true);
                            Message msg = new Message();
                            // what = 1 is the only case paymentHandler handles.
                            msg.what = 1;
                            msg.obj = result;
                            paymentHandler.sendMessage(msg);
                        }
                    }).start();

                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show("创建订单失败");
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("创建订单失败");
                    }
                });
                t.toString();
            }
        });

    }
    
    /**
     * Created with no Looper, so it binds to the thread that constructs the activity and runs
     * handleMessage there. Toasts and finishing the activity happen on that thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler paymentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Map<String,String> payResult = (Map<String, String>) msg.obj;
                    String resultInfo = null;
                    String resultStatus = null;

                    // A null map leaves resultStatus null, which falls through to the failure
                    // toast.
                    if(payResult != null){
                        // Only resultStatus and result are used; the memo value is read but
                        // discarded.
                        for (String key : payResult.keySet()) {
                            if (TextUtils.equals(key, "resultStatus")) {
                                resultStatus = payResult.get(key);
                            }
                            else if (TextUtils.equals(key, "result")) {
                                resultInfo = payResult.get(key);
                            }
                            else if (TextUtils.equals(key, "memo")) {
                                String memo = payResult.get(key);
                            }
                        }
                    }

                    String statusInfo = "" + resultStatus;

                    // Only status "9000" counts as success; every other status, including null,
                    // shows the failure message.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        String text = "支付成功";
                        ToastUtil.show(text);

                        // The raw result string is kept in PreferenceStore's preferences before
                        // the activation is saved.
                        SharedPreferences.Editor editor = PreferenceStore.preferences.edit();
                        editor.putString("alipay_result", resultInfo);
                        editor.apply();

                        finishActivation(PurchaseActivity.this);
                    }else{
                        String text = "支付失败";
                        ToastUtil.show(text);
                    }
                    break;
                }
            }
        };
    };

    /**
     * Static entry point that calls saveActivation on the given activity; the handler uses it
     * after a successful payment.
     */
    public static void finishActivation(PurchaseActivity context) {
        context.saveActivation();
    }

    /**
     * Scans every installed package in turn for the exact package name. Returns false when the
     * list is null or no entry matches.
     */
    public static boolean isWeixinInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Returns the digest of str's bytes as lowercase hex, two characters per byte, or "" if the
     * algorithm cannot be obtained.
     */
    public String digestHex(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // getBytes() uses the platform default charset, so for non-ASCII input the digest
            // depends on it.
            digest.update(str.getBytes());
            byte[] hash = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xFF turns a signed byte into 0..255, so byte -1 becomes "ff"
                // rather than the hex of a sign-extended int.
                String string2 = Integer.toHexString(0xFF & b);
                // Pads single-digit values, so byte 10 gives "a", which becomes "0a"; every byte
                // stays two characters.
                while (string2.length() < 2) {
                    string2 = "0" + string2;
                }
                hexString.append(string2);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // onActive only compares non-empty input, so this "" never matches and activation
            // fails.
            return "";
        }
    }

    /**
     * Set in onCreate; onActive reads the year, month and day from it.
     */
    public Calendar calendar;

    /**
     * Asks for an activation code in a dialog that back or an outside touch cannot dismiss; only
     * its buttons close it.
     */
    public void onActive(View view) {

        FrameLayout frameLayout = new FrameLayout(PurchaseActivity.this);
        final EditText editText = new EditText(PurchaseActivity.this);
        frameLayout.addView(editText);
        ViewGroup.MarginLayoutParams editTextParams;
        // The cast works because addView gave the EditText the FrameLayout's default params, which
        // extend MarginLayoutParams. Before addView the view has no params, and this call would
        // return null.
        editTextParams = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();

        editText.setSelectAllOnFocus(true);

        editTextParams.leftMargin = DisplayUtil.dpToPx(PurchaseActivity.this, 10.0F);
        editTextParams.rightMargin = DisplayUtil.dpToPx(PurchaseActivity.this, 10.0F);
        editTextParams.topMargin = DisplayUtil.dpToPx(PurchaseActivity.this, 5.0F);
        editTextParams.bottomMargin = DisplayUtil.dpToPx(PurchaseActivity.this, 5.0F);
        // The margins are converted from dp, so the inset scales with screen density.
        editText.setLayoutParams(editTextParams);

        new AlertDialog.Builder(PurchaseActivity.this)
                .setTitle("")
                .setView(frameLayout)
                .setCancelable(false)
                .setPositiveButton("激活", (dialog, which) -> {
                    String inputText = editText.getText().toString();
                    // Empty input shows a prompt instead of attempting activation.
                    if(!TextUtils.isEmpty(inputText)){
                        // activation code is the digest of the native extra string plus today's date
                        String extra;
                        try {
                            extra = ExtraString.getExtraString();
                        } catch (LinkageError e) {
                            // the native library is not in this build
                            ToastUtil.showMessage("激活失败，请与开发者联系");
                            return;
                        }
                        // MONTH is zero-based, hence the +1. The parts are appended unpadded, so
                        // month 3 and day 7 contribute "37" after the year.
                        String toDigest = extra + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.DAY_OF_MONTH);
                        String digestHex = digestHex(toDigest);
                        // contentEquals is exact and case-sensitive, so the code must be typed as
                        // the lowercase hex that digestHex produces, with no spaces.
                        if(digestHex.contentEquals(inputText)){
                            saveActivation();
                        }else{
                            ToastUtil.showMessage("激活失败，请与开发者联系");
                        }
                    }else{
                        ToastUtil.showMessage("请输入激活码");
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Marks the app activated by writing true under a key equal to the first-start time, then
     * shows a toast and closes this screen. Both payment and code activation end here.
     */
    public final void saveActivation() {
        String activeKey = PreferenceStore.getFirstStartTime() + ""; // = MainActivity.firstStartTime, set from it at start
        // Mode 0 is MODE_PRIVATE, so only this app can read the flag.
        SharedPreferences prefs = getSharedPreferences("tomato",0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(activeKey, true);
        editor.apply();

        ToastUtil.showMessage("激活成功");
        // Closing here returns the user to the screen that launched the purchase flow.
        finish();
    }
}
