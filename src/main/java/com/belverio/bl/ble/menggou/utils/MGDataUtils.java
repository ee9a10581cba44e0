/*
 * Parses reply frames from a Bluetooth device into string fields and forwards each result to an
 * Android Handler. getData turns the raw bytes into a hex string and picks a parser by its leading
 * command bytes. It then posts one Message whose what is the matching MSG_ code and whose obj is
 * the parsed array, and returns that array. Each parser re-checks its prefix and cuts fixed-width
 * fields at character offsets, two hex characters per byte. The dealWith methods turn an
 * error-code field from those arrays into a readable, "|"-joined description.
 */
package com.belverio.bl.ble.menggou.utils;

import android.os.Handler;
import android.os.Message;

import com.belverio.bl.ble.common.utils.Dbug;
import com.belverio.bl.ble.common.utils.TypeConvert;

public class MGDataUtils {

	/**
	 * Message codes are negative, so on the shared Handler they stay apart from the default what
	 * of 0 and from any positive codes.
	 */
	public static final int MSG_GET_TOKEN = -0xc9; // 获取TOKEN
	public static final int MSG_GET_OPEN_LOCK = -0xca; // 开锁
	public static final int MSG_GET_CLOSE_LOCK = -0xcb; // 关锁
	public static final int MSG_GET_LOCK_STATUS = -0xcc; // 获取锁的状态
	public static final int MSG_GET_TAKE_CAR_STATUS = -0xcd; // 设置借车状态
	public static final int MSG_GET_RETURN_CAR_STATUS = -0xce; // 设置还车状态
	public static final int MSG_GET_CAR_WORK_MODE = -0xcf; // 获取设备工作模式
	public static final int MSG_GET_SET_CAR_WORK_MODE = -0xd0; // 设置设备工作模式
	// 获取电量
	public static final int MSG_GET_BATTERY = -0xd1;
	/**
	 * The four charge-bank codes follow the 0x0806 sub-commands 01 to 04 in getData.
	 */
	public static final int MSG_GET_CHARGE_ENABLE = -0xd4;
	public static final int MSG_GET_CHARGE_DIANABLE = -0xd5;
	public static final int MSG_GET_CHARGE_START = -0xd6;
	public static final int MSG_GET_CHARGE_END = -0xd7;
	public static final int MSG_GET_MAC_ADDRESS = -0xd8; // 获取Mac地址
	public static final int MSG_LOG_SEND_CMD = -0xd9; // 蓝牙发出的指令
	public static final int MSG_LOG_GET_CMD = -0xda; // 蓝牙收到的指令
	/**
	 * The IMEI code breaks the descending sequence of the codes around it, so check for clashes by
	 * value before adding a new code.
	 */
	public static final int MSG_GET_IMEI = -0xd3;

	// 申请，获取到mac地址成功
	public static final int MSG_GET_MAC_BY_DEVICE_ID_SUCCESS = -0xdb;
	public static final int MSG_GET_MAC_BY_DEVICE_ID_FAIL = -0xdc;


	/**
	 * The Handler is set once in the constructor, and getData sends it exactly one message per
	 * non-empty input.
	 */
	private Handler mHandler;

	public MGDataUtils(Handler handler) {
		super();
		this.mHandler = handler;
	}

	public void main(String[] args) {
	}

	/**
	 * 获取到的数据， 把字节数组byte[]转化为hex字符串后解析
	 * 
	 * @param getBytes
	 */
	public String[] getData(byte[] getBytes) {
		// This stays null when the hex string matches no known prefix, and that null is both sent
		// and returned.
		String[] thisData = null;

		// 字节数组转16进制字符串
		String hexString = TypeConvert.bytesToHexString(getBytes);
		// Null or empty input returns before a Message is obtained, so no message reaches the
		// handler in this case.
		if (hexString == null || "".equals(hexString)) {
			Dbug.d("MGDataUtils", "===>>解析数据失败==hexString == null || hexString == ");
			return null;
		}

		// 创建一条消息，
		Message msg = mHandler.obtainMessage();
		// The token reply is keyed by two bytes; every other reply is keyed by three bytes (group,
		// command and sub-command). No prefix here is a prefix of another, so the branch order
		// does not change which parser runs.
		if (hexString.startsWith("0602")) {
			thisData = getTokenData(hexString);
			msg.what = MSG_GET_TOKEN;
		} else if (hexString.startsWith("080101")) {// 开锁
			thisData = getOpenLockData(hexString);
			msg.what = MSG_GET_OPEN_LOCK;
		} else if (hexString.startsWith("080102")) {// 关锁
			thisData = getCloseLockData(hexString);
			msg.what = MSG_GET_CLOSE_LOCK;
		} else if (hexString.startsWith("080201")) {// 获取锁的状态
			thisData = getLockStatusData(hexString);
			msg.what = MSG_GET_LOCK_STATUS;
		} else if (hexString.startsWith("080301")) {// 设置借车状态
			thisData = getTakeCarStatusData(hexString);
			msg.what = MSG_GET_TAKE_CAR_STATUS;
		} else if (hexString.startsWith("080302")) {// 设置还车状态
			thisData = getReturnCarStatusData(hexString);
			msg.what = MSG_GET_RETURN_CAR_STATUS;
		} else if (hexString.startsWith("080401")) {// 获取设备工作模式
			thisData = getCarWorkModeData(hexString);
			msg.what = MSG_GET_CAR_WORK_MODE;
		} else if (hexString.startsWith("080402")) {// 设置设备工作模式
			thisData = getSetCarWorkModeData(hexString);
			msg.what = MSG_GET_SET_CAR_WORK_MODE;
		}
		// 获取电量
		else if (hexString.startsWith("080501")) {// 获取电量
			thisData = getBatteryData(hexString);
			msg.what = MSG_GET_BATTERY;
		} else if (hexString.startsWith("080601")) {
			thisData = getChargeEnable(hexString);
			msg.what = MSG_GET_CHARGE_ENABLE;
		} else if (hexString.startsWith("080602")) {
			thisData = getChargeDisable(hexString);
			msg.what = MSG_GET_CHARGE_DIANABLE;
		} else if (hexString.startsWith("080603")) {
			thisData = getChargeStart(hexString);
			msg.what = MSG_GET_CHARGE_START;
		} else if (hexString.startsWith("080604")) {
			thisData = getChargeEnd(hexString);
			msg.what = MSG_GET_CHARGE_END;
		} else if (hexString.startsWith("080701")) {// 获取到设备Mac地址
			thisData = getMacAddressData(hexString);
			msg.what = MSG_GET_MAC_ADDRESS;
		} else if (hexString.startsWith("080801")) {// 获取IMEI
			thisData = getImeiData(hexString);
			msg.what = MSG_GET_IMEI;
		}
		// The handler receives the same array instance that getData returns, not a copy.
		msg.obj = thisData;
		// sendMessage only queues the message, and the handler runs later on its Looper's thread.
		// Any caller that changes the returned array can therefore race with the receiver.
		mHandler.sendMessage(msg);

		return thisData;
	}



	/**
	 * 从设备获取到的TOKEN
	 * 
	 * @param hexString
	 * @return
	 */
	public String[] getTokenData(String hexString) {
		// Missing input yields null rather than an exception; a non-matching prefix also yields
		// null, via thisData.
		if (hexString == null || "".equals(hexString)) {
			Dbug.d("getTokenData", "===>>hexString == null || \"\".equals(hexString)");
			return null;
		}

		String[] thisData = null;
		if (hexString.startsWith("0602")) {
			// The five slots are, in order, the count byte, token, chip type, version and product
			// number, all as raw hex text.
			thisData = new String[5];
			// 有效字节0x02
			String startYouXiao = "0602";
			int lengthYouXiao = startYouXiao.length();
			// Offsets are fixed: chars 4–6 are the count, 6–14 the token (4 bytes), 14–16 the chip
			// type, 16–20 the version and 20–24 the product number. The count is only logged and
			// stored, never used to size later fields. Input shorter than 24 chars makes substring
			// throw StringIndexOutOfBoundsException.
			String youXiaoZiJie = hexString.substring(lengthYouXiao,
					lengthYouXiao + 2);
			Dbug.d("MGDataUtils", "===>>有效字节数:" + youXiaoZiJie);
			thisData[0] = youXiaoZiJie;

			// TOKEN内容0xEA7BE8A0
			int lengthTOKEN = lengthYouXiao + youXiaoZiJie.length();
			String token = hexString.substring(lengthTOKEN, lengthTOKEN + 8);
			Dbug.d("MGDataUtils", "===>>token:" + token);
			thisData[1] = token;

			// 芯片类型0x38
			int lengthSOC = lengthTOKEN + token.length();
			String chipType = hexString.substring(lengthSOC, lengthSOC + 2);
			Dbug.d("MGDataUtils", "===>>芯片类型:" + chipType);
			thisData[2] = chipType;

			// 版本号0x0100
			int lengthBanBen = lengthSOC + chipType.length();
			String banBenHao = hexString.substring(lengthBanBen,
					lengthBanBen + 4);
			Dbug.d("MGDataUtils", "===>>版本号:" + banBenHao);
			thisData[3] = banBenHao;

			// 产品编号0x3600
			int lengthChanPin = lengthBanBen + banBenHao.length();
			String chanPinBianHao = hexString.substring(lengthChanPin,
					lengthChanPin + 4);
			Dbug.d("MGDataUtils", "===>>产品编号:" + chanPinBianHao);
			thisData[4] = chanPinBianHao;
		}

		return thisData;
	}

	/**
	 * 开锁
	 * 
	 * @param datas
	 */
	public String[] getOpenLockData(String datas) {
		if (datas == null || "".equals(datas)) {
			return null;
		}

		String[] thisData = null;
		if (datas.startsWith("080101")) {
			// 开锁命令码
			thisData = new String[2];
			// Chars 6–8 hold the result byte and chars 8–10 the error byte, so the reply must be
			// at least 10 chars long. Values other than "00" and "01" are stored without a log
			// line.
			String openLock = datas.substring(6, 8);
			thisData[0] = openLock;

			// 开锁成功
			if ("00".equals(openLock)) {
				Dbug.d("MGDataUtils", "===>>开锁成功:");
				// 失败
			} else if ("01".equals(openLock)) {
				Dbug.d("MGDataUtils", "===>>开锁失败:" + openLock);
			}

			// 错误码
			thisData[1] = datas.substring(8, 10);

		}

		return thisData;
	}

	/**
	 * 处理开锁失败errorCode
	 * 
	 * @param openLockErroCode
	 * @return
	 */
	public String dealWithOpenLockErroCode(String openLockErroCode) {
		// Only the first decoded byte is examined, so any further hex in the argument is ignored.
		byte[] openLock = TypeConvert.hexStringToBytes(openLockErroCode);
		// The code inspects entries 0, 1, 2, 3 and 7 of the bit-string array, and each entry equal
		// to "1" adds one label. Entries 4–6 are never read.
		String[] binaryRet = TypeConvert.byteToBitStrings(openLock[0]);
		String errorDescription = "";
		// 如果byte[n]中bit[m]被置1，则表示bit[n7-m]发生错误
		// bit0
		if ("1".equals(binaryRet[0])) {
			errorDescription = "电池电压过低";
		}
		// bit1
		if ("1".equals(binaryRet[1])) {
			// The empty check decides whether a separator is needed. For example, entries 0 and 3
			// set produce "电池电压过低|非运营工作模式".
			if ("".equals(errorDescription)) {
				errorDescription = "非尾车";
			} else {
				errorDescription += "|" + "非尾车";
			}
		}
		// bit2
		if ("1".equals(binaryRet[2])) {
			if ("".equals(errorDescription)) {
				errorDescription = "充电宝功能未激活";
			} else {
				errorDescription += "|" + "充电宝功能未激活";
			}
		}
		// bit3
		if ("1".equals(binaryRet[3])) {
			if ("".equals(errorDescription)) {
				errorDescription = "非运营工作模式";
			} else {
				errorDescription += "|" + "非运营工作模式";
			}
		}
		// bit7
		if ("1".equals(binaryRet[7])) {
			if ("".equals(errorDescription)) {
				errorDescription = "功能异常";
			} else {
				errorDescription += "|" + "功能异常";
			}
		}
		// When no checked entry is set (including an error byte of "00"), a fixed unknown-reason
		// text is returned instead of an empty string.
		if ("".equals(errorDescription)) {
			errorDescription = "开锁失败,未知原因";
		}

		return errorDescription;
	}

	/**
	 * 关锁
	 * 
	 * @param datas
	 */
	public String[] getCloseLockData(String datas) {
		if (datas == null || "".equals(datas)) {
			return null;
		}

		String[] thisData = null;
		if (datas.startsWith("080102")) {
			thisData = new String[2];
			// 关锁命令码
			String closeLock = datas.substring(6, 8);
			thisData[0] = closeLock;

			// 关锁成功
			if ("00".equals(closeLock)) {
				Dbug.d("MGDataUtils", "===>>关锁成功:");
				// 失败
			} else if ("01".equals(closeLock)) {
				Dbug.d("MGDataUtils", "===>>关锁失败:" + closeLock);
			}
			// 错误码
			thisData[1] = datas.substring(8, 10);
		}

		return thisData;
	}

	/**
	 * 获取锁的状态
	 * 
	 * @param datas
	 */
	public String[] getLockStatusData(String datas) {
		if (datas == null || "".equals(datas)) {
			return null;
		}

		String[] thisData = null;
		if (datas.startsWith("080201")) {
			thisData = new String[1];
			// 锁状态码
			String lockStatus = datas.substring(6, 8);
			thisData[0] = lockStatus;

			// 开启状态
			if ("00".equals(lockStatus)) {
				Dbug.d("MGDataUtils", "===>>开启状态:");
				// 关闭状态
			} else if ("01".equals(lockStatus)) {
				Dbug.d("MGDataUtils", "===>>关闭状态:" + lockStatus);
			}
		}

		return thisData;
	}

	/**
	 * 借车状态
	 * 
	 * @param datas
	 */
	public String[] getTakeCarStatusData(String datas) {
		if (datas == null || "".equals(datas)) {
			return null;
		}

		String[] thisData = null;
		// 借车状态
		if (datas.startsWith("080301")) {
			thisData = new String[1];
			// The one slot holds the set-result byte from chars 6–8.
			String borrowCarStatus = datas.substring(6, 8);
			thisData[0] = borrowCarStatus;

			// 借车成功
			if ("00".equals(borrowCarStatus)) {
				Dbug.d("MGDataUtils", "===>>设置借车状态成功:");
				// 失败
			} else if ("01".equals(borrowCarStatus)) {
				Dbug.d("MGDataUtils", "===>>设置借车状态失败:" + borrowCarStatus);
			}
		}

		return thisData;
	}

	/**
	 * 还车状态
	 * 
	 * @param datas
	 */
	public String[] getReturnCarStatusData(String datas) {
		if (datas == null || "".equals(datas)) {
			return null;
		}

		String[] thisData = null;
		// 还车状态
		if (datas.startsWith("080302")) {
			// 还车原因
			thisData = new String[3];
			String returnCarReason = datas.substring(6, 8);
			thisData[0] = returnCarReason;
			if ("01".equals(returnCarReason)) {
				Dbug.d("MGDataUtils", "===>>还车原因:客户插入尾车还车");
			} else if ("02".equals(returnCarReason)) {
				Dbug.d("MGDataUtils", "===>>乱停车被统一还车");
			} else if ("FF".equals(returnCarReason)) {
				Dbug.d("MGDataUtils", "===>>专用运维app强制还车");
			}

			// 设置是否成功
			String setDatasStatus = datas.substring(8, 10);
			thisData[1] = setDatasStatus;
			// 设置还车状态成功
			if ("00".equals(setDatasStatus)) {
				Dbug.d("MGDataUtils", "===>>设置还车状态成功");
				// 失败
			} else if ("01".equals(setDatasStatus)) {
				Dbug.d("MGDataUtils", "===>>设置还车状态失败:" + setDatasStatus);
			}

			// 失败原因
			String errorCode = datas.substring(10, 12);
			// The description is built and logged whatever the set result is. With error byte "00"
			// it reads as an unknown-reason failure even when the set succeeded.
			String returnCarErroCode = dealWithReturnCarErroCode(errorCode);
			Dbug.d("MGDataUtils", "===>>设置还车状态失败原因:" + returnCarErroCode);
			// The array keeps the raw error byte, not the decoded text, so callers that want text
			// must call dealWithReturnCarErroCode themselves.
			thisData[2] = errorCode;
		}

		return thisData;
	}

	/**
	 * 处理还车失败errorCode
	 * 
	 * @param returnCarErroCode
	 * @return
	 */
	public String dealWithReturnCarErroCode(String returnCarErroCode) {
		byte[] openLock = TypeConvert.hexStringToBytes(returnCarErroCode);
		// The bit entries checked here are 0, 1, 2 and 7, so the set differs from the open-lock
		// decoder. Entry 3 and entries 4–6 are ignored.
		String[] binaryRet = TypeConvert.byteToBitStrings(openLock[0]);
		String errorDescription = "";
		// 如果byte[n]中bit[m]被置1，则表示bit[n7-m]发生错误
		// bit0
		if ("1".equals(binaryRet[0])) {
			errorDescription = "非已还车";
		}
		// bit1
		if ("1".equals(binaryRet[1])) {
			if ("".equals(errorDescription)) {
				errorDescription = "非尾车";
			} else {
				errorDescription += "|" + "非尾车";
			}
		}
		// bit2
		if ("1".equals(binaryRet[2])) {
			if ("".equals(errorDescription)) {
				errorDescription = "本地通讯异常";
			} else {
				errorDescription += "|" + "本地通讯异常";
			}
		}
		// bit7
		if ("1".equals(binaryRet[7])) {
			if ("".equals(errorDescription)) {
				errorDescription = "功能异常";
			} else {
				errorDescription += "|" + "功能异常";
			}
		}
		// When no checked entry is set, the fixed unknown-reason text for returning a vehicle is
		// returned.
		if ("".equals(errorDescription)) {
			errorDescription = "还车失败,未知原因";
		}

		return errorDescription;
	}

	/**
	 * 获取设备工作模式，
	 * 
	 * @param datas
	 */
	public String[] getCarWorkModeData(String datas) {
		if (datas == null || "".equals(datas)) {
			return null;
		}

		String[] thisData = null;
		// 获取设备工作模式
		if (datas.startsWith("080401")) {
			thisData = new String[1];
			// Any mode byte is returned as is. The 01–09 branches only choose the log text, and
			// anything else logs as "其它模式".
			String workingMode = datas.substring(6, 8);
			thisData[0] = workingMode;

			// 出厂模式
			if ("01".equals(workingMode)) {
				Dbug.d("MGDataUtils", "===>>工作模式:出厂模式(默认)" + workingMode);
				// 充电模式
			} else if ("02".equals(workingMode)) {
				Dbug.d("MGDataUtils", "===>>工作模式:充电模式" + workingMode);
				// 运营模式
			} else if ("03".equals(workingMode)) {
				Dbug.d("MGDataUtils", "===>>工作模式:运营模式" + workingMode);
				// 运输模式
			} else if ("04".equals(workingMode)) {
				Dbug.d("MGDataUtils", "===>>工作模式:运输模式" + workingMode);
				// 库存模式
			} else if ("05".equals(workingMode)) {
				Dbug.d("MGDataUtils", "===>>工作模式:库存模式" + workingMode);
				// 运维模式
			} else if ("06".equals(workingMode)) {
				Dbug.d("MGDataUtils", "===>>工作模式:运维模式" + workingMode);
				// 归集桩模式
			} else if ("07".equals(workingMode)) {
				Dbug.d("MGDataUtils", "===>>工作模式:归集桩模式" + workingMode);
				// 故障模式
			} else if ("08".equals(workingMode)) {
				Dbug.d("MGDataUtils", "===>>工作模式:故障模式" + workingMode);
				// OTA模式
			} else if ("09".equals(workingMode)) {
				Dbug.d("MGDataUtils", "===>>工作模式:OTA模式" + workingMode);
			} else {
				Dbug.d("MGDataUtils", "===>>工作模式:其它模式" + workingMode);
			}
		}

		return thisData;
	}

	/**
	 * 设置设备工作模式，
	 * 
	 * @param datas
	 */
	public String[] getSetCarWorkModeData(String datas) {
		if (datas == null || "".equals(datas)) {
			return null;
		}

		String[] thisData = null;
		if (datas.startsWith("080402")) {
			thisData = new String[2];
			// 切换工作模式
			String setWorkingMode = datas.substring(6, 8);
			thisData[0] = setWorkingMode;

			// 设置成功
			if ("00".equals(setWorkingMode)) {
				Dbug.d("MGDataUtils", "===>>设置工作模式成功:");
				// 失败
			} else if ("01".equals(setWorkingMode)) {
				Dbug.d("MGDataUtils", "===>>设置工作模式失败:" + setWorkingMode);
			}

			// 错误码
			thisData[1] = datas.substring(8, 10);
		}

		return thisData;
	}

	/**
	 * 获取电量
	 * 
	 * @param hexString
	 * @return
	 */
	public String[] getBatteryData(String hexString) {
		if (hexString == null || "".equals(hexString)) {
			return null;
		}

		String[] thisData = null;
		if (hexString.startsWith("080501")) {// 获取电量成功
			thisData = new String[1];
			String startYouXiao = "080501";
			int lengthYouXiao = startYouXiao.length();
			// The battery byte is returned as two hex chars, not a number. For example, "0805014B"
			// yields "4B", which the caller must convert itself.
			String biaoShiZiJie = hexString.substring(lengthYouXiao,
					lengthYouXiao + 2);
			Dbug.d("MGDataUtils", "===>>获取到16进制电量:" + biaoShiZiJie);
			thisData[0] = biaoShiZiJie;
		}

		return thisData;
	}

	/**
	 * 充电宝功能激活
	 * 
	 * @param hexString
	 * @return
	 */
	public String[] getChargeEnable(String hexString) {
		if (hexString == null || "".equals(hexString)) {
			return null;
		}
		String[] thisData = null;
		// 充电宝功能激活结果
		if (hexString.startsWith("080601")) {
			thisData = new String[1];
			// This reply carries only a result byte, with no error-code field.
			String state = hexString.substring(6, 8);
			if ("00".equals(state)) {
				Dbug.d("MGDataUtils", "===>>充电宝功能激活成功");
			} else if ("01".equals(state)) {
				Dbug.d("MGDataUtils", "===>>充电宝功能激活失败:" + state);
			}
			thisData[0] = state;
		}
		return thisData;
	}


	/**
	 * 充电宝功能激活失效
	 *
	 * @param hexString
	 * @return
	 */
	public String[] getChargeDisable(String hexString) {
		if (hexString == null || "".equals(hexString)) {
			return null;
		}
		String[] thisData = null;
		// 充电宝功能激活关闭结果
		if (hexString.startsWith("080602")) {
			thisData = new String[1];
			// The layout matches getChargeEnable: one result byte at chars 6–8 and no error code.
			String state = hexString.substring(6, 8);
			if ("00".equals(state)) {
				Dbug.d("MGDataUtils", "===>>充电宝功能激活关闭成功");
			} else if ("01".equals(state)) {
				Dbug.d("MGDataUtils", "===>>充电宝功能激活关闭失败:" + state);
			}
			thisData[0] = state;
		}
		return thisData;
	}


	/**
	 * 充电宝充电开始
	 *
	 * @param hexString
	 * @return
	 */
	public String[] getChargeStart(String hexString) {
		if (hexString == null || "".equals(hexString)) {
			return null;
		}
		String[] thisData = null;
		if (hexString.startsWith("080603")) {
			// Unlike the other charge replies, this one carries an error byte at chars 8–10, so it
			// needs 10 chars and returns two slots.
			thisData = new String[2];
			String state = hexString.substring(6, 8);
			if ("00".equals(state)) {
				Dbug.d("MGDataUtils", "===>>充电宝充电开始成功");
			} else if ("01".equals(state)) {
			Dbug.d("MGDataUtils", "===>>充电宝充电开始失败:" + state);
			}
			thisData[0] = state;
			// Slot 1 is the raw error byte that dealWithChargeStartErroCode decodes.
			String errorCode = hexString.substring(8, 10);
			thisData[1] = errorCode;

		}
		return thisData;
	}




	/**
	 * 处理充电宝充电开始失败errorCode
	 *
	 * @param openLockErroCode
	 * @return
	 */
	public String dealWithChargeStartErroCode(String openLockErroCode) {
		byte[] openLock = TypeConvert.hexStringToBytes(openLockErroCode);
		// The entries checked (0, 1, 2, 3 and 7) and their labels are the same as in
		// dealWithOpenLockErroCode.
		String[] binaryRet = TypeConvert.byteToBitStrings(openLock[0]);
		String errorDescription = "";
		// 如果byte[n]中bit[m]被置1，则表示bit[n7-m]发生错误
		// bit0  低电压
		if ("1".equals(binaryRet[0])) {
			errorDescription = "电池电压过低";
		}
		// bit1
		if ("1".equals(binaryRet[1])) {
			if ("".equals(errorDescription)) {
				errorDescription = "非尾车";
			} else {
				errorDescription += "|" + "非尾车";
			}
		}
		// bit2
		if ("1".equals(binaryRet[2])) {
			if ("".equals(errorDescription)) {
				errorDescription = "充电宝功能未激活";
			} else {
				errorDescription += "|" + "充电宝功能未激活";
			}
		}
		// bit3  运营模式异常
		if ("1".equals(binaryRet[3])) {
			if ("".equals(errorDescription)) {
				errorDescription = "非运营工作模式";
			} else {
				errorDescription += "|" + "非运营工作模式";
			}
		}
		// bit7
		if ("1".equals(binaryRet[7])) {
			if ("".equals(errorDescription)) {
				errorDescription = "功能异常";
			} else {
				errorDescription += "|" + "功能异常";
			}
		}
		if ("".equals(errorDescription)) {
			// Unlike the other decoders, the fallback text appends the caller's hex code. With
			// "00" the result ends in ":00".
			errorDescription = "开锁失败,错误码:" + openLockErroCode;
		}

		return errorDescription;
	}


	/**
	 * 充电宝充电结束
	 *
	 * @param hexString
	 * @return
	 */
	public String[] getChargeEnd(String hexString) {
		if (hexString == null || "".equals(hexString)) {
			return null;
		}
		String[] thisData = null;
		if (hexString.startsWith("080604")) {
			thisData = new String[1];
			// This reply has one result byte and no error code.
			String state = hexString.substring(6, 8);
			if ("00".equals(state)) {
				Dbug.d("MGDataUtils", "===>>充电宝功能结束成功");
			} else if ("01".equals(state)) {
				Dbug.d("MGDataUtils", "===>>充电宝功能结束失败:" + state);
			}
			thisData[0] = state;

		}
		return thisData;
	}

	/**
	 * 获取到蓝牙Mac地址
	 *
	 * @param hexString
	 * @return
	 */
	public String[] getMacAddressData(String hexString) {
		if (hexString == null || "".equals(hexString)) {
			return null;
		}
		String[] thisData = null;
		if (hexString.startsWith("080701")) {
			thisData = new String[1];

			// Chars 6–18 are six bytes, returned as 12 hex chars with no separators, so callers
			// must insert colons themselves if they need them. Replies shorter than 18 chars
			// throw.
			String macAddress = hexString.substring(6, 18);
			thisData[0] = macAddress;
			Dbug.d("MGDataUtils", "===>>获取到设备Mac地址:" + macAddress);
		}
		return thisData;

	}


	/**
	 * 获取到IMEI号
	 *
	 * @param hexString
	 * @return
	 */
	public String[] getImeiData(String hexString) {
		if (hexString == null || "".equals(hexString)) {
			return null;
		}
		String[] thisData = null;
		if (hexString.startsWith("080801")) {
			thisData = new String[1];

			// Chars 6–22 are eight bytes, returned as 16 raw hex chars with no digit conversion.
			// The reply must be at least 22 chars long.
			String imei = hexString.substring(6, 22);
			thisData[0] = imei;
			Dbug.d("MGDataUtils", "===>>获取到IMEI:" + imei);
		}
		return thisData;

	}
}
