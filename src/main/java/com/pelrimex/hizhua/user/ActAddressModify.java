/*
 * Lets the user edit one mailing address and save it to the server. onCreate binds views and fills
 * the region wheel from a bundled asset. onResume fetches the address only while none is held, and
 * receiveMessage sends each response to its handler by message code. mMailingAddress is the state
 * they share: it stays null until a fetch succeeds. While it is null, wheel picks are dropped and
 * saving is refused. clickBtOperate checks each typed field, copies the fields into the held
 * address and sends it.
 */
package com.pelrimex.hizhua.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.util.FileUtils;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.PhoneChecker;
import com.xy.lib.util.StringUtils;
import com.xy.lib.info.RequestResult;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.AddressDtailsEntity;
import com.pelrimex.info.MailingAddress;
import com.pelrimex.view.ChooseAddressWheel;

public class ActAddressModify extends BaseActivity implements View.OnClickListener, ChooseAddressWheel.OnAddressChangeListener {
	
	/**
	 * Both codes are above 10000, which is what makes receiveMessage treat the message object as a
	 * RequestResult.
	 */
	private final int Msg_SaveUserAddress = 10001;
	private final int Msg_GetUserAddress = 10002;
	
	@BindView(R.id.et_name)
	EditText et_name;
	@BindView(R.id.et_phone)
	EditText et_phone;
	
	@BindView(R.id.tv_address)
	TextView tv_address;
	@BindView(R.id.et_detail)
	EditText et_detail;
	
	/**
	 * Null until handleGetUserAddress succeeds; if the response data does not parse, it becomes an
	 * empty MailingAddress instead.
	 */
	MailingAddress mMailingAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mailing_address);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Fetches only while no address is held. Later resumes redraw from the held copy, after
		// taking the typed fields into it, so edits and wheel picks made before leaving are kept.
		if(mMailingAddress == null){
			requestMailingAddress();
		}else{
			mMailingAddress.setContactName(et_name.getText().toString());
			mMailingAddress.setContactPhone(et_phone.getText().toString());
			mMailingAddress.setDetailAddress(et_detail.getText().toString());
			updateView();
		}
		super.onResume();
	}
	
	private void init(){
		
		ButterKnife.bind(this);

		initTopBar(R.string.t_address_modify);
		
		initWheel();
		
		findViewById(R.id.tv_address).setOnClickListener(this);
		
		// If the asset cannot be read or parsed, no provinces are given to the wheel, so choosing
		// a region offers nothing.
		AddressDtailsEntity addressDtail = JsonUtils.parseObject(FileUtils.readAssetAsString(this, "address.txt"), AddressDtailsEntity.class);//创建地址解析实体类
		if (addressDtail != null) {
			chooseAddressWheel.setProvince(addressDtail.Province);
		}
		
	}
	
	private void updateView(){
		
		// Skipped before the first successful fetch, leaving the fields as they are.
		if(mMailingAddress == null) return;
		
		et_name.setText(mMailingAddress.getContactName());
		et_phone.setText(mMailingAddress.getContactPhone());
		
		et_detail.setText(mMailingAddress.getDetailAddress());
		
		// The label is built from whichever parts are non-null: province "A", city "B" and
		// district null give "A B ". All three null gives "", which isBlank turns into the
		// tap-to-choose prompt.
		String address = "";
		if(mMailingAddress.getProvince() != null) address += mMailingAddress.getProvince() + " ";
		if(mMailingAddress.getCity() != null) address += mMailingAddress.getCity() + " ";
		if(mMailingAddress.getDistrict() != null) address += mMailingAddress.getDistrict();
		
		if(StringUtils.isBlank(address)){
			address = "点击选择地址";
		}
		
		tv_address.setText(address);
		
	}
	
	private void requestMailingAddress(){
		showProgressDialog();
		getRequest().getUserAddress(Msg_GetUserAddress);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.tv_address:
			chooseAddressWheel.show(view);
			break;
		default:
			showToast(R.string.please_expect);
			break;
		}
	}


	@OnClick(R.id.bt_operate)
	public void clickBtOperate(View v){

		String name = ViewUtil.getText(et_name);
		// Names shorter than two characters are rejected, for example "A".
		if(StringUtils.isBlank(name) || name.length() < 2){
			showDialogTips("请输入收货人姓名！");
			return;
		}
		if(StringUtils.containsInvalidChar(name)){
			showDialogTips(ResourceUtil.formatString(R.string.error_cannot_emoji, new Object[]{"收货人姓名"}));
			return;
		}

		String phone = ViewUtil.getText(et_phone);
		// Numbers shorter than eight characters are rejected here, before the stricter
		// PhoneChecker test.
		if(StringUtils.isBlank(phone) || phone.length() < 8){
			showDialogTips("请输入联系电话！");
			return;
		}
		if(!PhoneChecker.getInstance().isValidPhone(phone)) {
			showDialogTips(R.string.msg_input_right_phone);
			return;
		}

		String detail = ViewUtil.getText(et_detail);
		if(StringUtils.isBlank(detail)){
			showDialogTips("请输入详细地址！");
			return;
		}
		if(StringUtils.containsInvalidChar(detail)){
			showDialogTips(ResourceUtil.formatString(R.string.error_cannot_emoji, new Object[]{"地址"}));
			return;
		}

		// Reached when the fetch failed or has not returned yet, since the address object only
		// exists after a successful response.
		if(mMailingAddress == null){
			showDialogTips(R.string.error_app);
			return;
		}
		// Province, city and district must all be non-blank, which in practice means a full wheel
		// pick or values returned by the fetch.
		if(StringUtils.isBlank(mMailingAddress.getProvince()) || StringUtils.isBlank(mMailingAddress.getCity()) || StringUtils.isBlank(mMailingAddress.getDistrict())){
			showDialogTips("请选择省市区！");
			return;
		}

		// Typed fields are copied again once every check passes. Region fields were already set by
		// onAddressChange.
		mMailingAddress.setContactName(name);
		mMailingAddress.setContactPhone(phone);
		mMailingAddress.setDetailAddress(detail);


		// The reply comes back through receiveMessage with code Msg_SaveUserAddress.
		getRequest().saveUserAddress(Msg_SaveUserAddress, mMailingAddress);
		
	}
	
	@Override
	protected void receiveMessage(Message msg) {
		RequestResult result = null;
		// Only request codes carry a RequestResult. Every open dialog, including the progress
		// dialog, is closed, and a non-200 HTTP status ends handling before the specific handler
		// runs.
		if (msg.what > 10000) {
			result = (RequestResult) msg.obj;
			closeAllDialog();
			if (result.httpStatus != 200) {
				showToast(R.string.bad_request);
				return;
			}
		}
		switch (msg.what) {
		case Msg_SaveUserAddress:
			handleSaveUserAddress(result);
			break;
		case Msg_GetUserAddress:
			handleGetUserAddress(result);
			break;
		default:
			break;
		}
	}

	private void handleSaveUserAddress(RequestResult result){
		if(result.isOk()){
			showToast(R.string.tip_modify_success);
			// The screen closes only after a successful save; on failure the user stays with their
			// edits.
			finish();
		}else{
			showDialogTips(result.toErrorStr());
		}
	}
	
	private void handleGetUserAddress(RequestResult result){
		if(result.isOk()){
			mMailingAddress = JsonUtils.parseObject(result.data, MailingAddress.class);
			// An empty address is created so wheel picks and saving still work when the server has
			// no address stored.
			if(mMailingAddress == null) mMailingAddress = new MailingAddress();
			updateView();
		}else{
			// mMailingAddress stays null here, so saving is refused and the next onResume fetches
			// again.
			showDialogTips("获取邮寄地址失败！" + result.toErrorStr());
		}
	}

	/**
	 * Created in initWheel, which init calls before setProvince uses this field.
	 */
	private ChooseAddressWheel chooseAddressWheel = null;
	private void initWheel(){
		chooseAddressWheel = new ChooseAddressWheel(this);
		chooseAddressWheel.setOnAddressChangeListener(this);
	}

	@Override
	public void onAddressChange(String province, String city, String district) {
		log(province + " " + city + " " + district);
		// Picks made before the address has loaded are logged but neither shown nor stored.
		if(mMailingAddress == null) return;
		tv_address.setText(province + " " + city + " " + district);
		mMailingAddress.setProvince(province);
		mMailingAddress.setCity(city);
		mMailingAddress.setDistrict(district);
	}
}
