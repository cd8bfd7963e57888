/*
 * Shows the user's saved sport records in a swipeable list, the current weather, and a way to
 * start a workout. Whether that is a single run button or a row of sport tabs depends on device
 * connection and product support. Each onResume reloads the records, refreshes the weather and
 * rebuilds the tabs with showView. The tab listener stores a sport code and label, which the start
 * text then sends to RunningStudyActivity. A broadcast receiver, registered in onActivityCreated
 * and unregistered in onDestroy, reruns showView. Deleting a row removes the stored record, edits
 * the shared list and saves the shortened list.
 */
package com.zalderia.health.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.R;
import com.zalderia.health.adapter.TwoAdapter;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.MyListView;
import com.zalderia.health.weathers.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class RunFragment extends Fragment {

    private TextView tv_temp,tv_city,tv_temp_between;
    /**
     * Unit setting read with Tools.readUnit(4, ...) when the activity is created. onResume
     * compares it with the current setting to decide whether the weather text must be reformatted.
     */
    public int old_unit;
    private LinearLayout lay_no_data;
    private MyListView listview;
    private SmartRefreshLayout refreshLayout;

    /**
     * Backing list handed to twoAdapter by reference. It is never reassigned, only cleared,
     * refilled and edited in place, so notifyDataSetChanged is enough to refresh the rows.
     */
    private List<RunInfo> ls = new ArrayList<>();
    private TwoAdapter twoAdapter;

    private Button btn_run;
    private TextView tv_start;
    private TabLayout tabLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_two, container, false);
        lay_no_data = view.findViewById(R.id.lay_no_data);

        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new OnTabSelectedListenerImpl());
        tv_start = view.findViewById(R.id.tv_start);
        btn_run = view.findViewById(R.id.btn_runBtn);
        listview = view.findViewById(R.id.listview);

        // The adapter also receives row clicks, so opening a record is handled inside TwoAdapter
        // rather than here.
        twoAdapter = new TwoAdapter(getContext(),ls);
        listview.setAdapter(twoAdapter);

        listview.setOnItemClickListener(twoAdapter);

        // Gives every row one delete action, 90 dp wide converted to pixels (density 3 gives 270
        // px). If the fragment is detached, the menu is left empty.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                if (getActivity() == null) return;
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0, 0x40, 0x00)));

                deleteItem.setWidth((int)(90*getActivity().getResources().getDisplayMetrics().density));
                deleteItem.setIcon(R.drawable.icon_delete);

                menu.addMenuItem(deleteItem);
            }
        };

        listview.setMenuCreator(creator);
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only opens a confirmation; nothing is deleted until the dialog's right button is
                // pressed. Returning false lets the library close the swipe menu after the click.
                showDeleteDialog(position);
                return false;
            }
        });

        tv_temp = view.findViewById(R.id.tv_temp);
        tv_city = view.findViewById(R.id.tv_address);
        tv_temp_between = view.findViewById(R.id.tv_temp_between);
        setOnclick();
        return view;
    }

    /**
     * Sport code sent to RunningStudyActivity. The default of 1 matches the run tab, so starting
     * before any tab event sends the running code.
     */
    private int sportType = 1;
    /**
     * Label sent alongside sportType; tab events replace it with the selected tab's text.
     */
    private String type_name = "跑步";

    /**
     * Maps a tab's visible text back to a numeric sport code by comparing it with the same string
     * resources showView uses to create the tabs. Text matching none of them still updates
     * type_name but leaves sportType at its previous value.
     */
    private class OnTabSelectedListenerImpl implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // A tab without text changes neither field.
            if (tab.getText() == null) return;
            type_name = tab.getText().toString();
            if (tab.getText().equals(getResources().getString(R.string.start_run))) {
                sportType = 1;
            } else if (tab.getText().equals(getResources().getString(R.string.Swim))) {
                sportType = 2;
            } else if (tab.getText().equals(getResources().getString(R.string.start_ride))) {
                sportType = 3;
            } else if (tab.getText().equals(getResources().getString(R.string.start_fitness))) {
                sportType = 4;
            } else if (tab.getText().equals(getResources().getString(R.string.rope_skipping))) {
                sportType = 6;
            } else if (tab.getText().equals(getResources().getString(R.string.Play_ball))) {
                sportType = 7;
            } else if (tab.getText().equals(getResources().getString(R.string.strong_walking))) {
                sportType = 8;
            } else if (tab.getText().equals(getResources().getString(R.string.badminton))) {
                sportType = 9;
            } else if (tab.getText().equals(getResources().getString(R.string.football))) {
                sportType = 10;
            } else if (tab.getText().equals(getResources().getString(R.string.mountaineering))) {
                sportType = 11;
            } else if (tab.getText().equals(getResources().getString(R.string.table_tennis))) {
                sportType = 12;
            } else if (tab.getText().equals(getResources().getString(R.string.indoor_riding))) {
                sportType = 19;
            } else if (tab.getText().equals(getResources().getString(R.string.stepper))) {
                sportType = 20;
            } else if (tab.getText().equals(getResources().getString(R.string.rowing_machine))) {
                sportType = 21;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        /**
         * Repeats the mapping in onTabSelected exactly, so any new sport must be added to both
         * chains and to showView.
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (tab.getText() == null) return;
            type_name = tab.getText().toString();
            if (tab.getText().equals(getResources().getString(R.string.start_run))) {
                sportType = 1;
            } else if (tab.getText().equals(getResources().getString(R.string.Swim))) {
                sportType = 2;
            } else if (tab.getText().equals(getResources().getString(R.string.start_ride))) {
                sportType = 3;
            } else if (tab.getText().equals(getResources().getString(R.string.start_fitness))) {
                sportType = 4;
            } else if (tab.getText().equals(getResources().getString(R.string.rope_skipping))) {
                sportType = 6;
            } else if (tab.getText().equals(getResources().getString(R.string.Play_ball))) {
                sportType = 7;
            } else if (tab.getText().equals(getResources().getString(R.string.strong_walking))) {
                sportType = 8;
            } else if (tab.getText().equals(getResources().getString(R.string.badminton))) {
                sportType = 9;
            } else if (tab.getText().equals(getResources().getString(R.string.football))) {
                sportType = 10;
            } else if (tab.getText().equals(getResources().getString(R.string.mountaineering))) {
                sportType = 11;
            } else if (tab.getText().equals(getResources().getString(R.string.table_tennis))) {
                sportType = 12;
            } else if (tab.getText().equals(getResources().getString(R.string.indoor_riding))) {
                sportType = 19;
            } else if (tab.getText().equals(getResources().getString(R.string.stepper))) {
                sportType = 20;
            } else if (tab.getText().equals(getResources().getString(R.string.rowing_machine))) {
                sportType = 21;
            }
        }
    }

    /**
     * Wires the two start controls. showView makes only one of them visible at a time.
     */
    private void setOnclick(){
        btn_run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) return;
                // Starting a run requires a connected device; otherwise only a toast is shown.
                if (BleHandler.iscon) {
                    // If Tools.checkPermiss returns false, the click ends without a message from
                    // this code.
                    if (!Tools.checkPermiss(getActivity())) return;

                    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
                    // The first bracket holds whenever the two Play services checks agree, so in
                    // practice the country and Play services decide. An empty country, one naming
                    // China or a phone without Play services opens RunActivity, and any other
                    // country with Play services opens RunGoogleActivity.
                    String country = (String) SPUtils.get(getActivity(),"country","");
                    Intent intent;
                    if (((country != null && !"".equals(country)) || getString(R.string.lan).equals("cn")
                            ||  GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS
                            || status == ConnectionResult.SUCCESS
                            ) && (country == null ||  "".equals(country) || "中国".equals(country) || "中國".equals(country) || country.toLowerCase().contains("china") || status != ConnectionResult.SUCCESS )){

                        intent = new Intent(getContext(),RunActivity.class);
                    }else {

                        intent = new Intent(getContext(),RunGoogleActivity.class);
                    }
                    // Both run activities receive the same "from" value of 1.
                    intent.putExtra("from",1);

                    startActivity(intent);
                }else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_connect_the_device),Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever sportType and type_name the last tab event left, or the field
                // defaults if none fired.
                Intent intent = new Intent(getContext(), RunningStudyActivity.class);
                intent.putExtra("sportType", sportType);
                intent.putExtra("type_name", type_name);
                startActivity(intent);
            }
        });

    }

    /**
     * Row position captured when the dialog opens and read later when the delete button is
     * pressed.
     */
    private int delIndex = 0;

    /**
     * Builds a two-button confirmation. The left button only dismisses, and the right button
     * performs the deletion for the position stored in delIndex.
     */
    private void showDeleteDialog(int position){
        delIndex = position;
        new MDAlertDialog.Builder(getActivity())
                .setHeight(0.21f)
                .setWidth(0.7f)
                .setTitleVisible(true)
                .setTitleText(getString(R.string.prompt))
                .setTitleTextColor(R.color.black_light)
                .setContentText(getString(R.string.is_sdelete))
                .setContentTextColor(R.color.black_light)

                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonTextColor(R.color.gray)
                .setRightButtonText(getString(R.string.delete))
                .setRightButtonTextColor(R.color.black_light)
                .setTitleTextSize(16)
                .setContentTextSize(14)
                .setButtonTextSize(14)
                .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<MDAlertDialog>() {
                    @Override
                    public void clickLeftButton(MDAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(MDAlertDialog dialog, View view) {
                        // The stored detail record is deleted by its listUuid first, while the
                        // entry is still in ls to read it from.
                        Tools.delRunMsg(ls.get(delIndex).listUuid, getContext());
                        ls.remove(delIndex);
                        twoAdapter.notifyDataSetChanged();

                        // Persists the shortened list. Without this, the next onResume reload from
                        // Tools.getRunList would bring the deleted entry back.
                        Tools.saveRunList(ls,getContext());
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver listens for "intent.checked.info". Registration happens on the host
        // activity, which is also where onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.checked.info");
        if (getActivity() != null){
            getActivity().registerReceiver(receiver,intentFilter);
        }

        // Baseline unit for the change check in onResume.
        old_unit = Tools.readUnit(4,getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) return;

        // A "-" or "-/-" text means weather has not been filled yet, so a full fetch runs through
        // WeatherUtils. Otherwise, if only the unit setting changed, the stored values are
        // reformatted without fetching.
        if (("-".equals(tv_city.getText().toString()) || "-".equals(tv_temp.getText().toString()) || "-/-".equals(tv_temp_between.getText().toString()))){
            WeatherUtils.weatherFunction(getActivity(),tv_temp,tv_city,tv_temp_between);
        }else if (old_unit != Tools.readUnit(4,getActivity())){
            old_unit = Tools.readUnit(4,getActivity());
            freshWeather();
        }

        // Tabs are rebuilt on every resume so they match the current connection and product flags.
        showView();

        // The list is rebuilt from storage each time, so edits made elsewhere appear here. For
        // example, zero stored records show lay_no_data and hide the list, and three records hide
        // the placeholder and fill ls with those three.
        ls.clear();
        if (Tools.getRunList(getActivity()).size() !=0){
            lay_no_data.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            ls.addAll(Tools.getRunList(getActivity() ) );
        }else {
            lay_no_data.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
        twoAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the temperature texts from the strings "tmp", "tmp_min" and "tmp_max" stored
     * through SPUtils, each defaulting to "0". Unit 1 shows Fahrenheit; any other value shows the
     * stored Celsius strings unchanged. A missing value therefore shows as 32°F or 0℃.
     */
    private void freshWeather() {
        if (Tools.readUnit(4,getActivity()) == 1){
            if (tv_temp != null){
                // The stored Celsius string is converted with F = C * 1.8 + 32 and then truncated
                // toward zero. For example, 25 gives 77, 25.5 gives 77 (from 77.9) and -1 gives
                // 30 (from 30.2).
                tv_temp.setText( (int)((Float.parseFloat((String)SPUtils.get(getActivity(),"tmp","0"))*1.8f+32)) + "°F");
            }
            if (tv_temp_between != null) {
                // Minimum and maximum use the same conversion as the current temperature. Stored
                // 18 and 26 give "64°F/78°F".
                tv_temp_between.setText( (int)((Float.parseFloat((String)SPUtils.get(getActivity(),"tmp_min","0"))*1.8f+32)) + "°F/" + (int)((Float.parseFloat((String)SPUtils.get(getActivity(),"tmp_max","0"))*1.8f+32)) + "°F");
            }

        }else {
            if (tv_temp != null){
                tv_temp.setText( ( (String)SPUtils.get(getActivity(),"tmp","0") ) + "℃");
            }
            if (tv_temp_between != null) {
                tv_temp_between.setText( ( (String)SPUtils.get(getActivity(),"tmp_min","0") ) + "℃/" + ( (String)SPUtils.get(getActivity(),"tmp_max","0") ) + "℃");
            }
        }
    }

    /**
     * Tabs appear only when a device is connected and ProductUtil.isShowMoreSport allows more
     * sports. Each sport tab is then added in a fixed order if its product flag is on. If no tab
     * qualifies, the code falls through to the single run button, just as when disconnected.
     */
    public void showView() {
        if (getActivity() == null) return;

        if (BleHandler.iscon && ProductUtil.isShowMoreSport(getActivity())) {

            // Clearing first keeps repeated calls, from onResume and from the receiver, from
            // stacking duplicate tabs.
            tabLayout.removeAllTabs();
            if (ProductUtil.isShowRunning(getContext())) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.start_run)));
            }
            if (ProductUtil.isShowFitness(getContext()))
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.start_fitness)));

            if (ProductUtil.isShowRiding(getContext()))
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.start_ride)));

            if (ProductUtil.isShowRopeSkipping(getContext()))
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.rope_skipping)));

            if (ProductUtil.isShowBasketball(getContext()))
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.Play_ball)));

            if (ProductUtil.isShowSwimming(getContext()))
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.Swim)));

            if (ProductUtil.isShowWalking(getContext()))
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.strong_walking)));

            if (ProductUtil.isShowBadminton(getContext()))
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.badminton)));

            if (ProductUtil.isShowTennis(getContext()))
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.table_tennis)));

            if (ProductUtil.isShowFootball(getContext()))
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.football)));

            if (ProductUtil.isShowMountainClimbing(getContext()))
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.mountaineering)));

            if (ProductUtil.isShowRowingMachine(getContext()))
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.rowing_machine)));

            if (ProductUtil.isShowStepper(getContext()))
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.stepper)));

            if (ProductUtil.isShowIndoorRiding(getContext()))
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.indoor_riding)));

            // Up to four tabs share the width in fixed mode, and five or more scroll. For example,
            // 5 tabs switch to MODE_SCROLLABLE and 3 stay MODE_FIXED.
            if (tabLayout.getTabCount() > 0) {
                if (tabLayout.getTabCount() > 4) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }else {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
                tabLayout.setVisibility(View.VISIBLE);
                // With tabs shown, tv_start replaces btn_run, so the start goes to
                // RunningStudyActivity with the chosen sport.
                btn_run.setVisibility(View.GONE);
                tv_start.setVisibility(View.VISIBLE);
                return;
            }
        }

        // Reached when disconnected, when more sports are not allowed, or when no tab was added.
        tabLayout.setVisibility(View.GONE);
        tv_start.setVisibility(View.GONE);
        btn_run.setVisibility(View.VISIBLE);

    }


    /**
     * Any broadcast with the filtered action refreshes the tab row, so the controls follow
     * connection or product changes while the fragment is alive.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showView();
        }
    };

    /**
     * Unregisters in onDestroy rather than onDestroyView, pairing with the registration made once
     * per fragment instance in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null){
            getActivity().unregisterReceiver(receiver);
        }
    }
}
