/*
 * Binds a fixed-order list of settings rows. The row's position, not its title text, decides which
 * icon, detail text and visibility the row gets. getView inflates or reuses a row, resets the
 * views that every row shares and attaches a switch listener. It then hands the holder to
 * setFunction, whose switch on position shows or hides the row using ProductUtil checks, values
 * read through Tools and SharedPreferences, and fields of the hosting SetActivity. The context
 * must be a SetActivity, because the switch listener and rows 1 and 5 cast it to one.
 */
package com.zalderia.health.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.action.OnChangeListener;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.setting.SetActivity;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.SwitchButton;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局

    /**
     * Titles in display order; the index of each title, not its text, selects the case in
     * setFunction, so reordering this list changes which setting each title sits next to.
     */
    private List<String> list;
    /**
     * Passed with the "screenintensity" key when row 11 is bound. Row 11 sets it to 2 when the
     * connected device's name contains "E66" and to 1 for any other name. With no device or no
     * name, it keeps whatever an earlier bind left, starting from 1.
     */
    private int default_num=1;
    /**
     * Held as a plain Context but cast to SetActivity in several places, so creating this adapter
     * from any other context throws ClassCastException once those rows are bound or a switch is
     * toggled.
     */
    private Context context;
    public SetAdapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // A null list counts as empty here, but getItem and getView index the list directly, so
        // they expect it to be non-null.
        return list != null ? list.size() : 0;
    }

    public Object getItem(int arg0) {
        return this.list.get(arg0);
    }

    public long getItemId(int arg0) {
        // The id is the position, the same number setFunction switches on.
        return arg0;
    }

    @SuppressLint("DefaultLocale")
    public View getView(final int position, View convertView, ViewGroup parent) {
        SetViewHolder holderView;
        // Holder pattern: the child views are looked up once when a row is inflated and kept in
        // its tag, so a recycled convertView skips findViewById.
        if (convertView == null) {
            // 导入布局
            convertView = mInflater.inflate(R.layout.item_set, parent, false);
            // 当第一次使用此条目时创建holder
            holderView = new SetViewHolder();
            holderView.brader = convertView.findViewById(R.id.brader);
            holderView.imageView = convertView.findViewById(R.id.jiantou);
            holderView.switchButton = convertView.findViewById(R.id.switchButton);
            holderView.title = convertView.findViewById(R.id.title);
            holderView.contxt = convertView.findViewById(R.id.comtxt);
            holderView.skinColor = convertView.findViewById(R.id.iv_content);
            holderView.lay_item_set = convertView.findViewById(R.id.lay_item_set);
            holderView.img_icon = convertView.findViewById(R.id.img_icon);
            // 将holder绑定在view中
            convertView.setTag(holderView);
        } else {
            // 使用上次已经存在holder
            holderView = (SetViewHolder) convertView.getTag();
        }
        // Title, text color, detail text and skin image are reset on every bind because a recycled
        // view may still carry another position's values; rows whose case never writes contxt text
        // therefore show it empty.
        holderView.title.setText(list.get(position));
        holderView.title.setTextColor(Color.BLACK);
        holderView.contxt.setText("");
        holderView.skinColor.setVisibility(View.GONE);
        // A new listener replaces the old one on each bind, so a recycled switch does not act for
        // the row it came from. The switch's tag picks the action: tag "1" sends notification open
        // or close depending on state, and any other tag calls saveFw(state). Row 9 tags its
        // switch "9", so toggling there saves the raise-to-wake state.
        holderView.switchButton.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                if (sb.getTag().toString().equals("1")) {
                    if (state) {
                        ((SetActivity) context).sendNotopen();
                    } else {
                        ((SetActivity) context).sendNotclose();
                    }
                } else {
                    // 抬手亮屏开关
                    ((SetActivity) context).saveFw(state);
                }
            }
        });
        // Runs after the resets above so the per-row values set there win over them.
        setFunction(position, holderView);
        return convertView;
    }

    /**
     * Every case, including the default, sets lay_item_set's visibility, which is how a row is
     * shown or hidden while its list position stays. Rows 0 and 2 are the ones that make brader
     * visible, and row 9 is the one that makes the switch visible.
     */
    private void setFunction(final int position, SetViewHolder holder) {
        switch (position) {
            case 0:
                /***
                 * 表盘
                 */
                holder.brader.setVisibility(View.VISIBLE);
                // The dial row and the theme row share this check: dial shows when isShowDial is
                // true, theme only when it is false, so the two never appear together.
                if (ProductUtil.isShowDial(this.context)) {
                    holder.contxt.setVisibility(View.GONE);
                    holder.lay_item_set.setVisibility(View.VISIBLE);
                    holder.img_icon.setImageResource(R.drawable.icon_dial);
                    holder.switchButton.setVisibility(View.GONE);
                } else {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            case 1:
                /***
                 * 主题
                 */
                holder.brader.setVisibility(View.GONE);
                if (ProductUtil.isShowTheme(this.context) && !ProductUtil.isShowDial(this.context)) {
                    holder.lay_item_set.setVisibility(View.VISIBLE);
                    holder.contxt.setVisibility(View.VISIBLE);
                    holder.switchButton.setVisibility(View.GONE);
                    holder.img_icon.setImageResource(R.drawable.icon_theme);
                    // selectTheme is counted from zero, so 1 is added for display: selectTheme 0
                    // shows the Theme string followed by 1.
                    holder.contxt.setText(this.context.getString(R.string.Theme) + (((SetActivity) context).selectTheme + 1));
                } else {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            case 2:
                /***
                 * 消息推送
                 */
                holder.brader.setVisibility(View.VISIBLE);
                if (ProductUtil.isShowInformation(this.context)) {
                    holder.contxt.setVisibility(View.GONE);
                    holder.lay_item_set.setVisibility(View.VISIBLE);
                    holder.img_icon.setImageResource(R.drawable.icon_notifycation);
                    holder.switchButton.setVisibility(View.GONE);
                } else {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            case 3:
                /***
                 * 久坐提醒
                 */
                holder.brader.setVisibility(View.GONE);
                // Shows the reminder interval as detail text, read from JSON stored under
                // "longsit" in the "smartam" preferences; a missing value leaves the detail empty.
                if (ProductUtil.isShowLongSitting(this.context)) {
                    holder.lay_item_set.setVisibility(View.VISIBLE);
                    holder.switchButton.setVisibility(View.GONE);
                    holder.img_icon.setImageResource(R.drawable.icon_longsit);
                    holder.contxt.setVisibility(View.VISIBLE);
                    String longsit = this.context.getSharedPreferences("smartam", context.MODE_PRIVATE).getString("longsit", null);
                    if (longsit != null) {
                        try {
                            JSONObject objs = new JSONObject(longsit);
                            int remindGap = objs.getInt("remindGap");
                            // remindGap is multiplied by 15, so a stored 4 shows 60 followed by
                            // the minutes label. On a JSON error the detail stays empty from the
                            // reset in getView.
                            holder.contxt.setText((remindGap * 15) + this.context.getResources().getString(R.string.minz));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            case 4:
                /***
                 * 闹钟提醒
                 */
                holder.brader.setVisibility(View.GONE);
                holder.contxt.setVisibility(View.GONE);
                holder.lay_item_set.setVisibility(View.VISIBLE);
                holder.switchButton.setVisibility(View.GONE);
                holder.img_icon.setImageResource(R.drawable.icon_alarm);
                // The alarm row is first made visible and then hidden again when ProductUtil
                // reports zero alarms.
                if (ProductUtil.alarmCount(context) == 0) {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            case 5:
                /**自动检测心率**/
                holder.contxt.setVisibility(View.VISIBLE);
                // This row has no ProductUtil check, so it is shown whenever position 5 is bound.
                holder.lay_item_set.setVisibility(View.VISIBLE);
                holder.switchButton.setVisibility(View.GONE);
                holder.img_icon.setImageResource(R.drawable.icon_heart_self);
                holder.brader.setVisibility(View.GONE);
                // autoH 0 shows the close label; any other value shows the number with the minutes
                // label, so autoH 30 shows 30 followed by that label.
                if (((SetActivity) context).autoH == 0) {
                    holder.contxt.setText(context.getResources().getString(R.string.close));
                } else {
                    holder.contxt.setText(String.format("%d%s", ((SetActivity) context).autoH, context.getResources().getString(R.string.minz)));
                }
                break;
            case 6:
                /***
                 * 体温检测
                 */
                holder.brader.setVisibility(View.GONE);
                if (ProductUtil.isShowTemp(this.context)) {
                    holder.lay_item_set.setVisibility(View.VISIBLE);
                    holder.contxt.setVisibility(View.GONE);
                    holder.switchButton.setVisibility(View.GONE);
                    holder.img_icon.setImageResource(R.drawable.icon_temp);
                } else {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            case 7:
                /***
                 * 防丢
                 */
                holder.brader.setVisibility(View.GONE);
                holder.contxt.setVisibility(View.GONE);
                holder.lay_item_set.setVisibility(View.VISIBLE);
                holder.switchButton.setVisibility(View.GONE);
                holder.img_icon.setImageResource(R.drawable.icon_antilost);
                // Same pattern as the alarm row: made visible, then hidden when anti-lost is not
                // supported.
                if (!ProductUtil.isShowAntiLost(context)) {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            case 8:
                /***
                 * 心率预警
                 */
                holder.brader.setVisibility(View.GONE);
                if (ProductUtil.isShowHeartAlarm(this.context)) {
                    holder.lay_item_set.setVisibility(View.VISIBLE);
                    holder.contxt.setVisibility(View.VISIBLE);
                    holder.switchButton.setVisibility(View.GONE);
                    holder.img_icon.setImageResource(R.drawable.icon_heart_alarm);
                    // A value of 0 leaves the detail empty; any other value is shown as a plain
                    // number.
                    if (Tools.readDv(this.context) != 0) {
                        holder.contxt.setText(Tools.readDv(this.context) + "");
                    }
                } else {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            case 9:
                /***
                 * 抬手亮屏
                 */
                holder.brader.setVisibility(View.GONE);
                if (ProductUtil.isShowLiftBright(this.context)) {
                    holder.lay_item_set.setVisibility(View.VISIBLE);
                    holder.contxt.setVisibility(View.VISIBLE);
                    // The tag holds the position as text, "9", which the listener in getView
                    // compares with "1" to choose saveFw over the notification calls.
                    holder.switchButton.setTag(position + "");
                    holder.switchButton.setVisibility(View.VISIBLE);
                    // The switch starts in the state read from Tools.readFw.
                    holder.switchButton.setmSwitchOn(Tools.readFw(context));
                    holder.img_icon.setImageResource(R.drawable.icon_bright);
                } else {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            case 10:
                /***
                 * 心电位置
                 */
                holder.brader.setVisibility(View.GONE);
                if (ProductUtil.isShowECG(this.context)) {
                    holder.lay_item_set.setVisibility(View.VISIBLE);
                    holder.contxt.setVisibility(View.VISIBLE);
                    holder.switchButton.setVisibility(View.GONE);
                    holder.img_icon.setImageResource(R.drawable.icon_wearposition);
                    // 0 shows left hand; every other value shows right hand.
                    if (Tools.readHan(this.context) == 0) {
                        holder.contxt.setText(this.context.getString(R.string.left_hand));
                    } else {
                        holder.contxt.setText(this.context.getString(R.string.right_hand));
                    }
                } else {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            case 11:
                /***
                 * 屏幕亮度
                 */
                holder.brader.setVisibility(View.GONE);
                holder.contxt.setVisibility(View.VISIBLE);
                holder.lay_item_set.setVisibility(View.VISIBLE);
                holder.switchButton.setVisibility(View.GONE);
                holder.img_icon.setImageResource(R.drawable.icon_bright_screen);
                // Both the device and its name are checked before calling contains, and
                // default_num changes only when both are present.
                if (BleHandler.getInstance(context).myDevice != null && BleHandler.getInstance(context).myDevice.getName() != null) {
                    if (BleHandler.getInstance(context).myDevice.getName().contains("E66")) {
                        default_num = 2;
                    } else {
                        default_num = 1;
                    }
                }
                // Stored levels map 0 to low, 1 to middle, 2 to high and -1 to not set; any other
                // value leaves the detail empty.
                switch (Tools.readInt("screenintensity", context, default_num)) {
                    case 0:
                        holder.contxt.setText(this.context.getString(R.string.screen_intensity_low));
                        break;
                    case 1:
                        holder.contxt.setText(this.context.getString(R.string.screen_intensity_middle));
                        break;
                    case 2:
                        holder.contxt.setText(this.context.getString(R.string.screen_intensity_high));
                        break;
                    case -1:
                        holder.contxt.setText(this.context.getString(R.string._notset));
                        break;
                }

                break;
            case 12:
                /***
                 * 勿扰模式
                 */
                holder.brader.setVisibility(View.GONE);
                if (ProductUtil.isShowNotitoggle(this.context)) {
                    holder.lay_item_set.setVisibility(View.VISIBLE);
                    holder.contxt.setVisibility(View.GONE);
                    holder.switchButton.setVisibility(View.GONE);
                    holder.img_icon.setImageResource(R.drawable.icon_disturb);
                } else {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            case 13:
                /***
                 * 恢复出厂设置
                 */
                holder.brader.setVisibility(View.GONE);
                if (ProductUtil.isShowFactorySetting(this.context)) {
                    holder.lay_item_set.setVisibility(View.VISIBLE);
                    holder.contxt.setVisibility(View.GONE);
                    holder.switchButton.setVisibility(View.GONE);
                    holder.img_icon.setImageResource(R.drawable.icon_reset);
                } else {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            case 14:
                /***
                 * 关于我们
                 */
                holder.brader.setVisibility(View.GONE);
                if (ProductUtil.isShowSetInfo(this.context)) {
                    holder.lay_item_set.setVisibility(View.VISIBLE);
                    holder.contxt.setVisibility(View.GONE);
                    holder.switchButton.setVisibility(View.GONE);
                    holder.img_icon.setImageResource(R.drawable.icon_aboutus);
                } else {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                holder.switchButton.setVisibility(View.GONE);
                break;
            case 15:
                /***
                 * 远程拍照
                 */
                holder.brader.setVisibility(View.GONE);
                if (ProductUtil.isShowTakePhoto(this.context)) {
                    holder.lay_item_set.setVisibility(View.VISIBLE);
                    holder.contxt.setVisibility(View.GONE);
                    holder.switchButton.setVisibility(View.GONE);
                    holder.img_icon.setImageResource(R.drawable.icon_take_photo);
                } else {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            case 16:
                /***
                 * 女性生理周期
                 */
                holder.brader.setVisibility(View.GONE);
                // Shown only when the product supports it and Tools.readSex returns 1.
                if (ProductUtil.isShowFemalePhysiologicalCycle(this.context) && Tools.readSex(this.context) == 1) {
                    holder.lay_item_set.setVisibility(View.VISIBLE);
                    holder.contxt.setVisibility(View.GONE);
                    holder.switchButton.setVisibility(View.GONE);
                    holder.img_icon.setImageResource(R.drawable.icon_female_cycle);
                } else {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            case 17:
                 /***
                 * 常用联系人
                 */
                holder.brader.setVisibility(View.GONE);
                if (ProductUtil.isShowContacts(this.context)) {
                    holder.lay_item_set.setVisibility(View.VISIBLE);
                    holder.contxt.setVisibility(View.GONE);
                    holder.switchButton.setVisibility(View.GONE);
                    holder.img_icon.setImageResource(R.drawable.icon_contacts);
                } else {
                    holder.lay_item_set.setVisibility(View.GONE);
                }
                break;
            default:
                // Positions past 17 still get a view, but it is hidden.
                holder.lay_item_set.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    /**
     * Holds one row's child views; created in getView and kept as that row's tag.
     */
    public static class SetViewHolder {
        TextView title;
        ImageView imageView;
        SwitchButton switchButton;
        TextView contxt;
        View brader;
        ImageView skinColor;
        LinearLayout lay_item_set;
        ImageView img_icon;
    }
}
