/*
 * Binds each electrocardiogram record to an item_heart_list row, showing its time formatted by
 * Tools.transformDate and registering the row's two buttons so that their taps reach the
 * activity's onItemChildClick.
 */
package com.zalderia.health.care;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalderia.health.R;
import com.zalderia.health.model.ElectrocardiogramListBean;
import com.zalderia.health.tools.Tools;

public class ElectrocardiogramRecordAdapter extends BaseQuickAdapter<ElectrocardiogramListBean.DataBean.Data, BaseViewHolder> {

    ElectrocardiogramRecordAdapter() {
        super(R.layout.item_heart_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ElectrocardiogramListBean.DataBean.Data item) {
        // A null item leaves the row's views as they were.
        if(item!=null){
            helper.setText(R.id.title, Tools.transformDate(item.time));
            helper.addOnClickListener(R.id.tv_jilu,R.id.tv_jiance);
        }
    }
}
