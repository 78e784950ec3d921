/*
 * Builds an outgoing command as a single string by joining fixed header fields, caller-set
 * lengths, the command, the data and a tail chosen per call. Callers fill packet length, data
 * length, command number and data through the setters, then call toString or toString(boolean).
 * That call puts defaults into any null or empty optional header field, writes the tail, checks
 * the four required fields and joins everything in a fixed order. The defaults are written back
 * into the fields, so they stay set after the first call.
 */
package cn.com.galdavo.ble.entity;

/**
 * 发送数据：按以下顺序拼接各字段
 * 
 * [magicNumber][versionNumber][packetLength][wcCommandNumber][unKnowNumber][dataLength]
 * [identifyNumber][commandNumber][dataLength][data][tailedNumber]
 *
 */
public class Code {

	// 魔数
	private static final String DEFAULT_MAGICNUMBER = "FE";
	// 版本号
	private static final String DEFAULT_VERSIONNUMBER = "01";
	// 蓝牙指令字段
	private static final String DEFAULT_WCCOMMANDNUMBER = "7531";
	// 未知字段
	private static final String DEFAULT_UNKNOWNUMBER = "00000A0012";
	// 标识字段
	private static final String DEFAULT_IDENTIFYNUMBER = "6201";
	// 结尾字段（默认）
	private static final String DEFAULT_TAILEDNUMBERDEFAULT = "1800";
	// 结尾字段（HTML）
	private static final String DEFAULT_TAILEDNUMBERHTML = "18914E";

	/** 包长度 */
	private String packetLength;

	/** 发送数据总长度 */
	private String dataLength;

	/** 发送指令 */
	private String commandNumber;
	
	/** 实际发送数据 */
	private String data;

	/** 序列号 */
	private String sequenceNumber;

	/** 魔术 */
	private String magicNumber;
	/** 版本号 */
	private String versionNumber;
	/** 蓝牙指令 */
	private String wcCommandNumber;
	/** 未知字段 */
	private String unKnowNumber;
	/** 标识字段 */
	private String identifyNumber;
	/** 末尾字段 */
	private String tailedNumber;

	/**
	 * Defaults are applied before the required-field checks, so even a call that throws leaves the
	 * optional fields filled in. The tail is not defaulted but replaced on every call, which is
	 * why a value given to setTailedNumber never reaches the output.
	 */
	private void initCode(boolean isHtml) {
		if (magicNumber == null || magicNumber.isEmpty())
			magicNumber = DEFAULT_MAGICNUMBER;
		if (versionNumber == null || versionNumber.isEmpty())
			versionNumber = DEFAULT_VERSIONNUMBER;
		if (wcCommandNumber == null || wcCommandNumber.isEmpty())
			wcCommandNumber = DEFAULT_WCCOMMANDNUMBER;
		if (unKnowNumber == null || unKnowNumber.isEmpty())
			unKnowNumber = DEFAULT_UNKNOWNUMBER;
		if (identifyNumber == null || identifyNumber.isEmpty())
			identifyNumber = DEFAULT_IDENTIFYNUMBER;
		if (isHtml)
			tailedNumber = DEFAULT_TAILEDNUMBERHTML;
		else
			tailedNumber = DEFAULT_TAILEDNUMBERDEFAULT;
		
		// setPacketLength always stores a string starting with "00", so this check only fires when
		// that setter was never called.
		if (this.packetLength == null || packetLength.isEmpty()) {
			throw new RuntimeException("packetLength.isEmpty()");
		}
		if (this.dataLength == null || dataLength.isEmpty()) {
			throw new RuntimeException("dataLength.isEmpty()");
		}
		if (this.commandNumber == null || commandNumber.isEmpty()) {
			throw new RuntimeException("commandNumber.isEmpty()");
		}
		if (this.data == null || data.isEmpty()) {
			throw new RuntimeException("packetData.isEmpty()");
		}
	}

	public String getData() {
		return data;
	}

	public void setCommandNumber(String commandNumber) {
		this.commandNumber = commandNumber;
	}

	/**
	 * 内容数据
	 * 
	 * @param data
	 */
	public void setData(String data) {
		// A null or empty value here makes the next toString call throw, because initCode requires
		// data.
		this.data = data;
	}

	/**
	 * data长度
	 * 
	 * @param dataLength
	 */
	public void setDataLength(String dataLength) {
		this.dataLength = dataLength;
	}

	/**
	 * 未确定的参数（传入null或空值时使用默认值）
	 * 
	 * @param identifyNumber
	 */
	public void setIdentifyNumber(String identifyNumber) {
		this.identifyNumber = identifyNumber;
	}

	/**
	 * 包长度（前面补"00"）
	 * 
	 * @param packetLength
	 */
	public void setPacketLength(String packetLength) {
		// Two zero digits are put in front, so a length passed as "20" is stored as "0020".
		this.packetLength = "00" + packetLength;
	}

	/**
	 * 序列号
	 * 
	 * @param sequenceNumber
	 */
	public void setSequenceNumber(String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * 末尾字段（toString时会被覆盖）
	 * 
	 * @param tailedNumber
	 */
	public void setTailedNumber(String tailedNumber) {
		this.tailedNumber = tailedNumber;
	}

	/**
	 * 未确定的参数（传入null或空值时使用默认值）
	 * 
	 * @param unKnowNumber
	 */
	public void setUnKnowNumber(String unKnowNumber) {
		this.unKnowNumber = unKnowNumber;
	}

	/**
	 * 版本号
	 * 
	 * @param versionNumber
	 */
	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	/**
	 * 蓝牙指令
	 * 
	 * @param wcCommandNumber
	 */
	public void setWcCommandNumber(String wcCommandNumber) {
		this.wcCommandNumber = wcCommandNumber;
	}

	/**
	 * 默认使用HTML结尾字段
	 */
	@Override
	public String toString() {
		return toString(true);
	}
	
	public String toString(boolean isHtml) {
		initCode(isHtml);
		String s = "";
		// dataLength appears twice, once in the header and again after commandNumber. With packet
		// length "20", data length "05", command "01", data "AB" and the defaults, toString(false)
		// yields FE010020753100000A00120562010105AB1800.
		String[] list = { magicNumber, versionNumber, packetLength, wcCommandNumber, unKnowNumber, dataLength,
				identifyNumber, commandNumber, dataLength, data, tailedNumber };
		// None of the eleven parts is null here, because initCode has already defaulted, checked
		// or assigned each one.
		for (int i = 0; i < list.length; i++)
			s += list[i];
		return s;
	}

}
