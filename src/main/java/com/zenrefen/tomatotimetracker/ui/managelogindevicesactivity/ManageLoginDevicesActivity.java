package com.zenrefen.tomatotimetracker.ui.managelogindevicesactivity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.server.LoginDevice;
import com.zenrefen.tomatotimetracker.server.Result;
import com.zenrefen.tomatotimetracker.ui.NoticeDialogFactory;
import com.zenrefen.tomatotimetracker.ui.homeplanfragment.SwipeRefreshActionListener;

import adapter.LoginDeviceAdapter;

import api.ApiService;

import base.BaseActivity;

import handler.RequestErrorHandler;

import util.AppPrefs;

import java.util.List;

import lb.g0_2;

import mb.h_2;

import v8.f_2;

public class ManageLoginDevicesActivity extends BaseActivity {

    public f_2 observer;
    public LoginDeviceAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_login_devices);

        Toolbar toolbar = findViewById(R.id.toolbar);
        v(toolbar);
        t().m(true);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LoginDeviceAdapter();
        recyclerView.setAdapter(adapter);

        NoticeDialogFactory dialog = NoticeDialogFactory.create(this);
        g0_2.b_2 builder = new g0_2.b_2();
        builder.d.add(nb.a_2.c());
        builder.a(new h_2());
        builder.b("http://api.example:8080/");
        n8.e_2<Result<List<LoginDevice>>> observable = builder
                .c()
                .b(ApiService.class)
                .getLoginDevices(AppPrefs.getUserId()).
                g(u9.a_2.b).
                e(u9.a_2.b);
        observer = new f_2<>(
                new SwipeRefreshActionListener(this, 2, dialog),
                new RequestErrorHandler(this, dialog)
        );
        observable.a(observer);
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
        observer.getClass();
        s8.b_2.b(observer);
        super.onDestroy();
    }

}
