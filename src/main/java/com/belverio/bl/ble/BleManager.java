/*
 * Wraps a bound BleManagerControlService behind a process-wide singleton, so callers can scan for
 * BLE devices, connect, write commands and get results through registered OnBleManagerListener
 * callbacks. A scan runs startLeScan with mLeScanCallback. That callback skips addresses already
 * in mDevices and passes new ones to getDevice, which filters them by the configured MAC or name,
 * while Handler-posted Runnables report scan timeouts. GATT events reach mReceiver as broadcasts
 * and are passed on to the listeners. Each sent command posts a delayed Handler message, and a
 * reply with a recognised hex prefix removes that message, so only unanswered commands reach
 * cmdTimeTimeOut.
 */
package com.belverio.bl.ble;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.belverio.bl.ble.common.utils.BleConfig;
import com.belverio.bl.ble.common.utils.Dbug;
import com.belverio.bl.ble.common.utils.TypeConvert;
import com.belverio.bl.ble.common.utils.VersionTool;
import com.belverio.bl.ble.listener.OnBleManagerListener;
import com.belverio.bl.ble.menggou.utils.CmdConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BleManager {

	private  static final String TAG = Dbug.getHeadStr();

	protected BluetoothDevice mCurrentDevice;
	/** The MAC last given to connect: only that device's link drops are reported. */
	private String mConnectAddress;
	/**
	 * Holds the application context taken in the constructor, not the context passed to
	 * getInstance, so the singleton does not keep a caller's context alive.
	 */
	private Context mActivity;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. Binding is asynchronous, so
	 * this stays null until the bind completes, and every use checks it first.
	 */
	private BleManagerControlService mBluetoothLeService = null;
	protected Intent mBtServiceIntent = null;
	protected BluetoothAdapter mBtAdapter = null;
	/**
	 * Devices seen in the current scan. searchDevice resets it to null and the scan callback
	 * creates it on first use, so null means nothing seen yet.
	 */
	private ArrayList<BluetoothDevice> mDevices = null;

	/**
	 * Broadcast action whose int extra "rssi" mReceiver forwards to each listener's getRssi.
	 */
	public static final String GET_RSSI ="ACTION_GET_RSSI";

	/**
	 * Stops searchDevice from starting a second LE scan. It is set after startLeScan and cleared
	 * only by cancelDiscovery.
	 */
	private boolean isScanning=false;

	/**
	 * Set by getDevice when a device passes the filter. temRunnable reports scanTimeOut only while
	 * it is still false.
	 */
	private boolean ishavedevice = false;

	/**
	 * Below 4.3 it returns at once and leaves every field null; the entry points that check
	 * isUnder4_3 return -1 before touching those fields.
	 */
	private BleManager(Context ccontext)
	{
		if( VersionTool.isUnder4_3())
			return ;
		Log.i(TAG, "BTManager new");
		mActivity = ccontext.getApplicationContext();
		mBtAdapter = getBluetoothAdapter();
		// Timeout for searchDevice. It tells listeners scanTimeOut only if no device matched the
		// filter, and it leaves the scan running.
		temRunnable = new Runnable() {
			@Override
			public void run() {
				if(!ishavedevice)
				{
					for(int i=0;i<mListOnBleManagerListener.size();++i){
						mListOnBleManagerListener.get(i).scanTimeOut();
					}
				}
			}
		};
		// Timeout posted by scanLeDevice. It reports scanTimeOut when the scan saw no device at
		// all, matched or not, and then stops the scan in every case.
		tempCanselScaneRunnable = new Runnable() {
			@Override
			public void run() {
				if(mDevices == null || mDevices.size() == 0)
				{
					for(int i=0;i<mListOnBleManagerListener.size();++i){
						mListOnBleManagerListener.get(i).scanTimeOut();
					}
				}
				cancelDiscovery();

			}
		};
		// Calling startService before binding keeps the service running after an unbind, until
		// close calls stopService; the bind delivers the LocalBinder to mConn.
		mBtServiceIntent = new Intent(mActivity, BleManagerControlService.class);
		startConnectBtService();
		// An empty filter is passed so that registerBluetooth adds every action mReceiver handles.
		IntentFilter filter = new IntentFilter();
		registerBluetooth(filter);
		isScanning =false;
		Log.d(TAG, "acsUtility 1");
		if (mBtAdapter == null)
		{
			Log.d(TAG, "error,mBtAdapter == null");
		}

	}

	private static BleManager uniqueInstance;
	/**
	 * Builds the singleton on the first call, and later calls ignore the context they pass. The
	 * listener list is created after the constructor; this works because the constructor's
	 * Runnables read the list only when they run.
	 */
	public static BleManager getInstance(Context ccontext)
	{
		if(uniqueInstance == null)
		{
			uniqueInstance = new BleManager( ccontext);
			mListOnBleManagerListener = new ArrayList<OnBleManagerListener>();
		}
		return uniqueInstance;
	}

	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder rawBinder){
			// The cast to LocalBinder holds only for a service in this process. If initialize
			// fails, the service field stays set and the failure is only logged.
			mBluetoothLeService = ((BleManagerControlService.LocalBinder) rawBinder).getService();
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			mBluetoothLeService = null;
		}
	};

	/**
	 * Returns -1 below 4.3; otherwise returns 1 whether or not the bind succeeds.
	 */
	private synchronized int startConnectBtService(){
		if( VersionTool.isUnder4_3())
			return -1;
		mActivity.startService(mBtServiceIntent);
		mActivity.bindService(mBtServiceIntent, mConn, Context.BIND_AUTO_CREATE);
		return 1;
	}

	/**
	 * Unbinds first and then stops, so the started service can be destroyed. unbindService throws
	 * when nothing is bound, for example on a second close; that exception is caught and logged.
	 */
	private int stopConnectBtService(){
		if( VersionTool.isUnder4_3())
			return -1;
		try {
			mActivity.unbindService(mConn);
			mActivity.stopService(mBtServiceIntent);
		} catch (Exception e) {
			Dbug.d("BleManager", "Exception:"+e.toString());
		}

		return 1;
	}

	/**
	 * Stores the address before delegating, so mReceiver can match ACL disconnects against it. If
	 * the service is not bound yet, each listener gets connectionFailed(false) at once. Both paths
	 * return 1.
	 */
	public int connect(String address) {
		if( VersionTool.isUnder4_3())
			return -1;
		try{
			if (mBluetoothLeService != null){
				mConnectAddress = address;
				mBluetoothLeService.connect(address);
			}else{
				Dbug.d("BleManager", "mBluetoothLeService.connect  else mBluetoothLeService null");
				for(int i=0;i<mListOnBleManagerListener.size();++i){
					mListOnBleManagerListener.get(i).connectionFailed(false);
				}
			}
		}catch(Exception e){
			Dbug.d(getClass().getSimpleName(), "==connect==false==Exception e=="+e);
		}
		return 1;
	}

	/**
	 * Nothing is returned here; a reading reaches listeners only when mReceiver gets a GET_RSSI
	 * broadcast.
	 */
	public void getRssi(){
		if (mBluetoothLeService != null){
			mBluetoothLeService.readRssi();
		}
	}

	//主动断开蓝牙连接，也用于扫描前断开蓝牙,以防外部调用没有断开蓝牙连接
	public int disconnect() {
		if( VersionTool.isUnder4_3())
			return -1;
		try{
			if (mBluetoothLeService != null){
				mBluetoothLeService.disconnect();
			}
		}catch( Exception e){
			Dbug.d("cancelConnectBt", "=此异常可忽略,用于扫描前断开蓝牙色设备,以防外部调用没有断开蓝牙连接=="+"disconnect==Exception=="+e);
		}
		return 1;
	}

	/**
	 * Returns -1 when the service is unbound. sendHexStringCmd and getToken ignore this result and
	 * still arm their timeout, so an unsent command later shows up as cmdTimeTimeOut.
	 */
	private int write(byte[] src) {
		if( VersionTool.isUnder4_3())
			return -1;
		if (mBluetoothLeService != null){
			mBluetoothLeService.writeStringToGatt(src);
			return 1;
		}else{
			return -1;
		}
	}

	/**
	 * Only stops the service. The receiver registered in the constructor stays registered until
	 * unregisterBluetooth is called, and the singleton instance is kept.
	 */
	public int close() {
		if( VersionTool.isUnder4_3())
			return -1;

		Dbug.d("BleManager", "close");
		stopConnectBtService();

		return 1;
	}

	public boolean isEnabled() {
		return mBtAdapter.isEnabled();
	}

	/**
	 * Gives the same answer as isEnabled and does not check whether a scan is running.
	 */
	public boolean isSearch() {
		if (!mBtAdapter.isEnabled()) {
			return false;
		}
		return true;
	}

	/**
	 * Traced: adapter off gives false, SCAN_MODE_CONNECTABLE gives true,
	 * SCAN_MODE_CONNECTABLE_DISCOVERABLE gives false, and any other mode, such as SCAN_MODE_NONE,
	 * gives true.
	 */
	public boolean isDiscovery() {
		if (!mBtAdapter.isEnabled()) {
			return false;
		}
		if (mBtAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE) {
			return true;
		}
		return mBtAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
	}

	public boolean enable() {
		return mBtAdapter.enable();
	}

	public boolean disable() {
		return mBtAdapter.disable();
	}

	public Context getContext() {
		return mActivity;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Non-empty data goes in raw form to every listener's setData before any pending command
	 * timeout is removed. Null or empty data sends a broadcast with "null" string extras and makes
	 * no listener call.
	 */
	private  void dealWithReturnData(byte[] data) {
		if(data != null && data.length > 0)
		{
			// The hex text is used only for prefix matching. Every prefix checked there is digits
			// only, so the letter case of the hex output does not matter.
			String str = TypeConvert.bytesToHexString(data) ;

			for(int i=0;i<mListOnBleManagerListener.size();++i)
			{
				mListOnBleManagerListener.get(i).setData(data);
			}


			judgeWetherCancelCmdTimeOut(str);


		}else{
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("data1", "null");
			intent.putExtra("data2", "null");
			intent.setAction("com.example.sayhi2");
			mActivity.sendBroadcast(intent);
		}

	}


	/** 注册所需广播 */
	public void registerBluetooth(IntentFilter intentFilter) {
		Log.i(TAG, "registerBluetooth()");
		// These are the actions mReceiver branches on; an action added to onReceive but not to
		// this filter never arrives.
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("ACTION_GATT_CONNECT_FAILURE");
		intentFilter.addAction("ACTION_GATT_CONNECT_FAILURE_TIME_OUT");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
		intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
		intentFilter.addAction(GET_RSSI);

		// RECEIVER_NOT_EXPORTED, available from Android 13, limits delivery to system broadcasts
		// and broadcasts sent by this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, intentFilter);
		}
	}

	/**
	 * unregisterReceiver throws if the receiver is not registered, so a repeat call is caught and
	 * only logged.
	 */
	public void unregisterBluetooth() {
		try {
			mActivity.unregisterReceiver(mReceiver);
		} catch (Exception e) {

			Dbug.d("BleManager", "Exception:"+e.toString());
		}
	}

	/**
	 * Always returns true, even when searchDevice() refused because a scan was already running.
	 */
	public boolean searchDevice(boolean enable){
		if(enable)
			searchDevice();
		else
			cancelDiscovery();
		return true;
	}

	/**
	 * mDevices is cleared before the isScanning check, so even a refused call forgets the devices
	 * the running scan has seen, and those devices can be reported again. Returns false only when
	 * a scan is already running. Otherwise it notifies listeners, filters by service UUIDs when
	 * BleConfig has them, and arms temRunnable.
	 */
	public boolean searchDevice()
	{
		this.mDevices = null;
		if(isScanning==true)
		{
			return false;
		}

		for(int i=0;i<mListOnBleManagerListener.size();++i)
		{
			mListOnBleManagerListener.get(i).startScanDevice();
		}

		ishavedevice = false;

		if(BleConfig.getInstance().getServiceUuids() != null)
		{
			mBtAdapter.startLeScan(BleConfig.getInstance().getServiceUuids(), mLeScanCallback);
		}else{
			mBtAdapter.startLeScan(mLeScanCallback);
		}

		// After getScanTimeout ms, temRunnable checks ishavedevice; cancelDiscovery removes it if
		// the scan is stopped first.
		getHandler().postDelayed(temRunnable, BleConfig.getInstance().getScanTimeout());

		isScanning =true;
		return true;
	}


	/**
	 * 搜索蓝牙设备
	 */

	public int scanLeDevice(boolean enable) {
		if( VersionTool.isUnder4_3())
			return -1;
		if ( enable) {

			disconnect();

			// The stop timer is posted before searchDevice. So even when a scan is already running
			// and searchDevice refuses, this call still schedules a stop getScanTimeout ms later.
			getHandler().postDelayed(tempCanselScaneRunnable,BleConfig.getInstance().getScanTimeout());
			searchDevice();
		}else{
			cancelDiscovery();
		}

		return 1;
	}

	private Runnable temRunnable;  //timer//
	private Runnable tempCanselScaneRunnable;  //timer//
	// 取消发现
	public boolean cancelDiscovery() {
		// Removing both timers first keeps a pending timeout from reporting scanTimeOut after the
		// scan was stopped by hand.
		mHandler.removeCallbacks(tempCanselScaneRunnable);
		mHandler.removeCallbacks(temRunnable);

		isScanning =false;

		// stopLeScan runs and endScanDevice is sent even when no scan was running, so a listener
		// can get endScanDevice with no matching startScanDevice.
		mBtAdapter.stopLeScan(mLeScanCallback);
		for(int i=0;i<mListOnBleManagerListener.size();++i)
		{
			mListOnBleManagerListener.get(i).endScanDevice();
		}
		return true;
	}

	/**
	 * Runs inside the constructor after mActivity is set, because getContext reads that field.
	 */
	public BluetoothAdapter getBluetoothAdapter() {
		BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
		return bluetoothManager.getAdapter();
	}

	/**
	 * Compares MAC strings, so a device seen again counts as present even when it comes as a
	 * different BluetoothDevice object. A null list counts as empty.
	 */
	public boolean checkAddressExist(BluetoothDevice device) {
		if (mDevices == null) {
			return false;
		}
		for (BluetoothDevice deviceInList : mDevices) {
			if (deviceInList.getAddress().equals(device.getAddress())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null, not an empty list, when nothing is bonded, so callers must check for null.
	 */
	public List<BluetoothDevice> getBondDevices() {
		Set<BluetoothDevice> devices = mBtAdapter.getBondedDevices();
		List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
		if (devices.size() == 0) {
			return null;
		}
		for (BluetoothDevice device : devices) {
			list.add(device);
		}
		return list;
	}

	/**
	 * Assigned in an instance initializer, which runs before the constructor body, so the callback
	 * exists before anything can pass it to startLeScan. It stays null below 4.3.
	 */
	public BluetoothAdapter.LeScanCallback mLeScanCallback;
	{
		if( !VersionTool.isUnder4_3())
		{
			mLeScanCallback =
					new BluetoothAdapter.LeScanCallback() {
						@Override
						public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

							// An address is added and passed to getDevice only on its first
							// sighting, so each listener gets at most one searchBleDevice per
							// address until mDevices is cleared.
							if(checkAddressExist(device) == false){
								if (mDevices == null) {
									mDevices = new ArrayList<BluetoothDevice>();
								}
								mDevices.add(device);
								getDevice(device);

							}
						}
					};
		}

	}


	/**
	 * Filter order: with no MAC and no names configured, every device passes. A configured MAC
	 * takes priority and must equal getAddress exactly, including case; otherwise only names[0] is
	 * used. Each match sets ishavedevice and calls searchBleDevice on every listener.
	 */
	public int getDevice(BluetoothDevice bd)
	{
		if(VersionTool.isUnder4_3())
			return -1;
		if(null != bd){
		    Dbug.d("BleManager==getDevice", "搜索到绑定的设备,开始过滤");
			if(TextUtils.isEmpty(BleConfig.getInstance().getmDeviceMac()) && (BleConfig.getInstance().getmDeviceNames()==null || BleConfig.getInstance().getmDeviceNames().length < 1))
			{
				ishavedevice = true;
				for(int i=0;i<mListOnBleManagerListener.size();++i)
				{
					mListOnBleManagerListener.get(i).searchBleDevice(bd);
				}
			}else if(!TextUtils.isEmpty(BleConfig.getInstance().getmDeviceMac()))
			{
				if(BleConfig.getInstance().getmDeviceMac().equals(bd.getAddress()))
				{
					ishavedevice = true;
					for(int i=0;i<mListOnBleManagerListener.size();++i)
					{
						mListOnBleManagerListener.get(i).searchBleDevice(bd);
					}
				}
			}else if(!(BleConfig.getInstance().getmDeviceNames()==null || BleConfig.getInstance().getmDeviceNames().length < 1))
			{
				String[] names = BleConfig.getInstance().getmDeviceNames();
				if(names.length> 0)
				{
					String name = names[0];
					// Fuzzy mode tests whether the configured name contains the advertised name,
					// not the reverse. With the name "ABC-123", a device named "ABC" matches but
					// one named "ABC-1234" does not.
					if(BleConfig.getInstance().ismFuzzy())
					{
						if(bd.getName() != null && name.contains(bd.getName()))
						{
							ishavedevice = true;
							for(int i=0;i<mListOnBleManagerListener.size();++i)
							{
								mListOnBleManagerListener.get(i).searchBleDevice(bd);
							}
						}
					}else{
						// Exact mode ignores case. A device with no name passes null here, which
						// equalsIgnoreCase treats as no match.
						if(name.equalsIgnoreCase(bd.getName()))
						{
							ishavedevice = true;
							for(int i=0;i<mListOnBleManagerListener.size();++i)
							{
								mListOnBleManagerListener.get(i).searchBleDevice(bd);
							}
						}
					}


				}
			}
		}
		return 1;
	}


	/**
	 * Static, but created in getInstance; before that, add and remove calls do nothing because of
	 * their null checks.
	 */
	private static List<OnBleManagerListener> mListOnBleManagerListener;
	/**
	 * A listener already in the list, by equals, is not added again, so adding twice does not
	 * double its callbacks.
	 */
	public void addOnBleManagerListener(OnBleManagerListener ale)
	{
		if(mListOnBleManagerListener != null)
		{
			if(!mListOnBleManagerListener.contains(ale))
			{
				mListOnBleManagerListener.add(ale);
			}
		}

	}

	public void removeOnBleManagerListener(OnBleManagerListener ale)
	{
		if(mListOnBleManagerListener != null)
		{
			if(mListOnBleManagerListener.contains(ale))
			{
				mListOnBleManagerListener.remove(ale);
			}
		}

	}

	/**
	 * True only when the adapter exists, is on and is not running classic discovery; an LE scan
	 * started by searchDevice does not make isDiscovering true.
	 */
	public boolean cheakBluetoothOpen()
	{

		if (mBtAdapter != null && mBtAdapter.isEnabled() && !mBtAdapter.isDiscovering()) {
			return true;
		}
		return false;
	}

	/**
	 * Posts a timeout message whose what is cmd.hashCode(). After getSendCmdTimeOut ms, listeners
	 * receive that hash as the id in cmdTimeTimeOut unless the message was removed first.
	 */
	public void sendHexStringCmd(String cmd) {
		byte[] data= TypeConvert.hexStringToBytes(cmd);
		write(data);
		mHandler.sendEmptyMessageDelayed(cmd.hashCode(), BleConfig.getInstance().getSendCmdTimeOut());
	}

	public void sendHexStringCmd(byte[] data) {
		write(data);
		// new String(data) decodes the raw bytes with the platform charset, and its hash becomes
		// the message id; two different byte arrays can give the same id.
		String str = new String(data);
		mHandler.sendEmptyMessageDelayed(str.hashCode(), BleConfig.getInstance().getSendCmdTimeOut());
	}

	/**
	 * Unlike sendHexStringCmd, this uses the fixed id -201, which judgeWetherCancelCmdTimeOut
	 * removes when a reply starting with "0602" arrives.
	 */
	public void getToken()
	{
		byte[] data= TypeConvert.hexStringToBytes(CmdConstants.CMD_GET_TOKEN);
		write(data);
		// -201: MSG_GET_TOKEN
		mHandler.sendEmptyMessageDelayed(-201, BleConfig.getInstance().getSendCmdTimeOut());
	}

	//所有命令的ID用负值
	private Handler mHandler = new Handler() {
		// Every message on this handler is a command timeout, and its what is passed on unchanged;
		// for example -201 means a token request got no reply. The no-argument Handler binds to
		// the looper of the thread that first calls getInstance, so scan timers also run there.
		@Override
		public void handleMessage(Message msg) {

			for(int i=0;i<mListOnBleManagerListener.size();++i)
			{
				mListOnBleManagerListener.get(i).cmdTimeTimeOut(msg.what);
			}
		}

	};


	// Gatt广播接收
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_STATE_CHANGED returns early. Other actions go through the else-if chain,
			// and ACTION_ACL_CONNECTED only logs.
			String action = intent.getAction();

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// EXTRA_STATE defaults to -1 when absent, which matches no case, so a missing
				// extra is ignored; the turning-on and turning-off states match no case either.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (state) {
					case BluetoothAdapter.STATE_OFF:
						for(int i=0;i<mListOnBleManagerListener.size();++i)
						{
							mListOnBleManagerListener.get(i).bluetoothOff();
						}
						break;
					case BluetoothAdapter.STATE_ON:
						for(int i=0;i<mListOnBleManagerListener.size();++i)
						{
							mListOnBleManagerListener.get(i).bluetoothOn();
						}

						break;
				}
				return;
			}
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				// Classic-discovery results go through the same getDevice filter as LE results but
				// skip the mDevices duplicate check.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				getDevice(device);

			} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
				for(int i=0;i<mListOnBleManagerListener.size();++i)
				{
					mListOnBleManagerListener.get(i).startScanDevice();
				}
			}else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				for(int i=0;i<mListOnBleManagerListener.size();++i)
				{
					mListOnBleManagerListener.get(i).endScanDevice();
				}
			}  else if (action.equals("com.example.bluetooth.le.ACTION_GATT_CONNECTED")) {
				for(int i=0;i<mListOnBleManagerListener.size();++i)
				{
					mListOnBleManagerListener.get(i).connectionSuccess();
				}
				Dbug.d("BleManager", "====mReceiver=ACTION_GATT_CONNECTED=");

			} else if (action.equals("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED")) {
				Dbug.d("BleManager", "====mReceiver=ACTION_GATT_DISCONNECTED=");
				// With no bound service, listeners get no disconnect callback at all, only a log
				// line.
				if(mBluetoothLeService!=null){
					for(int i=0;i<mListOnBleManagerListener.size();++i)
					{
						mListOnBleManagerListener.get(i).disconnect(mBluetoothLeService.isHandDisconnect());
					}
					Dbug.d("==BleManager==","是否手动断开:"+mBluetoothLeService.isHandDisconnect());
				}
				else{
					Dbug.d("BleManager", "====mReceiver=ACTION_GATT_DISCONNECTED=mBluetoothLeService"+mBluetoothLeService);
				}
			}
			else if (action.equals("ACTION_GATT_CONNECT_FAILURE")) {
				Dbug.d("BleManager", "====mReceiver=ACTION_GATT_CONNECT_FAILURE=");
				for(int i=0;i<mListOnBleManagerListener.size();++i)
				{
					mListOnBleManagerListener.get(i).connectionFailed(false);
				}
				Dbug.d("==BleManager==","连接失败==");
			}
			else if (action.equals("ACTION_GATT_CONNECT_FAILURE_TIME_OUT")) {
				Dbug.d("BleManager", "====mReceiver=ACTION_GATT_CONNECT_FAILURE_TIME_OUT=");
				for(int i=0;i<mListOnBleManagerListener.size();++i)
				{
					// true marks the timeout failure. false is used for the plain failure above
					// and for the unbound case in connect.
					mListOnBleManagerListener.get(i).connectionFailed(true);
				}
				Dbug.d("==BleManager==","连接超时==");

			} else if (action.equals("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")) {
				Dbug.d("==BleManager==","收到数据==");
				// A missing extra gives null, which dealWithReturnData turns into the "null"
				// broadcast instead of listener calls.
				byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
				dealWithReturnData(data);
			}else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				Dbug.d("==BleManager==","蓝牙连接==");
			} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				Dbug.d("==BleManager==","蓝牙被动断开连接=比如距离走远=");
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only the device last passed to connect is reported. Before any connect,
				// mConnectAddress is null and equalsIgnoreCase(null) is false, so every ACL drop
				// is ignored. A drop of the connected device can reach listeners twice, once here
				// and once through ACTION_GATT_DISCONNECTED.
				if (device == null || !device.getAddress().equalsIgnoreCase(mConnectAddress)) {
					return;
				}

				if(mBluetoothLeService!=null){
					for(int i=0;i<mListOnBleManagerListener.size();++i)
					{
						mListOnBleManagerListener.get(i).disconnect(mBluetoothLeService.isHandDisconnect());
					}
					Dbug.d("==BleManager==","是否手动断开:"+mBluetoothLeService.isHandDisconnect());
				}
				else{
					Dbug.d("BleManager", "====mReceiver=ACTION_GATT_DISCONNECTED=mBluetoothLeService"+mBluetoothLeService);
				}
			}else if(action.equals(GET_RSSI)){
				// A missing extra reads as 0, and the value is passed on only while the service is
				// bound.
				int rssi = intent.getIntExtra("rssi", 0);

				if(mBluetoothLeService!=null){
					for(int i=0;i<mListOnBleManagerListener.size();++i)
					{
						mListOnBleManagerListener.get(i).getRssi(rssi);
					}
					Dbug.d("==BleManager==","获取蓝牙强度:"+rssi);
				}
		    }
		}
	};

	/**
	 * Checks the prefixes in order and stops at the first match, so one reply cancels at most one
	 * timeout id; removeMessages clears every queued message with that id. The ids do not follow
	 * prefix order: "080801" maps to -211 and "080601" to -212, so a new entry must use the id its
	 * sender posts.
	 */
	private void judgeWetherCancelCmdTimeOut(String recivedCmd){
		if(recivedCmd.startsWith("0602")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-201);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_TOKEN");
		}else if(recivedCmd.startsWith("080101")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-202);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_OPEN_LOCK");

		}else if(recivedCmd.startsWith("080102")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-203);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_CLOSE_LOCK");
		}else if(recivedCmd.startsWith("080201")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-204);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_LOCK_STATUS");

		}else if(recivedCmd.startsWith("080301")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-205);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_TAKE_CAR_STATUS");

		}else if(recivedCmd.startsWith("080302")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-206);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_RETURN_CAR_STATUS");

		}else if(recivedCmd.startsWith("080401")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-207);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_CAR_WORK_MODE");

		}else if(recivedCmd.startsWith("080402")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-208);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_SET_CAR_WORK_MODE");

		}else if(recivedCmd.startsWith("080501")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-209);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_BATTERY");

		}else if(recivedCmd.startsWith("080601")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-212);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_CHARGE_ENABLE");

		}else if(recivedCmd.startsWith("080602")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-213);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_CHARGE_DIANABLE");

		}else if(recivedCmd.startsWith("080603")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-214);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_CHARGE_START");

		}else if(recivedCmd.startsWith("080604")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-215);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_CHARGE_END");

		}else if(recivedCmd.startsWith("080701")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-216);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_MAC_ADDRESS");

		}else if(recivedCmd.startsWith("080801")){
			/**取消检测当前这个cmd的延时消息**/
			mHandler.removeMessages(-211);
			Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_IMEI");

		}

	}
}
