/*
 * Shows a fixed list of help topics and opens the chosen topic's web page in AIWebActivity. Each
 * topic pairs a title string with a page address built from BaseUrl, a topic folder, a file prefix
 * and the R.string.lan value. onCreate runs initView, initData and setListener in that order: the
 * list view must be found before initData sets its adapter, and beans must exist before a row can
 * be tapped.
 */
package com.zalderia.health.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.adapter.HelpAdapter;
import com.zalderia.health.aidiagnosis.AIWebActivity;
import com.zalderia.health.bean.HelpBean;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {

    /**
     * Common prefix of every help page address; changing it moves all topics together.
     */
    private static final String BaseUrl="http://help.example:8080/app/help/";

    private ListView listview;
    /**
     * Read by both the adapter and the click listener; a row's position is its index in this list.
     */
    private List<HelpBean> beans;
    private HelpAdapter helpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
        initData();
        setListener();

    }

    private void initView() {
        listview=findViewById(R.id.listview);

    }

    private void initData() {
        changeTitle(getString(R.string.help_bar));
        showBack();
        if(NetTools.isMecare()){
            ImmersionBar.with(this)
                    .statusBarDarkFont(true,0.2f)
                    .navigationBarDarkIcon(true,0.2f)
                    .init();

        }else {
            Tools.setBarColor(this,findViewById(R.id.view));
        }
        // Has to run before the adapter is built, because the adapter is given this same list.
        addBean();
        helpAdapter=new HelpAdapter(this,beans);
        listview.setAdapter(helpAdapter);
    }

    /**
     * Builds ten topics in display order. Each address follows the pattern BaseUrl + folder + "/"
     * + prefix + "_" + lan + ".html"; for example, with a lan value of "en" the first topic ends
     * in "register/register_en.html". Every entry gets id 1, so id does not tell entries apart.
     */
    private void addBean() {
        beans=new ArrayList<>();
        HelpBean helpBean = new HelpBean();
        helpBean.id=1;
        helpBean.name=getString(R.string.help_about_register);

        // The lan string resource is looked up per locale, so the page language follows the app's
        // resources.
        helpBean.url=BaseUrl+ "register/register_"+getString(R.string.lan)+".html";
        beans.add(helpBean);

        HelpBean helpBean0 = new HelpBean();
        helpBean0.id=1;
        helpBean0.name=getString(R.string.help_about_search);

        helpBean0.url=BaseUrl+ "search/search_"+getString(R.string.lan)+".html";
        beans.add(helpBean0);

        HelpBean helpBean1 = new HelpBean();
        helpBean1.id=1;
        helpBean1.name=getString(R.string.help_about_connect);
        helpBean1.url=BaseUrl+ "connection/connection_"+getString(R.string.lan)+".html";
        beans.add(helpBean1);


        HelpBean helpBean2 = new HelpBean();
        helpBean2.id=1;
        helpBean2.name=getString(R.string.help_about_app_kill);
        helpBean2.url=BaseUrl+ "app_kill/app_kill_"+getString(R.string.lan)+".html";
        beans.add(helpBean2);

        HelpBean helpBean3 = new HelpBean();
        helpBean3.id=1;
        helpBean3.name=getString(R.string.help_about_message);
        helpBean3.url=BaseUrl+ "send_message/send_message_"+getString(R.string.lan)+".html";
        beans.add(helpBean3);

        HelpBean helpBean4 = new HelpBean();
        helpBean4.id=1;
        helpBean4.name=getString(R.string.help_about_test);
        helpBean4.url=BaseUrl+ "test_accurate/test_accurate_"+getString(R.string.lan)+".html";
        beans.add(helpBean4);

        HelpBean helpBean5 = new HelpBean();
        helpBean5.id=1;
        helpBean5.name=getString(R.string.help_about_weather);
        helpBean5.url=BaseUrl+ "weather/weather_"+getString(R.string.lan)+".html";
        beans.add(helpBean5);

        HelpBean helpBean6 = new HelpBean();
        helpBean6.id=1;
        helpBean6.name=getString(R.string.help_about_step);
        helpBean6.url=BaseUrl+ "pedometer/pedometer_"+getString(R.string.lan)+".html";
        beans.add(helpBean6);

        HelpBean helpBean7 = new HelpBean();
        helpBean7.id=1;
        helpBean7.name=getString(R.string.help_about_power);
        helpBean7.url=BaseUrl+ "power/power_"+getString(R.string.lan)+".html";
        beans.add(helpBean7);

        HelpBean helpBean8 = new HelpBean();
        helpBean8.id=1;
        helpBean8.name=getString(R.string.help_about_wear);
        helpBean8.url=BaseUrl+ "wear/wear_"+getString(R.string.lan)+".html";
        beans.add(helpBean8);

        HelpBean helpBean90 = new HelpBean();
        helpBean90.id=1;
        helpBean90.name=getString(R.string.help_about_other);
        helpBean90.url=BaseUrl+ "other/other_"+getString(R.string.lan)+".html";
        beans.add(helpBean90);

    }
    private void setListener() {
        // position indexes beans directly, which works because the adapter shows exactly this list
        // in this order with no extra rows.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the topic's title and page address as the "title" and "url" extras.
                Intent intent=new Intent(HelpActivity.this, AIWebActivity.class);
                intent.putExtra("title",beans.get(position).name);
                intent.putExtra("url",beans.get(position).url);
                startActivity(intent);
            }
        });
    }
}
