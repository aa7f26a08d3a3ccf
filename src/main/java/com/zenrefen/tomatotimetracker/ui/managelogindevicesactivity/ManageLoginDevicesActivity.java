/*
 * Lists the devices logged in to the current account. onCreate wires a RecyclerView to a
 * LoginDeviceAdapter and shows a loading dialog. It then builds a Retrofit client with Gson
 * conversion and an RxJava2 call adapter, and requests the device list for the stored user ID. The
 * request runs on the IO scheduler and its result is delivered on the main thread. Success goes to
 * a SwipeRefreshActionListener and errors to a RequestErrorHandler, both given the dialog. The
 * subscription is kept so onDestroy can dispose it.
 */
package com.zenrefen.tomatotimetracker.ui.managelogindevicesactivity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.server.LoginDevice;
import com.zenrefen.tomatotimetracker.server.Result;
import com.zenrefen.tomatotimetracker.server.ServerHost;
import com.zenrefen.tomatotimetracker.ui.LoadingDialog;
import com.zenrefen.tomatotimetracker.ui.homeplanfragment.SwipeRefreshActionListener;

import adapter.LoginDeviceAdapter;

import api.ApiService;

import app.base.BaseActivity;

import handler.RequestErrorHandler;

import com.zenrefen.tomatotimetracker.AccountHelper;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ManageLoginDevicesActivity extends BaseActivity {

    /**
     * Held from onCreate until onDestroy. Disposing it drops a pending result, so neither handler
     * runs against a destroyed activity.
     */
    public Disposable disposable;
    /**
     * Created before the request starts, so it already exists whenever a result arrives.
     */
    public LoginDeviceAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_login_devices);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LoginDeviceAdapter();
        recyclerView.setAdapter(adapter);

        // Passed to both result handlers. Nothing in this activity dismisses it itself.
        LoadingDialog dialog = LoadingDialog.create(this);
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(GsonConverterFactory.create());
        // This adapter is what lets the ApiService method return a Single instead of a Retrofit
        // Call.
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.baseUrl(ServerHost.url("http://api.example:8080/"));
        // subscribeOn keeps the network call off the main thread, and observeOn moves both
        // callbacks back to it so they can touch views.
        Single<Result<List<LoginDevice>>> observable = builder
                .build()
                .create(ApiService.class)
                .getLoginDevices(AccountHelper.getUserId()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
        // The request only starts at subscribe(). The returned handle is the one disposed in
        // onDestroy.
        disposable = observable.subscribe(
                new SwipeRefreshActionListener(this, 2, dialog),
                new RequestErrorHandler(this, dialog)
        );
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        // disposable is assigned in onCreate, so this call assumes onCreate ran to the end.
        disposable.dispose();
        super.onDestroy();
    }

}
