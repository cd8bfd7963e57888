/*
 * Collects a student's name, grade and code number, packs them into one device command and queues
 * it for sending over Bluetooth LE. init wires the views and shows the stored device MAC address.
 * The button listener checks the three fields, builds the payload and header, and passes the
 * header to Tools.makeCRC16. It then sets a result callback on the shared MyBleService instance
 * before queuing the request. A zero result shows success and closes the screen; any other result
 * shows a failure message and leaves the form open.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.Tools;

import java.io.UnsupportedEncodingException;

public class StudentInfoActivity extends BaseActivity {


    private EditText ed_name;
    private EditText ed_grade;
    private EditText ed_code_number;
    private Button btn_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_info);
        init();
    }

    private void init() {
        changeTitle("设置信息");
        showBack();
        ed_name = findViewById(R.id.user_info_name);
        ed_grade = findViewById(R.id.user_info_gradle);
        ed_code_number = findViewById(R.id.user_info_code_number);
        TextView student_mac = findViewById(R.id.studeng_info_mac);
        student_mac.setText("MAC地址  " + Tools.readBleAddress(getApplicationContext()));
        btn_setting = findViewById(R.id.user_info_setting);
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw text is read without trimming, so a field holding only spaces passes the
                // empty check below.
                String name = ed_name.getEditableText().toString();
                String grade = ed_grade.getEditableText().toString();
                String code_number = ed_code_number.getEditableText().toString();
                // If any field is empty, only a toast is shown and nothing is queued.
                if (code_number.isEmpty() || grade.isEmpty() || name.isEmpty()) {
                    Toast.makeText(StudentInfoActivity.this, "数据不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The lengths below count UTF-8 bytes, not characters: a Chinese character
                        // takes three bytes, so a two-character name takes six.
                        byte[] name_bytes = name.getBytes("UTF-8");
                        byte[] grade_bytes = grade.getBytes("UTF-8");
                        byte[] code_number_bytes = code_number.getBytes("UTF-8");
                        // name, grade and code number, each followed by a zero byte
                        byte[] data = new byte[name_bytes.length + grade_bytes.length + code_number_bytes.length + 2 + 1];
                        // The offsets leave one gap after each field, and the new array starts
                        // zeroed, so the gaps and the last byte act as separators. For example,
                        // name "Li", grade "3" and code "42" give L i 0 3 0 4 2 0, which is eight
                        // bytes.
                        System.arraycopy(name_bytes, 0, data, 0, name_bytes.length);
                        System.arraycopy(grade_bytes, 0, data, name_bytes.length + 1, grade_bytes.length);
                        System.arraycopy(code_number_bytes, 0, data, name_bytes.length + grade_bytes.length + 2, code_number_bytes.length);

                        // command header; the length field includes the two CRC bytes
                        byte[] head = new byte[data.length + 4];
                        head[0] = 1;
                        head[1] = 30;
                        // In the example above, head is 12 bytes and len is 14, stored low byte
                        // first: head[2]=14, head[3]=0.
                        int len = head.length + 2;
                        head[2] = (byte) (len & 0xff);
                        head[3] = (byte) ((len >> 8) & 0xff);
                        System.arraycopy(data, 0, head, 4, head.length - 4);
                        byte[] req = Tools.makeCRC16(head);
                        // The callback is set on the shared service before the request is queued
                        // with pushQueue.
                        MyBleService.getInstance().setResultCallBack(new MyBleService.ResultCallBack() {
                            @Override
                            public void resultCallBack(int result) {
                                // A reply can arrive after the user has left the screen; showing a
                                // toast or finishing is skipped in that case.
                                if (isFinishing()) {
                                    return;
                                }
                                // Zero means the device accepted the data. Any other code keeps
                                // the form and its entries so the user can send again.
                                if (result == 0) {
                                    Toast.makeText(StudentInfoActivity.this, "设置成功!", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(StudentInfoActivity.this, "设置失败!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        MyBleService.getInstance().pushQueue(req);

                    } catch (UnsupportedEncodingException e) {
                        // On an encoding failure the stack trace is only printed and no request is
                        // queued.
                        e.printStackTrace();
                    }


                }
            }
        });
    }
}
