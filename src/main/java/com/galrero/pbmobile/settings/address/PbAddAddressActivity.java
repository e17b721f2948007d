/*
 * Screen for typing a server address by hand, with an IP field, one or two port fields and a
 * toggle, which it hands back to the calling screen as an activity result. The VIEW_TYPE extra
 * picks the mode: VIEW_HQ keeps both port rows, while VIEW_TRADE retitles the page with the trade
 * type name read from TRADE_TYPE_NUM, relabels the first port and hides the second. While typing,
 * afterTextChanged recolours the focused field, IP text against IPv4 and IPv6 rules and port text
 * against a digits-only rule. Confirm packs the three strings into an AddressBean marked ManualAdd
 * and returns it with result code 102; cancel closes without a result.
 */
package com.galrero.pbmobile.settings.address;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.conn.util.InetAddressUtils;

/**
 * 手动添加地址
 */
public class PbAddAddressActivity extends PbBaseActivity implements TextWatcher, View.OnClickListener {
    
    /**
     * Theme colour c_1_6 for text that passes its field's check, read once in resetResourceConfig.
     */
    private int validColor;
    
    /**
     * Theme colour c_1_8 for text that fails its field's check.
     */
    private int invalidColor;
    
    /**
     * 添加行情服务器站点标识
     */
    public static final String VIEW_HQ = "VIEW_TYPE1";
    
    /**
     * 添加交易服务器站点标识
     */
    public static final String VIEW_TRADE = "VIEW_TYPE2";
    
    /**
     * 添加的类型标识
     */
    public static final String VIEW_TYPE = "VIEW_TYPE";
    
    /**
     * 交易类型
     */
    public static final String TRADE_TYPE_NUM = "TRADE_TYPE";
    
    /**
     * 页面类型
     */
    private String viewType;
    
    //取消
    private TextView cancelView;
    
    //标题
    private TextView titleView;
    
    //port2的Layout
    private LinearLayout port2Line;
    
    //ip
    private EditText ipEdit;
    
    //port1edit
    private EditText port1Edit;
    
    //port2edit
    private EditText port2Edit;
    
    //CheckBox
    private ToggleButton selectedCheckBox;
    
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_activity_add_address);
        
        // Needs the layout inflated first; it also registers the text watchers, so input is only
        // checked once it has run.
        resetResourceConfig();
        registerNetworkChangeReceiver();
    }
    
    private void resetResourceConfig() {
        // A missing or unknown VIEW_TYPE keeps the default title and both port rows, and confirm
        // then neither returns a result nor closes the page.
        viewType = getIntent().getStringExtra(VIEW_TYPE);
        
        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        
        cancelView = findViewById(R.id.tv_public_head_right);
        cancelView.setText(R.string.IDS_QuXiao);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);
        
        findViewById(R.id.pb_btn_confirm).setOnClickListener(this);
        
        port2Line = findViewById(R.id.pb_add_site_port2_line);
        ipEdit = findViewById(R.id.pb_et_ip);
        port1Edit = findViewById(R.id.pb_et_port1);
        TextView port1 = findViewById(R.id.pb_tv_port1);
        port2Edit = findViewById(R.id.pb_et_port2);
        selectedCheckBox = findViewById(R.id.pb_cb);
        
        validColor = PbThemeManager.getInstance().getColorById("c_1_6");
        invalidColor = PbThemeManager.getInstance().getColorById("c_1_8");
        ipEdit.addTextChangedListener(this);
        port1Edit.addTextChangedListener(this);
        port2Edit.addTextChangedListener(this);
        
        if (VIEW_HQ.equals(viewType)) {
            titleView.setText(R.string.IDS_ADDHQServer);
        } else if (VIEW_TRADE.equals(viewType)) {
            String tradeTypeName = PbAddressUtils.getTradeTypeName(getIntent().getStringExtra(TRADE_TYPE_NUM));
            titleView.setText("添加".concat(tradeTypeName).concat("交易站点"));
            // Trade sites take a single port, so the second row is hidden and its text plays no
            // part in the empty check on confirm.
            port1.setText("端口");
            port2Line.setVisibility(View.GONE);
        }
    }
    
    private void registerNetworkChangeReceiver() {
        // Applies theme colours to the header, the divider and the three input fields, with hint
        // text in c_1_8 and typed text in c_1_6.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_add_site_line, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_add_site_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_right, "c_1_4");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(this, R.id.pb_et_ip, "c_1_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.pb_et_ip, "c_1_6");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(this, R.id.pb_et_port1, "c_1_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.pb_et_port1, "c_1_6");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(this, R.id.pb_et_port2, "c_1_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.pb_et_port2, "c_1_6");
    }
    
    /**
     * 确认添加，返回输入的站点数据
     */
    private void registerHQBroadCast() {
        PbAddressAdapter.AddressBean bean = new PbAddressAdapter.AddressBean();
        String ip = ipEdit.getText().toString();
        String port1 = port1Edit.getText().toString();
        String port2 = port2Edit.getText().toString();
        boolean selected = selectedCheckBox.isChecked();
        
        bean.ip = ip;
        bean.port1 = port1;
        bean.port2 = port2;
        bean.source = "ManualAdd";
        Intent intent = new Intent();
        intent.putExtra("SiteData", bean);
        intent.putExtra("Selected", selected);
        
        if (TextUtils.equals(VIEW_HQ, viewType)) {
            
            // HQ mode closes without a result only when all three fields are empty; any non-empty
            // field sends the bean back as typed, because the colour checks do not block
            // confirmation.
            if (TextUtils.isEmpty(ip) && TextUtils.isEmpty(port1) && TextUtils.isEmpty(port2)) {
                finish();
                return;
            }
            
            // The caller reads result code 102 with the extras SiteData, the bean, and Selected,
            // the toggle state.
            setResult(102, intent);
            finish();
            
        } else if (TextUtils.equals(VIEW_TRADE, viewType)) {
            // Trade mode looks only at ip and port1; both empty closes without a result.
            if (TextUtils.isEmpty(ip) && TextUtils.isEmpty(port1)) {
                finish();
                return;
            }
            setResult(102, intent);
            finish();
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        
        int vId = v.getId();
        if (vId == R.id.pb_btn_confirm) {
            registerHQBroadCast();
        } else if (vId == cancelView.getId()) {
            finish();
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    
    @Override
    public void afterTextChanged(Editable s) {
        // The Editable does not say which field changed, so the focused field is taken as the
        // source; the field edited last gets the new colour. Text set while no field is focused
        // (restored after a rotation) is left as it is.
        if (registerLimitReceiver() == null) {
            return;
        }
        if (ipEdit == registerLimitReceiver()) {
            if (!checkIP(s)) {
                ipEdit.setTextColor(invalidColor);
            } else {
                ipEdit.setTextColor(validColor);
            }
        } else {
            // Port fields: valid only when non-empty and made of digits, so "8080" passes while
            // "80a" and "" fail.
            if (isTopActivity(String.valueOf(s))) {
                registerLimitReceiver().setTextColor(validColor);
            } else {
                registerLimitReceiver().setTextColor(invalidColor);
            }
        }
    }
    
    /**
     * Returns whichever of the three fields holds focus, tested in the order port1, ip, port2, or
     * null when none does.
     */
    private EditText registerLimitReceiver() {
        if (port1Edit.isFocused()) {
            return port1Edit;
        } else if (ipEdit.isFocused()) {
            return ipEdit;
        } else if (port2Edit.isFocused()) {
            return port2Edit;
        }
        
        return null;
    }
    
    public boolean checkIP(CharSequence sequence) {
        String address = String.valueOf(sequence);
        // Accepts IPv4 dotted quads or IPv6 text as recognised by the HttpClient InetAddressUtils
        // helpers; host names such as "example.com" fail.
        return InetAddressUtils.isIPv4Address(address) || InetAddressUtils.isIPv6Address(address);
    }
    
    /**
     * The empty check is needed because the [0-9]* pattern also matches an empty string.
     */
    private boolean isTopActivity(String cmdString) {
        if (TextUtils.isEmpty(cmdString)) {
            return false;
        }

        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(cmdString);
        return m.matches();
    }
}
