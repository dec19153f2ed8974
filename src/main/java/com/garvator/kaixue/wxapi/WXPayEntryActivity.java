/*
 * Shows the outcome of a WeChat payment: the SDK handle created in onCreate parses the launching
 * or re-delivered intent and calls back onResp. onResp sets the result title and text, and on
 * success sends a broadcast that carries ERR_OK. The activity also registers a local receiver for
 * an order action, which reads the out_trade_no extra and then unregisters itself.
 */
package com.garvator.kaixue.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garvator.kaixue.R;
import com.garvator.kaixue.Utils.StatusBar;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果通过回调返回
 *
 * 将支付结果 广播出去
 * 在 广播接收器收到广播时拿到 数据
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private TextView textView;
	private TextView content;
	private Button button;
	String TAG="CheckoutCounter";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payresult);
		// handleIntent reads the payment result from the intent and calls back onReq or onResp on
		// this activity.
		api = WXAPIFactory.createWXAPI(this,null,false);
		// onResp can run inside this call, before initView on the next line has run.
		api.handleIntent(getIntent(), this);
		initView();
		receiveBroadcast();
	}
	private void initView(){
		StatusBar statusBar=new StatusBar();
		statusBar.setDarkStatusIcon(this,true);

		// These views are looked up again on each initView call, so onResp can call initView and
		// find them whichever callback comes first.
		textView=findViewById(R.id.Text);
		content=findViewById(R.id.bottonSheetContent);
		button=findViewById(R.id.paylist);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button only leaves this screen through the normal back behaviour.
				onBackPressed();

			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent instead of the one that
		// first launched the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Calling initView here fills the view fields even when onResp fires from onCreate before
		// its own initView call.
		initView();
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Log.d(TAG, "微信支付回调结果" + resp.errCode);
			// ERR_OK means paid, ERR_COMM an error, ERR_USER_CANCEL cancelled by the user. Any other
			// code leaves the layout's default text.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				textView.setText("支付成功");
				content.setText("我们将马上为您安排发货,可到[我的订单]查看最新动态");
				// Only a successful payment is broadcast, and it carries ERR_OK.
				Intent in0=new Intent("com.garvator.kaixue.payresult");
				in0.putExtra("errCode",BaseResp.ErrCode.ERR_OK);
				// This uses Context.sendBroadcast, not the LocalBroadcastManager that
				// receiveBroadcast registers with.
				sendBroadcast(in0);
			}else if(resp.errCode==BaseResp.ErrCode.ERR_COMM){
				textView.setText("系统错误,请稍后再试");
			}else if(resp.errCode==BaseResp.ErrCode.ERR_USER_CANCEL){
				textView.setText("支付失败,您已取消支付");
			}

		}
	}
	LocalBroadcastManager broadcastManager;
	/**
	 * The receiver removes itself after its first broadcast, so each registration handles one
	 * order broadcast.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("O收到广播");
			// The cast is null when the extra is absent.
			String string = (String) intent.getSerializableExtra("out_trade_no");
			broadcastManager.unregisterReceiver( this);
			System.out.println("O收到广播"+string);
		}
	};

	public void receiveBroadcast() {
		System.out.println("准备接收广播");
		// The receiver is registered with the app-local manager, so it only gets broadcasts sent
		// through LocalBroadcastManager.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garvator.kaixue.wxapi.order");
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);

	}
}
