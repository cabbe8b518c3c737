/*
 * Lets the user edit a mailing address and save it to the server: contact name, phone, a detail
 * line, and a province/city/district picked from a wheel. The address object comes from the
 * app-wide cache when present; otherwise it is fetched, and the form is filled once the reply
 * arrives. Requests are sent with a message id, and their results come back through
 * receiveMessage, which routes them to the matching handler. The wheel callback writes the picked
 * region into the same address object that the save button checks and serializes, so the form and
 * that object must stay in step.
 */
package com.pelrimex.hizhua;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.pelrimex.util.FileUtil;
import com.pelrimex.util.JsonUtil2;
import com.pelrimex.util.ResourceUtil;
import com.pelrimex.util.StringUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.AddressDtailsEntity;
import com.pelrimex.info.MailingAddress;
import com.pelrimex.info.RequestResult;
import com.pelrimex.view.ChooseAddressWheel;

/**
 * 修改邮寄地址
 */
public class AddressModifyActivity extends BaseActivity implements View.OnClickListener,
		ChooseAddressWheel.OnAddressChangeListener {

	/**
	 * Ids are 10001 and 10002. Both are above 10000, which receiveMessage uses to tell network
	 * replies from other messages.
	 */
	private final int Msg_SaveUserAddress = 1_0001;
	private final int Msg_GetUserAddress = Msg_SaveUserAddress + 1;

	@BindView(R.id.et_name) EditText et_name;
	@BindView(R.id.et_phone) EditText et_phone;
	@BindView(R.id.tv_address) TextView tv_address;
	@BindView(R.id.et_detail) EditText et_detail;

	/**
	 * The address being edited stays null until it is loaded from the app cache or the server.
	 * Region picks and saving act on it only once it is set.
	 */
	MailingAddress mMailingAddress;
	private ChooseAddressWheel chooseAddressWheel = null;

	@Override
	protected void receiveMessage(Message msg) {
		RequestResult result = null;
		// Any id over 10000 carries a RequestResult. A non-200 HTTP status stops here with a
		// toast, so the handlers only see completed responses.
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
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mailing_address);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		this.initTopBarBack(ResourceUtil.getString(R.string.tittle_address_modify));
		this.mMailingAddress = getApp().getMailingAddress();
		// Binding must come before updateView, which reads the bound fields.
		ButterKnife.bind(this);

		// The wheel is created before setDefaultProvince below, because the field is null until
		// then.
		initWheel();
		this.findViewById(R.id.tv_address).setOnClickListener(this);
		String txt = FileUtil.readAssetFile(this, "address.txt");
		AddressDtailsEntity addressDtailsEntity = JSON.parseObject(txt, AddressDtailsEntity.class);
		// Region data is read from a bundled asset. If parsing yields null, the wheel gets no
		// default province.
		if (addressDtailsEntity != null) {
			chooseAddressWheel.setDefaultProvince(addressDtailsEntity.Province);
		}

		if (this.mMailingAddress == null) {
			this.requestMailingAddress();
		} else {
			this.updateView();
		}
	}

	private void updateView() {
		this.et_name.setText(this.mMailingAddress.getContactName());
		this.et_phone.setText(this.mMailingAddress.getContactPhone());
		this.et_detail.setText(this.mMailingAddress.getDetailAddress());

		// Joins the non-null parts with spaces. For example, province P, city C and a null
		// district give "P C ". If all three are null the string stays empty, and the prompt is
		// shown instead.
		String address = "";
		if (this.mMailingAddress.getProvince() != null) {
			address += this.mMailingAddress.getProvince() + " ";
		}
		if (this.mMailingAddress.getCity() != null) {
			address += this.mMailingAddress.getCity() + " ";
		}
		if (this.mMailingAddress.getDistrict() != null) {
			address += this.mMailingAddress.getDistrict();
		}
		if (StringUtil.isBlank(address)) {
			this.tv_address.setText("点击选择地址");
		} else {
			this.tv_address.setText(address);
		}
	}

	private void requestMailingAddress() {
		this.showProgressDialog();
		this.getRequest().getUserAddress(Msg_GetUserAddress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_address:
				this.chooseAddressWheel.showWheel(v);
				break;
			default:
				showToast(R.string.please_expect);
				break;
		}
	}

	@OnClick(R.id.bt_operate)
	public void clickBtOperate(View v) {
		String name = UserManager.getText(this.et_name);
		// Checks run in order and stop at the first failure: a name of at least 2 chars, a phone
		// of at least 8 chars that also passes isPhoneNumber, a non-blank detail line, then a
		// picked province, city and district.
		if (StringUtil.isBlank(name) || name.length() < 2) {
			this.showDialogTips("请输入收货人姓名！");
			return;
		}
		String phone = UserManager.getText(this.et_phone);
		if (StringUtil.isBlank(phone) || phone.length() < 8) {
			this.showDialogTips("请输入联系电话！");
			return;
		} else if (!UserManager.isPhoneNumber(phone)) {
			this.showDialogTips(R.string.msg_input_right_phone);
			return;
		}
		String address = UserManager.getText(this.et_detail);
		if (StringUtil.isBlank(address)) {
			this.showDialogTips("请输入详细地址！");
			return;
		}
		if (this.mMailingAddress == null) {
			this.showDialogTips(R.string.error_app);
			return;
		} else if (StringUtil.isBlank(this.mMailingAddress.getProvince())
				|| StringUtil.isBlank(this.mMailingAddress.getCity())
				|| StringUtil.isBlank(this.mMailingAddress.getDistrict())) {
			this.showDialogTips("请选择省市区！");
			return;
		}

		// The form values are copied into the shared object only after every check passes. The
		// object is then serialized to JSON and posted.
		this.mMailingAddress.setContactName(name);
		this.mMailingAddress.setContactPhone(phone);
		this.mMailingAddress.setDetailAddress(address);
		// 保存地址
		String param = JsonUtil2.toJson(this.mMailingAddress);
		this.getRequest().saveUserAddress(Msg_SaveUserAddress, param);
	}

	private void handleSaveUserAddress(RequestResult result) {
		// Status 200 closes the screen. Any other status keeps it open and shows the server's
		// error text.
		if (result.status == 200) {
			this.finish();
		} else {
			this.showDialogTips(result.toErrorStr());
		}
	}

	private void handleGetUserAddress(RequestResult result) {
		if (result == null) {
			this.showDialogTips(R.string.error_common_bad_request);
			return;
		}
		if (result.status == 200) {
			// A reply body that parses to null becomes an empty address, so updateView and later
			// edits have an object to work on.
			this.mMailingAddress = JSON.parseObject(result.data, MailingAddress.class);
			if (this.mMailingAddress == null) this.mMailingAddress = new MailingAddress();
			updateView();
		} else {
			this.showDialogTips("获取邮寄地址失败！" + result.toErrorStr());
		}

	}

	private void initWheel() {
		this.chooseAddressWheel = new ChooseAddressWheel(this);
		this.chooseAddressWheel.setOnAddressChangeListener(this);
	}

	@Override
	public void onAddressChange(String province, String city, String district) {
		log(province + " " + city + " " + district);
		// A pick made before the address has loaded is ignored, and both the label and the object
		// stay unchanged.
		if (this.mMailingAddress != null) {
			this.tv_address.setText(province + " " + city + " " + district);
			this.mMailingAddress.setProvince(province);
			this.mMailingAddress.setCity(city);
			this.mMailingAddress.setDistrict(district);
		}
	}
}
